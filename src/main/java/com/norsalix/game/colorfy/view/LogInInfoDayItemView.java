/*
 * Renders one day cell of a seven-day login reward row. Construction inflates the layout and
 * caches the localized labels and the reward list once. A caller then picks one of three states
 * (obtained, today or later); each sets the background, the text colors and the finish mark before
 * bindDay fills in the texts for the given day. Calling another state method later overwrites all
 * of these, so a cell can be switched to a different day or state.
 */
package com.norsalix.game.colorfy.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.model.DailyLoginTracker;

import java.util.List;

public class LogInInfoDayItemView extends ConstraintLayout {

    private ImageView finishMark;
    private ImageView dayBackground;
    private TextView dayNumText;
    private TextView contentText;
    private TextView dayText;
    private String picsLabel;
    private String day1Label;
    private String day2Label;
    private String day3Label;
    private String dayFormat;
    /**
     * Indexed by day minus one in bindDay; its elements are shown through toString.
     */
    private List<?> rewards;

    public LogInInfoDayItemView(Context context) {
        super(context);
        init(context);
    }

    public LogInInfoDayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LogInInfoDayItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.log_in_info_day_item, this);
        finishMark = findViewById(R.id.log_in_info_day_finish);
        dayBackground = findViewById(R.id.iv_day_item_bg);
        dayNumText = findViewById(R.id.log_in_info_day_num);
        contentText = findViewById(R.id.log_in_info_day_content);
        dayText = findViewById(R.id.log_in_info_day_text);
        loadTexts();
    }

    private void loadTexts() {
        // All labels are resolved here, once per view, so each state call only applies cached
        // strings.
        picsLabel = LocalizationManager.getInstance().translate("200047", "pics");
        rewards = DailyLoginTracker.getContiLandTopics();
        day1Label = LocalizationManager.getInstance().translate("200039", "1st Day");
        day2Label = LocalizationManager.getInstance().translate("200040", "2nd Day");
        day3Label = LocalizationManager.getInstance().translate("200041", "3rd Day");
        // Days 4 to 7 share this one pattern, while days 1 to 3 get their own labels.
        dayFormat = LocalizationManager.getInstance().translate("200042", "%sth Day");
    }

    /**
     * Unlike the other two states, the day label here takes the background color while the number
     * and content take the finish color.
     */
    public void showObtained(int dayNum) {
        finishMark.setVisibility(VISIBLE);
        dayBackground.setBackgroundResource(R.drawable.log_in_info_day_item_obtain);
        dayNumText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_finish_text_color));
        contentText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_finish_text_color));
        dayText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_bg_color));
        bindDay(dayNum);
    }

    public void showToday(int dayNum) {
        // Hiding the mark matters when a cell that was shown as obtained is switched to another
        // state.
        finishMark.setVisibility(GONE);
        dayBackground.setBackgroundResource(R.drawable.log_in_info_day_item_today);
        dayNumText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        contentText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        dayText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_today_text_color));
        bindDay(dayNum);
    }

    public void showLater(int dayNum) {
        finishMark.setVisibility(GONE);
        dayBackground.setBackgroundResource(R.drawable.log_in_info_day_item_later);
        dayNumText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        contentText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        dayText.setTextColor(getResources().getColor(R.color.log_in_info_day_item_later_text_color));
        bindDay(dayNum);
    }

    /**
     * dayNum selects list index dayNum - 1, so day 5 shows rewards.get(4) with a label built from
     * dayFormat. The list must hold at least dayNum entries, and any value outside 1 to 7 leaves
     * all three texts as they were.
     */
    private void bindDay(int dayNum) {
        switch (dayNum) {
            case 1:
                dayNumText.setText(rewards.get(0).toString());
                contentText.setText(picsLabel);
                dayText.setText(day1Label);
                break;
            case 2:
                dayNumText.setText(rewards.get(1).toString());
                contentText.setText(picsLabel);
                dayText.setText(day2Label);
                break;
            case 3:
                dayNumText.setText(rewards.get(2).toString());
                contentText.setText(picsLabel);
                dayText.setText(day3Label);
                break;
            case 4:
                dayNumText.setText(rewards.get(3).toString());
                contentText.setText(picsLabel);
                // replace swaps the literal placeholder rather than calling String.format, so with
                // the pattern passed above day 4 reads as 4th Day.
                dayText.setText(dayFormat.replace("%s", "4"));
                break;
            case 5:
                dayNumText.setText(rewards.get(4).toString());
                contentText.setText(picsLabel);
                dayText.setText(dayFormat.replace("%s", "5"));
                break;
            case 6:
                dayNumText.setText(rewards.get(5).toString());
                contentText.setText(picsLabel);
                dayText.setText(dayFormat.replace("%s", "6"));
                break;
            case 7:
                dayNumText.setText(rewards.get(6).toString());
                contentText.setText(picsLabel);
                dayText.setText(dayFormat.replace("%s", "7"));
                break;
            // Out-of-range days still get the state's background and colors set by the caller,
            // only no new text.
            default:
                break;
        }
    }

}
