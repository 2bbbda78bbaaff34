/*
 * A RatingBar fixed at five stars in whole steps, whose listener hook reports each rating change
 * as an int star count.
 */
package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Five whole stars; a tap reports the number of stars chosen (dialog_feedback_layout.xml).
 */
public class FiveRatingBar extends RatingBar {

    public interface OnRatingListener {
        void onRating(int rating);
    }

    public FiveRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }

    public void setOnRatingListener(final OnRatingListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The cast truncates, but with step size 1 the rating is already whole; fromUser
                // is ignored, so setRating calls are reported too.
                listener.onRating((int) rating);
            }
        });
    }

    public int getMaxStar() {
        return getNumStars();
    }

    public int getRatingStar() {
        return (int) getRating();
    }
}
