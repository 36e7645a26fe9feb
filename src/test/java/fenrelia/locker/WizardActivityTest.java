/*
 * Covers the first start of the app through WizardActivity. With no host package installed, the
 * wizard enables the standalone home and receiver, disables itself, stores the standalone flags,
 * starts LockscreenHostService and opens StandaloneActivity, which in turn opens the settings and
 * finishes. With a host installed, it starts a chooser around the host's set intent instead, and a
 * standalone home left enabled switches itself off when created. The remaining tests call the
 * wizard's click listeners and the standalone options menu directly, then check preferences,
 * component states and the services that were started or stopped.
 */
package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.LockPreferences;
import fenrelia.locker.preferences.Pref;
import fenrelia.locker.standalone.IntentReceiver;
import fenrelia.locker.standalone.LockscreenHostService;
import fenrelia.locker.standalone.StandaloneActivity;

/** The launcher's first start, with and without a host, and the standalone menu. */
@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    private int state(Class<?> c) {
        // getComponentEnabledSetting gives DEFAULT for a component whose state was never changed,
        // so ENABLED or DISABLED proves that the code under test set it.
        return pm.getComponentEnabledSetting(new ComponentName(app, c));
    }

    @Test
    public void noHost_standaloneModeOpensSettings() {
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(StandaloneActivity.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(IntentReceiver.class));
        // The wizard has disabled its own component.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(WizardActivity.class));
        assertTrue(Pref.getBoolean(app, Pref.KEY_STANDALONE, false));
        assertTrue(Pref.getBoolean(app, "key_standalone_enabled", false));
        // getNextStartedService takes the oldest entry from Robolectric's queue of started
        // services, so this checks the first service the wizard started.
        assertEquals(LockscreenHostService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent standalone = shadowOf(wizard).getNextStartedActivity();
        assertEquals(StandaloneActivity.class.getName(), standalone.getComponent().getClassName());

        // Built from the intent the wizard sent and only created, which is already enough for it
        // to start the settings and finish.
        StandaloneActivity home = Robolectric.buildActivity(StandaloneActivity.class, standalone).create().get();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(LockPreferences.class.getName(), settings.getComponent().getClassName());
        // Both extras must be set to true on the settings intent.
        assertTrue(settings.getBooleanExtra("standalone", false));
        assertTrue(settings.getBooleanExtra("fromSmartLocker", false));
        assertTrue(home.isFinishing());
    }

    private void installHost() {
        PackageInfo host = new PackageInfo();
        // Only the second entry of HOSTS is installed, and the wizard counts that as a host being
        // present.
        host.packageName = WizardActivity.HOSTS.get(1);
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = host.packageName;
        // installPackage makes the package visible to the PackageManager queries made during the
        // test.
        shadowOf(pm).installPackage(host);
    }

    @Test
    public void hostInstalled_chooserAndStandaloneOff() {
        installHost();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        Intent chooser = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the set intent in EXTRA_INTENT, and that intent carries this app's
        // package and the LaunchActivity class name.
        Intent set = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("fenrelia.smartlauncher.setSLOCKER", set.getAction());
        assertEquals(app.getPackageName(), set.getStringExtra("package"));
        assertEquals("fenrelia.locker.powersaver.LaunchActivity", set.getStringExtra("activityname"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(WizardActivity.class));
        assertTrue(wizard.isFinishing());

        // a standalone home left from before switches itself off
        Pref.set(app, Pref.KEY_STANDALONE, true);
        // The KEY_STANDALONE flag set just before stands for a leftover home. On create it clears
        // the flag, disables itself and the receiver, and starts nothing.
        StandaloneActivity home = Robolectric.buildActivity(StandaloneActivity.class).create().get();
        assertFalse(Pref.getBoolean(app, Pref.KEY_STANDALONE, true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(StandaloneActivity.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IntentReceiver.class));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void wizardHandlers_storeSavesTheLockIntent_standaloneSwitchesOn() throws Exception {
        installHost();
        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // Removes the chooser from the queue so the next getNextStartedActivity returns what the
        // listener starts.
        shadowOf(wizard).getNextStartedActivity(); // the chooser

        // onClick gets a null view; the listener opens the store page and also stores the lock
        // screen intent as a URI in CryptoPreferences.
        new PlayStoreClickListener(wizard).onClick(null);
        assertEquals("market://details?id=fenrelia.flowerfree", shadowOf(wizard).getNextStartedActivity().getDataString());
        CryptoPreferences stored = new CryptoPreferences(app);
        assertEquals("fenrelia.locker.powersaver.LaunchActivity",
                Intent.parseUri(stored.getLockScreenUri(), 0).getComponent().getClassName());

        // The standalone listener sets KEY_STANDALONE and starts StandaloneActivity.
        new StandaloneClickListener(wizard).onClick(null);
        assertTrue(Pref.getBoolean(app, Pref.KEY_STANDALONE, false));
        assertEquals(StandaloneActivity.class.getName(),
                shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menu_activeStopsAndStartsService_settingsOpens() {
        StandaloneActivity home = Robolectric.buildActivity(StandaloneActivity.class).create().get();
        // Removes the settings activity started on create, so later checks see only what the menu
        // starts.
        shadowOf(home).getNextStartedActivity();
        // A PopupMenu supplies a Menu for onCreateOptionsMenu without an action bar.
        Menu menu = new PopupMenu(home, new View(home)).getMenu();
        home.onCreateOptionsMenu(menu);
        MenuItem active = menu.findItem(R.id.action_active);
        // The active item starts checked.
        assertTrue(active.isChecked());

        // Selecting the checked item turns it off, clears key_standalone_enabled and stops
        // LockscreenHostService; selecting it again reverses all three.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, active);
        assertFalse(active.isChecked());
        assertFalse(Pref.getBoolean(app, "key_standalone_enabled", true));
        assertEquals(LockscreenHostService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, active);
        assertTrue(active.isChecked());
        assertTrue(Pref.getBoolean(app, "key_standalone_enabled", false));
        assertEquals(LockscreenHostService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The settings item starts LockPreferences.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_settings));
        assertEquals(LockPreferences.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
