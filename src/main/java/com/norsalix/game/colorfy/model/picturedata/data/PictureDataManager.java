/*
 * Keeps a map from picture id to PictureStatus, loaded from PictureDatabase on its database
 * thread, and answers lookups and id-list queries from it. clearCache schedules loadData, which
 * swaps in the queried map, adds the built-in default entry if absent, raises the ready flags,
 * broadcasts, and then starts runtime-specific managers. Before loading, single lookups fall back
 * to the default entry and list lookups return empty lists. The cipher key from getCacheBytes is
 * derived once and cached.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.TipsManager;
import com.norsalix.game.colorfy.model.autorefresh.AutoRefreshManager;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;
import com.norsalix.game.colorfy.model.levelup.LevelUpPictureManager;
import com.norsalix.game.colorfy.model.picturedata.RedDotManager;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureRepository;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;
import com.norsalix.game.colorfy.model.recommend.RelatedPictureFinder;
import com.norsalix.game.colorfy.constants.ByteConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有图片数据聚合的Manager
 */

public class PictureDataManager implements PictureRepository {


    /**
     * Published through double-checked locking in getInstance; volatile makes the fully
     * constructed object visible to other threads.
     */
    private static volatile PictureRepository instance = null;
    private boolean initialized = false;
    private boolean cacheReady = false;
    /**
     * Replaced wholesale by loadData rather than filled in place; lookups read it only after
     * cacheReady is set.
     */
    private Map<String, PictureStatus> pictures = new HashMap<>();
    private byte[] key = null;

    private int currentIndex = -1;
    private PictureStatus currentPicture = null;
    /**
     * Built-in fallback entry: isDefault and isPremium are true, so it counts as obtained, and
     * with levelId 0 its paint count is 100.
     */
    private PictureStatus defaultPicture =
            new PictureEntry("Fantasy_25.png",
                    "Fantasy_25.png", true,
                    false, 100, 0,
                    PictureEntry.PaintStatus.NOT_START,
                    true,  0, false,
                    false, 0, 0L, "", "", "", 0, 0,"", 0);

    private PictureDataManager() {}

