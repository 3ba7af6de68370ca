package com.elrinia.avator.sql;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elrinia.avator.AppTestBase;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/**
 * Dealer.db files left by versions 2 and 1, opened by the current helper (version 3). A version 2 file has every
 * table but stock_rpt and dlr_item_group_list and keeps its rows; a version 1 file is rebuilt empty.
 */
public class RealBooksDbHelperTest extends AppTestBase {

    /** Table name to CREATE statement, as SQLite keeps them. */
    private static Map<String, String> schema(SQLiteDatabase db) {
        Map<String, String> tables = new TreeMap<>();
        Cursor c = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name NOT LIKE ?",
                new String[]{"table", "android%", "sqlite%"});
        while (c.moveToNext()) tables.put(c.getString(0), c.getString(1));
        c.close();
        return tables;
    }

    private static Map<String, String> currentSchema() {
        RealBooksDbHelper helper = new RealBooksDbHelper(app());
        Map<String, String> tables = schema(helper.getReadableDatabase());
        helper.close();
        app().deleteDatabase("Dealer.db");
        return tables;
    }

    /** Writes the old file: the current tables but the two that version 3 added, a company and a notification. */
    private static void writeOldFile(Map<String, String> current, int version) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("Dealer.db"), null);
        for (Map.Entry<String, String> table : current.entrySet()) {
            if (!table.getKey().equals("stock_rpt") && !table.getKey().equals("dlr_item_group_list")) {
                db.execSQL(table.getValue());
            }
        }
        db.execSQL("INSERT INTO company_master (cid, data) VALUES (?, ?)", new Object[]{4478, "{\"name\":\"Sharma Agro\"}"});
        db.execSQL("INSERT INTO notification (_id, cid, dt, data) VALUES (?, ?, ?, ?)", new Object[]{7, 4478, 1L, "old"});
        db.setVersion(version);
        db.close();
    }

    @Test
    public void version2FileGainsTheTwoTablesAndKeepsItsRows() {
        Map<String, String> current = currentSchema();
        writeOldFile(current, 2);
        SQLiteDatabase db = new RealBooksDbHelper(app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(current, schema(db));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "company_master"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "notification"));
    }

    @Test
    public void version1FileIsRebuiltEmptyWithTheWholeSchema() {
        Map<String, String> current = currentSchema();
        writeOldFile(current, 1);
        SQLiteDatabase db = new RealBooksDbHelper(app()).getWritableDatabase();
        assertEquals(3, db.getVersion());
        assertEquals(current, schema(db));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "company_master"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));
    }
}
