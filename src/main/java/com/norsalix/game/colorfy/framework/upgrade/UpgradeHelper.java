/*
 * Runs a named migration in three phases and records progress in the "UpgradeVersion" preferences
 * under the helper's name. The pre task and the post task each run once per build value, detected
 * by comparing the stored "Pre" or "Post" build with AppUtil.getBuildValue. Between them,
 * getUpgradeTasks is treated as an append-only list: the stored integer counts the tasks already
 * run. Only tasks from that index onward run, and each is followed by a committed count.
 * Subclasses override the hooks; the defaults supply nothing.
 */
package com.norsalix.game.colorfy.framework.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsaria.analytics.ErrorLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.List;

public abstract class UpgradeHelper {

    /**
     * Set at the start of upgrade; the preference helpers read it, so they work only after upgrade
     * has been called.
     */
    protected Context context;

    public void upgrade(Context context)  {
        this.context = context;
        Integer savedVersion = getSavedVersion();
        List<Runnable> tasks = getUpgradeTasks();

        // The task is run in every app update
        Runnable preTask = getPreTask();
        // A failing pre task is logged, and the save that follows still marks this build done, so
        // it is not retried on this build.
        if (preTask != null && !isPreVersionCurrent()) {
            try {
                preTask.run();
            } catch (Exception e) {
                ErrorLogger.logEvent("CGUpgradeException", "error", "pre_" + getUpgradeName() + "_" + e.getMessage());
            }
        }
        savePreVersion();

        // Runs the tasks added since the last saved version
        if (!AppUtil.isNewBuild() && tasks != null && tasks.size() != 0 && tasks.size() > savedVersion) {
            for (int i = savedVersion; i < tasks.size(); i++) {
                try {
                    tasks.get(i).run();
                } catch (Exception e) {
                    ErrorLogger.logEvent("CGUpgradeException", "error", i + "_" + getUpgradeName() + "_" + e.getMessage());
                }
                // Saves i + 1, the count of finished tasks, so task i does not run again if the
                // process dies before the final count is written.
                saveVersion(i + 1);
            }
        }
        // Also runs when the loop was skipped, so every listed task counts as handled, which
        // covers fresh builds; with no list it stores 0.
        saveVersion(tasks != null ? tasks.size() : 0);

        // The task is run in every app update
        Runnable postTask = getPostTask();
        // Same once-per-build rule as the pre task; a failure is logged and not retried on this
        // build.
        if (postTask != null && !isPostVersionCurrent()) {
            try {
                postTask.run();
            } catch (Exception e) {
                ErrorLogger.logEvent("CGUpgradeException", "error", "last_" + getUpgradeName() + "_" + e.getMessage());
            }
        }
        savePostVersion();
    }

    protected abstract String getUpgradeName();

    /**
     * List order is version order; entries must only be appended, since the stored count decides
     * where to resume.
     */
    protected List<Runnable> getUpgradeTasks() {
        return null;
    }

    protected Runnable getPreTask() {
        return null;
    }

    protected Runnable getPostTask() {
        return null;
    }

    // Save upgrade version
    private Integer getSavedVersion() {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        return p.getInt(getUpgradeName(), 0);
    }

    private boolean saveVersion(Integer version) {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        // commit writes synchronously, so the count is saved before the next task starts.
        return p.edit().putInt(getUpgradeName(), version).commit();
    }

    // Save pre build version for pre version upgrade.
    private boolean savePreVersion() {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        return p.edit().putInt(getUpgradeName() + "Pre", AppUtil.getBuildValue()).commit();
    }

    /**
     * A stored 0 means never run, so on any nonzero build value the first call runs the task.
     */
    private boolean isPreVersionCurrent() {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        int savedVersion = p.getInt(getUpgradeName() + "Pre", 0);
        int current = AppUtil.getBuildValue();
        return savedVersion == current;
    }

    private boolean savePostVersion() {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        return p.edit().putInt(getUpgradeName() + "Post", AppUtil.getBuildValue()).commit();
    }

    private boolean isPostVersionCurrent() {
        SharedPreferences p = context.getSharedPreferences("UpgradeVersion", Context.MODE_PRIVATE);
        int savedVersion = p.getInt(getUpgradeName() + "Post", 0);
        int current = AppUtil.getBuildValue();
        return savedVersion == current;
    }
}
