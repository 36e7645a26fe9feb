package fenrelia.locker.powersaver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import fenrelia.library.tool;

/**
 * Layout that draws a translucent filled circle while pressed, plus an outline when strokeWidth is
 * non-zero.
 */
public class TranslucentLinearLayout extends LinearLayout {
	private static final String TAG = "TranslucentButton";
	protected float strokeWidth = tool.dpToPx(0);
	Rect circleArea;
	Paint backgroundPaint;
	private int xCenter, yCenter;
	protected float mOuterRadius;
	private boolean mPressed;
	private int color = 0x40FFFFFF;
	private boolean visibleFeedback = true;
	/**
	 * Use this listener to override the default behavior of this button
	 * (tap-response). If onTap returns true, default behave is skipped. Else,
	 * the default behave is still executed.
	 */
	protected TapListener mTapListener;
	private static final long MIN_FEEDBACK_DURATION = 120;
	private long startPressed;

	public TranslucentLinearLayout(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	public TranslucentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TranslucentLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		xCenter = w / 2;
		yCenter = h / 2;
		// Integer division happens before scaling: w=300, h=201 gives 201/2=100, then a radius of
		// 85.0; the outline is pulled in by twice the stroke.
		float radius = Math.min(h, w) / 2 * 0.85f;
		mOuterRadius = radius - strokeWidth * 2;
		invalidate();
	}

	/**
	 * init all attributes to default
	 */
	@SuppressLint("NewApi")
	public void init() {
		if (tool.atLeast(11)) {
			setLayerType(View.LAYER_TYPE_NONE, null);
		}

		circleArea = new Rect();
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(color);
		backgroundPaint.setAntiAlias(true);

		setWillNotDraw(false);
		invalidate();
	}

	/**
	 * Lets the tap listener handle the click first; falls back to the default
	 * click if it doesn't.
	 */
	@Override
	public boolean performClick() {
		// A disabled view still reports the click as handled but does nothing; a listener
		// returning true skips the default click.
		if (!isEnabled() || mTapListener != null && mTapListener.onTap(this)) { return true; }
		return super.performClick();
	}

	/**
	 * Updates the pressed state and fires the click when released inside the
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				getGlobalVisibleRect(circleArea);
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				// The bounds are refreshed on press and on release, and raw screen coordinates are
				// compared with the global visible rect.
				getGlobalVisibleRect(circleArea);
				if (circleArea.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					performClick();
				} else {
					setPressed(false);
					return false;
				}
				setPressed(false);
				break;
			case MotionEvent.ACTION_CANCEL:
			// CANCEL and OUTSIDE fall through into the MOVE check. MOVE tests against the rect
			// from the last refresh, not a new one.
			case MotionEvent.ACTION_OUTSIDE:
				setPressed(false);
			case MotionEvent.ACTION_MOVE:
				if (!circleArea.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					setPressed(false);

					return false;
				}
				break;
			default:
				getGlobalVisibleRect(circleArea);
				if (!circleArea.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					setPressed(false);
				}
				break;
		}
		invalidate();
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the outer circle
		if (strokeWidth != 0) {
			backgroundPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(xCenter, yCenter, mOuterRadius, backgroundPaint);
		}
		// Draw the pressed feedback
		if (visibleFeedback && mPressed && isEnabled()) {
			backgroundPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(xCenter, yCenter, mOuterRadius, backgroundPaint);
		}

	}

	@Override
	public void setPressed(boolean pressed) {
		// With visibleFeedback off, the pressed state is never changed here and super.setPressed
		// is not called.
		if (visibleFeedback) {
			if (pressed) {
				startPressed = System.currentTimeMillis();
				mPressed = true;
				invalidate();
			} else {
				long delta = System.currentTimeMillis() - startPressed;
				// A short tap keeps the feedback for at least MIN_FEEDBACK_DURATION: released
				// after 40 ms, it clears 80 ms later.
				if (delta < MIN_FEEDBACK_DURATION) {
					Runnable noPressEffect = new Runnable() {

						@Override
						public void run() {
							mPressed = false;
							invalidate();
						}
					};
					postDelayed(noPressEffect, MIN_FEEDBACK_DURATION - delta);
				} else {
					mPressed = false;
					invalidate();
				}
			}
		}
	}

	public interface TapListener {
		/**
		 * This function return true if the task is completely done by
		 * onTap(View pV)
		 * 
		 * @param pV
		 * @return true if the skip the default behave
		 */
		public boolean onTap(View pV);
	}

	public void setTapListener(TapListener tapListener) {
		mTapListener = tapListener;
	}
}
