/*
 * Runs the main screen: a two-page MainViewPager with a tab bar, where the art runtime or the
 * other runtime decides tab titles, which page counts as "my art" and which dialogs appear.
 * onCreate builds the pager and tabs, shows one-time intro and feedback dialogs, then either shows
 * the privacy policy or listens for it to become pending. Selecting the my-art page clears all red
 * dots and selecting the other page clears picture red dots; outside the art runtime the last
 * tab's dot follows an event. The static saveUserLevel and isLevelUp store and compare the user
 * level in preferences, and time on screen between resume and pause is recorded in seconds.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.activities.main.MainPagerAdapter;
import com.norsalix.game.colorfy.activities.main.MainViewPager;
import com.norsalix.game.colorfy.dialog.FeedbackDialog;
import com.norsalix.game.colorfy.dialog.IntroductionDialog;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.picturedata.RedDotManager;

public class MainActivity extends com.tormerio.app.framework.activity.BaseActivity {

    /**
     * Page count for the adapter; the icon and title arrays in initTabs hold the same number of
     * entries.
     */
    private final int  pageCount = 2;
    private MainViewPager mainPager;
    private ImageView redDot;

    /**
     * Registered only outside the art runtime, where redDot is set in initTabs; shows the red
     * drawable while RedDotManager reports a dot.
     */
    private EventObserver redDotListener = new EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            RedDotManager redDotManager = RedDotManager.getInstance();
            if (redDotManager.hasRedDot()) {
                redDot.setBackgroundResource(R.drawable.red_point);
            } else {
                redDot.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    };

    /**
     * Reacts only when the policy state changes to TO_BE_CONFIRMED.
     */
    private com.tormerio.app.framework.PolicyManager.PolicyStateListener privacyListener = new com.tormerio.app.framework.PolicyManager.PolicyStateListener() {
        @Override
        public void onPolicyStateChanged(com.tormerio.app.framework.PolicyManager.PolicyState oldState, com.tormerio.app.framework.PolicyManager.PolicyState newState) {
            if (newState == com.tormerio.app.framework.PolicyManager.PolicyState.TO_BE_CONFIRMED) {
                showPrivacyPolicy();
            }
        }
    };

    /**
     * Seconds since the epoch, set in onResume and onPause.
     */
    private long startTime, endTime;
    /**
     * Set by onBackPressed and reset in onStart, so onStop can log whether the screen was left
     * with the back key.
     */
    private boolean backPressed;

    private void showPrivacyPolicy() {
        com.tormerio.app.framework.PolicyManager.showPolicyAlert(this, com.tormerio.app.framework.PolicyManager.AlertStyle.AGREE_STYLE,
            "http://cdn.example/apps/privacy.html",
            null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logStep2_0();
        BaseApplication.lastSessionEvent = "MainActivity_onCreate";
        setContentView(R.layout.main_activity);
        initPager();

        initTabs();
        showIntroDialog();
        showWelcomeDialog();

        checkPrivacy();

    }

    /**
     * Shows the policy alert now when confirmation is pending; otherwise registers the listener so
     * it appears when the state changes. The listener is removed in onDestroy.
     */
    private void checkPrivacy() {
        if (com.tormerio.app.framework.PolicyManager.getPolicyState() == com.tormerio.app.framework.PolicyManager.PolicyState.TO_BE_CONFIRMED) {
            showPrivacyPolicy();
        } else {
            com.tormerio.app.framework.PolicyManager.addPolicyStateListener(privacyListener);
        }
    }

    private void initPager() {
        mainPager = findViewById(R.id.main_view_pager);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), pageCount);

        mainPager.setAdapter(adapter);

        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                if (AppUtil.isArtRuntime()) {
                    if (i == MainPagerAdapter.ProTab.MYART.getValue()) {
                        RedDotManager.getInstance().clearAll();
                    } else {
                        RedDotManager.getInstance().clearPictureRedDot();
                    }
                } else {
                    if (i == MainPagerAdapter.NormalTab.MY_ART.getValue()) {
                        RedDotManager.getInstance().clearAll();
                    } else {
                        RedDotManager.getInstance().clearPictureRedDot();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    private void initTabs() {

        // Icons are indexed by tab position, like the two titles in either runtime.
        int[] icons = {R.drawable.library, R.drawable.characters};

        String[] titles = null;

        if (AppUtil.isArtRuntime()) {
            titles = new String[]{
                com.talsaria.localization.LocalizationManager.getInstance().translate("100101", "Gallery"),
                com.talsaria.localization.LocalizationManager.getInstance().translate("100100", "My Art"),
            };
        } else {
            titles = new String[]{
                com.talsaria.localization.LocalizationManager.getInstance().translate("200001", "HOME"),
                com.talsaria.localization.LocalizationManager.getInstance().translate("200004", "MINE")
            };
        }


        TabLayout tabLayout = findViewById(R.id.main_tab_layout);
        final String[] finalTitles = titles;
        // Logs a My Art click only in the art runtime, and only when the last tab, the one at
        // titles.length - 1, is selected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab f) {

                if (!AppUtil.isArtRuntime()) return;

                if (f.getPosition() == finalTitles.length - 1) {
                    EventLogger.logClickMyArt();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab f) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab f) {

            }
        });

        tabLayout.setupWithViewPager(mainPager);

        // setupWithViewPager created one tab per page, so getTabAt returns a tab for each index up
        // to titles.length - 1.
        for (int i = 0; i < titles.length; i++) {

            TabLayout.Tab tabAt = tabLayout.getTabAt(i);

            View inflate = View.inflate(this, R.layout.item_tab, null);
            ImageView view = inflate.findViewById(R.id.tab_icon);
            TextView text = inflate.findViewById(R.id.tab_text);
            text.setText(titles[i]);
            view.setImageResource(icons[i]);
            tabAt.setCustomView(inflate);

            // Only the last tab outside the art runtime gets a red dot and the observer;
            // unregisterRedDot removes the observer without checking the runtime.
            if (i == titles.length - 1 && !AppUtil.isArtRuntime()) {
                redDot = inflate.findViewById(R.id.red_dot);
                com.tormerio.commons.events.EventManager.addObserver("my_art_red_dot_changed", redDotListener);
            }
        }
    }


    /**
     * Shown at most once: the preference flag is set right after show is called.
     */
    private void showIntroDialog() {
        if (GameConfig.isIntroductionEnabled() && !AppUtil.isArtRuntime()) {
            if (!SharedPrefsUtil.getBoolean("introduce_dialog_has_showed", false)) {
                IntroductionDialog introductionDialog = new IntroductionDialog();
                introductionDialog.show(getSupportFragmentManager(), "");
                SharedPrefsUtil.putBoolean("introduce_dialog_has_showed", true);
            }
        }
    }

    /**
     * Skipped in the magic and art runtimes; shown once, and only after at least one completed
     * picture, with the flag set right after show.
     */
    public void showWelcomeDialog() {

        if (AppUtil.isMagicRuntime() || AppUtil.isArtRuntime()) return;

        if (SharedPrefsUtil.getBoolean("Dialog", false) == false) {
            if (PictureStats.getInstance().getCompleteTotal() > 0) {
                FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(getSupportFragmentManager(), "");
                SharedPrefsUtil.putBoolean("Dialog", true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {

        backPressed = true;
        EventLogger.logBackStep();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();

        } else {

            if (AppUtil.isArtRuntime()) {
                if (mainPager.getCurrentItem() == MainPagerAdapter.ProTab.MYART.getValue()) {
                    RedDotManager.getInstance().clearPictureRedDot();
                }
            } else {
                if (mainPager.getCurrentItem() == MainPagerAdapter.NormalTab.MY_ART.getValue()) {
                    RedDotManager.getInstance().clearPictureRedDot();
                }
            }
            super.onBackPressed();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        backPressed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logStep2_1();
        BaseApplication.lastSessionEvent = "MainActivity_onResume";
        startTime = System.currentTimeMillis() / 1000;
        if (AppUtil.isArtRuntime()) {

            if (NetworkErrorDialog.isConsumed()) {
                NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog();
                networkErrorDialog.show(getSupportFragmentManager(), "");
            }

        } else if (isLevelUp()) {
            mainPager.setCurrentItem(MainPagerAdapter.NormalTab.HOME.getValue());
        }

        EventLogger.logColdLaunch();

    }

    @Override
    protected void onPause() {

        // E.g. resumed at 1000 s and paused at 1045 s records 45 under "choose_picture_time".
        endTime = System.currentTimeMillis() / 1000;

        AutopilotCache.recordValue("choose_picture_time", (int) (endTime - startTime));

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventLogger.logHomeStep(backPressed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRedDot();
        com.tormerio.app.framework.PolicyManager.removePolicyStateListener(privacyListener);
    }

    private void unregisterRedDot() {
        com.tormerio.commons.events.EventManager.removeObserver("my_art_red_dot_changed", redDotListener);
    }

    /**
     * After this, isLevelUp stays false until the user level rises above the stored value.
     */
    public static void saveUserLevel() {
        SharedPrefsUtil.putIntInPrefs("file_user_level", "key_user_level", UserLevel.Instance.getUserLevel());
    }

    /**
     * Falls back to level 1 when nothing is stored, e.g. current level 3 with nothing saved gives
     * 1 < 3, true; a saved level of 3 at current level 3 gives false.
     */
    public static boolean isLevelUp() {
        int pastLevel = SharedPrefsUtil.getIntInPrefs("file_user_level", "key_user_level", 1);

        return pastLevel < UserLevel.Instance.getUserLevel();
    }
}
