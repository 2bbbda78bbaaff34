/*
 * Shows the daily challenge page as a 2-column grid. loadItems flattens DailyChallengeManager's
 * today pictures and weeks into DailyEntry rows, and setupAdapter hands them to DailyAdapter with
 * a span lookup and a spacing decoration; a "daily_challenge_data_changed" event rebuilds the
 * list, the spacing and the adapter data. Scrolling, resume and becoming visible all call
 * checkVisibleRange, which queues a delayed message for each picture that newly entered view, and
 * the handler counts and logs one impression when a message fires. pendingIds holds the ids seen
 * at the last check so a picture still on screen is not queued again.
 */
package com.norsalix.game.colorfy.activities.daily;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeDay;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeWeek;
import com.norsalix.game.colorfy.stats.GameStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyFragment extends Fragment {

    private RecyclerView recyclerView;
    private DailyAdapter adapter;
    private GridLayoutManager layoutManager;
    private com.norsalix.game.colorfy.activities.daily.DailySpacingDecoration spacingDecoration;
    /**
     * One list instance is shared by the adapter, the span lookup and the spacing decoration. The
     * change listener replaces it and then passes the new list to the decoration and the adapter,
     * while the span lookup reads this field directly.
     */
    private List<com.norsalix.game.colorfy.activities.daily.DailyEntry> items;
    private final int spanCount = 2;

    private EventObserver dataChangeListener = new EventObserver() {

        @Override
        public void onReceive(String s, EventParams eventParams) {
            // Order matters: items must be replaced before updateSpacing builds the new decoration
            // from it, and setData then redraws with both in place.
            items = loadItems();
            updateSpacing();
            adapter.setData(items);
        }
    };

    public DailyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.daily_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            checkVisibleRange();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Per-frame checks are skipped while a fling settles; the change to idle calls
            // onScrollStateChanged, which checks again.
            if (DailyFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                checkVisibleRange();
            }
        }
    };

    private void checkVisibleRange() {
        // The layout manager is only set in initViews, so calls that arrive before the view exists
        // do nothing.
        if (layoutManager == null)
            return;
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        reportVisibleRange(firstVisibleItemPos, lastVisibleItemPos);
    }

    /**
     * Delay in milliseconds before a visible picture counts as an impression, read from
     * ConfigManager under Application/position_event_new_ui and defaulting to 500.
     */
    private int positionEventDelay = ConfigManager.getInt(500, new String[]{"Application", "position_event_new_ui"});
    /**
     * Picture ids visible at the previous check; only the keys are used, and every value is "id".
     */
    private Map<String, String> pendingIds = new HashMap<>();

    private void reportVisibleRange(int firstVisibleItemPos, int lastVisibleItemPos) {
        // findFirst/LastVisibleItemPosition return -1 when nothing is laid out, and that case is
        // rejected here along with a hidden page.
        if (!visible || firstVisibleItemPos < 0 || lastVisibleItemPos < 0) {
            return;
        }
        reportItemImpressions(firstVisibleItemPos, lastVisibleItemPos);
    }

    // Schedules a delayed impression event for each picture that became visible since the last check.
    private void reportItemImpressions(int firstVisibleItemPos, int lastVisibleItemPos) {
        Map<String, String> newPendingIds = new HashMap<>();
        try {
            // Clamps the range to the list; for example, a last visible position of 12 with 10
            // items becomes 9.
            if (lastVisibleItemPos >= items.size()) {
                lastVisibleItemPos = items.size() - 1;
            }
            for (int i = firstVisibleItemPos; i <= lastVisibleItemPos; i++) {
                com.norsalix.game.colorfy.activities.daily.DailyEntry.ItemType type = items.get(i).getType();
                if (type == com.norsalix.game.colorfy.activities.daily.DailyEntry.ItemType.PICTURE_ITEM || type == com.norsalix.game.colorfy.activities.daily.DailyEntry.ItemType.TODAY_ITEM) {
                    PictureStatus status = items.get(i).getPicture();
                    // Every visible picture goes into the new set whether or not a message is
                    // sent, so it is skipped at the next check while it stays in view.
                    newPendingIds.put(status.getPictureId(), "id");
                    // A message is queued only for an id that was not visible last time and a
                    // position with no message pending. message.what holds the position, so two
                    // ids at one position within the delay give one message. For example, if
                    // positions 4 to 7 are visible and 4 and 5 were visible before, only 6 and 7
                    // get messages.
                    if (!pendingIds.containsKey(status.getPictureId()) && !messageHandler.hasMessages(i)) {
                        Message message = Message.obtain();
                        message.what = i;
                        message.obj = status.getPictureId();
                        messageHandler.sendMessageDelayed(message, positionEventDelay);
                    }
                }
            }
            // Ids that left view drop out here, so scrolling back to them later queues a new
            // impression; a message already queued still fires after the delay.
            pendingIds = newPendingIds;
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the set empty, every picture on screen counts as new at the next check.
        pendingIds.clear();
    }

    /**
     * Runs once per delivered message, counting one picture and logging its id with "Page_Daily"
     * as the source; returning true marks the message handled.
     */
    private MessageHandler messageHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            GameStats.incrementPictureCount();
            Map<String, String> args = new HashMap<>();
            args.put("id", (String) message.obj);
            args.put("source", "Page_Daily");
            GameStats.addEvent(args);
            return true;
        }
    });

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.daily_recycle_view);
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();
        // Registered with the view and removed only in onDestroy, so data events that arrive while
        // the fragment is stopped still rebuild the list.
        EventManager.addObserver("daily_challenge_data_changed", dataChangeListener);
    }

    private void setupAdapter() {
        items = loadItems();
        adapter = new DailyAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // The lookup reads the items field at call time, so it follows each replacement of the
        // list.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return items.get(i).getSpanSize();
            }
        });
        updateSpacing();
    }

    private void updateSpacing() {
        int spacing;
        // Spacing scales with screen width, with a larger factor on large screens; for example, a
        // 1080 px wide phone gets (int)(1080 × 0.04666…) = 50 px.
        if (AppUtil.isLargeScreen()) {
            spacing = (int) (AppUtil.getScreenWidth() * 0.0556640625);
        } else {
            spacing = (int) (AppUtil.getScreenWidth() * 0.04666666666666667);
        }
        // RecyclerView adds the offsets of all its decorations together, so the old one is removed
        // before the new one is added.
        if (spacingDecoration != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new com.norsalix.game.colorfy.activities.daily.DailySpacingDecoration(items, spacing, spacing, spacing, spacing);
        recyclerView.addItemDecoration(spacingDecoration);
    }

    /**
     * Builds rows in display order: today's pictures first as wide TODAY_ITEM rows, then for each
     * week a header and its pictures. Returns an empty list when the manager has no weeks, even if
     * today has pictures.
     */
    private List<com.norsalix.game.colorfy.activities.daily.DailyEntry> loadItems() {
        List<com.norsalix.game.colorfy.activities.daily.DailyEntry> result = new ArrayList<>();
        List<DailyChallengeWeek> weeks = DailyChallengeManager.getInstance().getWeeks();
        if (weeks == null) {
            return result;
        }
        DailyChallengeDay today = DailyChallengeManager.getInstance().getCurrentDay();
        if (today != null) {
            for (PictureStatus picture : today.getPictures()) {
                result.add(new com.norsalix.game.colorfy.activities.daily.DailyEntry(picture));
            }
        }
        for (DailyChallengeWeek month : weeks) {
            // Weeks without days add no header.
            if (month.getDays() == null || month.getDays().size() == 0) {
                continue;
            }
            // A week whose only day is today is skipped, since that day already appears at the top
            // and the header would stand alone.
            if (month.getDays().size() == 1 && month.getDays().get(0).equals(today)) {
                continue;
            }
            result.add(new com.norsalix.game.colorfy.activities.daily.DailyEntry(month));
            // i restarts at 0 for each week, so the decoration's parity check starts every section
            // in the first column; for example, a week with 3 pictures gives indices 0, 1 and 2.
            int i = 0;
            for (DailyChallengeDay day : month.getDays()) {
                // Today's pictures already appear above, so that day is left out here without
                // advancing i.
                if (day.equals(today)) {
                    continue;
                }
                for (PictureStatus picture : day.getPictures()) {
                    result.add(new com.norsalix.game.colorfy.activities.daily.DailyEntry(picture, i));
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Mirrors the last setUserVisibleHint value; impressions are reported only while it is true.
     */
    private boolean visible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            // The red dot is consumed only when switching to this page from another one, not on
            // repeated visible hints while already on it.
            if (PageTracker.getCurrentPage() != PageTracker.PageType.DAILY) {
                DailyChallengeManager.getInstance().markRedDotConsumed();
            }
            PageTracker.setCurrentPage(PageTracker.PageType.DAILY);
            checkVisibleRange();
        } else {
            // Hiding the page cancels every queued impression message and forgets the visible ids,
            // so pictures count again when the page returns.
            messageHandler.removeCallbacksAndMessages(null);
            pendingIds.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // pendingIds was cleared in onStop, so pictures on screen are queued again here.
        checkVisibleRange();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        EventManager.removeObserver("daily_challenge_data_changed", dataChangeListener);
        super.onDestroy();
    }

}
