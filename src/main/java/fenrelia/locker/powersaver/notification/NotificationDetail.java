/*
 * Turns touches on one notification page into calls on the NotificationListener. ACTION_DOWN
 * records the start x and treats the gesture as a tap. Once the finger moves past the touch slop,
 * the gesture becomes a drag that moves and fades the page. On release, a tap goes to onTap(), a
 * drag longer than mDismissDistance slides the page out and then dismisses it, and any shorter
 * drag springs back. setNotification() must run first, because open() and dismiss() both pass
 * mNotification to the listener.
 */
package fenrelia.locker.powersaver.notification;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.locker.notification.NotificationItem;
import fenrelia.locker.powersaver.R;

import java.util.Date;

/**
 * One page of the notification pager: icon, app label, message and time of a notification.
 * A first tap asks for a second one through the listener's hint, a second tap opens the
 * notification, a horizontal swipe longer than DISMISS_DP dismisses it.
 */
public class NotificationDetail extends FrameLayout {

    /**
     * Milliseconds the page waits for the second tap before resetTap clears mTapped.
     */
    private static final long TAP_AGAIN_TIMEOUT = 1000;
    /**
     * Dismiss threshold in dp; the constructor converts it to pixels for mDismissDistance.
     */
    private static final int DISMISS_DP = 96;
    private static final long DURATION = 200;
    private NotificationItem mNotification;
    private NotificationListener mNotificationListener;
    private final int mTouchSlop;
    private final float mDismissDistance;
    private float mStartX;
    private boolean mTap;
    /**
     * True between a first tap and either the second tap or the run of resetTap.
     */
    private boolean mTapped;
    /**
     * Kept as a single instance so that onTap() can cancel the pending reset with removeCallbacks.
     */
    private final Runnable resetTap = new Runnable() {
        @Override
        public void run() {
            mTapped = false;
        }
    };

    public interface NotificationListener {
        void setHint(String string);

        void open(NotificationItem pNotification);

        void dismiss(NotificationItem pNotification);
    }

    public NotificationDetail(Context context) {
        this(context, null);
    }

    public NotificationDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.notification_detail, this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 2 the threshold is 96 × 2 = 192 px.
        mDismissDistance = DISMISS_DP * getResources().getDisplayMetrics().density;
    }

    public void setNotification(NotificationItem notification) {
        mNotification = notification;
        ((ImageView) findViewById(R.id.not_icon)).setImageDrawable(notification.getDrawable(false));
        ((TextView) findViewById(R.id.not_title)).setText(notification.getAppLabel());
        ((TextView) findViewById(R.id.not_message)).setText(notification.getMessage());
        ((TextView) findViewById(R.id.not_time)).setText(
                DateFormat.getTimeFormat(getContext()).format(new Date(notification.getWhen())));
    }

    public void setNotificationListener(NotificationListener notificationListener) {
        mNotificationListener = notificationListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured before the switch; the ACTION_DOWN branch ignores this value because it resets
        // mStartX.
        float dx = event.getX() - mStartX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mTap = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the slop is passed, mTap stays false until the next ACTION_DOWN, so
                // returning to the start point does not make the gesture a tap again.
                if (Math.abs(dx) > mTouchSlop) {
                    mTap = false;
                }
                if (!mTap) {
                    setTranslationX(dx);
                    // Alpha falls linearly and reaches 0 at twice the threshold. With
                    // mDismissDistance 192, dx = 192 gives alpha 1 − 192/384 = 0.5, and dx = 400
                    // is clamped to alpha 0.
                    setAlpha(1 - Math.min(1, Math.abs(dx) / (mDismissDistance * 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTap) {
                    onTap();
                } else if (Math.abs(dx) > mDismissDistance) {
                    dismiss(dx > 0);
                } else {
                    // A drag too short to dismiss slides the page back and restores full alpha.
                    animate().translationX(0).alpha(1).setDuration(DURATION);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is restored in the same way as a short drag.
                animate().translationX(0).alpha(1).setDuration(DURATION);
                break;
        }
        // Returning true for ACTION_DOWN is needed to receive the MOVE and UP events that follow.
        return true;
    }

    private void onTap() {
        // Without a listener a tap changes no state.
        if (mNotificationListener == null) {
            return;
        }
        // Drops any pending reset, so a first tap always gets a full TAP_AGAIN_TIMEOUT from now.
        removeCallbacks(resetTap);
        if (mTapped) {
            mTapped = false;
            mNotificationListener.open(mNotification);
        } else {
            mTapped = true;
            mNotificationListener.setHint(getResources().getString(R.string.tapAgainToShow));
            postDelayed(resetTap, TAP_AGAIN_TIMEOUT);
        }
    }

    /**
     * Slides the page out on the side of the swipe, then hands the notification to the listener.
     */
    private void dismiss(boolean toRight) {
        // Slides at least the full width so the page ends off screen; mDismissDistance is used
        // while the width is still 0.
        float distance = Math.max(getWidth(), mDismissDistance);
        animate().translationX(toRight ? distance : -distance).alpha(0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the animation ends, so a listener set during
                        // the slide is the one that gets the dismissal.
                        if (mNotificationListener != null) {
                            mNotificationListener.dismiss(mNotification);
                        }
                    }
                });
    }
}
