/*
 * Lock-screen view that shows notifications arriving as broadcasts, with one pager page per
 * notification and a sender indicator. init wires the adapter, pager and indicator only when
 * notifications are enabled or in test/edit mode. Attaching to a window registers the receiver and
 * asks for a resend if nothing is shown. Each broadcast becomes an add, replace or removal in the
 * adapter, may wake the screen, and ends in checkVisibility, which tells the outside listener to
 * show or hide the sender area. The externally set uiStatus gates opening notifications. Pages
 * report back through mNotificationListener, whose dismiss also broadcasts the removal.
 */
package fenrelia.locker.powersaver.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fenrelia.locker.LockScreen;
import fenrelia.locker.notification.Notification;
import fenrelia.locker.notification.NotificationItem;
import fenrelia.locker.powersaver.R;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

/**
 * Displays the Notifications sent by other apps.
 * When receiving notifications sent with Smart Notification, it displays
 * them in the notification pager and in the sender indicator
 *
 */
@SuppressLint("NewApi")
public class NotificationArea extends FrameLayout {
    /**
     * The three values of uiStatus, the only ones setUiStatus accepts.
     */
    public static final int UI_ALL_HIDDEN = 0;
    public static final int UI_SENDER_SHOWN = 1;
    public static final int UI_ALL_SHOWN = 2;
    private static final String TAG = "NotificationArea";
    /**
     * Milliseconds a hint stays visible after the last setHint call.
     */
    private static final long HINT_DURATION = 800;
    private NotificationAdapter mNotificationAdapter;
    @Nullable
    private Handler mHandler;
    /**
     * True for about one second after refreshNotification, so notifications re-sent on request do
     * not wake the screen.
     */
    private boolean mIsRefreshing;
    private NotificationAreaListener mNotificationAreaListener;
    private NotificationPager mNotificationPager;
    private SenderPageIndicator mSenderIndicator;
    private TextView hint;
    /**
     * Exists only when wakeUpEnabled is true; every use of it checks that flag first.
     */
    private Notification.WakeUpHelper mWakeUpHelper;
    private boolean wakeUpEnabled = false;
    private final Runnable resetHint = new Runnable() {
        @Override
        public void run() {
            hint.setText("");
        }
    };

