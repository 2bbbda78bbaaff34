/*
 * Shows the levels page as a two-column grid where each level gets a full-width title row, then
 * its pictures, with optional full-width banner rows around groups. loadLevels builds the flat
 * LevelItem list on a background thread, then passes it to showLevels on the main thread, which
 * updates the adapter, footers and spacing decoration. The listener registered in the constructor
 * sets dataReady when the picture groups change, and onResume or setAdsHidden reload only then.
 * Scrolling and visibility changes feed two delayed message handlers that log row impressions and
 * per-picture impressions once items stay on screen long enough.
 */
package com.norsalix.game.colorfy.activities.level;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaria.ad.AdDisplay;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.LevelRefreshMonitor;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.levelup.LevelUpPictureManager;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureRepository;
import com.norsalix.game.colorfy.stats.GameStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LevelFragment extends Fragment {

    private RecyclerView recyclerView;
    private LevelMainAdapter adapter;
    private List<LevelItem> levelItems = new ArrayList<>();
    private LevelSpacingDecoration decoration;
    /**
     * Number of level groups between progress banners. onCreate replaces it from config before any
     * list is built, and buildLevelItems uses it as a modulus, so it must be at least 1.
     */
    private int cardAppearLevel = 2;
    private boolean destroyed = false;
    /**
     * Set by pictureListener when the picture groups change and cleared when a load result reaches
     * the main thread, so each change triggers at most one reload.
     */
    private boolean dataReady = false;
    private WeakListenerList.Listener pictureListener = new WeakListenerList.Listener() {
        @Override
        public void onNotify() {
            dataReady = true;
        }
    };
    /**
     * While true, shouldReloadData refuses to reload, which holds the current list in place until
     * setAdsHidden(false).
     */
    private boolean adsHidden = false;
    /**
     * Mirrors the last user-visible hint; loadVisibleRange logs nothing while this is false.
     */
    private boolean visible = false;

    /**
     * Registered on construction and removed again in onDestroy().
     */
    public LevelFragment() {
        // Registering here rather than in onCreate lets changes made before the view exists still
        // set dataReady; onDestroy removes the listener.
        LevelUpPictureManager.getInstance().addObserver(pictureListener);
    }

    private void readCardAppearLevel() {
        cardAppearLevel = ConfigManager.getInt(3, new String[]{"Application", "Card_Appear_Level"});
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readCardAppearLevel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.auto_refresh_main_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.refresh_main_recycle_view);
        // The grid has two spans; LevelItem.getSpanSize decides whether an entry takes one or
        // both.
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The link view is inflated before setupAdapter because addEndTips later attaches it as a
        // footer.
        addLinkLayout(inflater);
        setupEmptyView(view);
        setupAdapter();
        return view;
    }

    private void setupEmptyView(View rootView) {

    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        visible = visibleToUser;
        if (visibleToUser) {
            PageTracker.setCurrentPage(PageTracker.PageType.LEVEL);
            checkVisibleRange();
        } else {
            // Leaving the page drops pending picture impressions and forgets which ids were
            // counted, so visible pictures are counted again when the page returns.
            pictureHandler.removeCallbacksAndMessages(null);
            preloadedIds.clear();
        }
    }

    private void loadLevels() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on the repository's background thread; only the finished list crosses to
                // the main thread.
                LinkedHashMap<Integer, List<PictureStatus>> groups = LevelUpPictureManager.getInstance().getAllPictureGroups();
                final List<LevelItem> items = buildLevelItems(groups);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // dataReady is cleared and the refresh monitor marked shown even when the
                        // fragment is already destroyed; only the display step is skipped.
                        dataReady = false;
                        LevelRefreshMonitor.getInstance().shown = true;
                        if (destroyed) return;
                        showLevels(items);
                    }
                });
            }
        };
        PictureRepository pictureManager = PictureManagerAccess.getPictureManager();
        pictureManager.runInBackground(task);
    }

    /**
     * Flattens the groups in map iteration order. Each group adds a title, then one ITEM per
     * picture carrying its index inside the group. A carousel banner goes before the very first
     * title when that reward is ready. A progress banner follows every cardAppearLevel-th group:
     * with cardAppearLevel 3 and five groups, only group index 2 is followed by one. An empty
     * group adds no title.
     */
    private List<LevelItem> buildLevelItems(Map<Integer, List<PictureStatus>> groups) {
        List<LevelItem> items = new ArrayList<>();
        int groupIndex = 0;
        for (Map.Entry<Integer, List<PictureStatus>> group : groups.entrySet()) {
            int level = group.getKey();
            List<PictureStatus> list = groups.get(level);
            for (int i = 0; i < list.size(); i++) {
                // Evaluated on every iteration but can only pass at the first picture of the first
                // group.
                if (AdDisplay.isRewardReady("Home_Carousel") && (groupIndex == 0 && i == 0)) {
                    items.add(createAdBanner());
                }
                PictureStatus status = list.get(i);
                if (i == 0) {
                    // The first picture's paint count becomes the title's sectionIndex.
                    items.add(new LevelItem(level, status.getPaintCount()));
                }
                // The index within the group lets LevelSpacingDecoration pick the column from its
                // parity, because each group starts on a fresh row after its full-width title.
                items.add(new LevelItem(status, i));
            }
            if (AdDisplay.isRewardReady("Home_Process") && (groupIndex + 1) % cardAppearLevel == 0) {
                items.add(createAdBanner());
            }
            groupIndex++;
        }
        return items;
    }

    private LevelItem createAdBanner() {
        return new LevelItem(LevelItem.BANNER);
    }

    private GridLayoutManager layoutManager;
    private final int spanCount = 2;

    private void setupAdapter() {
        // Runs before the adapter exists. Its result is posted to the main thread, which is busy
        // in onCreateView until the adapter is assigned.
        loadLevels();
        adapter = new LevelMainAdapter(levelItems);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                LevelItem item = (LevelItem) adapter.getItem(position);
                return item.getSpanSize();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private View linkView;

    /**
     * showLevels calls this only while no footer exists, so the end notice and then the link view
     * are added once.
     */
    private void addEndTips() {
        View endTips = LayoutInflater.from(getContext()).inflate(R.layout.home_end_tips_layout, null);
        ((TextView) endTips.findViewById(R.id.home_end_tips_text)).setText(LocalizationManager.getInstance().translate("500010", "New pictures will be unlocked when level up."));
        adapter.addFooterView(endTips);
        adapter.addFooterView(linkView);
    }

    /**
     * Gaps scale with screen width: a 1080-pixel small screen gives 1080 × 0.04666… = 50, and a
     * 1024-pixel large screen gives 1024 × 0.0556640625 = 57. The old decoration is removed first
     * so offsets don't stack on reloads. The new one is built over levelItems, which showLevels
     * sets before calling this.
     */
    private void updateItemDecoration() {
        int topSpace;
        int sideSpace;
        int bottomSpace;
        int middleSpace;
        if (AppUtil.isLargeScreen()) {
            middleSpace = (int) (AppUtil.getScreenWidth() * 0.0556640625);
            topSpace = middleSpace;
            sideSpace = middleSpace;
            bottomSpace = middleSpace;
        } else {
            middleSpace = (int) (AppUtil.getScreenWidth() * 0.04666666666666667);
            topSpace = middleSpace;
            sideSpace = middleSpace;
            bottomSpace = middleSpace;
        }
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
        decoration = new LevelSpacingDecoration(levelItems, topSpace, sideSpace, middleSpace, bottomSpace);
        recyclerView.addItemDecoration(decoration);
    }

    private void addLinkLayout(LayoutInflater inflater) {
        // Inflated with no parent so it can later be attached as an adapter footer.
        linkView = inflater.inflate(R.layout.main_link_layout, null);
        linkView.findViewById(R.id.btn_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ConfigManager.getString("https://colorbook.example/", new String[]{"Application", "MAGIC_ARTS", "PrivacyPolicyURL"});
                AppUtil.openUrl(getContext(), url);
            }
        });
        linkView.findViewById(R.id.btn_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = ConfigManager.getString("https://colorbook.example/terms-of-service.html", new String[]{"Application", "MAGIC_ARTS", "TermsOfServiceURL"});
                AppUtil.openUrl(getContext(), url);
            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            // Runs on every state change, including when scrolling stops, so a fling still gets a
            // visibility check where it ends.
            checkVisibleRange();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Skipped while the list settles after a fling; the state-change callback covers the
            // final position.
            if (LevelFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                checkVisibleRange();
            }
            if (LevelFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                // Rows are counted after the headers. For example, with layoutManager.getSpanCount() at 2, no
                // header and position 5, the row is 2.
                int startRow = (firstVisiblePos - adapter.getHeaderLayoutCount()) / layoutManager.getSpanCount();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                int endRow = (lastVisiblePos - adapter.getHeaderLayoutCount()) / layoutManager.getSpanCount();
                onVisibleRangeChanged(startRow, endRow);
            }
        }
    };
    private int firstVisibleRow = -1;
    private int lastVisibleRow = -1;

    private void checkVisibleRange() {
        // layoutManager exists only after onCreateView, while setUserVisibleHint can be called
        // earlier.
        if (layoutManager == null) return;
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        loadVisibleRange(firstPosition, lastPosition);
    }

    // Schedules row impressions for newly visible rows and cancels pending ones that scrolled away
    private void onVisibleRangeChanged(int firstRow, int lastRow) {
        if (firstRow == firstVisibleRow && lastVisibleRow == lastRow) return;
        // -1 in both fields means no range has been seen yet, so the first range is scheduled with
        // nothing to cancel.
        if (firstVisibleRow == -1 && lastVisibleRow == -1) {
            firstVisibleRow = firstRow;
            lastVisibleRow = lastRow;
            scheduleRows(firstVisibleRow, lastVisibleRow);
        } else {
            scheduleRows(firstRow, lastRow);
            // A downward move cancels rows that left at the top; otherwise rows below the new last
            // row are cancelled. For old rows 0–3 and new rows 2–5, rows 2–5 are scheduled,
            // skipping any already reported or pending, and rows 0–1 are cancelled.
            if (firstRow >= firstVisibleRow) {
                cancelRows(firstVisibleRow, firstRow - 1);
            } else {
                cancelRows(lastRow + 1, lastVisibleRow);
            }
            firstVisibleRow = firstRow;
            lastVisibleRow = lastRow;
        }
    }

    private void loadVisibleRange(int firstVisiblePos, int lastVisiblePos) {
        if (!visible) return;
        // Negative positions mean nothing is laid out yet.
        if (firstVisiblePos < 0 || lastVisiblePos < 0) return;
        preloadPictures(firstVisiblePos, lastVisiblePos);
    }

    /**
     * Rows whose impression has been logged; once here, a row is never scheduled again for the
     * life of the fragment.
     */
    private List<Integer> reportedRows = new ArrayList<>();

    private void scheduleRows(int firstVisibleRow, int lastVisibleRow) {
        for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
            // The message's what value is the row number, so hasMessages prevents a second pending
            // message for the same row.
            if (!reportedRows.contains(i) && !rowHandler.hasMessages(i)) {
                rowHandler.sendEmptyMessageDelayed(i, positionEventDelay);
            }
        }
    }

    private void cancelRows(int firstRow, int lastRow) {
        for (int i = firstRow; i <= lastRow; i++) {
            rowHandler.cancel(i);
        }
    }

    /**
     * The configured number is in seconds: 3 becomes a 3000 ms wait before a row impression is
     * logged.
     */
    private int positionEventDelay = ConfigManager.getInt(3, new String[]{"Application", "position_event_new_ui"}) * 1000;
    /**
     * Reads the same config key as positionEventDelay but uses the number directly as
     * milliseconds.
     */
    private int preloadDelay = ConfigManager.getInt(500, new String[]{"Application", "position_event_new_ui"});

    /**
     * Picture ids counted in the previous visible range; replaced on each pass so an id that
     * scrolls out and back is counted again.
     */
    private Map<String, String> preloadedIds = new HashMap<>();

    /**
     * For each visible ITEM not already counted or pending, posts a delayed message whose what is
     * its list position and whose obj is its picture id.
     */
    private void preloadPictures(int firstVisiblePos, int lastVisiblePos) {
        Map<String, String> currentIds = new HashMap<>();
        try {
            int firstPos = firstVisiblePos;
            int lastPos = lastVisiblePos;
            // Clamps the end to the list, since the layout can report positions for footers past
            // the last item.
            if (lastPos >= levelItems.size()) lastPos = levelItems.size() - 1;
            for (firstPos = firstVisiblePos; firstPos <= lastPos; firstPos++) {
                LevelItem item = levelItems.get(firstPos);
                if (item.getItemType() == LevelItem.ITEM) {
                    PictureStatus status = levelItems.get(firstPos).getPicture();
                    currentIds.put(status.getPictureId(), "id");
                    // Counted in the previous pass, so it is carried into currentIds but not
                    // posted again.
                    if (preloadedIds.containsKey(status.getPictureId())) {
                        continue;
                    }
                    if (pictureHandler.hasMessages(firstPos)) {
                        continue;
                    }
                    Message msg = Message.obtain();
                    msg.what = firstPos;
                    msg.obj = status.getPictureId();
                    pictureHandler.sendMessageDelayed(msg, preloadDelay);
                }
            }
            // Reached only if the loop completes; an exception keeps the previous set.
            preloadedIds = currentIds;
        } catch (Exception ignore) {
        }
    }

    private MessageHandler rowHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Recording first means scheduleRows never queues this row again.
            reportedRows.add(msg.what);
            Map<String, String> values = new HashMap<>();
            // Rows are logged one-based: internal row 0 is sent as "1".
            values.put("row", "" + (msg.what + 1));
            AppAnalytics.logEvent("position_show_new_ui", values);
            return true;
        }
    });

    private MessageHandler pictureHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            GameStats.incrementPictureCount();
            Map<String, String> params = new HashMap<>();
            params.put("id", (String) msg.obj);
            params.put("source", "Page_Level");
            // The picture is looked up again by the id carried in the message.
            GameStats.trackLevelEvent(PictureManagerAccess.getPictureManager().getPicture((String) msg.obj));
            GameStats.addEvent(params);
            return true;
        }
    });

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks impressions for the on-screen range only while this page is the visible one.
        if (visible) {
            checkVisibleRange();
        }
        if (shouldReloadData()) {
            loadLevels();
        }
    }

    private boolean shouldReloadData() {
        return dataReady && !adsHidden;
    }

    private void showLevels(List<LevelItem> items) {
        if (adapter == null) return;
        // A longer new list passes only the extra count with the full list to addItems; an equal
        // or shorter list replaces all data through setItems.
        int oldItemCount = adapter.getData().size();
        int newItemCount = items.size();
        int diff = newItemCount - oldItemCount;
        if (diff > 0) {
            adapter.addItems(diff, items);
        } else {
            adapter.setItems(items);
        }
        // Assigned before updateItemDecoration so the new decoration and later preload passes
        // index the new list.
        levelItems = items;
        LevelRefreshMonitor.getInstance().cancel();
        if (adapter.getFooterLayoutCount() <= 0) {
            addEndTips();
        }
        recyclerView.scrollToPosition(0);
        updateItemDecoration();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pictures still on screen are counted again after the page restarts.
        preloadedIds.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Set before teardown so a load result arriving later is dropped in its posted runnable.
        destroyed = true;
        super.onDestroy();
        LevelUpPictureManager.getInstance().removeObserver(pictureListener);
    }

    /**
     * Releasing the hold reloads if a change arrived while the list was held.
     */
    public void setAdsHidden(boolean hidden) {
        adsHidden = hidden;
        EventLogger.logLevelFreeze(hidden);
        if (shouldReloadData()) {
            loadLevels();
        }
    }
}
