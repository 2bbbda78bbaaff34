/*
 * Shows the daily consecutive-login reward card: how many pictures the current streak day awards,
 * a label for the day, and a claim button. setupViews fills in the texts and starts a background
 * job that picks and registers the award pictures, then shows one of them on the main thread.
 * After a short delay it slides the card in. Tapping claim plays a short bounce, then slides the
 * card off the top and dismisses it; the info icon opens SuccessionLogInInfoDialog. The dialog
 * also dismisses itself whenever it is stopped.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.DailyLoginTracker;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.levelup.LevelUpPictureManager;
import com.norsalix.game.colorfy.model.recommend.PictureRecommender;

import java.util.List;

public class SuccessionLogInDialog extends BaseDialogFragment implements View.OnClickListener {

    private ConstraintLayout rootLayout;
    private ImageView infoIcon;
    private ScaledImageView awardPic;
    private TextView awardContent;
    private TextView logInDay;
    private TextView messageView;
    private TextView collectButton;
    private String awardFormat;
    private String claimText;
    private List<String> awardCounts;
    private String tomorrowText;
    private MessageHandler uiHandler;
    /**
     * Set on the first claim tap and never cleared here, so later taps during or after the exit
     * animation are ignored.
     */
    private boolean collecting = false;

    @Override
    public void setupWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Dims the screen behind the full-screen card with a translucent black (alpha 40 out of
        // 255).
        window.getDecorView().setBackgroundColor(Color.argb(40, 0, 0, 0));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AppUtil.hideDialogTitleDivider(getDialog());
    }

    @Override
    protected void initData(Bundle savedInstanceState, Bundle defaultSavedData) {
        awardFormat =  LocalizationManager.getInstance().translate("200045", "Award %s pics!");
        claimText =  LocalizationManager.getInstance().translate("200036", "Claim");
        // Per-day award counts stored as strings; getAwardCount parses the entry for the current
        // streak day.
        awardCounts = DailyLoginTracker.getContiLandTopics();
        tomorrowText =  LocalizationManager.getInstance().translate("200043", "Tomorrow there will be more awards waiting for you!");
        uiHandler = new MessageHandler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_succession_log_in;
    }

    @Override
    protected void bindViews(View root) {
        rootLayout = (ConstraintLayout) root.findViewById(R.id.log_in_main);
        infoIcon = (ImageView) root.findViewById(R.id.iv_log_in_info);
        awardPic = (ScaledImageView) root.findViewById(R.id.iv_pic);
        awardContent = (TextView) root.findViewById(R.id.tv_award_content);
        logInDay = (TextView) root.findViewById(R.id.tv_log_in_day);
        messageView = (TextView) root.findViewById(R.id.tv_message);
        collectButton = (TextView) root.findViewById(R.id.bt_collect);

        infoIcon.setOnClickListener(this);
        collectButton.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        // Starts the background picture lookup first. If no pictures come back, its main-thread
        // callback replaces the award title, message and button text set just below.
        loadAwardPictures();
        awardContent.setText(buildAwardTitle());
        logInDay.setText(getDayLabel());
        messageView.setText(tomorrowText);
        collectButton.setText(claimText);
        // The card animation runs 50 ms later instead of inline, so rootLayout.getHeight() is read
        // when the runnable runs, not during setupViews.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showCardIn();
            }
        }, 50);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_log_in_info:
                showInfoDialog();
                break;
            case R.id.bt_collect:
                playCollectBounce();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any stop of the dialog, such as the app going to the background, dismisses it, so it is
        // not shown again on return.
        super.dismiss();
    }

    private void showInfoDialog() {
        SuccessionLogInInfoDialog dialog = new SuccessionLogInInfoDialog();
        if (getActivity() != null) {
            // Uses the activity's support fragment manager; without an activity the info dialog is
            // skipped and an exception event is logged instead.
            dialog.show(getActivity().getSupportFragmentManager(), "SuccessionLogInInfoDialog");
        } else {
            ErrorLogger.logException("SuccessionLogInInfoDialog getActivity is null");
        }
        ErrorLogger.logEvent("ContiLandAlert", "Info_click", "1");
    }

    private String buildAwardTitle() {
        String text = String.valueOf(getAwardCount());
        // Replaces the "%s" placeholder with the count, so a translation without "%s" shows no
        // number.
        return awardFormat.replace("%s", text);
    }

    // Days beyond the configured award list reuse the last entry
    private int getAwardCount() {
        // Expects a streak count of at least 1, because index 0 means day one. For example, a
        // count of 9 with 7 configured days is capped to 7, giving index 6, the last entry; a
        // count of 3 gives index 2.
        int cont = DailyLoginTracker.getSuccessionCount();
        if (cont > DailyLoginTracker.getContiLandCount()) {
            cont = DailyLoginTracker.getContiLandCount();
        }
        --cont;
        return Integer.valueOf(awardCounts.get(cont));
    }

    private String getDayLabel() {
        String text;
        int dayCount = DailyLoginTracker.getSuccessionCount();
        // Days 1 to 3 have their own translated labels. Any other count fills the generic
        // template, so 5 becomes "5th Day".
        switch (dayCount) {
            case 1:
                text =  LocalizationManager.getInstance().translate("200039", "1st Day");
                break;
            case 2:
                text =  LocalizationManager.getInstance().translate("200040", "2nd Day");
                break;
            case 3:
                text =  LocalizationManager.getInstance().translate("200041", "3rd Day");
                break;
            default:
                text =  LocalizationManager.getInstance().translate("200042", "%sth Day");
                text = text.replace("%s", String.valueOf(dayCount));
                break;
        }
        return text;
    }

    private void loadAwardPictures() {
        final int award = getAwardCount();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The picture lookup and registration run on the picture manager's background
                // worker, away from the UI thread.
                final List<PictureStatus> list = PictureRecommender.getPicturesWithStats(award, PictureStatus.TriggerType.LOGIN);
                LevelUpPictureManager.getInstance().addPicturesWithSource(list, UserLevel.Instance.getUserLevel(), PictureStatus.TriggerType.LOGIN);
                // Views may only be changed on the main thread, so the results are posted to the
                // main looper before any view is touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        int totalCounts = list.size();
                        if (list.size() > 0) {
                            // Only the last picture in the list is shown on the card. An empty
                            // list means nothing is left to award, and the card switches to the
                            // all-collected message.
                            ImageLoader.loadImage(AppContext.getContext(), awardPic, list.get(totalCounts - 1).getPictureName());
                        } else {
                            String mAllFinishTitle = LocalizationManager.getInstance().translate("500054", "Congratulations!");
                            awardContent.setText(mAllFinishTitle);

                            String mAllFinishMessage = LocalizationManager.getInstance().translate("200048", "Congratuations! You have collected all pictures! See you at the next version!");
                            messageView.setText(mAllFinishMessage);

                            String mAllFinishButton = LocalizationManager.getInstance().translate("300005", "OK");
                            collectButton.setText(mAllFinishButton);

                            ErrorLogger.logException("Succession getAwardPictures is 0");
                        }
                    }
                });
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(r);
    }

    private void playCollectBounce() {
        if (collecting) return;
        collecting = true;
        // Starts from the -30dp offset where settleBounce leaves the card and drops it back to 0
        // before the exit slide.
        ObjectAnimator bounceUp = ObjectAnimator.ofFloat(rootLayout, "translationY", -AppUtil.dpToPx(30), 0);
        bounceUp.setDuration(280);
        bounceUp.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        bounceUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                slideOutAndDismiss();
            }
        });
        bounceUp.start();
    }

    private void slideOutAndDismiss() {
        // Moves the card up by its top position plus its height, so its bottom ends at the
        // parent's top edge. For example, y = 200 and height = 600 give -800.
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(rootLayout, "translationY", 0, -1.0f * (rootLayout.getY() + rootLayout.getHeight()));
        slideOut.setDuration(440);
        slideOut.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        slideOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }
        });
        slideOut.start();
    }

    private void showCardIn() {
        AnimatorSet cardIn = new AnimatorSet();
        // Slides down from one card-height above while fading in. The card becomes visible only
        // when the animation starts, so it does not flash in place beforehand.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(rootLayout, "translationY", -(rootLayout.getHeight()), 0);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rootLayout, "alpha", 0,1);
        cardIn.setDuration(440);
        cardIn.playTogether(slideIn, fadeIn);
        cardIn.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        cardIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                settleBounce();
            }
        });
        cardIn.start();
    }

    private void settleBounce() {
        // Leaves the card raised 30dp after it arrives; playCollectBounce starts from this offset.
        ObjectAnimator settle = ObjectAnimator.ofFloat(rootLayout, "translationY", 0, -AppUtil.dpToPx(30));
        settle.setDuration(280);
        settle.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        settle.start();
    }
}
