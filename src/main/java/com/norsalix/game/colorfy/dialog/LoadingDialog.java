package com.norsalix.game.colorfy.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog of the given theme, shown while a picture is exported.
 */
public class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
