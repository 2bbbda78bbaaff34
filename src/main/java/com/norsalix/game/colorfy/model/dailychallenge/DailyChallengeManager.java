/*
 * Builds the daily challenge calendar. A saved total grows each day by a configured weekday or
 * weekend count, and that many pictures from getMyArtPictures() are laid out day by day from a
 * computed start date. Days are grouped by calendar month, newest month and day first. Today's
 * pictures whose isMyArt() is false become pending: each gets a red dot and a listener that clears
 * it when the picture is finished. Each session start rebuilds everything when a day has passed
 * since the last saved total, and otherwise only re-subscribes today's pictures.
 */
package com.norsalix.game.colorfy.model.dailychallenge;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyChallengeManager {
    private static volatile DailyChallengeManager instance = null;

    /**
     * Newest month group first, and newest day first inside each group; stays null if buildWeeks
     * found no pictures.
     */
    private List<DailyChallengeWeek> weeks;

    /**
     * Pictures of today's update whose isMyArt() is false; each keeps a red dot until it is
     * finished or cleared.
     */
    private List<PictureStatus> pendingPictures = new ArrayList<>();

    /**
     * The listener attached to each pending picture, kept so clearPending can pass it back and so
     * subscribePictures never attaches two.
     */
    private Map<PictureStatus, PictureStatus.StateListener> pendingListeners = new HashMap<>();

    private int weekendCount;

    private int weekdayCount;

    // Can be null
    private DailyChallengeDay today;

    public static DailyChallengeManager getInstance() {
        if (instance == null) {
            synchronized (DailyChallengeManager.class) {
                if (instance == null) {
                    instance = new DailyChallengeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the counts are read before buildWeeks uses them. initDefaults stores the
     * first launch time and base count that computeStartTime and computeAddCount read.
     * subscribePictures runs after buildWeeks has filled the pending list.
     */
    private DailyChallengeManager() {
        weekendCount = ConfigManager.getInt(2, new String[]{"Application", "daily_challenge_weekend_number"});
        weekdayCount = ConfigManager.getInt(1, new String[]{"Application", "daily_challenge_weekday_number"});

        registerSessionListener();
        initDefaults();
        buildWeeks();
        subscribePictures();
    }

    private void registerSessionListener() {
        EventManager.addObserver("hs.app.session.SESSION_START", new EventObserver() {
            @Override
            public void onReceive(String s, EventParams eventParams) {
                // A day or more since the last saved total rebuilds everything. Otherwise, today's
                // pictures are added as pending again, and any without a listener get one.
                int days = getDaysSinceLastAdd();
                if (days > 0) {
                    onSessionRefresh();
                } else {
                    refreshToday();
                }
            }
        });
    }

    private void refreshToday() {
        if (today != null) {
            addPendingPictures(today.getPictures());
            subscribePictures();
        }
    }

    private long getFirstLaunchTime() {
        return SharedPrefsUtil.getLong("first_launch_dc_time", 0);
    }

    public boolean isWithinWeek() {
        int days = AppUtil.daysBetweenInTimeZone(getFirstLaunchTime(), Calendar.getInstance().getTimeInMillis());
        return days < 7;
    }

    private void initDefaults() {
        if (getFirstLaunchTime() == 0) {
            SharedPrefsUtil.putLong("first_launch_dc_time", Calendar.getInstance().getTimeInMillis());
        }

        // A config value of 0 leaves the base at 0, so this check repeats on the next launch.
        if (getBaseCount() == 0) {
            int baseCount = ConfigManager.getInt(5, new String[]{"Application", "daily_challenge_initial_number"});
            SharedPrefsUtil.putInt("first_launck_dc_base_count", baseCount);
        }
    }

    private void buildWeeks() {
        // computeAddCount may save a new total and today's update count before the pictures are
        // laid out.
        int trueAddCount = computeAddCount();
        int weekendCount = getWeekendCount();
        int weekdayCount = getWeekdayCount();

        List<PictureStatus> allPictures = PictureManagerAccess.getPictureManager().getMyArtPictures();
        if (allPictures == null || allPictures.size() == 0) {
            // Without pictures, weeks and today are left as they were.
            return;
        }
        if (trueAddCount > allPictures.size()) {
            trueAddCount = allPictures.size();
        }

        List<DailyChallengeWeek> weekList = new ArrayList<>();
        List<DailyChallengeDay> temWeekDays = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(computeStartTime());

        // This is 0 when the red dot was consumed today, and otherwise the count that
        // computeAddCount stored as today's update.
        int todayCount = isRedDotConsumedToday() ? 0 : getTodayUpdateCount();

        for (int pictureIndex = 0; pictureIndex < trueAddCount; ) {
            int day = isWeekend(calendar) ? weekendCount : weekdayCount;
            int toIndex = pictureIndex + day;
            // The last day may get fewer pictures. With a weekday count of 1, a weekend count of
            // 2, 5 pictures and a Friday start, Friday gets picture 0, Saturday gets 1 and 2, and
            // Sunday gets 3 and 4.
            if (toIndex > trueAddCount) {
                toIndex = trueAddCount;
            }

            List<PictureStatus> dayPictures = new ArrayList<>();
            for (int i = pictureIndex; i < toIndex; ++i) {
                PictureStatus picture = allPictures.get(i);
                picture.setPictureType(PictureStatus.TriggerType.DAILY_CHALLENGE);
                picture.setUnlocked(true);
                dayPictures.add(picture);
            }

            DailyChallengeDay day1 = new DailyChallengeDay(calendar.getTimeInMillis(), dayPictures);

            // A day is today's when all pictures from its start index to the end fit in
            // todayCount. With 10 pictures and todayCount 2, a day starting at index 8 qualifies
            // and one starting at index 7 does not.
            boolean isToday = (trueAddCount - pictureIndex) <= todayCount;
            if (isToday) {
                addPendingPictures(dayPictures);
            }
            pictureIndex = toIndex;
            temWeekDays.add(day1);
            // A group closes on the last day of each calendar month and is dated with that day;
            // the copy lets temWeekDays be reused.
            if (calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Collections.reverse(temWeekDays);
                weekList.add(new DailyChallengeWeek(calendar.getTimeInMillis(), new ArrayList<>(temWeekDays)));
                temWeekDays.clear();
            }

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Days after the last month end form a final group; by this point the calendar is already
        // one day past the last built day.
        if (temWeekDays.size() > 0) {
            Collections.reverse(temWeekDays);
            weekList.add(new DailyChallengeWeek(calendar.getTimeInMillis(), temWeekDays));
        }

        Collections.reverse(weekList);
        weeks = weekList;

        // When todayCount is 0, updateTodayState calls refreshToday, which adds the newest day's
        // pictures as pending if that day is today.
        updateTodayState(todayCount > 0);
    }

    private void updateTodayState(boolean alreadyConsumedRedDot) {
        if (today != null) {
            for (PictureStatus picture : today.getPictures()) {
                picture.setTodayUpdate(false);
            }
        }

        // After both reversals, this is the newest built day. It becomes today only when its date
        // falls on the current date in the time zone.
        DailyChallengeDay mayToday = weeks.get(0).getDays().get(0);
        long recordTime = mayToday.getDateMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        int daysBetween = AppUtil.daysBetweenInTimeZone(recordTime, currentTime);
        if (daysBetween == 0) {
            today = mayToday;
            for (PictureStatus picture : today.getPictures()) {
                picture.setTodayUpdate(true);
            }

            if (!alreadyConsumedRedDot) {
                refreshToday();
            }
        } else {
            today = null;
        }
    }

    private void subscribePictures() {
        // Returns without posting the red dot event when nothing is pending.
        if (pendingPictures == null || pendingPictures.size() == 0) {
            return;
        }

        // Iterates over a copy because the Finished listener removes pictures from
        // pendingPictures.
        List<PictureStatus> temList = new ArrayList<>(pendingPictures);
        for (final PictureStatus pending : temList) {
            // Already created
            if (pending.isMyArt()) {
                continue;
            }

            // Already added
            if (pendingListeners.get(pending) != null) {
                continue;
            }
            // Listen finished
            PictureStatus.StateListener listener = new PictureStatus.StateListener() {
                @Override
                public void onStateChanged(PictureStatus.PictureState state) {
                    if (state == PictureStatus.PictureState.Finished) {
                        pendingPictures.remove(pending);
                        pending.updatePalette(this, null);
                        pending.setRedDot(false);

                        // The tab event here fires only when the last pending picture is finished.
                        if (pendingPictures.size() == 0) {
                            EventManager.post("daily_tab_red_dot_changed");
                        }
                    }
                }
            };

            pendingListeners.put(pending, listener);
            pending.setPalette(listener, null);
            pending.setRedDot(true);
        }
        EventManager.post("daily_tab_red_dot_changed");
    }

    private void onSessionRefresh() {
        resetAndRebuild();
        EventManager.post("daily_challenge_data_changed");
    }

    private void resetAndRebuild() {
        // Old listeners and red dots are dropped before buildWeeks chooses today's pictures again.
        clearPending();
        buildWeeks();
        subscribePictures();
        EventManager.post("daily_tab_red_dot_changed");
    }

    private void clearPending() {
        if (pendingPictures.size() == 0) {
            return;
        }
        for (PictureStatus p : pendingPictures) {
            PictureStatus.StateListener listener = pendingListeners.get(p);
            if (listener == null) {
                continue;
            }

            p.updatePalette(listener, null);
            p.setRedDot(false);
        }
        pendingListeners.clear();
        pendingPictures.clear();
    }

    private int getWeekendCount() {
        return weekendCount;
    }

    private int getWeekdayCount() {
        return weekdayCount;
    }

    private int getBaseCount() {
        return SharedPrefsUtil.getInt("first_launck_dc_base_count", 0);
    }

    public List<DailyChallengeWeek> getWeeks() {
        return weeks;
    }

    private void addPendingPictures(List<PictureStatus> pictures) {
        for (PictureStatus p : pictures) {
            if (p.isMyArt() || pendingPictures.contains(p)) {
                continue;
            }

            pendingPictures.add(p);
        }
    }

    private int getAddedCount() {
        return SharedPrefsUtil.getInt("Add_Daily_Picture_Count_Key", 0);
    }

    private int getDaysSinceLastAdd() {
        long lastSaveTime = SharedPrefsUtil.getLong("last_save_daily_challenge_count_time", 0);
        // Returns 0 when no total has been saved, so a session start with no saved total does not
        // rebuild.
        if (lastSaveTime == 0) {
            return 0;
        }

        return AppUtil.daysBetweenInTimeZone(lastSaveTime, Calendar.getInstance().getTimeInMillis());
    }

    private int computeAddCount() {
        int savedCount = getAddedCount();
        int addAdd;
        // First run: the base count plus today's weekday or weekend count. For example, a base of
        // 5 and a weekday count of 1 give 6, with today's update of 1.
        if (savedCount == 0) {
            int day = isWeekend(Calendar.getInstance()) ? getWeekendCount() : getWeekdayCount();
            addAdd = getBaseCount() + day;

        } else {
            int daysSinceLastSave = getDaysSinceLastAdd();
            if (daysSinceLastSave > 0) {
                addAdd = computeCatchUpCount();
            } else {
                // Zero or negative days since the save return the saved total without writing
                // anything.
                return savedCount;
            }
        }

        // addAdd is stored below as today's update, which buildWeeks uses to pick today's
        // pictures.
        savedCount += addAdd;
        // Save today's update
        SharedPrefsUtil.putInt("today_update_dc_count", addAdd);
        SharedPrefsUtil.putInt("Add_Daily_Picture_Count_Key", savedCount);
        SharedPrefsUtil.putLong("last_save_daily_challenge_count_time", Calendar.getInstance().getTimeInMillis());

        return savedCount;
    }

    private int computeCatchUpCount() {
        int days = getDaysSinceLastAdd();
        long lastSaveTime = SharedPrefsUtil.getLong("last_save_daily_challenge_count_time", 0);
        long milliTemp = lastSaveTime;
        Calendar calendar = Calendar.getInstance();
        int weekendCount = getWeekendCount();
        int weekdayCount = getWeekdayCount();
        int sum = 0;
        // Steps 24 hours from the last save once per elapsed day and adds that date's count. With
        // counts of 2 and 1, a save on Friday checked on Monday gives Saturday and Sunday at 2
        // each plus Monday at 1, for a total of 5.
        while (days > 0) {
            milliTemp += 1000L * 60 * 60 * 24;
            calendar.setTimeInMillis(milliTemp);
            if (isWeekend(calendar)) {
                sum += weekendCount;
            } else {
                sum += weekdayCount;
            }
            days--;
        }

        return sum;
    }

    private long computeStartTime() {
        long firstLaunchTime = getFirstLaunchTime();
        int baseCount = getBaseCount();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firstLaunchTime);
        int dayCount;

        // Walks back from the first launch day, subtracting each earlier day's count until the
        // base is used up, keeping the time of day. With a base of 5, weekday 1, weekend 2 and a
        // Wednesday launch, it subtracts Tuesday 1, Monday 1, Sunday 2 and Saturday 2, so the
        // start is Saturday.
        while (baseCount > 0) {
            cal.add(Calendar.DAY_OF_MONTH, -1);
            dayCount = getDailyCountFor(cal);
            baseCount -= dayCount;
        }

        return cal.getTimeInMillis();
    }

    private int getTodayUpdateCount() {
        return SharedPrefsUtil.getInt("today_update_dc_count", 0);
    }

    public void markRedDotConsumed() {
        SharedPrefsUtil.putLong("last_consume_red_dot_time",
                Calendar.getInstance().getTimeInMillis());
    }

    private boolean isRedDotConsumedToday() {
        long lastTime = SharedPrefsUtil.getLong("last_consume_red_dot_time", 0);
        int days = AppUtil.daysBetweenInTimeZone(lastTime, Calendar.getInstance().getTimeInMillis());
        // True when the time saved by markRedDotConsumed falls on today's date or later.
        return days <= 0;
    }

    public boolean hasPendingPictures() {
        return pendingPictures.size() > 0;
    }

    private boolean isWeekend(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        boolean isSaturday = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return isSaturday;
    }

    private int getDailyCountFor(Calendar calendar) {
        return isWeekend(calendar) ? getWeekendCount() : getWeekdayCount();
    }

    public void clearPendingAndNotify() {
        clearPending();
        EventManager.post("daily_tab_red_dot_changed");
    }

    public DailyChallengeDay getCurrentDay() {
        return today;
    }

    public DailyChallengeDay getTodayOrFirst() {
        if (getCurrentDay() != null) {
            return getCurrentDay();
        }

        List<DailyChallengeWeek> weeks = getWeeks();
        if (weeks == null || weeks.size() == 0) {
            return null;
        }

        DailyChallengeWeek week = weeks.get(0);
        if (week == null || week.getDays() == null || week.getDays().size() == 0) {
            return null;
        }

        return week.getDays().get(0);
    }
}
