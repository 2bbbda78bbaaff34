/*
 * Asks the user to confirm restarting a picture. On confirm it calls redo on the picture's engine,
 * removes a progress listener, closes itself and opens the drawing screen for the same picture.
 * The DrawSource given to show is kept in a static field, so it outlives the dialog and is shared
 * by all instances.
 */
package com.norsalix.game.colorfy.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;

public class RestartPictureDialog extends ConfirmDialog {
    /**
     * Written by every show call before the context check, so a call that shows nothing still
     * replaces the value that an open dialog will use.
     */
    private static Navigator.DrawSource restartCallback;

    public static void show(Context context, String pid, Navigator.DrawSource source, ConfirmListener dismissListener) {
        //create dialog
        RestartPictureDialog dialog = new RestartPictureDialog();
        restartCallback = source;
        Bundle arg = new Bundle();
        arg.putString("id", pid);
        dialog.setArguments(arg);

        if (context instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            // The listener is attached only after show is requested, and is stored only when a
            // dialog is actually shown.
            dialog.setDismissListener(dismissListener);
        }
    }

    @Override
    public void onConfirm() {
        PictureEngine pe = getPicture().getOriginalData();
        pe.redo();
        pe.removeProgressListener((WeakListenerList.Listener) null);

        dismiss();
        // Navigation runs after dismiss() and hands over the shared DrawSource from the latest show()
        // call.
        Navigator.openDrawing(getContext(), getPicture(), restartCallback);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_restart_round;
    }

    @Override
    public String getTitle() {
        // Each text is looked up by key, with the English fallback passed alongside.
        return LocalizationManager.getInstance().translate("100060", "Restart Picture?");
    }

    @Override
    public String getMessage() {
        return LocalizationManager.getInstance().translate("100061", "Picture progress will be lost");
    }

    @Override
    public String getCancelText() {
        return LocalizationManager.getInstance().translate("100062", "Cancel");
    }

    @Override
    public String getConfirmText() {
        return LocalizationManager.getInstance().translate("100063", "Restart");
    }
}
