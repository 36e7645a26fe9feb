package fenrelia.locker;

import android.app.Application;

import java.io.File;

import fenrelia.logger.Log;

/**
 * The application: holds the wallpaper cache shared by the lock screen and the settings, and
 * names the log file that fenrelia.logger.Log appends to.
 */
public class LockscreenContext extends Application {
    private final BitmapCache mBitmapCache = new BitmapCache();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.setLogFile(getLogFile());
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    public File getLogFile() {
        return new File(getFilesDir(), "lockscreen.log");
    }
}
