/*
 * Forwards long presses alone to the given listener: the SimpleOnGestureListener passed to
 * GestureDetector overrides only onLongPress, so other gestures get its default handling.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector that reports long presses to an OnLongPressListener.
 */
public class LongPressDetector extends GestureDetector {

    public interface OnLongPressListener {
        boolean onLongPress(MotionEvent e);
    }

    public LongPressDetector(final OnLongPressListener listener) {
        super(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The listener's boolean is dropped, since this GestureDetector callback returns
                // void.
                listener.onLongPress(e);
            }
        });
    }
}
