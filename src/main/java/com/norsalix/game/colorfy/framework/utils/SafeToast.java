package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast, swallowing what the system throws while showing it.
 */
public class SafeToast {

    public static void showToast(Context context, CharSequence text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
