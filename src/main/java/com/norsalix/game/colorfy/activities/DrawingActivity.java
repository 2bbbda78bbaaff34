/*
 * Runs the screen where a single picture is colored. onCreate resolves the picture, creates the
 * message handler and waits for the picture engine to finish, either at once or through a progress
 * listener. That wait posts MSG_INIT_DRAWING_VIEWS, which builds the drawing view. The drawing
 * view's pick request then posts MSG_UPDATE_PALETTE, which wires the pens, starts guides or tips,
 * loads the banner and removes the loading view. On the art runtime a download with a no-internet
 * timeout runs alongside. A Finished state reopens the picture through Navigator, and onDestroy
 * releases everything that was set up.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.ad.AdLoader;
import com.talsaria.ad.BannerAd;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.util.MessageHandler;
import com.talsaria.util.Observable;
import com.talsaria.util.ToastView;
import com.talsaria.util.UiThreadUtil;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.params.EventParams;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.activities.drawing.PenHolderView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.view.PenAnimationView;
import com.norsalix.game.colorfy.dialog.NetworkErrorDialog;
import com.norsalix.game.colorfy.dialog.NewbieGuideDialog;
import com.norsalix.game.colorfy.dialog.PressGuideDialog;
import com.norsalix.game.colorfy.framework.PictureDownloader;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.hints.TipsController;
import com.norsalix.game.colorfy.view.LoadingView;
import com.b.glview.SceneRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives picture state changes, and passes itself to pictureStatus.setPalette in initPalette.
 */
public class DrawingActivity extends BaseActivity implements PictureStatus.StateListener {

    /**
     * Created in setupHandler before loadPictureData, because that method may send
     * MSG_INIT_DRAWING_VIEWS straight away; all messages are handled by messageCallback.
     */
    private MessageHandler handler;

    // Data
    private com.norsalix.game.colorfy.model.PictureStatus pictureStatus;
    private PictureEngine pictureEngine;

    // Views
    private FrameLayout rootContainer;
    private com.norsalix.game.colorfy.painting.view.DrawingView drawingView;
    private FrameLayout bombAnimContainer;
    private com.norsalix.game.colorfy.painting.view.BombEffectView bombEffectView;
    private PenAnimationView penAnimationView;
    private PenHolderView penHolderView;

    private ImageView backButton;
    private LoadingView loadingView;
    private FrameLayout completeFrame;
    private BannerAd bannerAd;

    private TipsController tipsController;
    /**
     * Milliseconds before the long-press guide is shown, read from remote config once per
     * instance, with a default of 15000 (15 seconds).
     */
    private final int longTapShowDelay = ConfigManager.getInt(15000,
            new String[]{"Application", "NewbieGuide", "Draw_Window_Longtap_show"});
    /**
     * Static, so the value is shared across instances; it is refreshed from prefs in initPalette
     * and checked both when the highlight message is scheduled and again when it is handled.
     */
    private static boolean longPressConfigured;

    private com.norsalix.game.colorfy.painting.PaintingViews paintingViews;

    private MessageHandler blackScreenHandler;

    /**
     * Cached result of hasAccuredFlag, set in initPalette; it picks between starting tips directly
     * and showing the newbie guide first.
     */
    private boolean accuredFlag = false;

    // Download
    PictureDownloader downloader;
    /**
     * Set true only by the downloader's onFinished and false by onError, so on runtimes without
     * the downloader it stays false; it gates the back-press path and the no-internet fallback.
     */
    private boolean dataLoaded = false;
    private long downloadStartTime;

    /**
     * Kept so onDestroy can remove the same listener from pictureEngine; it stays null when the
     * data was already finished at load time.
     */
    private WeakListenerList.Listener dataListener = null;

    /**
     * Where the picture was opened from; passed to analytics and Navigator, and replaced with an
     * EMPTY source in onCreate so it is non-null afterwards.
     */
    DrawSource drawSource;

    private final static int MSG_SHOW_HEIGHLIGHT = 101;
    private final static int MSG_INIT_DRAWING_VIEWS = 3;
    private final static int MSG_UPDATE_PALETTE = 4;
    private FrameLayout bannerContainer;

    private long createTime;

