/*
 * Renders the wide today row: onUpdate draws the picture, formats its unlock date, shows or hides
 * the red dot and fills the EXP text. A click opens the drawing screen only once a picture is
 * bound and its image has loaded, passing the inherited source; the user's own art opens by id.
 * picture, source, context and showRedDotB come from BaseItemView.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.activities.items.BaseItemView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayViewHolder extends BaseItemView {
    private ScaledImageView itemImage;
    private ImageView redDot;
    private TextView dateText;
    private TextView expText;

    public TodayViewHolder(Context context0, View itemView) {
        super(context0, itemView);
        itemImage = (ScaledImageView) itemView.findViewById(R.id.daily_item_image);
        redDot = (ImageView) itemView.findViewById(R.id.daily_today_red_dot);
        dateText = (TextView) itemView.findViewById(R.id.daily_today_date_text);
        expText = (TextView) itemView.findViewById(R.id.daily_today_exp_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawable check keeps taps on an image that is still loading from opening the
                // drawing.
                if (picture != null && itemImage.getDrawable() != null) {
                    EventLogger.logPictureClick(picture, source, true);
                    if(SandBoxConfig.isDoubleClick()){
                        EventLogger.logNewUserLoss("4");
                    }
                    // Own-art pictures open through their id, while others pass the whole
                    // PictureStatus.
                    if (picture.isMyArt()) {
                        Navigator.openDrawingById(context, picture.getPictureId(), source);
                    } else {
                        Navigator.openDrawing(TodayViewHolder.this.context, picture, source);
                    }
                }
            }
        });
    }

    @Override
    protected void onUpdate(final PictureStatus.PictureState newState) {
        PictureDisplayHelper.showPicture(picture, context, itemImage, null);
        bindDate();
        bindRedDot();
        // The translated template gets the paint count as its %s argument; for example, 120 with
        // the "%s EXP" template gives "120 EXP".
        expText.setText(String.format(LocalizationManager.getInstance().translate("200032", "%s EXP"),picture.getPaintCount()));
    }

    private  void bindDate(){
        SimpleDateFormat sdf;
        // Chinese gets a fixed year, month, day pattern with unit characters; other languages use
        // the full month name, day and year in the app's locale.
        if(LocalizationManager.getInstance().isChinese()){
            sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日", Locale.CHINA);
        }else{

            sdf = new SimpleDateFormat("MMMM d, yyyy", LocalizationManager.getInstance().getLocale());
        }
        // getUnlockTime is taken as epoch milliseconds, which is what the Date constructor
        // expects.
        Date date = new Date(picture.getUnlockTime());
        dateText.setText(sdf.format(date));
    }

    private void bindRedDot() {
        // Uses GONE rather than INVISIBLE, so a hidden dot takes no layout space.
        boolean showRedDot = showRedDotB && picture.isNew();
        redDot.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
    }
}
