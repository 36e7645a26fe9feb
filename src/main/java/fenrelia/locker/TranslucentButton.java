package fenrelia.locker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import fenrelia.library.tool;

/**
 * A pin pad key whose text is its digit: an outline circle when strokeWidth is not 0 and a
 * translucent circle while pressed. A tap goes to the TapListener first, then to the OnClickListener
 * if one is set, else the digit goes to the lock screen (the Context) and performAction() runs.
 */
public class TranslucentButton extends TextView {
	/**
	 * Asset font of the digit and width of the outline; subclasses set them in init() before
	 * calling super.init().
	 */
	protected String digitFontName = "roboto.ttf";
	protected float strokeWidth = tool.dpToPx(1);
	private int color = 0x40FFFFFF;
	private Paint backgroundPaint;
	private int xCenter, yCenter;
	protected float mOuterRadius;
	protected TapListener mTapListener;

	public TranslucentButton(Context context) {
		super(context);
		init();
	}

	public TranslucentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TranslucentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		backgroundPaint = new Paint();
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(color);
		backgroundPaint.setAntiAlias(true);
		if (digitFontName != null)
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), digitFontName));
		setGravity(Gravity.CENTER);
		setWillNotDraw(false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		xCenter = w / 2;
		yCenter = h / 2;
		mOuterRadius = Math.min(h, w) / 2 * 0.85f - strokeWidth * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth != 0) {
			backgroundPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(xCenter, yCenter, mOuterRadius, backgroundPaint);
		}
		if (isPressed() && isEnabled()) {
			backgroundPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(xCenter, yCenter, mOuterRadius, backgroundPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Pressed while touched; a tap released inside the key clicks it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				boolean inside = isPressed();
				setPressed(false);
				if (inside)
					performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getX() < 0 || ev.getY() < 0 || ev.getX() > getWidth() || ev.getY() > getHeight())
					setPressed(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				break;
		}
		invalidate();
		return true;
	}

	/**
	 * Nothing when disabled. Else the TapListener gets the digit first; when there is none or it
	 * returns false, an OnClickListener handles the click, or without one the digit goes to the
	 * lock screen and performAction() runs.
	 */
	@Override
	public boolean performClick() {
		if (!isEnabled())
			return true;
		String digit = getText().toString();
		if (mTapListener != null && mTapListener.onTap(digit))
			return true;
		if (hasOnClickListeners())
			return super.performClick();
		((LockScreen) getContext()).addKey(digit);
		performAction();
		return true;
	}

	/**
	 * The tap feedback.
	 */
	public void performAction() {
		((LockScreen) getContext()).vibrate(LockScreen.VIBRATOR_TIME_TAP);
	}

	public void setTapListener(TapListener pTapListener) {
		mTapListener = pTapListener;
	}

	public interface TapListener {
		/**
		 * @param digit the text of the tapped key
		 * @return true when the tap is handled, so the digit is not entered
		 */
		public boolean onTap(String digit);
	}
}
