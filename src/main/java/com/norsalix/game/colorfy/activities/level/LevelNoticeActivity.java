/*
 * Shows a reward screen after a picture is finished. It reads the picture id from the launching
 * intent, takes the starting level, the exp inside it and the exp gained from UserLevel, and after
 * 500 ms plays staggered scale-in animations. When the level panel's animation ends, the exp bar
 * starts to fill, and the fill may run again once per level crossed, each crossing raising the
 * shown level. When the boom animation ends, the result image loads. When the back button's
 * animation ends, it sets a flag that, together with the end of the fill, swaps in an animated
 * thumbnail for red-dot pictures. A click on the back view or the back button finishes the
 * activity.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.framework.activity.BaseActivity;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

public class LevelNoticeActivity extends BaseActivity implements View.OnClickListener {
    private String pictureId;
    private PictureStatus picture;


    private ImageView backImage;
    private ScaledImageView targetImage;
    private ProgressBar progressBar;
    private ScaledImageView awesomeImage;
    private View levelLayout;
    private View boomLayout;
    private TextView backButton;
    private View levelUpLayout;
    private View expAddLayout;

    private TextView levelNumText;
    private TextView progressText;
    private View flashView;

    private View backView;
    private TextView completeText;
    private TextView expText;
    private TextView expAddText;

    // init data----
    private int exp;
    /**
     * Exp already earned inside the current level; it sets where the bar starts, and it is reset
     * to 0 each time the fill rolls past a level.
     */
    private int expProgress;
    private int level;
    private int levelTarget;
    /**
     * animationDone is set when the exp fill chain stops, and imageLoaded is set when the back
     * button finishes scaling in. tryShowCompletedImage needs both, and they can arrive in either
     * order.
     */
    private boolean animationDone;
    private boolean imageLoaded;

    // util data----
    private ElasticInterpolator interpolator = new ElasticInterpolator(0.7f);
    /**
     * Carries every delayed step: the 500 ms entrance start and each scale-in given a positive
     * delay.
     */
    private MessageHandler handler = new MessageHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_notice);
        bindViews();
        // Views must be bound and the intent data loaded before updateViews, which writes into
        // those views using picture, level and expProgress.
        loadIntentData();
        updateViews();
        // Only the entrance is started here; every later step is chained from an animation
        // listener.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntranceAnimations();
            }
        }, 500);
    }

    /**
     * Function bindViews
     * Sets all the members references by using ID.
     */
    private void bindViews() {
        // Find the view by id
        backImage = findViewById(R.id.level_image_back);
        targetImage = findViewById(R.id.image_target);
        progressBar = findViewById(R.id.exp_progress);
        awesomeImage = findViewById(R.id.level_awesome_image);
        levelLayout = findViewById(R.id.level_layout);
        boomLayout = findViewById(R.id.boom_layout);
        backButton = findViewById(R.id.level_button_back);
        levelUpLayout = findViewById(R.id.lin_level_up);
        expAddLayout = findViewById(R.id.lin_exp_add);

        progressText = findViewById(R.id.progress_text);
        levelNumText = findViewById(R.id.level_num_text);
        flashView = findViewById(R.id.view_flash);
        backView = findViewById(R.id.back_view);
        completeText = findViewById(R.id.level_complete_text);
        expText = findViewById(R.id.experience_text);
        expAddText = findViewById(R.id.exp_add_text);

        // Add the monitor
        backButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Function loadIntentData
     * Sets the member's data from the prev intent.
     */
    private void loadIntentData() {
        // Intent data
        pictureId = getIntent().getStringExtra("PICTURE_ID");
        // updateViews and tryShowCompletedImage use picture directly, so the intent must carry a
        // PICTURE_ID that getPicture resolves.
        picture = PictureManagerAccess.getPictureManager().getPicture(pictureId);
        // Init the level data
        exp = UserLevel.Instance.getExpGained();
        expProgress = UserLevel.Instance.getPreExp();
        level = UserLevel.Instance.getPreLevel();
        levelTarget = UserLevel.Instance.getExpGainPercentage(pictureId);
    }

    /**
     * Function updateViews
     * Loads the picture into the target view and fills the level texts.
     */
    private void updateViews() {
        ImageLoader.loadImage(this, targetImage, picture.getPictureName());

        // The bar starts at expProgress as a whole-number percent of the exp needed for this
        // level, so 30 of 120 gives 25. levelEXP must be non-zero, because integer division by
        // zero throws.
        int levelEXP = PictureDatabase.getInstance().getExpToLevelUp(level);

        progressBar.setProgress(expProgress * 100 / levelEXP);

        levelNumText.setText(String.format(LocalizationManager.getInstance().translate("100011", "Lv. %s"), level));

        String picCompleteText;
        String getDailyChallent;
        // Ids found in the level table get the Picture Completed title, and any other id is shown
        // as a daily challenge; showAwesomeImage picks its image with the same check.
        if (PictureDatabase.getInstance().isPicIdInLevelTable(pictureId)) {
            picCompleteText = LocalizationManager.getInstance().translate("500077", "Picture Completed");
        } else {
            picCompleteText = LocalizationManager.getInstance().translate("500056", "Daily Challenge");
        }
        getDailyChallent = LocalizationManager.getInstance().translate("500064", "BACK");

        completeText.setText(picCompleteText);
        backButton.setText(getDailyChallent);

        // The gain is shown as a plain string that is not translated, for example "EXP + 40".
        expAddText.setText("EXP + " + exp);
        backButton.setText(LocalizationManager.getInstance().translate("500064", "BACK"));
    }

    /**
     * Funciton onClick
     * This method will be invoked when the back_view or level_button_back is clicked, and
     * will call to finish method to close the activity.
     *
     * @param v - View the button clicked
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view: {
                finish();
                break;
            }
            case R.id.level_button_back: {
                finish();
                break;
            }
        }
    }

    /**
     * Function startEntranceAnimations
     * For managing the transition of entrance when the activity will run for the first time.
     */
    private void startEntranceAnimations() {
        // The delays and durations in ms stagger the views: the picture appears at once, the frame
        // and level panel at 125, the boom at 167 and the back button at 1500. The listeners on
        // the last three start the exp fill, the result image and the completion flag.
        showWithScale(backImage, 125, 333, null);
        showWithScale(targetImage, 0, 500, null);
        showWithScale(levelLayout, 125, 333, expAnimListener);
        showWithScale(boomLayout, 167, 500, boomAnimListener);
        showWithScale(backButton, 1500, 500, finishedAnimListener);
    }

    private void playFlashAnimation(View flashView) {
        final Animation flash = AnimationUtils.loadAnimation(this, R.anim.flash);
        flashView.startAnimation(flash);
    }

    private void animateExpProgress() {
        // Each run fills from expProgress to at most this level's max. Example: with max 100,
        // expProgress 80 and exp 50, endExp is 100, and 30 is left for a second run that starts
        // from 0.
        final int EXP_PROGRESS_MAX = PictureDatabase.getInstance().getExpToLevelUp(level);
        int startExp = expProgress;
        final int endExp = expProgress + exp >= EXP_PROGRESS_MAX ? EXP_PROGRESS_MAX : expProgress + exp;

        // The width is read once per run, so the flash strip follows the bar's width at that
        // moment; it is 0 if the bar has not been laid out yet.
        int width = progressBar.getWidth();
        playFlashAnimation(flashView);
        ValueAnimator animator = ValueAnimator.ofInt(startExp, endExp);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The modulo maps a full bar to 0%, so a run that reaches the level boundary ends
                // on an empty bar, ready for the next level; 60 of 120 gives 50, and 120 of 120
                // gives 0.
                int percent = (value * 100 / EXP_PROGRESS_MAX) % 100;

                progressBar.setProgress(percent);
                progressText.setText(percent + "%");

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) flashView.getLayoutParams();
                // Stretches the flash view to the same fraction of the bar width as the progress.
                params.width = width * percent / 100;
                flashView.setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // exp keeps only the part of the gain not yet drawn; in the example above, 50 -
                // (100 - 80) leaves 30.
                exp = exp - (endExp - startExp);
                // Landing exactly on the max also counts as a level up.
                if (endExp == EXP_PROGRESS_MAX) {
                    level++;
                    showLevelUp(level);
                }

                // A new run starts only when gain is left after a level up, and that run reads the
                // new level's max. Otherwise the chain ends and sets the first flag for the
                // completed image.
                if (endExp == EXP_PROGRESS_MAX && exp > 0) {
                    expProgress = 0;
                    animateExpProgress();
                } else {
                    animationDone = true;
                    tryShowCompletedImage();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private Animation.AnimationListener expAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The fill and the EXP + banner start together, only once the level panel has finished
            // scaling in.
            animateExpProgress();

            final Animation expAnimation =
                    AnimationUtils.loadAnimation(LevelNoticeActivity.this, R.anim.show_exp);
            expAddLayout.setVisibility(View.VISIBLE);
            expAddLayout.startAnimation(expAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Stops the level-up banner from replaying when the fill crosses several levels, while the
     * level number still updates and pops in at each crossing.
     */
    private boolean levelUpShown = false;

    private void showLevelUp(int lvl) {
        if (!levelUpShown) {
            final Animation levelUpAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.show_exp);
            levelUpLayout.startAnimation(levelUpAnimation);
            levelUpShown = true;
        }
        levelNumText.setText(String.format(LocalizationManager.getInstance().translate("100011", "Lv. %s"), lvl));
        showWithScale(levelNumText, 0, 333, null);
    }

    private Animation.AnimationListener boomAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            showAwesomeImage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void showAwesomeImage() {
        new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        awesomeImage.nextVersion();


        int id;
        if (PictureDatabase.getInstance().isPicIdInLevelTable(pictureId)) {
            id = R.drawable.awesome;
        } else {
            id = R.drawable.daily_challenge;
        }
        ImageLoader.loadResourceImage(this, awesomeImage, id, false, 1);
    }

    private Animation.AnimationListener finishedAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This flag is set when the back button's scale-in ends and gives
            // tryShowCompletedImage its second condition.
            imageLoaded = true;
            tryShowCompletedImage();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void tryShowCompletedImage() {
        // Both chain ends call this, so whichever finishes last does the swap; a picture without a
        // red dot keeps the static image that updateViews loaded.
        if (animationDone && imageLoaded && picture.hasRedDot()) {
            ImageLoader.loadAnimatedImage(this, targetImage, picture.getPictureThumb(), false);
        }
    }

    /**
     * Function showWithScale
     *
     * @param delayMs    - the delay before showing the view.
     * @param durationMs - the duration of the animation.
     * @param listener   - the listener on the animations.
     * @param targetView - the view to show
     */
    private void showWithScale(final View targetView, long delayMs, long durationMs, Animation.AnimationListener listener) {
        // Each call loads a new Animation, so views animate independently, all with the shared
        // elastic interpolator; a null listener means nothing follows this view.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_scale);
        animation.setInterpolator(interpolator);
        animation.setDuration(durationMs);
        animation.setAnimationListener(listener);

        // A zero or negative delay starts at once without the handler; in both branches the view
        // becomes visible only when its animation starts, not at the time of the call.
        if (delayMs > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    targetView.setVisibility(View.VISIBLE);
                    targetView.startAnimation(animation);
                }
            }, delayMs);
        } else {
            targetView.setVisibility(View.VISIBLE);
            targetView.startAnimation(animation);
        }
    }

    /**
     * Class representation, implementing interpolator for handling the animations.
     */
    private static class ElasticInterpolator implements Interpolator {
        /**
         * parameters for handling the recurrence on the animation.
         */
        private float amplitude;

        public ElasticInterpolator(float amplitude) {
            this.amplitude = amplitude;
        }

        /**
         * Function getInterpolation
         * Sets the next interpolation data according to the period.
         *
         * @param input - the time
         * @return - the next interpolation float.
         */
        @Override
        public float getInterpolation(float input) {
            // This is a damped sine: the 2^(-10t) factor shrinks the swing, and the value passed
            // as amplitude sets its period, so the output overshoots 1 and settles there. At t = 0
            // it is 1 + sin(-π/2) = 0, and at t = 1 it is about 1.
            return (float) (Math.pow(2, -10 * input) * Math.sin((input - amplitude / 4) * (2 * Math.PI) / amplitude) + 1);
        }
    }
}
