package fenrelia.locker.powersaver.notification;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the notification details. With swipes off the pages change only through
 * setCurrentItem, and the touches go to the page itself.
 */
public class NotificationPager extends ViewPager {

    private boolean mSwipeEnabled = true;

    public NotificationPager(Context context) {
        super(context);
    }

    public NotificationPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onTouchEvent(ev);
    }
}
