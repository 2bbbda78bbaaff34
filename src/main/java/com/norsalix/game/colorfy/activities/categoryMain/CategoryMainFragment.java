/*
 * Shows the unlocked pictures in a two-column grid under a collapsing banner and a tag strip,
 * filters the grid by the chosen tag, and reports pictures that come on screen. Pictures are
 * fetched on the picture manager's background runner and posted to the main thread, where
 * initAdapter builds the adapter, spacing, listeners and footer and subscribes to data-change
 * events that reload and re-filter. shownPictures tracks the list the adapter currently holds, so
 * grid positions can be mapped back to picture ids. Each newly visible picture gets a delayed
 * message whose handler records it in GameStats; pending messages and seen ids are dropped when
 * the page is hidden or stopped.
 */
package com.norsalix.game.colorfy.activities.categoryMain;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.art.color.number.coloring.book.R;
import com.talsaria.ui.AppBarStateListener;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.params.EventParams;
import com.norsalix.game.colorfy.stats.GameStats;
import com.norsalix.game.colorfy.activities.categoryMain.adapter.CategoryMainAdapter;
import com.norsalix.game.colorfy.activities.categoryMain.view.BannerView;
import com.norsalix.game.colorfy.activities.categoryMain.view.TagRecyclerView;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.navigation.PageTracker;
import com.norsalix.game.colorfy.dialog.RateDialog;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.SharedPrefsUtil;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryMainFragment extends Fragment {
    private AppBarLayout appBarLayout;
    private RecyclerView picRecycler;
    private View linkLayout;
    private BannerView banner;
    private TagRecyclerView tagRecycler;
    private final int spanCount = 2;
    private CategoryMainAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Full unlocked list, replaced as a whole by each background load; filterByTag derives the
     * shown list from it.
     */
    private List<PictureStatus> pictures = new ArrayList<>();
    /**
     * Must always be the same list the adapter displays, because preloadRange indexes it with grid
     * positions; every place that hands the adapter a list also updates this field.
     */
    private List<PictureStatus> shownPictures = new ArrayList<>();
    /**
     * Set only in onDestroy; lets a picture load that completes late skip building the adapter.
     */
    private boolean viewDestroyed;
    /**
     * Counts resumes so the first one, right after the view is built, skips refreshing the banner.
     */
    private int resumeCount = 0;
    /**
     * Mirrors setUserVisibleHint; visible-item reporting does nothing while false.
     */
    private boolean visible = false;
    /**
     * Position of the tapped tag; 0 shows everything, any other value keeps pictures whose
     * getTotalCount() equals it.
     */
    private int selectedTag;
    /**
     * Reloads the unlocked pictures off the main thread, then swaps them in on the main thread and
     * reapplies the current tag, so the grid keeps the user's filter after a refresh.
     */
    private EventObserver dataChangeListener = new EventObserver() {
        @Override
        public void onReceive(String s, EventParams eventParams) {
            PictureManagerAccess.getPictureManager().runInBackground(new Runnable() {
                @Override
                public void run() {
                    final List<PictureStatus> loaded = PictureManagerAccess.getPictureManager().getUnlockedPictures();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            pictures = loaded;
                            filterByTag();
                        }
                    });
                }
            });
        }
    };

    /**
     * Gives the outer edge of each column full spacing and every inner and vertical edge a
     * quarter. With spacing 20 and two columns, position 0 gets left 20 and right 5 and position 1
     * gets left 5 and right 20, so the gap between columns is 10, matching half of 20 between
     * rows.
     */
    private static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        private GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int top = spacing / 4;
            int bottom = spacing / 4;
            int left, right;
            // getChildAdapterPosition returns -1 for a view with no position; in Java -1 % 2 is
            // -1, so such a view falls to the last branch and gets a quarter on both sides.
            if (position % spanCount == 0) {
                left = spacing;
                right = spacing / 4;
            } else if (position % spanCount == 1) {
                left = spacing / 4;
                right = spacing;
            } else {
                left = spacing / 4;
                right = spacing / 4;
            }
            outRect.top = top;
            outRect.bottom = bottom;
            outRect.left = left;
            outRect.right = right;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        if (isVisibleToUser) {
            PageTracker.setCurrentPage(PageTracker.PageType.LEVEL);
            trackVisibleItems();
        } else {
            preloader.removeCallbacksAndMessages(null);
            preloadedIds.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tag_main_fragment, container, false);
        appBarLayout = (AppBarLayout) root.findViewById(R.id.app_bar);
        picRecycler = (RecyclerView) root.findViewById(R.id.pic_recycler);
        banner = (BannerView) root.findViewById(R.id.banner);
        tagRecycler = (TagRecyclerView) root.findViewById(R.id.tag_recycler);
        layoutManager= new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        picRecycler.setLayoutManager(layoutManager);
        // The footer view is built here so it already exists when initAdapter, running later from
        // the posted load, adds it to the adapter.
        setupFooter(inflater);
        initViews();
        return root;
    }

    private void initViews() {
        setupAppBarListener();
        adjustBannerHeight();
        loadPictures();
    }

    private void setupAppBarListener() {
        // Makes the tag strip opaque white once the app bar is fully collapsed and fully
        // transparent in every other state.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    tagRecycler.setBackgroundColor(Color.WHITE);
                } else {
                    tagRecycler.setBackgroundColor(0x00ffffff);
                }
            }
        });
    }

    private void adjustBannerHeight() {
        // Scales the banner height with screen width; for a 1000 px wide screen the first value
        // gives 156 * 1000 / 250 = 624 px.
        float height = AppUtil.isArtRuntime() ? 156 : 150.7f;
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) banner.getLayoutParams();
        params.height = (int) (height * AppUtil.getScreenWidth() / 250);
    }

    /**
     * The adapter is created only after the first load completes, so until then the grid has no
     * adapter and no listeners.
     */
    private void loadPictures() {
        PictureManagerAccess.getPictureManager().runInBackground(new Runnable() {
            @Override
            public void run() {
                pictures = PictureManagerAccess.getPictureManager().getUnlockedPictures();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        });
    }

    private void initAdapter() {
        // A load that finishes after onDestroy() must not touch views that are gone.
        if (viewDestroyed) {
            return;
        }
        adapter = new CategoryMainAdapter(pictures);
        shownPictures = pictures;
        // Spacing is a fixed fraction of screen width, larger on large screens; a 1080 px wide
        // normal screen gets (int) (1080 * 0.0466…) = 50 px.
        int pictureSpacing = AppUtil.isLargeScreen() ? (int) (AppUtil.getScreenWidth() * 0.0556640625) : (int) (AppUtil.getScreenWidth() * 0.04666666666666667);
        picRecycler.addItemDecoration(new GridSpacingItemDecoration(spanCount, pictureSpacing));
        // Reports visibility whenever the scroll state changes and on each scroll step except
        // while a fling is settling; the sign of dy picks the logged direction and a zero dy logs
        // nothing.
        picRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                trackVisibleItems();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (picRecycler.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING) {
                    trackVisibleItems();
                    if (dy > 0) {
                        EventLogger.logBannerSlideDirection(true);
                    } else if (dy < 0) {
                        EventLogger.logBannerSlideDirection(false);
                    }
                }
            }
        });
        // Tag clicks re-filter the grid; the listener is set here, after the adapter exists, so
        // filterByTag always has an adapter to update.
        tagRecycler.setOnTagClickListener(new TagRecyclerView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                selectedTag = position;
                filterByTag();
            }
        });
        picRecycler.setAdapter(adapter);
        // onDestroy() removes this registration.
        EventManager.addObserver("auto_refresh_data_changed", dataChangeListener);
        // Needs linkLayout, which setupFooter created in onCreateView.
        addFooter();
    }

    private void trackVisibleItems() {
        // Null until onCreateView runs, so an early visibility change is ignored.
        if (layoutManager == null) {
            return;
        }
        onVisibleRangeChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
    }


    private void onVisibleRangeChanged(int startPos, int endPos) {
        // The layout manager returns -1 when no item is visible, so an empty grid reports nothing.
        if (!visible || startPos < 0 || endPos < 0) {
            return;
        }
        preloadRange(startPos, endPos);
    }

    /**
     * Ids seen in the most recent visible range; each pass replaces the map with the current
     * range, so an id that scrolls away and returns is queued again.
     */
    private Map<String, String> preloadedIds = new HashMap<>();
    /**
     * Each message carries a picture id in obj; when it fires, the handler bumps the picture count
     * and records the id with the category page as source.
     */
    private MessageHandler preloader = new MessageHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            GameStats.incrementPictureCount();
            Map<String, String> logInfo = new HashMap<String, String>();
            logInfo.put("id", (String) message.obj);
            logInfo.put("source", "Page_Category");
            GameStats.setPictureName((String) message.obj);
            GameStats.addEvent(logInfo);
            return true;
        }
    });

    /**
     * Queues one delayed report per visible picture not already seen or pending. An exception ends
     * the pass before preloadedIds is replaced, leaving the previous set in place.
     */
    private void preloadRange(int startPos, int endPos) {
        try {
            Map<String, String> visibles = new HashMap<>();
            // The footer occupies the position after the last picture, so with 10 pictures and
            // visible range 8..10 the range is clamped to 8..9.
            if (endPos >= shownPictures.size()) {
                endPos = shownPictures.size() - 1;
            }
            PictureStatus status;
            for (int pos = startPos; pos <= endPos; ++pos) {
                status = shownPictures.get(pos);
                if (status == null || status.getPictureId() == null) {
                    continue;
                }
                visibles.put(status.getPictureId(), "id");
                // hasMessages(pos) keeps a position that is still waiting from being queued twice.
                if (preloadedIds.containsKey(status.getPictureId()) || preloader.hasMessages(pos)) {
                    continue;
                }
                // Reported only if the item is still visible after the delay
                Message msg = Message.obtain();
                // what carries the grid position, which is what hasMessages checks above.
                msg.what = pos;
                msg.obj = status.getPictureId();
                preloader.sendMessageDelayed(msg, loadDelay);
            }
            preloadedIds = visibles;
        } catch (Exception ignored) { }
    }

    /**
     * Delay before a visible picture is reported, taken from config with 500 ms as its default.
     */
    private int loadDelay = ConfigManager.getInt(500, "Application", "position_event_new_ui");

    private void setupFooter(LayoutInflater inflater) {
        // Inflated without a parent because the adapter attaches it as a footer; both links open
        // an address from config, with a built-in fallback.
        linkLayout = inflater.inflate(R.layout.main_link_layout, null);
        linkLayout.findViewById(R.id.btn_privacy_policy).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String defaultUrl = "https://studio.example/";
                        String url = ConfigManager.getString(defaultUrl, "Application", "MAGIC_ARTS", "PrivacyPolicyURL");
                        AppUtil.openUrl(getContext(), url);
                    }
                });
        linkLayout.findViewById(R.id.btn_terms_of_service).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String defaultUrl = "https://studio.example/terms-of-service.html";
                        String url = ConfigManager.getString(defaultUrl, "Application", "MAGIC_ARTS", "TermsOfServiceURL");
                        AppUtil.openUrl(getContext(), url);
                    }
                });
    }

    private void addFooter() {
        adapter.addFooterView(linkLayout);
    }

    /**
     * Updates shownPictures together with the adapter, and tags the list with a gallery-all or
     * gallery-category draw source. With selectedTag 3, only pictures whose getTotalCount() is 3
     * remain.
     */
    private void filterByTag() {
        if (selectedTag == 0) {
            shownPictures = pictures;
            adapter.setPicturesWithFilter(pictures, new Navigator.DrawSource(Navigator.DrawSource.SourceType.GALLERY_ALL, ""));
        } else {
            List<PictureStatus> filtered = new ArrayList<>();
            for (PictureStatus s : pictures) {
                if (s.getTotalCount() == selectedTag) {
                    filtered.add(s);
                }
            }
            shownPictures = filtered;
            adapter.setPicturesWithFilter(filtered, new Navigator.DrawSource(Navigator.DrawSource.SourceType.GALLERY_CATEGORY, ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCount++;
        if (resumeCount > 1) {
            // Skipped on the first resume, which follows view creation directly.
            banner.refresh();
        }
        if (visible) {
            trackVisibleItems();
        }
        showRateDialogIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Flushes the batch of picture-show logs and cancels reports still waiting, so nothing
        // fires while the page is stopped.
        EventLogger.logPictureShowBatch();
        preloader.removeCallbacksAndMessages(null);
        preloadedIds.clear();
    }

    private void showRateDialogIfNeeded() {
        // Prompts only when the completed total exactly equals the configured count and the stored
        // flag is false; with a configured value of 5 it asks at exactly 5 completions.
        boolean needToRate = SandBoxConfig.getAppRateTime() == PictureStats.getInstance().getCompleteTotal();
        if (needToRate && !SharedPrefsUtil.getBoolean("key_show_rate_dialog", false) && getActivity() != null) {
            RateDialog dialog = new RateDialog();
            dialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onDestroy() {
        // Checked by initAdapter so a load that lands after this point builds nothing.
        viewDestroyed = true;
        if (banner != null) {
            banner.destroy();
        }
        if (tagRecycler != null) {
            tagRecycler.destroy();
        }
        EventManager.removeObserver("auto_refresh_data_changed", dataChangeListener);
        super.onDestroy();
    }
}
