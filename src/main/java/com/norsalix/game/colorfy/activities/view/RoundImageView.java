/*
 * Clips the image to a rounded rectangle inset by borderWidth before the inherited drawing. Radii
 * are read from the RoundImageView styleable by index, and any that read 0 fall back to
 * radiusTopLeft. onLayout caches the size, and onDraw rebuilds the path and clips only when the
 * view is large enough for the radii.
 */
package com.norsalix.game.colorfy.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.art.color.number.coloring.book.R;

/**
 * Rounds the corners by clipPath.
 */
public class RoundImageView extends ScaledImageView {

	private int radiusTopLeft;
	private int radiusTopRight;
	private int radiusBottomRight;
	private int radiusBottomLeft;

	private int radiusLeftEdge;
	private int borderWidth;

	/**
	 * Serves both as the default and as the "unset" marker, so a radius given explicitly as 0 also
	 * falls back to radiusTopLeft.
	 */
	private int defaultZero = 0;
	private int defaultBorder = 0;
	float viewWidth;
	float viewHeight;

	private Path clipPath = new Path();

	/**
	 * Chains to the three-argument constructor, which already calls init, and then calls init
	 * again with the same attributes.
	 */
	public RoundImageView(Context context) {
		this(context, null);
		init(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		radiusTopLeft = array.getDimensionPixelOffset(3, defaultZero);
		radiusTopRight = array.getDimensionPixelOffset(2, defaultZero);
		radiusBottomRight = array.getDimensionPixelOffset(5, defaultZero);
		radiusBottomLeft = array.getDimensionPixelOffset(4, defaultZero);
		radiusLeftEdge = array.getDimensionPixelOffset(1, defaultZero);
		borderWidth = array.getDimensionPixelOffset(0, defaultBorder);
		// With only the first radius set, for example 12 px, all four radii used by onDraw become
		// 12 px.
		if (defaultZero == radiusTopRight)
			radiusTopRight = radiusTopLeft;
		if (defaultZero == radiusBottomRight)
			radiusBottomRight = radiusTopLeft;
		if (defaultZero == radiusBottomLeft)
			radiusBottomLeft = radiusTopLeft;
		if (defaultZero == radiusLeftEdge)
			radiusLeftEdge = radiusTopLeft;
		array.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Clipping needs room for the radii; with all radii at 20, a view must be at least 40 wide
		// and more than 40 tall, or it draws unclipped.
		int l1 = Math.max(radiusTopRight, radiusLeftEdge) + Math.max(radiusBottomRight, radiusBottomLeft);
		int l2 = Math.max(radiusTopRight, radiusBottomRight) + Math.max(radiusLeftEdge, radiusBottomLeft);
		if (viewWidth >= l1 && viewHeight > l2) {

			// The path is rebuilt on every draw from the cached size, so it follows size changes.
			clipPath.reset();
			// Corners go clockwise from the top edge. The top-left corner uses radiusTopRight,
			// top-right uses radiusBottomRight, bottom-right uses radiusBottomLeft and bottom-left
			// uses radiusLeftEdge, each as a quadratic curve through the inset corner point.
			clipPath.moveTo(radiusTopRight + borderWidth, borderWidth);
			clipPath.lineTo(viewWidth - radiusBottomRight - borderWidth, borderWidth);
			clipPath.quadTo(viewWidth - borderWidth, borderWidth, viewWidth - borderWidth, radiusBottomRight + borderWidth);
			clipPath.lineTo(viewWidth - borderWidth, viewHeight - radiusBottomLeft - borderWidth);
			clipPath.quadTo(viewWidth - borderWidth, viewHeight - borderWidth, viewWidth - radiusBottomLeft - borderWidth, viewHeight - borderWidth);
			clipPath.lineTo(radiusLeftEdge + borderWidth, viewHeight - borderWidth);
			clipPath.quadTo(borderWidth, viewHeight - borderWidth, borderWidth, viewHeight - radiusLeftEdge - borderWidth);
			clipPath.lineTo(borderWidth, radiusTopRight + borderWidth);
			clipPath.quadTo(borderWidth, borderWidth, radiusTopRight + borderWidth, borderWidth);

			canvas.clipPath(clipPath);
		}

		super.onDraw(canvas);
	}

}
