/*
 * Shows one recommended picture as a clickable thumbnail with a heart badge. Every constructor
 * inflates the same layout and builds a fixed draw source. setData then binds a picture and shows
 * or hides the badge. It also installs a click handler that calls the optional listener first and
 * logs the click afterwards.
 */
package com.norsalix.game.colorfy.activities.level;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.model.PictureStatus;

public class CompleteRecommendItemView extends FrameLayout {
    private View heartIcon;
    private ScaledImageView imageView;

    public CompleteRecommendItemView(@NonNull Context context) {
        super(context);

        initViews();
    }

    public CompleteRecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CompleteRecommendItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Built once per view with the COMPLETE_RECOMMEND type and an empty string; every logged click
     * reuses it.
     */
    private Navigator.DrawSource clickAction;

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_level_notice_recommend, this);

        heartIcon = findViewById(R.id.iv_ic_heart);
        imageView = (ScaledImageView) findViewById(R.id.iv);
        clickAction = new Navigator.DrawSource(Navigator.DrawSource.SourceType.COMPLETE_RECOMMEND, "");
    }

    public void setData(final PictureStatus item, final OnRecommendClickListener listener) {
        PictureDisplayHelper.showPicture(item, getContext(), imageView, null);
        // The heart is hidden for locked pictures and shown for all others.
        if (item.isLocked()) {
            heartIcon.setVisibility(View.GONE);
        } else {
            heartIcon.setVisibility(View.VISIBLE);
        }

        // Each setData call replaces the handler, so a view that is bound again reports its newest
        // item.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
                openItem(item);
            }
        });
    }

    /**
     * Only logs the click, passing clickAction and true.
     */
    private void openItem(PictureStatus item) {
        EventLogger.logPictureClick(item, clickAction, true);
    }

    public interface OnRecommendClickListener {
        void onItemClick(PictureStatus item);
    }
}