    public static PictureRepository getInstance() {
        if (instance == null) {
            synchronized (PictureDataManager.class) {
                if (instance == null) {
                    instance = new PictureDataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearCache() {
        // The load runs on the database thread so the query never blocks the caller; the logged
        // duration covers loadData including the managers it starts.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                loadData();
                EventLogger.logLaunchStep1a(System.currentTimeMillis() - startTime);
            }
        };
        PictureDatabase.getInstance().runOnDbThread(r);
    }

    private void loadData() {
        pictures = PictureDatabase.getInstance().queryAllPictures();
        // Adds the built-in entry only when the database has none under that id, so a stored row
        // for it takes precedence.
        if (pictures.get(defaultPicture.getPictureId()) == null) {
            pictures.put(defaultPicture.getPictureId(), defaultPicture);
        }
        // Both flags are set before the "picture_init_finished" broadcast, so receivers see
        // isLoaded() as true. Anything below that calls getPicture gets the loaded map.
        cacheReady = true;
        initialized  = true;
        com.tormerio.commons.events.EventManager.post("picture_init_finished");

        TipsManager.getInstance().reloadTips();
        if (AppUtil.isMagicRuntime()) {
            // 初始化每日挑战
            DailyChallengeManager.getInstance();
            RedDotManager.getInstance().refreshCount();
            RelatedPictureFinder.getInstance().enable();

            LevelUpPictureManager.getInstance().ensureInitialPictures();

            LevelUpPictureManager.getInstance();
            UserLevel.Instance.ensureValidLevel();
            LevelUpPictureManager.getInstance().giveLoginPictures();
        }

        if (AppUtil.isArtRuntime()) {
            AutoRefreshManager.getInstance().start();
        }
    }

    @Override
    public boolean isLoaded() {
        return initialized;
    }

    @Override
    public PictureStatus getCurrentPicture() {
        // Always returns the built-in default entry, not the picture stored by updatePicture.
        return defaultPicture;
    }

    @Override
    public PictureStatus getPicture(String key) {
        // Before the first load finishes, any key logs an analytics exception event and gets the
        // default entry instead of null.
        if (!cacheReady) {
            Map<String, String> params = new HashMap<>();
            params.put(EventLogger.errorParamKey, "get_picture_null_init_not_finished");
            com.tormerio.app.analytics.AppAnalytics.logEvent(EventLogger.exceptionEventName, params);
            return defaultPicture;
        }
        return pictures.get(key);
    }

    // 返回结果有可能重复，未去重
    @Override
    public List<PictureStatus> getPicturesByIds(List<String> keys) {
        // A null id list yields null, while a not-yet-loaded cache yields an empty list, so
        // callers must handle both.
        if (keys == null) {
            return null;
        }
        List<PictureStatus> pictures = new ArrayList<>();
        if (!cacheReady) {
            return pictures;
        }
        // Ids are resolved in list order and ids missing from the map are dropped, so the result
        // can be shorter than keys.
        for (int i = 0; i < keys.size(); i++) {
            PictureStatus p = getPicture(keys.get(i));
            if (p != null) {
                pictures.add(p);
            }
        }
        return pictures;
    }

    @Override
    public List<PictureStatus> getAllPictures() {
        List<String> allPictures = PictureDatabase.getInstance().getMyArtIds();
        return getPicturesByIds(allPictures);
    }

    @Override
    public List<PictureStatus> getMyArtPictures() {
        List<String> keys = PictureDatabase.getInstance().getDailyChallengeIds();
        return getPicturesByIds(keys);
    }

    @Override
    public int getCount() {
        return PictureDatabase.getInstance().getUserLevelPictureCount();
    }


    @Override
    public int getFinishedCount() {
        return PictureDatabase.getInstance().getFinishedIds(Integer.MAX_VALUE).size();
    }

    @Override
    public synchronized byte[] getCacheBytes() {
        // Together with this null check, synchronized makes sure the key is built at most once per
        // manager and concurrent callers share it.
        if (key == null) {
            if (AppUtil.isArtRuntime()) {
                // On the art runtime the key is a 16-byte array holding the UTF-8 bytes of a fixed
                // string at its start, with later bytes left zero.
                byte[] randomize = new byte[16];
                try {

                    byte[] temp = "KEY_PLACEHOLDER".getBytes("utf-8");
                    System.arraycopy(temp, 0, randomize, 0, temp.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                key = randomize;
                return key;
            }


            // The key points at the ByteConstants array itself, so the XOR below changes that
            // shared array in place; the null check keeps this manager from applying it twice.
            key = ByteConstants.encodedKey;
            String value = "88_4_77";
            String[] parameters = value.split("_");
            List<String> list = Arrays.asList(parameters);
            // 由参数算出掩码，对内置密钥逐字节异或
            double power = Math.pow(Integer.valueOf(list.get(0)), Integer.valueOf(list.get(1)));
            int divisor = Integer.valueOf(list.get(2));
            int mask = (int) (power % divisor);
            int len = key.length;
            for (int index = 0; index < len; index++) {
                key[index] ^= (byte) (mask);
            }
        }
        return key;
    }

    @Override
    public void runInBackground(Runnable task) {
        PictureDatabase.getInstance().runOnDbThread(task);
    }

    @Override
    public void applyStatus(List<PictureStatus> library, PictureStatus.TriggerType reason) {
        PictureDatabase.getInstance().setPicturesStatus(library, reason);
    }

    @Override
    public List<PictureStatus> getUnlockedPictures() {
        List<String> libraryIds = PictureDatabase.getInstance().getRecentPicIds();
        List<PictureStatus> list = getPicturesByIds(libraryIds);
        if (list == null || list.size() == 0) {
            return new ArrayList<>();
        }
        // The first recentObtainedCount entries get setMyArt(true) and the rest false; with a
        // count of 2 and five pictures, indexes 0 and 1 are flagged and 2 to 4 cleared. These are
        // the shared cached objects, so other callers see the flags.
        int recentObtainedCount = AutoRefreshManager.getInstance().getDailyPictureConfig();
        for (int i = 0; i < list.size(); i++) {
            PictureStatus p = list.get(i);
            if (i < recentObtainedCount) {
                p.setMyArt(true);
            } else {
                p.setMyArt(false);
            }
        }
        return list;
    }

    @Override
    public PictureStatus getRecentPicture() {
        // Returns whatever updatePicture last stored, null until it is first called.
        return currentPicture;
    }

    @Override
    public void updatePicture(PictureStatus picture) {
        currentPicture = picture;
    }
}
