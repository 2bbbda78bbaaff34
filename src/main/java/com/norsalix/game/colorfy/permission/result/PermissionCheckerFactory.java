package com.norsalix.game.colorfy.permission.result;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.norsalix.game.colorfy.util.file.provider.PermissionMessages;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckerFactory implements PermissionResultHandler {

	private static PermissionCheckerFactory instance;

	public static PermissionCheckerFactory getInstance() {
		if (instance == null) {
			instance = new PermissionCheckerFactory();
		}
		return instance;
	}

	@Override
	public boolean handleResult(Activity activity, final String[] permissions, int[] grantResults) {
		boolean allGranted = grantResults.length > 0;
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}

		if (allGranted) {
			return true;
		} else {
			// 取回被 reject 的 Permission
			List<String> deniedPermissions = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				// 判断是否选择了 永久 reject 该 Permission
				boolean isNotAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
				// Only refused permissions that can no longer be asked for in-app are collected, because
				// the settings page is the only way left to grant them.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !isNotAgain) {
					deniedPermissions.add(permissions[i]);
				}
			}

			if (deniedPermissions.size() > 0) {
				PermissionDialog.showSettingsDialog(activity, PermissionMessages.getInstance().buildMessage(deniedPermissions));
			}

			return false;
		}
	}
}
