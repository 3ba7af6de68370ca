package com.elrinia.avator.Pojo;

/**
 * A party picked in the bill-wise filter: its ledger name and ledger id.
 */
public class Person {
    public String name = "";
    public String id = "";
    public Person(String name, String id) {
        this.name = name;
        this.id = id;
    }
}
