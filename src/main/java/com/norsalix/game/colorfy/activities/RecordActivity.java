/*
 * Plays back the recording of a finished picture and offers saving and sharing once playback ends.
 * onCreate looks up the picture from the intent id and builds the screen through initContent. That
 * happens at once, or later when the picture's paint data reports that loading finished, so
 * handlers null-check views that may not exist yet. Two sets of controls are switched:
 * showRecordingState while the recording plays and, on the art runtime, showCompleteState when
 * RecordView reports completion. Exports go through PictureFiles with callbacks that store success
 * in the downloaded and shared flags, and exiting on the art runtime may first show an
 * interstitial ad.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.ad.AdLoader;
import com.talsaria.analytics.CgLogger;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.ToastView;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.activities.navigation.Navigator.DrawSource;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.navigation.PageTracker.PageType;
import com.norsalix.game.colorfy.dialog.LoadingDialog;
import com.norsalix.game.colorfy.export.ExportCallback;
import com.norsalix.game.colorfy.export.PictureFiles;
import com.norsalix.game.colorfy.export.PictureFiles.ExportType;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.PictureStatistics;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.view.RecordView;
import com.norsalix.game.colorfy.util.file.provider.FileProviderUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordActivity extends BaseActivity {

    private static final String TAG = "e";

    private PictureStatus picture;
    private DrawSource drawSource;
    /**
     * Tracks whether the activity is between onResume and onPause, so initContent can resume a
     * RecordView created after onResume already ran.
     */
    private boolean resumed;
    private PictureEngine pictureDataLoader;
    private ImageView backButton, replayButton, downloadButton, instagramButton, otherShareButton, skipButton;
    private TextView skipText, moreText, saveImageText, replayText, continueButton;
    private RecordView recordView;
    private ToastView tipsView;
    private LoadingDialog progressDialog;

    /**
     * Holds the result of the last save export, so a failed save leaves it false and the next tap
     * retries instead of showing the already-downloaded tip.
     */
    private boolean downloaded = false;
    /**
     * Used by both the Instagram and other-share buttons: one successful image export serves both,
     * and later taps share the existing file without exporting again.
     */
    private boolean shared = false;

    /**
     * Kept in a field so onDestroy can pass the same instance to removeProgressListener; it stays
     * null when the paint data was already loaded in onCreate.
     */
    private WeakListenerList.Listener loadListener = null;
    /**
     * The value read from config under Application/tips_duration is scaled from seconds to
     * milliseconds, so 3 becomes 3000.
     */
    private int tipsDuration = ConfigManager.getInt(3, new String[]{"Application", "tips_duration"}) * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String pictureId = intent.getStringExtra("PICTURE_ID");
        drawSource = (DrawSource) intent.getSerializableExtra("show_draw_source");

        picture = PictureManagerAccess.getPictureManager().getPicture(pictureId);
        // When the lookup returns the default picture, the error is logged and the activity closes
        // without a layout or listeners.
        if(picture.getPictureId().equals(PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId())){
            ErrorLogger.logException("record_get_default_meta");
            finish();
            return;
        }
        pictureDataLoader = picture.getPaintData();
        // If loading is done the screen is built now; otherwise initContent runs from the progress
        // notification, which may arrive after onResume.
        if (pictureDataLoader.isFinished()) {
            initContent();
        } else {
            loadListener = new WeakListenerList.Listener() {
                @Override
                public void onNotify() {
                    initContent();
                }
            };
            pictureDataLoader.addProgressListener(loadListener);
        }

        EventLogger.logClickTopics(new String[]{
                PictureStatistics.getTopicId(drawSource),
                PictureStatistics.getTopicFor(picture.getPictureType(), drawSource)
        });
    }

    /**
     * Builds the screen in a fixed order: the layout must be set before findViews can look up
     * views, and views must exist before the record view is configured and listeners bound. It
     * starts in the recording state with completion controls hidden.
     */
    private void initContent() {
        setContentView(R.layout.activity_record);
        findViews();
        setupRecordView();
        bindClickListeners();
        showRecordingState();

        // When loading finished after onResume, the earlier resume call saw a null recordView, so
        // playback is resumed here.
        if (resumed) {
            recordView.resume();
        }
    }

    private void findViews() {
        recordView = (RecordView) findViewById(R.id.record_view);
        backButton = (ImageView) findViewById(R.id.btn_back);
        replayButton = (ImageView) findViewById(R.id.btn_replay);
        downloadButton = (ImageView) findViewById(R.id.btn_download);
        instagramButton = (ImageView) findViewById(R.id.btn_ins);
        otherShareButton = (ImageView) findViewById(R.id.btn_others);
        skipButton = (ImageView) findViewById(R.id.btn_skip);
        skipText = (TextView) findViewById(R.id.skip_text);
        moreText = (TextView) findViewById(R.id.more_text);
        saveImageText = (TextView) findViewById(R.id.save_image_text);
        replayText = (TextView) findViewById(R.id.replay_text);
        continueButton = (TextView) findViewById(R.id.button_continue);

        // art 版本显示继续按钮，隐藏返回按钮
        if (AppUtil.isArtRuntime()) {
            continueButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }

        progressDialog = new LoadingDialog(this, R.style.VideoProgressDialog);
        tipsView= (ToastView) findViewById(R.id.record_tips_text);
        tipsView.setMaxWidth(AppUtil.getScreenWidth() - 70);
    }

    private void setupRecordView() {
        recordView.setPictureData(picture.getPictureId());
        // On completion the art runtime switches to the full completion controls, while other
        // runtimes only reveal the replay button.
        recordView.setRecordCompleteListener(new RecordView.RecordCompleteListener() {
            @Override
            public void onRecordComplete() {
                if(AppUtil.isArtRuntime()){    //art版本
                    showCompleteState();
                } else{
                    replayButton.setVisibility(View.VISIBLE);
                }
            }
        });

        EventLogger.logSharePageShow(drawSource, picture, true);
    }

    /**
     * Counterpart of showRecordingState: hides the skip control and shows save, replay, share and
     * continue; it is called only when playback completes on the art runtime.
     */
    private void showCompleteState() {
        skipButton.setVisibility(View.GONE);
        skipText.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        saveImageText.setVisibility(View.VISIBLE);
        replayButton.setVisibility(View.VISIBLE);
        replayText.setVisibility(View.VISIBLE);
        otherShareButton.setVisibility(View.VISIBLE);
        moreText.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        replayButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        instagramButton.setOnClickListener(clickListener);
        otherShareButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields, so each field must hold the
     * view that bindClickListeners gave this listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the art runtime both buttons go through handleExit, which may show an ad before
            // finishing; elsewhere the activity finishes at once.
            if (v == backButton || v == continueButton) {
                CgLogger.logClick("share_cancel");
                 // artVersion 下的返回以及 继续 按钮
                    if(AppUtil.isArtRuntime()){    // show ad
                        handleExit();
                    } else{
                        finish();
                    }

            } else if (v == replayButton) {
                resetRecord();
            }
            else if (v == downloadButton) {
                CgLogger.logClick("share_save");
                if (downloaded) {
                    showTip("500090", "Video has already been downloaded.");
                } else {
                    // The dialog is dismissed by the export callback or by the ten-second delayed
                    // task below, whichever comes first; both paths call dismissProgress.
                    progressDialog.show();
                    ExportCallback callback = new ExportCallback() {
                        @Override
                        public void onExportFinished(ExportType type, boolean success) {
                            dismissProgress();
                            downloaded = success;
                            if (!success) {
                                AppUtil.showToast("Failed to save.", Toast.LENGTH_SHORT);
                                return;
                            }
                            // Tip ids and default texts follow what was exported: a video
                            // elsewhere, an image on the art runtime, matching the export choice
                            // below.
                            String storyId = "500090";  // video
                            String defaultText = "Video saved successfully";
                            // artVersion 下 保存图片
                            if(AppUtil.isArtRuntime()){
                                storyId = "300107"; //image
                                defaultText = "Saved";
                            }
                            showTip(storyId, defaultText);
                        }
                    };

                    // artVersion 下不导出视频
                    if(AppUtil.isArtRuntime()){
                        PictureFiles.exportImage(picture, callback);
                    } else{
                        PictureFiles.exportVideo(picture, callback);
                    }

                    // Closes the loading dialog after 10 000 ms even if the export callback has
                    // not arrived by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 10 * 1000);
                }
            } else if (v == instagramButton) {
                CgLogger.logClick("share_insragram");
                if (shared) {
                    shareToInstagram();
                } else {
                    progressDialog.show();
                    // shareToInstagram still runs after a failed export and relies on its own file
                    // check, which shows a toast when no image exists.
                    PictureFiles.exportImage(picture, new ExportCallback() {
                        @Override
                        public void onExportFinished(ExportType type, boolean success) {
                            dismissProgress();
                            shared = success;
                            shareToInstagram();
                        }
                    });
                }
            } else if (v == otherShareButton) {
                CgLogger.logClick("share_other");
                if (shared) {
                    shareToOthers();
                } else {
                    progressDialog.show();
                    // Same flow as the Instagram branch, ending in the generic share chooser.
                    PictureFiles.exportImage(picture, new ExportCallback() {
                        @Override
                        public void onExportFinished(ExportType type, boolean success) {
                            dismissProgress();
                            shared = success;
                            shareToOthers();
                        }
                    });
                }
            } else if (v == skipButton) {
                // 跳过播放动画
                if (recordView != null) {
                    recordView.release();
                }
            }
        }
    };

    /**
     * Looks up the localized text for the tip id, with the given English default as the fallback,
     * and shows it in the tip view from the layout.
     */
    private void showTip(String tipId, String defaultString){
        final String tipString = LocalizationManager.getInstance().translate(tipId, defaultString);
        tipsView.show(tipString);
    }

    /**
     * Sends the exported PNG straight to the Instagram app by pinning the intent's package; the
     * image is passed as a URI from FileProviderUtils rather than a raw file path.
     */
    private void shareToInstagram() {
        String path = PictureFiles.getImagePath(picture.getPictureId());
        File path_file = new File(path);
        if (path_file.exists()) {
            Uri stickerAssetUri = Uri.parse("http://instagram.com");
            Uri backgroundImage = FileProviderUtils.getFileUri(RecordActivity.this, path_file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND, stickerAssetUri);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, backgroundImage);
            shareIntent.setPackage("com.instagram.android");

            // resolveActivity returns null when no installed app handles the pinned intent, which
            // is treated as Instagram being absent.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
                // After handing off to Instagram, the record view's playback is released.
                recordView.release();
            }else {
            showTip("500092","Please install Instagram first.");
            }
        } else {
            AppUtil.showToast("Failed to get image.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Logs the share click with the picture's animation type before checking the file, so the
     * event is recorded even when no image exists.
     */
    private void shareToOthers() {
        Map<String, String> map = new HashMap<>();
        map.put("pic_classification", EventLogger.getAnimationType(picture));
        AppAnalytics.logEvent("picture_share_button_click", map);

        String path = PictureFiles.getImagePath(picture.getPictureId());
        File path_file = new File(path);
        if (path_file.exists()) {
            Uri uriToImage = FileProviderUtils.getFileUri(RecordActivity.this, path_file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            shareIntent.putExtra("android.intent.extra.TEXT", LocalizationManager.getInstance()
                    .translate("500086", "I just drew this amazing picture for you! Please come and draw with me: https://play.google.com/store/apps/details?id=com.example.coloring"));

            // The chooser lists any app that accepts an image/png send; the read-URI grant lets
            // the chosen app open the content URI.
            Intent intent = Intent.createChooser(
                    shareIntent, LocalizationManager.getInstance().translate("400006", "Share"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            recordView.release();
        } else {
            AppUtil.showToast("Failed to get image.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * When shouldShowExitAd allows it, an interstitial is requested for the picture_completed
     * placement and the activity finishes in its callback whatever the result; otherwise it
     * finishes at once.
     */
    private void handleExit(){
        if(shouldShowExitAd()){
            AdLoader.showAdForPlacement(this, getSupportFragmentManager(), "homepage", "picture_completed", new AdDisplay.InterstitialCallback() {
                @Override
                public void onResult(boolean result) {
                    RecordActivity.this.finish();
                }
            });
        } else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // On the art runtime, back follows the same ad-gated exit as the continue button.
        if (AppUtil.isArtRuntime()) {
            handleExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (recordView != null) {
            recordView.resume();
        }
        // Outside the art runtime each resume restarts the replay cycle: hideAfterDelay is called
        // and the replay button stays hidden until the next completion.
        if(!AppUtil.isArtRuntime()){
            resetRecord();
        }

        PageTracker.setCurrentPage(PageType.SHARE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that an initContent running while paused does not resume playback.
        resumed = false;
        if (recordView != null) {
            recordView.pause();
        }

    }

    /**
     * Does nothing before initContent has created the record view, as when onResume runs while the
     * paint data is still loading. On the art runtime it returns to the recording controls;
     * elsewhere it only hides replay.
     */
    private void resetRecord() {
        if (recordView != null) {
            recordView.hideAfterDelay();

            if (AppUtil.isArtRuntime()) {
                showRecordingState();
            } else {
                replayButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While the recording plays, only the skip control is visible.
     */
    private void showRecordingState() {
        skipButton.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
        saveImageText.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        replayText.setVisibility(View.GONE);
        otherShareButton.setVisibility(View.GONE);
        moreText.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each step is guarded because onDestroy also follows the early finish in onCreate, when
        // views and loader were never set; any exception is logged under a record_destroy_ key
        // instead of being thrown.
        try {
            dismissProgress();
            if (recordView != null) {
                recordView.clearListener();
            }
            // Unregistering the loading listener keeps a late notification from building the
            // layout of a destroyed activity.
            if (pictureDataLoader != null) {
                pictureDataLoader.removeProgressListener(loadListener);
            }
            if (tipsView != null) { tipsView.cancel();}
        } catch (Exception e) {
            ErrorLogger.logException("record_destroy_" + e.getMessage());
        }
    }

    // 展示次数达到阈值时退出前展示插屏广告
    private boolean shouldShowExitAd() {
        final int showTotal = PictureStats.getInstance().getShowTotal();

        int showFirstPageThreshold = 2;

        // For example, a show total of 1 returns false, and 2 or more returns true.
        return showTotal >= showFirstPageThreshold;
    }
}
