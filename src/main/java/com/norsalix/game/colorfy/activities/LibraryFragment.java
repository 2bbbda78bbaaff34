/*
 * Shows the gallery screen: a ViewPager with a level page and, when the master switch allows two
 * pages, a daily page, with custom tab views whose text size marks the selected tab. Each onResume
 * starts a dialog chain unless one is still open: a level-up dialog when the stored level is below
 * the current one, then the daily login dialog or the rate dialog, and finishFlow ends the chain.
 * While the level-up or login dialog belongs to the chain, ads on the level page are hidden, then
 * restored in finishFlow. Visibility hints are passed to the current child page, and in the magic
 * runtime a red dot on the daily tab follows an event.
 */
package com.norsalix.game.colorfy.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.activities.daily.DailyFragment;
import com.norsalix.game.colorfy.activities.level.LevelFragment;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.dialog.LevelUpDialog;
import com.norsalix.game.colorfy.dialog.RateDialog;
import com.norsalix.game.colorfy.dialog.SuccessionLogInDialog;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.DailyLoginTracker;
import com.norsalix.game.colorfy.model.LevelRefreshMonitor;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryFragment extends Fragment {

    private ViewPager pager;
    private TabLayout tabLayout;
    private LibraryPagerAdapter pagerAdapter;
    private TextView dailyTabText;
    private TextView homeTabText;
    private TextView titleText;
    private ImageView dailyRedDot;

    /**
     * True from startFlow until finishFlow; while set, onResume does not start another dialog
     * chain.
     */
    private boolean flowInProgress;
    /**
     * True while this chain has hidden the level page's ads, so hiding and restoring each run at
     * most once per chain.
     */
    private boolean levelActive;


    /**
     * Last value given to setUserVisibleHint; onResume reports the current tab only when it is
     * true.
     */
    private boolean userVisible;



    /**
     * Registered only in the magic runtime and only when the daily tab exists, so it refreshes the
     * dot only once dailyRedDot is set.
     */
    private EventObserver dailyRedDotListener = new EventObserver() {
        @Override
        public void onReceive(String s, com.tormerio.commons.params.EventParams eventParams) {
            updateRedDot();
        }
    };

    private static class LibraryPagerAdapter extends FragmentPagerAdapter {

        /**
         * Each value is the pager position of its page and is compared with getCurrentItem and
         * used as a tab index.
         */
        public enum LibraryTab{
            HOME(0),DAILY(1);

            private int value;
            LibraryTab(int v){
                value = v;
            }

            public int getValue(){
                return value;
            }
        }

        /**
         * Evaluated once, when the class is initialised; with the switch off only position 0
         * exists, so getTabAt for DAILY returns null and the daily tab view is never built.
         */
        static final int PAGE_COUNT =  GameConfig.isMasterSwitchOn() ? 2 : 1;

        // Pages already created, by position
        private Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = getCachedFragment(position);
            if (fragment != null){
                return fragment;
            }

            switch (position){
                case 0:
                    fragment = new LevelFragment();
                    break;
                case 1:
                    fragment = new DailyFragment();
                    break;
                default:
                     break;

            }

            fragmentCache.put(position, new WeakReference<Fragment>(fragment));

            return fragment;
        }

        /**
         * Returns null when the position was never created, its reference has been cleared or the
         * fragment is detached; every caller treats null as no page to reach.
         */
        public  Fragment getCachedFragment(int position) {
            WeakReference<Fragment> ref =  fragmentCache.get(position);
            if (ref == null){
                return null;
            }
            Fragment fragment = ref.get();
            return fragment == null || fragment.isDetached() ? null : fragment;
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initPager must run before initTabs, because setupWithViewPager needs the pager and its
        // adapter, and selectHomeTab must come last because it uses homeTabText.
        View view = inflater.inflate(R.layout.fragment_library, container, false);

        initTitle(view);

        initPager(view);

        initTabs(view);

        selectHomeTab();

        return view;
    }


    private void initTitle(View view){
         titleText = view.findViewById(R.id.library_title);

    }

    private void initPager(View view){
        pager = view.findViewById(R.id.pager);

        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Keeps the tab text sizes in step when the user swipes between pages.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                if (i == LibraryPagerAdapter.LibraryTab.HOME.getValue()){
                    selectHomeTab();
                }else if(i == LibraryPagerAdapter.LibraryTab.DAILY.getValue()){
                    selectDailyTab();
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initTabs(View view){
        tabLayout =  view.findViewById(R.id.home_tab_layout);

        // setupWithViewPager creates one tab per adapter page, so the HOME tab always exists; the
        // custom views set afterwards replace its default content.
        tabLayout.setupWithViewPager(pager);

        View homeTab = View.inflate(getContext(), R.layout.library_item_layout, null);
        homeTabText =  homeTab.findViewById(R.id.item_text);
        String homeTitle = com.talsaria.localization.LocalizationManager.getInstance().translate("200003","Gallery");
        homeTabText.setText(homeTitle);
        tabLayout.getTabAt(LibraryPagerAdapter.LibraryTab.HOME.getValue()).setCustomView(homeTab);

        // Wrap-content width and match-parent height, shared by both custom tab views.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        homeTab.setLayoutParams(params);

        if (AppUtil.isMagicRuntime()) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(LibraryPagerAdapter.LibraryTab.DAILY.getValue());
            if (tabAt != null) {
                View dailyTab = View.inflate(getContext(), R.layout.library_item_layout, null);
                dailyTabText = dailyTab.findViewById(R.id.item_text);
                String dailyTitle = com.talsaria.localization.LocalizationManager.getInstance().translate("200002", "Daily");
                dailyTabText.setText(dailyTitle);
                tabAt.setCustomView(dailyTab);
                dailyRedDot = dailyTab.findViewById(R.id.item_red_dot);
                dailyTab.setLayoutParams(params);
                // Matched by the unregister in onDestroy(), which checks the same runtime condition.
                com.tormerio.commons.events.EventManager.addObserver("daily_tab_red_dot_changed", dailyRedDotListener);
            }
        }

    }

    /**
     * The selected tab's text gets 17.28 and the other 12.98 (setTextSize with a float uses sp);
     * dailyTabText is null when the daily tab was never built.
     */
    private void selectHomeTab(){

        homeTabText.setTextSize(17.28F);
        if(dailyTabText != null){
            dailyTabText.setTextSize(12.98F);
        }

    }

    private void selectDailyTab(){

        homeTabText.setTextSize(12.98F);
        if (dailyTabText != null) {
            dailyTabText.setTextSize(17.28F);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if(isVisibleToUser){
            reportCurrentTab();
        }

        try {
              if (pagerAdapter != null && pager != null) {
                    Fragment fragment = pagerAdapter.getCachedFragment(pager.getCurrentItem());
                    if (fragment != null) {
                        fragment.setUserVisibleHint(isVisibleToUser);
                    }
               }
        }catch (Exception e){
           com.talsaria.analytics.ErrorLogger.logException("library_set_child_userVisible_" + e.getMessage());
        }

    }

    /**
     * Maps pager position 0 to the LEVEL page type and position 1 to DAILY; nothing is reported
     * before the pager exists.
     */
    private void reportCurrentTab(){

        if (pager != null) {
            if (pager.getCurrentItem() == LibraryPagerAdapter.LibraryTab.HOME.getValue()) {
                PageTracker.setCurrentPage(PageTracker.PageType.LEVEL);
            } else if (pager.getCurrentItem() == LibraryPagerAdapter.LibraryTab.DAILY.getValue()) {
                PageTracker.setCurrentPage(PageTracker.PageType.DAILY);
            }
        }

    }

    /**
     * The level-up path also reaches showPrimaryDialog, from the level-up dialog's dismissal, so
     * both paths end in the same login and rate steps.
     */
    private void onEnter(){

        if(MainActivity.isLevelUp()) {
            handleSuccessionLogin();
        }else{
            showPrimaryDialog();
        }

    }

    /**
     * When the daily login check passes, the login dialog is shown and its dismissal leads to the
     * rate step, so showRateDialog is reached on both branches.
     */
    private void showPrimaryDialog(){
        if(DailyLoginTracker.checkDailyLogin()){
            showLoginDialog();
        }else{
            showRateDialog();
        }
    }


    /**
     * The rate dialog is shown only when the completed-picture count equals the configured rate
     * count exactly and the preference flag is unset, e.g. with a rate count of 5 it can appear at
     * 5 completions but not at 6. finishFlow runs on its dismissal or at once when it is not
     * shown, so the chain always ends.
     */
    private void showRateDialog() {

        boolean showed = false;

        if (SandBoxConfig.getAppRateTime() == PictureStats.getInstance().getCompleteTotal()) {
            if (SharedPrefsUtil.getBoolean("key_show_rate_dialog", false) == false) {
                if (getActivity() != null) {
                    RateDialog rateDialog = new RateDialog();
                    rateDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss() {
                              finishFlow();
                        }
                    });
                    rateDialog.show(getActivity().getSupportFragmentManager(),"");
                    showed = true;
                }
            }
        }

        if(showed == false){
               finishFlow();
        }
    }


    /**
     * flowInProgress stops onResume() from starting a second chain while dialogs from this one are still
     * open.
     */
    private void startFlow(){
        flowInProgress = true;
        onEnter();
    }

    /**
     * Clearing the flag lets the next onResume start a new chain; ads are restored only if
     * markLevelActive hid them.
     */
    private void  finishFlow(){
         flowInProgress = false;
         if(levelActive){

             levelActive = false;

             LevelFragment fragment = getLevelFragment();
             if (fragment != null) {
                 fragment.setAdsHidden(false);
             }
         }
    }

    /**
     * A second call in the same chain, level-up followed by login, does nothing because
     * levelActive is already set.
     */
    private void markLevelActive(){

        if (levelActive == false){
            levelActive = true;

            LevelFragment fragment = getLevelFragment();
            if (fragment != null) {
                fragment.setAdsHidden(true);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (userVisible) {
            reportCurrentTab();
        }

        if (flowInProgress == false){
            startFlow();
        }

        if(AppUtil.isMagicRuntime()){
            updateRedDot();
        }

        if(titleText != null){
           String text = com.talsaria.localization.LocalizationManager.getInstance().translate("100011","Lv. %s");
           text = String.format(text,UserLevel.Instance.getUserLevel());
           titleText.setText(text);
        }

    }

    /**
     * Tries the adapter cache first, then scans the child fragments for any LevelFragment, which
     * covers a page the FragmentManager holds without getItem having cached it; logs and returns
     * null when neither finds one.
     */
    private LevelFragment getLevelFragment(){

        Fragment fragment = pagerAdapter.getCachedFragment(LibraryPagerAdapter.LibraryTab.HOME.getValue());
        if (fragment != null){
            return (LevelFragment) fragment;
        }

        FragmentManager fragmentManager = this.getChildFragmentManager();
        if (fragmentManager == null){
            com.talsaria.analytics.ErrorLogger.logException("get_fragment_manager_null");
            return null;
        }

        List<Fragment> fragments =  fragmentManager.getFragments();

        for (Fragment f: fragments){
            if (f instanceof LevelFragment){
                return (LevelFragment)f;
            }
        }

        com.talsaria.analytics.ErrorLogger.logException("no_level_fragment");

        return null;
    }

    /**
     * Hides ads, starts the refresh monitor, moves to the home page and shows the level-up dialog
     * on the activity's fragment manager; its dismissal marks the monitor loaded and continues to
     * showPrimaryDialog.
     */
    private void handleSuccessionLogin() {


        markLevelActive();

        LevelRefreshMonitor.getInstance().start();

        pager.setCurrentItem(LibraryPagerAdapter.LibraryTab.HOME.getValue());

        LevelUpDialog levelUpDialog = new LevelUpDialog();
        levelUpDialog.show(getActivity().getSupportFragmentManager(),"");
        // Saving the level right after showing the dialog makes isLevelUp false from now on, so a
        // later resume does not show the level-up dialog again.
        MainActivity.saveUserLevel();
        levelUpDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                LevelRefreshMonitor.getInstance().loaded = true;
                showPrimaryDialog();
            }
        });
    }


    /**
     * Uses the child fragment manager, unlike the level-up and rate dialogs, which use the
     * activity's; dismissal leads to the rate step.
     */
    private void showLoginDialog(){

        markLevelActive();

        SuccessionLogInDialog loginDialog = new SuccessionLogInDialog();
        loginDialog.show(getChildFragmentManager(), "SuccessionLogInDialog");
        loginDialog.setDismissListener(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                showRateDialog();
            }
        });
    }

    /**
     * Does nothing unless the daily tab was built; otherwise shows the red drawable while daily
     * pictures are pending and a transparent background when none are.
     */
    private void updateRedDot() {

        if(dailyRedDot == null){
            return;
        }
        if (DailyChallengeManager.getInstance().hasPendingPictures()) {
            dailyRedDot.setBackgroundResource(R.drawable.red_point);
        } else {
            dailyRedDot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {

        if(AppUtil.isMagicRuntime()) {
            com.tormerio.commons.events.EventManager.removeObserver("daily_tab_red_dot_changed", dailyRedDotListener);
        }
        super.onDestroy();
    }

}
