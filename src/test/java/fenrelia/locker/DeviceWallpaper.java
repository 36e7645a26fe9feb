package fenrelia.locker;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android's part in the tests: the device's home screen wallpaper, a plain picture (no live
 * wallpaper). Robolectric 4.18.1's own WallpaperManager shadow names Android 16 classes that the
 * SDK 35 runtime lacks, so WallpaperManager cannot load with it: robolectric.properties puts this
 * one in its place.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {
	/** The picture's size, which tells it apart from the app's own backgrounds. */
	public static final int WIDTH = 123, HEIGHT = 77;

	@Implementation
	protected Drawable getDrawable() {
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF2050C0);
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), picture);
	}

	@Implementation
	protected WallpaperInfo getWallpaperInfo() {
		return null;
	}
}
