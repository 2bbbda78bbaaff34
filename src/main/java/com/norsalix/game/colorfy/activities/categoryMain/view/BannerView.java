/*
 * Shows a looping, auto-advancing picture carousel with a row of page dots beneath it. Banner
 * entries are built on a background task from the unlocked pictures and handed to the main thread,
 * where the first load creates the page views and adapter and later loads rebind those views in
 * place. A delayed message advances the pager by one page, and onPageSelected restarts that delay,
 * so each page change, whether automatic or swiped, schedules the next one. The autoScrolling flag
 * is set just before an automatic advance and cleared after the selection is logged, so the slide
 * event reports how the page changed. After destroy() sets the destroyed flag, late load results
 * are dropped.
 */
package com.norsalix.game.colorfy.activities.categoryMain.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;
import com.talsaria.ui.LoopPagerAdapter;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.PictureEntry;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.autorefresh.AutoRefreshManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerView extends FrameLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private LinearLayout dotContainer;
    private LayoutInflater inflater;
    /**
     * True only between the timer callback's setCurrentItem and the end of the resulting
     * onPageSelected, so the slide event can report an automatic advance.
     */
    private boolean autoScrolling;
    /**
     * Raw pager position, which can run past the page count because each automatic advance adds
     * one; selectDot reduces it modulo the dot count.
     */
    private int currentPage = 0;
    private LoopPagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<>();
    private MessageHandler autoScrollHelper;
    /**
     * Auto-advance delay in milliseconds; it stays 0 until the first loadBanners reads it from
     * config.
     */
    private int switchInterval;
    private Handler.Callback switchCallback;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
        initView();
    }

    public BannerView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public BannerView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView();
    }

    /**
     * Runs a new background build; once the adapter exists, the new entries are bound into the
     * existing page views.
     */
    public void refresh() {
        loadBanners();
    }

    private void initView() {
        inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tag_list_header_pager_view, this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        dotContainer = (LinearLayout) findViewById(R.id.lin_dot);
        viewPager.addOnPageChangeListener(this);
        loadBanners();
    }

    /**
     * The interval, callback and handler are created lazily only once, so repeated refresh calls
     * reuse the same timer rather than stacking extra handlers.
     */
    private void loadBanners() {
        if (switchInterval == 0) {
            // The config value is in seconds, with 5 used as the default, so the default gives 5 *
            // 1000 = 5000 ms.
            switchInterval = ConfigManager.getInt(5, new String[]{"Application", "top_banner_switch_interval"}) * 1000;
        }
        if (switchCallback == null) {
            switchCallback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    autoScrolling = true;
                    viewPager.setCurrentItem(currentPage + 1);
                    // Returning false lets the MessageHandler go on to its own handling of the
                    // message after this callback.
                    return false;
                }
            };
        }
        if (autoScrollHelper == null) {
            autoScrollHelper = new MessageHandler(switchCallback);
        }
        Runnable bannerLoadTask = new Runnable() {
            @Override
            public void run() {
                List<PictureEntry> data = buildBanners();
                // Posting to the main looper keeps view updates on the UI thread, since the build
                // runs on the picture manager's background thread.
                Handler bgThread = new Handler(Looper.getMainLooper());
                bgThread.post(new Runnable() {
                    @Override
                    public void run() {
                        setViewData(data);
                    }
                });
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(bannerLoadTask);
    }

    /**
     * Returns up to three entries, one each for today, editor's choice and popular, or none when
     * the size check fails. For example, with 10 pictures and a count of 3, today's pick comes
     * from positions 0 to 2, the editor pick from the other 7, and the popular pick from the 6
     * left after the editor pick is removed, so those two pick different pictures.
     */
    private List<PictureEntry> buildBanners() {
        List<PictureEntry> data = new ArrayList<>();
        Random random = new Random();
        List<PictureStatus> pictures = PictureManagerAccess.getPictureManager().getUnlockedPictures();
        int bannerCount = AutoRefreshManager.getInstance().getDailyPictureConfig();
        // Banners are built only when the list holds at least bannerCount plus two pictures.
        // Random.nextInt throws on a zero bound, so today's slice needs at least one picture and
        // the remainder needs two, one each for the editor and popular draws.
        if (bannerCount > 0 && bannerCount + 2 <= pictures.size()) {
            // The first bannerCount pictures are today's; the rest feed the other banners
            List<PictureStatus> todayBanners = new ArrayList<>(pictures.subList(0, bannerCount));
            List<PictureStatus> otherBanners = new ArrayList<>(pictures.subList(bannerCount, pictures.size()));
            pictures.clear();
            PictureEntry entry1 = createTodayBanner(todayBanners, random);
            if (entry1.getTarget() != null) {
                data.add(entry1);
            }
            PictureEntry entry2 = createEditorBanner(otherBanners, random);
            if (entry2.getTarget() != null) {
                data.add(entry2);
            }
            PictureEntry entry3 = createPopularBanner(otherBanners, random);
            if (entry3.getTarget() != null) {
                data.add(entry3);
            }
            todayBanners.clear();
            otherBanners.clear();
        }
        return data;
    }

    private PictureEntry createTodayBanner(List<PictureStatus> todayBanners, Random random) {
        // The picked picture is removed from the list afterwards, so another draw from the same
        // list cannot return it again.
        PictureStatus todayPic = todayBanners.get(random.nextInt(todayBanners.size()));
        String todayTitle = localize("100020", "New Images");
        String todayContent = localize("100021", "Explore the newest images of today!");
        String todayUrl = localize("100022", "OPEN");
        todayBanners.remove(todayPic);
        return new PictureEntry(todayPic, todayTitle, todayContent, todayUrl,
          new Navigator.DrawSource(Navigator.DrawSource.SourceType.CAROUSEL_TODAY, ""));
    }

    private PictureEntry createEditorBanner(List<PictureStatus> otherBanners, Random random) {
        // Removing the chosen picture before createPopularBanner draws from the same list keeps
        // the editor and popular banners on different pictures.
        PictureStatus editorPic = otherBanners.get(random.nextInt(otherBanners.size()));
        String editorTitle = localize("100023", "Editor’s Choice");
        String editorContent = localize("100024", "Explore the images recommended by editors!");
        String editorUrl = localize("100025", "OPEN");
        otherBanners.remove(editorPic);
        return new PictureEntry(editorPic, editorTitle, editorContent, editorUrl,
          new Navigator.DrawSource(Navigator.DrawSource.SourceType.CAROUSEL_ALL_1, ""));
    }

    private PictureEntry createPopularBanner(List<PictureStatus> otherBanners, Random random) {
        PictureStatus popularPic = otherBanners.get(random.nextInt(otherBanners.size()));
        String popularTitle = localize("100026", "Popular Picks");
        String popularContent = localize("100027", "Explore the most popular images of today!");
        String popularUrl = localize("100028", "OPEN");
        otherBanners.remove(popularPic);
        return new PictureEntry(popularPic, popularTitle, popularContent, popularUrl,
          new Navigator.DrawSource(Navigator.DrawSource.SourceType.CAROUSEL_ALL_2, ""));
    }

    /**
     * Looks up the string by its id and falls back to the given English text.
     */
    private String localize(String id, String def) {
        return LocalizationManager.getInstance().translate(id, def);
    }

    /**
     * Skipped after destroy(), which sets pageViews to null; without this check, a background
     * result arriving late would fail on pageViews.size().
     */
    private void setViewData(List<PictureEntry> data) {
        if (destroyed) {
            return;
        }
        setPagerData(data);
        setDotView(pageViews.size());
    }

    /**
     * On the first call the pager gets an adapter only if at least one entry produced a page. On
     * later calls pages are rebound by index, so entries beyond the existing page count are
     * ignored and pages beyond the new data keep their previous binding. Either way, the
     * auto-advance delay is restarted.
     */
    private void setPagerData(List<PictureEntry> data) {
        if (pagerAdapter == null) {
            for (PictureEntry entry : data) {
                addPageView(entry);
            }
            if (pageViews.size() > 0) {
                pagerAdapter = new LoopPagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
            }
        } else {
            updatePageViews(data);
        }
        // Removing pending messages first keeps only one advance scheduled, no matter how many
        // loads or selections happened before.
        autoScrollHelper.removeCallbacksAndMessages(null);
        autoScrollHelper.sendEmptyMessageDelayed(0, switchInterval);
    }

    private void updatePageViews(List<PictureEntry> data) {
        int pageSize = data.size();
        for (int i = 0; i < pageSize; i++) {
            if (i < pageViews.size() && pageViews.get(i) != null) {
                bindPage(data.get(i), pageViews.get(i));
            }
        }
    }

    private void addPageView(PictureEntry entry) {
        // The view is inflated with no parent because the LoopPagerAdapter, not this layout, is
        // responsible for attaching it.
        View pageView = inflater.inflate(R.layout.item_tag_main_pager, null);
        bindPage(entry, pageView);
        pageViews.add(pageView);
    }

    /**
     * Binds one page: the image and the button both open the picture through openBannerDrawing,
     * and the text sizes scale with screen width.
     */
    private void bindPage(PictureEntry pageEntry, View view) {
        final PictureStatus target = pageEntry.getTarget();

        ScaledImageView imageView = (ScaledImageView) view.findViewById(R.id.iv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBannerDrawing(target, pageEntry.getSource());
            }
        });
        PictureDisplayHelper.showPicture(target, getContext(), imageView, null);

        // Text sizes are in pixels relative to a 250-unit-wide reference. For example, a 1080 px
        // screen gives scale 4.32, so on a non-compact screen the title is about 57.5 px and the
        // content is 43.2 px, and on a compact screen they are 51.84 px and 38.88 px.
        float scale = AppUtil.getScreenWidth() / 250f;
        float titleTextSize = 0, contentTextSize = 0;
        if (AppUtil.isCompactScreen()) {
            titleTextSize = scale * 12f;
            contentTextSize = scale * 9f;
        } else {
            titleTextSize = 13.3f * scale;
            contentTextSize = scale * 10f;
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        tvTitle.setText(pageEntry.getId());

        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        tvContent.setText(pageEntry.getTitle());

        TextView btn = (TextView) view.findViewById(R.id.button);
        btn.setText(pageEntry.getUrl());
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBannerDrawing(target, pageEntry.getSource());
            }
        });
    }

    private void openBannerDrawing(PictureStatus target, Navigator.DrawSource source) {
        Navigator.openByStatus(getContext(), target, source);
        EventLogger.logClickBanner();
        EventLogger.logPictureClick(target, source, true);
    }

    /**
     * Rebuilds one dot per page and then re-highlights the current page, so the dots stay correct
     * after a reload.
     */
    private void setDotView(int pageNum) {
        dotContainer.removeAllViews();
        for (int i = 0; i < pageNum; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setBackgroundResource(R.drawable.white_dot_unselected);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each side gets half of 6 reference units. For example, on a 1080 px screen that is
            // 4.32 * 6 / 2 = 12.96, which is truncated to 12 px on each side.
            layoutParams.leftMargin = layoutParams.rightMargin = (int) (AppUtil.getScreenWidth() / 250f * 6f / 2);
            dotContainer.addView(dot, layoutParams);
        }
        selectDot(currentPage);
    }

    private void selectDot(int page) {
        int childCount = dotContainer.getChildCount();
        if (childCount > 0) {
            // Maps looping pager positions onto dots. For example, position 7 with 3 dots
            // highlights dot 1.
            int activePage = page % childCount;
            for (int i = 0; i < childCount; i++) {
                ImageView dot = (ImageView) dotContainer.getChildAt(i);
                if (i == activePage) {
                    dot.setBackgroundResource(R.drawable.white_dot_selected);
                } else {
                    dot.setBackgroundResource(R.drawable.white_dot_unselected);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch asks the parent not to intercept, so horizontal swipes reach the pager
        // instead of being taken by a scrolling parent.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Each selection restarts the delay, so a manual swipe also postpones the next automatic
     * advance by a full interval.
     */
    @Override
    public void onPageSelected(int i) {
        EventLogger.logSlideBanner(autoScrolling);
        currentPage = i;
        selectDot(i);
        autoScrollHelper.removeCallbacksAndMessages(null);
        autoScrollHelper.sendEmptyMessageDelayed(0, switchInterval);
        autoScrolling = false;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Sets pageViews to null, which makes setViewData drop any load result that arrives later.
     */
    public void destroy() {
        destroyed = true;
        if (pageViews != null) {
            pageViews.clear();
            pageViews = null;
        }
    }
}
