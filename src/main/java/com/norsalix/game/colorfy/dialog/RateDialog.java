/*
 * Asks the user to rate the app with a yes button and a no button; each one records the choice as
 * an AutopilotCache value and dismisses the dialog. Creating the dialog already sets the
 * "key_show_rate_dialog" preference and the "app_rate_page_show" value, so both are set even if
 * neither button is tapped. Dismissal is passed on to the inherited dismissListener.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizedTextView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;

public class RateDialog extends BaseDialogFragment implements View.OnClickListener {

    private LocalizedTextView  titleView;
    private LocalizedTextView  contentView;
    private LocalizedTextView  yesView;
    private LocalizedTextView  noView;

    @Override
    protected void initData(Bundle savedInstanceState, Bundle defaultSavedData) {
        // Set as soon as the dialog's data is initialised, not when a button is tapped.
        SharedPrefsUtil.putBoolean("key_show_rate_dialog", true);
        AutopilotCache.setGlobalDouble("app_rate_page_show", 1.0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rate;
    }

    @Override
    protected void bindViews(View root) {
        titleView = (LocalizedTextView) root.findViewById(R.id.tv_title);
        contentView = (LocalizedTextView) root.findViewById(R.id.tv_content);
        yesView = (LocalizedTextView) root.findViewById(R.id.tv_yes);
        noView = (LocalizedTextView) root.findViewById(R.id.tv_no);

        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards every dismissal, whether it comes from a button or from another route, to the
        // listener if one is set.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yes:
                // Yes sets the preference again and records "5_start_rate". No records
                // "cancel_rate" and leaves the preference as initData set it.
                SharedPrefsUtil.putBoolean("key_show_rate_dialog", true);
                EventLogger.doNothing(true);
                AutopilotCache.setGlobalDouble("5_start_rate", 1.0);
                dismiss();
                break;
            case R.id.tv_no:
                EventLogger.doNothing(false);
                AutopilotCache.setGlobalDouble("cancel_rate", 1.0);
                dismiss();
                break;
        }
    }
}
