package fenrelia.locker.standalone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import fenrelia.library.tool;
import fenrelia.locker.R;
import fenrelia.locker.WizardActivity;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.util.List;

/**
 * Activity di avvio: se è installato un host si disabilita, altrimenti apre
 * l'Activity delle preferenze.
 */
public class StandaloneActivity extends Activity {

    /**
     * Tutti i log di questa classe avranno questo TAG.
     */
    private static final String TAG = "StandaloneActivity";
    private Menu mainMenu;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When any known host is installed, standalone mode is switched off and both this activity
        // and IntentReceiver are disabled. DONT_KILL_APP keeps the running process alive while the
        // components change.
        for (String host : WizardActivity.HOSTS) {
            if (tool.isInstalled(getBaseContext(), host)) {
                Pref.set(this, Pref.KEY_STANDALONE, false);

                PackageManager pm = this.getPackageManager();
                ComponentName componentName = new ComponentName(this, StandaloneActivity.class);
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                ComponentName receiver = new ComponentName(this, IntentReceiver.class);
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                finish();
                // Returning here skips opening the preferences.
                return;
            }
        }

        startPreferenceActivity();
        // Calling finish() in onCreate sends the activity straight to onDestroy, so onResume does
        // not open the preferences a second time.
        finish();

    }


    @Override
    protected void onResume() {
        super.onResume();
        startPreferenceActivity();
        finish();
    }




    // -------------------------------------------------------------------------------
    // Utility private methods (Menu stuff)
    // -------------------------------------------------------------------------------

    /**
     * Se l'utente tappa una qualsiasi voce di menu, questo è il punto giusto!
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_active) {
            // isChecked still holds the state before the tap; menu items do not toggle themselves,
            // so the check mark is set by hand.
            if (item.isChecked()) {
                // Il servizio era attivo: lo disattiviamo e lo fermiamo.
                Pref.set(getBaseContext(), "key_standalone_enabled", false);
                Intent i = new Intent(this, LockscreenHostService.class);
                stopService(i);
                item.setChecked(false);
            } else {
                item.setChecked(true);
                // The preference must be true before startService, because the service reads it in
                // onCreate and stops itself when it is false.
                Pref.set(getBaseContext(), "key_standalone_enabled", true);

                startService(new Intent(this, LockscreenHostService.class));
            }

        } else if (id == R.id.action_settings) {
            startPreferenceActivity();
        }

        return super.onMenuItemSelected(featureId, item);
    }


    // -------------------------------------------------------------------------------
    // Utility private methods (Activity lifecycle bindings)
    // -------------------------------------------------------------------------------

    /**
     * Un modo per gestire l'hardware button.
     * Alla pressione del tasto menu apriamo il menu overflow!
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (mainMenu != null)
                    mainMenu.performIdentifierAction(R.id.menu_overflow, 0);
                break;
        }

        return super.onKeyUp(keycode, e);
    }

    /**
     * Uniche opzioni di menu disponibili:
     * il menu creato sarà salvato in una variabile di istanza!
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.no_sl, menu);
        mainMenu = menu;

        MenuItem itemActive = menu.findItem(R.id.action_active);
        // Same default as the service, so the check mark matches whether the service will run.
        boolean isActive = Pref.getBoolean(getBaseContext(), "key_standalone_enabled", true);
        itemActive.setChecked(isActive);

        return true;
    }

    /**
     * Avvia l'Activity con la lista delle preferenze di questo pacchetto.
     */
    private void startPreferenceActivity() {
        // Looks up the preferences activity by action, limited to this package, and launches the
        // first match by class name.
        Intent queryIntent = new Intent("fenrelia.smartlauncher.lockscreenpreferences");
        queryIntent.setPackage(getPackageName());
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> r = packageManager.queryIntentActivities(queryIntent, 0);
        try {
            Class<?> activityClass = Class.forName(r.get(0).activityInfo.name);

            Intent intent = new Intent(this, activityClass);
            intent.putExtra("fromSmartLocker", true);
            intent.putExtra("standalone", true);
            startActivity(intent);


        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Unable to start preference activity ", e.fillInStackTrace());
            Toast.makeText(getBaseContext(), "Unable to start preference activity ", Toast.LENGTH_SHORT).show();
        }
    }

}
