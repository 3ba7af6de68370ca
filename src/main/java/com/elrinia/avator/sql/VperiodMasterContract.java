/*
 * Names the vperiod_master table and its columns for RealBooksDbHelper; the table is keyed by an
 * _id column, and fromDt and toDt are stored as INTEGER.
 */
package com.elrinia.avator.sql;

import android.provider.BaseColumns;

public final class VperiodMasterContract {

    /* Inner class that defines the table contents */
    public static abstract class VperiodMaster implements BaseColumns {
        public static final String TABLE_NAME = "vperiod_master";
        public static final String COLUMN_NAME_CID = "cid";
        public static final String COLUMN_NAME_DATA = "data";
        public static final String COLUMN_NAME_FROM_DT = "fromDt";
        public static final String COLUMN_NAME_TO_DT = "toDt";
    }
}
