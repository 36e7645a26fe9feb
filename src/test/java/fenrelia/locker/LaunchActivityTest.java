/*
 * Starts the power-saver LaunchActivity with the same intent the lock screen code builds and
 * checks that the status bar setting leaves the system bars shown. It then checks that
 * WallpaperHelper.loadWallpaper gives null when the file it regenerates cannot be written.
 */
package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;

/** The lock activity's system bars and the WallpaperHelper's loading. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void statusBarSettingShown_keepsBars() {
        Pref.set(app, Pref.KEY_STATUSBAR_VISIBILITY, "1");
        // The intent comes from tool.makeLockscreenIntent with the class LockScreenBase finds,
        // just as the running app would start it.
        LaunchActivity activity = Robolectric.buildActivity(fenrelia.locker.powersaver.LaunchActivity.class,
                tool.makeLockscreenIntent(app.getPackageName(), LockScreenBase.findLaunchActivity(app))).setup().get();
        // Runs the posted work so that any change to the system UI flags has been applied before
        // it is read.
        ShadowLooper.idleMainLooper();
        // The two flags that hide the bars; both must be clear in the decor's visibility for the
        // bars to count as shown.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
        // Ends the activity through the static closeActivity().
        LaunchActivity.closeActivity();
    }

    /** The portrait file cannot be written (a folder stands in its place), so regeneration leaves none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadWallpaper_noFileAfterRegeneration_givesNull() {
        Pref.setInt(app, "LockscreenBackground", 1);
        // A directory under the file's name makes writing the regenerated picture fail; mkdirs
        // must return true, so the directory was really created here.
        assertTrue(new File(app.getFilesDir(), "LockscreenBackground").mkdirs());
        assertNull(new WallpaperHelper(app).loadWallpaper());
    }
}
