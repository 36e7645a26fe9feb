/*
 * Decides at launch how the lockscreen will be hosted. onCreate checks the packages in HOSTS in
 * order. For the first one installed, it opens a chooser for the set-lockscreen action, finishes,
 * and on the first such run disables its own activity component. With no host installed it falls
 * through to useStandalone, which the standalone click listener also calls. startPlayStore serves
 * the Play Store click listener.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;
import fenrelia.locker.standalone.IntentReceiver;
import fenrelia.locker.standalone.LockscreenHostService;
import fenrelia.locker.standalone.StandaloneActivity;
import fenrelia.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Looks for an installed lockscreen host and lets the user pick one;
 * if none is installed, the lockscreen is switched to standalone mode.
 */
public class WizardActivity extends Activity {
    /**
     * Checked in this order, and the first installed package wins.
     */
    public static ArrayList<String> HOSTS = new ArrayList<>(
            Arrays.asList("fenrelia.flowerpro",
                    "fenrelia.flowerfree",
                    "fenrelia.smartlocker"));
    static final int REQ_CODE_SETLOCKSCREEN = 9001;
    static final boolean AUTOMATICALLY_SETON_STANDARDALONE = true;
    private static final String TAG = "WizardActivity";

    public WizardActivity() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        for (String host : HOSTS) {
            if (!tool.isInstalled(getBaseContext(), host))
                continue;
            Log.d(TAG, "On create: lockscreen host " + host + " is installed!");

            startLockscreenSelector(host);
            // finish() only marks the activity to close once onCreate returns, so the component
            // change below still runs.
            finish();
            // The flag defaults to true, so the first run that finds a host disables this activity
            // and clears the flag. Later runs leave the component as it is.
            boolean disableNoBackedActivity = Pref.getBoolean(this, "disableNoBacked", true);
            if (disableNoBackedActivity) {
                // DONT_KILL_APP keeps the running process alive while the component state changes.
                pm.setComponentEnabledSetting(new ComponentName(getPackageName(), WizardActivity.class.getName()),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                Pref.set(this, "disableNoBacked", false);
            }
            return;
        }
        useStandalone();
    }

    /**
     * Disables the wizard and enables the standalone activity and intent receiver. It records the
     * mode in two preferences, starts the host service and opens StandaloneActivity. The flag is
     * cleared as in onCreate, so onCreate will not repeat the disable.
     */
    final void useStandalone() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(getPackageName(), WizardActivity.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        Pref.set(this, "disableNoBacked", false);
        // Enabling standalone support
        pm.setComponentEnabledSetting(new ComponentName(getPackageName(), StandaloneActivity.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(getPackageName(), IntentReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Pref.set(this, Pref.KEY_STANDALONE, true);
        Pref.set(this, "key_standalone_enabled", true);
        startService(new Intent(this, LockscreenHostService.class));
        // If StandaloneActivity cannot be started the failure is only logged; the components and
        // preferences have already been switched.
        try {
            startActivity(new Intent(this, StandaloneActivity.class));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "StandaloneActivity not found ", e.fillInStackTrace());
        }
    }


    /**
     * Any app that handles the set-lockscreen action can receive this app's package and launch
     * activity name. The chooser lets the user pick among those apps.
     */
    private void startLockscreenSelector(String host) {
        try {
            String activityName = LockScreenBase.findLaunchActivity(getBaseContext());
            Intent i = new Intent("fenrelia.smartlauncher.setSLOCKER");
            i.putExtra("package",
                    getPackageName());
            i.putExtra("activityname",
                    activityName);

            startActivity(Intent.createChooser(i, "Set Lockscreen with..."));

        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Play Store not available");
            Toast.makeText(getBaseContext(),
                    "Play Store not available.",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    protected void startPlayStore(String packagename) {
        try {

            startActivity(new Intent()
                    .setData(Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Play Store not available");
            Toast.makeText(getBaseContext(),
                    "Play Store not available.",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }
}
