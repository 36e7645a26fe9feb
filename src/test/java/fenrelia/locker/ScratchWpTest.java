package fenrelia.locker;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import fenrelia.locker.preferences.Pref;
import fenrelia.locker.powersaver.BlackMinimal;

@RunWith(RobolectricTestRunner.class)
public class ScratchWpTest {
	@Test
	public void mode2() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.sleep(0);
		BlackMinimal b = Robolectric.buildService(BlackMinimal.class).create().startCommand(0, 1).get();
		Thread.sleep(2000); ShadowLooper.idleMainLooper(); for (org.robolectric.shadows.ShadowLog.LogItem li : org.robolectric.shadows.ShadowLog.getLogs()) System.out.println("LOG " + li.tag + " " + li.msg + " " + li.throwable);
		System.out.println("ID " + app.getResources().getIdentifier("wall0", "drawable", app.getPackageName()) + " mode " + Pref.getInt(app, "LockscreenBackground", -99)); System.out.println("BG " + b.findViewById(fenrelia.locker.powersaver.R.id.background).getBackground());
	}
}
