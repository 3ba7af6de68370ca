package com.elrinia.avator.sql;

import android.provider.BaseColumns;

public final class VoucherContract {

    /* Inner class that defines the table contents */
    public static abstract class Voucher implements BaseColumns {
        public static final String TABLE_NAME = "voucher";
        /**
         * Package-private, unlike TABLE_NAME, so these names are visible only inside
         * com.elrinia.avator.sql.
         */
        static final String COLUMN_NAME_VID = "vid";
        static final String COLUMN_NAME_CID = "cid";
        static final String COLUMN_NAME_VOUCHER_JSON = "voucher_json";
    }
}
