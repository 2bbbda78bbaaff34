/*
 * Keeps the pan-and-zoom state for a painting drawn on a GLSurfaceView, and places Android overlay
 * views for fill feedback on top of it. Gestures come in through scroll and zoom, and animated
 * moves through zoomTo and centerOn. Each of these ends in clampAndRefresh, which bounds the
 * offsets, turns offset and scale into a screen origin and a cell size, pushes both to the
 * attached PaintTool and requests a frame. The overlays in showEffect use that same origin and
 * cell size, so they line up with cells only after a refresh. Render layers added with addEffect
 * are released on the GL thread by startEffects.
 */
package com.norsalix.game.colorfy.painting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.stats.RoundStats;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.painting.fill.FloodFill;
import com.norsalix.game.colorfy.painting.render.RenderLayer;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.painting.view.CheckmarkView;
import com.norsalix.game.colorfy.painting.view.RippleView;

import java.util.ArrayList;
import java.util.List;

public class PaintView {

    protected ViewGroup parentView;
    protected View view;

    /**
     * Layers added by addEffect. Each one gets this view as its listener and is drawn by
     * updateEffects.
     */
    private List<RenderLayer> effects = new ArrayList<>();

    protected PaintTool renderer;
    private int mapWidth;
    private int mapHeight;
    private Activity activity;

    /*   粒子效果参数   */
    private FrameLayout particleLayout;
    /**
     * Particle square built on the first burst in applyParticle and reused by every later burst.
     */
    private Bitmap bitmap;

    // 色块周围染色反馈效果
    private RippleView longPressView;

    // 色块完成反馈效果
    private CheckmarkView completeView;

    protected boolean running;

    /*   缩放平移参数   */
    protected float maxScale;
    /**
     * Multiplies scale in every screen formula: the map spans screenWidth * minScale * scale
     * pixels. While it is 0, toPixelSize gives a cell size of 0.
     */
    protected float minScale = 0f;
    private int paintedCount = 0;

    /**
     * Screen position of the corner of cell (0, 0). attachTool and clampAndRefresh recompute it
     * from the offsets.
     */
    private float originX;
    private float originY;
    /**
     * Pan in screen pixels away from the centered position. clampAndRefresh keeps each offset
     * within plus or minus screenWidth / 2 * scale.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    protected float scale = 1f;

    protected float maxOffsetX;       // X方向最大偏移
    protected float minOffsetX;       // X方向最小偏移
    protected float maxOffsetY;       // Y方向最大偏移
    protected float minOffsetY;       // Y方向最小偏移

    // 屏幕宽度与屏幕高度
    private int screenWidth = AppUtil.getScreenWidth();
    private int screenHeight = AppUtil.getScreenHeight();
    private PaintView.ScaleListener scaleListener;

    /**
     * Pushes the current origin and cell size, so a tool attached before any gesture starts in
     * step with this view. Later changes reach it through clampAndRefresh.
     */
    public void attachTool(PaintTool renderer){
        this.renderer = renderer;

        originX = toScreenX(offsetX);
        originY = toScreenY(offsetY);
        this.renderer.setOriginX(originX);
        this.renderer.setOriginY(originY);
        this.renderer.setCellSize(toPixelSize(scale));
    }

    PaintView() {
    }
    public View getView() {
        return view;
    }

