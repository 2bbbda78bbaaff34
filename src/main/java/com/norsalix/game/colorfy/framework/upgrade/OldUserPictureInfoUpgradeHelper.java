/*
 * Migrates picture progress from an older storage layout into the picture database, once.
 * loadOldUserPictureInfo first moves in-progress files out of subfolders of the files directory
 * and marks each one painting. It then merges finished flags from the "mysp" preferences, unlocked
 * ids and saved-art ids into infoMap, one entry per picture id. Inside one transaction on
 * PictureDatabase2's database it writes a metadata row per entry plus the saved-art list, then
 * drops the gathered data. Each set method creates a default entry the first time an id is seen
 * and then overwrites its one field, so the sources can be read in any order.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase2;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading old user picture info
 */
public class OldUserPictureInfoUpgradeHelper extends UpgradeHelper {

    /**
     * Keyed by picture id; each value holds the finished, unlock and paint booleans and the
     * saved-art index int, seeded by createDefaultInfo.
     */
    private HashMap<String, HashMap<String, Object>> infoMap = new HashMap<>();
    private String finishedKey = "finished";
    private String unlockKey = "unlock";
    private String myArtIndexKey = "my_art_index";
    private String paintKey = "paint";
    /**
     * Saved-art ids in stored order; stays null when none were stored.
     */
    private List<String> myArtIds;
    private final String isFinishedKey = "is_finished";

    @Override
    protected String getUpgradeName() {
        return "LoadOldUserPictureInfoUpgradeHelper";
    }

    @Override
    protected List<Runnable> getUpgradeTasks() {
        List<Runnable> list = new ArrayList<>();
        list.add(new Runnable() {
            @Override
            public void run() {
                loadOldUserPictureInfo();
            }
        });
        return list;
    }

