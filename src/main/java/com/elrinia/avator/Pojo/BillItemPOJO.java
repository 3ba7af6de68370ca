/*
 * Holds one bill reference with its type, amount and bill date, all kept as strings; the fields
 * start empty and the constructor overwrites each of them.
 */
package com.elrinia.avator.Pojo;

public class BillItemPOJO {
    public String referenceNo = "";
    public String referenceType = "";
    public String amount = "";
    public String dateOfBill = "";
    public BillItemPOJO(String referenceNo, String referenceType, String amount,String dateOfBill) {
        this.referenceNo = referenceNo;
        this.referenceType = referenceType;
        this.amount = amount;
        this.dateOfBill = dateOfBill;
    }
}
