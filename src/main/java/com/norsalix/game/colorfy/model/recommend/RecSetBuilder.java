/*
 * Rebuilds recommendation set data after configuration files change. updateRecSets walks every
 * entry of the RecommendConfig JSON that names an input file and acts only when that file is among
 * the changed names. A "read_list" entry whose parameter asks for a random create gets a shuffled
 * copy of its CSV under getRecSetDir, and its read cursor is reset to 0. A "random" entry has the
 * ids of its CSV copied into a SQLite table named after the entry key.
 * RelatedPictureFinder.queryPictures later filters by that table.
 */
package com.norsalix.game.colorfy.model.recommend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.talsaria.analytics.ErrorLogger;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase2;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecSetBuilder {

    public static void updateRecSets(List<String> changedFileNames) {
        JSONObject configs = RecommendConfig.getConfig();
        // With no configuration loaded there is nothing to compare against, so nothing is rebuilt.
        if (configs == null) {
            return;
        }
        Iterator<String> iterator = configs.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject config = configs.getJSONObject(key);
                if (config.has("input")) {
                    String input = config.getString("input");
                    // An entry that has "input" but no "function" makes getString throw, and the
                    // catch below then ends the loop, leaving the remaining entries unprocessed.
                    String function = config.getString("function");
                    switch (function) {
                        case RecommendConfig.FUNCTION_READ_LIST:
                            // Changed names are matched as config folder name plus input, while
                            // the file itself is read from the config root plus input.
                            if (changedFileNames.contains(PicturePaths.getConfigFolderName() + input)) {
                                if (config.has("parameter")) {
                                    JSONObject parameter = config.getJSONObject("parameter");
                                    if (parameter.has("create") && parameter.getString("create").equals("random")) {
                                        createRandomRecSet(input);
                                    }
                                }
                            }
                            break;
                        case RecommendConfig.FUNCTION_RANDOM:
                            if (changedFileNames.contains(PicturePaths.getConfigFolderName() + input)) {
                                copyFileToTable(key, PicturePaths.getConfigRoot() + input);
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void copyFileToTable(String configKey, String configFilePath) {
        List<Map<String, String>> lines;
        try {
            // An unreadable file is logged and the existing table is left untouched.
            lines = FileUtils.readCsv(configFilePath);
        } catch (IOException e) {
            ErrorLogger.logException("move_picture_random_to_db_error" + e.getMessage());
            return;
        }
        SQLiteDatabase db = PictureDatabase2.getInstance().database;
        // Table creation, clearing and every insert share one transaction. If any step throws,
        // endTransaction runs without the success mark, so the earlier rows stay.
        db.beginTransaction();
        SQLiteStatement statement = null;
        try {
            ensureTable(db, configKey);
            // The key is concatenated into the SQL, so it has to be usable as a table name as it
            // stands.
            String sql = "insert into " + configKey + "(ID)values(?)";
            statement = db.compileStatement(sql);
            String clearTable = "delete from " + configKey;
            db.execSQL(clearTable);
            for (int i = 0; i < lines.size(); i++){
                // Only the "id" column of each CSV row is stored, one row per line, in file order.
                String id = lines.get(i).get("id");
                statement.clearBindings();
                statement.bindString(1, id);
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
    }

    private static void ensureTable(SQLiteDatabase db, String configKey) {
        String tableExistSql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
        // The table name is bound as a parameter here; the count is 0 when no table of that name
        // exists.
        Cursor cursor = db.rawQuery(tableExistSql, new String[]{configKey});
        cursor.moveToNext();
        int count = cursor.getInt(0);
        if (count == 0) {
            String createSql = "create table " + configKey + "(" + "ID TEXT primary key" + ")";
            db.execSQL(createSql);
        }
        cursor.close();
    }

    private static void createRandomRecSet(String input) {
        String root = PicturePaths.getConfigRoot();
        String inputPath = root + input;
        List<Map<String, String>> lines;
        try {
            lines = FileUtils.readCsv(inputPath);
            // The rows are shuffled in place and written to the same relative path under the
            // rec_set directory; mkdirs covers inputs that sit in subfolders.
            Collections.shuffle(lines);
            String outputPath = getRecSetDir() + input;
            File outputTarget = new File(outputPath);
            outputTarget.getParentFile().mkdirs();
            FileUtils.writeCsv(outputPath, lines, new String[]{"id"}, new String[]{""});
            // Resetting the cursor makes getReadListPictures start at the top of the new order;
            // the cursor key is the input path, the same key the reader uses.
            RecCursorIndex.INSTANCE.setIndex(input, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getRecSetDir() {
        // Under the app's internal files directory.
        return AppContext.getContext().getFilesDir() + "/rec_set/";
    }
}
