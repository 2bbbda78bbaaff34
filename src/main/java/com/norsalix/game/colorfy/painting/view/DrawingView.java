/*
 * Hosts the coloring screen: it inflates the drawing layout and wires the reset button, the
 * ColoringView and the hint and prop views. setID loads the picture data and builds the
 * PaintingRenderer attached to coloringView. Tool changes, animateReset, setInitFinished, resume
 * and pause use renderer without a null check, so they need setID to have run first. Each tool
 * from penPiper passes through setTool, which moves dataListener to the new tool. The last brush
 * tool seen becomes countTool, whose colour decides where the view centres. release runs its
 * teardown at most once.
 */
package com.norsalix.game.colorfy.painting.view;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.art.color.number.coloring.book.R;
import com.talsaria.util.Observable;
import com.talsaria.util.ToastView;
import com.tormerio.commons.config.ConfigManager;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PictureBounds;
import com.norsalix.game.colorfy.painting.FloatPropController;
import com.norsalix.game.colorfy.painting.PaintView;
import com.norsalix.game.colorfy.painting.PaintingRenderer;
import com.norsalix.game.colorfy.painting.tool.BrushTool;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.tool.ToolType;

public class DrawingView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Callback raised when coloringView reports its first draw.
     */
    public interface DrawingListener {

        void onPickRequested();
    }

    private Context context;
    private ToastView toast;
    private PictureEngine pictureData;
    private PaintingRenderer renderer;
    private Button resetButton;
    private ColoringView coloringView;
    private Observable<PaintTool> penPiper;
    private PaintTool currentTool;
    private PaintTool countTool;
    private boolean released;

    private ViewUseItem useItemView;
    private HintAppearView hintAppearView;
    private HintCollectView hintCollectView;
    private FloatPropController hintManager;
    private int floatRewardAmount;
    private int manualRewardAmount;

    private DrawingListener listener;

    public void setListener(DrawingListener listener) {
        this.listener = listener;
    }

    public DrawingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.drawing_view, this);

        toast = findViewById(R.id.pick_color_toast);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(this);

        coloringView = findViewById(R.id.coloring_view);
        coloringView.setListener(new ColoringView.FirstDrawListener() {
            @Override
            public void onFirstDraw() {
                if (listener != null) {
                    listener.onPickRequested();
                }
            }
        });

        setupHints();
    }

    private void setupHints() {
        // Reward amounts come from config, with defaults of 2 and 1.
        floatRewardAmount = ConfigManager.getInt(2, new String[]{"Application", "float_prop", "ad_acquire_tools"});
        manualRewardAmount = ConfigManager.getInt(1, new String[]{"Application", "manual_prop", "ad_acquire_tools"});

        hintManager = new FloatPropController(context);
        // The appear and collect views are looked up only when float props are enabled. Otherwise
        // they stay null, which is why later calls check them before use.
        if (hintManager.isFloatEnabled()) {
            hintAppearView = findViewById(R.id.hint_appear_view);
            hintCollectView = findViewById(R.id.hint_collect_view);
            hintManager.bindAppearView(hintAppearView);
            hintManager.bindCollectView(hintCollectView);
        }

        useItemView = findViewById(R.id.view_use_item);
        // onUse centres on a hint, onEmpty shows the no-ad toast, onReward shows the collect view
        // with manualRewardAmount and resumes the hint manager, and onAdNeeded dismisses the
        // appear view.
        useItemView.setPropsListener(new ViewUseItem.PropsListener() {
            @Override
            public void onUse() {
                focusOnHint();
            }

            @Override
            public void onEmpty() {
                showAdUnavailable();
            }

            @Override
            public void onReward() {
                if (hintCollectView != null) {
                    hintCollectView.show(manualRewardAmount);
                }
                hintManager.onResume();
            }

            @Override
            public void onAdNeeded() {
                if (hintAppearView != null) {
                    hintAppearView.dismiss();
                }
            }
        });

        if (!hintManager.isManualEnabled()) {
            // INVISIBLE hides the prop button but keeps its layout space.
            useItemView.setVisibility(INVISIBLE);
        }
    }

    public void showPickColorToast() {
        toast.showMessage("300106", "Pick a color from the palette");
    }

    private void showAdUnavailable() {
        toast.showMessage("300105", "AD is not available, please try again later");
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setID has created the renderer.
        if (v.getId() == R.id.reset_button && renderer != null) {
            EventLogger.logResetClick();
            RoundStats.incrementShrinkCount();
            animateReset();
        }
    }

    /**
     * renderer is used without a check, so this must follow setID.
     */
    public void animateReset() {
        renderer.zoomTo(0, 0, 1, 350);
    }

    public void setID(String picID) {
        pictureData = PictureManagerAccess.getPictureManager().getPicture(picID).getPaintData();
        renderer = new PaintingRenderer(pictureData, context);
        renderer.setView(coloringView);
        renderer.setScaleListener(new PaintView.ScaleListener() {
            // The reset button shows only while zoomed past twice the minimum scale: with min 0.5,
            // a curr of 1.2 shows it and 0.9 hides it.
            @Override
            public void onScaleChanged(float curr, float min) {
                if (curr > min * 2) {
                    resetButton.setVisibility(VISIBLE);
                } else {
                    resetButton.setVisibility(INVISIBLE);
                }
            }
        });
        // The cast requires that this view was built with an Activity context; any other context
        // throws ClassCastException here.
        renderer.setActivity((Activity) context);
        // This call passes a RendererListener, whose onFinished shows the pick-colour toast.
        renderer.setScaleListener(new PaintingRenderer.RendererListener() {
            @Override
            public void onFinished() {
                showPickColorToast();
            }
        });

        coloringView.setPixelRender(renderer);
    }

    public ColoringView getColoringView() {
        return coloringView;
    }

    public void setPenPiper(Observable<PaintTool> penPiper) {
        this.penPiper = penPiper;

        this.penPiper.setListener(new Observable.Listener<PaintTool>() {
            @Override
            public void onChanged(PaintTool tool) {
                setTool(tool);

                // Only Brush tools touch the renderer here. On the ART runtime the tool is
                // attached; otherwise the zoom is set from the tool's pixel count.
                if (tool.getType() == ToolType.Brush) {
                    if (AppUtil.isArtRuntime()) {
                        renderer.attachTool(tool);
                    } else {
                        renderer.setZoom(tool.getPixelCount());
                    }
                }
            }
        });
    }

    public void setInitFinished(boolean ready) {
        renderer.setVisible(ready);
    }

    public void setTool(PaintTool tool) {
        // The listener is removed from the previous tool so that only the current tool's
        // notifications move the view.
        if (currentTool != null) {
            currentTool.removeStateListener(dataListener);
        }

        currentTool = tool;

        currentTool.addStateListener(dataListener);
        currentTool.bind(renderer, pictureData);

        currentTool.addFilledListener(new PaintTool.FilledListener() {
            @Override
            public void onFilled(int count) {
            }
        });

        // countTool is replaced only by a BrushTool, so after switching to another tool the
        // centring still uses the last brush's colour.
        if (currentTool instanceof BrushTool) {
            countTool = currentTool;
        }

        coloringView.refresh();
    }

    /**
     * Runs on the current tool's notifications and centres the renderer on the picture region for
     * countTool's colour.
     */
    private WeakListenerList.Listener dataListener = new WeakListenerList.Listener() {
        @Override
        public void onNotify() {
            int color = countTool == null ? 0 : countTool.getCurrentColor();

            // 0 means no colour is selected (no brush was chosen yet), so the view does not move.
            if (color == 0) {
                return;
            }

            PictureBounds bounds = pictureData.getRegion(color);
            // When the picture has no region for the colour, the view stays where it is.
            if (bounds != null) {
                renderer.centerOn(bounds.offsetX, bounds.offsetY);
            }
        }
    };

    private void focusOnHint() {
        // With no tool selected yet, the user is prompted to pick a colour instead.
        if (currentTool == null) {
            showPickColorToast();
            return;
        }

        if (pictureData == null) {
            return;
        }

        // The position comes packed as x in the high and y in the low 32 bits.
        long timestamp = pictureData.getTimestamp(currentTool.getPicture().getId());
        if (timestamp == 0) {
            showPickColorToast();
        } else {
            // Example: a timestamp of 0x0000006400000032 gives x = 100 and y = 50. A low word at
            // or above 0x80000000 turns into a negative y through the int cast.
            int x = (int) (timestamp >> 32 & 0xFFFFFFFFL);
            int y = (int) (timestamp & 0xFFFFFFFFL);
            renderer.centerOn(x, y);
            // refresh consumes one prop, so one is used only when a position was found and centred
            // on.
            useItemView.refresh();
        }
    }

    public void stopHints() {
        if (hintManager != null && hintManager.isFloatEnabled()) {
            hintManager.hideHint();
        }
    }

    public void resume() {
        if (coloringView != null) {
            coloringView.onResume();
        }
        if (hintManager != null) {
            hintManager.onResume();
        }
        // renderer is not null-checked, so resume and pause need setID first.
        renderer.onResume();
        if (hintAppearView != null) {
            hintAppearView.resumeHint();
        }
        if (useItemView != null) {
            useItemView.recheckAd();
        }
    }

    public void pause() {
        if (coloringView != null) {
            coloringView.onPause();
        }
        if (hintManager != null) {
            hintManager.pauseHint();
        }
        renderer.onPause();
        if (hintAppearView != null) {
            hintAppearView.pauseHint();
        }
        if (useItemView != null) {
            useItemView.cancelAdCheck();
        }
    }

    public void release() {
        // The flag makes repeated release calls no-ops.
        if (released) {
            return;
        }
        released = true;

        if (coloringView != null) {
            // The coloring view is stopped through onPause; it has no separate release call here.
            coloringView.onPause();
        }
        if (renderer != null) {
            renderer.release();
        }
        if (hintCollectView != null) {
            hintCollectView.release();
        }
        if (hintAppearView != null) {
            hintAppearView.releaseHint();
        }
        if (hintManager != null) {
            hintManager.flushStats();
        }
        if (useItemView != null) {
            useItemView.release();
        }

        if (pictureData != null) {
            pictureData.removeProgressListener((com.norsalix.game.colorfy.framework.utils.WeakListenerList.Listener) null);
        }
    }
}
