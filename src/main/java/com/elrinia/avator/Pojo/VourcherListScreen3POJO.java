package com.elrinia.avator.Pojo;

import org.json.JSONArray;

/**
 * One debit or credit line of a voucher. The cost centre, bill and purchase arrays are kept as
 * JSON text, and each starts as "[]" so a line without them still reads as an empty array.
 */
public class VourcherListScreen3POJO {
    /**
     * "Dr" or "Cr", set by the voucher parsers.
     */
    public String crdr = "";
    private String ledgerName = "";
    private int status;
    private String amount = "";
    private String vc = "[]";
    private String vb = "[]";
    private String purchase = "[]";

    public String getLedgerName() {
        return ledgerName;
    }

    public void setLedgerName(String ledgerName) {
        this.ledgerName = ledgerName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(JSONArray vc) {
        this.vc = vc.toString();
    }

    public String getVb() {
        return vb;
    }

    public void setVb(JSONArray vb) {
        this.vb = vb.toString();
    }

    public String getPurchase() {
        return purchase;
    }

    public void setPurchase(JSONArray purchase) {
        this.purchase = purchase.toString();
    }
}
