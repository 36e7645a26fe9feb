/*
 * Provides the constants for the notification broadcasts, the check for whether notifications are
 * enabled, a label lookup for the count action codes, a pending intent builder, and WakeUpHelper.
 * WakeUpHelper lights the screen briefly when a notification arrives. wakeUp or wakeUpScreen
 * acquires a screen wake lock and posts turningOff on the handler. When that runnable fires, it
 * releases the lock and asks another installed package to lock the screen. clear cancels that
 * pending step. A minimum interval stops wake ups from following each other too closely.
 */
package fenrelia.locker.notification;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;

import fenrelia.library.tool;
import fenrelia.locker.R;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Notification {

    public static final String TAG = "Notification";
    public static final String PLUGIN_NOTIFICATION = "fenrelia.smartlauncher.notifier";
    public static final String ACTION_MAIN = "fenrelia.smartlauncher.notification";
    /** Signature permission the sender of ACTION_MAIN must hold (declared in the manifest). */
    public static final String PERMISSION_NOTIFICATION = "fenrelia.smartlauncher.permission.NOTIFICATION";
    public static final String ACTION_REFRESH_NOTIFICATIONS = "fenrelia.smartlauncher.refreshNotifications";
    public static final String ACTION_REMOVE_NOTIFICATION = "fenrelia.smartlauncher.removeNotification";
    public static final String EXTRA_REQUESTEDBY = "requested_by";

    /**
     * True only when both the build resource flag and the "notifications" preference are on. If no
     * preference has been stored, the setting follows whether the plugin package is installed.
     */
    public static boolean isNotificationEnabled(Context pContext) {
        boolean defValue= tool.isInstalled(pContext, PLUGIN_NOTIFICATION);
        return (pContext.getResources().getBoolean(R.bool.notifications)
                && Pref.getBoolean(pContext,"notifications",defValue));
    }

    /**
     * Codes for how a notification count is changed. getActionLabel turns them into names for
     * logging, and any other value gives "Unknown".
     */
    public static final int ACTION_RESET = 0;
    public static final int ACTION_INCREASE = 1;
    public static final int ACTION_SET_TO = 2;

    public static String getActionLabel(int action) {
        switch(action){
            case ACTION_RESET:
                return "ACTION_RESET";
            case ACTION_INCREASE:
                return "ACTION_INCREASE";
            case ACTION_SET_TO:
                return "ACTION_SET_TO";
        }
        return "Unknown";
    }

    /**
     * Marks an id or request id as not set; NotificationItem uses it as the default for both.
     */
    static final int IGNORE_ID = -1;

    /**
     * The request code is random, so with FLAG_UPDATE_CURRENT each call most likely gets its own
     * PendingIntent rather than updating one made earlier for the same intent.
     */
    public static PendingIntent generatePendingIntent(Context pContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market:"));
        Random rnd = new Random();

        return PendingIntent.getActivity(pContext, rnd.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The Handler is created in the constructor, so it binds to the constructing thread's Looper.
     * Construct it on a thread that has one, such as the main thread.
     */
    @SuppressLint("NewApi")
    public static class WakeUpHelper{
        public static final String TAG = "SlLockerNotificationWakeup";
        /**
         * Screen-on time in ms used by wakeUp; the minimum interval below is twice this, 11000 ms.
         */
        private static final int DEFAULT_SCREEN_ON_TIME = 5500;

        // Minimum interval between two screen wake ups
        private static final int WAKEUP_DELTA = DEFAULT_SCREEN_ON_TIME*2;
        private static final boolean USE_DIMMER = false;
        private ValueAnimator dimmerAnimator;

        /**
         * Fixed-size list; isInBlacklist matches package names exactly and is case-sensitive.
         */
        private List<String> mBlacklist = Arrays.asList("com.android.vending");

        private Context mContext;
        private Handler mHandler;
        private PowerManager mPowerManager;
        private PowerManager.WakeLock mWakeLock;
        private ContentResolver mContentResolver;

        public WakeUpHelper(Context pContext){
            mContext = pContext;
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mHandler = new Handler();
            mContentResolver = mContext.getApplicationContext().getContentResolver();
            // Brightness read once at construction; it is 0 if the system setting cannot be found.
            oldBrightness = getCurrentBrightness();
        }

        public void wakeUp(){

            wakeUpScreen(DEFAULT_SCREEN_ON_TIME);
        }

        /**
         * Runs duration ms after an accepted wake up. It releases the lock only if it is still
         * held, then always tries to lock the screen.
         */
        private Runnable turningOff = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "wakeUpScreen() turning off");
                if(mWakeLock != null && mWakeLock.isHeld()){
                    mWakeLock.release();
                }
                turnOffScreen();
            }
        };
        int oldBrightness;

        /**
         * A value of 0 means there has been no wake up yet, so the first call is never throttled.
         */
        long lastWakeUp = 0;
        /**
         * If the screen is already on, the call returns before the interval check, so lastWakeUp
         * is left unchanged. Example: after a wake up at t=1000, a call at t=8000 is skipped (7000
         * < 11000), while one at t=13000 goes ahead.
         */
        public void wakeUpScreen(int duration){
            Log.d(TAG,"wakeUpScreen() ");
            if(tool.isScreenOn(mPowerManager)){
                Log.d(TAG, "wakeUpScreen() screen already on" );
                return;
            }
            long now = System.currentTimeMillis();
            if(lastWakeUp != 0 && now - lastWakeUp < WAKEUP_DELTA){
                Log.d(TAG, "wakeUpScreen() previous wakeup too recent" );
                return;
            }
            Log.d(TAG, "wakeUpScreen() turning on");

            // The lock is created once and reused. It is acquired without a timeout, so only
            // turningOff or clear releases it.
            if(mWakeLock == null) {
                mWakeLock = mPowerManager.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            }

            mWakeLock.acquire();
            lastWakeUp = now;
            // Each accepted call posts one more turningOff; clear removes every pending one.
            mHandler.postDelayed(turningOff, duration);

        }

        /**
         * Returns true only when the lock activity in the helper package starts without throwing.
         * It returns false if that package is not installed or the launch fails.
         * FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context.
         */
        public boolean turnOffScreen(){
            String packagenameExtra = "fenrelia.smartlauncher.extratool";
            if(tool.isInstalled(mContext, packagenameExtra)) {
                Intent screenOffIntent = new Intent()
                        .setClassName(packagenameExtra, "fenrelia.smartlauncher.adminenabler.MainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("action", "lock");
                try {
                    mContext.startActivity(screenOffIntent);
                    return true;
                }
                catch (Exception e){
                    Log.w(TAG, "Unable to turn screen off");
                }
            }
            else{
                Log.w(TAG, packagenameExtra+ " not foud!");
            }
            return false;
        }

        /**
         * Releases the lock and cancels the pending turningOff, so the screen is not locked later.
         * Unlike turningOff, it does not call turnOffScreen.
         */
        public void clear() {
            if(mWakeLock != null && mWakeLock.isHeld()){
                mWakeLock.release();
            }
            mHandler.removeCallbacks(turningOff);
        }

        @RequiresPermission(android.Manifest.permission.WRITE_SETTINGS)
        private void setBrightness(int brightness) {
            Log.d(TAG, "setBrightness: " + brightness);
            Settings.System.putInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        }

        /**
         * Returns 0 when the brightness setting is missing, after printing the stack trace.
         */
        private int getCurrentBrightness() {

            int brightness = 0;
            try {
                brightness = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return brightness;
        }

        public boolean isInBlacklist(String packagename) {
            return mBlacklist.contains(packagename);
        }
    }
}
