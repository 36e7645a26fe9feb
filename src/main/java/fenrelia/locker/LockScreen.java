/*
 * Runs the PIN lock screen on top of LockScreenBase, building the main window and keeping its
 * clock, date and battery views current from system broadcasts. createLockscreen reads the user's
 * preferences, decides from the stored PIN whether security applies, registers the receivers and
 * wires hardware keys; onDestroy unregisters those receivers and releases the crypto preferences.
 * Key presses accumulate in currentPin through addKey, which checks the PIN once enough digits
 * arrive and then either unlocks or counts a failure. unlock fires any PendingIntent stored by
 * requestUnlock before finishing the activity. resetPin swaps to the recovery page, and
 * hideRecovery or the back key returns to the PIN page.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public abstract class LockScreen extends LockScreenBase {

	public static final boolean SCREENSHOT_MODE = false;
	public static final boolean FEATURE_MUSIC = true;
	public static final boolean FEATURE_NOTIFICATION = true;
	public static boolean FEATURE_CLOCK = true;
	
	public static final long VIBRATOR_TIME_TAP = 30;
	public static boolean lockVolumeKey = true;
	public static final int MIN_WRONG_PIN_RECOVERY = 3;
	public static boolean testNotification = false;
	private static final String TAG = "LockScreen";

    /**
     * Delay in milliseconds before a pending after-unlock intent is dropped following a wrong PIN;
     * 30 * 1000 = 30000 still fits in a short, whose maximum is 32767.
     */
    static final short DISMISS_PENDINGINTENT_WRONG_PIN = 30 * 1000;
	private Vibrator myVib;
	
	public boolean showStatusBar;

	public WallpaperHelper mWallpaperHelper;
	
	public CryptoPreferences mCryptoPreferences;
	public boolean hapticfeedback = true;
	
	public boolean musicWidgetEnabled = true;
    public Typeface notificationFont = null;

	private String currentPin = "";
	protected int wrongPinCount = 0;
	public PendingIntent afterUnlockPendingIntent;
    public boolean securityProtected = false;
    /**
     * Posted by onWrongPin so that a PendingIntent queued through requestUnlock is not sent by a
     * later unlock once this delay has passed.
     */
    protected final Runnable dismissPendingIntentRunnable = new Runnable() {
        @Override
        public void run() {
            afterUnlockPendingIntent = null;
        }
    };
	
	private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onTimeTick();
		}
	};

	public static int mainLayoutResId=R.layout.activity_main;
	public Pages currentPage;
	View pinPage, pinRecoveryPage;

	/**
	 * Called once from createLockscreen and then on each ACTION_TIME_TICK broadcast; the am/pm and
	 * date views are refreshed only when the layout has a clock view.
	 */
	public void onTimeTick() {
		TextView clock = (TextView) findViewById(R.id.clock);
		if (clock != null) {
			String[] currenttime = getClock();
			clock.setText(currenttime[0]);
            clock.setIncludeFontPadding(false);
			TextView ampm = (TextView) findViewById(R.id.ampm);
			if (ampm != null)
				ampm.setText(currenttime[1]);

			TextView data = (TextView) findViewById(R.id.data);
			if (data != null)
				data.setText(getData());
		}

	}

    /**
     * Enable the device security system.
     * Subclasses override this; it is called when the delayed security activation fires.
     */
    protected void enableSecurity() {

    }

	@Override
	protected void createLockscreen() {
        Log.d(TAG, "createLockscreen()");

        // Each preference read here falls back to its default when unset; a statusBarVisibility
        // value of 0 hides the status bar and any other value shows it.
        hapticfeedback = Pref.getBoolean(this,"hapticFeedback",true);
		musicWidgetEnabled = Pref.getBoolean(this,"musicWidget",true);
		lockVolumeKey = Pref.getBoolean(getBaseContext(), "lockVolumeKey", lockVolumeKey);
		showStatusBar = Pref.getInt(getBaseContext(), "statusBarVisibility",0)!=0;

        mCryptoPreferences = new CryptoPreferences(getApplicationContext());

        String pinCode = mCryptoPreferences.getPin();
        // Security applies only when the resource flag is set and a non-empty PIN is stored;
        // otherwise securityProtected keeps its false default.
        if (getResources().getBoolean(R.bool.securitySystem)){
            if (pinCode!=null && !"".equals(pinCode))
                securityProtected =true;
        }

		createMainWindow( mainLayoutResId);
		if (mWallpaperHelper == null) {
			mWallpaperHelper = new WallpaperHelper(getBaseContext());
			mWallpaperHelper.setBackgroundView(mainView);
		}
		mWallpaperHelper.load();

		registerReceiver(batteryRefreshReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

		// timer for time and data refresh
		if (FEATURE_CLOCK) {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
			registerReceiver(timeChangeReceiver, intentFilter );
			onTimeTick();
		}
		
		
		myVib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		
		if (getResources().getBoolean(R.bool.torch_shortcut)) {
			if (!Pref.getBoolean(this, "torchShortcut", true))
				findViewById(R.id.torch).setVisibility(View.GONE);
		}

        if (securityProtected) {
            // The preference is in seconds, so a stored value of 5 gives a 5000 ms delay.
            final int delay = Pref.get(getBaseContext(), "securitySystemDelay", 0) * 1000;

            // A runnable left from an earlier creation is posted at once, so the delay is not
            // restarted; a new one is only made when the delay is non-zero and the device is not
            // at boot.
            if (enableSecurityRunnable != null) {
                mHandler.post(enableSecurityRunnable);
            } else if (delay != 0 && !tool.isAtBoot()) {
                /**
                 * Enables security only after the user-defined delay (in seconds).
                 */
                enableSecurityRunnable = new Runnable() {
                    @Override
                    public void run() {
                        securityProtected = true;
                        enableSecurity();
                    }
                };
                // Security stays off until the runnable fires, which sets the flag back to true
                // and calls enableSecurity.
                securityProtected = false;
                mHandler.postDelayed(enableSecurityRunnable, delay);
            }
            // Runs whenever security was requested, even while activation is still delayed.
            lockStatusBar();
        }

		mainView.setFocusableInTouchMode(true);
		mainView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP){
					if (keyCode == KeyEvent.KEYCODE_BACK){
						LockScreen.this.onBackPressed();
						return true;
					}
				}
				// If we return false, hardware key (like volume) aren't maintained
				return lockVolumeKey;
			}
		});
	}

    private Runnable enableSecurityRunnable;

    public boolean isSecurityProtected() {
        return securityProtected;
    }

	public enum Pages {
		main, pin, recoveryPin
	}

	protected Locale locale;

	public void onRightCode() {
		wrongPinCount = 0;
		unlock();
	}

	@CallSuper
	public void onWrongPin() {
		// currentPin is already cleared by addKey before this runs, so the PIN display is emptied.
		View v = findViewById(R.id.pin_display);
		if (v != null && v instanceof TextView)
			((TextView) v).setText(currentPin);
		if (afterUnlockPendingIntent != null)
        mHandler.postDelayed(dismissPendingIntentRunnable,DISMISS_PENDINGINTENT_WRONG_PIN);
	}

	/**
	 * The check runs once the buffer exceeds three characters, for example on the fourth
	 * single-digit key. The buffer is emptied after either outcome, and wrongPinCount rises only
	 * after onWrongPin returns, so overrides of onWrongPin see the count before this failure.
	 */
	synchronized public void addKey(String value) {
		currentPin += value;
		final TextView v = (TextView) findViewById(R.id.pin_display);
		v.setText(currentPin);

		if (currentPin.length() > 3) {
			if (PinManager.checkPin(currentPin, mCryptoPreferences)) {
				onRightCode();
				currentPin = "";
				
			} else {
				vibrate(100L);
				currentPin = "";
				onWrongPin();
				wrongPinCount++;
			}
		}
	}

	synchronized public void backspace() {
		// Drops the last character; Math.max keeps the end index at 0 on an empty buffer so
		// substring does not throw.
		currentPin = currentPin.substring(0, Math.max(0, currentPin.length() - 1));
		final TextView v = (TextView) findViewById(R.id.pin_display);
		v.setText(currentPin);
	}

	public void clearPin() {
		currentPin = "";
		final TextView v = (TextView) findViewById(R.id.pin_display);
		v.setText(currentPin);
	}

	public void vibrate(long millisec) {
		if (hapticfeedback)
			myVib.vibrate(millisec);
	}

	public void turnOffScreen() {

		String packagenameExtra = "fenrelia.smartlauncher.extratool";
		boolean def = tool.isInstalled(getBaseContext(), packagenameExtra);

		// knockOff defaults to true when that helper package is installed; the helper activity is
		// asked to lock the screen, and a failure to start it is only logged.
		if (Pref.getBoolean(this, "knockOff", def)){

			Intent screenOffIntent = new Intent()
			.setClassName(packagenameExtra,
			"fenrelia.smartlauncher.adminenabler.MainActivity")
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			.putExtra("action", "lock");
			try {
				startActivity(screenOffIntent);
			} catch (Exception e) {
				Log.w(TAG, "DoubleTap not works... Is SL extra installed?");
			}
		}
	}

	/**
	 * Shown until the first battery broadcast arrives with both level and scale.
	 */
	private int batteryLevel = 50;

	public int getBatteryLevel() {
		return batteryLevel;
	}

	private final BroadcastReceiver batteryRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level != -1 && scale != -1)
				batteryLevel = (int) (((float) level / (float) scale) * 100.0f);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// Both charging and full status count as charging, which makes setBattery blink the
			// label.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			setBattery(batteryLevel, isCharging);
		}
	};

	@CallSuper
	public void unlock() {
        if (displayNotSupportedDeviceAlert)
        Pref.set(this, Pref.KEY_UNLOCKED_ONCE, true);
        // Asks the system to close open system dialogs before leaving the lock screen.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (afterUnlockPendingIntent != null) {
			Intent in = new Intent();
			try {
				// The PendingIntent is sent with an empty fill-in intent and result code 0; a
				// cancelled intent is only printed and does not stop the unlock.
				afterUnlockPendingIntent.send(getApplicationContext(),0, in);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		vibrate(15l);
		finish();
		LaunchActivity.closeActivity();
	}

    private static final boolean DISMISS_SYSTEM_DIALOGS = true;

    public void requestUnlock() {
        unlock();
    }

	/**
	 * Stores the intent before calling the overridable requestUnlock, so a subclass that delays
	 * its unlock still gets this intent sent when unlock finally runs.
	 */
	public final void requestUnlock(PendingIntent pi) {
		afterUnlockPendingIntent = pi;
        requestUnlock();
	}

	@Override
	@CallSuper
	public void onDestroy() {
		mWallpaperHelper.onDestroy();
		// Only unregisters the time receiver when FEATURE_CLOCK is set, matching the condition
		// under which createLockscreen registered it.
		if (FEATURE_CLOCK)
			unregisterReceiver(timeChangeReceiver);

		unregisterReceiver(batteryRefreshReceiver);

		// The crypto preferences are released and cleared here, so PIN methods that use them must
		// not run after this.
		mCryptoPreferences.destroy();
		mCryptoPreferences = null;
        super.onDestroy();
	}

	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.recoverPin)
				resetPin();
			else if (v.getId() == R.id.back)
				onBackPressed();
		}
	}
	

	protected abstract void setFitSystemWindow();

	/**
	 * Also stores the chosen locale in the locale field as a side effect. ClockFormat 1 selects
	 * the US locale, 2 the Italian locale, and any other value the device default.
	 */
	public String parseTime(Date pDate) {
		String hourformat = getHourFormat(isTimeFormat24(getBaseContext()));

		int mode = Pref.getInt(getBaseContext(), "ClockFormat", -1);
		switch (mode) {
			case 1:
				locale = Locale.US;
				break;
			case 2:
				locale = Locale.ITALY;
				break;
			case -1:
			default:
				locale = Locale.getDefault();
		}

		SimpleDateFormat af = new SimpleDateFormat(hourformat, locale);


		return af.format(pDate);
	}


    @NonNull
	public static String getHourFormat(Boolean b24) {
		String hourFormat;
		if (b24) {
			hourFormat = "HH:mm";
		} else {
			hourFormat = "h:mm a";
		}
		return hourFormat;
	}

    /**
     * Starts from the system 24-hour setting; ClockFormat 1 forces 12-hour and 2 forces 24-hour.
     */
    public static boolean isTimeFormat24(Context context) {
        boolean b24 = DateFormat.is24HourFormat(context);
        int mode = Pref.getInt(context, "ClockFormat", -1);
        switch (mode) {
            case 1:
                b24 = false;
                break;
            case 2:
                b24 = true;
                break;
            case -1:
            default:
                break;
        }
        return b24;
    }

    public String[] getClock() {
		String[] currenttime = new String[2];
		Calendar c = Calendar.getInstance();

		// Dots are turned into colons first, so a result like "15.07" becomes "15:07".
		String parsedTime = parseTime(c.getTime()).replaceAll("[.]", ":");


		try {
			// Keeps only ASCII digits, colons and characters in the listed ranges; for "3:07 PM"
			// element 0 becomes "3:07" and element 1 becomes "PM", while a 24-hour "15:07" leaves
			// element 1 empty.
			currenttime[0] = parsedTime.replaceAll("[^\u0966-\u096F\u06F0-\u06F90-9:]", "");
		} catch (Exception e){
			currenttime[0] = parsedTime.replaceAll("[A-Za-z]", "");
		}


		currenttime[1] = parsedTime.replaceAll("[^A-Za-z]", "");
		return currenttime;
	}

	public String getData() {
		String dateString = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_WEEKDAY
						| DateUtils.FORMAT_SHOW_DATE
		);
		// Falls back to shorter formats while the text exceeds 25 characters: first an abbreviated
		// weekday, then an abbreviated month as well.
		if (dateString.length() > 25) {
			dateString = DateUtils.formatDateTime(this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_SHOW_DATE
			);
		}
		if (dateString.length() > 25) {
			dateString = DateUtils.formatDateTime(this, System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_WEEKDAY
							| DateUtils.FORMAT_ABBREV_WEEKDAY
							| DateUtils.FORMAT_ABBREV_MONTH
							| DateUtils.FORMAT_SHOW_DATE
			);
		}
		return dateString;
	}

	@SuppressLint("WrongViewCast")
	public void setBattery(int level, boolean charging) {
		TextView v = (TextView) findViewById(R.id.battery);
		if (v != null) {
			if (charging) {
				v.setText(level + "%");
				// While charging the label fades from fully opaque to transparent over 1000 ms and
				// back, repeating until a non-charging update clears the animation.
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setRepeatCount(Animation.INFINITE);
				aa.setDuration(1000);
				aa.setRepeatMode(Animation.REVERSE);
				v.startAnimation(aa);
			} else {
				v.setText(level + "%");
				v.clearAnimation();
			}

		}

	}

	public void setBattery(int level) {
		setBattery(level, false);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Only these keys are handled: a new background is reloaded, a hotword detection change
		// finishes the activity, and the haptic and music settings are reread.
		switch (key) {
			case "LockscreenBackground":
				mWallpaperHelper.load();
				break;
			case "hotwordsDetection":
				finish ();
				break;
			case "hapticFeedback":
				hapticfeedback=Pref.getBoolean(this,"hapticFeedback",true);
				break;
			case "musicWidget":
				musicWidgetEnabled=Pref.getBoolean(this,"musicWidget",true);
				View vnm = findViewById(R.id.nowplaying);
				// Enabling or disabling the now-playing view updates the touch layer over the
				// music widget.
				vnm.setEnabled(musicWidgetEnabled); // update touch layer
				break;
		}

	}

	public void onBackPressed() {
		vibrate(VIBRATOR_TIME_TAP);
		hideRecovery();
	}

	public void hideRecovery() {
		// pinPage and pinRecoveryPage are only looked up by resetPin, which is also the only place
		// that sets recoveryPin, so this check guarantees they are present.
		if (currentPage == Pages.recoveryPin) {
			currentPage = Pages.pin;
			pinPage.setVisibility(View.VISIBLE);
			pinRecoveryPage.setVisibility(View.GONE);
		}
	}

	public void resetPin() {
		clearPin();
		vibrate(VIBRATOR_TIME_TAP);
		currentPage = Pages.recoveryPin;

		if (pinPage == null)
			pinPage = findViewById(R.id.pin_page);
		if (pinRecoveryPage == null)
			pinRecoveryPage = findViewById(R.id.pin_recovery_page);
		pinPage.setVisibility(View.GONE);
		pinRecoveryPage.setVisibility(View.VISIBLE);

		TextView msg = (TextView) pinRecoveryPage.findViewById(R.id.pin_recovery_msg);
		TextView recoverycode = (TextView) pinRecoveryPage.findViewById(R.id.recoverycode);



		// The mail path needs both a stored address and a network connection; the button sends the
		// reset with that address and returns to the PIN page.
		if (mCryptoPreferences.isEmailSet() && tool.areWeOnline(getApplicationContext())){
			String email = mCryptoPreferences.getEmail();
			recoverycode.setText(email);
			recoverycode.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
			recoverycode.setTypeface(null, Typeface.BOLD);
			msg.setText(R.string.recoverPinByMail);

			Button recoverButton = (Button) pinRecoveryPage.findViewById(R.id.pin_recovery_button_recover);
			recoverButton.setVisibility(View.VISIBLE);
			recoverButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vibrate(VIBRATOR_TIME_TAP);
					new PinManager.ResetPin().execute(getApplicationContext(), email);
					pinPage.setVisibility(View.VISIBLE);
					pinRecoveryPage.setVisibility(View.GONE);
				}
			});


		} else {
			// Offline, a fresh recovery code is shown and its new PIN is stored as the emergency
			// PIN and committed at once.
			RecoveryPin recoveryPin = new RecoveryPin();
			recoverycode.setText(recoveryPin.getRecoveryPin());

			msg.setText(String.format(getString(R.string.recoverPinByCode), getString(R.string.recovery_page)));
			Log.d(TAG, "resetPinOffline");
			mCryptoPreferences.setEmergencyPin(recoveryPin.getNewPin());
			mCryptoPreferences.commit();
		}
	}

	@Override
	public void onScreenOff() {
		super.onScreenOff();
		// The wallpaper helper is null-checked because these callbacks can arrive before
		// createLockscreen builds it.
		if (mWallpaperHelper != null)
			mWallpaperHelper.onScreenOff();
	}

	@Override
	public void onScreenOn() {
		super.onScreenOn();
		if (mWallpaperHelper != null)
			mWallpaperHelper.onScreenOn();

	}

}
