package fenrelia.locker.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.FrameLayout;

import fenrelia.locker.R;

/**
 * A row of the NotificationList (layout notification). While dragged the list scrolls its
 * content sideways; completeDismiss slides it out, cancelDismiss puts it back.
 */
public class NotificationView extends FrameLayout {

    private static final long DURATION = 200;

    public NotificationView(Context context) {
        super(context);
        inflate(context, R.layout.notification, this);
    }

    /**
     * Slides the content out to the right and fades it, then runs onDismissed.
     */
    public void completeDismiss(final Runnable onDismissed) {
        final float startAlpha = getAlpha();
        ValueAnimator animator = ValueAnimator.ofInt(getScrollX(), -Math.max(getWidth(), 1));
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
                setAlpha(startAlpha * (1 - animation.getAnimatedFraction()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onDismissed.run();
            }
        });
        animator.start();
    }

    public void cancelDismiss() {
        scrollTo(0, 0);
        setAlpha(1);
    }
}
