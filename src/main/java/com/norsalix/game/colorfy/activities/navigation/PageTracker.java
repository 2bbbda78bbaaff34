/*
 * Tracks which main page is on screen in one static field and, on each real change, logs page
 * analytics and updates game state. setCurrentPage is the only writer, and repeated calls with the
 * same page return at once, so events fire once per transition.
 */
package com.norsalix.game.colorfy.activities.navigation;

import android.text.TextUtils;

import com.tormerio.app.analytics.AppAnalytics;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;
import com.norsalix.game.colorfy.stats.GameStats;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {

    private static PageType currentPage = PageType.UN_KNOW;

    public static PageType getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(PageType page) {
        if (currentPage == page) {
            return;
        }
        // Leaving the daily page for any page other than session end flushes the daily challenge
        // manager's pending state and notifies it.
        if (currentPage == PageType.DAILY && page != PageType.SESSION_END) {
            DailyChallengeManager.getInstance().clearPendingAndNotify();
        }
        currentPage = page;
        // UN_KNOW is stored but logs nothing and touches no other state.
        if (page == PageType.UN_KNOW) {
            return;
        }
        if (page == PageType.LEVEL || page == PageType.DAILY) {
            AutopilotCache.removeGlobal(TopicKeys.enterHomepageEvent);
        }
        String mainPage = "";
        Map<String,String> params = new HashMap<>();
        if (page == PageType.LEVEL) {
            mainPage = "home_page_level";
        } else if (page == PageType.DAILY) {
            mainPage = "home_page_daily";
        } else if (page == PageType.MY_ART) {
            mainPage = "myart";
        }
        if (!TextUtils.isEmpty(mainPage)) {
            params.put("source", mainPage);
            AppAnalytics.logEvent("enter_page_num", params);
        }

        // Only these pages set the stats picture name, using the enum constant's name, such as
        // LEVEL.
        if(page==PageType.LEVEL||page==PageType.DAILY||page==PageType.DRAWING||page==PageType.MY_ART
                ||page==PageType.SHARE||page==PageType.SPLASH)
        {
            GameStats.setPictureName(page.name());
        }
        Map<String, String> showPageEvent = new HashMap<>();
        // currentPage was already updated above, so this logs the page being entered.
        showPageEvent.put("ui", getCurrentPage().toString());
        EventLogger.logMapEvent("page_show", showPageEvent);
    }

    public enum PageType {
        UN_KNOW,
        SPLASH,
        OLD_HOME,
        LEVEL,
        DAILY,
        CATEGORY_ALL_PIC,
        MY_ART,
        DRAWING,
        COMPLETE,
        SHARE,
        SESSION_END
    }
}
