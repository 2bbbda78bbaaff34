/*
 * Shows the level-up dialog. bindViews finds the views, sets their localized labels and routes
 * their clicks to this fragment. initData creates the MessageHandler, and setupViews fills in the
 * level text and the tips, then sends a delayed message whose callback slides the main layout in.
 * The count of newly unlocked pictures is fetched through the picture manager's background runner
 * and posted back to the main looper, where the destroyed flag keeps it off the views after
 * onDestroy. Only the collect button starts the exit, which is a short downward slide, then a
 * slide up off screen, then dismiss.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.activities.view.TopCropImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.DailyLoginTracker;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.levelup.LevelUpPictureManager;
import com.norsalix.game.colorfy.model.picturedata.db.LevelConfigReader;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.view.CustomButton;

import java.util.List;

/**
 * 用户升级后对话框
 */

public class LevelUpDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView bgImage;
    private ImageView picBgImage;
    private ConstraintLayout mainLayout;
    private TextView  levelText;
    private TextView    tipsFirstText;
    private TextView tipsSecondText;
    private TextView congratsText;
    private TextView levelUpText;
    private ImageView   ovalImage;
    private CustomButton collectButton;
    /**
     * Set in onDestroy() and checked by the task posted to the main looper, so a picture lookup that
     * finishes after the dialog is gone leaves its views alone.
     */
    private boolean destroyed = false;
    private ScaledImageView picImage;
    /**
     * Guards animateCollectOut so that the exit animation starts once; nothing in this class
     * resets it.
     */
    private boolean collecting;
    private MessageHandler helper;
    /**
     * Every message sent through helper, whatever its contents, runs animateIn on the handler's
     * thread.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            animateIn();
            return false;
        }
    };
    /**
     * Slides mainLayout from one layout-height below its place up to 0 while fading it in over 440
     * ms. The layout becomes visible only when the set starts. getHeight() is read when this runs,
     * so if it is still 0 the layout only fades without sliding.
     */
    private void animateIn() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mainLayout, "translationY", mainLayout.getHeight(), 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mainLayout, "alpha", 0.0f, 1.0f);
        animatorSet.setDuration(440);
        animatorSet.playTogether(animator,animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logLevelDialog("show_dialog");
    }

    @Override
    protected void setupViews() {
        // The level is read once and captured by both the background lookup and the level text, so
        // they always agree.
        final int level = UserLevel.Instance.getUserLevel();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on whatever thread runInBackground uses, so no views are touched here.
                final List<PictureStatus> crafts = LevelUpPictureManager.getInstance().getPictures(level);
                // A null or empty list leaves the first tip text as the layout defines it and
                // posts nothing.
                if (crafts != null && crafts.size() > 0) {
                    // View updates must happen on the main thread, so the result is posted to the
                    // main looper rather than applied here.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may have been destroyed while the lookup ran; returning
                            // early keeps the task off views that no longer belong to a live
                            // fragment.
                            if (destroyed) {
                                return;
                            }
                            // The count is passed as a string for the %s placeholder, so 3
                            // pictures with the fallback text gives "You have unlocked 3 new
                            // pictures!".
                            String text = String.format((LocalizationManager.getInstance().translate("200028","You have unlocked %s new pictures!"))
                                    ,""+crafts.size());
                            tipsFirstText.setText(text);
                            // Only the first unlocked picture is shown, even when several were
                            // unlocked.
                            ImageLoader.loadImage(AppContext.getContext(),picImage,crafts.get(0).getPictureName());
                        }
                    });
                }
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(runnable);
        // The int level fills %s, so level 7 with the fallback gives "Level.7".
        String levelText = String.format(LocalizationManager.getInstance().translate("100005","Level.%s"),level);
        this.levelText.setText(levelText);
        // helper exists only after initData has run. After 50 ms its callback runs animateIn.
        helper.sendEmptyMessageDelayed(0,50);
        updateTips(level);

    }

    /**
     * Hides the second tip and the oval when a feature is already unlocked and its matching config
     * switch is off. The three pairs are checked in order and the first match wins. Otherwise
     * showTipText builds the tip for this level.
     */
    private void updateTips(int level) {
        if (ToolPropsManager.isBombUnlocked()&&!SandBoxConfig.isBombEnabled()) {
            hideTips();

        } else if (GameConfig.isUnlockLevelReached()&&!SandBoxConfig.isOptimizationEnabled()) {
            hideTips();

        }else  if (DailyLoginTracker.isContiLandUnlocked()&&!GameConfig.isContilandTestEnabled()) {
            hideTips();

        }else {
            showTipText(level);
        }

    }

    /**
     * Looks up a per-level key, translates it into a format string and fills it in one of two
     * shapes. Levels that are not a multiple of 5 get the next multiple of 5 and its picture
     * count. Multiples of 5, including 0, get the completion experience for this level. The tip
     * and oval are then made visible.
     */
    private void showTipText(int level) {
        String text = PictureDatabase.getInstance().getUnlockSysContent(level);
        String content = LocalizationManager.getInstance().translate(text,"");
        String finalText =null;
        if (level%5!=0) {

            // Integer division rounds up to the next multiple of 5. Level 7 gives 7/5 = 1, then
            // (1+1)*5 = 10; level 12 gives 15.
            int nextLevel = (int)(level/5+1)*5;
            int picNumber = LevelConfigReader.getPicNumber(nextLevel);
            finalText = String.format(content, nextLevel, picNumber);
        }else {
            // This branch fills a single placeholder, for example the completion value for level
            // 10.
            int number = LevelConfigReader.getPicCompleteExp(level);
            finalText = String.format(content,number);
        }
        tipsSecondText.setText(finalText);
        tipsSecondText.setVisibility(View.VISIBLE);
        ovalImage.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the space these views take, so the rest of the layout does
     * not shift.
     */
    private void hideTips() {
        tipsSecondText.setVisibility(View.INVISIBLE);
        ovalImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Most views get this fragment as their click listener, but onClick only acts on the button
     * id, so taps on the other views do nothing.
     */
    @Override
    protected void bindViews(View view) {
        bgImage = (ImageView) view.findViewById(R.id.iv_bg);
        picBgImage = (ImageView) view.findViewById(R.id.iv_pic_bg);
        levelText = (TextView) view.findViewById(R.id.tv_level);
        picImage = (ScaledImageView) view.findViewById(R.id.iv_pic);
        tipsFirstText = (TextView) view.findViewById(R.id.tv_tips_first);
        tipsSecondText = (TextView) view.findViewById(R.id.tv_tips_second);
        levelUpText = (TextView) view.findViewById(R.id.tv_level_up);
        levelUpText.setText(LocalizationManager.getInstance().translate("500048","LEVEL UP"));
        congratsText = (TextView) view.findViewById(R.id.tv_con);
        congratsText.setText(LocalizationManager.getInstance().translate("500054","CONGRATULATIONS"));
        collectButton = (CustomButton) view.findViewById(R.id.btn);
        collectButton.setText(LocalizationManager.getInstance().translate("500060","COLLECT"));
        collectButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        picBgImage.setOnClickListener(this);
        levelText.setOnClickListener(this);
        picImage = (TopCropImageView) view.findViewById(R.id.iv_pic);
        picImage.setOnClickListener(this);
        tipsFirstText.setOnClickListener(this);
        levelUpText.setOnClickListener(this);
        congratsText.setOnClickListener(this);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.layout_main);
        ovalImage = (ImageView) view.findViewById(R.id.oval_2);

    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {
        helper = new MessageHandler(callback);
    }

    /**
     * The first slide moves the layout 100 px down over 280 ms. Its end starts animateDismiss, so
     * the two slides always run in this order.
     */
    private void animateCollectOut() {
        if (collecting) {
            return;
        }
        collecting = true;
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainLayout, "translationY", 0, 100);
        anim.setDuration(280);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateDismiss();
            }
        });
        anim.start();

    }
    private void animateDismiss() {
        // Starts at 100 to match where the first slide ended, then moves up by the layout's bottom
        // edge. getY() already includes the 100 px translation, so with top 200 and height 800 the
        // end value is -(300+800) = -1100, which moves the layout fully above its parent.
        ObjectAnimator anim = ObjectAnimator.ofFloat(mainLayout, "translationY", 100, (mainLayout.getY() +mainLayout.getHeight())*-1f);
        anim.setDuration(400);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EventLogger.logLevelDialog("btn_dismiss");
                // Dismissal happens only after the slide ends and "btn_dismiss" is logged.
                dismiss();
            }
        });
        anim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                animateCollectOut();
              break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventLogger.logLevelDialog("dismiss");

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy() so any task posted to the main looper that runs afterwards sees it.
        destroyed = true;
        super.onDestroy();
        EventLogger.logLevelDialog("destroy");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_level_up;
    }
}
