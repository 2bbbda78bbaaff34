/*
 * Grants pictures to the user, grouped by level, and tells registered listeners when groups
 * change. A single shared instance subscribes to "user_level_up" events when it is first created.
 * Each event schedules a background task that asks PictureRecommender for pictures for each newly
 * reached level, and that recommender calls back into addPicturesWithSource. addPicturesWithSource
 * stores the list under a level, marks each picture with that level, notifies listeners and then
 * applies the trigger status through the picture manager. First-run and daily-login grants take
 * the same path.
 */
package com.norsalix.game.colorfy.model.levelup;

import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.DailyLoginTracker;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.db.LevelConfigReader;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;
import com.norsalix.game.colorfy.model.recommend.PictureRecommender;

import java.util.LinkedHashMap;
import java.util.List;

public class LevelUpPictureManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile LevelUpPictureManager instance;

    /**
     * Reads the old and new level from the event parameters and generates pictures for every level
     * after the old one, up to the new one.
     */
    private EventObserver levelUpListener = new EventObserver() {

        @Override
        public void onReceive(final String s, EventParams args) {
            int oldLvl = args.getInt("level_up_old_level");
            int newLvl = args.getInt("level_up_new_level");
            generatePictures(oldLvl, newLvl);
        }
    };

    /**
     * The lock is only taken while no instance exists. Because the constructor registers the
     * level-up observer, the first call here is what starts listening for level-up events.
     */
    public static LevelUpPictureManager getInstance() {
        if (instance == null)
            synchronized (LevelUpPictureManager.class) {
                if (instance == null) {
                    instance = new LevelUpPictureManager();
                }
            }
        return instance;
    }

    /**
     * Listeners notified after every save; callers pair addObserver with removeObserver.
     */
    private WeakListenerList observers = new WeakListenerList();


    private LevelUpPictureManager() {
        EventManager.addObserver("user_level_up", levelUpListener);
    }

    public void ensureInitialPictures() {
        // A picture manager holding no pictures is treated as a first run, and the ids configured
        // for level 1 are granted at level 1 with the CONFIG trigger.
        boolean isInitializing = PictureManagerAccess.getPictureManager().getCount() <= 0;
        if (isInitializing) {
            List<String> idList = PictureDatabase.getInstance().getLevelPicIds(1);
            addPicturesWithSource(PictureManagerAccess.getPictureManager().getPicturesByIds(idList), 1, PictureStatus.TriggerType.CONFIG);
        }
    }


    public void giveLoginPictures() {
        // The day is recorded only after the grant has run. The count is capped by the login limit
        // from SandBoxConfig, and the pictures are filed under the user's current level.
        if (DailyLoginTracker.canSendOutPicture()) {
            addPicturesWithSource(PictureRecommender.getPicturesWithStats(SandBoxConfig.getLoginNumLimit(), PictureStatus.TriggerType.LOGIN), UserLevel.Instance.getUserLevel(), PictureStatus.TriggerType.LOGIN);
            DailyLoginTracker.recordPictureSentOut();
        }
    }


    public LinkedHashMap<Integer, List<PictureStatus>> getAllPictureGroups() {
        return PictureDatabase.getInstance().getUserLevelPictures();
    }

    public List<PictureStatus> getPictures(int levelTo) {
        return PictureDatabase.getInstance().getPicturesOfLevel(levelTo);
    }

    /**
     * The database insert comes first, then each in-memory picture gets the level as its progress,
     * and only then are listeners told, so they see both changes.
     */
    public void saveAndNotify(List<PictureStatus> list, int levelTo) {
        PictureDatabase.getInstance().insertUserLevelPictures(list, levelTo);
        for (PictureStatus temp : list){
            temp.setProgress(levelTo);
        }
        observers.notifyListenersOnMainThread();
    }

    public void addObserver(WeakListenerList.Listener observer) {
        observers.addListener(observer);
    }

    public void removeObserver(WeakListenerList.Listener observer) {
        observers.removeListener(observer);
    }


    public void addPicturesWithSource(List<PictureStatus> list, int levelTo, PictureStatus.TriggerType source) {
        saveAndNotify(list, levelTo);
        PictureManagerAccess.getPictureManager().applyStatus(list, source);
    }


    /**
     * For example, start 3 and end 5 grant levels 4 and 5; if start is not below end, the task
     * runs but grants nothing.
     */
    public void generatePictures(int start, int end) {
        generateRange(start, end);
    }

    // Hands out pictures for every level after start, up to and including end
    private void generateRange(int start, final int end) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Each level takes its picture count from LevelConfigReader. getLevelUpPictures
                // saves the pictures itself, so its return value is not needed here; the call
                // returns before any picture is granted.
                for (int i = start + 1; i <= end; i++) {
                    int numberOfPicture = LevelConfigReader.getPicNumber(i);
                    PictureRecommender.getLevelUpPictures(i, numberOfPicture);
                }
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(task);
    }

}
