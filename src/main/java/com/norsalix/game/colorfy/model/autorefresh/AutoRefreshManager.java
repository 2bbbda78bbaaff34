/*
 * Keeps a saved count of pictures to show, which grows by a configured number for each day since
 * it was last saved. start() refreshes once at launch and adds a session-start observer that
 * refreshes whenever the saved count is from an earlier day. Each refresh stores the grown count
 * with the current time and posts auto_refresh_data_changed.
 */
package com.norsalix.game.colorfy.model.autorefresh;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.Date;

public class AutoRefreshManager {
    private static volatile AutoRefreshManager instance = null;

    private int daysSinceFirstLaunch;

    public static AutoRefreshManager getInstance() {
        if (instance == null) {
            synchronized (AutoRefreshManager.class) {
                if (instance == null) {
                    instance = new AutoRefreshManager();
                }
            }
        }
        return instance;
    }

    private AutoRefreshManager() {
    }

    public void start() {
        // On the very first launch, getFirstLaunchTime stores the current time, giving 0 days. No
        // save exists yet, so getDaysSinceLastSave also returns 0; the first clause below makes
        // sure a count is saved on that day.
        daysSinceFirstLaunch = computeDaysSinceFirstLaunch();

        // Refresh on the first day or when the saved count is from another day
        if (daysSinceFirstLaunch == 0 || getDaysSinceLastSave() != 0) {
            refreshData();
        }

        // Later sessions refresh when the saved count is from another day.
        EventManager.addObserver("hs.app.session.SESSION_START", new EventObserver() {
            @Override
            public void onReceive(String s, EventParams eventParams) {
                if (getDaysSinceLastSave() != 0) {
                    refreshData();
                }
            }
        });
    }

    private long getFirstLaunchTime() {
        long lastSaveTime = SharedPrefsUtil.getLong("first_launch_auto_refresh_time_key", 0);
        // The first call stores the current time; every later call returns that stored time.
        if (lastSaveTime == 0) {
            lastSaveTime = new Date().getTime();
            SharedPrefsUtil.putLong("first_launch_auto_refresh_time_key", lastSaveTime);
        }
        return lastSaveTime;
    }

    private int computeDaysSinceFirstLaunch() {
        return AppUtil.daysBetween(getFirstLaunchTime(), System.currentTimeMillis());
    }

    public int getDailyPictureConfig() {
        return ConfigManager.getInt(12, new String[]{"Application", "update_picture_number"});
    }

    private int getAddedPictureCount() {
        return SharedPrefsUtil.getInt("Add_New_Picture_Count_Key", 0);
    }

    private void saveAddedCount() {
        int saveShowCount = getRefreshCount();
        SharedPrefsUtil.putInt("Add_New_Picture_Count_Key", saveShowCount);
        SharedPrefsUtil.putLong("last_save_auto_refresh_show_count_time", System.currentTimeMillis());
    }

    private int getDaysSinceLastSave() {
        long lastSaveTime = SharedPrefsUtil.getLong("last_save_auto_refresh_show_count_time", 0);
        // With no save yet the result is 0, the same as for a save made today.
        if (lastSaveTime == 0) {
            return 0;
        }

        return AppUtil.daysBetween(lastSaveTime, System.currentTimeMillis());
    }

    public int getRefreshCount() {
        int savedShowCount = getAddedPictureCount();
        if (savedShowCount == 0) {
            savedShowCount = ConfigManager.getInt(108, new String[]{"Application", "homepage_optimization"});
        }

        int daysSinceLastSave = getDaysSinceLastSave();

        // A negative span, such as after the clock is set back, adds nothing.
        if (daysSinceLastSave < 0) {
            daysSinceLastSave = 0;
        }

        // A saved count of 40, three days since the save and a daily config of 5 give 55.
        return savedShowCount + daysSinceLastSave *
                getDailyPictureConfig();
    }

    private void refreshData() {
        // getRefreshCount runs before the save time is updated, so the elapsed days are added
        // once. Afterwards the span is 0, and the saved count is returned unchanged until the next
        // day.
        saveAddedCount();
        EventManager.post("auto_refresh_data_changed");
    }
}
