/*
 * Asks SQLite's sqlite_master catalogue whether a table of the given name exists, binding the name
 * as a query argument.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableUtils {

    public static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            // count(*) yields one row; moveToFirst guards an empty cursor, and finally closes it
            // even if getInt throws.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
