/*
 * Two one-time tasks that set up timing for the "new" tag on picture thumbnails, run in list order
 * by UpgradeHelper. The first derives the new-category start time from the stored first-launch
 * calendar date. The second overwrites that time with the current moment and resets the
 * new-picture count to 0. When both run in one upgrade, the stored time ends up as the moment of
 * the upgrade.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * New tag in picture thumb.
 */
public class NewTagUpgradeHelper extends UpgradeHelper {
    @Override
    protected List<Runnable> getUpgradeTasks() {

        Runnable clearUnfinishedPicTask = new Runnable() {
            @Override
            public void run() {
                int year = SharedPrefsUtil.getInt("First_Calendar_Year", 0);
                int month = SharedPrefsUtil.getInt("First_Calendar_Month", 0);
                int day = SharedPrefsUtil.getInt("First_Calendar_Day", 0);
                Calendar installTime = Calendar.getInstance();
                // set(year, month, day) keeps the current time of day; missing values give year 0,
                // January and day 0, which the lenient Calendar rolls back to the last day of the
                // previous month.
                installTime.set(year, month, day);
                SharedPrefsUtil.putLong("first_launch_new_category_time_key", installTime.getTimeInMillis());
            }
        };

        Runnable clearPicCountTask = new Runnable() {
            @Override
            public void run() {
                SharedPrefsUtil.putLong("first_launch_new_category_time_key", Calendar.getInstance().getTimeInMillis());
                SharedPrefsUtil.putInt("Add_New_Picture_Count_New_Key", 0);
            }
        };

        List<Runnable> list = new ArrayList<>();
        list.add(clearUnfinishedPicTask);
        list.add(clearPicCountTask);
        return list;
    }

    @Override
    protected String getUpgradeName() {
        return "NewTagUpgradeHelper";
    }
}
