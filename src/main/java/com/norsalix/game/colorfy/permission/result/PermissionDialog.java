/*
 * Shows a dialog that wraps the given permission text in fixed prefix and suffix strings and
 * offers to open this app's system settings page, the route left once a permission can no longer
 * be requested in-app. The negative button has no listener and only dismisses the dialog.
 */
package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.norsalix.game.colorfy.util.file.provider.PermissionMessages;

public class PermissionDialog {

	public static void showSettingsDialog(final Activity activity, String permissionMessage) {
		String MESSAGE_PREFIX = PermissionMessages.MESSAGE_PREFIX;
		String MESSAGE_SUFFIX = PermissionMessages.MESSAGE_SUFFIX;

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(MESSAGE_PREFIX + permissionMessage + MESSAGE_SUFFIX);
		builder.setPositiveButton(PermissionMessages.POSITIVE_BUTTON_TEXT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens this app's details page in the system settings
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The package URI selects which app's details page opens.
				intent.setData(Uri.parse("package:" + activity.getPackageName()));
				// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back
				// stack and the recents list once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton(PermissionMessages.NEGATIVE_BUTTON_TEXT, null);
		builder.show();
	}
}
