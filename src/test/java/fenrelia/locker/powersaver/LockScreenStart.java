package fenrelia.locker.powersaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (README): plays Android's part and no more. It launches the manifest's launcher
 * activity as a launcher would, turns the screen off, starts what the app asked Android to start
 * (the lock activity, then the lock screen service), and prints what the lock screen shows.
 * Its name keeps surefire's default patterns from picking it: `mvn test -Dtest=LockScreenStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installHomeScreen(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(activityClass(launch), launch).setup();
		ShadowLooper.idleMainLooper();

		Intent hostService = shadowOf(app).getNextStartedService();
		Robolectric.buildService(serviceClass(hostService), hostService).create().startCommand(0, 1);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the screens the launch opened stay behind the lock screen
		}

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent lockActivity = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(activityClass(lockActivity), lockActivity).setup();
		ShadowLooper.idleMainLooper();

		Intent lockService = shadowOf(app).getNextStartedService();
		BlackMinimal lockScreen = (BlackMinimal) Robolectric.buildService(serviceClass(lockService), lockService)
				.create().startCommand(0, 1).get();
		app.sendStickyBroadcast(batteryStatus());
		ShadowLooper.idleMainLooper();

		System.out.println("Lock screen (" + lockService.getComponent().getClassName() + ")");
		System.out.println("  clock:   " + text(lockScreen, R.id.clock) + " " + text(lockScreen, R.id.ampm));
		System.out.println("  date:    " + text(lockScreen, R.id.data));
		System.out.println("  battery: " + text(lockScreen, R.id.battery));
	}

	/** Android always has a home screen app: a plain one, as a device without a lock screen host has. */
	private static void installHomeScreen(Application app) throws Exception {
		ComponentName home = new ComponentName("android.launcher", "android.launcher.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
	}

	/** The battery of this machine where it has one, else a full one on mains power. */
	private static Intent batteryStatus() throws Exception {
		int level = 100;
		int status = BatteryManager.BATTERY_STATUS_FULL;
		File battery = new File("/sys/class/power_supply/BAT0");
		if (new File(battery, "capacity").exists()) {
			level = Integer.parseInt(Files.readString(new File(battery, "capacity").toPath()).trim());
			String state = Files.readString(new File(battery, "status").toPath()).trim();
			status = "Charging".equals(state) ? BatteryManager.BATTERY_STATUS_CHARGING
					: "Full".equals(state) ? status : BatteryManager.BATTERY_STATUS_DISCHARGING;
		}
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	private static String text(BlackMinimal lockScreen, int id) {
		return String.valueOf(((TextView) lockScreen.findViewById(id)).getText());
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	private static Class<? extends Service> serviceClass(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
	}
}
