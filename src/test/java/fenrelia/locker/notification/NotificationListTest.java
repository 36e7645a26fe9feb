/*
 * Tests NotificationList attached under the background view of a started BlackMinimal lock screen,
 * using the broadcast, touch and idle helpers shared with NotificationAreaTest. setUp turns
 * notifications on, creates and starts the service, adds a new list to the background and idles.
 * The tests check that each notification adds a row, that a long swipe removes a row and
 * broadcasts its removal, and that a removal broadcast clears a row. They also check that two taps
 * open the row's intent, that repeats with one package and id merge into one counted row, and that
 * a list with notifications off detaches when removed.
 */
package fenrelia.locker.notification;

import static fenrelia.locker.powersaver.notification.NotificationAreaTest.idle;
import static fenrelia.locker.powersaver.notification.NotificationAreaTest.opening;
import static fenrelia.locker.powersaver.notification.NotificationAreaTest.send;
import static fenrelia.locker.powersaver.notification.NotificationAreaTest.started;
import static fenrelia.locker.powersaver.notification.NotificationAreaTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import fenrelia.locker.R;
import fenrelia.locker.powersaver.BlackMinimal;
import fenrelia.locker.preferences.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The NotificationList control on a lock screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private Application app;
    private BlackMinimal lock;
    private NotificationList list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before the service starts, so the lock screen and the lists built later see
        // notifications as on.
        Pref.set(app, "notifications", true);
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 after create.
        lock = Robolectric.buildService(BlackMinimal.class).create().startCommand(0, 1).get();
        list = new NotificationList(lock);
        // Adding the list to the lock's background attaches it to the window with the rest of the
        // lock screen.
        background().addView(list);
        idle();
    }

    private ViewGroup background() {
        return (ViewGroup) lock.findViewById(fenrelia.locker.powersaver.R.id.background);
    }

    private String rowText(int i) {
        // Reads the message text of row i in viewList; rows appear in order of arrival, alpha at 0
        // and beta at 1 below.
        return ((TextView) list.viewList.getChildAt(i).findViewById(R.id.not_message)).getText().toString();
    }

    @Test
    public void rowsAddDismissRemoveAndOpen() {
        send(app, 1, 0, "com.example.alpha", 1, "Alpha", null);
        send(app, 1, 0, "com.example.beta", 2, "Beta", null);
        assertEquals(2, list.viewList.getChildCount());
        NotificationView beta = (NotificationView) list.viewList.getChildAt(1);
        assertEquals("Beta", ((TextView) beta.findViewById(R.id.not_message)).getText().toString());

        // swiped away: the row slides out and the notifier is told
        touch(beta, 10, 400);
        idle();
        assertEquals(1, list.viewList.getChildCount());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast the app sent must be the removal, and it must carry the package of
        // the swiped row.
        Intent removal = sent.get(sent.size() - 1);
        assertEquals("fenrelia.smartlauncher.removeNotification", removal.getAction());
        assertEquals("com.example.beta", removal.getStringExtra("package"));

        // The same package and id with 0 in place of 1 and no text removes alpha's row, leaving
        // the list empty.
        send(app, 0, 0, "com.example.alpha", 1, null, null);
        assertEquals(0, list.viewList.getChildCount());

        send(app, 1, 0, "com.example.gamma", 3, "Gamma", opening(app, "test.OPEN_GAMMA"));
        NotificationView gamma = (NotificationView) list.viewList.getChildAt(0);
        // The first tap only replaces the message with the tapAgainToShow text; the second tap
        // starts the intent sent with the notification.
        touch(gamma, 10, 10);
        assertEquals(app.getString(R.string.tapAgainToShow),
                ((TextView) gamma.findViewById(R.id.not_message)).getText().toString());
        touch(gamma, 10, 10);
        idle();
        // started(app) gives the actions of the activities started, and it must hold exactly the
        // one opening action.
        assertEquals(List.of("test.OPEN_GAMMA"), started(app));
    }

    @Test
    public void aRepeatedNotificationIsOneRowWithTheNewCount() {
        // each broadcast brings its own copy of the sender string
        send(app, 1, 0, new String("com.android.mms"), 1, "Hi", null);
        send(app, 1, 0, new String("com.android.mms"), 1, "Again", null);
        assertEquals(1, list.viewList.getChildCount());
        // The second notification with the same package and id replaces the text with the plural
        // unread count for 2.
        assertEquals(app.getResources().getQuantityString(R.plurals.unreadMessages, 2, 2), rowText(0));

        // once removed, nothing of it is left to count on
        send(app, 0, 0, new String("com.android.mms"), 1, null, null);
        // After the removal, the next notification starts fresh: its own text shows and no count.
        send(app, 1, 0, new String("com.android.mms"), 1, "New", null);
        assertEquals("New", rowText(0));
    }

    @Test
    public void aListWithNotificationsOffDetachesAfterOneWithWakeUp() {
        // A list is built while notificationsWakeup is on, then a second one with notifications
        // off; that order is what the test covers.
        Pref.set(app, "notificationsWakeup", true);
        new NotificationList(lock);
        Pref.set(app, "notifications", false);
        NotificationList off = new NotificationList(lock);
        background().addView(off);
        idle();
        background().removeView(off);
        // Once removed from the background, the list built with notifications off must no longer
        // be attached.
        assertFalse(off.isAttachedToWindow());
    }
}
