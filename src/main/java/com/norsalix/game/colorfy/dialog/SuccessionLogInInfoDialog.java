/*
 * Explains the login-streak rewards with seven day slots. Each slot is marked as already
 * collected, today, or later, based on DailyLoginTracker's streak count. Slots beyond the
 * configured number of days are hidden. The only button dismisses the dialog.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.model.DailyLoginTracker;
import com.norsalix.game.colorfy.view.LogInInfoDayItemView;

import java.util.ArrayList;

public class SuccessionLogInInfoDialog extends BaseDialogFragment {

    private String titleText;
    private String messageText;
    private String buttonText;
    private ArrayList<LogInInfoDayItemView> dayViews = new ArrayList<>();
    private TextView titleView;
    private TextView messageView;
    private TextView gotItButton;

    @Override
    protected void initData(Bundle savedInstanceState, Bundle defaultSavedData) {
        // Translated once here and applied to the views in setupViews, after bindViews has found
        // them.
        titleText =  LocalizationManager.getInstance().translate("200037", "Info");
        messageText =  LocalizationManager.getInstance().translate("200044", "You will gain more beautiful pictures if you painting everyday!");
        buttonText =  LocalizationManager.getInstance().translate("300004", "GOT IT");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_succession_log_in_info;
    }

    @Override
    protected void bindViews(View root) {
        // Each slot is stored at the index of its day minus one, so updateDayViews can address day
        // n at n - 1.
        dayViews.add(0, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_1));
        dayViews.add(1, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_2));
        dayViews.add(2, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_3));
        dayViews.add(3, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_4));
        dayViews.add(4, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_5));
        dayViews.add(5, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_6));
        dayViews.add(6, (LogInInfoDayItemView) root.findViewById(R.id.lv_day_7));

        titleView = (TextView) root.findViewById(R.id.tv_dialog_info_title);
        messageView = (TextView) root.findViewById(R.id.tv_dialog_info_message);
        gotItButton = (TextView) root.findViewById(R.id.bt_collect);
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void setupViews() {
        applyTexts();
        updateDayViews();
    }

    private void applyTexts() {
        titleView.setText(titleText);
        messageView.setText(messageText);
        gotItButton.setText(buttonText);
    }

    // Past days, today and later days get different looks; unused slots are hidden
    private void updateDayViews() {
        // For example, a streak of 3 with 5 configured days marks days 1 and 2 as obtained, day 3
        // as today and days 4 and 5 as later, and hides slots 6 and 7. Each item is passed its
        // 1-based day number.
        int cont = DailyLoginTracker.getSuccessionCount();
        int count = DailyLoginTracker.getContiLandCount();
        for (int i = 0; i < 7; i++) {
            if (i < count) {
                if (i < (cont - 1)) {
                    dayViews.get(i).showObtained(i + 1);
                } else if (i == (cont - 1)) {
                    dayViews.get(i).showToday(i + 1);
                } else {
                    dayViews.get(i).showLater(i + 1);
                }
            } else {
                dayViews.get(i).setVisibility(View.GONE);
            }
        }
    }
}
