/*
 * Shows a horizontal palette of pens, plus an optional bomb prop, and keeps one pen active at a
 * time. setPens or setPensWithAnimation must run before any click or region update, because they
 * build the adapter and register listeners on the engine and on each pen's picture. Every
 * selection, whether from a palette click, the prop, or an automatic move after a region
 * completes, goes through setSelectPen, which passes the pen to every observable. A completed
 * region is either marked complete in place or, when an animation view is attached, queued in
 * pendingPositions. Queued regions are animated one at a time and each is moved to the end of the
 * list.
 */
package com.norsalix.game.colorfy.activities.drawing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.art.color.number.coloring.book.R;
import com.talsaria.ad.AdDisplay;
import com.talsaria.ad.AdLoader;
import com.talsaria.ui.SmoothScrollLinearLayoutManager;
import com.talsaria.util.Observable;
import com.talsaria.util.MessageHandler;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.activities.PaletteAdapter;
import com.norsalix.game.colorfy.activities.view.PenAnimationView;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.hints.TipsController;
import com.norsalix.game.colorfy.model.PictureStats;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureCallback;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.FloatPropController;
import com.norsalix.game.colorfy.painting.booster.ItemType;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.view.PaintColorView;
import com.norsalix.game.colorfy.painting.view.PropView;

import java.util.ArrayList;
import java.util.List;

public class PenHolderView extends LinearLayout {
    /**
     * Kept for building the adapter and for the Activity and FragmentActivity casts made when an
     * interstitial is shown.
     */
    private Context context;

    private RecyclerView paletteView;
    private PaletteAdapter penAdapter;
    private PropView bombView;
    private RelativeLayout propsArea;
    private SmoothScrollLinearLayoutManager layoutManager;

    /**
     * Supplies the pens and progress events; it stays null until setPens runs, which is why
     * onPause checks it.
     */
    private PictureEngine penList;
    /**
     * Each observable receives the newly selected pen on every selection; the list may be null.
     */
    private List<Observable<PaintTool>> penListeners;
    /**
     * Null only before the first selection; setSelectPen deactivates it before replacing it.
     */
    private PaintTool selectedPen;
    private TipsController messageCallback;
    /**
     * Assigned only by setPensWithAnimation; while it is null, completeColor marks the palette
     * item in place instead of animating.
     */
    private PenAnimationView animationView;
    /**
     * True while one completion animation runs; runPendingAnimations starts no other until
     * onAnimationEnd clears it.
     */
    private boolean animating;
    /**
     * Runs the delayed list reordering that follows the start of each completion animation.
     */
    private MessageHandler handler = new MessageHandler();

    /**
     * Set when a pen click requests an interstitial and cleared in penChangeListener, so
     * canChangePen refuses a second request while one is pending.
     */
    private boolean penChangedInSession;
    /**
     * On ART runtime a region that is finished calls completeColor; one that is no longer finished
     * does not. With the cached feature on, finishing a region selects the position returned by
     * findAvailablePosition. Nothing happens if the region has no pen (index < 0) or that position
     * equals the current index.
     */
    private PictureEngine.RegionListener penSelectListener = new PictureEngine.RegionListener() {
        @Override
        public void onRegionUpdated(int regionId, boolean complete) {

            if (complete && AppUtil.isArtRuntime()) {
                completeColor(regionId);
            }

            if (complete && GameConfig.isCachedFeatureOn()) {
                int index = penAdapter.indexOfItem(regionId);
                if (index < 0) return;
                int available = penAdapter.findAvailablePosition(index, penList);
                if (available == index) {
                    return;
                }
                paletteView.scrollToPosition(available);
                PaintTool pen = penAdapter.getItem(available);
                setSelectPen(pen);
            }
        }
    };

    /**
     * Registered on every pen's picture in setupAdapter. When the selected pen's picture reports
     * ready while already finished on ART runtime, completeColor is called with that picture's
     * sequence length as the region id.
     */
    private PictureCallback adReadyListener = new PictureCallback() {
        @Override
        public void onReady() {
            if (selectedPen != null && selectedPen.getPicture().isFinished()
                    && AppUtil.isArtRuntime()) {
                completeColor(selectedPen.getPicture().getSequenceLength());
            }
        }
    };

