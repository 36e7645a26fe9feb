/*
 * Handles one touch gesture at a time on a single view. ACTION_DOWN records the start point and
 * width and, when canDismiss allows, obtains a VelocityTracker. MOVE decides once whether the drag
 * is horizontal and from then on moves and fades the view. UP or CANCEL chooses between sliding
 * out and sliding back, then reset() recycles the tracker and clears mSwiping. A null tracker
 * means no gesture is in progress, so later events of a refused gesture do nothing.
 */
package fenrelia.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Swipe-to-dismiss for one view (API 12+). A horizontal drag moves and fades the view; released
 * past half its width, or flung sideways fast enough, it slides out and onDismiss is called,
 * then it is put back in place (the callback hides it). A shorter swipe slides it back.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    /**
     * Distance in pixels the finger must travel before a drag can count as a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    /**
     * Kept at 1 or more so the alpha and dismiss arithmetic never divides by zero.
     */
    private int mViewWidth = 1;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Well above the system minimum, so that only a deliberate fling dismisses.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates, because the view itself moves during the swipe.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Read at each press, so a view that is not yet laid out (width 0) gives 1
                // instead.
                mViewWidth = Math.max(1, mView.getWidth());
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // No tracker is made when dismissal is refused, so the null checks below ignore
                // the rest of this gesture.
                if (!mCallbacks.canDismiss(mToken))
                    return false;
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                return true;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null)
                    break;
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // With a slop of 8, a move of dx=20 and dy=9 starts the swipe because 9 < 10;
                // dy=11 does not. Once started, vertical movement is no longer checked.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Keeps a scrolling parent from taking over the gesture once the swipe has
                    // begun.
                    ViewParent parent = mView.getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // With a width of 400, dx=100 gives alpha 0.5, and dx=200 or more gives 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null)
                    break;
                mVelocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same units as the fling thresholds.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - mDownX;
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // This is integer halving, so a width of 401 needs more than 200 pixels.
                if (mSwiping && Math.abs(deltaX) > mViewWidth / 2) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && absVelocityX >= mMinFlingVelocity && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX) {
                    // A fling counts only in the direction of the drag.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // A left drag flung to the right leaves dismiss false, so the view slides back
                    // below.
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    mView.animate()
                            .translationX(dismissRight ? mViewWidth : -mViewWidth)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view's animator keeps its listener for later animations,
                                    // so it is cleared before anything else runs.
                                    mView.animate().setListener(null);
                                    mCallbacks.onDismiss(mView, mToken);
                                    // The view is restored after the callback so it can be shown
                                    // again in place.
                                    mView.setTranslationX(0);
                                    mView.setAlpha(1);
                                }
                            });
                } else if (mSwiping) {
                    slideBack();
                }
                // This runs as soon as the animation starts, not when it ends, so a new press can
                // arrive while the view is still moving.
                reset();
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null)
                    break;
                slideBack();
                reset();
                break;
        }
        return false;
    }

    private void slideBack() {
        mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    private void reset() {
        // Callers reach this only after checking that the tracker is not null.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mSwiping = false;
    }
}
