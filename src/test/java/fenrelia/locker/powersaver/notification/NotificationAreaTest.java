/*
 * Tests how the BlackMinimal service shows notifications that arrive as broadcasts: one sender row
 * per package, a pager of detail pages, a swipe that dismisses, and a second tap that unlocks and
 * sends the notification's PendingIntent. setUp turns the notifications preference on before
 * building the service, so each test starts with a running lock screen that receives them. send()
 * grants the permission, broadcasts the extras and idles, so a test can assert right after each
 * call. The public helpers are static and take the application as a parameter, needing no instance
 * state.
 */
package fenrelia.locker.powersaver.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenrelia.locker.notification.Notification;
import fenrelia.locker.powersaver.BlackMinimal;
import fenrelia.locker.powersaver.R;
import fenrelia.locker.preferences.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Notifications on the lock screen, as BlackMinimal shows them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAreaTest {
    private Application app;
    private BlackMinimal lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before the service is created; withNotificationsOff shows that a service created
        // with it false ignores the broadcasts.
        Pref.set(app, "notifications", true);
        // Built without an intent, then create() and startCommand with flags 0 and startId 1.
        lock = Robolectric.buildService(BlackMinimal.class).create().startCommand(0, 1).get();
        idle();
    }

    public static void idle() {
        // Three seconds of looper time cover the delayed view work after a broadcast, click or
        // swipe.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Sends a notification broadcast as the notifier does: it holds the notification permission. */
    public static void send(Application app, int action, int count, String sender, int id, String message, PendingIntent pi) {
        shadowOf(app).grantPermissions(Notification.PERMISSION_NOTIFICATION);
        // As the tests use them, action 1 adds a notification or replaces one with the same sender
        // and id, and action 2 with count 0 removes it; message and pendingIntent may be null.
        app.sendBroadcast(new Intent("fenrelia.smartlauncher.notification").putExtra("action", action)
                .putExtra("count", count).putExtra("sender", sender).putExtra("id", id)
                .putExtra("message", message).putExtra("pendingIntent", pi));
        idle();
    }

    public static PendingIntent opening(Application app, String action) {
        // Opens an activity with just this action, so started() can tell which notification's
        // intent was sent; FLAG_IMMUTABLE is required for PendingIntents on recent Android
        // versions.
        return PendingIntent.getActivity(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /** Actions of the activities started so far (where a sent PendingIntent ends up). */
    public static List<String> started(Application app) {
        List<String> actions = new ArrayList<>();
        // Drains the queue of started activities, so a second call returns only the ones started
        // since the first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    public static void touch(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // DOWN at fromX, then MOVE and UP at toX, all at y = 10 and the same time: equal values
        // are a tap, while 10 to 300 is a 290-pixel horizontal swipe.
        float[] xs = {fromX, toX, toX};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t, actions[i], xs[i], 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private ViewGroup senders() {
        return (ViewGroup) lock.findViewById(R.id.senderContainer);
    }

    private NotificationDetail currentDetail() {
        // The pager keeps several pages as children; the one shown is the child whose tag equals
        // the current item index as an Integer.
        NotificationPager pager = (NotificationPager) lock.findViewById(R.id.notificationPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) {
                return (NotificationDetail) pager.getChildAt(i);
            }
        }
        // Reached when no child carries the current index as its tag.
        throw new AssertionError("no page for item " + pager.getCurrentItem());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void sendersDetailDismissAndRemoval() {
        send(app, 1, 0, "com.example.alpha", 1, "Alpha says hi", null);
        send(app, 1, 0, "com.example.beta", 2, "Beta says hi", null);
        // Two senders give two rows, show the scroll view and raise the clock area, while the
        // clock stays on screen with y >= 0.
        assertEquals(2, senders().getChildCount());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.senderScrollView).getVisibility());
        assertTrue(lock.findViewById(R.id.clock_area).getTranslationY() < 0);
        int[] clock = new int[2];
        lock.findViewById(R.id.clock).getLocationOnScreen(clock);
        assertTrue("raised clock at y=" + clock[1], clock[1] >= 0);

        // Row 1 is beta's, the second sender, so beta's detail is shown.
        senders().getChildAt(1).performClick();
        idle();
        NotificationDetail detail = currentDetail();
        assertEquals("Beta says hi", text(detail, R.id.not_message));

        // a swipe dismisses it and tells the notifier
        touch(detail, 10, 300);
        idle();
        Intent removal = null;
        // Keeps the last removal broadcast sent; it carries the dismissed notification's package
        // and id.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("fenrelia.smartlauncher.removeNotification".equals(i.getAction())) removal = i;
        }
        assertEquals("com.example.beta", removal.getStringExtra("package"));
        assertEquals(2, removal.getIntExtra("id", -1));
        // One row is left, and the pager now shows alpha.
        assertEquals(1, senders().getChildCount());
        assertEquals("Alpha says hi", text(currentDetail(), R.id.not_message));

        // count 0 removes the last one: the sender row hides, the clock comes back
        send(app, 2, 0, "com.example.alpha", 1, null, null);
        assertEquals(0, senders().getChildCount());
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.senderScrollView).getVisibility());
        assertEquals(0f, lock.findViewById(R.id.clock_area).getTranslationY(), 0.01f);
    }

    @Test
    public void theSameNotificationAgainReplacesItsPage() {
        send(app, 1, 0, "com.example.alpha", 1, "First", null);
        send(app, 1, 0, "com.example.alpha", 1, "Second", null);
        // The same package and id a second time leave one page in the adapter, carrying the newer
        // message.
        assertEquals(1, ((NotificationPager) lock.findViewById(R.id.notificationPager)).getAdapter().getCount());
        senders().getChildAt(0).performClick();
        idle();
        assertEquals("Second", text(currentDetail(), R.id.not_message));
    }

    @Test
    public void tapAgainOnTheDetailUnlocksAndSendsItsIntent() {
        send(app, 1, 0, "com.example.alpha", 1, "Open me", opening(app, "test.OPEN_ALPHA"));
        senders().getChildAt(0).performClick();
        idle();
        NotificationDetail detail = currentDetail();
        // The first tap only shows the tap-again hint and starts nothing.
        touch(detail, 10, 10);
        assertEquals(app.getString(R.string.tapAgainToShow), text(lock.findViewById(R.id.NotificationArea), R.id.hint));
        assertTrue(started(app).isEmpty());

        // The second tap sends the PendingIntent and stops the service.
        touch(detail, 10, 10);
        idle();
        assertEquals(List.of("test.OPEN_ALPHA"), started(app));
        assertTrue(shadowOf(lock).isStoppedBySelf());
    }

    @Test
    public void aSecondTapOnTheShownSenderOpensIt() {
        send(app, 1, 0, "com.example.alpha", 1, "A", opening(app, "test.OPEN_ALPHA"));
        send(app, 1, 0, "com.example.beta", 2, "B", opening(app, "test.OPEN_BETA"));
        senders().getChildAt(0).performClick();
        idle();
        // another sender only changes the detail shown
        senders().getChildAt(1).performClick();
        idle();
        assertEquals("B", text(currentDetail(), R.id.not_message));
        assertTrue(senders().getChildAt(1).isSelected());
        assertTrue(started(app).isEmpty());

        // Tapping the row that is already shown sends its PendingIntent.
        senders().getChildAt(1).performClick();
        idle();
        assertEquals(List.of("test.OPEN_BETA"), started(app));
    }

    @Test
    public void withNotificationsOff_aBroadcastLeavesTheLockScreenUp() {
        Pref.set(app, "notifications", false);
        // setUp's service also exists here; the check is only on this one, created with the
        // preference off.
        BlackMinimal off = Robolectric.buildService(BlackMinimal.class).create().startCommand(0, 1).get();
        idle();
        send(app, 1, 0, "com.example.alpha", 1, "Hi", null);
        assertTrue(off.mainView.isAttachedToWindow());
    }

    @Test
    public void newNotificationWakesTheScreenWhenWakeUpIsOn() {
        Pref.set(app, "notificationsWakeup", true);
        // With the screen off and wake-up on, the service must take a wake lock; getLatestWakeLock
        // returns null if none was made, so the check then throws.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        Robolectric.buildService(BlackMinimal.class).create().startCommand(0, 1);
        idle();
        send(app, 1, 1, "com.example.chat", 1, "Hi", opening(app, "chat"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
