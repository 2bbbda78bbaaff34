/*
 * Multi-type list adapter for the level screen. Type 1 items are picture tiles, type 2 are text
 * rows, and type 3 is a daily-challenge card shown in an ad-sized slot. Each holder builds its
 * helper from the int passed to onCreateDefViewHolder, and convert dispatches on each item's type
 * to bind it. The date strings and, on magic runtime, the daily picture are loaded at construction
 * and again whenever setItems replaces the data. A scale-and-fade load animation is installed at
 * construction.
 */
package com.norsalix.game.colorfy.activities.level;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.animation.BaseAnimation;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.activities.items.BaseItemView;
import com.norsalix.game.colorfy.activities.items.PictureItemView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeDay;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LevelMainAdapter extends BaseMultiItemQuickAdapter<LevelItem, LevelMainAdapter.ViewHolder> {

    public LevelMainAdapter(List data) {
        super(data);
        // Maps each item type to its layout: 1 to the picture tile, 2 to the text row, 3 to the ad
        // slot.
        addItemType(1, R.layout.pictureitem);
        addItemType(2, R.layout.item_level_text);
        addItemType(3, R.layout.item_ad_in_levelmain);

        // Taps on the daily card use the daily draw source; regular picture tiles use the main
        // one. Both are built with a null second value.
        dailyChallengeConfig = new Navigator.DrawSource(Navigator.DrawSource.SourceType.LEVEL_DAILY_CHALLENGE, null);
        mainConfig = new Navigator.DrawSource(Navigator.DrawSource.SourceType.LEVEL_MAIN, null);

        loadDates();
        startLoadAnimation();
    }

    /**
     * Controls both whether the load animation is installed and whether addItems does anything.
     */
    private boolean showFirstLoadAnimation = true;
    /**
     * Attached to each item's alpha animator, so isFirstOnly(true) is applied again each time an
     * item's fade ends.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isFirstOnly(true);
        }
    };

    private void startLoadAnimation() {
        if (showFirstLoadAnimation) {
            // With isFirstOnly(true), the library runs the load animation only the first time each
            // position appears.
            isFirstOnly(true);
            openLoadAnimation(new BaseAnimation() {
                @Override
                public Animator[] getAnimators(View view) {
                    // Each item scales from 0 to 1 on both axes while fading in.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

                    alpha.addListener(animatorListener);
                    return new Animator[]{
                            scaleX, scaleY, alpha
                    };
                }
            });
        }
    }

    private String yearText, monthDayText;

    private void loadDates() {
        SimpleDateFormat yearFormat, monthDayFormat;
        Calendar calendar = Calendar.getInstance();

        // Chinese uses year, month and day character formats with the CHINA locale. Other
        // languages use the app locale with the full month name and a two-digit day, in the form
        // "MMMM dd".
        if (LocalizationManager.getInstance().isChinese()) {
            yearFormat = new SimpleDateFormat("yyyy 年", Locale.CHINA);
            monthDayFormat = new SimpleDateFormat("M 月 d 日", Locale.CHINA);
        } else {
            yearFormat = new SimpleDateFormat("yyyy", LocalizationManager.getInstance().getLocale());
            monthDayFormat = new SimpleDateFormat("MMMM dd", LocalizationManager.getInstance().getLocale());
        }

        yearText = yearFormat.format(calendar.getTime());
        monthDayText = monthDayFormat.format(calendar.getTime());

        // Only on magic runtime, dailyLevel becomes the first picture of today's day, or of the
        // first day. It stays unchanged when no such picture exists.
        if (AppUtil.isMagicRuntime()) {
            DailyChallengeDay day = DailyChallengeManager.getInstance().getTodayOrFirst();
            if (day != null) {
                List<PictureStatus> days = day.getPictures();
                if (days != null && days.size() > 0) {
                    dailyLevel = days.get(0);
                }
            }
        }
    }

    private PictureStatus dailyLevel;

    @Override
    protected void convert(ViewHolder viewHolder, LevelItem levelItem) {
        bindItem(viewHolder, levelItem);
    }

    @Override
    protected ViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int layoutId) {
        ViewHolder holder = super.onCreateDefViewHolder(viewGroup, layoutId);
        // The helper built inside the holder depends on this value, so the holder must get it
        // before any bind.
        holder.setItemType(layoutId);

        return holder;
    }

    private Navigator.DrawSource dailyChallengeConfig;
    private Navigator.DrawSource mainConfig;

    public class ViewHolder extends BaseViewHolder {
        private BaseItemView levelItem;
        private LevelItemHolder textItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        private int itemType;

        /**
         * Value 1 builds a PictureItemView with its new badge turned off, and value 2 builds a
         * LevelItemHolder. Any other value builds neither, so bindLevel and bindText must not run
         * on such a holder.
         */
        public void setItemType(int layoutId) {
            this.itemType = layoutId;
            switch (layoutId) {
                case 1:
                    levelItem = new PictureItemView(itemView.getContext(), itemView);
                    levelItem.setShowNew(false);
                    break;
                case 2:
                    textItem = new LevelItemHolder(itemView);
                    break;
            }
        }

        /**
         * Picks the draw source by getType: 1 uses mainConfig and 3 uses dailyChallengeConfig. Any
         * other type binds nothing.
         */
        public void bindLevel(LevelItem levelItem) {
            if (levelItem.getType() == 1) {
                this.levelItem.bind(levelItem.getPicture(), mainConfig);
            } else if (levelItem.getType() == 3) {
                this.levelItem.bind(levelItem.getPicture(), dailyChallengeConfig);
            }
        }

        public void bindText(LevelItem item) {
            textItem.bind(item);
        }
    }

    protected void bindItem(ViewHolder viewHolder, LevelItem levelItem) {
        // Dispatches on getItemType: 1 binds a picture, 2 binds text, and 3 sizes the slot and
        // fills the daily card.
        switch (levelItem.getItemType()) {

            case 1:
                viewHolder.bindLevel(levelItem);
                break;
            case 2:
                viewHolder.bindText(levelItem);
                break;
            case 3: {
                setAdHeight(viewHolder.getConvertView());
                bindDailyAd(viewHolder);
                break;
            }
        }
    }

    private void setAdHeight(View convertView) {
        // The slot's height is two thirds of the screen width; a 1080 px wide screen gives 720 px.
        int screenWidth = AppUtil.getScreenWidth();
        convertView.getLayoutParams().height = screenWidth * 2 / 3;
    }

    /**
     * Hides the ad container and shows the daily layout. The image, EXP text and click handler are set only
     * when dailyLevel exists.
     */
    private void bindDailyAd(ViewHolder holder) {
        holder.setVisible(R.id.container_ad, false);
        holder.setVisible(R.id.layout_daily, true);

        if (dailyLevel != null) {
            ScaledImageView imageView = (ScaledImageView) holder.getView(R.id.iv);
            ImageLoader.loadImage(imageView.getContext(), imageView, dailyLevel.getPictureThumb());

            holder.getView(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDailyClick(v);
                }
            });
            // The EXP line fills the translated "%s EXP" pattern with the picture's paint count.
            holder.setText(R.id.tv_exp, String.format(LocalizationManager.getInstance().translate("200032", "%s EXP"), dailyLevel.getPaintCount()));
        }

        holder.setText(R.id.tv_year, yearText);
        holder.setText(R.id.tv_month_day, monthDayText);

        holder.setText(R.id.tv_button, LocalizationManager.getInstance().translate("400001", "START"));
        holder.setText(R.id.tv_tips, LocalizationManager.getInstance().translate("300006", "Start your daily pixel journey"));
    }

    /**
     * Reached only through the listener set when dailyLevel is non-null. A picture marked as the
     * user's own art is opened by id; any other is opened from the status object.
     */
    private void onDailyClick(View v) {
        if (dailyLevel.isMyArt()) {
            Navigator.openDrawingById(v.getContext(), dailyLevel.getPictureId(), dailyChallengeConfig);
        } else {
            Navigator.openDrawing(v.getContext(), dailyLevel, dailyChallengeConfig);
        }
    }

    /**
     * Swaps in the whole list and announces itemCount new rows starting right after the headers.
     * With 2 headers and an itemCount of 10, positions 2 to 11 are inserted. An itemCount of 0 or
     * less does nothing.
     */
    public void addItems(int itemCount, List<LevelItem> datas) {
        if (showFirstLoadAnimation && itemCount > 0) {
            this.mData = datas;
            notifyItemRangeInserted(getHeaderLayoutCount(), itemCount);
        }
    }

    /**
     * Reloads the date strings and the daily picture before the full rebind, so cards bound
     * afterwards show the current values.
     */
    public void setItems(List<LevelItem> datas) {
        this.mData = datas;
        loadDates();
        notifyDataSetChanged();
    }
}
