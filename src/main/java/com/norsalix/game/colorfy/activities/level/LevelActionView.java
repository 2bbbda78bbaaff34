/*
 * A LinearLayout that passes clicks on its child with id btn to an ActionListener supplied through
 * setClick.
 */
package com.norsalix.game.colorfy.activities.level;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.art.color.number.coloring.book.R;

public class LevelActionView extends LinearLayout implements View.OnClickListener {

    public interface ActionListener {
        void onAction();
    }

    private ActionListener actionListener;

    @Override
    public void onClick(View v) {
        // Both checks must pass, so a click from any other view, or one that comes before
        // setClick, is dropped silently.
        if (v.getId() == R.id.btn && actionListener != null) {
            actionListener.onAction();
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns forwarding off.
     */
    public void setClick(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    protected LevelActionView(Context context) {
        super(context);
    }
}
