/*
 * Builds a confirmation dialog around one picture: subclasses supply the icon, title, message,
 * button texts and the confirm action, and this base loads the picture named by the "id" argument,
 * shows its preview and routes button taps. initData resolves the picture, bindViews looks up the
 * views and attaches the click handler, and setupViews fills them, so setupViews needs both
 * earlier steps to have run. A tap on cancel only dismisses. A tap on confirm runs onConfirm and
 * then the registered listener, and leaves dismissal to the subclass.
 */
package com.norsalix.game.colorfy.dialog2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;

public abstract class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private ScaledImageView previewView;
    private ImageView operateIcon;
    private TextView titleView, contentView, cancelView, confirmView;
    /**
     * Resolved once in initData and read by setupViews and, through getPicture, by subclasses.
     */
    private PictureStatus picture;
    /**
     * Notified only after a confirm tap; cancel never reaches it.
     */
    private ConfirmListener listener;

    public abstract int getIconRes();

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getCancelText();

    public abstract String getConfirmText();

    public abstract void onConfirm();

    public PictureStatus getPicture() {
        return picture;
    }

    @Override
    protected void initData(Bundle argument, Bundle savedInstanceState) {
        // The argument bundle must carry the picture id under "id", as the subclasses' show
        // methods put it there.
        String pid = argument.getString("id");
        picture = PictureManagerAccess.getPictureManager().getPicture(pid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void bindViews(View parent) {
        findViews(parent);
    }

    public void findViews(View parent) {
        previewView = (ScaledImageView) parent.findViewById(R.id.iv);
        operateIcon = (ImageView) parent.findViewById(R.id.ic_operate);
        titleView = (TextView) parent.findViewById(R.id.tv_title);
        contentView = (TextView) parent.findViewById(R.id.tv_content);
        cancelView = (TextView) parent.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        confirmView = (TextView) parent.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        operateIcon.setImageResource(getIconRes());
        titleView.setText(getTitle());
        contentView.setText(getMessage());
        confirmView.setText(getConfirmText());
        cancelView.setText(getCancelText());
        PictureDisplayHelper.showPicture(picture, getContext(), previewView, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // onConfirm runs first, so the listener sees its effects, including any dismissal
                // the subclass has already done.
                onConfirm();
                if (listener != null) {
                    listener.onConfirmed();
                }
                break;
        }
    }

    public void setDismissListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirmed();
    }
}
