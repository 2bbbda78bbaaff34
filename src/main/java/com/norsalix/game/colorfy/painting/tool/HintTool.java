/*
 * Implements the hint booster by tracking a counter and forwarding its count changes to the base
 * class's filled listeners. attach() lazily creates the counter and registers this tool, and it
 * must run before reset(). Every setActive call, whether switching on or off, also fires the
 * complete listener.
 */
package com.norsalix.game.colorfy.painting.tool;

import com.norsalix.game.colorfy.painting.booster.HintCounter;

public class HintTool extends PaintTool implements HintCounter.HintCountListener {
    private HintCounter hintController;
    private CompleteListener completeListener;

    public ToolType getType() {
        return ToolType.Hint;
    }

    public void attach() {
        if (hintController == null) {
            hintController = new HintCounter();
        }
        hintController.setListener(this);
    }

    @Override
    public void setFilledListener(FilledListener listener) {
        addFilledListener(listener);
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public void onHintCountChanged(int hintCount) {
        // Listeners receive the hint count as the onFilled argument.
        notifyFilled(hintCount);
    }

    public void reset() {
        hintController.unregister();
    }
}
