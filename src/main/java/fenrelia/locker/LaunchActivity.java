/*
 * Base activity for a lock screen that shows over the system keyguard and, after an optional
 * delay, runs the subclass's startService through the startService runnable. Static fields (self,
 * serviceStarted, shouldBeOnTop, mHandler, the keyguard manager) are shared across instances, so
 * static helpers such as closeActivity and setStatusBarVisibility can act on the running one.
 * onCreate either closes a stale relaunch or posts startService at once or after DelayOnStart
 * seconds. While that delay is pending, a screen-on broadcast or an onResume with the screen on
 * finishes the activity instead. onPause and onResume broadcast ACTION_BACKGROUND and
 * ACTION_FOREGROUND.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

/**
 * Subclasses supply startService, which the startService runnable calls once the start delay has
 * passed.
 */
public abstract class LaunchActivity extends Activity {
	public static final String ACTION_BACKGROUND = "fenrelia.locker.LaunchActivity.BACKGROUND";
	public static final String ACTION_FOREGROUND = "fenrelia.locker.LaunchActivity.FOREGROUND";
	protected static final String TAG = "LaunchActivity";
	/**
	 * Set true only by the startService runnable and reset by finish and closeActivity;
	 * setStatusBarVisibility does nothing while it is false.
	 */
	protected static boolean serviceStarted = false;
	/** 
	 * trigger whether lockscreen shall be residing on top
	 */
	static boolean shouldBeOnTop = true;
	protected boolean noDelay = false;
	protected Class<?> selfClass;
	// Use just one handler ;)
	
	protected static Handler mHandler;
	/**
	 * Start delay in milliseconds, from the DelayOnStart setting in seconds, e.g. 5 becomes 5000.
	 */
	protected int mDelayTime;
	private static KeyguardManager mKeyguardManager;
	protected boolean screenOnRegistered = false;
	/**
	 * Holds the first instance created; onCreate only sets it while it is null, and finish clears
	 * it.
	 */
	protected static LaunchActivity self;
	
	protected abstract void startService();

	protected abstract void setClass();

	/**
	 * Does nothing when no instance is registered in self.
	 */
	public static void setStaticRequestedOrientation(int requestedOrientation) {
		if (self != null) {
			self.setRequestedOrientation(requestedOrientation);
		}
	}

	@SuppressLint("InlinedApi") @TargetApi(21)
	/**
	 * Sets status bar visibility
	 * @param ctx
	 * @param window
	 */
	public static void setStatusBarVisibility(Context ctx,Window window) {
		// Called from onResume and from the startService runnable; before the service has started,
		// the window flags stay untouched.
		if(serviceStarted) {
			// Setting 0, which is also the default, hides the bars; any other value shows them.
			boolean hideBars = Pref.getInt(ctx,"statusBarVisibility",0) == 0;
			if (hideBars) {
				window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// Makes Android draw the bar background and use a transparent background for the status and navigation bars
			if (tool.atLeast(21)) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// The bars are hidden only for status bar setting 0.
				window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | (hideBars
	            ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
				window.setStatusBarColor(Color.TRANSPARENT);
				window.setNavigationBarColor(Color.TRANSPARENT);
			} else if(tool.atLeast(19)) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// On API 19 and 20 the navigation bar is made translucent only on a large screen
				// or outside landscape.
				if (ctx.getResources().getBoolean(R.bool.is_large_screen) || ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					//navbar is available only in portrait mode or on a large screen device
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            }
			}
		}
	}

	@Override
	public void finish() {
		 // Clearing this makes a later relaunch with sender assureLaunchActivityOnTop close itself
		 // in onCreate.
		 shouldBeOnTop = false;
		serviceStarted = false;
		overridePendingTransition(0, 0);
		self = null;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// back button is ignored
	}

	/**
	 * Closes the running LaunchActivity
	 */
	@SuppressLint("NewApi")
	public static void closeActivity() {
		Log.d(TAG, "closeActivity()");
		if (self != null) {
			shouldBeOnTop = false;
			self.moveTaskToBack(false);
			self.finish();
		}
		// Reset even when no instance exists, so the next start is treated as not yet started.
		serviceStarted = false;
	}

