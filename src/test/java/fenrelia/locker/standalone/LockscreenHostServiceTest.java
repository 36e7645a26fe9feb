/*
 * These tests cover standalone mode: the LockscreenHostService starts the lock activity when the
 * screen goes off, and the boot receiver starts that service. setUp registers a home activity so
 * that the service's home lookup succeeds. screenOff sends the broadcast, runs the main looper and
 * returns the next started activity, or null if none was started. The tests turn standalone mode
 * on through Pref before creating the service or sending boot broadcasts, because both paths
 * depend on that flag.
 */
package fenrelia.locker.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fenrelia.locker.powersaver.BlackMinimal;
import fenrelia.locker.powersaver.LaunchActivity;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;

/** The standalone service locks on screen-off; the boot receiver starts it. */
@RunWith(RobolectricTestRunner.class)
public class LockscreenHostServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a device always has a home app (hasSlPriority looks it up)
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "some.home";
        home.activityInfo.name = "some.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOff_startsLockActivityExceptInCall_disabledStops() {
        // The flag is set before create, so the service starts already enabled.
        Pref.set(app, Pref.KEY_STANDALONE, true);
        LockscreenHostService service = Robolectric.buildService(LockscreenHostService.class).create().get();
        // Anything started during create is cleared, so the next activity read comes from the
        // screen-off broadcast alone.
        shadowOf(app).clearNextStartedActivities();

        Intent lock = screenOff();
        assertEquals("fenrelia.locker.powersaver.LaunchActivity", lock.getComponent().getClassName());
        assertEquals(app.getPackageName(), lock.getComponent().getPackageName());
        // the lock activity brings up the lock screen
        Robolectric.buildActivity(LaunchActivity.class, lock).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(BlackMinimal.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // While a call is off-hook, screen-off starts no activity.
        assertNull(screenOff());

        // The service is checked as still running first, so the stop that follows is caused by the
        // preference change.
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Setting key_standalone_enabled to false is expected to make the running service stop
        // itself.
        Pref.set(app, "key_standalone_enabled", false);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootCompleted_startsServiceOnlyInStandaloneMode() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // Without the standalone flag, boot starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Pref.set(app, Pref.KEY_STANDALONE, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(LockscreenHostService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // at boot with a PIN and a ready SIM, the service locks at once
        CryptoPreferences cp = new CryptoPreferences(app);
        cp.setPin("1234");
        cp.commit();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // Earlier started activities are cleared so that only what create starts is seen.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(LockscreenHostService.class).create();
        // With a PIN stored and the SIM ready, create alone starts LaunchActivity, with no
        // screen-off broadcast needed.
        assertEquals("fenrelia.locker.powersaver.LaunchActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
