package com.norsalix.game.colorfy.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;

public class DeletePictureDialog extends ConfirmDialog {
    /**
     * The dialog is shown only when the context is a FragmentActivity. For any other context nothing is shown
     * and dismissListener is never stored.
     */
    public static void show(Context context, String pid, ConfirmListener dismissListener) {
        //create dialog
        DeletePictureDialog dialog = new DeletePictureDialog();
        Bundle arg = new Bundle();
        // ConfirmDialog.initData reads this key to find the picture, so the two keys must stay
        // equal.
        arg.putString("id", pid);
        dialog.setArguments(arg);

        if (context instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
            dialog.setDismissListener(dismissListener);
        }
    }

    @Override
    public void onConfirm() {
        // The engine calls run before dismiss(), so they happen even though the dialog closes right
        // after.
        PictureEngine pe = getPicture().getOriginalData();
        pe.undo();
        pe.removeProgressListener((WeakListenerList.Listener) null);

        dismiss();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_delete_round;
    }

    @Override
    public String getTitle() {
        return LocalizationManager.getInstance().translate("100070", "Delete Picture?");
    }

    @Override
    public String getMessage() {
        return LocalizationManager.getInstance().translate("100071", "Picture progress will be lost");
    }

    @Override
    public String getCancelText() {
        return LocalizationManager.getInstance().translate("100072", "Cancel");
    }

    @Override
    public String getConfirmText() {
        return LocalizationManager.getInstance().translate("100073", "Delete");
    }
}
