/*
 * Runs a three-page tutorial in a dialog, each page playing one app-resource video inside a pager.
 * bindViews builds every page view and video up front and hands them to GuidePagerAdapter. The
 * continue button moves the pager forward, and onPageSelected then pauses the old page's video,
 * saves its position and playing state in two maps, and resumes the new page's video. showPageHint
 * swaps the text for each page and hides the button until a configured delay has passed. Finishing
 * on the last page dismisses the dialog, notifies the GuideFinishListener and logs how long the
 * guide was open.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.Layout.TextureVideoView;
import com.norsalix.game.colorfy.Layout.UnScrollingViewPage;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewbieGuideDialog extends BaseDialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * Delay in milliseconds before showPageHint's hidden continue button appears again; read from
     * ConfigManager with 1000 as the default. Despite its name, it only controls when the button
     * becomes visible; the page never advances on its own.
     */
    private final int autoAdvanceDelay = ConfigManager.getInt(1000, "Application", "NewbieGuide", "Window_NewbieGuide_Button_show");

    private static String RESOURCE_URI_PREFIX = "android.resource://com.art.color.number.coloring.book/";
    private List<View> tempViews;
    /**
     * Page index to last saved playback position; bindViews seeds every page with 0 and
     * onPageSelected updates the page being left.
     */
    private Map<Integer, Integer> videoPositions;
    /**
     * Page index to whether that page's video should resume when shown again. All pages start as
     * true, so each video autoplays on its first visit.
     */
    private Map<Integer, Boolean> videoPlaying;
    private UnScrollingViewPage pager;
    private TextView descriptionView;
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    private TextView continueButton;
    private GuidePagerAdapter pagerAdapter;
    private Context context;
    private String firstVideoUri = RESOURCE_URI_PREFIX + "2131689481";
    private String secondVideoUri = RESOURCE_URI_PREFIX + "2131689479";
    private String thirdVideoUri = RESOURCE_URI_PREFIX + "2131689480";
    private List<ViewGroup> pageViews;
    private List<MediaController> controllers;
    /**
     * Built from the three URI fields during construction, so it must stay declared after them;
     * moved above them, it would hold nulls.
     */
    private String[] videoUris = {firstVideoUri, secondVideoUri, thirdVideoUri};
    int currentPage = 0;
    int previousPage = 0;
    private List<TextureVideoView> videoViews = new ArrayList<>();
    /**
     * Set when the fragment is constructed, so the time logged on finishing covers the whole life
     * of the dialog, not just the last page.
     */
    private Date startTime = new Date();
    private GuideFinishListener finishListener = null;
    private Handler hideHandler = new Handler();
    /**
     * Only makes the continue button visible; showPageHint hides it and posts this runnable
     * through hideHandler.
     */
    private Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Kept for inflating page views and building controllers in bindViews, and for writing
        // shared preferences in markGuideShown.
        context = activity;
        super.onAttach(activity);
    }

    @Override
    protected void initData(Bundle savedInstanceState, Bundle defaultSavedData) {
        pageViews = new ArrayList<>();
        controllers = new ArrayList<>();
        tempViews = new ArrayList<>();
        videoPositions = new HashMap<>();
        videoPlaying = new HashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_tutorial;
    }

    @Override
    protected void bindViews(View root) {
        pager = (UnScrollingViewPage) root.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        // One page per URI, so index i means the same page in pageViews, videoViews, controllers
        // and both maps; onPageSelected relies on that shared indexing.
        for (int i = 0; i < videoUris.length; i++) {
            ViewGroup view = (ViewGroup) View.inflate(context, R.layout.video_view_layout, null);
            TextureVideoView videoView = (TextureVideoView) view.findViewById(R.id.videoview);
            MediaController controller  = new MediaController(context);
            videoView.setVideoURI(Uri.parse(videoUris[i]));
            videoView.setMediaController(controller);
            pageViews.add(view);
            videoViews.add(videoView);
            controllers.add(controller);
            videoPositions.put(i, 0);
            videoPlaying.put(i, true);
        }

        pagerAdapter = new GuidePagerAdapter(context, pageViews);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Page 0 is selected without an onPageSelected call, so its video has to be started here.
        if (videoViews.get(0) != null){
            videoViews.get(0).start();
            videoPlaying.put(0, true);
        }

        descriptionView = (TextView) root.findViewById(R.id.textview_description);
        firstDot = (ImageView) root.findViewById(R.id.dot_1);
        secondDot = (ImageView) root.findViewById(R.id.dot_2);
        thirdDot = (ImageView) root.findViewById(R.id.dot_3);
        continueButton = (TextView) root.findViewById(R.id.text_continue);
        continueButton.setText(LocalizationManager.getInstance().translate("300003", "I GOT IT"));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("Draw_NewbieGuide", "Got_it");
                AppAnalytics.logEvent("NewbieGuide_button_click", map);
                // Pages 0 and 1 only move the pager, and the page change is handled in
                // onPageSelected. Only page 2 dismisses the dialog and notifies the listener.
                switch (currentPage) {
                    case 0:
                        pager.setCurrentItem(1);
                        break;
                    case 1:
                        pager.setCurrentItem(2);
                        break;
                    case 2:
                        dismiss();
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                        map = new HashMap<>();
                        // Integer division truncates to whole seconds. For example, 12,400 ms
                        // becomes 12 before it is bucketed against the bounds 0, 5, 10 and 20.
                        int elapseTime = ((int) (new Date().getTime() - startTime.getTime())) / 1000;
                        String category = AppUtil.formatRangeLabel(elapseTime, new int[] {0, 5, 10, 20});
                        map.put("Draw_NewbieGuide", category);
                        AppAnalytics.logEvent("NewbieGuide_show_time", map);
                        break;
                }
            }
        });
        // Sets up the first page's text and button delay. The first page view is logged here
        // because onPageSelected only logs pages 1 and 2.
        showPageHint(0);
        Map<String, String> map = new HashMap<>();
        map.put("Draw_window", "first");
        AppAnalytics.logEvent("NewbieGuide_page_show", map);
    }

    @Override
    protected void setupViews() {
        setupDialog();
        markGuideShown();
    }

    public void setOnFinishListener(GuideFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private void setupDialog() {
        // Touches outside the dialog are ignored. The key listener consumes only the back key and
        // returns false for every other key, so those are handled normally.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow the back key so the guide can only be left through its button
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void markGuideShown() {
        // apply writes the flag asynchronously; setupViews calls this each time the dialog is set
        // up.
        context.getSharedPreferences("ACCURED_FLAG", Context.MODE_PRIVATE).edit().putBoolean("ACCURED_FLAG", true).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only the video on the current page. The other pages are already paused by
        // onPageSelected or were never started.
        if (videoViews != null && videoViews.size() > 0 && videoViews.get(currentPage) != null){
            videoViews.get(currentPage).suspend();
            videoViews.get(currentPage).stopPlayback();
        }

        releaseVideos();
        // The pending runnable is removed before the handler is nulled, so it cannot run and touch
        // the button after the dialog is destroyed.
        hideHandler.removeCallbacks(showButtonRunnable);
        hideHandler = null;
        showButtonRunnable = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the dialog restores the current page's saved position and resumes it only
        // if it was marked as playing.
        if (videoViews.get(currentPage) != null){
            videoViews.get(currentPage).seekTo(videoPositions.get(currentPage));
            if (videoPlaying.get(currentPage))
                videoViews.get(currentPage).start();
        }
    }

    private void releaseVideos() {
        // Drops the dialog's references to the videos, controllers and saved state once playback
        // has been stopped in onDestroy.
        if (videoViews != null) videoViews.clear();
        if (controllers != null) controllers.clear();
        if (videoPositions != null) videoPositions.clear();
        if (videoPlaying != null) videoPlaying.clear();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Pauses the video of the page left and resumes the one of the selected page
    @Override
    public void onPageSelected(int position) {
        // Re-selecting the same page would save and restore the same video, so it is ignored.
        if (position == currentPage) return;
        previousPage = currentPage;
        currentPage = position;

        // Remembers whether the page being left was actually playing, so a video the user paused
        // stays paused when they come back.
        if (videoViews.get(previousPage) != null){
            if (videoViews.get(previousPage).isPlaying()) {
                videoPlaying.put(previousPage, true);
                videoViews.get(previousPage).pause();
            } else {
                videoPlaying.put(previousPage, false);
            }

            videoPositions.put(previousPage, videoViews.get(previousPage).getCurrentPosition());
        }


        // For example, going from page 0 to page 1 seeks page 1 to its stored position (0 on the
        // first visit) and starts it, because its flag is still true.
        if (videoViews.get(currentPage) != null) {
            videoViews.get(currentPage).seekTo(videoPositions.get(currentPage));
            if (videoPlaying.get(currentPage))
                videoViews.get(currentPage).start();
            // Shows the new page's media controls for one second.
            controllers.get(currentPage).show(1000);
        }

        // The page2 drawable marks the selected dot and page1 marks the other two dots. The other
        // pages' analytics events are sent here; page 0's is sent in bindViews.
        switch (currentPage) {
            case 0:
                showPageHint(0);
                firstDot.setBackground(getResources().getDrawable(R.drawable.page2));
                secondDot.setBackground(getResources().getDrawable(R.drawable.page1));
                thirdDot.setBackground(getResources().getDrawable(R.drawable.page1));
                break;
            case 1:
                showPageHint(1);
                secondDot.setBackground(getResources().getDrawable(R.drawable.page2));
                firstDot.setBackground(getResources().getDrawable(R.drawable.page1));
                thirdDot.setBackground(getResources().getDrawable(R.drawable.page1));

                Map<String, String> map = new HashMap<>();
                map.put("Draw_window", "second");
                AppAnalytics.logEvent("NewbieGuide_page_show", map);
                break;
            case 2:
                showPageHint(2);
                thirdDot.setBackground(getResources().getDrawable(R.drawable.page2));
                firstDot.setBackground(getResources().getDrawable(R.drawable.page1));
                secondDot.setBackground(getResources().getDrawable(R.drawable.page1));

                map = new HashMap<>();
                map.put("Draw_window", "third");
                AppAnalytics.logEvent("NewbieGuide_page_show", map);
                break;
        }
    }

    private void scheduleShowButton() {
        // Each call posts another delayed show. The button appears after autoAdvanceDelay from the
        // most recent page change, but an earlier pending post can make it appear sooner.
        hideHandler.postDelayed(showButtonRunnable, autoAdvanceDelay);
    }

    private void showPageHint(int page) {
        String description = "";
        String continueButtonText = "START";
        switch (page) {
            case 0:
                description = ConfigManager.getString("Pinch for zoom","Application", "Description", "Draw_Window_NewbieGuide_First_Text");
                continueButtonText = ConfigManager.getString("CONTINUE","Application", "Description", "Draw_Window_NewbieGuide_First_Button");
                break;
            case 1:
                description = ConfigManager.getString("Tap cell to color","Application", "Description", "Draw_Window_NewbieGuide_Second_Text");
                continueButtonText = ConfigManager.getString("CONTINUE","Application", "Description", "Draw_Window_NewbieGuide_Second_Button");
                break;
            case 2:
                description = ConfigManager.getString("Hold and swipe to color faster","Application", "Description", "Draw_Window_NewbieGuide_Third_Text");
                continueButtonText = ConfigManager.getString("START","Application", "Description", "Draw_Window_NewbieGuide_Third_Button");
                break;
        }
        // The button is hidden before its text changes, so a new page never shows a tappable
        // button right away.
        continueButton.setVisibility(View.INVISIBLE);
        descriptionView.setText(description);
        continueButton.setText(continueButtonText);
        scheduleShowButton();
    }

    /**
     * Serves the prebuilt page views instead of inflating new ones, so each video view keeps its
     * state while pages are added and removed.
     */
    class GuidePagerAdapter extends PagerAdapter {

        List<ViewGroup> views;
        Context context;

        public GuidePagerAdapter(Context context, List<ViewGroup> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so comparing by
            // identity is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same prebuilt view from the container without releasing it; a later
            // instantiateItem adds it back.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Called once, after dismiss, when the user taps the button on the last page.
     */
    public interface GuideFinishListener {
        void onFinished();
    }

}
