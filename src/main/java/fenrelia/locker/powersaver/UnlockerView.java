/*
 * Provides a vertical slide-to-unlock control. A white ring starts around a closed padlock in the
 * top width-by-width square, and the user drags it toward the bottom square, where an open padlock
 * fades in. Touch events move currentY and report start, progress, completion or cancel to a
 * RingActionsListener. The host then calls drawBlackUnlocked, drawSpunta, onWrongPin or reset to
 * play feedback, and FeedbackListener hears when those animations end. onDraw reads geometry set
 * in onSizeChanged and alpha fields that the animators write. Below API level 11 no animators are
 * created, and states are set at once or stepped with postDelayed.
 */
package fenrelia.locker.powersaver;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import fenrelia.library.tool;
import fenrelia.logger.Log;

@SuppressLint("NewApi") public class UnlockerView extends RelativeLayout {
	private final static String TAG = "UnlockerView";
	Bitmap closedPadlock;
	Bitmap openPadlock;
	Bitmap openBlackPadlock;
	Bitmap spunta;
	Paint bitPaint;
	Rect bitmapArea = new Rect();
	Paint whitePaint;
	private int mCircleRadius;
	private int mCircleInnerRadius;
	/**
	 * Each padlock bitmap is inset by (1 - FACTOR) of the width on every side, so it fills the
	 * middle 44% of its square.
	 */
	private static final float FACTOR = 0.72f;
	int mWidth = 0;
	int mHeight;
	int mCenterX = 0;
	/**
	 * startY and targetY are the ring's centre at rest and at the unlock end. A currentY of 0
	 * means the ring has not been placed yet.
	 */
	int startY = 0;
	int targetY = 0 ;
	float currentY = 0;
	private int alphaSpunta = 0, alphaOpenPadlock = 0, alphaClosedPadlock = 255, alphaOpenBlackPadlock = 0;
	protected RingActionsListener mRingActionsListener;
	protected FeedbackListener mFeedbackListener;
	Animation mAnimationWrongPin;
	/**
	 * Both animators stay null below API 11, which is why every use of them is guarded by
	 * tool.atLeast(11).
	 */
	ValueAnimator unlockAnimator;
	ValueAnimator lockAnimator;

	private static final float STROKE_WIDTH = tool.dpToPx(2);
	/**
	 * STEP is the per-frame distance of the fallback slide. DELTA_AREA is how close to targetY a
	 * release must be to count as unlocking.
	 */
	private static final int STEP = tool.dpToPx(20);
	private static final float DELTA_AREA = tool.dpToPx(10);
	/**
	 * Set once an unlock completes, so further touches are ignored until reset() clears it.
	 */
	private boolean avoidTouch=false;
	int deltaScrollY;

	public UnlockerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UnlockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UnlockerView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi") void init() {

