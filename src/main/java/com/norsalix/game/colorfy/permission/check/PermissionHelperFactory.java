/*
 * Requests runtime permissions through a shared instance created on first use. Below Android 6.0,
 * request returns true at once, since permissions are granted at install. Otherwise it asks only
 * for the permissions still denied: true means nothing was missing, and false means a system
 * prompt was started whose answer arrives later through the activity's result callback with
 * requestCode.
 */
package com.norsalix.game.colorfy.permission.check;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class PermissionHelperFactory implements PermissionRequester {

	private static PermissionHelperFactory instance;

	public static PermissionHelperFactory getInstance() {
		if (instance == null) {
			instance = new PermissionHelperFactory();
		}

		return instance;
	}

	@Override
	public boolean request(Activity activity, String[] permissions, int requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		return requestMissing(activity, permissions, requestCode);
	}

	private boolean requestMissing(Activity activity, String[] permissions, int requestCode) {
		List<String> deniedPermissions = PermissionChecker.getDeniedPermissions(activity, permissions);
		if (deniedPermissions.size() == 0) {
			return true;
		}

		ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
		return false;
	}
}
