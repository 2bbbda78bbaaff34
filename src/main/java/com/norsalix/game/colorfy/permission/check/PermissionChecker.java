/*
 * Filters a permission array down to those the context does not currently hold, keeping input
 * order and duplicates; an empty array gives an empty list.
 */
package com.norsalix.game.colorfy.permission.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
	public static List<String> getDeniedPermissions(Context context, String[] permissions) {
		List<String> deniedPermissions = new ArrayList<String>();

		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				deniedPermissions.add(permission);
			}
		}

		return deniedPermissions;
	}
}
