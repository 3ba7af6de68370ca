/*
 * Holds one row split across two cost-center names plus an amount. ccid_name is seeded with two
 * empty slots, and the constructor or addccid_name replaces slot 0 or 1 with a name.
 */
package com.elrinia.avator.Pojo;

import java.util.ArrayList;
import java.util.Iterator;

public class DualCostCenterItemPOJO {

    private String rowId ;
    public ArrayList<String> ccid_name = new ArrayList<>();
    public String amount;
    public DualCostCenterItemPOJO(String c_id, Integer index, String name, String amnt) {
        rowId =  c_id;
        ccid_name.add("");
        ccid_name.add("");
        // intValue() selects remove(int), which works by position. Passing the Integer itself
        // would call remove(Object), remove nothing, and leave three slots after the add. Index
        // must be 0 or 1: for example, index 1 with "X" gives ["", "X"].
        ccid_name.remove(index.intValue());
        ccid_name.add(index, name);
        amount = amnt;
    }

    public String getRowId() {
        return rowId;
    }
    public void addccid_name(Integer index, String name){
        ccid_name.remove(index.intValue());
        ccid_name.add(index, name);
    }
    public void addAmount(String amnt){
        amount = amnt;
    }

    @Override
    public String toString(){
        Iterator itr = ccid_name.iterator();
        String cgNames = "";
        while(itr.hasNext()){
            cgNames+= " " +itr.next();
        }

        return rowId+" Row "+cgNames+ " itemnames "+amount;
    }
}
