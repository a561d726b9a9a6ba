/*
 * A custom View that keeps one boolean state and draws it directly in onDraw, with no animation
 * between states. A finger lifted inside the view becomes performClick, which toggles; toggle and
 * doChecked both lead into doChecked, the single place that stores the state, requests a redraw
 * and calls the listener. Because the listener also hears changes made from code, a listener that
 * saves settings stores whatever value doChecked was given.
 */
package com.dortaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a ball: the ball sits right and green when on,
 * left and grey when off. A tap toggles it; doChecked sets it from code. Both tell the listener.
 */
public class MaterialAnimatedSwitch extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private static final int TRACK_ON = Color.parseColor("#A5D6A7");
	private static final int TRACK_OFF = Color.parseColor("#BDBDBD");
	private static final int BALL_ON = Color.parseColor("#43A047");
	private static final int BALL_OFF = Color.parseColor("#F5F5F5");

	/**
	 * One Paint serves every shape; onDraw sets style and color before each shape, since the
	 * off-state outline leaves it in STROKE.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked = false;
	private OnCheckedChangeListener listener;

	public MaterialAnimatedSwitch(Context context) {
		this(context, null);
	}

	public MaterialAnimatedSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the state, redraws and tells the listener (also when the state is unchanged).
	 */
	public void doChecked(boolean isChecked) {
		checked = isChecked;
		invalidate();
		if (listener != null)
			listener.onCheckedChanged(checked);
	}

	public void toggle() {
		doChecked(!checked);
	}

	@Override
	public boolean performClick() {
		// Toggles before calling super, so an OnClickListener set on the view already sees the new
		// state.
		toggle();
		super.performClick();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		// ACTION_DOWN has to return true, or the view receives no later events of the gesture and
		// ACTION_UP never arrives.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			return true;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// Only a lift inside the view's bounds counts as a tap; sliding off and releasing just
			// clears the pressed state.
			if (event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight())
				performClick();
			return true;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 48 by 28 dp plus padding; resolveSize keeps that unless the parent's spec fixes
		// or caps the size.
		int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0)
			return;

		// The ball fits both the height and a quarter of the width; e.g. 48 by 28 dp at density 1
		// gives min(14, 12) = 12, a track 14.4 tall inset 2.4 at each end, and ball centres 12 or
		// 36 from the left.
		float ballRadius = Math.min(height / 2f, width / 4f);
		float trackHeight = ballRadius * 1.2f;
		float centerY = top + height / 2f;

		// track
		track.set(left + ballRadius * 0.2f, centerY - trackHeight / 2f,
				left + width - ballRadius * 0.2f, centerY + trackHeight / 2f);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? TRACK_ON : TRACK_OFF);
		canvas.drawRoundRect(track, trackHeight / 2f, trackHeight / 2f, paint);

		// ball
		float ballX = checked ? left + width - ballRadius : left + ballRadius;
		paint.setColor(checked ? BALL_ON : BALL_OFF);
		// Drawn at 95% of ballRadius so the ball stays just inside the content area at either end.
		canvas.drawCircle(ballX, centerY, ballRadius * 0.95f, paint);
		if (!checked) {
			// The light off ball gets a grey ring at least 1 px wide so it still shows against the
			// grey track.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1f, ballRadius * 0.08f));
			paint.setColor(Color.parseColor("#9E9E9E"));
			canvas.drawCircle(ballX, centerY, ballRadius * 0.95f, paint);
		}
	}

}
