/*
 * Holds one purchase line. Item name, unit, quantity, rate and discount are kept as strings, and
 * only the line amount is a double, taken as the caller passes it; nothing here computes it.
 */
package com.elrinia.avator.Pojo;

public class PurchaseItemPOJO {
        public String itemName = "";
        public String unit = "";
        public String quantity = "";
        public String rate = "";
        public String disc = "";
        public double amount = 0;
        public PurchaseItemPOJO(String itemName,String unit, String quantity, String rate, String disc, double amount) {
            this.itemName = itemName;
            this.unit = unit;
            this.quantity = quantity;
            this.rate = rate;
            this.disc = disc;
            this.amount = amount;
        }
    }
