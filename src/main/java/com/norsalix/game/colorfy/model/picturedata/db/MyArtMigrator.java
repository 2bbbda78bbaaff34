/*
 * Fills PCG_MY_ART with the IDs of picture-meta rows that have a started paint status and are not
 * yet listed there. The table is created first if absent. All IDs are read and the cursor is
 * closed before the inserts run in one transaction.
 */
package com.norsalix.game.colorfy.model.picturedata.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsalix.game.colorfy.framework.utils.TableUtils;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

import java.util.ArrayList;
import java.util.List;

public class MyArtMigrator {

    public void migrate(SQLiteDatabase db) {
        insertMissingArtRows(db);
    }

    private void insertMissingArtRows(SQLiteDatabase db) {

        // Must run before the query, whose subquery reads PCG_MY_ART.
        if (!TableUtils.tableExists(db, "PCG_MY_ART")) {
            PictureDatabase2.createMyArtTable(db);
        }

        // query data in PCG_PICTURE_META
        String sql = "select ID"
                + " from PCG_PICTURE_META"
                + " where ID not in "
                + "( select ID"
                + " from PCG_MY_ART)"
                + " and PAINT_STATUS not like"
                + " '" + PictureEntry.PaintStatus.NOT_START.toString() + "'";
        // NOT LIKE with no wildcards acts as a case-insensitive not-equal on the enum name; rows
        // whose PAINT_STATUS is NULL are left out because the comparison yields NULL.
        Cursor data = db.rawQuery(sql, new String[]{});
        List<String> ids = new ArrayList<>(data.getCount());
        while (data.moveToNext()) {
            ids.add(data.getString(0));
        }
        data.close();
        // save the data into PCG_MY_ART
        db.beginTransaction();
        // One compiled statement is reused for every ID, and its bindings are cleared before each
        // bind; PICTURE_ID is filled by autoincrement.
        SQLiteStatement statement = db.compileStatement("INSERT INTO "
                + "PCG_MY_ART( ID)"
                + "VALUES(?)");
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            statement.clearBindings();
            statement.bindString(1, id);
            statement.executeInsert();
        }
        statement.close();
        // Marking success before endTransaction makes all inserts commit together; an empty ID
        // list commits nothing.
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
