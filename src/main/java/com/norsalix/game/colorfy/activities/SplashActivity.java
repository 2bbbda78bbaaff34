/*
 * Shows the splash screen while the cold-boot interstitial and the picture data load, then closes
 * itself. onCreate requests storage permissions, starts the ad with a 5000 ms limit and schedules
 * a timeout message at 5100 ms. The ad callback or the timeout, whichever reaches the handler
 * first, calls proceedWhenReady, and the navigated flag makes later calls do nothing.
 * proceedWhenReady moves on to goToMain at once if the picture manager is loaded, or when the
 * picture_init_finished event arrives. goToMain restarts the app through Navigator when launched
 * from a draw source or on a cold start, and finishes in every case.
 */
package com.norsalix.game.colorfy.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.ad.AdLoader;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.commons.params.EventParams;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.BaseApplication;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.navigation.PageTracker.PageType;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.permission.check.PermissionHelperFactory;
import com.norsalix.game.colorfy.permission.check.PermissionRequester;
import com.norsalix.game.colorfy.permission.result.PermissionCheckerFactory;
import com.norsalix.game.colorfy.permission.result.PermissionResultHandler;
import com.norsalix.game.colorfy.util.file.provider.PermissionMessages;

public class SplashActivity extends BaseActivity {

    private static final int msgAdLoaded = 1;
    private static final int msgTimeout = 2;

    private boolean fromDrawSource = false;
    private EventObserver initListener;

    private PermissionRequester permissionHelper = PermissionHelperFactory.getInstance();
    private PermissionResultHandler permissionChecker = PermissionCheckerFactory.getInstance();

    private boolean adLoaded = false;

    /**
     * Both message kinds lead to proceedWhenReady; the ad-loaded message also drops the pending
     * timeout, and the timeout logs an error only when no ad result came in.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == msgAdLoaded){
                handler.removeCallbacksAndMessages(null);
            }
            if(msg.what == msgTimeout){
                if(!adLoaded){
                    EventLogger.logError("go_main_ad_time_out");
                }
            }
            proceedWhenReady();
            return true;
        }
    };
    private MessageHandler handler = new MessageHandler(callback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventLogger.logStep1_3();

        Intent intent = getIntent();
        // A cold start counts the same as the explicit extra, so either one makes goToMain restart
        // the app.
        fromDrawSource = intent.getBooleanExtra("show_draw_source_extra", false) || BaseApplication.isColdStart();
        setContentView(R.layout.activity_splash);
        requestStoragePermissions();
        PageTracker.setCurrentPage(PageType.SPLASH);

        // show cold boot
        AdLoader.showColdBootAd(this, new AdDisplay.InterstitialCallback() {
            @Override
            public void onResult(boolean result) {
                 adLoaded = true;
                 handler.sendMessage(msgAdLoaded);
            }
        }, 5 * 1000);

        // If the ad call already ran its callback synchronously, adLoaded is true and no timeout
        // is scheduled; otherwise the timeout falls 100 ms after the ad's own 5000 ms limit.
        if(!adLoaded){
            handler.sendEmptyMessageDelayed(msgTimeout, 5 * 1000 + 100);
        }
    }

    private boolean requestStoragePermissions() {
        String permissions[] = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return permissionHelper.request(this, permissions, PermissionMessages.STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The toast text depends only on whether the checker reports the request as granted; the
        // splash flow continues either way.
        if (permissionChecker.handleResult(this, permissions, grantResults)) {
            AppUtil.showToast(LocalizationManager.getInstance().translate("500108", "Authorized success"), Toast.LENGTH_LONG);
        }else {
            AppUtil.showToast(LocalizationManager.getInstance().translate("500110", "Please authorize the app first, otherwise it will not work properly"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Prevents a second navigation when both the ad message and the timeout arrive.
     */
    private boolean navigated = false;

    private void proceedWhenReady() {
        if (navigated) {
            return;
        }
        navigated = true;
        if (PictureManagerAccess.getPictureManager().isLoaded()) {
            goToMain();
        } else {
            // The observer is kept in a field so onDestroy can unregister it if the event never
            // comes.
            initListener = new EventObserver() {
                @Override
                public void onReceive(String eventId, EventParams eventParams) {
                    goToMain();
                }
            };
            EventManager.addObserver("picture_init_finished", initListener);
        }
    }

    private void goToMain() {
        EventLogger.logStep1_4();

        // Without the draw-source flag no new screen is started here, and the splash only
        // finishes.
        if (fromDrawSource) {
            BaseApplication.lastSessionEvent = "showMainActivity";
            Navigator.restartApp(this);
        }
        finish();
    }

    /**
     * Back is ignored, so the splash cannot be closed before the ad and loading flow completes.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        AdLoader.releaseAd();
        // Clearing pending messages and the init observer keeps either of them from calling into
        // this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (initListener != null) {
            EventManager.removeObserver("picture_init_finished", initListener);
            initListener = null;
        }
        super.onDestroy();
    }
}
