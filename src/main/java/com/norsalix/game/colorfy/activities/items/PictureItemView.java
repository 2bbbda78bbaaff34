/*
 * Binds one picture thumbnail cell. Each update reloads the thumbnail when needed and sets the
 * visibility of the red dot, the my-art badge, the unlock-day label and the new badge from the
 * picture and the flags in BaseItemView. A click logs analytics and opens the picture through
 * Navigator, with the route chosen by runtime and by whether the picture is my art.
 */
package com.norsalix.game.colorfy.activities.items;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.Calendar;

public class PictureItemView extends BaseItemView {
    private ScaledImageView pictureBg;
    private ImageView redDot, badge,newBadge;
    private TextView dailyDay;

    public PictureItemView(Context context, View itemView) {
        super(context, itemView);

        initViews();
    }

    private void initViews() {
        pictureBg = (ScaledImageView) itemView.findViewById(R.id.picture_item_bg);
        redDot = (ImageView) itemView.findViewById(R.id.item_red_dot);
        badge = (ImageView) itemView.findViewById(R.id.picture_item_badge);
        dailyDay = (TextView) itemView.findViewById(R.id.daily_time);
        newBadge=(ImageView) itemView.findViewById(R.id.iv_new);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until a thumbnail is set; onReset clears the drawable on
                // every bind, so a cell that is still loading does nothing.
                if(picture == null || pictureBg.getDrawable() == null){
                    return;
                }
                EventLogger.logPictureClick(picture, source, true);
                if (SandBoxConfig.isDoubleClick()) {
                    EventLogger.logNewUserLoss("4");
                }

                // In the art runtime the route follows the picture's state through openByStatus;
                // otherwise my-art pictures open the record screen by id and all others open
                // drawing.
                if (AppUtil.isArtRuntime()) {
                    Navigator.openByStatus(context, picture, source);
                } else if (picture.isMyArt()) {
                    Navigator.openDrawingById(context, picture.getPictureId(), source);
                } else {
                    Navigator.openDrawing(context, picture, source);
                }
            }
        });
    }

    @Override
    void onReset() {
        super.onReset();
        // Clears the previous picture's thumbnail so a reused cell does not show it while the new
        // one loads.
        pictureBg.setImageDrawable(null);
    }

    @Override
    protected void onUpdate(PictureStatus.PictureState state) {
        // A null state comes from bind, so every fresh bind loads the thumbnail; among later state
        // changes only USER_PAINT_PICTURE reloads it, and the rest refresh badges only.
        boolean shouldLoadThumb = state == null || state == PictureStatus.PictureState.USER_PAINT_PICTURE;
        if (shouldLoadThumb) {
            loadThumbnail();
        }
        updateRedDotPlay();
        updateBadge();
        updateDailyDay();
        // updateRedDotPlay and this call both set redDot, and the later call decides, so
        // reordering these lines changes which rule the dot follows.
        updateRedDotEvent();
        updateNewBadge();
    }

    private void updateNewBadge() {
        if (AppUtil.isArtRuntime()) {
            // In the art runtime a my-art picture never gets the new badge, even when it is
            // started.
            if (showNew && picture.isStarted() && !picture.isMyArt()) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
        } else {
            if (showNew && picture.isStarted()) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }
        }
    }

    private void updateRedDotEvent() {
        // Shown when the daily dot is enabled and the picture has one, or when dot B is enabled
        // and the picture is new; for example hasRedDot false, showRedDotB true and isNew true
        // shows it.
        boolean shouldShowEvent = (hasRedDot && picture.isDailyRedDot()) || (showRedDotB && picture.isNew());
        redDot.setVisibility(shouldShowEvent ? View.VISIBLE : View.GONE);
    }

    private void updateRedDotPlay() {
        boolean shouldShowDot = !picture.isMyArt() && showRedDotB && picture.isUserPaint();
        redDot.setVisibility(shouldShowDot ? View.VISIBLE : View.GONE);
    }

    private void updateBadge() {
        boolean isMyArt = picture.isMyArt();
        badge.setVisibility(isMyArt ? View.VISIBLE : View.GONE);
    }

    private void updateDailyDay() {
        if (!showDaily) {
            dailyDay.setVisibility(View.GONE);
        } else {
            dailyDay.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            // Calendar uses the device's default time zone, so the label is the local day of the
            // unlock time; an unlock time on the 7th shows 7.
            calendar.setTimeInMillis(picture.getUnlockTime());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dailyDay.setText("" + day);
        }
    }

    protected void loadThumbnail() {
        // Fills pictureBg; the click handler stays inert until this has set a drawable.
        PictureDisplayHelper.showPicture(picture,context,pictureBg,null);
    }
}
