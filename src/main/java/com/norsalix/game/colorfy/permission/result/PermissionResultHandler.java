/*
 * Contract for interpreting permission grant results; true when every requested permission was
 * granted.
 */
package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;

public interface PermissionResultHandler {
	boolean handleResult(Activity activity, String[] permissions, int[] grantResults);
}