    /**
     * Dispatches the handler's messages. MSG_UPDATE_PALETTE can only follow
     * MSG_INIT_DRAWING_VIEWS, because it comes from the drawing view's listener, which is created
     * there. That ordering is what lets initPalette use drawingView and tipsController.
     */
    Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_DRAWING_VIEWS: {
                    initDrawingViews();
                    break;
                }
                case MSG_SHOW_HEIGHLIGHT:
                    // The flag is read again here, so a long press configured after scheduling
                    // suppresses the dialog.
                    if(!longPressConfigured){
                        new com.norsalix.game.colorfy.dialog.PressGuideDialog().show(getSupportFragmentManager(), "");
                    }
                    break;
                case MSG_UPDATE_PALETTE: {
                    // Pens are wired first. The black-screen check then finds drawingView, and the
                    // loading view is removed only once the palette and banner are in place.
                    initPalette();
                    startBlackScreenCheck();
                    initBanner();
                    finishLoading();
                    initPaintingViews();
                    break;
                }
                default:
                    break;
            }
            // Every message, including unknown codes, is reported as handled.
            return true;
        }
    };

    @Override
    public void onStateChanged(PictureStatus.PictureState state) {
        // Only the Finished state acts; every other state is ignored.
        if (state == PictureStatus.PictureState.Finished) {
            finishDrawing();
        }
    }

    /**
     * Stops tips and hints and animates the reset, then after a delay logs completion and reopens
     * the same picture id through Navigator before closing. With pen animation on the art runtime,
     * the wait grows by the animation duration for each instance, e.g. 350 + 200 × 3 = 950 ms.
     */
    public void finishDrawing() {

        //record finish time
        RoundStats.recordRoundTime(System.currentTimeMillis());

        tipsController.stop();
        drawingView.stopHints();
        drawingView.animateReset();
        // wait for the drawing view reset before opening the next page
        int waitTime = 350;
        if (AppUtil.isArtRuntime() && penAnimationView != null) {
            waitTime += penAnimationView.getAnimDuration() * PenAnimationView.instanceCount;
        }

        // Runs after waitTime, so the reset animation can play before the next page replaces this
        // one.
        UiThreadUtil.postDelayed(waitTime, new Runnable() {
            @Override
            public void run() {
                EventLogger.logPictureComplete(pictureStatus, pictureEngine, drawSource);
                Navigator.openDrawingById(DrawingActivity.this, pictureStatus.getPictureId(), drawSource);
                if (AppUtil.isArtRuntime()) {
                    // Removes the transition animation between this activity and the reopened one;
                    // this applies only on the art runtime.
                    overridePendingTransition(0, 0);
                }
                finish();
            }
        });
    }

    /**
     * Closes the page. The abandon flag decides whether an unfinished picture is logged as
     * abandoned. An interstitial is shown only when showAd is set and hasEnoughPlayed holds, and
     * in that case logging and finish wait for the ad callback whatever its prepared result.
     */
    private void exitDrawing(final boolean abandon, final boolean showAd, final String placement) {
        RoundStats.recordRoundTime(System.currentTimeMillis());
        // drawingView is still null if exit happens before MSG_INIT_DRAWING_VIEWS.
        if (drawingView != null) {
            drawingView.release();
        }

        PageTracker.setCurrentPage(PageTracker.PageType.UN_KNOW);

        if (showAd && hasEnoughPlayed()) {
            AdLoader.showAdForPlacement(DrawingActivity.this, getSupportFragmentManager(), "homepage", placement, new AdDisplay.InterstitialCallback() {
                @Override
                public void onResult(boolean prepared) {
                    EventLogger.logPictureAbandonIfUnfinished(abandon, pictureStatus, pictureEngine, drawSource);
                    finish();
                }
            });
        } else {
            EventLogger.logPictureAbandonIfUnfinished(abandon, pictureStatus, pictureEngine, drawSource);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createTime = System.currentTimeMillis();

        RoundStats.clearTimestamps();
        BaseApplication.lastSessionEvent = "DrawingActivity_onCreate";
        // The cutout mode is applied to the window before the layout is inflated.
        setupCutoutMode();
        setContentView(R.layout.activity_drawing);
        // Must follow setContentView, since it looks up ids in the inflated layout.
        bindViews();

        String pictureId;

        // Saved state wins over the intent extra, so a recreated activity keeps the id written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            pictureId = savedInstanceState.getString("save_picture_id");
        } else {
            pictureId = getIntent().getStringExtra("PICTURE_ID");
        }
        drawSource = (DrawSource) getIntent().getSerializableExtra("show_draw_source");
        if (drawSource == null) {
            drawSource = new DrawSource(DrawSource.SourceType.EMPTY, null);
        }

        pictureStatus = PictureManagerAccess.getPictureManager().getPicture(pictureId);

        // An unknown id is logged with the id appended to the error text. The activity then closes
        // before the handler or engine exist, and onDestroy's null checks cover this path.
        if (pictureStatus == null) {
            Map<String, String> params = new HashMap<>();
            params.put(com.norsalix.game.colorfy.framework.analytics.EventLogger.errorParamKey, "drawing_init_data_get_meta_null_" + pictureId);
            AppAnalytics.logEvent(com.norsalix.game.colorfy.framework.analytics.EventLogger.exceptionEventName, params);
            finish();
            return;
        }
        // A match with the default picture is reported along with the time since app start, and
        // the activity closes without the rest of the setup.
        if (pictureStatus.getPictureId().equals(PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId())) {
            Map<String, String> params = new HashMap<>();
            params.put(ErrorLogger.errorKey, "drawing_get_default_meta");
            params.put("launchTime", String.valueOf(System.currentTimeMillis() - BaseApplication.getAppStartTime()));
            AppAnalytics.logEvent(ErrorLogger.exceptionEvent, params);
            finish();
            return;
        }

        PageTracker.setCurrentPage(PageTracker.PageType.DRAWING);

        // The handler must exist before loadPictureData, which may send a message immediately.
        setupHandler();

        loadPictureData();

        // Only the art runtime shows the loading view with a back action, downloads the picture
        // and arms the no-internet check.
        if (AppUtil.isArtRuntime()) {
            setupLoadingView();
            downloader = new PictureDownloader(pictureStatus.getPictureId(), new PictureDownloader.DownloadListener() {
                @Override
                public void onFinished(String pictureId, boolean isDownloaded) {
                    // Download time is logged only when something was actually fetched; either way
                    // the engine loads the picture and dataLoaded turns true.
                    if (isDownloaded) {
                        EventLogger.logDownloadTime();
                    }
                    pictureEngine.loadPicture(pictureId);
                    EventLogger.markPictureLoadStart();
                    dataLoaded = true;

                    EventLogger.logStep4_0();
                    System.currentTimeMillis();
                }

                @Override
                public void onError(String pictureId) {
                    // The error path only logs and clears the flag; leaving the page is left to
                    // scheduleNoInternetCheck or the user.
                    dataLoaded = false;
                    EventLogger.logNoNetwork(pictureId);
                }
            });
            EventLogger.markPictureDownloadStart();
            downloader.startAll();
            downloadStartTime = System.currentTimeMillis();
            scheduleNoInternetCheck();
        }

        // The show is recorded here. initDrawingViews logs the first-entry time when this
        // picture's count is 1, and hasEnoughPlayed below reads the total after this call.
        PictureStats.getInstance().recordShow(pictureStatus);

        // The entry interstitial appears only once the show total read here reaches 2.
        if (hasEnoughPlayed()) {
            AdLoader.showAdForPlacement(DrawingActivity.this, getSupportFragmentManager(), "Enter", "before", null);
        }
    }

    private void bindViews() {
        loadingView = findViewById(R.id.view_loading);
        backButton = findViewById(R.id.iv_back);
        penHolderView = findViewById(R.id.palette_container);
        bombAnimContainer = findViewById(R.id.bomb_anim_container);
        completeFrame = findViewById(R.id.frame_complete);
        rootContainer = findViewById(R.id.root_container);
        // penAnimationView stays null when auto-disappear is off. initPalette then calls setPens
        // without animation, and finishDrawing adds no extra wait.
        if (GameConfig.isPenAutoDisappear()) {
            penAnimationView = (PenAnimationView) findViewById(R.id.pen_anim);
        }
    }

    private void scheduleNoInternetCheck() {
        // The config value is in seconds, so the default 2 gives a 2000 ms delay.
        int delayMs = ConfigManager.getInt(2,
                new String[]{"Application", "raw_picture_download_config", "no_internet_alert_delay_time"}) * 1000;
        // Posted on handler, so onDestroy's removeCallbacksAndMessages cancels it if the activity
        // closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Falls back only if both conditions hold: the data has not loaded and there is no
                // network; a slow but connected download keeps waiting.
                if (!dataLoaded && !AppUtil.isNetworkAvailable(getApplicationContext())) {
                    fallbackToNetworkError();
                }
            }
        }, delayMs);
    }

    /**
     * Stores the picture id and source in NetworkErrorDialog's static state, sets its consumed
     * flag, and then closes this activity without showing anything itself.
     */
    private void fallbackToNetworkError() {
        NetworkErrorDialog.setConsumed(true);
        NetworkErrorDialog.setPendingPicture(pictureStatus.getPictureId(), drawSource);
        finish();
    }

    private void setupLoadingView() {
        // Back from the loading screen releases the downloader before finishing, just as
        // onBackPressed does.
        loadingView.setOnBackClickListener(new LoadingView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                EventLogger.logWaitExit(dataLoaded);
                if (downloader != null) {
                    downloader.release();
                }
                finish();
            }
        });
        EventLogger.logPictureEnter(pictureStatus, drawSource);
    }

    /**
     * Hides the loading view and detaches it from its parent so it no longer sits over the drawing
     * view, then logs the show event.
     */
    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        ViewParent parent = loadingView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(loadingView);
        }
        EventLogger.logPictureShow(pictureStatus, drawSource);
    }

    private void setupCutoutMode() {
        // This is to be compatible with Android P display cutout screens
        if (Build.VERSION.SDK_INT >= 28) {
            // Request the current layout paremeters
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Set the window to use whole space even in cutout areas
            attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Apply the updated params
            getWindow().setAttributes(attrs);
        }
    }

    /**
     * Runs when picture data is finished. tipsController is created here because initPalette,
     * showGuideOrTips and the banner callback use it later.
     */
    private void initDrawingViews() {

        // Back from the toolbar counts as an abandon and may show the exit interstitial.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDrawing(true, true, "exit");
            }
        });
        tipsController = new TipsController((ToastView) findViewById(R.id.drawing_tips_text));

        initBombEffect();
        initEmpty();
        initDrawingView();

        EventLogger.logPicturePrepared(pictureStatus, drawSource);
        if (PictureStats.getInstance().getShowCount(pictureStatus) == 1) {
            EventLogger.logPictureEnterTime();
        }
    }

    private void initBombEffect() {
        // The bomb effect exists only on the magic runtime; otherwise bombEffectView stays null
        // and initPalette connects nothing to the second piper.
        if (AppUtil.isMagicRuntime()) {
            bombEffectView = new com.norsalix.game.colorfy.painting.view.BombEffectView(this);
            bombAnimContainer.addView(bombEffectView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    private void initDrawingView() {
        // The view is tagged with the picture id and fills rootContainer. Its pick request is the
        // only sender of MSG_UPDATE_PALETTE.
        drawingView = new com.norsalix.game.colorfy.painting.view.DrawingView(this);
        drawingView.setID(pictureStatus.getPictureId());
        drawingView.setListener(new com.norsalix.game.colorfy.painting.view.DrawingView.DrawingListener() {
            @Override
            public void onPickRequested() {
                handler.sendMessage(MSG_UPDATE_PALETTE);
            }
        });
        rootContainer.addView(drawingView, new FrameLayout.LayoutParams(-1, -1));
    }

    private void setupHandler() {
        handler = new MessageHandler(messageCallback);
    }

    private void loadPictureData() {
        pictureEngine = pictureStatus.getPaintData();
        // Already-finished data goes straight to view setup. Otherwise a listener waits for
        // progress and treats a notify without a finished engine as a failed load, falling back to
        // the network-error path.
        if (pictureEngine.isFinished()) {
            handler.sendMessage(MSG_INIT_DRAWING_VIEWS);
        } else {
            dataListener = new WeakListenerList.Listener() {
                @Override
                public void onNotify() {
                    if (pictureEngine.isFinished()) {
                        handler.sendMessage(MSG_INIT_DRAWING_VIEWS);
                        EventLogger.logStep5_0();
                    } else {
                        EventLogger.logEnterError("init data failed");
                        fallbackToNetworkError();
                    }
                }
            };
            pictureEngine.addProgressListener(dataListener);
        }

        EventLogger.logRecommendEvents(pictureStatus.getPictureType(), drawSource);
    }

    private void initEmpty() {
    }

    /**
     * Creates two tool pipers. Index 0 feeds the drawing view and index 1 the bomb effect when one
     * exists, and the pen holder receives both so a picked tool reaches each subscriber.
     */
    private void initPalette() {
        pictureStatus.setPalette(this, this);
        Observable<PaintTool> toolPiper = new Observable<PaintTool>();
        this.drawingView.setPenPiper(toolPiper);
        Observable<PaintTool> toolPiper1 = new Observable<>();
        if (this.bombEffectView != null) {
            this.bombEffectView.setPenPiper(toolPiper1);
        }
        List<Observable<PaintTool>> pipers = new ArrayList<>();
        pipers.add(toolPiper);
        pipers.add(toolPiper1);

        if (penAnimationView != null) {
            this.penHolderView.setPensWithAnimation(this.pictureEngine, pipers, this.tipsController, this.penAnimationView);
        } else {
            this.penHolderView.setPens(this.pictureEngine, pipers, this.tipsController);
        }

        // Both prefs flags are read here, just before showGuideOrTips uses them.
        accuredFlag = hasAccuredFlag();
        longPressConfigured = isLongPressConfigured();

        // Sandbox mode starts tips right away, skipping the newbie guide and the long-press hint.
        if (SandBoxConfig.isSandBoxEnabled()) {
            this.tipsController.start();
        } else {
            showGuideOrTips();
        }
        registerSessionEnd();


        int availableCount = pictureEngine.getRegionIds().size();
        int finishedCount = pictureEngine.getPaintedCount();
        int totleCount = pictureEngine.getTotalRegions();
        // The long is cast to int before dividing, giving whole seconds; e.g. 12,345 ms since
        // onCreate logs 12.
        int duration = (int) (System.currentTimeMillis() - createTime) / 1000;
        EventLogger.logPictureExit(pictureStatus, drawSource, availableCount, finishedCount, totleCount, duration);
        EventLogger.logStep6_0();
    }

    private void showGuideOrTips() {
        // Users with the flag set go straight to tips, plus the long-press hint if not yet
        // configured. Others see the newbie guide first, and its finish schedules the hint
        // unconditionally, leaving the flag check to the message handler.
        if(accuredFlag) {
            if(!longPressConfigured) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_HEIGHLIGHT, longTapShowDelay);
            }
            tipsController.start();
        }else{
            NewbieGuideDialog guideDialog = new NewbieGuideDialog();
            guideDialog.setOnFinishListener(new NewbieGuideDialog.GuideFinishListener() {
                @Override
                public void onFinished() {
                    handler.sendEmptyMessageDelayed(MSG_SHOW_HEIGHLIGHT, longTapShowDelay);
                    tipsController.start();
                }
            });
            guideDialog.show(getSupportFragmentManager(), "");
        }
    }
    /**
     * Reads a boolean from its own private prefs file, defaulting to false when absent; nothing in
     * this class writes it.
     */
    private boolean hasAccuredFlag(){
        boolean hasShown = AppContext.getContext().getSharedPreferences("ACCURED_FLAG", Context.MODE_PRIVATE).getBoolean("ACCURED_FLAG", false);

        if(hasShown) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Reads the long-press flag through SharedPrefsUtil, false when unset.
     */
    private boolean isLongPressConfigured(){
        if(SharedPrefsUtil.getBooleanInPrefs("LONGPRESS_CONFIG","LONGPRESS_CONFIG",false)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Marks the drawing view's init as finished before the loading view goes away, then logs the
     * show through hideLoadingView.
     */
    private void finishLoading() {
        if (drawingView != null) {
            drawingView.setInitFinished(true);
        }
        hideLoadingView();
    }

    private void initPaintingViews() {
        paintingViews = new com.norsalix.game.colorfy.painting.PaintingViews(this, completeFrame, new com.norsalix.game.colorfy.painting.PaintingViews.ViewCallback() {
        });
    }

    /**
     * Logs the picture as backgrounded whenever the session-end event fires while registered,
     * between initPalette and onDestroy.
     */
    private EventObserver sessionEndListener = new EventObserver() {
        @Override
        public void onReceive(String event, EventParams params) {
            EventLogger.logDrawingBackground(pictureStatus, drawSource);
        }
    };

    private void registerSessionEnd() {
        EventManager.addObserver("hs.app.session.SESSION_END", sessionEndListener);
    }

    private void unregisterSessionEnd() {
        EventManager.removeObserver("hs.app.session.SESSION_END", sessionEndListener);
    }

    private void initBanner() {
        // The container is looked up in every case, but the banner is created only when a reward
        // is ready for the "drawing" placement.
        bannerContainer = findViewById(R.id.show_banner);
        if (!AdDisplay.isRewardReady("drawing")) {
            return;
        }
        bannerAd = new BannerAd("banner", bannerContainer);
        bannerAd.load(new BannerAd.BannerCallback() {
            @Override
            public void onResult(boolean ready) {
                // A ready banner makes the container visible and is shown; a failure shows a tip
                // only in debug builds.
                if (ready) {
                    bannerContainer.setVisibility(View.VISIBLE);
                    bannerAd.showIfReady();
                } else if (AppContext.isDebugBuild) {
                    tipsController.showTip("Banner Prepare Failed...");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        EventLogger.logWaitExit(dataLoaded);
        if (downloader != null) {
            downloader.release();
        }
        if (dataLoaded) {
            exitDrawing(true, true, "exit");
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the id is in the bundle that onCreate reads back on recreation.
        outState.putString("save_picture_id", pictureStatus.getPictureId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Resume time is stored negated and pause time positive, so each entry's sign marks its
        // edge; e.g. a resume at 1000 and a pause at 4000 store -1000 and 4000, which sum to 3000.
        RoundStats.addTimestamp(-System.currentTimeMillis());

        super.onResume();

        if (drawingView != null) {
            drawingView.resume();
        }

        startBlackScreenCheck();
    }

    /**
     * Called from onResume and MSG_UPDATE_PALETTE, and a no-op until drawingView exists. It clears
     * the static frameDrawn flag and cancels any earlier check, then reports a black view if no
     * frame is drawn within 5000 ms.
     */
    private void startBlackScreenCheck() {
        BaseApplication.lastSessionEvent = "DrawingActivity_onResume";
        if (drawingView != null) {
            if (blackScreenHandler == null) {
                blackScreenHandler = new MessageHandler();
            }
            SceneRenderer.frameDrawn = false;
            blackScreenHandler.removeCallbacksAndMessages(null);
            // report when no frame has been drawn within five seconds
            blackScreenHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!SceneRenderer.frameDrawn) {
                        ErrorLogger.logException("OpenGLViewBlack");
                    }
                }
            }, 5000);
            drawingView.resume();
        }
    }

    @Override
    protected void onPause() {
        RoundStats.addTimestamp(System.currentTimeMillis());

        super.onPause();
        BaseApplication.lastSessionEvent = "DrawingActivity_onPause";
        if (drawingView != null) {
            drawingView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApplication.lastSessionEvent = "DrawingActivity_onStop";

        // penHolderView's onResume is invoked when the activity stops, while onDestroy calls its
        // onPause.
        resumePenHolder();
        if (!AppUtil.isArtRuntime() || !dataLoaded) {
            AppUtil.isMagicRuntime();
        }
        // A picture left mid-painting gets its daily red dot set on every stop.
        if (this.pictureStatus.getState() == PictureEntry.PaintStatus.PAINTING) {
            this.pictureStatus.setDailyRedDot(true);
        }
    }

    private void resumePenHolder() {
        if (penHolderView != null) {
            penHolderView.onResume();
        }
    }

    @Override
    protected void onDestroy() {

        try {
            BaseApplication.lastSessionEvent = "DrawingActivity_onDestroy";
            if (pictureStatus != null && AppUtil.isMagicRuntime()) {
                EventLogger.logPictureLevelTopic(pictureStatus);
            }
            if (downloader != null) {
                downloader.release();
            }
            if (pictureEngine != null) {
                // The listener is removed before the engine reference is dropped; dataListener may
                // be null when the data was finished at load time.
                pictureEngine.removeProgressListener(dataListener);
                pictureEngine = null;
            }
            if (bannerAd != null) {
                bannerAd.destroy();
            }
            unregisterSessionEnd();
            if (bombEffectView != null) {
                bombEffectView.clearListener();
                bombEffectView.release();
            }
            if (blackScreenHandler != null) {
                blackScreenHandler.removeCallbacksAndMessages(null);
            }
            // Clears pending handler work before the views it touches are released.
            if (handler != null) {
                // This also drops the delayed highlight message and the no-internet check, so
                // neither runs after destroy.
                handler.removeCallbacksAndMessages(null);
            }
            if (drawingView != null) {
                // The drawing view's listener is cleared before its release, so no pick request
                // can post to the handler during teardown.
                drawingView.setListener(null);
            }

            if (paintingViews != null) {
                paintingViews.release();
            }
            if (penHolderView != null) {
                penHolderView.onPause();
            }
            if (tipsController != null) {
                tipsController.release();
            }
            if (drawingView != null) {
                drawingView.release();
            }
        } catch (Exception e) {
            ErrorLogger.logException("activity_destroy_" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * True once the recorded show total reaches 2; it gates both the entry interstitial and the
     * exit interstitial.
     */
    private boolean hasEnoughPlayed() {
        return PictureStats.getInstance().getShowTotal() >= 2;
    }


}
