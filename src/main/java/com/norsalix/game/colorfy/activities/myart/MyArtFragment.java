/*
 * Shows the user's saved pictures in a two-column grid, with an optional daily card as the
 * adapter's header. Pictures are fetched on the picture manager's background runner, and the
 * result is posted back through taskRunner before it replaces the adapter data. Scroll callbacks
 * map visible grid positions to indices in artworks. Each picture that newly comes into view
 * schedules a delayed impressionHandler message, which records an impression when it fires. Hiding
 * or stopping the page cancels pending messages and clears the reported set, and any
 * MY_ART_UPDATE_ACTION event reloads the list.
 */
package com.norsalix.game.colorfy.activities.myart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.params.EventParams;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.activities.settings.SettingsPrefs;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.MyArtConstants;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeDay;
import com.norsalix.game.colorfy.model.dailychallenge.DailyChallengeManager;
import com.norsalix.game.colorfy.painting.view.ImageButtonView;
import com.norsalix.game.colorfy.stats.GameStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyArtFragment extends Fragment implements View.OnClickListener {

    /**
     * Column count of the grid, also passed to whichever item decoration setItemDecoration
     * installs.
     */
    private final int spanCount = 2;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyArtsAdapter adapter;
    private ViewStub emptyStub;
    private Navigator.DrawSource artSource;
    /**
     * Replaced as a whole by each load; indices here equal adapter positions minus the header
     * count.
     */
    private List<PictureStatus> artworks = new ArrayList<>();

    /**
     * Used to hand each background load result back so it is applied to the adapter and empty
     * state.
     */
    private MessageHandler taskRunner = new MessageHandler();
    private boolean destroyed = false;
    /**
     * Tracks the last setUserVisibleHint value; impressions are tracked only while it is true.
     */
    private boolean visibleToUser = false;

    /**
     * Any MY_ART_UPDATE_ACTION event reloads the whole list. The observer is added in setupList
     * and removed in onDestroy().
     */
    private EventObserver dataChangeListener = new EventObserver() {
        @Override
        public void onReceive(String eventName, EventParams eventParams) {
            loadArtworks();
        }
    };
    /**
     * onScrolled skips reporting while a fling is settling, so a fling schedules nothing frame by
     * frame; the state change at the end of the fling reports the final range.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            reportVisibleItems();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (MyArtFragment.this.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                reportVisibleItems();
            }
        }
    };
    /**
     * Delay in milliseconds between a picture first being seen and its impression being recorded,
     * read through ConfigManager.
     */
    private int reportDelayMs = ConfigManager.getInt(500, "Application", "position_event_new_ui");
    /**
     * Ids from the last tracked visible range; only the keys matter, each value is the constant
     * "id".
     */
    private Map<String, String> reportedArtworkIds = new HashMap<>();
    /**
     * Each message carries the list position in what and the picture id in obj; delivery counts
     * one picture and adds an event tagged with the My Art page.
     */
    private MessageHandler impressionHandler = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            GameStats.incrementPictureCount();
            Map<String, String> event = new HashMap<>();
            event.put("id", (String) msg.obj);
            event.put("source", "Page_MyArt");
            GameStats.addEvent(event);
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_arts, container, false);

        this.recyclerView = root.findViewById(R.id.myArt_recyclerView);
        this.emptyStub = root.findViewById(R.id.empty_stubCompat);

        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        artSource = new Navigator.DrawSource(Navigator.DrawSource.SourceType.MY_ART_SOURCE, null);

        ImageButtonView settings = root.findViewById(R.id.settings_btn_open);
        // The settings button is wired to this fragment only when not on the Art runtime and
        // settings are enabled; otherwise it is hidden.
        if (AppUtil.isArtRuntime()) {
            settings.setVisibility(View.GONE);
        } else if (SettingsPrefs.getInstance().isSettingsEnabled()) {
            settings.setOnClickListener(this);
        } else {
            settings.setVisibility(View.GONE);
        }

        // setupList needs recyclerView, emptyStub and layoutManager, so it must run after they are
        // assigned above.
        setupList();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            onFragmentShown();
        } else {
            // Dropping pending messages and the reported ids means every picture counts again the
            // next time the page is shown.
            impressionHandler.removeCallbacksAndMessages(null);
            reportedArtworkIds.clear();
        }
    }

    private void onFragmentShown() {
        PageTracker.setCurrentPage(PageTracker.PageType.MY_ART);
        reportVisibleItems();
    }

    /**
     * setup recycler view
     */
    private void setupList() {
        // The adapter starts with the current list; the asynchronous load later swaps in real data
        // through setData.
        adapter = new MyArtsAdapter(artworks);

        loadArtworks();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // The header must be added before setItemDecoration, because ArtGridItemDecoration takes
        // the header count when it is built.
        addDailyHeader();
        setItemDecoration();

        EventManager.addObserver(MyArtConstants.MY_ART_UPDATE_ACTION, dataChangeListener);
    }

    private void updateEmptyState() {
        // The empty view shows only when there are no pictures, headers or footers; with no
        // pictures but a daily header, it stays hidden.
        int size = artworks.size() + adapter.getHeaderLayoutCount() + adapter.getFooterLayoutCount();
        emptyStub.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    private void reportVisibleItems() {
        if (layoutManager == null) {
            return;
        }
        // Adapter positions count header rows, so the header count is subtracted. With one header
        // and the header at the top, the first index becomes -1 and is clamped to 0 below. If only
        // the header is visible, the last index is -1 and tracking is skipped.
        int firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() - adapter.getHeaderLayoutCount();
        int lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition() - adapter.getHeaderLayoutCount();
        onVisibleRangeChanged(firstVisibleItem >= 0 ? firstVisibleItem : 0, lastVisibleItem);
    }

    private void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
        if (!visibleToUser) {
            return;
        }
        if (firstVisibleItem < 0 || lastVisibleItem < 0) {
            return;
        }
        trackVisibleItems(firstVisibleItem, lastVisibleItem);
    }

    private void trackVisibleItems(int firstVisibleItem, int lastVisibleItem) {
        Map<String, String> visibleArtworkIds = new HashMap<>();
        try {
            int start = firstVisibleItem;
            // The end index is clamped to the list's last index; with an empty list it is -1 and
            // the loop does not run.
            int end = lastVisibleItem >= artworks.size() ? artworks.size() - 1 : lastVisibleItem;
            for (int i = start; i <= end; i++) {
                PictureStatus picture = artworks.get(i);
                if (picture == null || picture.getPictureId() == null) {
                    continue;
                }
                visibleArtworkIds.put(picture.getPictureId(), "id");
                // A message is scheduled only for ids absent from the previous range, with none
                // pending for that position. If A and B at 0..1 were seen and the view scrolls to
                // 1..2, only C at 2 is scheduled.
                if (!reportedArtworkIds.containsKey(picture.getPictureId()) && !impressionHandler.hasMessages(i)) {
                    Message msg = Message.obtain();
                    msg.what = i;
                    msg.obj = picture.getPictureId();
                    impressionHandler.sendMessageDelayed(msg, reportDelayMs);
                }
            }
            // Replacing the set rather than adding to it lets an id that scrolled out be scheduled
            // again when it returns.
            reportedArtworkIds = visibleArtworkIds;
        } catch (Exception e) {
        }
    }

    private void setItemDecoration() {
        if (AppUtil.isArtRuntime()) {
            recyclerView.addItemDecoration(new PictureSpacingDecoration(spanCount));
        } else {
            recyclerView.addItemDecoration(new ArtGridItemDecoration(adapter.getHeaderLayoutCount(), spanCount));
        }
    }

    private void addDailyHeader() {
        // The header is built only if the "Art_Carousel" reward is ready when the list is set up.
        if (!AdDisplay.isRewardReady("Art_Carousel")) return;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat yyyySdf;
        SimpleDateFormat MMMMddSdf;
        // Chinese uses fixed year and month-day patterns; other languages use the app locale's
        // month name and two-digit day.
        if (LocalizationManager.getInstance().isChinese()) {
            yyyySdf = new SimpleDateFormat("yyyy 年", Locale.CHINA);
            MMMMddSdf = new SimpleDateFormat("M 月 d 日", Locale.CHINA);
        } else {
            yyyySdf = new SimpleDateFormat("yyyy", LocalizationManager.getInstance().getLocale());
            MMMMddSdf = new SimpleDateFormat("MMMM dd", LocalizationManager.getInstance().getLocale());
        }

        String yyyy = yyyySdf.format(calendar.getTime());
        String MMMMdd = MMMMddSdf.format(calendar.getTime());

        PictureStatus picture = null;
        // A picture is taken only on the Magic runtime, as the first picture of the day
        // DailyChallengeManager returns. Otherwise the card shows dates and texts, but no image,
        // experience value or button action.
        if (AppUtil.isMagicRuntime()) {
            DailyChallengeDay day = DailyChallengeManager.getInstance().getTodayOrFirst();
            if (day != null) {
                List<PictureStatus> list = day.getPictures();
                if (list != null && list.size() > 0) {
                    picture = list.get(0);
                }
            }
        }

        final PictureStatus finalPicture = picture;
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_ad_in_levelmain, recyclerView, false);
        int screenWidth = AppUtil.getScreenWidth();
        // The header is two thirds of the screen width tall; for example, 1080 px gives 720 px.
        headerView.getLayoutParams().height = screenWidth * 2 / 3;

        View daily = headerView.findViewById(R.id.layout_daily);
        daily.setVisibility(View.VISIBLE);
        if (picture != null) {
            ScaledImageView iv = daily.findViewById(R.id.iv);
            ImageLoader.loadImage(iv.getContext(), iv, picture.getPictureName());
            daily.findViewById(R.id.tv_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDailyArtworkClick(v, finalPicture);
                }
            });
        }

        TextView tv_year = daily.findViewById(R.id.tv_year);
        TextView tv_exp = daily.findViewById(R.id.tv_exp);
        TextView tv_button = daily.findViewById(R.id.tv_button);
        TextView tv_tips = daily.findViewById(R.id.tv_tips);
        TextView tv_month_day = daily.findViewById(R.id.tv_month_day);

        tv_tips.setText(LocalizationManager.getInstance().translate("300006", "Start your daily pixel journey"));
        tv_button.setText(LocalizationManager.getInstance().translate("400001", "START"));
        if (picture != null) {
            tv_exp.setText(String.format(LocalizationManager.getInstance().translate("200032", "%s EXP"), picture.getPaintCount()));
        }
        tv_year.setText(yyyy);
        tv_month_day.setText(MMMMdd);

        adapter.addHeaderView(headerView);
    }

    private void onDailyArtworkClick(View v, PictureStatus picture) {
        // Clicks are wired only when a picture exists, so this null check is a guard.
        if (picture == null) return;

        // Pictures already in My Art are opened by id; others are opened from the PictureStatus
        // object.
        if (picture.isMyArt()) {
            Navigator.openDrawingById(v.getContext(), picture.getPictureId(), artSource);
        } else {
            Navigator.openDrawing(v.getContext(), picture, artSource);
        }
    }

    /**
     * load all of artworks
     */
    public void loadArtworks() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Runs on the picture manager's background runner; only the result is passed to
                // taskRunner.
                final List<PictureStatus> ret = PictureManagerAccess.getPictureManager().getAllPictures();
                taskRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        // destroyed is set at the start of onDestroy(), so results arriving after that are
                        // dropped.
                        if (destroyed) {
                            return;
                        }
                        // trackVisibleItems reads this field, so replacing it also changes which
                        // ids map to positions.
                        artworks = ret;
                        adapter.setData(artworks);
                        updateEmptyState();
                    }
                });
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(r);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to a visible page re-registers it with PageTracker and rechecks visible
        // items.
        if (visibleToUser) {
            onFragmentShown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Flushes the batched picture-show log, then cancels impressions that have not fired yet.
        EventLogger.logPictureShowBatch();
        impressionHandler.removeCallbacksAndMessages(null);
        reportedArtworkIds.clear();
    }

    @Override
    public void onDestroy() {
        // The flag is set before anything else, so a load result posted after this point is
        // dropped instead of touching the adapter.
        destroyed = true;
        super.onDestroy();
        EventManager.removeObserver(MyArtConstants.MY_ART_UPDATE_ACTION, dataChangeListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_btn_open) {
            openSettings();
        }
    }

    private void openSettings() {
        Navigator.openGallery(getActivity());
        // The settings event records whether AppUtil reports a new build.
        boolean isNewBuild = AppUtil.isNewBuild();
        EventLogger.logSettings("UserType", isNewBuild ? "NewUser" : "OldUser");
    }
}