    /**
     * Every read happens before the transaction begins, and saveMyArtIds follows
     * saveInfoToDatabase so its rows already exist. An exception before setTransactionSuccessful
     * ends the transaction unmarked, so it is rolled back.
     */
    public void loadOldUserPictureInfo() {
        moveOldFiles();
        loadPictureInfoFromPrefs();
        loadUnlockedIds();
        loadMyArts();
        SQLiteDatabase db = PictureDatabase2.getInstance().database;
        db.beginTransaction();
        try {
            saveInfoToDatabase();
            saveMyArtIds();
            clearCache();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveInfoToDatabase() {
        // With nothing gathered, no statement is compiled.
        if (infoMap.size() == 0)
            return;

        SQLiteStatement insertStmt = PictureDatabase.getInstance().compileInsertStatement();

        for (HashMap.Entry<String, HashMap<String, Object>> entry : infoMap.entrySet()) {
            String picId = entry.getKey();
            HashMap<String, Object> values = entry.getValue();
            // The unboxing casts depend on every entry having come from createDefaultInfo, which
            // sets all four keys.
            boolean isFinished = (boolean) values.get(finishedKey);
            boolean isUnlocked = (boolean) values.get(unlockKey);
            boolean isPainting = (boolean) values.get(paintKey);
            // Finished outranks painting, and neither gives NOT_START; a picture both moved as
            // painting and marked finished is stored FINISHED.
            PictureEntry.PaintStatus paintStatus = isFinished ? PictureEntry.PaintStatus.FINISHED :
                    (isPainting ? PictureEntry.PaintStatus.PAINTING : PictureEntry.PaintStatus.NOT_START);
            int myArtIndex = (int) values.get(myArtIndexKey);
            // The false flag and the three empty strings are the same for every migrated row.
            PictureDatabase.getInstance().insertMeta(insertStmt, picId, isUnlocked, paintStatus, myArtIndex, false, "", "", "");
        }
        insertStmt.close();
    }

    private void loadPictureInfoFromPrefs() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("mysp", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sp.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String keyPre = entry.getKey();
            // Only keys containing "Meta_" hold picture metadata.
            if (!keyPre.contains("Meta_"))
                continue;
            String[] temp = keyPre.split("_");
            if (temp.length <= 0)
                continue;
            StringBuilder sb = new StringBuilder();
            // The id is every part from index 2 on, rejoined with "_": "X_Meta_pic_01" splits into
            // X, Meta, pic, 01 and gives "pic_01".
            for (int i = 2; i < temp.length; i++) {
                sb.append(temp[i]);
                if (i != temp.length - 1)
                    sb.append("_");
            }

            try {
                // Each value is read as JSON text; a value that fails to parse is printed and
                // skipped.
                JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                if (jsonObject.has(isFinishedKey)) {
                    setFinished(sb.toString(), (boolean) jsonObject.get(isFinishedKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setFinished(String picId, boolean finished) {
        HashMap<String, Object> dictionary = infoMap.get(picId);
        if (dictionary == null) {
            dictionary = createDefaultInfo();
            dictionary.put(finishedKey, finished);
            infoMap.put(picId, dictionary);
        } else {
            dictionary.put(finishedKey, finished);
        }
    }

    private void setUnlocked(String picId, boolean unLock) {
        HashMap<String, Object> dictionary = infoMap.get(picId);
        if (dictionary == null) {
            dictionary = createDefaultInfo();
            dictionary.put(unlockKey, unLock);
            infoMap.put(picId, dictionary);
        } else {
            dictionary.put(unlockKey, unLock);
        }
    }

    /**
     * Putting after the map insert is equivalent, since the map holds the same dictionary object.
     */
    private void setMyArtIndex(String picId, int index) {
        HashMap<String, Object> dictionary = infoMap.get(picId);
        if (dictionary == null) {
            dictionary = createDefaultInfo();
            infoMap.put(picId, dictionary);
            dictionary.put(myArtIndexKey, index);
        } else {
            dictionary.put(myArtIndexKey, index);
        }
    }

    private void setPainting(String picId, boolean painting) {
        HashMap<String, Object> dictionary = infoMap.get(picId);
        if (dictionary == null) {
            dictionary = createDefaultInfo();
            infoMap.put(picId, dictionary);
            dictionary.put(paintKey, painting);
        } else {
            dictionary.put(paintKey, painting);
        }
    }

    /**
     * Defaults: not finished, locked, index 0, not painting.
     */
    private HashMap<String, Object> createDefaultInfo() {
        HashMap<String, Object> result = new HashMap<>();
        result.put(finishedKey, false);
        result.put(unlockKey, false);
        result.put(myArtIndexKey, 0);
        result.put(paintKey, false);
        return result;
    }

    private void loadUnlockedIds() {
        String unLockIds = SharedPrefsUtil.getString("UNLOCKED_IDS", "");
        if (unLockIds.length() == 0)
            return;
        // Unlocked ids are separated by "@", and each is marked unlocked.
        String[] ids = unLockIds.split("@");
        for (String id : ids) {
            setUnlocked(id, true);
        }
    }

    private void loadMyArts() {
        String locked = SharedPrefsUtil.getString("MY_ARTS_KEY", "");
        if (locked == null || locked.length() == 0)
            return;
        // Saved-art ids are separated by commas.
        String[] ids = locked.split(",");
        myArtIds = new ArrayList<>(ids.length);
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            myArtIds.add(id);
            // Indexes count down from the list length: for "a,b,c", a gets 3, b 2 and c 1, so the
            // first stored id has the highest index.
            setMyArtIndex(id, ids.length - i);
        }
    }

    private void saveMyArtIds() {
        // No saved arts were found
        if (myArtIds == null)
            return;
        for (String artId : myArtIds) {
            // saveInfoToDatabase() has already inserted a row for each id
            PictureDatabase.getInstance().addMyArt(artId);
        }
    }

    private void clearCache() {
        // Drops the gathered data once it has been written.
        infoMap = null;
        myArtIds = null;
    }

    private void moveOldFiles() {
        // Only directories directly under the app's files directory are scanned, and within them
        // only plain files.
        File[] fileNameDirs = AppContext.getContext().getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        for (File dir : fileNameDirs) {
            File[] subFiles = dir.listFiles();
            for (File file : subFiles) {
                if (file.isDirectory())
                    continue;
                String picName = null;
                // A ".png" keeps its name, and a "_Sequence.txt" file maps to the png with the
                // same base ("cat_Sequence.txt" to "cat.png"), so both files of one picture mark
                // the same id. Other files are left where they are.
                if (file.getName().endsWith(".png")) {
                    picName = file.getName();
                } else if (file.getName().endsWith("_Sequence.txt")) {
                    picName = file.getName().replace("_Sequence.txt", ".png");
                } else {
                    continue;
                }
                // Marked before the move, so a failed move still records the picture as painting.
                setPainting(picName, true);
                String openPath = PicturePaths.getPicturesPathFor(picName);
                File targetFile = new File(openPath);
                try {
                    FileUtils.moveFileToDirectory(file, targetFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    Map<String, String> map = new HashMap<>();
                    map.put(EventLogger.errorParamKey, "update_OldSequence_Error" + targetFile.getName());
                    AppAnalytics.logEvent(EventLogger.exceptionEventName, map);
                }
            }
        }
    }
}
