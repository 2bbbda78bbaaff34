/*
 * Returns Glide's request manager for a context cast to GlideRequestManager, throwing
 * ClassCastException if it is another type.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static GlideRequestManager getRequestManager(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
