/*
 * First-run introduction dialog that loops a bundled video and shows a start button after a
 * configured delay. bindViews wires the views and starts the video. It also blocks back and
 * outside taps, creates the MessageHandler and logs the page-shown event. onStart then posts the
 * delayed button reveal on that handler, so bindViews must run before onStart. Pressing start logs
 * the click and the time spent in the dialog, grouped into ranges, and then dismisses.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntroductionDialog extends BaseDialogFragment {
    private TextView startButton;
    private VideoView introVideo;
    /**
     * Captured when the fragment object is constructed, so the measured time also covers setup
     * before the dialog appears.
     */
    private Date openedAt = new Date();
    /**
     * Created in bindViews and first used in onStart.
     */
    private MessageHandler timer;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_introduction;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedState) {

    }

    /**
     * Restarts playback when the dialog resumes after being paused; the null check covers a resume
     * before bindViews has run.
     */
    public void onResume() {
        super.onResume();
        if (introVideo != null) {
            introVideo.start();
        }
    }

    public void onStart() {
        super.onStart();
        // Delay in milliseconds read from the config path, defaulting to 1000 when it is not
        // configured.
        int showDelay = ConfigManager.getInt(1000, new String[]{"Application",
                "NewbieGuide", "Window_NewbieGuide_Button_show"});
        Runnable delay = new Runnable() {
            public void run() {
                startButton.setVisibility(View.VISIBLE);
            }
        };
        // Each onStart posts a fresh reveal, so coming back to the dialog schedules it again.
        timer.postDelayed(delay, showDelay);
    }

    @Override
    protected void bindViews(View rootView) {
        startButton =  rootView.findViewById(R.id.introduce_dialog_start_btn);
        startButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> infoMap = new HashMap<>();
                        infoMap.put("Home_NewbieGuide", "Got_it");
                        AppAnalytics.logEvent("NewbieGuide_button_click", infoMap);
                        Map<String, String> timeMap = new HashMap<>();
                        // The millisecond difference is cast to int and then divided, truncating
                        // to whole seconds; 4700 ms gives 4.
                        int spendSeconds = (int) (new Date().getTime() - openedAt.getTime()) / 1000;
                        // Seconds are grouped using the bounds 0, 3, 6 and 10 before they are
                        // logged.
                        String stayTime = AppUtil.formatRangeLabel(spendSeconds, new int[]{0, 3, 6, 10});
                        timeMap.put("Home_NewbieGuide", stayTime);
                        AppAnalytics.logEvent("NewbieGuide_show_time", timeMap);

                        // When SandBoxConfig.isDoubleClick is set, logs a new-user-loss step
                        // different from the one logged when the dialog is shown.
                        if (SandBoxConfig.isDoubleClick()){
                            EventLogger.logNewUserLoss("3");
                        }

                        // Dismissing with state loss allowed avoids an IllegalStateException if
                        // the activity has already saved its state.
                        dismissAllowingStateLoss();
                    }
                });


        startButton.setText(LocalizationManager.getInstance().translate("400001","START"));
        introVideo =  rootView.findViewById(R.id.introduce_dialog_video);
        // Places the video surface above the window so the dialog background does not cover it.
        introVideo.setZOrderOnTop(true);
        String packageName = AppContext.getContext().getPackageName();
        // Builds an android.resource URI from the package name and the raw resource id.
        Uri uri = Uri
                .parse("android.resource://"
                        + packageName
                        + "/"
                        + R.raw.colorme_introduction);
        introVideo.setVideoURI(uri);
        introVideo.start();
        // Restarting on completion makes the video loop for as long as the dialog is open.
        introVideo
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        introVideo.start();
                    }
                });
        ((TextView) rootView
                .findViewById(R.id.introduce_dialog_title))
                .setText(LocalizationManager.getInstance().translate("500069","WELCOME TO"));
        ((TextView) rootView
                .findViewById(R.id.introduce_dialog_textview_description))
                .setText(LocalizationManager.getInstance().translate("100012","DAILY PIXEL"));
        ((TextView) rootView
                .findViewById(R.id.content_text_bottom))
                .setText(LocalizationManager.getInstance().translate("500076",
                        "Color your dream, be an artist!"));
        // Disabling outside taps and consuming BACK below leaves the start button as the only way
        // out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        timer = new MessageHandler();
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("Home_window", "show");
        AppAnalytics.logEvent("NewbieGuide_page_show", infoMap);
        if (SandBoxConfig.isDoubleClick()){
            EventLogger.logNewUserLoss("2");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
