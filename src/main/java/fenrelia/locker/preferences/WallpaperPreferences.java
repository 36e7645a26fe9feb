/*
 * An activity with no layout of its own. On first creation it opens the image picker. It decodes
 * the chosen picture, prepares it as the wallpaper on a background thread, shows a toast with the
 * result, and finishes. Each path ends in finish().
 */
package fenrelia.locker.preferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import fenrelia.locker.R;
import fenrelia.locker.WallpaperHelper;
import fenrelia.logger.Log;

/**
 * Lets the user pick a picture and prepares it as the lock screen background
 * (WallpaperHelper.prepareWallpaper writes the portrait and landscape files), then closes.
 */
public class WallpaperPreferences extends Activity {
	private static final String TAG = "WallpaperPreferences";
	static final int PICK_PICTURE = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated, so a second picker does not open while the first
		// result is still pending.
		if (savedInstanceState == null)
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		// Any other request code, a cancelled pick or a result with no URI leaves bitmap null.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (Exception | OutOfMemoryError e) {
				Log.e(TAG, "Unable to read the picture", e);
			}
		}
		// nothing picked or unreadable: the background stays as it was
		if (bitmap == null) {
			finish();
			return;
		}

		new AsyncTask<Bitmap, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Bitmap... params) {
				// Runs off the main thread. A false result is reported as a picture too large for
				// the device.
				return WallpaperHelper.prepareWallpaper(getApplicationContext(), params[0],
						getResources().getInteger(R.integer.overlaycolor));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Toast.makeText(getApplicationContext(), result ? "Done"
						: "This wallpaper is too large for this device", Toast.LENGTH_SHORT).show();
				// Finishes only after the toast, so the activity stays open while the wallpaper is
				// prepared.
				finish();
			}
		}.execute(bitmap);
	}
}
