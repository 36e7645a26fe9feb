/*
 * Shows incoming notifications as a vertical, scrollable list of rows on the lock screen. After
 * the view is attached, it registers a receiver for notification broadcasts. Each broadcast goes
 * to onNotificationReceive, which updates notificationArrayList (the model) and the children of
 * viewList (the rows) together, matching rows by sender and id. Each row carries its
 * NotificationItem as its tag. A shared touch listener lets the user tap a row twice to open it
 * through LockScreen.requestUnlock, or swipe it right to dismiss it, which broadcasts a removal
 * request. checkForVisibility hides the whole list when it is empty, but only after
 * hideOnNoNotification has been called.
 */
package fenrelia.locker.notification;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.LockScreen;
import fenrelia.locker.R;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationList extends ScrollView {

    private static final String TAG = "NotificationList";
    /**
     * Static, so it applies to every instance; once hideOnNoNotification sets it,
     * checkForVisibility starts switching this view between GONE and VISIBLE.
     */
    public static boolean mHideNoNotification = false;
    /**
     * Static; when false, createItemView tints the item drawable with a color from a resource or
     * from getColor.
     */
    public static boolean useAppIcon = true;
    /**
     * Read from the "notificationsWakeup" preference in init; mWakeUpHelper is created only when
     * this is true, so it stays null otherwise and callers check one or the other before using it.
     */
    public boolean wakeUpEnabled = false;
    public Notification.WakeUpHelper mWakeUpHelper;
    /**
     * The single direct child of this ScrollView. It is created in init only when notifications
     * are enabled or testing is on; otherwise it stays null, which the remove and receive paths
     * check for.
     */
    ViewGroup viewList;
    /**
     * Set once the receiver is actually registered, so onDetachedFromWindow unregisters only a
     * receiver that was registered.
     */
    protected boolean enabled = false;
    /**
     * True during a refresh and for 1000 ms after it, so notifications replayed in answer to the
     * refresh do not trigger a wake-up.
     */
    private boolean mIsRefreshing;
    /**
     * Model list; each entry normally has one row in viewList whose tag is that entry.
     */
    private final ArrayList<NotificationItem> notificationArrayList = new ArrayList<NotificationItem>();
    boolean scroll = true;

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow; it only forwards
     * to onNotificationReceive.
     */
    BroadcastReceiver notifyreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationReceive(context, intent);
        }

    };


    public NotificationList(Context context) {
        super(context);
        init();
    }

    public NotificationList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /*
    **************************************
    * Initialization
     */

    public void init() {
        // In the layout editor, test mode is forced so that sample rows are drawn; the flag is
        // static and stays set.
        if (isInEditMode())
            LockScreen.testNotification = true;

        // Without notification access and outside test mode nothing is built, and viewList stays
        // null.
        if (Notification.isNotificationEnabled(getContext()) || LockScreen.testNotification) {
            // The empty check keeps the sample items from being added a second time if init runs
            // again on the same instance.
            if (LockScreen.testNotification && notificationArrayList.isEmpty()) {
                // Each sample has a count of 1; in the editor its pending intent is null, so
                // generatePendingIntent is never called there.
                notificationArrayList.add(
                        new NotificationItem(getContext(), "com.facebook.katana", "Emily tagged you in a picture", 1, (isInEditMode()) ? null : Notification.generatePendingIntent(getContext()))
                );
                notificationArrayList.add(
                        new NotificationItem(getContext(), "com.facebook.katana", "Fred likes your status", 1, (isInEditMode()) ? null : Notification.generatePendingIntent(getContext()))
                );
                notificationArrayList.add(
                        new NotificationItem(getContext(), "com.facebook.orca", "Raffaella: are you here?", 1, (isInEditMode()) ? null : Notification.generatePendingIntent(getContext()))
                );
                notificationArrayList.add(
                        new NotificationItem(getContext(), "com.tefnt.mm", "Test notification", 1, (isInEditMode()) ? null : Notification.generatePendingIntent(getContext()))
                );
                notificationArrayList.add(
                        new NotificationItem(getContext(), "com.faa.asdca", "Test notification", 1, (isInEditMode()) ? null : Notification.generatePendingIntent(getContext()))
                );
            }

            // Viewport filling is off, so the list keeps its own content height and does not
            // stretch to fill the ScrollView.
            setFillViewport(false);
            viewList = new LinearLayout(getContext());
            ((LinearLayout) viewList).setOrientation(LinearLayout.VERTICAL);
            // A ScrollView takes only one direct child, so every row is added to viewList rather
            // than to this view.
            addView(viewList);
            disableDisappearingTransition();

            // At this point the list holds only the sample items (if any), since init runs inside
            // the constructor.
            for (final NotificationItem notificationItem : notificationArrayList){
                    viewList.addView(createItemView(notificationItem));
            }

            checkForVisibility();

            // Read once here; a later change to the preference takes effect only on a new
            // instance.
            wakeUpEnabled = Pref.getBoolean(getContext(), "notificationsWakeup", false);
            if (wakeUpEnabled)
                mWakeUpHelper = new Notification.WakeUpHelper(getContext());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void disableDisappearingTransition() {
        // The disable call needs API 16. Appearing and change animations stay on, but removed rows
        // disappear without a fade.
        if (tool.atLeast(16)) {
            LayoutTransition t = new LayoutTransition();
            t.disableTransitionType(LayoutTransition.DISAPPEARING);
            viewList.setLayoutTransition(t);
        }
    }

    /**
     * Request the system to display all active notifications if our local list is empty.
     */
    private void refreshNotification() {
        mIsRefreshing = true;
        // The broadcast is sent only when nothing is shown yet. It includes this package's name
        // under "requested_by".
        if (notificationArrayList.isEmpty()) {
            Intent intent = new Intent("fenrelia.smartlauncher.refreshNotifications");
            intent.putExtra("requested_by", getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
        checkForVisibility();

        // With no Handler (not attached), the refresh window is closed at once; otherwise it
        // closes after 1000 ms.
        if (getHandler() == null) {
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
        // Registration is posted so that it runs on the view's thread after the attach has
        // finished; only senders that hold PERMISSION_NOTIFICATION can deliver to this receiver.
        Runnable run = new Runnable() {
            @Override
            public void run() {
                IntentFilter filter = new IntentFilter("fenrelia.smartlauncher.notification");
                getContext().registerReceiver(notifyreceiver, filter,
                        Notification.PERMISSION_NOTIFICATION, null);
                enabled = true;
                refreshNotification();
            }
        };

        post(run);
    }
    /*
    **************************************
    * Onxxxx method
     */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the view is detached before the posted runnable runs, enabled is still false and no
        // unregister is attempted; IllegalArgumentException is what unregisterReceiver throws for
        // a receiver that is not registered.
        if (enabled) {
            try {
                getContext().unregisterReceiver(notifyreceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // wakeUpEnabled being true means init created mWakeUpHelper, so it is non-null here.
        if (wakeUpEnabled) {
            mWakeUpHelper.clear();
        }
        checkForVisibility();
    }

    /**
     * Handler called when we receive a notification
     */
    public void onNotificationReceive(Context context,
                                      Intent intent) {

        // Missing extras fall back to defaults: -1 for action, count and id, and 0 for the icon
        // and request id.
        int action = intent.getIntExtra("action", -1);
        int count = intent.getIntExtra("count", -1);
        int icon_resid = intent.getIntExtra("icon_resid", 0);
        int id = intent.getIntExtra("id", -1);
        int requestId = intent.getIntExtra("activityRequestId", 0);
        String tag = intent.getStringExtra("tag");
        String key = intent.getStringExtra("key");
        String sender = intent.getStringExtra("sender");
        Parcelable pendingIntent = intent.getParcelableExtra("pendingIntent");
        RemoteViews bigContentView = intent.getParcelableExtra("bigContentView");
        CharSequence message = intent.getCharSequenceExtra("message");

        Log.d(TAG, "onNotificationReceive() action:" + action + "sender: " + sender +" message: "+message);

        // Action SET_TO with a count of zero is handled as a removal
        if (action == Notification.ACTION_SET_TO && count == 0)
            action = Notification.ACTION_RESET;

        // A reset removes the first entry from this sender whose id matches; IGNORE_ID matches any
        // id from that sender.
        if (action == Notification.ACTION_RESET) {
            removeNotification(sender, id);
        } else {
            // WAKE UP!
            if (wakeUpEnabled && !mIsRefreshing && !mWakeUpHelper.isInBlacklist(sender)) {
                mWakeUpHelper.wakeUp();
            }
            // REMOVE THE CURRENT NOTIFICATION IF IT EXIST
            removeNotificationView(sender, id);

            // ADD THE NHEW NOTIFICATION
            NotificationItem not;

            // For an increase, a new item with count 1 is merged into an equal existing entry. Any
            // other action takes the count from the intent, e.g. SET_TO with count 3 stores 3,
            // while SET_TO with 0 was turned into a reset above.
            if (action == Notification.ACTION_INCREASE) {
                not = addOrIncrease(
                                new NotificationItem(getContext(), sender, message, 1, pendingIntent, requestId)
                                .setIcon(icon_resid)
                                .setNotInfo(id, tag, key)
                                .setBigContent(bigContentView));
            } else {
                not = addOrReplace(
                                new NotificationItem(getContext(), sender, message, count, pendingIntent, requestId)
                                .setIcon(icon_resid)
                                .setNotInfo(id, tag, key)
                                .setBigContent(bigContentView));
            }

            // With no viewList, the model is still updated, but no row is created.
            if (viewList != null)
                viewList.addView(createItemView(not));
        }

        checkForVisibility();
        printNotificationList();
    }

    /**
     * Debugging purpose: write the notification currently held by this object.
     */
    private void printNotificationList() {
        // Only sender names are logged, numbered from 1.
        if (!notificationArrayList.isEmpty()) {
            Log.d(TAG, "Printing list:");
            for (int i = 0; i < notificationArrayList.size(); i++)
                Log.d(TAG, (i + 1) + ") " + notificationArrayList.get(i).sender);
        }
    }

    /**
     * Remove a notification from the list and from the view
     */
    private boolean removeNotification(String sender, int id) {
        boolean retval = false;

        // Only the first matching entry is removed, because of the break.
        for (int i = 0; i < notificationArrayList.size(); i++) {
            if (notificationArrayList.get(i).getSender().equals(sender)) {
                // update
                if (id == Notification.IGNORE_ID || notificationArrayList.get(i).getId() == id) {
                    Log.d(TAG, "removed " + sender);
                    notificationArrayList.remove(i);
                    retval = true;
                    break;
                }
            }
        }
        // If the array list contain the notification and the view was removed
        if (retval && removeNotificationView(sender, id)) {
            retval = true;
        } else {
            retval = false;
        }

        checkForVisibility();
        return retval;
    }

    /**
     * Remove the view of a notification
     */
    private boolean removeNotificationView(String sender, int id) {
        boolean retval = false;
        //Search sender in the views
        if (viewList != null) {
            // Every child is cast to its NotificationItem tag, which relies on every row coming
            // from createItemView.
            for (int i = 0; i < viewList.getChildCount(); i++) {
                NotificationItem notificationItem = (NotificationItem) viewList.getChildAt(i).getTag();
                if (notificationItem.getSender().equals(sender)) {
                    if (id == Notification.IGNORE_ID || notificationItem.getId() == id) {
                        // update
                        Log.d(TAG, "removed " + sender);
                        viewList.removeViewAt(i);
                        retval = true;
                        break;
                    }
                }
            }
        } else {
            // With no viewList there is no view to remove, so this counts as success.
            retval = true;
        }

        checkForVisibility();
        return retval;
    }

    /**
     * Send a broadcast to signal the system that the user want to
     * dismiss this notification.
     */
    public void dismissNotificationByView(View view) {

        NotificationItem n = (NotificationItem) view.getTag();
        // The system is asked to drop the notification, and the local entry and row are removed
        // right away, without waiting for any reply.
        Intent intent = new Intent("fenrelia.smartlauncher.removeNotification").putExtra("package", n.sender).putExtra("id", n.getId()).putExtra("key", n.key).putExtra("tag", n.tag);
        getContext().sendBroadcast(intent);
        notificationArrayList.remove(n);
        viewList.removeView(view);
        checkForVisibility();
    }

    public void openNotification(View v) {
        final NotificationItem notificationItem = (NotificationItem) v.getTag();
        PendingIntent pi = null;
        try {
            // If getPendingIntent throws, pi stays null and requestUnlock is still called with
            // null; the context must be a LockScreen or the cast fails.
            pi = notificationItem.getPendingIntent();
        } catch (Exception e) {
            Log.e(NotificationList.class.getName(), "Sending contentIntent failed: ");
            e.printStackTrace();
        }

        ((LockScreen) getContext()).requestUnlock(pi);
    }

    /**
     * The row that currently shows the "tap again" text, or null when no row does.
     */
    View tappedView = null;
    /**
     * On the first tap asks to tap again (reset after 1000ms), on the second tap opens the notification
     */
    public void showTapAgain(final View view) {

        final TextView label = (TextView) view.findViewById(R.id.not_message);

        // A second tap on the same row opens it. A tap on a different row first restores the
        // previous row's message, then marks the new row. tappedView is set to this view in both
        // branches.
        if (tappedView == view) {
            openNotification(view);
        } else {
            if (tappedView != null) {
                untap(tappedView);
            }

            label.setText(R.string.tapAgainToShow);
            // The delayed untap restores the message only if this row is still the tapped one
            // after 1000 ms.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    untap(view);
                }
            }, 1000);
        }
        tappedView = view;
    }

    public void untap(View view) {
        if (tappedView == view) {
            try {
                final TextView label = (TextView) view.findViewById(R.id.not_message);
                label.setText(((NotificationItem) view.getTag()).getMessage());
                tappedView = null;
            } catch (Exception e) {}
        }
    }

    /**
     * One listener is shared by all rows, so startx and tap describe whichever gesture is in
     * progress.
     */
    protected View.OnTouchListener itemTouchListener = new View.OnTouchListener() {
        float startx;
        boolean tap;
        // The thresholds are 4 dp for a tap and 96 dp for a dismissal, converted to pixels once,
        // when the listener is created.
        float touchSlop = tool.dpToPx(4);
        float minwidth = tool.dpToPx(96);

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Any touch on a row cancels a pending wake-up.
                    if (mWakeUpHelper != null){
                        mWakeUpHelper.clear();
                    }
                    tap = true;
                    startx = event.getX();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // tap is still true only if the finger never moved more than touchSlop
                    // horizontally during the gesture.
                    if (tap){
                        showTapAgain(v);
                        v.performClick();
                    } else {
                        // A dismissal needs the finger to end more than minwidth to the right,
                        // e.g. startx 100 and up at 300 with minwidth 96 px gives -200 < -96. The
                        // break skips cancelDismiss.
                        if ((startx-event.getX()) < -minwidth) {
                            ((NotificationView)v).completeDismiss(new Runnable() {
                                @Override
                                public void run() {
                                    dismissNotificationByView(v);
                                }
                            });
                            break;
                        }
                    }
                    // A short swipe resets the start point and lets the row snap back.
                    startx = 0;
                    ((NotificationView)v).cancelDismiss();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (Math.abs(startx - event.getX()) > touchSlop) {
                        tap = false;
                    }
                    if (tool.atLeast(11)) {
                        // Fades the row as it is dragged right, e.g. 96 dp right gives 1 - 96/192
                        // = 0.5, and 192 dp or more gives 0; setAlpha needs API 11.
                        v.setAlpha(1 - Math.min(1, (event.getX() - startx)
                                        / (minwidth * 2)));
                    }
                    // Capping the scroll at 0 makes the row follow the finger only to the right,
                    // since a negative scrollX shifts the content right.
                    v.scrollTo((int) Math.min(0, startx - event.getX()), 0);
                    break;
                }
            }
            // Every event is consumed, so rows handle their own taps and swipes.
            return true;
        }
    };

    public View createItemView(NotificationItem notificationItem) {
        final NotificationView view = new NotificationView(getContext());

        // not_icon and not_message are used without null checks; not_title and not_time are
        // optional.
        ImageView appIcon = (ImageView) view.findViewById(R.id.not_icon);
        appIcon.setBackgroundResource(R.drawable.mask);

        if (!useAppIcon) {
            // A resource value of 0 means a color is chosen per package through getColor; MULTIPLY
            // then tints the drawable with that color.
            int color = getResources().getInteger(R.integer.not_color);
            if (color == 0) {
                color = getColor(notificationItem.getSender());
                if (color == -1)
                    color = 0xff333333;
            }
            notificationItem.getDrawable(useAppIcon).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        // In the layout editor no icon image is set.
        if (!isInEditMode())
            appIcon.setImageDrawable(notificationItem.getDrawable(useAppIcon));

        TextView tv = (TextView) view.findViewById(R.id.not_title);
        if (tv != null) {
            tv.setText(notificationItem.getAppLabel());
            if (!isInEditMode() && ((LockScreen) getContext()).notificationFont != null)
                tv.setTypeface(((LockScreen) getContext()).notificationFont);
        }

        tv = (TextView) view.findViewById(R.id.not_message);
        tv.setText(notificationItem.getMessage());

        TextView time = (TextView) view.findViewById(R.id.not_time);
        if (time != null) {
            // Despite its id, this view gets the app label in upper case, using the default
            // locale.
            time.setText(notificationItem.getAppLabel().toUpperCase(Locale.getDefault()));
        }

        if (!isInEditMode() && ((LockScreen) getContext()).notificationFont != null)
            tv.setTypeface(((LockScreen) getContext()).notificationFont);

        view.setOnTouchListener(itemTouchListener);

        // The tag links the row back to its item; removal, dismissal, tapping and untapping all
        // read it.
        view.setTag(notificationItem);
        return view;
    }

    /**
     * Known package names (compared ignoring case) get fixed colors; every other name falls
     * through to getColorHash.
     */
    int getColor(String packagename) {
        return (packagename.equalsIgnoreCase("com.facebook.katana"))
                ? 0xFF3F5C9A : (packagename.equalsIgnoreCase("com.android.contacts"))
                ?
                0xFFff6600
                : (packagename.equalsIgnoreCase("com.facebook.orca"))
                ? 0xFF009EFF : (packagename.equalsIgnoreCase("com.google.android.gm"))
                ?
                0xFFD8080A
                :
                (packagename.equalsIgnoreCase("com.whatsapp"))
                ? 0xFF2EAF1E : (packagename.equalsIgnoreCase("com.google.android.talk"))
                ?
                0xFF419A2E
                : (packagename.equalsIgnoreCase("com.tencent.mm"))
                ? 0xFF59BB20 :
                (packagename.equalsIgnoreCase("com.mysms.android.sms"))
                ? 0xFF06A8CE :
                (packagename.equalsIgnoreCase("com.android.vending"))
                ? 0xFF8DCAA3
                : getColorHash(packagename);
    }

    /**
     * Picks one of five colors by name length modulo 5, e.g. a 17-character name gives 17 % 5 = 2,
     * the third color; names of equal length share a color.
     */
    private int getColorHash(String packagename) {
        int[] arraycolor = {0xFF3F5C9A, 0xFFff6600, 0xFF009EFF, 0xFFD8080A, 0xFF419A2E};
        int length = packagename.length();
        return arraycolor[length % arraycolor.length];
    }

    public void hideOnNoNotification() {
        // The flag is static, so this turns on auto-hiding for every instance.
        mHideNoNotification = true;
        checkForVisibility();
    }

    /**
     * This method will set the View visibility to GONE if the notification list is empty.
     * Otherwise, it will set it to visible.
     */
    public void checkForVisibility() {
        Log.d(TAG, "checkForVisibility()");
        // The check runs 100 ms later and reads the list as it is then. Several calls in a row
        // each post one check, but visibility changes only when it differs from the wanted state.
        if (mHideNoNotification) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int visibility = getVisibility();
                    if (notificationArrayList.isEmpty() && visibility != View.GONE) {
                        setVisibility(GONE);
                        Log.d(TAG, "checkForVisibility(): set visibility to GONE");
                    } else if (!notificationArrayList.isEmpty() && visibility != View.VISIBLE) {
                        setVisibility(VISIBLE);
                        Log.d(TAG, "checkForVisibility(): set to Visibility to VISIBLE");
                    }
                }
            }, 100);
        }
    }

    public boolean isNotificationInList(NotificationItem n) {
        boolean result = false;
        // Matching uses NotificationItem.equals, in a linear scan.
        for (int i=0; i<notificationArrayList.size(); i++) {
            if (notificationArrayList.get(i).equals(n)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public NotificationItem addOrReplace(NotificationItem item) {
        // Drops an entry with the same sender and id before appending. When onNotificationReceive
        // has already removed the row, the row removal here finds nothing, but the list entry is
        // still removed; the return value is ignored.
        removeNotification(item.getSender(), item.getId());
        notificationArrayList.add(item);
        checkForVisibility();
        return item;
    }

    public NotificationItem addOrIncrease(NotificationItem item) {
        // The first equal entry is taken out, merged through increase, and the result is appended
        // at the end; without a match, the given item is appended as it is.
        for (int i=0; i<notificationArrayList.size(); i++) {
            if (notificationArrayList.get(i).equals(item)) {
                item = notificationArrayList.remove(i).increase(item);
                break;
            }
        }
        notificationArrayList.add(item);
        checkForVisibility();

        return item;
    }

}