		closedPadlock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_close);
		openPadlock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_open);
		openBlackPadlock = BitmapFactory.decodeResource(getResources(), R.drawable.lock_open_bl);
		spunta = BitmapFactory.decodeResource(getResources(), R.drawable.spunta);
		setBackgroundColor(Color.TRANSPARENT);
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(STROKE_WIDTH);
		whitePaint.setStyle(Paint.Style.STROKE);
		whitePaint.setDither(true);
		whitePaint.setAntiAlias(true);

		bitPaint = new Paint();
		bitPaint.setDither(true);
		bitPaint.setAntiAlias(true);
		bitPaint.setFilterBitmap(true);

		if (tool.atLeast(11)) {

			// The open padlock only fades up to alpha 200, so it never becomes fully opaque during
			// the drag.
			unlockAnimator = ValueAnimator.ofInt(0, 200);
			unlockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alphaOpenPadlock = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});

			lockAnimator = ValueAnimator.ofInt(255, 0);
			lockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alphaClosedPadlock = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});

		}

		// The shake plays on a wrong PIN, and its end is passed on so the host can continue after
		// the feedback.
		mAnimationWrongPin = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		mAnimationWrongPin.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mFeedbackListener != null)
					mFeedbackListener.onWrongPinAnimationDone();
			}
		});
	}

	public void setTouchActionsListener(RingActionsListener ringActionsListener) {
		mRingActionsListener = ringActionsListener;
	}

	public void setFeedbackListener(FeedbackListener feedbackListener) {
		mFeedbackListener = feedbackListener;
	}

	/**
	 * Worked example: with a width of 400, factorize(1 - FACTOR) is 112 and factorize(FACTOR) is
	 * 288.
	 */
	int factorize(float fact) {

		return (int) (mWidth * fact);
	}

	/**
	 * Worked example: for a 400 x 1000 view, the radius is 200 minus 4dp, startY is 200 and
	 * targetY is 800, so the ring travels from the centre of the top square to the centre of the
	 * bottom one.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		mCenterX = w / 2;
		mCircleRadius = w / 2 - tool.dpToPx(4);
		startY = w / 2;
		targetY = mHeight - mWidth / 2;

	}

	@Override protected void onDraw(Canvas canvas) {
		if (closedPadlock == null)
			return;
		else {
			// The ring is placed at startY on the first draw, because onSizeChanged does not set
			// currentY.
			if (currentY == 0) {
				currentY = startY;
			}
			// whitePaint is shared between the ring outline and the inner fill, so its style is
			// set again before each use.
			whitePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(mCenterX, currentY, mCircleRadius, whitePaint);
			bitPaint.setAlpha(alphaClosedPadlock);

			// The closed padlock stays in the top square whatever currentY is. At width 400 its
			// rectangle is 112,112 to 288,288.
			bitmapArea.set(factorize(1 - FACTOR), startY - mWidth / 2 + factorize(1 - FACTOR), factorize(FACTOR), startY + mWidth / 2 - factorize(1 - FACTOR));
			canvas.drawBitmap(closedPadlock, null, bitmapArea, bitPaint);
			
			if (alphaOpenPadlock != 0) {
				bitPaint.setAlpha(alphaOpenPadlock);
				// The open padlock sits in the bottom square. At 400 x 1000 its rectangle is
				// 112,712 to 288,888, centred on targetY 800.
				bitmapArea.set(factorize(1 - FACTOR), mHeight - mWidth + factorize(1 - FACTOR), factorize(FACTOR), mHeight - factorize(1 - FACTOR));
				canvas.drawBitmap(openPadlock, null, bitmapArea, bitPaint);
			}

			// The filled inner circle and the black padlock and spunta layers only appear after
			// drawSpunta or drawBlackUnlocked makes mCircleInnerRadius non-zero.
			if (mCircleInnerRadius != 0) {
				whitePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(mCenterX, currentY, mCircleInnerRadius, whitePaint);
				if (alphaOpenBlackPadlock != 0) {
					bitPaint.setAlpha(alphaOpenBlackPadlock);
					bitmapArea.set(factorize(1 - FACTOR), mHeight - mWidth + factorize(1 - FACTOR), factorize(FACTOR), mHeight - factorize(1 - FACTOR));
					canvas.drawBitmap(openBlackPadlock, null, bitmapArea, bitPaint);
				}
				if (alphaSpunta != 0) {
					bitPaint.setAlpha(alphaSpunta);
					bitmapArea.set(factorize(1 - FACTOR), mHeight - mWidth + factorize(1 - FACTOR), factorize(FACTOR), mHeight - factorize(1 - FACTOR));
					canvas.drawBitmap(spunta, null, bitmapArea, bitPaint);
				}
				 
			}
		}
	}

	/**
	 * Jumps straight to the unlock end without animation or listener calls.
	 */
	public void moveToUnlockPosition() {
		this.currentY = targetY;
		invalidate();
	}

	@SuppressLint("NewApi") @Override public boolean onTouchEvent(MotionEvent event) {
		if (avoidTouch) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// A cancel is handled like a release. Worked example: with targetY 800 and
				// DELTA_AREA equal to 30px, a release at 775 completes, while a release at 760
				// slides back and reverses both fades.
				if (targetY - currentY <= DELTA_AREA) {
					avoidTouch = true;
					if (mRingActionsListener != null){
						mRingActionsListener.onComplete();
					}
					return false;
				} else {
					if (mRingActionsListener != null)
						mRingActionsListener.onCancel();
					moveTo(startY);
					if (tool.atLeast(11)) {
						unlockAnimator.reverse();
						lockAnimator.reverse();
					} else {
						alphaClosedPadlock = 255;
						alphaOpenPadlock = 0;
						alphaSpunta = 0;
					}
					invalidate();
					return false;
				}
			case MotionEvent.ACTION_DOWN:
				// A drag only begins inside the top square. At width 400 that is y strictly
				// between 0 and 400. Any other press is refused, so no later events arrive for it.
				if (event.getY() > startY - mWidth / 2 && event.getY() < startY + mWidth / 2) {
					deltaScrollY = Math.abs((int) event.getY() - startY);
					Log.d(TAG,"deltaScrollY: " +deltaScrollY);
					if (mRingActionsListener != null)
						mRingActionsListener.onStart();
					if (tool.atLeast(11)) {
						lockAnimator.start();
						unlockAnimator.start();
					}
				} else {
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The finger's y is passed through tool.between with startY and targetY as its
				// bounds. The reported progress is currentY over targetY, so it starts at 0.25,
				// not 0, when startY is 200 and targetY is 800, and reaches 1 at the end.
				currentY = tool.between(startY, event.getY(), targetY);
				if (mRingActionsListener != null) {
					float move = currentY / targetY;
					mRingActionsListener.onMove(move);
				}
				invalidate();
				break;
		}
		return true;
	}

	public void moveTo(final float destination) {
		if (tool.atLeast(11)) {
			ValueAnimator vAnimator = ValueAnimator.ofFloat(currentY, destination);
			vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					currentY = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			// The duration is 200ms scaled by how far down the ring is, bounded by 50 and 300. At
			// currentY 400 of 800 this gives 100ms.
			vAnimator.setDuration((int) tool.between(50, 200 * (currentY / targetY), 300));
			vAnimator.start();

		} else {
			// Step towards the destination one frame at a time
			postDelayed(new Runnable() {

				@Override
				public void run() {
					float dist = destination - currentY;
					if (Math.abs(dist) < STEP) {
						currentY = destination;
					} else {
						if (dist > 0) {
							currentY = currentY + STEP;
						} else {
							currentY = currentY - STEP;
						}
						moveTo(destination);
					}
					invalidate();
				}
			}, 16);
		}
	}

	/**
	 * Grows the inner white circle to the full ring radius and crossfades the black open padlock
	 * out while spunta fades in. FeedbackListener.onSpuntaDrawn fires when the crossfade ends, or
	 * after 250ms on older platforms.
	 */
	@SuppressLint("NewApi") public void drawSpunta() {
		if (tool.atLeast(11)) {

			ValueAnimator innerCircleAnimator;
			innerCircleAnimator = ValueAnimator.ofInt(mCircleInnerRadius, mCircleRadius);
			innerCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mCircleInnerRadius = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			innerCircleAnimator.setDuration(250);

			ValueAnimator valueAnimator;
			valueAnimator = ValueAnimator.ofInt(alphaClosedPadlock, 255);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int alpha = (Integer) animation.getAnimatedValue();
					// The two alphas always sum to 255, so one layer replaces the other. The
					// crossfade starts from alphaClosedPadlock, which is 0 after a full drag.
					alphaOpenBlackPadlock = 255 - alpha;
					alphaSpunta = alpha;
					invalidate();
				}
			});
			valueAnimator.setStartDelay(50);
			// This later call replaces the earlier 250, so the circle grows in 200ms. The
			// crossfade keeps ValueAnimator's default duration.
			innerCircleAnimator.setDuration(200);

			innerCircleAnimator.start();
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (mFeedbackListener != null)
						mFeedbackListener.onSpuntaDrawn();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			valueAnimator.start();
		} else {
			mCircleInnerRadius = mCircleRadius;
			alphaSpunta = 255;
			alphaOpenBlackPadlock = 0;
			invalidate();
			if (mFeedbackListener != null) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						mFeedbackListener.onSpuntaDrawn();
					}
				}, 250);
			}
		}
	}

	/**
	 * Fills the ring white and fades in the black open padlock at the unlock end. If the ring is
	 * not already there, it hides the closed padlock and slides the ring down first.
	 */
	@SuppressLint("NewApi") public void drawBlackUnlocked() {
		int startDelay = 50;
		if (currentY != targetY) {
			alphaClosedPadlock = 0;
			moveTo(targetY);
			// The fade waits for the slide. Worked example: at currentY 400 of 800 the slide takes
			// 100ms, so startDelay becomes 150.
			startDelay += tool.between(50, 200 * (currentY / targetY), 300);
		}
		if (tool.atLeast(11)) {
			ValueAnimator innerCircleAnimator;
			innerCircleAnimator = ValueAnimator.ofInt(mCircleInnerRadius, mCircleRadius);
			innerCircleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mCircleInnerRadius = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			innerCircleAnimator.setDuration(250);
			ValueAnimator valueAnimator;
			valueAnimator = ValueAnimator.ofInt(alphaOpenBlackPadlock, 255);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					alphaOpenBlackPadlock = (Integer) animation.getAnimatedValue();
					invalidate();
				}
			});
			valueAnimator.setStartDelay(startDelay);
			valueAnimator.setDuration(300);
			innerCircleAnimator.start();
			valueAnimator.start();
		} else {
			mCircleInnerRadius = mCircleRadius;
			alphaOpenBlackPadlock = 255;
			invalidate();
		}
	}

	/**
	 * Plays the shake on the whole view. onWrongPinAnimationDone follows when it ends.
	 */
	public void onWrongPin() {
		this.startAnimation(mAnimationWrongPin);
	}

	/**
	 * Receives drag events: onStart on an accepted press, onMove with progress, and onComplete or
	 * onCancel on release.
	 */
	public interface RingActionsListener {
		public void onStart();

		public void onComplete();

		public void onCancel();

		public void onMove(float move);
	}

	/**
	 * Puts back every drawing state from init and re-enables touch, ready for a new attempt.
	 */
	public void reset() {
		mCircleInnerRadius = 0;
		alphaOpenPadlock = 0;
		alphaClosedPadlock =255;
		alphaOpenBlackPadlock = 0;
		alphaSpunta = 0;
		currentY = startY;
		invalidate();
		avoidTouch = false;
	}
	
	/**
	 * Tells the host when the spunta animation and the wrong-PIN shake have finished.
	 */
	public interface FeedbackListener {
		public void onSpuntaDrawn();

		public void onWrongPinAnimationDone();
	}

}
