/*
 * Contract for requesting permissions from an activity, returning whether nothing is left to ask
 * for.
 */
package com.norsalix.game.colorfy.permission.check;

import android.app.Activity;

public interface PermissionRequester {
	boolean request(Activity activity, String[] permissions, int requestCode);
}
