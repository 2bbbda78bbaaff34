/*
 * Asks the user whether to retry opening a picture after a network error. The picture id and draw
 * source are kept in static fields set by setPendingPicture before the dialog is shown, so every
 * instance shares them. Yes opens that picture for drawing with the stored source and clears the
 * id; no only dismisses. The static consumed flag is reset to false whenever views are bound, and
 * this class never sets it to true.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizedTextView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;

public class NetworkErrorDialog extends BaseDialogFragment implements View.OnClickListener {
    private LocalizedTextView titleText;
    private LocalizedTextView contentText;
    private LocalizedTextView yesText;
    private LocalizedTextView noText;

    /**
     * Static fields outlive the dialog instance; the id stays set until a yes click uses it.
     */
    private static String pendingPicId;
    private static Navigator.DrawSource listener;
    private static boolean consumed;
    public static void setPendingPicture(String id, Navigator.DrawSource drawSource) {
        pendingPicId = id;
        listener = drawSource;


    }
    public static boolean isConsumed() {
        return consumed;
    }
    public static void setConsumed(boolean consumed) {
        NetworkErrorDialog.consumed = consumed;
    }

    @Override
    protected void bindViews(View view) {
        bindViews4(view);
    }

    public void bindViews4(View view) {
        // Each newly bound dialog starts with consumed cleared.
        setConsumed(false);
        titleText = (LocalizedTextView) view.findViewById(R.id.tv_title);
        contentText = (LocalizedTextView) view.findViewById(R.id.tv_content);
        yesText = (LocalizedTextView) view.findViewById(R.id.tv_yes);
        yesText.setOnClickListener(this);
        noText = (LocalizedTextView) view.findViewById(R.id.tv_no);
        noText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_network_error;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                dismiss();
                break;
            case R.id.tv_yes:
                confirmRetry();
                break;
        }
    }

    /**
     * A null or empty id skips navigation but still dismisses. Clearing the id after use means a
     * second yes without a new setPendingPicture call only dismisses. The stored source is not
     * cleared.
     */
    private void confirmRetry() {
        if (!TextUtils.isEmpty(pendingPicId)) {
            PictureStatus picture = PictureManagerAccess.getPictureManager().getPicture(pendingPicId);
            Navigator.openDrawing(getContext(), picture, listener);
            pendingPicId = null;
        }
        dismiss();
    }


    @Override
    protected void setupViews() {

    }
}
