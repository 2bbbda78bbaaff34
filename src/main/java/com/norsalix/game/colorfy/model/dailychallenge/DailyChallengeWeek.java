/*
 * Groups challenge days under one date and names that date's month for display. It uses the
 * Chinese locale when LocalizationManager reports Chinese, and the manager's own locale otherwise.
 * DailyChallengeManager builds one per calendar month, newest day first.
 */
package com.norsalix.game.colorfy.model.dailychallenge;

import com.talsaria.localization.LocalizationManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DailyChallengeWeek {
    private List<DailyChallengeDay> days;
    private Calendar calendar;

    public DailyChallengeWeek(long dateMillis, List<DailyChallengeDay> days) {
        this.calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        this.days = days;
    }

    public List<DailyChallengeDay> getDays() {
        return days;
    }

    public String getMonthName() {
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                LocalizationManager.getInstance().isChinese() ? Locale.CHINA : LocalizationManager.getInstance().getLocale());
    }

}
