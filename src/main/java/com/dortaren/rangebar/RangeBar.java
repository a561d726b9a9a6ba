/*
 * State is two tick indices and the tick count; pixel positions are never stored but recomputed
 * from the current width by tickX and nearestIndex, so a resize keeps the thumbs on the same
 * ticks. onTouchEvent picks a thumb on ACTION_DOWN and passes every later x to moveDraggedThumb,
 * which snaps it, keeps left at most right and notifies only on a real index change. The setters
 * clamp the same way but stay silent, so callers set the ticks first, then the thumbs, then read
 * the clamped indices back.
 */
package com.dortaren.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with tickCount ticks (indices 0 to tickCount - 1) and two thumbs on them. A
 * drag moves the thumb nearer to the finger, snapped to the nearest tick; the left thumb never
 * passes the right one. The listener hears every index change made by a drag.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex,
				int rightThumbIndex);
	}

	private static final int DEFAULT_TICK_COUNT = 3;
	private static final float DEFAULT_WIDTH_DP = 250;
	private static final float THUMB_RADIUS_DP = 12;
	private static final float MIN_TICK_SPACING_DP = 6;

	private static final int BAR_COLOR = Color.parseColor("#CCCCCC");
	private static final int CONNECTING_LINE_COLOR = Color.parseColor("#33B5E5");

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Read once in the constructor; every dp size in this class is multiplied by it.
	 */
	private final float density;

	private int tickCount = DEFAULT_TICK_COUNT;
	private int leftIndex = 0;
	/**
	 * With the default three ticks the thumbs start on the first and the last tick.
	 */
	private int rightIndex = DEFAULT_TICK_COUNT - 1;
	/** -1 none, 0 left, 1 right */
	private int draggedThumb = -1;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		barPaint.setColor(BAR_COLOR);
		barPaint.setStrokeWidth(2 * density);
		linePaint.setColor(CONNECTING_LINE_COLOR);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setStrokeWidth(2 * density);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * At least 2. Thumbs are clamped to the new range; a right thumb on the last tick stays on the
	 * last tick.
	 */
	public void setTickCount(int count) {
		// Tested against the old count before it changes: e.g. from 3 ticks with the right thumb
		// on 2, setTickCount(82) moves it to 81, while a right thumb on 1 stays on 1.
		boolean rightAtEnd = rightIndex == tickCount - 1;
		// The floor of 2 keeps tickCount - 1 above 0, which tickX and nearestIndex divide by.
		tickCount = Math.max(2, count);
		rightIndex = rightAtEnd ? tickCount - 1 : clamp(rightIndex);
		leftIndex = Math.min(clamp(leftIndex), rightIndex);
		invalidate();
	}

	public int getTickCount() {
		return tickCount;
	}

	/**
	 * Indices are clamped to [0, tickCount - 1], and left to at most right. The listener is not
	 * called.
	 */
	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		rightIndex = clamp(rightThumbIndex);
		// Right is clamped first so left can be capped by the final right; e.g. with 82 ticks,
		// (90, 10) gives right 10 and left 10.
		leftIndex = Math.min(clamp(leftThumbIndex), rightIndex);
		invalidate();
	}

	public int getLeftIndex() {
		return leftIndex;
	}

	public int getRightIndex() {
		return rightIndex;
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	private float thumbRadius() {
		return THUMB_RADIUS_DP * density;
	}

	private float barLeft() {
		// Inset by a thumb radius plus 1 dp so a thumb on an end tick is drawn wholly inside the
		// padding.
		return getPaddingLeft() + thumbRadius() + density;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - thumbRadius() - density;
	}

	private float tickX(int index) {
		// Even spacing from barLeft to barRight; e.g. a bar from 20 to 320 px with 4 ticks puts
		// them at 20, 120, 220 and 320.
		return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
	}

	private int nearestIndex(float x) {
		float length = barRight() - barLeft();
		// Before layout the width is 0 and the length negative, so this returns tick 0 instead of
		// dividing by it.
		if (length <= 0)
			return 0;
		// The inverse of tickX with rounding: on that bar x = 170 gives 1.5, rounded to 2;
		// positions past either end clamp to the first or last tick.
		return clamp(Math.round((x - barLeft()) * (tickCount - 1) / length));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultWidth = (int) (DEFAULT_WIDTH_DP * density);
		// A full thumb diameter plus 8 dp, e.g. 32 dp at density 1, before padding.
		int defaultHeight = (int) (2 * thumbRadius() + 8 * density)
				+ getPaddingTop() + getPaddingBottom();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		MeasureSpecMode widthMode = MeasureSpecMode.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpecMode.EXACTLY || widthMode == MeasureSpecMode.AT_MOST) {
			// a bar takes the whole width it may have
			width = widthSize;
		} else {
			width = defaultWidth;
		}

		int height;
		MeasureSpecMode heightMode = MeasureSpecMode.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpecMode.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpecMode.AT_MOST) {
			// A capped height shrinks to the default, while a capped width is filled whole.
			height = Math.min(defaultHeight, heightSize);
		} else {
			height = defaultHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = barLeft(), right = barRight();
		// Nothing is drawn while the view is too narrow to hold a bar between the thumb insets.
		if (right <= left)
			return;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		canvas.drawLine(left, y, right, y, barPaint);
		// ticks only while they stay apart
		if ((right - left) / (tickCount - 1) >= MIN_TICK_SPACING_DP * density) {
			float half = 4 * density;
			for (int i = 0; i < tickCount; i++) {
				float x = tickX(i);
				canvas.drawLine(x, y - half, x, y + half, barPaint);
			}
		}

		float leftX = tickX(leftIndex), rightX = tickX(rightIndex);
		// Drawn before the thumbs so they cover the ends of the range line.
		canvas.drawLine(leftX, y, rightX, y, linePaint);
		drawThumb(canvas, leftX, y, draggedThumb == 0);
		drawThumb(canvas, rightX, y, draggedThumb == 1);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		// The dragged thumb is full size and filled blue, the other at 85% with a white fill; both
		// get a blue ring.
		float radius = thumbRadius() * (pressed ? 1f : 0.85f);
		thumbPaint.setStyle(Paint.Style.FILL);
		thumbPaint.setColor(pressed ? CONNECTING_LINE_COLOR : Color.WHITE);
		canvas.drawCircle(x, y, radius, thumbPaint);
		thumbPaint.setStyle(Paint.Style.STROKE);
		thumbPaint.setColor(CONNECTING_LINE_COLOR);
		canvas.drawCircle(x, y, radius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(x - tickX(leftIndex));
			float toRight = Math.abs(x - tickX(rightIndex));
			if (toLeft < toRight) {
				draggedThumb = 0;
			} else if (toRight < toLeft) {
				draggedThumb = 1;
			} else {
				// both thumbs on one tick: the side of the finger decides
				draggedThumb = x < tickX(leftIndex) ? 0 : 1;
			}
			// Keeps a scrolling parent from taking over the gesture once the finger moves
			// sideways.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			// Moving on DOWN lets a tap jump the nearer thumb straight to the tapped tick.
			moveDraggedThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveDraggedThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveDraggedThumb(x);
			// Reset after the last move so the redraw shows both thumbs unpressed and later stray
			// events move nothing.
			draggedThumb = -1;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			return true;
		default:
			return true;
		}
	}

	private void moveDraggedThumb(float x) {
		if (draggedThumb < 0)
			return;
		int index = nearestIndex(x);
		int newLeft = leftIndex, newRight = rightIndex;
		if (draggedThumb == 0) {
			// Thumbs may meet on one tick but never cross: the dragged one stops at the other.
			newLeft = Math.min(index, rightIndex);
		} else {
			newRight = Math.max(index, leftIndex);
		}
		// The listener fires only on an index change, so moving within one tick's snap zone calls
		// nothing.
		if (newLeft != leftIndex || newRight != rightIndex) {
			leftIndex = newLeft;
			rightIndex = newRight;
			if (listener != null)
				listener.onIndexChangeListener(this, leftIndex, rightIndex);
		}
		// Redraws even without a change, because the dragged thumb's pressed look follows
		// draggedThumb.
		invalidate();
	}

}
