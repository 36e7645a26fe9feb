package fenrelia.locker.standalone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import fenrelia.library.tool;
import fenrelia.locker.LockScreenBase;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.net.URISyntaxException;

/**
 * Un servizio che notifica se stesso e viene eseguito in background.
 */
public class LockscreenHostService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Tutti i log di questo servizio avranno questo TAG.
     */
    private static final String TAG = "LockscreenHostService";
    /**
     * Minimum versionCode of the current home package for hasSlPriority to return true. A home at
     * versionCode 199 keeps this service running; 200 or above makes it stop itself.
     */
    public static final int SL_MIN_SUPPORTED_VERSION = 200;

    /**
     * Il ricevitore associato all'Intent ACTION_SCREEN_ON e ACTION_SCREEN_OFF.
     */
    private ScreenStatusReceiver mScreenReceiver;
    /** questo ricevitore aggiorna il lockscreen intent quando viene montato un supporto
     * di memoria */
    private MediaMountedReceiver mMediaMountedReceiver;
    private boolean enabled;
    private CryptoPreferences mCryptoPreferences;
    private Intent lockscreenIntent;
    private TelephonyManager telephonymanager;
    /** The SIM receiver registered by checkBoot, null when none is waiting. */
    private BroadcastReceiver mSimReceiver;

    /**
     * Avvia il lockscreen, se il lockscreen intent è disponibile.
     */
    public void startLockscreen() {
        if (lockscreenIntent != null) {
            Log.i(TAG, "start lockscreen");
            try {
                // The stored intent is copied so adding the flag never changes lockscreenIntent.
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                // context.
                Intent intent = new Intent(lockscreenIntent);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // A failed launch, for example from a stale saved URI, is only logged, so the
                // service survives to handle the next screen-off.
                Log.e(TAG, "Unable to start lockscreen", e.fillInStackTrace());
            }
        }
    }

    /**
     * Controlla che il sistema sia stato avviato di recente e, se il pin è impostato, avvia il lockscreen.
     */
    public void checkBoot() {
        if (tool.isAtBoot()) {
            if (mCryptoPreferences.isPinSet()) {
                Log.i(TAG, "checkBoot: pin is set");
                if (telephonymanager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    startLockscreen();
                } else if (mSimReceiver == null) {
                    // Waits for the first SIM state broadcast, starts the lockscreen once, then
                    // unregisters itself, so later SIM changes do not launch it again. A mount
                    // while it waits registers no second one.
                    IntentFilter simFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
                    mSimReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent i) {
                            if ("android.intent.action.SIM_STATE_CHANGED".equals(i.getAction())) {
                                Log.d(TAG, "simstatus: " + i.getStringExtra("ss"));
                                startLockscreen();
                                unregisterReceiver(this);
                                mSimReceiver = null;
                            }
                        }
                    };
                    registerReceiver(mSimReceiver, simFilter);
                }
            } else {
                Log.i(TAG, "ifBootStart: pin is not set");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "key_standalone_enabled":
                // Defaults to true: standalone mode counts as enabled until the user turns it off.
                enabled = Pref.getBoolean(getBaseContext(), "key_standalone_enabled", true);
                if (!enabled)
                    stopSelf();
                break;
            // Nothing is rebuilt here; the notification is built only in onCreate, so a change
            // takes effect on the next service start.
            case "key_standalone_notification_persistent":

                break;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate ");
        enabled = Pref.getBoolean(getBaseContext(), "key_standalone_enabled", true);

        // Work is done only when the current home is not a supported SL build and standalone mode
        // is on. Otherwise the service stops at once and registers nothing, which the null checks
        // in onDestroy allow for.
        if (!hasSlPriority() && enabled) {
            // Usiamo startForeground per segnalare a Android che l'esecuzione
            // di questo servizio è prioritaria.
            boolean isPersistent =
                    Pref.getBoolean(getBaseContext(), "key_standalone_notification_persistent", false);

            // The same id goes to startForeground; it is 76543 when the persistent setting is on
            // and 12345 otherwise.
            int notificationId = isPersistent ? 76543 : 12345;

            Notification notification;
            if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN)) {

                notification = new Notification.Builder(this)
                        .setPriority(Notification.PRIORITY_MIN)
                        .build();

            } else {
                notification = new Notification(0, null, System.currentTimeMillis());
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }

            startForeground(notificationId, notification);

            // onSharedPreferenceChanged stops the service when key_standalone_enabled turns off.
            Pref.getSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);

            // Prepariamo la prima istanza di CryptoPreferences, che rappresenta le preferenze
            // del locker.
            // Aggiungiamo un listener che si occuperà di aggiornare il lockscreen intent,
            // in modo da avviare sempre quello corretto!
            mCryptoPreferences = new CryptoPreferences(getBaseContext());
            // Rebuilds lockscreenIntent whenever the crypto preferences change, so screen-off
            // always launches the current choice.
            mCryptoPreferences.addListener(new CryptoPreferences.OnPreferencesChangeListener() {
                @Override
                public void onPreferencesChange() {
                    Log.d(TAG, "Preferences are changed");
                    prepareLockscreenIntent();
                    Log.d(TAG, " new intent " + lockscreenIntent);
                }
            });
            // Runs before the receivers are registered and before checkBoot, so startLockscreen
            // has an intent to copy on the first broadcast.
            prepareLockscreenIntent();

            if (lockscreenIntent == null) {
                Log.w(TAG, "lockscreen intent non valido, termino il servizio");
                stopSelf();
            }

            // Prepariamo il TelephonyManager, usato per conoscere lo stato delle chiamate.
            telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // Prepariamo l'IntentFilter.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // 1000 is the highest priority applications are expected to set on a filter.
            filter.setPriority(1000);

            // Creiamo le istanze dei ricevitori.
            mScreenReceiver = new ScreenStatusReceiver();
            mMediaMountedReceiver = new MediaMountedReceiver();

            // Registriamoli per l'ascolto degli Intent necessari!
            registerReceiver(mScreenReceiver, filter);
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // MEDIA_MOUNTED intents carry a file: data URI, and a filter with no data scheme
            // matches only intents without data.
            iFilter.addDataScheme("file");
            registerReceiver(mMediaMountedReceiver, iFilter);

            // Controlliamo se dobbiamo fa partire il lockscreen all'avvio.
            checkBoot();
        } else {
            stopSelf();
        }
    }

    /**
     * Elimina tutti i ricevitori associati a questo servizio.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Receivers are null when onCreate stopped early, so only registered ones are
        // unregistered.
        if (mMediaMountedReceiver != null) {
            unregisterReceiver(mMediaMountedReceiver);
        }
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
        if (mSimReceiver != null) {
            unregisterReceiver(mSimReceiver);
        }
        Pref.getSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
        if (mCryptoPreferences != null) {
            mCryptoPreferences.destroy();
            mCryptoPreferences = null;
        }


        super.onDestroy();

    }

    /**
     * Outputs a warning log.
     */
    @Override
    public void onLowMemory() {
        Log.w(TAG, "onLowMemory()");
        super.onLowMemory();
    }

    /**
     * The returned value asks the system to restart this service
     * after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    // -------------------------------------------------------------------------------
    // Utility private methods (misc)
    // -------------------------------------------------------------------------------

    /**
     * [ PRIVATE ] Aggiorna l'intent da avviare all'avvio del locker.
     * <p>
     * Tiene conto anche delle impostazioni di default, ma non salva
     * la stringa della nuova intent se il lock screen non è impostato.
     */
    private void prepareLockscreenIntent() {
        // Se il lock screen non è ancora impostato, non abbiamo un
        // lockscreen da avviare: impostiamo null!
        if (!mCryptoPreferences.isLockScreenSet()) {
            // With a null intent, startLockscreen does nothing and onCreate stops the service.
            lockscreenIntent = null;
        } else {
            // Il default screen lock è attivo: prendiamolo dall'apposito metodo!
            if (mCryptoPreferences.isLockScreenDefault()) {
                String lockName = LockScreenBase.findLaunchActivity(getBaseContext());
                // Creiamo l'intent verso l'attività di lock di questo pacchetto.
                Intent tmpIntent =
                        tool.makeLockscreenIntent(getPackageName(), lockName);
                // Salviamo l'intent creata nelle preferenze.
                mCryptoPreferences.setLockScreenUri(tmpIntent.toUri(0));
                mCryptoPreferences.commit();
                lockscreenIntent = tmpIntent;
            } else {
                // Abbiamo un URI salvato nelle preferenze, appaiamolo all'Intent!
                String uri = mCryptoPreferences.getLockScreenUri();
                if (uri != null) {
                    try {
                        // If the URI is null or fails to parse, lockscreenIntent keeps its
                        // previous value.
                        lockscreenIntent = Intent.parseUri(uri, 0);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Controlla se la home attuale è una versione aggiornata di SL.
     * Se SL ha la priorità, il servizio dovrà semplicemente terminare.
     *
     * @return true se SL ha la priorità.
     */

    private boolean hasSlPriority() {
        //Otteniamo il nome del pacchetto della home attuale.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        String SLPackages[] = {"fenrelia.flowerfree", "fenrelia.flowerpro"};
        for (String SLPackage : SLPackages) {
            // Matches both the free and pro packages, ignoring case.
            if (SLPackage.equalsIgnoreCase(currentHomePackage)) {

                //We've found SL! Look for version code
                int versionCode = 0;
                try {
                    versionCode = packageManager.getPackageInfo(SLPackage, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    // A home package that cannot be looked up ends the search and the method
                    // returns false.
                    break;
                }
                if (versionCode >= SL_MIN_SUPPORTED_VERSION) {
                    return true;
                }
            }
        }
        Log.w(TAG, "SL not found or not updated");
        return false;
    }

    // -------------------------------------------------------------------------------
    // Inner class(es)
    // -------------------------------------------------------------------------------

    /**
     * Binder that gives access to this service instance.
     */
    public class LocalBinder extends Binder {
        LockscreenHostService getService() {
            return LockscreenHostService.this;
        }
    }

    /**
     * Un ricevitore che avvia il lockscreen quando necessario!
     */
    protected class ScreenStatusReceiver extends BroadcastReceiver {
        Context mContext;

        /**
         * Allo spegnimento dello schermo lancia il lockscreen, se non c'è una chiamata in corso.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received: " + intent.getAction());
            mContext = context;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // non avviamo il lockscreen durante una chiamata
                    if (telephonymanager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        startLockscreen();
                    }
                    break;
            }
        }

    }

    protected class MediaMountedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                prepareLockscreenIntent();
                // A mount after boot may make the saved lockscreen reachable, so the boot check is
                // repeated here.
                checkBoot();
            }
        }

    }
}
