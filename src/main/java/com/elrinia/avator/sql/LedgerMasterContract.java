/*
 * Supplies the names RealBooksDbHelper uses to create ledger_master, so renaming a constant here
 * renames that column only in newly created databases.
 */
package com.elrinia.avator.sql;

import android.provider.BaseColumns;

public final class LedgerMasterContract {

    /* Inner class that defines the table contents */
    public static abstract class LedgerMaster implements BaseColumns {
        public static final String TABLE_NAME = "ledger_master";
        public static final String COLUMN_NAME_COMPANY_ID = "companyId";
        /**
         * ledgerId, not the inherited _id, is this table's integer primary key.
         */
        public static final String COLUMN_NAME_LEDGER_ID = "ledgerId";
        public static final String COLUMN_NAME_LEDGERNAME = "ledgerName";
        public static final String COLUMN_NAME_GROUP_ID = "groupId";
        public static final String COLUMN_NAME_IS_BILL = "isBill";
        public static final String COLUMN_NAME_IS_CC = "isCc";
        public static final String COLUMN_NAME_IS_SYSTEM = "isSystem";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_NAME_FAVOURITE = "favourite";
    }
}
