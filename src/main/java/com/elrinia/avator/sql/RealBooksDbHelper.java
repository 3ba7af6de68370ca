/*
 * Builds and maintains the app's local SQLite database file from two matching lists: one of CREATE
 * TABLE statements defining every table, and one of DROP statements removing the same set.
 * SQLiteOpenHelper drives the flow when a caller first asks for the database. A file with no
 * schema gets onCreate, and a stored version below DATABASE_VERSION gets onUpgrade. A stored
 * version above it gets onDowngrade, which here just reuses onUpgrade. Table and column names come
 * partly from the contract classes and partly from string literals, so both sources must stay in
 * step with the statements below.
 */
package com.elrinia.avator.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DATABASE_VERSION is 3, so only devices still holding version 1 or 2 go through a migration. In
 * the tables below, an INTEGER PRIMARY KEY column (cid in company_master, ledgerId in
 * ledger_master, _id in many others) is a SQLite rowid alias, so an insert that leaves it null
 * gets the next free id. The composite keys of txn (vid, lid), ledger_detail (lid, vPeriodId) and
 * rpt_perm (cid, uid) reject a second row with the same pair with a constraint error.
 */
public class RealBooksDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 3;
    /**
     * The file lives in the app's private databases directory; renaming it would make the helper
     * open a new empty file and call onCreate, leaving existing data behind in the old file.
     */
    private static final String DATABASE_NAME = "Dealer.db";

    /**
     * Run top to bottom by onCreate, one statement per execSQL call. No table declares a foreign
     * key, so the order is free, but every entry needs a matching DROP in SQL_DELETE_ENTRIES or
     * the version-1 rebuild would meet an existing table and fail. The first entry expands through
     * String.format to CREATE TABLE company_master (cid INTEGER PRIMARY KEY,data VARCHAR(2000)).
     * SQLite gives VARCHAR(n) text affinity without enforcing n, and decimal(20,2) numeric
     * affinity, so those sizes do not limit stored values.
     */
    private static final String[] SQL_CREATE_ENTRIES = {

            String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY," +
                            "%s VARCHAR(2000))",
                    CompanyMasterContract.CompanyMaster.TABLE_NAME,
                    CompanyMasterContract.CompanyMaster.COLUMN_NAME_COMPANY_ID,
                    CompanyMasterContract.CompanyMaster.COLUMN_NAME_DATA),
            "CREATE TABLE " + VperiodMasterContract.VperiodMaster.TABLE_NAME+
                    " (_id INTEGER PRIMARY KEY,"+
                    VperiodMasterContract.VperiodMaster.COLUMN_NAME_CID+" VARCHAR(30),"+
                    VperiodMasterContract.VperiodMaster.COLUMN_NAME_TO_DT+" INTEGER,"+
                    VperiodMasterContract.VperiodMaster.COLUMN_NAME_FROM_DT+" INTEGER,"+
                    VperiodMasterContract.VperiodMaster.COLUMN_NAME_DATA+" TEXT)",
            "CREATE TABLE "+LedgerMasterContract.LedgerMaster.TABLE_NAME+
                    " ("+LedgerMasterContract.LedgerMaster.COLUMN_NAME_LEDGER_ID+" INTEGER PRIMARY KEY,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_COMPANY_ID+ " VARCHAR(30)," +
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_LEDGERNAME+" VARCHAR(100)," +
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_GROUP_ID+" INTEGER,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_IS_BILL+" INTEGER DEFAULT 0,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_IS_CC+" INTEGER DEFAULT 0,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_IS_SYSTEM+" INTEGER,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_DATA+" TEXT,"+
                    LedgerMasterContract.LedgerMaster.COLUMN_NAME_FAVOURITE+" INTEGER DEFAULT 0)",
            "CREATE TABLE ledger_grp_master(_id INTEGER PRIMARY KEY,lgName VARCHAR(100),grpNature VARCHAR(100),isSystem INTEGER DEFAULT 0,data TEXT)",
            "CREATE TABLE voucher (vid INTEGER PRIMARY KEY,cid "+"VARCHAR(30),voucher_json TEXT)",
            "CREATE TABLE txn("+
                    "vid INTEGER,"+
                    "lid INTEGER,"+
                    "dt VARCHAR(20),"+
                    "cid TEXT,"+
                    "segid TEXT,"+
                    "dr decimal(20,2),"+
                    "cr decimal(20,2),"+
                    "month TEXT,"+
                    "int_month INTEGER,"+
                    "year INTEGER,"+
                    "vPeriodId TEXT,"+
                    "PRIMARY KEY (vid, lid))",
            "CREATE TABLE ledger_detail("+
                    "lid INTEGER,"+
                    "vPeriodId TEXT,"+
                    "openBal INTEGER,"+
                    "cid INTEGER,"+
                    "PRIMARY KEY (lid, vPeriodId) )",
            "CREATE TABLE scheduler(id INTEGER PRIMARY KEY,uid VARCHAR(30),cid VARCHAR(30),segid VARCHAR(30),isPush INTEGER,data TEXT)",
            "CREATE TABLE rpt_perm(cid INTEGER,uid INTEGER,rpt_name TEXT,PRIMARY KEY(cid,uid))",
            "CREATE TABLE approval(_id INTEGER PRIMARY KEY,task_id INTEGER,pending INTEGER,app_date VARCHAR(20),task_data TEXT,cid INTEGER,segid INTEGER,approv_type TEXT,search_against TEXT)",
            "CREATE TABLE usertask(tsk_key VARCHAR(20) PRIMARY KEY,cid INTEGER,company_name VARCHAR(100),segid INTEGER,uid_create INTEGER,dt_create VARCHAR(20),tsk_name TEXT,tsk_usr VARCHAR(30),data TEXT,adminDomain VARCHAR(30),uid_create_email VARCHAR(100),tsk_usr_email VARCHAR(100),tsk_watcher_email TEXT)",
            "CREATE TABLE trialbal_rpt("+
                    "lid INTEGER,"       +
                    "parentlgid INTEGER,"+
                    "grpFlag VARCHAR(20)," +
                    "lName VARCHAR(100),"         +
                    "credit INTEGER,"           +
                    "debit INTEGER,"           +
                    "dispalayRank INTEGER,"+
                    "data TEXT)",
            "CREATE TABLE profitloss_rpt("+
                    "lid INTEGER,"    +
                    "parentlgid INTEGER, "  +
                    "grpFlag VARCHAR(20)," +
                    "lName VARCHAR(100)," +
                    "credit INTEGER,"  +
                    "debit INTEGER,"   +
                    "lvl INTEGER,"     +
                    "displayRank INTEGER,"+
                    "type VARCHAR(20),"    +
                    "checked INTEGER,"+
                    "data TEXT)",
            "CREATE TABLE setting_approved("+
                    "vid INTEGER PRIMARY KEY,"+
                    "cid INTEGER, "+
                    "approveDt VARCHAR(20))",
            "CREATE TABLE notification("+
                    "_id INTEGER PRIMARY KEY,"+
                    "cid INTEGER,"+
                    "vPeriodId TEXT,"+
                    "dt INTEGER,"+
                    "typeSpecificId TEXT,"+
                    "data TEXT,"+
                    "type TEXT,"+
                    "readStatus INTEGER)",
            "CREATE TABLE history_category("+
                    "_id VARCHAR(30) PRIMARY KEY,"+
                    "name TEXT,"+
                    "cid VARCHAR(30),"+
                    "type VARCHAR(30),"+
                    "timestamp INTEGER,"+
                    "frequency INTEGER DEFAULT 0)",
            "CREATE TABLE stock_rpt("+                                      //StockReport Item Group
                    "_id INTEGER PRIMARY KEY,"    +
                    "igpid INTEGER,"  +
                    "item_grpname VARCHAR(50)," +
                    "level INTEGER," +
                    "rate INTEGER,"  +
                    "item_qty INTEGER,"   +
                    "item_val INTEGER,"     +
                    "comp_gry TEXT,"+
                    "itemunbilled_qty INTEGER,"    +
                    "data TEXT)",
            "CREATE TABLE approval_doc_gd("+
                    "_id INTEGER PRIMARY KEY,"+
                    "tskList TEXT," +
                    "segmentName TEXT,"+
                    "docType TEXT,"+
                    "docTitle TEXT,"+
                    "vtypeName TEXT,"+
                    "segid INTEGER,"+
                    "docDt TEXT,"+
                    "approved INTEGER,"+
                    "cid INTEGER)",
            "CREATE TABLE approval_doc_child("+
                    "_id_child INTEGER PRIMARY KEY,"+
                    "m_id INTEGER, "+
                    "bucketName TEXT, "+
                    "keyName TEXT, "+
                    "imgArray BLOB)",
            "CREATE TABLE invVtype("+
                    "vtypeId INTEGER PRIMARY KEY,"+
                    "depOnId INTEGER, " +
                    "docType TEXT, "+
                    "name TEXT, "+
                    "smsFlag TEXT,"+
                    "nature TEXT,"+
                    "isSystem INTEGER,"+
                    "itemDisplayType TEXT,"+
                    "cid INTEGER)",
            "CREATE TABLE vtype("+
                    "_id INTEGER PRIMARY KEY,"+
                    "cid INTEGER, " +
                    "displayType TEXT, "+
                    "docType TEXT, "+
                    "isCompulsory TEXT,"+
                    "is_system INTEGER,"+
                    "moduleType TEXT,"+
                    "name TEXT,"+
                    "nature TEXT,"+
                    "status INTEGER,"+
                    "text1 TEXT,"+
                    "text2 INTEGER,"+
                    "text3 TEXT,"+
                    "txnid INTEGER,"+
                    "visible INTEGER,"+
                    "vnum_type TEXT)",
            "CREATE TABLE ids_Data("+
                    "_id INTEGER PRIMARY KEY,"+
                    "deponId INTEGER, " +
                    "nature TEXT, " +
                    "name TEXT," +
                    "cid INTEGER)",
            "CREATE TABLE ids_vtPData("+
                    "_id INTEGER PRIMARY KEY,"+
                    "vtid INTEGER, " +
                    "branchId INTEGER, " +
                    "modType TEXT, " +
                    "value TEXT, "+
                    "type TEXT," +
                    "cid INTEGER)",
            "CREATE TABLE ids_ivnum("+
                    "_id INTEGER PRIMARY KEY, "+
                    "ivnum INTEGER, " +
                    "txnid INTEGER, " +
                    "text1 INTEGER, " +
                    "periodid INTEGER, " +
                    "segid INTEGER, " +
                    "ivtid INTEGER, " +
                    "comment TEXT, " +
                    "prefix TEXT, " +
                    "suffix TEXT, "+
                    "cid INTEGER)",
            "CREATE TABLE godown_data("+
                    "gid INTEGER PRIMARY KEY, "+
                    "status INTEGER, " +
                    "locationid INTEGER, " +
                    "gname TEXT, " +
                    "pid INTEGER," +
                    "type TEXT, " +
                    "cid INTEGER)",
            "CREATE TABLE godown_location("+
                    "locId INTEGER PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "locatonName TEXT, " +
                    "locatonState TEXT, " +
                    "locatonStatus INTEGER," +
                    "txnExist INTEGER, " +
                    "txnId INTEGER, " +
                    "visible INTEGER)",

            "CREATE TABLE item_search_data("+
                    "_id INTEGER PRIMARY KEY, "+
                    "groupId INTEGER, " +
                    "itemExciseNo INTEGER, " +
                    "itemName TEXT, " +
                    "status INTEGER," +
                    "unitName TEXT, " +
                    "cid INTEGER, " +
                    "hsnCode INTEGER, " +
                    "itemGroup INTEGER, " +
                    "itemBarcode TEXT, " +
                    "unitId INTEGER, " +
                    "itemCode TEXT, " +
                    "batch_enable INTEGER DEFAULT 0)",
            "CREATE TABLE itm_srch_service_tax("+
                    "_id INTEGER PRIMARY KEY, "        +
                    "val INTEGER, "      +
                    "basis TEXT, " +
                    "status INTEGER," +
                    "taxType TEXT, "   +
                    "cid INTEGER, "+
                    "taxLid INTEGER, "  +
                    "availCredit INTEGER, "+
                    "lid INTEGER, "     +
                    "taxId INTEGER, "+
                    "segid INTEGER, "   +
                    "taxGrpId INTEGER)",
            "CREATE TABLE itm_srch_invitem_grp("+
                    "_id INTEGER PRIMARY KEY, "    +
                    "status INTEGER, "  +
                    "itemParentGroupId INTEGER, " +
                    "heirarchy TEXT," +
                    "itemGroupName TEXT, "+
                    "cid INTEGER)",
            "CREATE TABLE itm_srch_unit("+
                    "unitId INTEGER PRIMARY KEY, "        +
                    "status INTEGER, "        +
                    "unitName TEXT, "+
                    "cid INTEGER)",
            "CREATE TABLE itm_srch_item_tax("+
                    "_id INTEGER PRIMARY KEY, "+
                    "status INTEGER, "   +
                    "taxSystem INTEGER, "      +
                    "cid INTEGER, "+
                    "taxBasis TEXT,"+
                    "taxBasisVal INTEGER, "   +
                    "avlCr INTEGER,"   +
                    "taxItemId INTEGER,"   +
                    "branchId INTEGER, "+
                    "taxId INTEGER, "    +
                    "exMrp INTEGER, "    +
                    "taxType TEXT, "    +
                    "taxGrpId INTEGER, "    +
                    "ledger INTEGER, "    +
                    "excludeTax TEXT)",
            "CREATE TABLE itm_srch_tax_master("+
                    "_id INTEGER PRIMARY KEY, "   +
                    "status INTEGER, "    +
                    "taxCat TEXT, "  +
                    "cid INTEGER, "+
                    "taxCountry TEXT, "  +
                    "taxName TEXT, "  +
                    "taxNature TEXT, "  +
                    "taxSystem INTEGER, "+
                    "taxState TEXT)",
            "CREATE TABLE pricelevel_h("+
                    "_id INTEGER PRIMARY KEY, "   +
                    "status INTEGER, "     +
                    "name TEXT, "   +
                    "cid INTEGER, "+
                    "segid INTEGER, "   +
                    "type TEXT)",
            "CREATE TABLE pricelevel_c("+
                    "_id INTEGER PRIMARY KEY, "+
                    "toQty INTEGER, "  +
                    "rate INTEGER, "+
                    "fromQty INTEGER, "+
                    "item_id INTEGER, "   +
                    "itemType TEXT, "  +
                    "segid INTEGER, "  +
                    "appDate DATE, "  +
                    "cid INTEGER, "+
                    "disc INTEGER)",
            "CREATE TABLE bpmdtls("+
                    "_id INTEGER PRIMARY KEY, "+
                    "parentId INTEGER, "  +
                    "parentType TEXT, "+
                    "cid INTEGER, "+
                    "branchId INTEGER, "+
                    "bmpId INTEGER)",
            "CREATE TABLE bpm("+
                    "_id INTEGER PRIMARY KEY, "+
                    "visible INTEGER, "       +
                    "place_name TEXT, "+
                    "cid INTEGER, "+
                    "txn_type_id INTEGER, "+
                    "branchId INTEGER, "+
                    "gstin TEXT, "+
                    "color_code TEXT, "+
                    "state TEXT)",
            "CREATE TABLE ledger_grp_lvl("+
                    "_id INTEGER PRIMARY KEY, "+
                    "lid INTEGER, "+
                    "rank INTEGER, "      +
                    "lvl INTEGER, "+
                    "displayrank INTEGER, "   +
                    "name TEXT, "  +
                    "heirarchy TEXT,"   +
                    "plgid INTEGER, "   +
                    "segid INTEGER, "+
                    "lgflag TEXT, "+
                    "cid INTEGER)",
            "CREATE TABLE po_listm1("+
                    "_id_ref VARCHAR PRIMARY KEY, "+
                    "v_id INTEGER, " +
                    "cid INTEGER, " +                                                 //Company Id
                    "po_dt TEXT, " +
                    "t_type TEXT, " +
                    "t_desc TEXT," +
                    "t_no1 TEXT, " +
                    "t_no TEXT, " +
                    "t_Dt TEXT, " +
                    "bpn_gstin TEXT, " +
                    "p_lid TEXT, " +
                    "p_gstin TEXT, " +
                    "p_obj TEXT, " +                                                 //Party Object
                    "ps_status TEXT, " +                                                 //Party Status
                    "pmnt_term TEXT, " +                                                     //Payment term
                    "frg_type TEXT,"  +
                    "segid INTEGER," +
                    "payment_days INTEGER DEFAULT 0, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",


            "CREATE TABLE po_item_main("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "item_id INTEGER, " +
                    "item_name TEXT, "+
                    "unit_name TEXT, " +
                    "itm_amt INTEGER, " +                                                 //item amount
                    "item_code TEXT, " +
                    "quantity INTEGER, " +
                    "disc INTEGER DEFAULT 0,"+
                    "itmRate INTEGER DEFAULT 0, "+
                    "batchId INTEGER, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE po_item_tax_main("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "tax_id INTEGER, " +
                    "idrefi VARCHAR, " +
                    "tax_amt INTEGER, " +
                    "rate INTEGER, " +
                    "tax_lname TEXT, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE po_item("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "item_id INTEGER, " +
                    "item_name TEXT, "+
                    "unit_name TEXT, " +
                    "itm_amt INTEGER, " +                                                 //item amount
                    "item_code TEXT, " +
                    "quantity INTEGER, " +
                    "disc INTEGER DEFAULT 0,"+
                    "itmRate INTEGER DEFAULT 0, "+
                    "batchId INTEGER, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE po_item_tax("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "tax_id INTEGER, " +
                    "idrefi VARCHAR, " +
                    "tax_amt Decimal(20,4), " +
                    "rate INTEGER, " +
                    "tax_lname TEXT, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE sale_pos_main("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "v_id INTEGER, " +
                    "cid INTEGER, " +                                                 //Company Id
                    "po_dt TEXT, " +
                    "t_type TEXT," +
                    "t_no1 TEXT, " +
                    "t_no TEXT, " +
                    "t_Dt TEXT, " +
                    "bpn_gstin TEXT, " +
                    "p_lid INTEGER DEFAULT 0, " +
                    "p_gstin TEXT, " +
                    "p_obj TEXT, " +                                                 //Party Object
                    "ps_status TEXT, " +                                               //Party Status
                    "segid INTEGER, " +
                    "payment_type TEXT, " +
                    "taxType TEXT,"+
                    "dtlParty TEXT,"+
                    "dtlParty_id INTEGER,"+
                    "customerMob TEXT, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE customer_dtl("+
                    "_id INTEGER PRIMARY KEY, "+
                    "address TEXT, " +
                    "email TEXT, " +
                    "cid INTEGER, " +
                    "compSName TEXT,"+
                    "doa VARCHAR, " +
                    "dob VARCHAR, " +
                    "mobNo INTEGER, " +
                    "name TEXT, " +
                    "segid INTEGER, " +
                    "status INTEGER, " +
                    "type TEXT, " +
                    "rlb_id INTEGER DEFAULT 0, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE available_stock("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "cid INTEGER, " +
                    "segid INTEGER, " +
                    "avlQty INTEGER," +
                    "godownId INTEGER, "+
                    "batchName TEXT, " +
                    "batchId INTEGER, " +
                    "itemId INTEGER, " +
                    "godownName TEXT, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE sale_rqst_order("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "v_id INTEGER, " +
                    "cid INTEGER," +                                                 //Company Id
                    "invVtypeName TEXT, " +                                                 //Vtype Name
                    "godownName TEXT, " +                                                 //Godown
                    "t_desc TEXT, " +
                    "t_no TEXT, " +
                    "t_Dt TEXT, " +
                    "segid INTEGER, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE sale_rqst_item_main("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "item_id INTEGER, " +
                    "item_name TEXT, "+
                    "unit_name TEXT, " +
                    "itm_amt INTEGER, " +                                                 //item amount
                    "item_code TEXT, " +
                    "quantity INTEGER, " +
                    "disc INTEGER DEFAULT 0,"+
                    "itmRate INTEGER DEFAULT 0, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE sale_rqst_item("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "item_id INTEGER, " +
                    "item_name TEXT, "+
                    "unit_name TEXT, " +
                    "itm_amt INTEGER, " +                                                 //item amount
                    "item_code TEXT, " +
                    "quantity INTEGER, " +
                    "disc INTEGER DEFAULT 0,"+
                    "itmRate INTEGER DEFAULT 0, "+
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)",
            "CREATE TABLE dlr_item_group_list("+                                 //ItemGroup
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "heirarchy TEXT, " +
                    "itemParentGroupId INTEGER, " +
                    "itemGroupName TEXT, "+
                    "status INTEGER, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT, " +
                    "text5 TEXT)",
            "CREATE TABLE ledgerList("+
                    "_id VARCHAR PRIMARY KEY, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "ledger_id INTEGER, " +
                    "l_name TEXT, "+
                    "l_Data TEXT, " +
                    "isParty INTEGER DEFAULT 0, " +
                    "ledger_amt INTEGER DEFAULT 0, " +                                                 //ledger amount
                    "amtType TEXT, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT," +
                    "isTax INTEGER DEFAULT 0)",
            "CREATE TABLE ledgerTax("+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "cid INTEGER, " +
                    "v_id VARCHAR, " +
                    "tax_lid INTEGER, " +
                    "tax_amt INTEGER, " +
                    "rate INTEGER, " +
                    "tax_lname TEXT, " +
                    "text1 TEXT, " +
                    "text2 TEXT, " +
                    "text3 TEXT, " +
                    "text4 TEXT)"
    };

    /**
     * Each of the fifty-one tables created above has exactly one DROP here, some written through
     * the contract constants and the rest as literals, so a renamed table must be changed in both
     * arrays. IF EXISTS lets the version-1 rebuild run against a file that never had some of these
     * tables, which a plain DROP TABLE would reject. The voucher drop uses
     * VoucherContract.Voucher.TABLE_NAME while its CREATE uses the literal voucher, so the two
     * must keep the same value.
     */
    private static final String[] SQL_DELETE_ENTRIES = {
            "DROP TABLE IF EXISTS "+CompanyMasterContract.CompanyMaster.TABLE_NAME,
            "DROP TABLE IF EXISTS "+VperiodMasterContract.VperiodMaster.TABLE_NAME,
            "DROP TABLE IF EXISTS "+LedgerMasterContract.LedgerMaster.TABLE_NAME,
            "DROP TABLE IF EXISTS ledger_grp_master",
            "DROP TABLE IF EXISTS "+VoucherContract.Voucher.TABLE_NAME,
            "DROP TABLE IF EXISTS txn",
            "DROP TABLE IF EXISTS ledger_detail",
            "DROP TABLE IF EXISTS scheduler",
            "DROP TABLE IF EXISTS rpt_perm",
            "DROP TABLE IF EXISTS approval",
            "DROP TABLE IF EXISTS usertask",
            "DROP TABLE IF EXISTS trialbal_rpt",
            "DROP TABLE IF EXISTS profitloss_rpt",
            "DROP TABLE IF EXISTS setting_approved",
            "DROP TABLE IF EXISTS notification",
            "DROP TABLE IF EXISTS history_category",
            "DROP TABLE IF EXISTS stock_rpt",
            "DROP TABLE IF EXISTS approval_doc_gd",
            "DROP TABLE IF EXISTS approval_doc_child",
            "DROP TABLE IF EXISTS invVtype",
            "DROP TABLE IF EXISTS vtype",
            "DROP TABLE IF EXISTS ids_Data",
            "DROP TABLE IF EXISTS ids_vtPData",
            "DROP TABLE IF EXISTS ids_ivnum",
            "DROP TABLE IF EXISTS godown_data",
            "DROP TABLE IF EXISTS godown_location",
            "DROP TABLE IF EXISTS item_search_data",
            "DROP TABLE IF EXISTS itm_srch_service_tax",
            "DROP TABLE IF EXISTS itm_srch_invitem_grp",
            "DROP TABLE IF EXISTS itm_srch_unit",
            "DROP TABLE IF EXISTS itm_srch_item_tax",
            "DROP TABLE IF EXISTS itm_srch_tax_master",
            "DROP TABLE IF EXISTS pricelevel_h",
            "DROP TABLE IF EXISTS pricelevel_c",
            "DROP TABLE IF EXISTS bpmdtls",
            "DROP TABLE IF EXISTS bpm",
            "DROP TABLE IF EXISTS ledger_grp_lvl",
            "DROP TABLE IF EXISTS po_listm1",
            "DROP TABLE IF EXISTS po_item",
            "DROP TABLE IF EXISTS po_item_tax",
            "DROP TABLE IF EXISTS po_item_tax_main",
            "DROP TABLE IF EXISTS po_item_main",
            "DROP TABLE IF EXISTS sale_pos_main",
            "DROP TABLE IF EXISTS customer_dtl",
            "DROP TABLE IF EXISTS available_stock",
            "DROP TABLE IF EXISTS sale_rqst_order",
            "DROP TABLE IF EXISTS sale_rqst_item_main",
            "DROP TABLE IF EXISTS sale_rqst_item",
            "DROP TABLE IF EXISTS dlr_item_group_list",
            "DROP TABLE IF EXISTS ledgerList",
            "DROP TABLE IF EXISTS ledgerTax"

    };

    /**
     * Nothing is opened here; the file is opened, created or migrated on the first
     * getWritableDatabase or getReadableDatabase call, which compares the stored version with
     * DATABASE_VERSION.
     */
    public RealBooksDbHelper(Context context) {
        // The null cursor factory selects the default one, so queries return ordinary SQLite
        // cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called by the helper only when the file has no schema yet (stored version 0), and also
     * reached from onUpgrade's version-1 branch after the drops. The helper runs this inside a
     * transaction, so if any statement throws, nothing is committed and the version stays unset.
     * The next open then tries the full creation again.
     */
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE TABLE lacks IF NOT EXISTS, so this loop throws at the first entry whose
        // table is already present in the file.
        for(String sql_create_entry: SQL_CREATE_ENTRIES) {
            // execSQL runs a single statement and returns no rows, which is why each table is its
            // own array element rather than one semicolon-joined script.
            db.execSQL(sql_create_entry);
        }
    }
    /**
     * Chooses its work from the stored version alone; newVersion is never read. Version 1 is
     * rebuilt from scratch, version 2 gains only the tables added for 3, and any other value
     * passes through the switch unchanged. Once this returns without throwing, the helper writes
     * the new version into the file, so each branch runs at most once per device.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a device on version 2 opening this build gets onUpgrade(db, 2, 3) and takes
        // case 2, while a version-1 device takes case 1. No label matches 3 or higher, so such a
        // call leaves the schema as it is.
        switch (oldVersion){
            // Version 1 is not migrated column by column: every table is dropped, discarding all
            // locally stored rows, and the whole version-3 schema is then created fresh.
            case 1:
                // Dropping every table first is what lets the following onCreate succeed, since
                // its CREATE TABLE statements would fail on any table left behind.
                for (String sql_delete_entry : SQL_DELETE_ENTRIES) {
                    // Each drop is its own execSQL call for the same one-statement reason as in
                    // onCreate. The order differs from the create order, which is harmless because
                    // no table references another.
                    db.execSQL(sql_delete_entry);
                }
                // Rebuilds all tables inside the same upgrade transaction, so a failure here also
                // rolls back the drops and leaves the version-1 file intact.
                onCreate(db);
                // Without this break, control would fall into case 2, whose CREATE TABLE
                // statements would fail because onCreate has just made stock_rpt and
                // dlr_item_group_list.
                break;
            // A version-2 database keeps its data and only gains stock_rpt and
            // dlr_item_group_list. This requires that neither table exists yet, since a plain
            // CREATE TABLE on an existing name throws and aborts the upgrade.
            case 2:
                // These two definitions repeat the stock_rpt and dlr_item_group_list entries of
                // SQL_CREATE_ENTRIES word for word. They must stay identical so that an upgraded
                // version-2 file and a freshly created file end up with the same columns.
                String[] sq_create_stockItmGrp = new String[]{
                        "CREATE TABLE stock_rpt("+                                      //StockReport Item Group
                                "_id INTEGER PRIMARY KEY,"    +
                                "igpid INTEGER,"  +
                                "item_grpname VARCHAR(50)," +
                                "level INTEGER," +
                                "rate INTEGER,"  +
                                "item_qty INTEGER,"   +
                                "item_val INTEGER,"     +
                                "comp_gry TEXT,"+
                                "itemunbilled_qty INTEGER,"    +
                                "data TEXT)",
                        "CREATE TABLE dlr_item_group_list("+                                 //ItemGroup
                                "_id VARCHAR PRIMARY KEY, "+
                                "cid INTEGER, " +
                                "heirarchy TEXT, " +
                                "itemParentGroupId INTEGER, " +
                                "itemGroupName TEXT, "+
                                "status INTEGER, " +
                                "text1 TEXT, " +
                                "text2 TEXT, " +
                                "text3 TEXT, " +
                                "text4 TEXT, " +
                                "text5 TEXT)"
                };
                // Case 2 is the last label, so control leaves the switch after this loop without a
                // break. A case added below it would need a break here, or version 2 would run
                // that branch too.
                for (String sql_create_entry : sq_create_stockItmGrp) {
                    // If either statement throws, both are rolled back, because the helper runs
                    // the whole upgrade in one transaction.
                    db.execSQL(sql_create_entry);
                }
        }
    }
    /**
     * Reached when the file's stored version is above 3, for example a file written by a later
     * build. Overriding this replaces SQLiteOpenHelper's default, which throws instead of opening
     * the database.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The arguments pass on unchanged, so the switch sees an oldVersion of 4 or more, matches
        // no case and leaves the tables as they are. For example, onUpgrade(db, 4, 3) does
        // nothing, the helper then records version 3, and the open succeeds.
        onUpgrade(db, oldVersion, newVersion);
    }
}
