/*
 * Keeps a row of sender icons in step with the NotificationAdapter of the pager. setViewPager()
 * registers a page-change hook that calls markCurrentSender() and builds the row;
 * notifyDataSetChanged() rebuilds it when the senders change. The current page is mapped to a
 * sender position through the adapter, and that number is used as a child index in the row. For
 * that reason the icons must be added in the same order as getSenders(). A click on an icon goes
 * to the NotificationArea.
 */
package fenrelia.locker.powersaver.notification;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fenrelia.locker.powersaver.R;

import java.util.List;

/**
 * Row of sender icons (one per sender of the adapter) under the notification pager. The sender
 * of the current page is marked.
 */
public class SenderPageIndicator extends HorizontalScrollView {

    /**
     * Alpha given to every icon except the current sender's.
     */
    private static final float UNSELECTED_ALPHA = 0.4f;
    private NotificationArea mNotificationArea;
    private NotificationPager mViewPager;
    private ViewGroup mSenderContainer;

    public SenderPageIndicator(Context context) {
        super(context);
    }

    public SenderPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SenderPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setViewPager() and notifyDataSetChanged() use this container, so they must be called
        // after inflation.
        mSenderContainer = (ViewGroup) findViewById(R.id.senderContainer);
    }

    public void setNotificationArea(NotificationArea notificationArea) {
        mNotificationArea = notificationArea;
    }

    public void setViewPager(NotificationPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markCurrentSender();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icons from the senders of the adapter.
     */
    public void notifyDataSetChanged() {
        NotificationAdapter adapter = getAdapter();
        // With no pager or no adapter, the existing icons are left as they are.
        if (adapter == null) {
            return;
        }
        mSenderContainer.removeAllViews();
        // Each icon is a square of this size with a sixth of it as padding on every side. For
        // example, 48 px gives 8 px padding and leaves 32 px for the image.
        int size = getResources().getDimensionPixelSize(R.dimen.notification_area_sender_indicator_height);
        for (NotificationAdapter.SenderInfo senderInfo : adapter.getSenders()) {
            // Copied into a final local so each click listener keeps its own sender.
            final String sender = senderInfo.sender;
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(senderInfo.icon);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setPadding(size / 6, size / 6, size / 6, size / 6);
            icon.setTag(sender);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSenderClick(sender);
                }
            });
            // Added in getSenders() order, so child i is sender position i.
            mSenderContainer.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        // New icons start at full alpha, so the mark is applied again after every rebuild.
        markCurrentSender();
    }

    private void onSenderClick(String sender) {
        if (mNotificationArea == null) {
            return;
        }
        // A click on the sender already shown, while the area is in UI_ALL_SHOWN, opens it; any
        // other click shows that sender's notification.
        if (mNotificationArea.getUiStatus() == NotificationArea.UI_ALL_SHOWN
                && sender.equals(getCurrentSender())) {
            mNotificationArea.openNotification(sender);
        } else {
            mNotificationArea.showNotification(sender);
        }
    }

    private NotificationAdapter getAdapter() {
        return mViewPager == null ? null : (NotificationAdapter) mViewPager.getAdapter();
    }

    /**
     * Position in the sender list of the sender of the current page, -1 when there is none.
     */
    private int getCurrentSenderPosition() {
        NotificationAdapter adapter = getAdapter();
        int item = mViewPager.getCurrentItem();
        // An empty adapter (count 0, current item 0) gives -1, so no icon is marked.
        if (adapter == null || item >= adapter.getCount()) {
            return -1;
        }
        return adapter.getSenderPositionByNotificationPosition(item);
    }

    private String getCurrentSender() {
        int position = getCurrentSenderPosition();
        List<NotificationAdapter.SenderInfo> senders = getAdapter().getSenders();
        return position == -1 ? null : senders.get(position).sender;
    }

    private void markCurrentSender() {
        int current = getCurrentSenderPosition();
        // With current equal to -1, every icon is dimmed.
        for (int i = 0; i < mSenderContainer.getChildCount(); i++) {
            View icon = mSenderContainer.getChildAt(i);
            icon.setSelected(i == current);
            icon.setAlpha(i == current ? 1f : UNSELECTED_ALPHA);
        }
    }
}
