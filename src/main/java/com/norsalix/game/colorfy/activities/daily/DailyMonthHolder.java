/*
 * Holds the header row of one week section: the text view is looked up once at construction, and
 * bindMonth then writes the week's month name into it, keeping the last bound week.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeWeek;

public class DailyMonthHolder  {

    private View itemView;
    private DailyChallengeWeek month;

    private TextView monthText;

    public DailyMonthHolder(View itemView) {
        this.itemView = itemView;
        bindViews();
    }

    private void bindViews() {
        monthText = (TextView) itemView.findViewById(R.id.daily_month_text);
    }

    public void bindMonth(DailyChallengeWeek month) {
        this.month = month;
        monthText.setText(month.getMonthName());
    }
}
