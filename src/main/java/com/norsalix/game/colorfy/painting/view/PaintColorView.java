/*
 * Draws one color pen of the palette and turns taps on it into pen actions. setPen binds a
 * PaintTool whose picture item supplies the pen color (the getSequenceLength value is drawn as an
 * ARGB int), the number shown (getId() + 1), and the finished and favorite flags. The view
 * registers itself for that tool's selection and completion callbacks and redraws when they fire.
 * onDraw picks one of two styles: when AppUtil.isArtRuntime() is true, a round pen with a ring,
 * number or check mark; otherwise a square swatch with an optional progress strip and a completion
 * bitmap. Single taps go to a BrushPenListener, and double taps call fireStateChanged on the tool.
 */
package com.norsalix.game.colorfy.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.art.color.number.coloring.book.R;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.norsalix.game.colorfy.painting.ToolPropsManager;
import com.norsalix.game.colorfy.painting.tool.PaintTool;
import com.norsalix.game.colorfy.stats.RoundStats;

public class PaintColorView extends View
        implements PaintTool.SelectedListener, PaintTool.CompleteListener {

    /**
     * Filled with the pen color on every draw; also used as the paint for the completion bitmaps
     * and the round pen's discs.
     */
    private Paint fillPaint;

    private Paint numberPaint;

    /**
     * Outline of the favorite square board in the pen color, or in black for white pens.
     */
    private Paint strokePaint;

    /**
     * Fixed black 2px outline drawn around white square pens, so a white swatch still has a
     * visible edge.
     */
    private Paint borderPaint;

    private RectF normalRect;

    private RectF selectedRect;

    private RectF boardRect;

    private RectF progressBackground;

    /**
     * Starts as a copy of progressBackground; drawProgress moves its right edge on each draw to
     * the completed fraction.
     */
    private RectF progressRect;

    private Paint overlayPaint;

    private Paint circlePaint;

    private RectF completeRect;

    private Paint textPaint;

    private Paint innerPaint;

    /**
     * Check-mark path built once by buildCheckPath and stroked by drawCheckMark; it is created
     * only when isArtRuntime() is true at construction.
     */
    private Path segmentPath;

    private Paint penStrokePaint;

    private PathMeasure pathMeasure;

    /**
     * Completion icon that is decoded again on each draw that shows it.
     */
    private Bitmap penBitmap;

    private Typeface mediumTypeface;

    private Typeface normalTypeface;

    private Typeface boldTypeface;

    /**
     * Read once from SandBoxConfig at construction; drawProgress draws nothing while this is
     * false.
     */
    private boolean showProgress;

    private float textSize;

    private int normalSize;

    private int selectedSize;

    private int progressBarHeight;

    private int progressBarRadius;

    private float numberTextSize;

    private float textSizeSelected;

    private float penHalfWidth;

    private int penRadius;

    private int penInnerRadius;

    private int penOuterRadius;

    private int penWidth;

    private int penHeight;

    private int centerX;

    private int centerY;

    /**
     * Tool bound by setPen; its selection and completion listeners point at this view until
     * another tool replaces it.
     */
    private PaintTool pen;

    /**
     * Controls the highlighted ring of the round pen. It is set from the item's favorite flag in
     * setPen, by setSelect, and from pen.isActive() on completion.
     */
    private boolean selected;

    /**
     * While true, the round style shows a check mark instead of the number; set from isFinished()
     * in setPen and by setComplete.
     */
    private boolean complete;

    private float pathLength;

    private Matrix matrix;

    /**
     * Picture item of the bound pen. onDraw dereferences it, so setPen must run before the view is
     * first drawn.
     */
    private PicProgress paintItem;

    GestureDetector gestureDetector;

    private BrushPenListener brushListener;

    public PaintColorView(Context context) {
        super(context);
        initView(context);
    }

    public PaintColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PaintColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Builds every paint and rectangle once. All shapes are centered on (penWidth/2, penHeight/2),
     * taken from dimension resources rather than the measured size, so the geometry is only
     * centered when the view is laid out at pen_width by pen_height.
     */
    private void initView(Context context) {
        progressRect = new RectF();
        progressBackground = new RectF();
        normalRect = new RectF();
        selectedRect = new RectF();
        completeRect = new RectF();
        boardRect = new RectF();
        fillPaint = new Paint();
        strokePaint = new Paint();
        numberPaint = new Paint();
        textPaint = new Paint();
        borderPaint = new Paint();

        overlayPaint = new Paint();
        circlePaint = new Paint();

        innerPaint = new Paint();
        matrix = new Matrix();
        setOnClickListener(clickListener);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Every touch is fed to the gesture detector so that double taps reach gestureListener.
        setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
        penWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_width);
        penHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_height);
        normalSize =
                context.getResources().getDimensionPixelSize(R.dimen.pen_color_normal_size) - 2;
        selectedSize =
                context.getResources().getDimensionPixelSize(R.dimen.pen_color_selected_size) - 2;
        centerX = penWidth / 2;
        centerY = penHeight / 2;

        progressBarHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_progress_bar_height);
        progressBarRadius = context.getResources().getDimensionPixelSize(R.dimen.pen_progress_bar_radius);

        // Progress strip as wide as normalRect and progressBarHeight tall, sitting on its bottom
        // edge. Example: center (50,50), normalSize 60 and height 6 give (20,74,80,80).
        progressBackground.set(centerX - normalSize / 2f,
                centerY + normalSize / 2f - progressBarHeight,
                centerX + normalSize / 2f,
                centerY + normalSize / 2f);
        progressRect.set(progressBackground);

        normalRect.set(
                centerX - normalSize / 2f,
                centerY - normalSize / 2f,
                centerX + normalSize / 2f,
                centerY + normalSize / 2f);
        selectedRect.set(
                centerX - selectedSize / 2f,
                centerY - selectedSize / 2f,
                centerX + selectedSize / 2f,
                centerY + selectedSize / 2f);

        int boardSize =
                context.getResources().getDimensionPixelSize(R.dimen.pen_board_size) - 2;
        // Each side is pulled in by 1px, half the 2px strokePaint width, so the stroke's outer
        // edge ends exactly at boardSize: a rect boardSize-2 wide plus 1px of stroke on each side.
        boardRect.set(
                centerX - boardSize / 2f + 2 / 2f,
                centerY - boardSize / 2f + 2 / 2f,
                centerX + boardSize / 2f - 2 / 2f,
                centerY + boardSize / 2f - 2 / 2f);

        initCompleteRect(context);

        matrix.setTranslate(AppUtil.dpToPx(16f), AppUtil.dpToPx(30f));

        textSize = AppUtil.spToPx(getContext(), 23.04f);
        textSizeSelected = AppUtil.spToPx(getContext(), 25f);
        numberPaint.setTextSize(textSize);

        normalTypeface = ResourcesCompat.getFont(context, R.font.gotham_book);
        boldTypeface = ResourcesCompat.getFont(context, R.font.gotham_bold);

        numberPaint.setTypeface(normalTypeface);
        numberPaint.setAntiAlias(true);
        numberPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setTextAlign(Paint.Align.CENTER);

        // The round-pen resources (text paint, radii, check path) exist only when this is true.
        // drawRoundPen and drawCheckMark, which use them, are reached only when onDraw sees the
        // same condition true.
        if (AppUtil.isArtRuntime()) {
            initPaints(context);
            buildCheckPath();
        }

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        showProgress = SandBoxConfig.isPenProgressBarEnabled();

        strokePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);
    }

    private void initPaints(Context context) {
        penHalfWidth = penWidth * 0.5f;
        numberTextSize = AppUtil.spToPx(getContext(), 20f);

        penRadius = context.getResources().getDimensionPixelSize(R.dimen.pen_radius);
        penInnerRadius = context.getResources().getDimensionPixelSize(R.dimen.pen_inner_radius);
        penOuterRadius = context.getResources().getDimensionPixelSize(R.dimen.pen_outer_radius);

        mediumTypeface = ResourcesCompat.getFont(context, R.font.avenir_next_medium);

        textPaint.setTypeface(mediumTypeface);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(numberTextSize);

        innerPaint.setColor(-1);

        circlePaint.setAntiAlias(true);
        overlayPaint.setAntiAlias(true);
        numberPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        borderPaint.setAntiAlias(true);
        innerPaint.setAntiAlias(true);

        pathMeasure = new PathMeasure();
        segmentPath = new Path();

        penStrokePaint = new Paint();
        penStrokePaint.setStyle(Paint.Style.STROKE);
        penStrokePaint.setStrokeJoin(Paint.Join.BEVEL);
        penStrokePaint.setStrokeCap(Paint.Cap.SQUARE);
        penStrokePaint.setAntiAlias(true);
        penStrokePaint.setStrokeWidth(7);
    }

    /**
     * Three points, scaled by penHalfWidth and shifted by half the center, form a check mark. With
     * penWidth and penHeight of 100 (penHalfWidth 50, center 50), the path runs (37.5,55) to
     * (45,65) to (65,45): a short stroke down, then a longer one up. getSegment over the full
     * length copies the path into segmentPath, starting with a moveTo.
     */
    private void buildCheckPath() {
        Path tempPath = new Path();
        tempPath.moveTo((float) (0.25D * penHalfWidth + 0.5D * centerX),
                (float) (0.6D * penHalfWidth + 0.5D * centerY));
        tempPath.lineTo(
                (float) (0.40D * penHalfWidth + 0.5D * centerX), (float) (0.8D * penHalfWidth + 0.5D * centerY));
        tempPath.lineTo(
                (float) (0.8D * penHalfWidth + 0.5D * centerX), (float) (0.4D * penHalfWidth + 0.5D * centerY));
        pathMeasure.setPath(tempPath, false);
        pathLength = pathMeasure.getLength();
        pathMeasure.getSegment(0.0F, pathLength, segmentPath, true);
    }

    private void initCompleteRect(Context context) {
        int completeWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_complete_width);
        int completeHeight = context.getResources().getDimensionPixelSize(R.dimen.pen_complete_height);
        // Integer division halves the icon size, so an odd width such as 45 puts 22px on each side
        // and gives a 44px rect.
        completeRect.set(
                centerX - completeWidth / 2,
                centerY - completeHeight / 2,
                centerX + completeWidth / 2,
                centerY + completeHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Colors are refreshed from paintItem on every frame. -1 is opaque white as an ARGB int
     * (Color.WHITE), so white pens get a black stroke instead of an invisible white one. The
     * number is black when isDarkColor returns true and white otherwise.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int strokeColor;
        if (paintItem.getSequenceLength() == -1) {
            strokeColor = Color.BLACK;
        } else {
            strokeColor = paintItem.getSequenceLength();
        }

        fillPaint.setColor(paintItem.getSequenceLength());
        strokePaint.setColor(strokeColor);
        int textColor;
        if (isDarkColor(paintItem.getSequenceLength())) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }
        numberPaint.setColor(textColor);
        // The round style shows the finished state through the complete flag, while the square
        // style reads isFinished() directly.
        if (AppUtil.isArtRuntime()) {
            drawRoundPen(canvas);
        } else {
            drawFrame(canvas);
            if (paintItem.isFinished()) {
                drawCompleteIcon(canvas);
            } else {
                drawNumber(canvas);
            }
        }
    }

    public void setBrushPenItemListener(BrushPenListener listener) {
        brushListener = listener;
    }

    /**
     * Favorite pens use the larger selectedRect, bold and larger numbers, an outer board stroke
     * and the progress strip; other pens get the plain normalRect swatch. The typeface and text
     * size are set here because drawNumber runs afterwards with numberPaint as this call leaves
     * it.
     */
    private void drawFrame(Canvas canvas) {
        if (paintItem.getSequenceLength() == -1) {
            canvas.drawRect(paintItem.isFavorite() ? selectedRect : normalRect, borderPaint);
        }

        if (paintItem.isFavorite()) {
            numberPaint.setTypeface(boldTypeface);
            canvas.drawRect(boardRect, strokePaint);
            numberPaint.setTextSize(textSizeSelected);
            canvas.drawRect(selectedRect, fillPaint);
            drawProgress(canvas);
        } else {
            numberPaint.setTypeface(normalTypeface);
            canvas.drawRect(normalRect, fillPaint);
            numberPaint.setTextSize(textSize);
        }
    }

    /**
     * There are three cases. A selected, unfinished pen gets an outer ring in the pen color with a
     * black or white LIGHTEN overlay, under the pen disc. A white pen gets a translucent black
     * halo around a smaller disc. Any other pen is a single disc. The number or check mark is
     * always drawn on top last.
     */
    private void drawRoundPen(Canvas canvas) {
        int textColor;
        int overlayColor;
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

        circlePaint.setColor(paintItem.getSequenceLength());

        if (isDarkColor(paintItem.getSequenceLength())) {
            overlayColor = Color.BLACK;
        } else {
            overlayColor = Color.WHITE;
        }
        overlayPaint.setColor(overlayColor);

        if (isDarkColor(paintItem.getSequenceLength())) {
            overlayPaint.setAlpha(0x33);
        } else {
            overlayPaint.setAlpha(0x59);
        }

        if (isDarkColor(paintItem.getSequenceLength())) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }
        textPaint.setColor(textColor);

        if (selected && !complete) {
            canvas.drawCircle(centerX, centerY, penOuterRadius, circlePaint);
            canvas.drawCircle(centerX, centerY, penOuterRadius, overlayPaint);
            canvas.drawCircle(centerX, centerY, penRadius, fillPaint);
        } else if (paintItem.getSequenceLength() == -1) {
            circlePaint.setColor(Color.BLACK);
            circlePaint.setAlpha(0x33);
            canvas.drawCircle(centerX, centerY, penRadius, circlePaint);
            canvas.drawCircle(centerX, centerY, penInnerRadius, fillPaint);
        } else {
            canvas.drawCircle(centerX, centerY, penRadius, fillPaint);
        }

        if (complete) {
            drawCheckMark(canvas);
        } else {
            drawNumberCentered(canvas);
        }
    }

    /**
     * Reached only for favorite square pens; it returns early for finished items or when the
     * sandbox flag is off.
     */
    private void drawProgress(Canvas canvas) {
        if (paintItem.isFinished() || !showProgress) {
            return;
        }
        // Completed fraction: 3 of 12 gives 0.25, so on a 60px strip progressRect.right lands 15px
        // right of the left edge. The division is done in float, so a zero total does not throw.
        float progress = (float) paintItem.getProgress() / paintItem.getTotal();
        int backgroundAlpha, fillAlpha;
        int progressColor;
        Paint backgroundPaint = new Paint();
        Paint progressFillPaint = new Paint();

        // Track and fill share one color, black or white by isDarkColor, and differ only in alpha:
        // 0x26 or 0x3F for the track, 0xBF or 0xCC for the fill.
        if (isDarkColor(paintItem.getSequenceLength())) {
            progressColor = Color.BLACK;
        } else {
            progressColor = Color.WHITE;
        }

        backgroundPaint.setColor(progressColor);
        progressFillPaint.setColor(progressColor);

        if (isDarkColor(paintItem.getSequenceLength())) {
            backgroundAlpha = 0x26;
        } else {
            backgroundAlpha = 0x3F;
        }

        if (isDarkColor(paintItem.getSequenceLength())) {
            fillAlpha = 0xBF;
        } else {
            fillAlpha = 0xCC;
        }

        backgroundPaint.setAlpha(backgroundAlpha);
        progressFillPaint.setAlpha(fillAlpha);

        progressRect.right =
                progressBackground.left + (progressBackground.right - progressBackground.left) * progress;

        canvas.drawRoundRect(progressBackground, progressBarRadius, progressBarRadius, backgroundPaint);
        canvas.drawRoundRect(progressRect, progressBarRadius, progressBarRadius, progressFillPaint);
    }

    private void drawNumber(Canvas canvas) {
        // Numbers shown start at 1, so item id 0 is drawn as "1". The baseline offset of
        // textSize/4 + 4 roughly centers the digits; with textSize 40 the baseline sits 14px below
        // centerY.
        String textNum = Integer.toString(paintItem.getId() + 1);
        canvas.drawText(textNum, centerX, centerY + textSize / 4 + 4, numberPaint);
    }

    private void drawNumberCentered(Canvas canvas) {
        String textNum = Integer.toString(paintItem.getId() + 1);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // The baseline is placed so the font's top-to-bottom box is centered vertically: with top
        // -20 and bottom 5, the baseline is centerY + 7.5.
        canvas.drawText(textNum, centerX, centerY - top / 2 - bottom / 2, textPaint);
    }

    /**
     * Uses the black icon when isDarkColor returns true, following the same rule as the number
     * color, and scales it into completeRect.
     */
    private void drawCompleteIcon(Canvas canvas) {
        if (isDarkColor(paintItem.getSequenceLength())) {
            penBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_complete_black);
        } else {
            penBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_complete_white);
        }
        canvas.drawBitmap(penBitmap, null, completeRect, fillPaint);
    }

    /**
     * First covers the center with a white disc (-1 is Color.WHITE). Before Lollipop a bitmap icon
     * is drawn. From Lollipop on, the check path is stroked in the pen color, or in translucent
     * black for white pens, since a white check on the white disc would not show.
     */
    private void drawCheckMark(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, penInnerRadius, innerPaint);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            penBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.btn_paint_complete_black);
            canvas.drawBitmap(penBitmap, null, completeRect, fillPaint);
        } else {
            if (paintItem.getSequenceLength() == -1) {
                penStrokePaint.setColor(Color.BLACK);
                penStrokePaint.setAlpha(0x33);
            } else {
                penStrokePaint.setColor(paintItem.getSequenceLength());
            }
            canvas.drawPath(segmentPath, penStrokePaint);
        }
    }

    /**
     * Listeners are cleared on the previous tool first, so its callbacks stop reaching this view.
     * refresh() only schedules a redraw, so complete and selected, assigned after it, are already
     * set when onDraw runs.
     */
    public final void setPen(PaintTool pentool) {
        if (this.pen != null) {
            this.pen.setSelectedListener(null);
            this.pen.setCompleteListener(null);
        }

        this.pen = pentool;
        this.pen.setSelectedListener(this);
        this.pen.setCompleteListener(this);
        this.paintItem = this.pen.getPicture();
        this.refresh();
        this.complete = this.paintItem.isFinished();
        this.selected = this.paintItem.isFavorite();
    }

    // True when the color's perceived luminance is above one half.
    public static boolean isDarkColor(int color) {
        // The luminance is the weighted sum 0.299R + 0.587G + 0.114B, and a true result makes
        // every caller pick black. White: 1 - 255/255 = 0 < 0.5, so true. Pure blue: 0.114 * 255 =
        // 29.07, and 1 - 0.114 = 0.886, so false and the content is white.
        return 1.0
                - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
                / 255
                < 0.5;
    }

    private void refresh() {
        invalidate();
    }

    /**
     * Only stores the flag; the change appears on the next redraw.
     */
    public void setComplete(boolean completed) {
        complete = completed;
    }

    /**
     * Unlike setComplete, this schedules a redraw at once.
     */
    public void setSelect(boolean select) {
        selected = select;
        refresh();
    }

    /**
     * Only the square style redraws on selection changes; the round style's highlight comes from
     * the selected flag, which setSelect updates.
     */
    @Override
    public void onSelected(int pos) {
        if (!AppUtil.isArtRuntime()) {
            this.refresh();
        }
    }

    /**
     * Logs the step event, then copies the tool's active state into selected so the ring follows
     * the tool after completion.
     */
    @Override
    public void onComplete() {
        EventLogger.logStep7_0();
        this.selected = this.pen.isActive();
        this.refresh();
    }

    /**
     * Taps do nothing when no BrushPenListener is registered, or once the item is finished.
     */
    private OnClickListener clickListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (brushListener != null) {
                        if (paintItem.isFinished()) {
                            return;
                        }
                        brushListener.onPenClick(pen);
                    }
                }
            };

    /**
     * A double tap calls fireStateChanged on the bound pen, counts it in RoundStats and logs a
     * tool-use event; setPen must have run first.
     */
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            pen.fireStateChanged();
            RoundStats.incrementDoubleClickPenCount();
            ToolPropsManager.logEvent("tooluse", "tool_use", "double_click_pen");
            return super.onDoubleTap(e);
        }
    };

    public interface BrushPenListener {
        void onPenClick(PaintTool pen);
    }
}
