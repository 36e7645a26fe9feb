/*
 * Drives the lock screen end to end under Robolectric. Each test opens the lock activity from the
 * intent that tool.makeLockscreenIntent builds, then idles the main looper so the activity can ask
 * for the BlackMinimal service. It then builds and starts that service from the recorded start
 * intent. Helpers act on the service's views with synthetic MotionEvents (ring drags, keypad taps,
 * double taps) and advance looper time so posted and delayed work runs before each check.
 * Preferences and the PIN are written before launch, so they are in place when the activity and
 * service come up; start() sets the activity, service and lock fields that the later steps of a
 * test read.
 */
package fenrelia.locker.powersaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import fenrelia.library.tool;
import fenrelia.locker.DeviceWallpaper;
import fenrelia.locker.LockScreenBase;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;

/** The lock activity starts BlackMinimal, which shows the lock screen and unlocks. */
@RunWith(RobolectricTestRunner.class)
public class BlackMinimalTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as the controller rather than only the instance, so a test can later call destroy() and
     * see the receivers go.
     */
    private ServiceController<BlackMinimal> service;
    /**
     * The running service; the helpers find its views with findViewById, as an activity's would be
     * found.
     */
    private BlackMinimal lock;
    /**
     * Set only by start(); tests that call launch() directly keep their own reference instead.
     */
    private ActivityController<LaunchActivity> activity;

    /** The lock activity of an earlier test is still the one that an unlock closes: close it. */
    @Before
    public void closeEarlierLockActivity() {
        // Runs before every test, so an unlock in this test finishes this test's activity, which
        // the drag test checks with isFinishing().
        LaunchActivity.closeActivity();
    }

    /** Opens the lock activity as the standalone service does. */
    private ActivityController<LaunchActivity> launch() {
        // The target comes from LockScreenBase.findLaunchActivity, so the intent names whatever
        // launch activity the app declares, while buildActivity below still instantiates
        // LaunchActivity with it.
        Intent lockIntent = tool.makeLockscreenIntent(app.getPackageName(), LockScreenBase.findLaunchActivity(app));
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is fully up on return.
        return Robolectric.buildActivity(LaunchActivity.class, lockIntent).setup();
    }

    /** Opens the lock activity, then runs the service it starts. */
    private void start() {
        activity = launch();
        // Lets the activity's posted work run so it gets to request the service start before
        // startService() looks for it.
        ShadowLooper.idleMainLooper();
        startService();
    }

    private void startService() {
        // Takes the oldest startService intent that the shadow application recorded and removes it
        // from that queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BlackMinimal.class.getName(), started.getComponent().getClassName());
        // create() then startCommand with flags 0 and startId 1 replays the activity's intent as
        // the system would deliver it.
        service = Robolectric.buildService(BlackMinimal.class, started).create().startCommand(0, 1);
        lock = service.get();
        // One second of looper time lets the service's posted and short delayed work run, so that
        // on return the lock view is attached, as showsClockDateAndBattery checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private void touch(View v, int action, float y) {
        // Down time and event time are both now, x is the view's horizontal centre, y is in the
        // view's own coordinates, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, v.getWidth() / 2f, y, 0);
        // Sent straight to the view rather than through a window, so only that view's touch
        // handling sees it.
        v.dispatchTouchEvent(e);
        // Hands the event back to MotionEvent's pool once the view is done with it.
        e.recycle();
    }

    /** Drags the ring from its start down to the fraction `to` of the way, then lets it go. */
    private void drag(float to) {
        View ring = lock.findViewById(R.id.unlockBubble);
        // The drag runs from y = width / 2 down to y = height - width / 2.
        float start = ring.getWidth() / 2f;
        touch(ring, MotionEvent.ACTION_DOWN, start);
        // Worked example: for a ring of 200x800, start is 100 and to = 0.5 moves to 100 + (800 -
        // 200) * 0.5 = 400, while to = 1 reaches 700.
        touch(ring, MotionEvent.ACTION_MOVE, start + (ring.getHeight() - 2 * start) * to);
        // UP lands on the same point as the last MOVE, so the release position is the drag's end.
        touch(ring, MotionEvent.ACTION_UP, start + (ring.getHeight() - 2 * start) * to);
        // Two seconds of looper time let the delayed work after the release run, whether it
        // returns the ring, shows the pin pad or unlocks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void tap(String digits) {
        for (char c : digits.toCharArray()) {
            // '0' maps to button11 and '<' to button12; any other digit is looked up at runtime by
            // the name "button" plus that digit, so '1' finds R.id.button1.
            int id = c == '0' ? R.id.button11 : c == '<' ? R.id.button12 : lock.getResources()
                    .getIdentifier("button" + c, "id", app.getPackageName());
            View key = lock.findViewById(id);
            // Each key gets a DOWN then an UP at its centre, which is a plain tap.
            touch(key, MotionEvent.ACTION_DOWN, key.getHeight() / 2f);
            touch(key, MotionEvent.ACTION_UP, key.getHeight() / 2f);
        }
        // Idles once after the whole sequence, so checks see the state after the last key,
        // including a wrong PIN being cleared.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private boolean unlocked() {
        // Counts as unlocked only when both hold: the service called stopSelf and its mainView has
        // left the window.
        return shadowOf(lock).isStoppedBySelf() && !lock.mainView.isAttachedToWindow();
    }

    private void setPin(String pin) {
        // The PIN goes through CryptoPreferences; commit() persists it before destroy() releases
        // the object, so the service created afterwards can find it.
        CryptoPreferences cp = new CryptoPreferences(app);
        cp.setPin(pin);
        cp.commit();
        cp.destroy();
    }

    @Test
    public void lockActivity_delaysStart_inChosenOrientation() {
        // Orientation is stored as the string form of the ActivityInfo constant, and the start
        // delay as an int of seconds, 2 here.
        Pref.set(app, Pref.KEY_SCREEN_ORIENTATION, "" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Pref.setInt(app, Pref.KEY_DELAY_ON_START, 2);
        // Screen marked off, as when the lock comes up after the screen turns off.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        LaunchActivity activity = launch().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After one of the two seconds no service start has been requested yet.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the second second the request exists, so startService() finds it.
        startService();
        // The chosen orientation reaches the activity, the service window's layout params, and the
        // activity window is fullscreen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ((WindowManager.LayoutParams) lock.mainView.getLayoutParams()).screenOrientation);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void lockActivity_alertsWhenTheOsKeepsTheLockScreenAway() {
        // Three seconds after this focus change the activity must show an alert;
        // getLatestAlertDialog returns null if none appeared, so the check then throws.
        launch().windowFocusChanged(true); // the lock window never took the focus
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void showsClockDateAndBattery() {
        start();
        assertTrue(lock.mainView.isAttachedToWindow());
        // Under the default locale the clock reads H:MM or HH:MM.
        assertTrue(text(R.id.clock).matches("\\d{1,2}:\\d{2}"));
        Locale latin = Locale.getDefault();
        Locale.setDefault(new Locale("mr")); // a language with its own digits keeps them
        try {
            // getClock() is formatted when called, so switching the default locale changes its
            // digits without restarting the service; the text is passed as the failure message.
            assertTrue(lock.getClock()[0], lock.getClock()[0].matches("[\u0966-\u096F]{1,2}:[\u0966-\u096F]{2}"));
        } finally {
            // The default locale is JVM-wide state shared by later tests, so it is restored even
            // if the assertion fails.
            Locale.setDefault(latin);
        }
        String date = text(R.id.data);
        // The date is shown in upper case and contains today's day of the month.
        assertEquals(date.toUpperCase(), date);
        assertTrue(date.contains("" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        // Level 45 of scale 50 gives 45 * 100 / 50 = 90 percent, shown with the charging word.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Receivers are called on the main looper, so idling delivers the broadcast before the
        // text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("90% - CHARGING", text(R.id.battery));
        // 20 of 100 while discharging is 20 percent, which shows LOW BATTERY in place of a status
        // word.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals("20% - LOW BATTERY", text(R.id.battery));
    }

    @Test
    public void backgroundMode2_showsTheSystemWallpaper() throws InterruptedException {
        // Background mode 2 selects the system wallpaper.
        Pref.setInt(app, "LockscreenBackground", 2);
        start();
        View background = lock.findViewById(R.id.background);
        // Polls up to 250 times at 20 ms, about five seconds, idling each round so the worker's
        // result can be posted to the view.
        for (int i = 0; i < 250 && !(background.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(20); // the wallpaper loads on a worker thread
            ShadowLooper.idleMainLooper();
        }
        // The cast fails if the wait ended without a BitmapDrawable.
        assertEquals(DeviceWallpaper.WIDTH, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void withoutPin_earlyReleaseReturns_completedDragUnlocks() {
        start();
        // Half a drag then release leaves the lock up, with the clock area's alpha back at 1.
        drag(0.5f);
        assertFalse(unlocked());
        assertEquals(1f, lock.findViewById(R.id.clock_area).getAlpha(), 0.01f);

        // a turned phone keeps the lock activity, so unlocking leaves none behind
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After this, activity.get() must still be the instance that the unlock finishes.
        activity.configurationChange(turned);
        drag(1f);
        assertTrue(unlocked());
        assertTrue(activity.get().isFinishing());
        // An unlock also records KEY_UNLOCKED_ONCE.
        assertTrue(Pref.getBoolean(app, Pref.KEY_UNLOCKED_ONCE, false));
        // Destroying the service must unregister both its screen-off and battery receivers.
        service.destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
    }

    @Test
    public void withPin_dragShowsPinPad_wrongPinRefused_rightPinUnlocks() {
        setPin("1234");
        start();
        // With a PIN set, a full drag shows the pin pad instead of unlocking.
        drag(1f);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_pad).getVisibility());
        assertFalse(unlocked());

        tap("12<");
        assertEquals("1", text(R.id.pin_display));
        // "1" plus "999" makes four digits, which are refused and clear the display.
        tap("999");
        assertEquals("", text(R.id.pin_display));
        assertFalse(unlocked());

        // The right four digits unlock.
        tap("1234");
        assertTrue(unlocked());
    }

    @Test
    public void backOrScreenOffOnPinPadReturnsToMainPage() {
        setPin("1234");
        start();
        drag(1f);
        // A BACK key-up sent to mainView leaves the pin pad for the main page, where the ring and
        // the music widget show again.
        lock.mainView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(View.VISIBLE, lock.findViewById(R.id.pin_pad).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.unlockBubble).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.music_widget).getVisibility());

        drag(1f);
        // Screen off while the pin pad shows also returns to the main page and does not unlock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(View.VISIBLE, lock.findViewById(R.id.pin_pad).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.music_widget).getVisibility());
        assertFalse(unlocked());
    }

    @Test
    public void ringReset_hidesTheCheckmarkUntilItIsDrawnAgain() {
        UnlockerView ring = new UnlockerView(app);
        // Measured and laid out at 200x800 so that drawing has a size.
        ring.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 200, 800);
        // The checkmark is drawn, then reset() clears it before the next draw request.
        ring.drawSpunta();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ring.reset();
        ring.drawBlackUnlocked(); // the next unlock grows the inner circle
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final List<Bitmap> drawn = new ArrayList<>();
        // Only the drawBitmap(Bitmap, Rect, Rect, Paint) overload is recorded, which is enough to
        // see which bitmaps onDraw uses.
        ring.onDraw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        });
        // After the reset, onDraw uses openBlackPadlock and not spunta.
        assertTrue(drawn.contains(ring.openBlackPadlock));
        assertFalse(drawn.contains(ring.spunta));
    }

    @Test
    public void securityDelay_unprotectedUntilItPasses() {
        setPin("1234");
        Pref.setInt(app, Pref.KEY_SECURITY_DELAY, 5);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // past the boot window
        start();
        // Right after start the PIN is set but not yet enforced.
        assertFalse(lock.isSecurityProtected());
        // Five seconds, matching KEY_SECURITY_DELAY = 5; after that the lock counts as protected
        // and a drag shows the pin pad.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(lock.isSecurityProtected());
        drag(1f);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pin_pad).getVisibility());
    }

    @Test
    public void doubleTapWithKnockOff_asksExtraToolToLock() {
        Pref.set(app, Pref.KEY_KNOCKOFF, true);
        start();
        View background = lock.findViewById(R.id.background);
        long t = SystemClock.uptimeMillis();
        // Two DOWN/UP pairs, the second 150 ms after the first, all sharing down time t, form a
        // double tap on the background.
        for (long[] e : new long[][]{{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            MotionEvent ev = MotionEvent.obtain(t, t + e[0], (int) e[1], 100, 100, 0);
            background.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // With knock-off on, the double tap starts an outside activity whose action extra is
        // "lock".
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("fenrelia.smartlauncher.adminenabler.MainActivity", sent.getComponent().getClassName());
        assertEquals("lock", sent.getStringExtra("action"));
    }
}
