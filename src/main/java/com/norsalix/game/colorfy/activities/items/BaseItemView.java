/*
 * Holds the shared state of one list cell that shows a PictureStatus: the bound picture, where it
 * was opened from, and flags that subclasses read to draw badges. bind swaps the picture, passing
 * one shared listener to the old picture's updatePalette and the new one's setPalette, then runs
 * onReset and onUpdate(null) so the subclass redraws from scratch. Later state changes reach
 * onUpdate through that listener, which drops them once the hosting Activity is destroyed.
 */
package com.norsalix.game.colorfy.activities.items;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.model.PictureStatus;

public abstract class BaseItemView {
    private final String tag="ItemBaseSubclass";
    protected Context context;
    protected View itemView;
    protected PictureStatus picture;
    protected Navigator.DrawSource source;
    protected boolean hasRedDot = false;
    protected boolean showNew = false;
    protected boolean showDaily = false;
    protected boolean showRedDotB = false;
    protected boolean isSelected = false;

    public BaseItemView(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
    }

    /**
     * Must run before a subclass reads picture; the setters below only store flags, which take
     * effect on the next onUpdate.
     */
    public void bind(PictureStatus pictureStatus, Navigator.DrawSource source) {
        if (picture != null) {
            picture.updatePalette(listener, context);
        }
        this.source = source;
        picture = pictureStatus;
        picture.setPalette(listener, context);

        onReset();
        onUpdate(null);
    }
    /**
     * A single listener object is reused across binds, so the same instance goes to updatePalette
     * on the outgoing picture and setPalette on the incoming one.
     */
    private PictureStatus.StateListener listener=new PictureStatus.StateListener() {
        @Override
        public void onStateChanged(PictureStatus.PictureState state) {
            if(!isAlive())
            {
                return;
            }
            onUpdate(state);
        }
    };

    /**
     * Alive when the context is not an Activity or its Activity is not destroyed; on a destroyed
     * Activity it also passes the listener to the picture's updatePalette, as bind does for an
     * outgoing picture.
     */
    protected boolean isAlive() {
        boolean alive = !(context instanceof Activity) || !((Activity) context).isDestroyed();
        if (!alive) {
            if (picture != null) {
                picture.updatePalette(listener, context);
            }
        }
        return alive;
    }

    public void setHasRedDot(boolean hasRedDot) {
        this.hasRedDot = hasRedDot;
    }

    public void setShowNew(boolean showNew) {
        this.showNew = showNew;
    }

    public void setShowDaily(boolean showDaily) {
        this.showDaily = showDaily;
    }

    public void setShowRedDotB(boolean showRedDotB) {
        this.showRedDotB = showRedDotB;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    protected abstract void onUpdate(PictureStatus.PictureState state);
    /**
     * Package-private hook that bind runs before onUpdate(null); empty by default.
     */
    void onReset(){}
}
