/*
 * Shows a tip about hold-and-swipe coloring. A bundled video loops while taps outside and the back
 * key are blocked, and the dialog records in shared preferences that the guide was shown. The
 * continue button is shown after a configured delay, and its click logs the click and the time the
 * dialog was open, then dismisses. Analytics events are sent when the page is shown and when the
 * button is clicked.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PressGuideDialog  extends BaseDialogFragment {
    private TextView continueButton;

    private VideoView videoView;
    /**
     * The delay in ms comes from the config at the given path, defaulting to 1000, and is read
     * once when the instance is constructed.
     */
    private final int autoHideDelay = ConfigManager.getInt(1000,
            new String[]{"Application", "NewbieGuide", "Window_NewbieGuide_Button_show"});
    /**
     * Builds an android.resource URI from the package name and the raw resource id of the guide
     * video.
     */
    private static String videoUriPrefix = "android.resource://com.art.color.number.coloring.book/";
    private String videoUri = videoUriPrefix + R.raw.pixel_guide_longtap1;


    /**
     * Set at construction, not at display, so the logged open time starts when the fragment is
     * created.
     */
    private Date openedAt = new Date();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the dialog;
     * showButtonTask runs there.
     */
    private Handler handler = new Handler();
    private Context context;

    private Runnable showButtonTask = new Runnable() {

        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * getDialog() must already exist, so this runs from setupViews. Key code 4 is
     * KeyEvent.KEYCODE_BACK, and returning true consumes it; with outside touches not cancelling
     * either, the continue button is the way out that this class provides.
     */
    private void configureDialog() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4) {
                    return true;
                }
                return false;
            }
        });
    }


    /**
     * Writes true under the same name used for both the preferences file and the key; mode 0 is
     * private, and apply() saves asynchronously.
     */
    private void markGuideShown() {
        context.getSharedPreferences("LONGPRESS_CONFIG", 0).
                edit().putBoolean("LONGPRESS_CONFIG", true).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

                // Restarts playback when the fragment returns to the foreground.
                if (videoView != null) {
                    videoView.start();

                }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the first run the task is null, so the callbacks are removed only once and later
        // calls skip the block.
        if (showButtonTask != null) {
            handler.removeCallbacks(showButtonTask);
            showButtonTask = null;
            handler = null;
        }
    }

    @Override
    protected void bindViews(View view) {
        videoView = (VideoView) view.findViewById(R.id.videoview);
        videoView.setZOrderOnTop(true);
        videoView.setVideoURI(Uri.parse(videoUri));
        videoView.start();
        // Restarting on completion makes the video loop for as long as the dialog is open.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();

            }
        });
        ((TextView) view.findViewById(R.id.tips_dialog_title_text)).setText(LocalizationManager.getInstance().translate("200005", "HELPFUL TIP"));
        ((TextView) view.findViewById(R.id.tips_dialog_text_description)).setText(LocalizationManager.getInstance().translate("300002", "Hold and swipe to color faster"));
        continueButton = (TextView) view.findViewById(R.id.text_continue);
        continueButton.setText(LocalizationManager.getInstance().translate("300003", "I GOT IT"));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap();
                map.put("Draw_longtap", "Got_it");
                AppAnalytics.logEvent("NewbieGuide_button_click", map);
                dismiss();
                Map<String, String> showTime = new HashMap();
                // The elapsed time is the milliseconds from construction to the click, cast to
                // int, and passed with the bounds 0 to 10 to formatRangeLabel to get the logged
                // label.
                showTime.put("Draw_longtap", AppUtil.formatRangeLabel(
                        (int) (new Date().getTime() - openedAt.getTime()),
                        new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
                AppAnalytics.logEvent("NewbieGuide_show_time", showTime);

            }
        });
        continueButton.setText(LocalizationManager.getInstance().translate("300003", "I GOT IT"));
        // Shows the continue button after autoHideDelay ms. onDestroy() removes the task if it has not run
        // yet.
        handler.postDelayed(showButtonTask, (long)this.autoHideDelay);
        Map<String, String> map = new HashMap();
        map.put("Draw_window", "longtap");
        AppAnalytics.logEvent("NewbieGuide_page_show", map);
    }

    @Override
    protected void setupViews() {
        configureDialog();
        markGuideShown();

    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_press_guide;
    }
}
