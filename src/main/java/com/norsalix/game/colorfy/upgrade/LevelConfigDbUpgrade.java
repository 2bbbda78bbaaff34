/*
 * Upgrade step run through UpgradeHelper. It copies the level-to-picture-id map from
 * LevelConfigReader into the picture database, recording each level's ids and marking them
 * obtained.
 */
package com.norsalix.game.colorfy.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.upgrade.UpgradeHelper;
import com.norsalix.game.colorfy.model.picturedata.db.LevelConfigReader;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LevelConfigDbUpgrade extends UpgradeHelper{

    @Override
    protected List<Runnable> getUpgradeTasks() {

        // Holds a single task.
        List<Runnable> tasks = new ArrayList<>();
        tasks.add(new Runnable() {
            @Override
            public void run() {
                getSavedVersion();
            }
        });

        return tasks;
    }

    private void getSavedVersion() {
        // When the recommend group has changed, nothing is written.
        if (SandBoxConfig.isRecommendGroupChanged()) {

        } else {
            SQLiteDatabase db = PictureDatabase2.getInstance().database;
            // All inserts share one transaction on PictureDatabase2's database; calling
            // setTransactionSuccessful before endTransaction commits them together.
            db.beginTransaction();
            Map<Integer, List<String>> levelPicMap = LevelConfigReader.getLevelPicIdsMap();
            for (Map.Entry<Integer, List<String>> entry : levelPicMap.entrySet()) {
                int level = entry.getKey();
                List<String> ids = entry.getValue();
                PictureDatabase.getInstance().insertUserLevelPictureIds(ids, level);
                PictureDatabase.getInstance().markObtained(ids);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    protected String getUpgradeName() {
        // Fixed name returned for this upgrade.
        return "LevelConfigToDBUpgrade";
    }
}
