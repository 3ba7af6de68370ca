/*
 * Holds the table and column names for company_master, whose cid column becomes the integer
 * primary key when RealBooksDbHelper creates it.
 */
package com.elrinia.avator.sql;

import android.provider.BaseColumns;

public final class CompanyMasterContract {

    /* Inner class that defines the table contents */
    public static abstract class CompanyMaster implements BaseColumns {
        public static final String TABLE_NAME = "company_master";
        public static final String COLUMN_NAME_COMPANY_ID = "cid";
        public static final String COLUMN_NAME_DATA = "data";
    }
}
