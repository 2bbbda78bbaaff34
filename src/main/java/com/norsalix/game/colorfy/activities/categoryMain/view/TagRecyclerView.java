/*
 * Shows a horizontally scrolling row of category tags and reports which tag the user picks. The
 * tags, as (id, name) pairs, are read from the picture database on a background task and posted to
 * the main thread, where an adapter and a spacing decoration are created. A click on a tag that is
 * not already selected marks it as selected, calls the registered listener with its id, scrolls
 * the row so a neighbouring tag becomes visible, and logs analytics events. After destroy(), a
 * late load result is ignored.
 */
package com.norsalix.game.colorfy.activities.categoryMain.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.art.color.number.coloring.book.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaria.ui.SmoothScrollLinearLayoutManager;
import com.norsalix.game.colorfy.activities.categoryMain.adapter.TagRecyclerAdapter;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.LocalizedValue;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagRecyclerView extends FrameLayout implements BaseQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SmoothScrollLinearLayoutManager layoutManager;
    private TagRecyclerAdapter adapter;
    private OnTagClickListener tagClickListener;
    private boolean destroyed;

    public TagRecyclerView(Context context) {
        super(context);
        initView();
    }

    public TagRecyclerView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    public TagRecyclerView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_horizontal_scroll_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_tag);
        layoutManager = new SmoothScrollLinearLayoutManager(getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        loadTags();
    }

    /**
     * Tags follow the order of getCategoryIds, and each name comes from the name map, so an id
     * missing from the map gets a null name.
     */
    private void loadTags() {
        Runnable tagLoadTask = new Runnable() {
            @Override
            public void run() {
                List<LocalizedValue> data = new ArrayList<>();
                Map<Integer, String> tagIdMap = PictureDatabase.getInstance().getCategoryNames();
                for (int tagId : PictureDatabase.getInstance().getCategoryIds()) {
                    data.add(new LocalizedValue(tagId, tagIdMap.get(tagId)));
                }
                Handler bgThread = new Handler(Looper.getMainLooper());
                bgThread.post(new Runnable() {
                    @Override
                    public void run() {
                        setViewData(data);
                    }
                });
            }
        };
        PictureManagerAccess.getPictureManager().runInBackground(tagLoadTask);
    }

    /**
     * The decoration is given the item count at creation, so its first-item and last-item edges
     * match this data set only.
     */
    private void setViewData(List<LocalizedValue> data) {
        if (destroyed) {
            return;
        }
        adapter = new TagRecyclerAdapter(data);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new TagSpacingDecoration(adapter.getItemCount()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Clicking the tag that is already selected does nothing, so the listener and the
        // analytics events fire only on a real change.
        if (adapter.getSelectedPosition() != position) {
            LocalizedValue selectedTag = (LocalizedValue) adapter.getItem(position);
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            if (tagClickListener != null) {
                tagClickListener.onTagClick(selectedTag.resourceId);
            }
            scrollToTag(position);
            EventLogger.logCategoryShow("" + selectedTag.resourceId);
            EventLogger.logTagClick();
            EventLogger.logStep13_0();
        }
    }

    /**
     * When the clicked tag is at or before the first visible tag, the target is the tag before it,
     * and when it is at or after the last visible tag, the target is the tag after it, so a
     * neighbour comes into view; a tag strictly between the two does not scroll. For example, with
     * tags 3 to 7 visible, clicking 3 targets 2, clicking 7 targets 8, and clicking 5 does not
     * scroll.
     */
    private void scrollToTag(int position) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        int direction = 0;
        boolean shouldMove = false;
        if (position <= firstVisibleItem) {
            direction = position - 1;
            layoutManager.setSmoothScrollReversed(true);
            shouldMove = true;
        } else if (position < lastVisibleItem) {
            direction = 0;
            shouldMove = false;
        } else {
            direction = position + 1;
            layoutManager.setSmoothScrollReversed(false);
            shouldMove = true;
        }
        if (shouldMove) {
            // Clamp the target position to the adapter's range
            int moveTo = (direction < 0) ? 0 : (direction > adapter.getItemCount() - 1) ? adapter.getItemCount() - 1 : direction;
            recyclerView.smoothScrollToPosition(moveTo);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnTagClickListener {
        void onTagClick(int id);
    }

    /**
     * Gives the first and last tags a wide outer margin based on screen width and uses a small dp
     * gap between tags.
     */
    private static class TagSpacingDecoration extends RecyclerView.ItemDecoration {

        private int itemCount;
        private int edgeSpacing;

        public TagSpacingDecoration(int count) {
            itemCount = count;
            if (AppUtil.isLargeScreen()) {
                // The wide margin is a fixed fraction of screen width. For example, a 1080 px
                // non-large screen gets 1080 * 0.04666… = 50.4, which is truncated to 50 px.
                edgeSpacing = (int) (AppUtil.getScreenWidth() * 0.0556640625);
            } else {
                edgeSpacing = (int) (AppUtil.getScreenWidth() * 0.04666666666666667);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            int rightMargin = edgeSpacing;
            int leftMargin;
            if (AppUtil.isCompactScreen()) {
                leftMargin = (int) AppUtil.dpToPx(11.304f);
            } else {
                leftMargin = (int) AppUtil.dpToPx(2.0f);
            }
            // A middle tag gets the dp gap on both sides, and the last tag keeps the gap on its
            // left and the wide margin on its right. When there is only one tag, it takes the
            // first-tag branch.
            if (position == 0) {
                // First item: edge spacing on the left, item spacing on the right
                int available = leftMargin;
                leftMargin = rightMargin;
                rightMargin = available;
            } else if (position != itemCount - 1) {
                rightMargin = leftMargin;
            }
            outRect.left = leftMargin;
            outRect.right = rightMargin;
        }
    }

}