	@Override
	protected void onPause() {
		// Paired with ACTION_FOREGROUND in onResume, so listeners can tell whether the lock screen
		// is visible.
		sendBroadcast(new Intent(ACTION_BACKGROUND));
		super.onPause();
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// For manufacturer "Maker" and model "Maker X1" this returns "Maker X1"; for model "X1" it
		// returns "Maker X1".
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// if this activity was relaunched to stay on top but should no longer be, just close it
		Bundle extras = getIntent().getExtras();
		String sender;
		// Both branches fall back to "none" when the extras or the sender key are missing.
		if(tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
			if (extras == null) {
				sender = "none";
			} else sender = extras.getString("sender","none");
		} else {
			if (extras != null) {
				if(extras.get("sender") != null) {
					sender = (String) extras.get("sender");
				} else sender = "none";
			} else {
				sender = "none";
			}
		}
		// A relaunch meant to keep the activity on top closes at once if finish or closeActivity
		// has cleared shouldBeOnTop.
		if ("assureLaunchActivityOnTop".equals(sender) && !shouldBeOnTop) {
			finish();
		} else {
			shouldBeOnTop = true;
			Log.d(TAG, "oncreate: this activity should be on top");

			// Disables the WizardActivity component once, then stores false so later launches skip
			// this block.
			boolean disableNoBackedActivity = Pref.getBoolean(this, "disableNoBacked", true);
			if (disableNoBackedActivity) {
				PackageManager pm = getPackageManager();
				pm.setComponentEnabledSetting(new ComponentName(getPackageName(), "fenrelia.locker.WizardActivity"),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				Pref.set(this, "disableNoBacked", false);
			}
			if (mKeyguardManager == null) {
				// The manager is fetched only below API 13 or from API 20 on, the two ranges in
				// which onResume uses it.
				if (!tool.atLeast(13) || tool.atLeast(20)) {	
					mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				}
			}
			// Each onCreate replaces the shared handler, so onDestroy and onResume remove
			// callbacks from the handler of the latest instance.
			mHandler = new Handler();

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			setRequestedOrientation(LockScreen.getTargetOrientation(getBaseContext()));        

			mDelayTime = Pref.getInt(this, "DelayOnStart", 0) * 1000;
			try {
				// With no extras the NullPointerException is swallowed and noDelay keeps its
				// value, false on a new instance.
				noDelay = getIntent().getExtras().getBoolean("noDelay");
			} catch (NullPointerException e) {}
			Log.d(TAG, "noDelay: " + noDelay);
			// With no delay or noDelay set, the service starts on the next loop pass; otherwise a
			// screen-on receiver is registered and the start is posted after mDelayTime.
			if (mDelayTime == 0 || noDelay) {
				mHandler.post(startService);
			} else {
				IntentFilter intf = new IntentFilter();
				intf.addAction(Intent.ACTION_SCREEN_ON);
				registerReceiver(screenOnBr, intf);
				screenOnRegistered = true;
				mHandler.postDelayed(startService,mDelayTime);
			}

			if (self == null) {
				self = this;
			}

			// Display an alert if the lockscreen has never been unlocked on this device
			displayUnsupportedDeviceAlert = !Pref.getBoolean(this, Pref.KEY_UNLOCKED_ONCE, false);
			
			// The alert is posted 3000 ms after the start delay, e.g. 8000 ms for a 5 s delay, and
			// shows only if the window still has focus then.
			if (displayUnsupportedDeviceAlert) {
				// Start a delayed message to alert the user about the problem
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						View decorView = getWindow().getDecorView();
						if (decorView.hasWindowFocus()) {
							showErrorMessage();
						}
					}
				}, mDelayTime + 3000);
			}
		}
	}

	// Flag which store if we should display the alert on this device
	protected boolean displayUnsupportedDeviceAlert;

	@Override
	protected void onDestroy() {
		// The flag ensures the receiver is unregistered only once, since screenOnBr may already
		// have unregistered itself.
		if (screenOnRegistered) {
			unregisterReceiver(screenOnBr);
			screenOnRegistered = false;
		}
		// Drops a still-pending delayed start so startService cannot run after destruction.
		mHandler.removeCallbacks(startService);
		super.onDestroy();
	}

	@TargetApi(20)
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onResume();
				
		sendBroadcast(new Intent(ACTION_FOREGROUND));

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// While the SIM waits for a PIN or PUK the keyguard is left alone.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			Log.d(TAG, "Pin request in backgroud");
			break;
		default:
			// Below API 13 the keyguard is always disabled; from API 20 on only when it is not
			// locked.
			if (!tool.atLeast(13)) {
				Log.d(TAG, "Disabling keyguard");
				KeyguardLock kl = mKeyguardManager.newKeyguardLock("SlLockscreen");
				kl.disableKeyguard();
			}
			if (tool.atLeast(20)) {
				if (!mKeyguardManager.isKeyguardLocked()) {
					Log.d(TAG, "Disabling keyguard");
					KeyguardLock kl = mKeyguardManager.newKeyguardLock("SlLockscreen");
					kl.disableKeyguard();

				} else {
					Log.d(TAG, "keyguard already locked");
				}
			}
		}
		// A delayed start is still pending and the screen is on, so the activity closes instead of
		// waiting.
		if (!noDelay && mDelayTime != 0 && !serviceStarted) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn;
			if (tool.atLeast(20)) {
				isScreenOn = powerManager.isInteractive();
			} else {
				isScreenOn = powerManager.isScreenOn();
			}
			if (isScreenOn) {
				// close activity due to delay
				mHandler.removeCallbacks(startService);
				Log.d(TAG, "Closing activity due to delay");
				finish();
				return;
			}
		}
		//activity has been started--> set statusbar according to settings
		setStatusBarVisibility(getApplicationContext(), getWindow());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	// --------- Screen-on receiver and delayed service start -------------

	final BroadcastReceiver screenOnBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A screen-on before the service starts closes the activity; after it, the receiver is
			// no longer needed and unregisters itself.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (!serviceStarted) {
					Log.d(TAG, "Screen on received");
					mHandler.removeCallbacks(startService);
					finish();
				} else {
					unregisterReceiver(screenOnBr);
					screenOnRegistered = false;
				}
			}
		}
	};

	final Runnable startService = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "startService ");
			int orientation = LockScreen.getTargetOrientation(getApplicationContext());
			setRequestedOrientation(orientation);
			LaunchActivity.this.startService();
			// Set only after the subclass's startService returns, so the status bar settings then
			// apply.
			serviceStarted = true;
			//activity has been started--> set statusbar according to settings
			setStatusBarVisibility(getApplicationContext(), getWindow());
		}
	};

	/**
	 * Shows an error message to the user
	 */
	private void showErrorMessage() {
		AlertDialog.Builder b = tool.createBuilder(this);
		b.setTitle("Error");
		b.setMessage("Your OS is preventing " + getString(R.string.app_name) + " to work. Contact us to get a fix.");
		b.setPositiveButton("Contact us", new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Contact us !!

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@app.example"});
				i.putExtra(Intent.EXTRA_SUBJECT, "Reporting a problem");
				i.putExtra(Intent.EXTRA_TEXT   , "Something prevent " + getString(R.string.app_name) + " to work.\nHow can I fix the problem?\n" +
						"I'm using a " + getDeviceName());
				try {
					startActivity(i);
				} 
				catch (ActivityNotFoundException ignored) 
				{
				}

				// Both buttons clear shouldBeOnTop and close the activity, so it does not come
				// back on top.
				shouldBeOnTop = false;
				LaunchActivity.closeActivity();
			}
		});
		b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				shouldBeOnTop = false;
				LaunchActivity.closeActivity();
			}
		});
		// Not cancelable, so only the two buttons can dismiss the dialog.
		b.setCancelable(false);
		b.show();
	}

}