    protected void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    protected void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }
    public void addEffect(final RenderLayer effect) {
        this.effects.add(effect);
        effect.setListener(this);
    }

    public void clearEffects() {
        effects.clear();
    }

    /**
     * Sets running, then queues a release call on the GL thread for each layer that is in the list
     * when the event runs.
     */
    public void startEffects() {
        this.running = true;
        this.postToRenderThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < effects.size(); i++) {
                    effects.get(i).release();
                }
            }
        });
    }

    /**
     * Draws only the layers whose isEnabled returns false. Offsets are divided by the renderer's
     * halfWidth and halfExtent to give the layer's translation, and the Y value changes sign. For
     * example, offsetX 270 with halfWidth 540 gives a translation of 0.5.
     */
    public void updateEffects()
    {
        float scrollX = offsetX;
        float scrollY = offsetY;
        float scale = this.scale;
        for (int i = 0; i < effects.size(); i++)
        {
            if(!effects.get(i).isEnabled())
            {
                effects.get(i).setTranslateX(scrollX / com.b.glview.SceneRenderer.halfWidth);
                effects.get(i).setTranslateY(-scrollY / com.b.glview.SceneRenderer.halfExtent);
                effects.get(i).setScale(scale);
                effects.get(i).draw();
            }
        }
    }
    /**
     * Does nothing until setView has been called. The view must be a GLSurfaceView, or the cast
     * throws.
     */
    public void requestRender2() {
        if (this.view != null) {
            ((GLSurfaceView) this.view).requestRender();
        }
    }

    /**
     * queueEvent runs the task on the GL thread. The task is dropped while no view is set.
     */
    public void postToRenderThread(Runnable runnable) {
        if (this.view != null) {
            ((GLSurfaceView) this.view).queueEvent(runnable);
        }
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Reads the parent when called, so the view must already be attached to a ViewGroup. Every
     * overlay view is added to that parent.
     */
    public void setView(View view) {
        this.view = view;
        parentView = (ViewGroup) view.getParent();
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public boolean hasActivity(){
        return this.activity != null;
    }

    /**
     * Does nothing until setActivity has been called, because each overlay view is built from the
     * activity. Types without a case are ignored.
     */
    public void showEffect(final FloodFill fill, FeedbackType type) {
        if (!hasActivity()) return;
        switch (type) {
            case Particle:
                showParticleEffect(fill);
                break;
            case LongPress:
                showLongPressEffect(fill);
                break;
            case SingleColorComplete:
                showCompleteEffect(fill);
                break;
            default:
                break;
        }
    }

    public void showParticleEffect(final FloodFill fill) {
           /*  粒子效果  */
        if (particleLayout == null) {
            // Created once and then reused, so repeated bursts move one layout instead of stacking
            // new views.
            particleLayout = new FrameLayout(activity);
            parentView.addView(particleLayout);
        }
        // The cast needs the parent to be a RelativeLayout. The layout covers one cell: screen
        // position = cell * cell size + origin. For example, seed x 10, cell size 20 and origin 5
        // give a margin of 205.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) particleLayout.getLayoutParams();
        float cellSize = toPixelSize(scale);
        lp.leftMargin = (int)Math.floor(fill.getSeedPoint().x * cellSize + originX);
        lp.topMargin = (int)Math.floor(fill.getSeedPoint().y * cellSize + originY);
        lp.width = (int)Math.ceil(cellSize);
        lp.height = (int)Math.ceil(cellSize);
        particleLayout.setLayoutParams(lp);

        // Posting defers the burst to the layout's message queue, after the new layout params have
        // been set.
        particleLayout.post(new Runnable() {
            @Override
            public void run() {
                applyParticle(particleLayout, fill);
            }
        });
    }

    private void applyParticle(View particleLayout, final FloodFill fill) {
        // Built only on the first burst, so its size and color come from that call's scale and
        // fill color.
        if (bitmap == null) {
            // The side grows from 15 px at minScale to 50 px when scale reaches screenWidth / 8.
            // For example, minScale 1, screenWidth 1080 (which gives 135) and scale 68 give (67 /
            // 134) * 35 = 17, plus 15 = 32.
            int drawableSize = (int)((scale - minScale) / (AppUtil.getScreenWidth() / 8f - minScale) * 35f) + 15;
            int red = Color.red(fill.getFillColor());
            int green = Color.green(fill.getFillColor());
            int blue = Color.blue(fill.getFillColor());
            bitmap = Bitmap.createBitmap(drawableSize, drawableSize, Bitmap.Config.ARGB_4444);
            bitmap.isMutable();
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            int alpha = 191; // 75% = 191; 50% = 127; 25% = 64
            // Each channel is lightened by 50 and capped at 255. For example, red 230 becomes 255
            // and green 100 becomes 150.
            int addValue = 50;
            red += addValue;
            red = red > 255 ? 255 : red;
            green += addValue;
            green = green > 255 ? 255 : green;
            blue += addValue;
            blue = blue > 255 ? 255 : blue;
            int color = Color.argb(alpha, red, green, blue);
            canvas.drawColor(color);
        }
        int count = 10;
        float angle = 0.25f;
        float offset = 0.1f;
        long longTime = 300L;
        com.d.a.c paraticle = new com.d.a.c(activity, count, bitmap, longTime).a(offset, angle);
        paraticle.a(particleLayout, 6);
    }

    public void showLongPressEffect(final FloodFill fill) {
        // The 130 dp ripple is created once and re-centered on the seed cell on each call.
        if (longPressView == null) {
            longPressView = new RippleView(activity);
            int size = (int)AppUtil.dpToPx(130f);
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(size, size);
            longPressView.setLayoutParams(parms);
            parentView.addView(longPressView);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) longPressView.getLayoutParams();
        float cellSize = toPixelSize(scale);
        int x = (int)Math.ceil(fill.getSeedPoint().x * cellSize + originX);
        int y = (int)Math.ceil(fill.getSeedPoint().y * cellSize + originY);
        // Centers the ripple on the cell. For example, x 200, width 130 and cell size 20 give 200
        // - 65 + 10 = 145.
        lp.leftMargin = x - lp.width / 2 + (int)Math.ceil(cellSize) / 2;
        lp.topMargin = y - lp.height / 2 + (int)Math.ceil(cellSize) / 2;
        longPressView.setLayoutParams(lp);
        longPressView.start();
    }

    /**
     * Reuses a single checkmark view, placed and sized over the seed cell like the particle
     * layout, then sets its color and restarts its draw animation.
     */
    public void showCompleteEffect(FloodFill fill) {
        if (completeView == null) {
            completeView = new CheckmarkView(activity);
            completeView.setBackgroundColor(activity.getResources().getColor(R.color.window_background));
            parentView.addView(completeView);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) completeView.getLayoutParams();
        float cellSize = toPixelSize(scale);
        lp.leftMargin = (int)Math.floor(fill.getSeedPoint().x * cellSize + originX);
        lp.topMargin = (int)Math.floor(fill.getSeedPoint().y * cellSize + originY);
        lp.height = (int)Math.ceil(cellSize);
        lp.width = (int)Math.ceil(cellSize);
        completeView.setThickness(paintedCount);
        completeView.setColor(fill.getFillColor());
        completeView.applyVisibility(View.VISIBLE);
        completeView.setupProgressAnimator();
        completeView.playDraw();
    }

    /**
     * Centers the map horizontally. Its width on screen is screenWidth * minScale * scale, so the
     * left edge sits half the leftover width in from the left, then moves by x. For example,
     * screenWidth 1080, minScale 1, scale 2 and x 0 give -540.
     */
    public float toScreenX(float x){
        return (float) (screenWidth * (1.0 - minScale * scale) / 2.0 + x);
    }

    /**
     * Uses the same screenWidth-based map size vertically, so the map's height on screen is taken
     * to equal its width. For example, screenHeight 1920, screenWidth 1080, minScale 1 and scale 1
     * give 420 plus y.
     */
    public float toScreenY(float y){
        return (screenHeight - screenWidth * minScale * scale) / 2f + y;
    }

    /**
     * Pixel size of one cell: the fitted map width divided over mapWidth cells, times size. For
     * example, screenWidth 1080, minScale 1, mapWidth 108 and size 2 give 20.
     */
    public float toPixelSize(float size){
        return screenWidth * minScale / mapWidth * size;
    }

    /**
     * Offsets move opposite to dx and dy, then clampAndRefresh bounds them and updates the tool.
     * Always returns true.
     */
    public boolean scroll(float dx, float dy){
        offsetX -= dx;
        offsetY -= dy;

        clampAndRefresh();

        return true;
    }

    public boolean zoom(float detectorFactor, float focusX, float focusY)
    {
        scale *= detectorFactor;
        // When the new scale is clamped, the offsets are left as they are. Otherwise they shift so
        // the point under the focus keeps its screen position. For example, screenWidth 1080,
        // focusX 740, offsetX 0 and factor 1.5 give dX 200, so offsetX becomes -100.
        if(scale > maxScale){
            scale = maxScale;
        }else if(scale < minScale){
            scale = minScale;
        }else{
            float dX = focusX - offsetX - screenWidth / 2f;
            float dY = (focusY - offsetY - screenHeight / 2f) * (detectorFactor - 1f);
            offsetX -= dX * (detectorFactor - 1f);
            offsetY -= dY;
        }
        clampAndRefresh();

        // Record the largest zoom multiple
        RoundStats.updateZoomMultipleMax(scale);
        return true;
    }

    public void zoomTo(float targetOffsetX, float targetOffsetY, float targetScale, int animateDuration) {
        animateTransform(targetOffsetX, targetOffsetY, targetScale, animateDuration);
    }

    /**
     * row drives the X offset and col drives the Y offset. The target is (row - 1024) / 2048 of
     * the current map width away from center, rescaled from scale to maxScale and negated, then
     * animated at maxScale over 600 ms. A row of 1024 gives an X target of 0.
     */
    public void centerOn(int row, int col){
        float focusDX = screenWidth * minScale * scale * (row - 1024f) / 2048f;
        float focusDY = screenWidth * minScale * scale * (col - 1024f) / 2048f;
        animateTransform(-focusDX * maxScale / scale, -focusDY * maxScale / scale, maxScale, 600);
    }

    /**
     * Runs three independent animators with the same duration. Each frame only sets its own field
     * and requests a render. Bounds, origin and renderer cell size are recomputed only when the
     * scale animator ends, through clampAndRefresh. The listener is called at the start with scale
     * 1, not with the target.
     */
    private void animateTransform(float targetOffsetX, float targetOffsetY, float targetScale, int animateDuration) {

        ValueAnimator va_1 = ValueAnimator.ofFloat(offsetX, targetOffsetX);
        va_1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetX = (float) animation.getAnimatedValue();
                requestRender2();
            }
        });

        ValueAnimator va_2 = ValueAnimator.ofFloat(offsetY, targetOffsetY);
        va_2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetY = (float) animation.getAnimatedValue();
                requestRender2();
            }
        });

        ValueAnimator va_3 = ValueAnimator.ofFloat(scale, targetScale);
        va_3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                requestRender2();
            }
        });
        va_3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clampAndRefresh();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        va_1.setDuration(animateDuration);
        va_1.start();
        va_2.setDuration(animateDuration);
        va_2.start();
        va_3.setDuration(animateDuration);
        va_3.start();

        if(scaleListener != null){
            scaleListener.onScaleChanged(1f, minScale);
        }
    }

    private void clampAndRefresh(){
        // For X the bound is plus or minus screenWidth / 2 * scale, and the Y expression reduces
        // to the same value. With screenWidth 1080 and scale 2, both offsets stay within plus or
        // minus 1080.
        maxOffsetX = (screenWidth / 2f) * (scale);
        minOffsetX = -(screenWidth / 2f) * (scale);
        maxOffsetY = (screenHeight / 2f) * (scale) / screenHeight * screenWidth;
        minOffsetY = -(screenHeight / 2f) * (scale) / screenHeight * screenWidth;

        if (offsetX > maxOffsetX) {
            offsetX = maxOffsetX;
        }else if (offsetX < minOffsetX) {
            offsetX = minOffsetX;
        }

        if (offsetY > maxOffsetY) {
            offsetY = maxOffsetY;
        }else if (offsetY < minOffsetY) {
            offsetY = minOffsetY;
        }

        // The origin is recomputed after clamping, so the renderer, the listener and the overlays
        // all use the bounded offsets.
        originX = toScreenX(offsetX);
        originY = toScreenY(offsetY);
        if(renderer != null){
            renderer.setOriginY(originY);
            renderer.setOriginX(originX);
            renderer.setCellSize(toPixelSize(scale));
        }

        if(scaleListener != null){
            scaleListener.onScaleChanged(scale, minScale);
        }

        requestRender2();
    }

    public void release() {

    }

    public void setScaleListener(ScaleListener listener){
        scaleListener = listener;
    }

    /**
     * Called with the current scale and minScale after every clamp.
     */
    public interface ScaleListener {
        void onScaleChanged(float scale, float lock);
    }
}
