/*
 * Refreshes the PCG_PICTURE_RESOURCE table from the picture CSV, then hands the changed file paths
 * to RecSetBuilder. The table is rebuilt only when the library changed or the local picture CSV
 * path is among the changed files; the recommendation update runs in either case. The rebuild
 * reads the whole CSV first. It then deletes and reinserts every row inside one transaction, so a
 * failure while inserting leaves the previous table contents in place.
 */
package com.norsalix.game.colorfy.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormerio.app.analytics.AppAnalytics;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase2;
import com.norsalix.game.colorfy.model.recommend.RecSetBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureDbImporter {
    public static void importPictures(boolean libArtChanged, List<String> changedFilePaths) {
        if (libArtChanged || changedFilePaths.contains(PicturePaths.getLocalPictureCsvPath())) {
            loadPictureRows();
        }

        RecSetBuilder.updateRecSets(changedFilePaths);
    }

    private static void loadPictureRows() {
        List<Map<String, String>> picNodes = null;

        try {
            picNodes = FileUtils.readCsv(PicturePaths.getPictureCsvPath());
        } catch (IOException e) {
            // A read failure is logged as an analytics exception event, and the method returns
            // before the table is touched.
            e.printStackTrace();
            Map<String, String> params = new HashMap<>();
            params.put(EventLogger.errorParamKey, "move_picture_to_db_error");
            AppAnalytics.logEvent(EventLogger.exceptionEventName, params);

            return;
        }

        PictureDatabase2 database = PictureDatabase2.getInstance();
        SQLiteDatabase db = database.database;

        // One compiled statement is reused for every row, and clearBindings below resets it for
        // each row.
        SQLiteStatement stmt = db.compileStatement("insert into PCG_PICTURE_RESOURCE(ID,HIDDEN,IS_FREE,TYPE,EXP,LEVEL,CLICK_RATE,NAME,PIC_VALUE,DIFFICULTY_VALUE,CATEGORY1,CATEGORY_ID)values(?,?,?,?,?,?,?,?,?,?,?,?)");

        db.beginTransaction();
        try {
        db.execSQL("delete from PCG_PICTURE_RESOURCE");
        String id, type, showName;
        for (int i = 0; i < picNodes.size(); ++i) {
            Map<String, String> node = picNodes.get(i);
            boolean hidden = false;
            // Hidden is optional, and only the exact text TRUE counts; isFree below must be
            // present.
            if (node.containsKey("Hidden")) {
                hidden = node.get("Hidden").equals("TRUE");
            }
            id = node.get("id");
            boolean free = (node.get("isFree")).equals("TRUE");

            // Any type other than gif, including a missing one, is stored as normal.
            boolean gif = "gif".equals(node.get("type"));
            type = "normal";
            if (gif) {
                type = "gif";
            }

            String expText = node.get("completeExp");
            // An empty or missing completeExp becomes 0. The other numeric columns must parse as
            // integers; a parse failure skips setTransactionSuccessful, so the delete and all
            // inserts roll back.
            int exp = TextUtils.isEmpty(expText) ? 0 : Integer.parseInt(expText);
            int level = Integer.parseInt(node.get("level"));
            int picVal = Integer.parseInt(node.get("pic_value"));
            int diffVal = Integer.parseInt(node.get("difficulty"));
            String category = node.get("category");
            int categoryId = Integer.parseInt(node.get("category1"));
            showName = node.get("name");

            stmt.clearBindings();
            stmt.bindString(1, id);
            stmt.bindLong(2, hidden ? 1 : 0);
            stmt.bindLong(3, free ? 1 : 0);
            stmt.bindString(4, type);
            stmt.bindLong(5, exp);
            stmt.bindLong(6, level);

            // Current click rate value is 0.0
            stmt.bindDouble(7, 0.0);
            stmt.bindString(8, showName);
            stmt.bindLong(9, picVal);
            stmt.bindLong(10, diffVal);
            // bindString throws on null, so a missing category is stored as an empty string.
            if (category == null) {
                category = "";
            }
            stmt.bindString(11, category);
            stmt.bindLong(12, categoryId);

            stmt.executeInsert();
        }

        db.setTransactionSuccessful();
        } finally {
            stmt.close();
            db.endTransaction();
        }
    }

}
