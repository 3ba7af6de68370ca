/*
 * Groups cost-center names and amounts under one block id and block name. ccid_name and amount are
 * parallel lists that addccid_name and addAmount grow separately, so callers must append one of
 * each to keep entry i of both lists paired.
 */
package com.elrinia.avator.Pojo;

import java.util.ArrayList;

public class SingleCostCenterItemPOJO {

    private int blockId;
    private String blockName;
    public ArrayList<String> ccid_name = new ArrayList<>();
    public ArrayList<String> amount = new ArrayList<>();
    public SingleCostCenterItemPOJO(int irow, String cgName, String ccidName, String amnt) {
        blockId =  irow;
        blockName = cgName;
        ccid_name.add(ccidName);
        amount.add(amnt);
    }
    public void addccid_name(String name){
        ccid_name.add(name);
    }
    public void addcg_name(String cgName){
        blockName = cgName;
    }
    public void addAmount(String amnt){
        amount.add(amnt);
    }

    public int getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }
    @Override
    public String toString(){
        // Counts only the names, so a block built by the constructor plus two addccid_name calls
        // reports "contains items 3".
        return blockId+" is block Id and contains items "+ccid_name.size();
    }
}
