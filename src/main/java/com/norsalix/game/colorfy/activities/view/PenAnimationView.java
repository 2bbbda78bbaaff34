/*
 * Recolors a pen Lottie animation by text substitution in a raw JSON template, then slides the
 * view to a target and plays it. setColor replaces the template's color tokens with the color's
 * channels as 0 to 1 floats, turns black to white for colors that are not dark, loads the JSON and
 * hides the view. animateTo calls setColor, then animates translationX. When the slide ends, the
 * view is shown and the animation plays.
 */
package com.norsalix.game.colorfy.activities.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.painting.view.PaintColorView;

public class PenAnimationView extends LottieAnimationView {

    public static int instanceCount = 0;

    /**
     * Raw template text; every setColor starts again from it, so repeated colors do not build on
     * each other.
     */
    private String svgTemplate;
    /**
     * Set by the first applyColorOnce call, after which later calls are ignored.
     */
    private boolean colorApplied;

    // longest animation duration seen so far
    private long animDuration;

    public PenAnimationView(Context context) {
        super(context);
        loadTemplate(context);
    }

    public PenAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTemplate(context);
    }

    public PenAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTemplate(context);
    }

    public void loadTemplate(Context context) {
        svgTemplate = FileUtils.readRawResource(context, R.raw.anim_pen_complete);
    }

    /**
     * apply color on template animation file, only on the first call
     */
    public void applyColorOnce(int color) {
        if (colorApplied) {
            return;
        } else {
            colorApplied = true;
            setColor(color);
        }
    }

    public long getAnimDuration() {
        return animDuration;
    }

    public void setColor(int color) {

        // Read before the new JSON is loaded, so this keeps the longest duration of the
        // compositions loaded so far.
        if (animDuration < getDuration()) {
            animDuration = getDuration();
        }

        String json = svgTemplate;
        // replaceAll treats the token as a regex and swaps in each channel divided by 255; red
        // 255, green 128 and blue 64 become 1.0, 0.5019608 and 0.2509804.
        json = json.replaceAll("colorRed", String.valueOf(Color.red(color) / 255f));
        json = json.replaceAll("colorGreen", String.valueOf(Color.green(color) / 255f));
        json = json.replaceAll("colorBlue", String.valueOf(Color.blue(color) / 255f));

        if (!PaintColorView.isDarkColor(color)) {
            json = json.replaceAll("0,0,0,1", "1,1,1,1");
        }

        setAnimationFromJson(json, null);
        // pen stays hidden until it has moved into place.
        setVisibility(View.INVISIBLE);
    }

    public void animateTo(int color, int startX, int endX) {

        setColor(color);

        // The target is the midpoint of startX and endX minus half the view width; startX 100,
        // endX 300 and width 40 give 180. The slide always starts from translationX 0.
        ObjectAnimator translate = ObjectAnimator.ofFloat(PenAnimationView.this, "translationX", 0, (endX - startX) / 2 + startX - getWidth() / 2f);
        translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // pen appears once it has moved.
                setVisibility(View.VISIBLE);

                // start play after the translation ends.
                playAnimation();
            }
        });

        translate.start();
    }
}
