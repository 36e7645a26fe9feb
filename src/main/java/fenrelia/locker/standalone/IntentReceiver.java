package fenrelia.locker.standalone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

/**
 * All'avvio del sistema avvia LockscreenHostService, se la modalità standalone è attiva.
 * Abilitato da WizardActivity, disabilitato da StandaloneActivity quando trova un host.
 */
public class IntentReceiver extends BroadcastReceiver {

    private static final String TAG = "IntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && Pref.getBoolean(context, Pref.KEY_STANDALONE, false)) {
            Log.i(TAG, "boot completed: starting LockscreenHostService");
            context.startService(new Intent(context, LockscreenHostService.class));
        }
    }
}