    /**
     * Region ids waiting to animate; runPendingAnimations takes them last in, first out.
     */
    private ArrayList<Integer> pendingPositions = new ArrayList<>();

    public PenHolderView(Context context) {
        this(context, null);
    }

    public PenHolderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        // Inflates into this view first, because initViews looks up the child views by id.
        LayoutInflater.from(context).inflate(R.layout.view_palette, this);
        initViews(context);
    }

    private void initViews(Context context) {
        paletteView = (RecyclerView) findViewById(R.id.palette_view);
        layoutManager = new SmoothScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        paletteView.setLayoutManager(layoutManager);
        paletteView.addItemDecoration(new PaletteSpacingDecoration());
        // The bomb prop is set up here only when available; setPropsVisibility can also set it up
        // later.
        if (FloatPropController.isBombToolAvailable())
            initProps();
    }

    /**
     * A position at or before the first visible one moves one further left, and one at or after the last visible one moves one
     * further right. Positions in between cause no scroll. The result is clamped to [0,
     * itemCount-1]. With 8 pens, 0 becomes -1 then 0, and 7 becomes 8 then 7.
     */
    private  void scrollToPen(int position){
        int scrollDisplacement = 1;
        boolean needsScroll = false;
        int startBrushPos = layoutManager.findFirstVisibleItemPosition();
        int endBrushPos = layoutManager.findLastVisibleItemPosition();
        if(position <= startBrushPos){
            needsScroll = true;
            position -= scrollDisplacement;
            layoutManager.setSmoothScrollReversed(true);
        }else if(position >= endBrushPos){
            needsScroll = true;
            position += scrollDisplacement;
            layoutManager.setSmoothScrollReversed(false);
        }
        if(needsScroll){
            if(position < 0){
                position = 0;
            }else if(position >penAdapter.getItemCount() - 1){
                position = penAdapter.getItemCount() - 1;
            }
            paletteView.smoothScrollToPosition(position);
        }
    }

    public void setPens(PictureEngine penList, List<Observable<PaintTool>> penListeners, TipsController messageCallback) {
        this.penList = penList;
        this.penListeners = penListeners;
        this.messageCallback = messageCallback;
        setupAdapter();
    }

    /**
     * On a first call, the default selection made inside setPens runs before animationView is
     * assigned, so that selection gets no applyColorOnce.
     */
    public void setPensWithAnimation(PictureEngine penList, List<Observable<PaintTool>> penListeners, TipsController messageCallback, PenAnimationView animationView) {
        setPens(penList, penListeners, messageCallback);
        this.animationView = animationView;
    }

    /**
     * Builds the adapter, picks the default pen and registers listeners. With the cached feature
     * on, pen 0 is chosen unless its picture is finished, in which case findAvailablePosition(0,
     * penList) decides. With the sandbox shown, the second pen is chosen, which needs at least two
     * items. Otherwise pen 0 is chosen.
     */
    private void setupAdapter() {
        penAdapter = new PaletteAdapter(context, penList);
        penAdapter.setBrushListener(colorClickListener);
        paletteView.setAdapter(penAdapter);

        if (GameConfig.isCachedFeatureOn()) {
            boolean hasSelectedPen = penAdapter.getItems().get(0).getPicture().isFinished();
            int defaultSelectPosition = 0;
            if (hasSelectedPen) {
                defaultSelectPosition = penAdapter.findAvailablePosition(0, penList);
            }
            paletteView.scrollToPosition(defaultSelectPosition);
            setSelectPen(penAdapter.getItem(defaultSelectPosition));
        } else if (SandBoxConfig.isSandBoxDisplayable()) {
            setSelectPen(penAdapter.getItems().get(1));
        } else {
            setSelectPen(penAdapter.getItems().get(0));
        }

        // Every pen's picture gets adReadyListener, which only acts when that picture belongs to
        // the selected pen.
        for (int position = 0; position < penAdapter.getItemCount(); ++position) {
            penAdapter.getItems().get(position).getPicture().addListener(adReadyListener);
        }
        // Removed again in onPause.
        penList.addProgressListener(penSelectListener);
    }

    /**
     * pen must be non-null because setActive is called on it. The old pen is deactivated before
     * the new one is activated, and the animation view and the observables are updated after that.
     */
    private void setSelectPen(PaintTool pen) {
        if (selectedPen != null) {
            selectedPen.setActive(false);
        }

        selectedPen = pen;
        selectedPen.setActive(true);

        if (animationView != null) {
            animationView.applyColorOnce(pen.getPicture().getSequenceLength());
        }

        if (penListeners != null) {
            for (Observable<PaintTool> listener : penListeners) {
                listener.setValue(pen);
            }
        }
    }

    /**
     * Counts successful interstitial results. At 0 the first-change placement is used; after that
     * the other placement is used.
     */
    private int changeCount = 0;
    private AdDisplay.InterstitialCallback penChangeListener = new AdDisplay.InterstitialCallback() {
        @Override
        public void onResult(boolean success) {
            penChangedInSession = false;
            if (success) {
                changeCount++;
            }
        }
    };

    /**
     * Needs no pending ad request and a show total of at least 2 in PictureStats. A total of 1
     * returns false, and so does any total while penChangedInSession is set.
     */
    private boolean canChangePen() {
        return !penChangedInSession && PictureStats.getInstance().getShowTotal() >= 2;
    }

    /**
     * Adds a 14.4dp left gap only before adapter position 0 and leaves every other item's offsets
     * unchanged.
     */
    private static class PaletteSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int index = parent.getChildAdapterPosition(view);
            if (index == 0) {
                outRect.left = (int) AppUtil.dpToPx(14.4f);
            }
        }
    }

    /**
     * Scrolls, selects, records progress, then may show an interstitial. context must be both an
     * Activity and a FragmentActivity, or the casts throw ClassCastException.
     */
    PaintColorView.BrushPenListener colorClickListener = new PaintColorView.BrushPenListener() {
        @Override
        public void onPenClick(PaintTool pen) {
            int position = penAdapter.getItems().indexOf(pen);
            scrollToPen(position);
            setSelectPen(pen);
            // Progress is recorded for every click, whether or not an ad follows.
            RoundStats.changePen(pen.getProgress());
            if (canChangePen()) {
                // Set before the ad request, so the request blocks further ads until
                // penChangeListener reports a result.
                penChangedInSession = true;
                if (changeCount == 0) {
                    AdLoader.showAdForPlacement((Activity) context, ((FragmentActivity) context).getSupportFragmentManager(), "homepage", "change_pen_1", penChangeListener);
                } else {
                    AdLoader.showAdForPlacement((Activity) context, ((FragmentActivity) context).getSupportFragmentManager(), "homepage", "change_pen_other", penChangeListener);
                }
            }
        }
    };

    /**
     * With no animation view, the item is marked complete only if it is on screen; an item that is
     * off screen is left unchanged. With an animation view, the region is queued and the static
     * instanceCount is raised. runPendingAnimations lowers that count exactly once for each region
     * on every exit path.
     */
    private void completeColor(int regionId) {
        if (animationView == null) {
            int index = penAdapter.indexOfItem(regionId);
            if (index < 0) return;

            View itemView = layoutManager.findViewByPosition(index);
            if (itemView == null) return;
            PaintColorView view = (PaintColorView) (itemView.findViewById(R.id.color_index));
            if (view == null) return;

            // complete-painted regions do not need to be selected.
            view.setSelect(false);
            view.setComplete(true);
        } else {
            pendingPositions.add(regionId);
            PenAnimationView.instanceCount++;

            runPendingAnimations();
        }
    }

    /**
     * Takes the newest queued region. A region with no pen, or with no color view, is dropped, and
     * the queue keeps draining by recursion. An off-screen pen is moved to the end at once. A
     * visible pen is animated, and the next region starts only after onAnimationEnd.
     */
    private void runPendingAnimations() {
        if (pendingPositions.size() > 0 && !animating) {
            int nextRegionId = pendingPositions.remove(pendingPositions.size() - 1);
            int index = penAdapter.indexOfItem(nextRegionId);
            if (index < 0) {
                --PenAnimationView.instanceCount;
                runPendingAnimations();
                return;
            }

            View recyclerItemView = layoutManager.findViewByPosition(index);
            if (recyclerItemView == null) {
                // pen is off screen: move it to the end without animating
                BrushTool item = (BrushTool) penAdapter.getItems().get(index);
                animating = false;
                // Moves the pen to the end by removing it and appending it. With 8 pens and index
                // 2, the pen ends at position 7, and pens 3 to 7 each shift left by one.
                penAdapter.getItems().remove(index);
                penAdapter.notifyItemRemoved(index);
                penAdapter.getItems().add(item);
                penAdapter.notifyItemInserted(penAdapter.getItems().size() - 1);
                --PenAnimationView.instanceCount;
                runPendingAnimations();
                return;
            }

            final PaintColorView view = (PaintColorView) (layoutManager.findViewByPosition(index)
                    .findViewById(R.id.color_index));
            if (view == null) {
                --PenAnimationView.instanceCount;
                runPendingAnimations();
                return;
            }

            // Set before the animation starts, so that completeColor calls arriving meanwhile only
            // queue their regions.
            animating = true;
            animationView.cancelAnimation();
            // The item's on-screen left and right edges are passed to animateTo together with the
            // region id.
            int pendingLeft = recyclerItemView.getLeft();
            int pendingRight = recyclerItemView.getRight();
            final BrushTool item = (BrushTool) penAdapter.getItems().get(index);
            // A new listener is added for each animation and removes itself when it ends. The pen
            // view is hidden while the animation runs and shown as complete when it ends.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(INVISIBLE);
                    view.setSelect(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    --PenAnimationView.instanceCount;
                    animating = false;
                    view.setComplete(true);
                    view.setVisibility(VISIBLE);
                    runPendingAnimations();
                }
            });
            animationView.animateTo(nextRegionId, pendingLeft, pendingRight);

            // After 500 ms, while the animation is still running, the pen is moved to the end
            // using the index captured when the animation started.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    penAdapter.getItems().remove(index);
                    penAdapter.notifyItemRemoved(index);
                    penAdapter.getItems().add(item);
                    penAdapter.notifyItemInserted(penAdapter.getItems().size() - 1);
                }
            }, 500);
        }
    }

    /**
     * When an ad is not ready, a tip text taken from ConfigManager is shown through
     * messageCallback, if one is set.
     */
    private void initProps() {
        bombView = (PropView) findViewById(R.id.prop_bomb_view);
        bombView.setAdPrepareListener(new PropView.AdPrepareListener() {
            @Override
            public void onAdReady() {
                if (messageCallback != null) {
                    String messageText = ConfigManager.getString("AD is not available,please try again later",
                            new String[]{"Application", "Description", "ad_not_ready"});
                    messageCallback.showTip(messageText);
                }
            }
        });
        // propsArea is assigned before setPropsVisibility(true) runs below, so the nested call
        // does not enter initProps again.
        propsArea = (RelativeLayout) findViewById(R.id.props_area);
        // A prop click goes through setSelectPen, so observables receive the prop's pen just as
        // they would a palette pen.
        bombView.bindProp(new PropView.PropClickListener() {
            @Override
            public void onPropClick(PaintTool pen) {
                setSelectPen(pen);
            }
        }, ItemType.Bomb);

        setPropsVisibility(true);
    }

    /**
     * Sets up the props lazily on first use; both the area and the bomb view follow the same
     * visibility.
     */
    public void setPropsVisibility(boolean visible) {
        if (propsArea == null)
            initProps();
        propsArea.setVisibility(visible ? VISIBLE : GONE);
        bombView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void onResume() {
        if (bombView != null)
            bombView.stopPending();
    }

    /**
     * Detaches the engine's progress listener and resets the prop.
     */
    public void onPause() {
        if (penList != null)
            penList.removeProgressListener(penSelectListener);
        if (bombView != null)
            bombView.resetProp();
    }
}
