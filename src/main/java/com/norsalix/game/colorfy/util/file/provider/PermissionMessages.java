package com.norsalix.game.colorfy.util.file.provider;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * The request code of the storage permission and the texts of the dialog that sends the user to
 * the system settings for permissions that can no longer be asked for.
 */
public class PermissionMessages {

    public static final int STORAGE = 1;

    public static final String MESSAGE_PREFIX = "Please allow the permissions for ";
    public static final String MESSAGE_SUFFIX = " in Settings, otherwise the app will not work properly.";
    public static final String POSITIVE_BUTTON_TEXT = "Settings";
    public static final String NEGATIVE_BUTTON_TEXT = "Cancel";

    private static PermissionMessages instance;

    public static PermissionMessages getInstance() {
        if (instance == null) {
            instance = new PermissionMessages();
        }
        return instance;
    }

    /**
     * Names each permission once, e.g. "storage" for both the read and write storage permissions.
     */
    public String buildMessage(List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = getName(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    private String getName(String permission) {
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "storage";
        }
        return permission.substring(permission.lastIndexOf('.') + 1);
    }
}