    private final NotificationDetail.NotificationListener mNotificationListener = new NotificationDetail.NotificationListener() {

        @Override
        public void setHint(String string) {
            // Cancelling the pending reset gives each new hint the full duration: hints at 0 ms
            // and 500 ms are cleared at 1300 ms, not at 800 ms.
            mHandler.removeCallbacks(resetHint);
            hint.setText(string);
            mHandler.postDelayed(resetHint, HINT_DURATION);
        }

        @Override
        public void open(NotificationItem pNotification) {
            // Opening is ignored unless the whole area is shown.
            if (mNotificationAreaListener != null && uiStatus == UI_ALL_SHOWN) {
                mNotificationAreaListener.onRequestOpenNotification(pNotification);
            }
        }

        @Override
        public void dismiss(NotificationItem pNotification) {
            // The adapter and the indicator are refreshed before the removal is broadcast with
            // package, id, key and tag so the source can clear its copy. checkVisibility then
            // hides the area if this was the last notification.
            mNotificationAdapter.remove(pNotification);
            mNotificationAdapter.notifyDataSetChanged();
            mSenderIndicator.notifyDataSetChanged();
            Intent intent = new Intent("fenrelia.smartlauncher.removeNotification");
            intent.putExtra("package", pNotification.getSender());
            intent.putExtra("id", pNotification.getId());
            intent.putExtra("key", pNotification.getKey());
            intent.putExtra("tag", pNotification.getTag());
            getContext().sendBroadcast(intent);
            checkVisibility();
        }

    };

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationReceive(intent);
        }
    };
    /**
     * Starts at 0, which is UI_ALL_HIDDEN.
     */
    private int uiStatus;

    public NotificationArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NotificationArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationArea(Context context) {
        super(context);
        init();
    }

    /**
     * Returns the view in which notification details are shown.
     *
     * @return The view which shows notification details
     */
    public View getNotificationDetails() {
        return mNotificationPager;
    }

    private void init() {
        // With notifications disabled, only the layout is inflated and every other field stays
        // null. onNotificationReceive and checkVisibility test the adapter for null to cover this.
        boolean testNotification = LockScreen.testNotification || isInEditMode();

        inflate(getContext(), R.layout.notification_area, this);
        setTag("NotificationArea");

        if (Notification.isNotificationEnabled(getContext()) || testNotification) {
            hint = (TextView) findViewById(R.id.hint);
            mNotificationPager = (NotificationPager) findViewById(R.id.notificationPager);
            mNotificationPager.setSwipeEnabled(false);
            mSenderIndicator = (SenderPageIndicator) findViewById(R.id.senderScrollView);
            mSenderIndicator.setNotificationArea(this);

            mNotificationAdapter = new NotificationAdapter(getContext());
            mNotificationAdapter.setNotificationListener(mNotificationListener);
            mNotificationPager.setAdapter(mNotificationAdapter);

            mSenderIndicator.setViewPager(mNotificationPager);
            // Sample items to fill the view when testing; in the layout editor the pending intent
            // is null because none can be generated there.
            if (testNotification) {
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.facebook.katana",
                        "Emily tagged you in a picture", 1,
                        isInEditMode() ? null : Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.tefnt.mm",
                        "Test notification", 1, isInEditMode() ? null :
                        Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.faa.asdca",
                        "Test notification", 1,
                        isInEditMode() ? null : Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.faa.asdcab",
                        "Test notification", 1, isInEditMode() ? null :
                        Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.faa.asdcav",
                        "Test notification", 1,
                        isInEditMode() ? null : Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.faa.asdcad",
                        "Test notification", 1, isInEditMode() ? null :
                        Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.facebook.katana",
                        "Fred likes your status", 1, isInEditMode() ? null :
                        Notification.generatePendingIntent(getContext())));
                mNotificationAdapter.add(new NotificationItem(getContext(), "com.facebook.orca",
                        "Nadia: are you here?", 1, isInEditMode() ? null :
                        Notification.generatePendingIntent(getContext())));
            }

            // The indicator is attached after the samples are added, so the following
            // notifyDataSetChanged refreshes both views at once.
            mNotificationAdapter.setSenderPageIndicator(mSenderIndicator);

            mNotificationAdapter.notifyDataSetChanged();
            mHandler = new Handler();

            // Wake-up is off unless the "notificationsWakeup" preference is set, and the helper is
            // created only when it is on.
            wakeUpEnabled = Pref.getBoolean(getContext(), "notificationsWakeup", false);

            if (wakeUpEnabled) {
                mWakeUpHelper = new Notification.WakeUpHelper(getContext());
            }
        }
    }

    private void refreshNotification() {
        mIsRefreshing = true;

        // A resend is requested only when nothing is shown yet, so a re-attach with notifications
        // present sends no broadcast.
        if (mNotificationAdapter != null && mNotificationAdapter.getCount() == 0) {
            // Send a broadcast to the launcher to request a notification resend
            Intent intent = new Intent("fenrelia.smartlauncher.refreshNotifications");
            intent.putExtra("requested_by", getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }

        // Show the new incoming notifications without waking up the screen.
        if (getHandler() == null) {
            // Without an attached handler the flag cannot be timed and is cleared at once;
            // otherwise it clears after 1000 ms.
            mIsRefreshing = false;
        } else {
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mIsRefreshing) {
                        mIsRefreshing = false;
                    }

                }
            }, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is posted to run from the view's message queue after attaching. Only
        // broadcasts from senders holding Notification.PERMISSION_NOTIFICATION are delivered.
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Listen for new (smart) notifications
                IntentFilter filter = new IntentFilter("fenrelia.smartlauncher.notification");
                getContext().registerReceiver(notificationReceiver, filter,
                        Notification.PERMISSION_NOTIFICATION, null);

                refreshNotification();
            }
        };
        post(run);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // If detached before the posted registration ran, the receiver is not registered and
        // unregisterReceiver throws IllegalArgumentException, which is caught here.
        try {
            getContext().unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (wakeUpEnabled) {
            mWakeUpHelper.clear();
        }
    }

    private void onNotificationReceive(Intent intent) {
        // Also covers notifications being disabled at init, when no adapter was built.
        if (mNotificationAdapter == null)
            return; // notifications are turned off
        // read out the notification data from the broadcast
        int action = intent.getIntExtra("action", -1);
        int count = intent.getIntExtra("count", -1);
        int iconResId = intent.getIntExtra("icon_resid", 0);
        int id = intent.getIntExtra("id", -1);
        int requestId = intent.getIntExtra("activityRequestId", 0);
        String tag = intent.getStringExtra("tag");
        String key = intent.getStringExtra("key");
        String sender = intent.getStringExtra("sender");
        Parcelable pendingIntent = intent.getParcelableExtra("pendingIntent");
        int flags = intent.getIntExtra("flags", -1);
        Log.d(TAG, "flags: " + flags);
        boolean grouped = false;
        if (flags != -1 && (flags & android.app.Notification.FLAG_GROUP_SUMMARY) != 0) {
            grouped = true;
        }
        if (grouped) {
            Log.d(TAG, " groupped");
        } else {
            Log.d(TAG, " not groupped");
        }

        // Without flags the light is assumed to be shown
        boolean showLight = true;
        // Light is off only when flags are present and lack FLAG_SHOW_LIGHTS: flags 0 gives false,
        // while missing flags (-1) keep it true.
        if (flags != -1 && (flags & android.app.Notification.FLAG_SHOW_LIGHTS) == 0) {
            showLight = false;
        }

        final CharSequence message = intent.getCharSequenceExtra("message");

        if (action == Notification.ACTION_SET_TO && count == 0) {
            action = Notification.ACTION_RESET; // SET_TO with a count of 0 is treated as a removal
        }

        Log.d(TAG, "onNotificationReceive() action: " + Notification.getActionLabel(action) + " sender: "
                + sender + " count: " + count + " message: " + message);
        // If it is a notification to clear
        if (action == Notification.ACTION_RESET) {
            mNotificationAdapter.remove(sender, id);
        } else {
            // Wakes only when enabled, outside the post-refresh window, with the light flag set,
            // and for senders not blacklisted by the helper.
            if (wakeUpEnabled && !mIsRefreshing && showLight && !mWakeUpHelper.isInBlacklist(sender)) {
                mWakeUpHelper.wakeUp();
            }

            NotificationItem notificationItem;


            // An increase always becomes a single-count item; other actions carry the broadcast's
            // count.
            if (action == Notification.ACTION_INCREASE) {
                notificationItem = new NotificationItem(getContext(), sender, message, 1,
                        pendingIntent, requestId).setIcon(iconResId)
                        .setNotInfo(id, tag, key);
            } else {
                notificationItem = new NotificationItem(getContext(), sender,
                        message, count, pendingIntent, requestId).setIcon(iconResId)
                        .setNotInfo(id, tag, key);
            }

            // With an id of -1 this drops the sender's first notification of any id.
            mNotificationAdapter.remove(sender, id); // the same notification again replaces it
            mNotificationAdapter.add(notificationItem);
        }

        checkVisibility();
        mNotificationAdapter.notifyDataSetChanged();
    }

    public void setNotificationListener(NotificationAreaListener pNotificationAreaListener) {
        mNotificationAreaListener = pNotificationAreaListener;
    }

    /**
     * If there's no notification to display, it hides the notification
     * sender area
     */
    public void checkVisibility() {
        // Fires onNoMoreNotifications once on becoming empty and marks the area hidden. When items
        // exist while hidden, it asks for the sender area but leaves uiStatus alone, so it asks
        // again on every call until setUiStatus changes it. With no listener, nothing changes.
        boolean shouldBeVisible = mNotificationAdapter != null
                && mNotificationAdapter.getCount() != 0;

        if (!shouldBeVisible && uiStatus != UI_ALL_HIDDEN
                && mNotificationAreaListener != null) {
            mNotificationAreaListener.onNoMoreNotifications();
            uiStatus = UI_ALL_HIDDEN;
        } else if (shouldBeVisible && uiStatus == UI_ALL_HIDDEN
                && mNotificationAreaListener != null) {
            mNotificationAreaListener.onSenderAreaNeedToBeShown(mSenderIndicator);
        }

    }

    public void hideSenderArea() {
        mSenderIndicator.setVisibility(INVISIBLE);
    }

    /**
     * Displays the notification detail
     *
     * @param sender Sender of the notification
     */
    public void showNotification(String sender) {
        // Showing details ends any pending wake-up from the helper.
        if (wakeUpEnabled && mWakeUpHelper != null) {
            mWakeUpHelper.clear();
        }
        // Show notification details
        if (mNotificationAreaListener != null) {
            mNotificationAreaListener.onShowNotificationDetail();
        }

        NotificationAdapter notificationAdapter = (NotificationAdapter) mNotificationPager.getAdapter();
        // Jumps without animation to the sender's first page in sorted order; an unknown sender
        // (-1) leaves the current page.
        int position = notificationAdapter.getNotificationPositionBySenderName(sender);
        Log.d(TAG, "OnClick()" + position);

        if (position != -1) {
            mNotificationPager.setCurrentItem(position, false);
        }
    }


    private void openNotification(NotificationItem pNotification) {
        if (wakeUpEnabled && mWakeUpHelper != null) {
            mWakeUpHelper.clear();
        }
        if (mNotificationAreaListener != null) {
            mNotificationAreaListener.onRequestOpenNotification(pNotification);
        }
    }

    public void openNotification(String sender) {
        // Does nothing unless the whole area is shown; opens the sender's first notification in
        // sorted order.
        if (uiStatus == UI_ALL_SHOWN) {
            NotificationItem notificationItem = mNotificationAdapter.getNotificationBySenderName(sender);
            if (notificationItem != null) {
                openNotification(notificationItem);
            } else {
                Log.e(TAG, "Sender not found trying to open: " + sender);
            }
        }
    }

    /**
     * Callbacks to the hosting screen: area emptied, open request, sender area to show, details
     * shown.
     */
    public interface NotificationAreaListener {

        void onNoMoreNotifications();

        void onRequestOpenNotification(NotificationItem pNotification);

        void onSenderAreaNeedToBeShown(View senderView);

        void onShowNotificationDetail();
    }

    public void clearWakeUp() {
        if (wakeUpEnabled) {
            mWakeUpHelper.clear();
        }
    }

    public void setUiStatus(int uiStatus) {
        // The label is logged before validation, so an invalid value logs as "undef" and then
        // throws IllegalArgumentException.
        Log.d(TAG, "setUiStatus: " + getUiStatusLabel(uiStatus));
        if (uiStatus == UI_ALL_SHOWN || uiStatus == UI_ALL_HIDDEN || uiStatus == UI_SENDER_SHOWN) {
            this.uiStatus = uiStatus;
        } else {
            throw new IllegalArgumentException();
        }

    }

    public int getUiStatus() {
        return uiStatus;
    }

    /**
     * Maps a status value to its constant name for logging; any other value gives "undef".
     */
    private String getUiStatusLabel(int uiStatus) {
        String s = "undef";
        switch (uiStatus) {
            case UI_ALL_HIDDEN:
                s = "UI_ALL_HIDDEN";
                break;
            case UI_SENDER_SHOWN:
                s = "UI_SENDER_SHOWN";
                break;
            case UI_ALL_SHOWN:
                s = "UI_ALL_SHOWN";
                break;
        }
        return s;
    }
}
