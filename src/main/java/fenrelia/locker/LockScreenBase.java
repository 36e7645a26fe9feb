package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

/**
 * A Service that shows the lock screen as a full screen window above the lock and the other
 * apps. Subclasses build it in createLockscreen(), called once when the service is created; the
 * window and everything registered here go away in finish() and onDestroy().
 */
@SuppressLint("NewApi")
public abstract class LockScreenBase extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "LockScreenBase";

	public View mainView;
	protected Handler mHandler = new Handler();
	protected tool.SimpleDisplayMetric mSimpleDisplayMetrics;
	/**
	 * True until the lock screen has been unlocked once on this device (Pref.KEY_UNLOCKED_ONCE).
	 */
	protected boolean displayNotSupportedDeviceAlert;

	private WindowManager mWindowManager;
	private View statusBarBlocker;

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
				onScreenOn();
			else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
				onScreenOff();
		}
	};

	/**
	 * Builds the lock screen: called once, when the service is created.
	 */
	protected abstract void createLockscreen();

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate()");
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mSimpleDisplayMetrics = new tool.SimpleDisplayMetric(this);
		displayNotSupportedDeviceAlert = !Pref.getBoolean(this, Pref.KEY_UNLOCKED_ONCE, false);

		createLockscreen();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		Pref.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The window was shown in onCreate; a further start shows no second one.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static int windowType() {
		return tool.atLeast(26) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	}

	/**
	 * Inflates the layout with this service as the views' Context and shows it full screen above
	 * the lock and the other apps, in the orientation of getTargetOrientation. Status bar setting
	 * 0 hides the status bar, as in LaunchActivity.
	 */
	protected void createMainWindow(int layoutResId) {
		mainView = LayoutInflater.from(this).cloneInContext(this).inflate(layoutResId, null);
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		if (Pref.getInt(this, Pref.KEY_STATUSBAR_VISIBILITY, 0) == 0)
			flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				windowType(), flags, PixelFormat.TRANSLUCENT);
		lp.screenOrientation = getTargetOrientation(this);
		mWindowManager.addView(mainView, lp);
	}

	/**
	 * Keeps the status bar from being pulled down: a transparent window over it takes its
	 * touches.
	 */
	protected void lockStatusBar() {
		if (statusBarBlocker != null || mSimpleDisplayMetrics.statusBarHeight == 0)
			return;
		statusBarBlocker = new View(this);
		statusBarBlocker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, mSimpleDisplayMetrics.statusBarHeight,
				windowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSPARENT);
		lp.gravity = Gravity.TOP;
		mWindowManager.addView(statusBarBlocker, lp);
	}

	public View findViewById(int id) {
		return mainView.findViewById(id);
	}

	/**
	 * Removes the windows and stops the service.
	 */
	public void finish() {
		Log.d(TAG, "finish()");
		removeWindows();
		stopSelf();
	}

	private void removeWindows() {
		if (mainView != null && mainView.getParent() != null)
			mWindowManager.removeView(mainView);
		if (statusBarBlocker != null) {
			if (statusBarBlocker.getParent() != null)
				mWindowManager.removeView(statusBarBlocker);
			statusBarBlocker = null;
		}
	}

	public void onScreenOn() {
	}

	public void onScreenOff() {
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		Pref.getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		unregisterReceiver(screenReceiver);
		mHandler.removeCallbacksAndMessages(null);
		removeWindows();
		super.onDestroy();
	}

	/**
	 * The class name of this package's activity that extends fenrelia.locker.LaunchActivity, as
	 * the manifest declares it; null when there is none.
	 */
	public static String findLaunchActivity(Context ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS);
			if (pi.activities != null) {
				for (ActivityInfo ai : pi.activities) {
					try {
						if (LaunchActivity.class.isAssignableFrom(Class.forName(ai.name, false, ctx.getClassLoader())))
							return ai.name;
					} catch (ClassNotFoundException e) {
						Log.w(TAG, "findLaunchActivity: no class " + ai.name);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "findLaunchActivity", e);
		}
		return null;
	}

	/**
	 * The screenOrientation preference (an ActivityInfo constant, portrait by default) when the
	 * lock screen may rotate; portrait otherwise.
	 */
	public static int getTargetOrientation(Context ctx) {
		if (ctx.getResources().getBoolean(R.bool.rotable))
			return Pref.getInt(ctx, Pref.KEY_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
