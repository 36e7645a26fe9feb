/*
 * Tests the LockPreferences screen under Robolectric with native graphics, so bitmaps written and
 * read back carry real pixel values. open() starts StandaloneActivity, which starts
 * LockPreferences, and the test builds that activity from the recorded intent. click() and
 * choose() act on the preference list and its single-choice dialog as a user would; the tests then
 * read back SharedPreferences and summaries. Further tests cover picking or sharing a picture as
 * the background, turning the standalone service off and on, the info dialogs, and copying the log
 * file.
 */
package fenrelia.locker.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fenrelia.locker.LockScreen;
import fenrelia.locker.LockscreenContext;
import fenrelia.locker.R;
import fenrelia.locker.powersaver.BlackMinimal;
import fenrelia.locker.standalone.LockscreenHostService;
import fenrelia.locker.standalone.StandaloneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** LockPreferences as StandaloneActivity opens it (NATIVE graphics: the wallpaper pixels are real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockPreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private LockPreferences open() {
		// Only create() is needed, because StandaloneActivity starts LockPreferences while it is
		// being created.
		Activity standalone = Robolectric.buildActivity(StandaloneActivity.class).create().get();
		Intent intent = shadowOf(standalone).getNextStartedActivity();
		assertEquals(LockPreferences.class.getName(), intent.getComponent().getClassName());
		// Built from that exact intent, so whatever extras StandaloneActivity adds reach
		// LockPreferences.
		LockPreferences a = Robolectric.buildActivity(LockPreferences.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps the entry as the list does (a checkbox toggles first). */
	private static void click(LockPreferences a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// The adapter holds the Preference objects, so the row is found by key, and
		// performItemClick with that row's view runs the same handler as a tap.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// fail throws, so reaching this point means no row had the key.
		fail("no entry " + key);
	}

	private static void choose(int item) {
		// Clicks the item at this index in the list of the latest AlertDialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static String summary(LockPreferences a, String key) {
		// Throws if the entry is missing or has no summary.
		return a.findPreference(key).getSummary().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of idle and a 20 ms sleep, about ten seconds, give work on other
		// threads time to post back to the main looper; the final assert fails if the condition
		// never came true.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void assertDarkenedRed(Bitmap b) {
		int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// red under the 0x33000000 overlay: 255 * 0.8
		assertEquals(204, Color.red(pixel), 4);
		// Green stays 0 within the same tolerance; alpha 0x33 is 51/255, which is 20 percent
		// black, so red falls from 255 to 204.
		assertEquals(0, Color.green(pixel), 4);
	}

	@Test
	public void showsItsEntriesWithTheStandaloneOnes() {
		LockPreferences a = open();
		// The key is the failure message, naming the missing entry.
		for (String key : new String[]{"standalone", "key_standalone_enabled", "key_standalone_notification_persistent",
				"LockscreenBackground", "statusBarVisibility", "screenOrientation", "ClockFormat", "DelayOnStart",
				"hapticFeedback", "features", "musicWidget", "knockOff", "notifications", "disableSystemLockScreen",
				"SecurityPanel", "getSL", "info"})
			assertNotNull(key, a.findPreference(key));
		// flags of this app, no torch, no calendar, no notification plugin installed
		for (String key : new String[]{"developerCategory", "calendarsCategory", "torchShortcut",
				"NotificationSettings", "notificationsWakeup"})
			assertNull(key, a.findPreference(key));

		ListAdapter adapter = a.getListView().getAdapter();
		// info must be the last row of the list.
		assertEquals("info", ((Preference) adapter.getItem(adapter.getCount() - 1)).getKey());
		// Summaries of the defaults before any choice.
		assertEquals("Hidden", summary(a, "statusBarVisibility"));
		assertEquals("Automatic", summary(a, "ClockFormat"));
		assertEquals("Portrait", summary(a, "screenOrientation"));
		assertEquals("None", summary(a, "DelayOnStart"));
		assertEquals("Disabled", summary(a, "SecurityPanel"));
	}

	@Test
	public void choicesAreStoredAndShownAsSummaries() {
		LockPreferences a = open();
		// Indexes into each dialog's list: statusBarVisibility 1, ClockFormat 2, screenOrientation
		// 2 and DelayOnStart 3.
		click(a, "statusBarVisibility");
		choose(1);
		click(a, "ClockFormat");
		choose(2);
		click(a, "screenOrientation");
		choose(2);
		click(a, "DelayOnStart");
		choose(3);

		SharedPreferences sp = Pref.getSharedPreferences(app);
		// The first three are stored as strings and DelayOnStart as an int: its index 3 stores 30
		// and shows "30 seconds", and orientation index 2 stores the landscape constant as a
		// string.
		assertEquals("1", sp.getString("statusBarVisibility", null));
		assertEquals("2", sp.getString("ClockFormat", null));
		assertEquals("" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sp.getString("screenOrientation", null));
		assertEquals(30, sp.getInt("DelayOnStart", -1));
		assertEquals("Always visible", summary(a, "statusBarVisibility"));
		assertEquals("24 hours", summary(a, "ClockFormat"));
		assertEquals("Landscape", summary(a, "screenOrientation"));
		assertEquals("30 seconds", summary(a, "DelayOnStart"));
	}

	/** A build with every entry of the "features" category off, so init() takes the category away. */
	public static class NoFeaturesBuild extends LockPreferences {
		/**
		 * Built on the first call and reused by every later one.
		 */
		private Resources flags;

		@Override
		public Resources getResources() {
			if (flags == null) {
				Resources r = super.getResources();
				// Uses the same assets, metrics and configuration as the real resources, so only
				// getBoolean differs.
				flags = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
					@Override
					public boolean getBoolean(int id) {
						// False for the three feature flags; every other id gets its real value.
						return id != R.bool.music_control && id != R.bool.knockOff && id != R.bool.notifications
								&& super.getBoolean(id);
					}
				};
			}
			return flags;
		}
	}

	@Test
	public void orientationChoiceWithoutTheFeaturesCategoryIsStoredAndShown() {
		// Built directly with both boolean extras set rather than through open(), which would
		// start plain LockPreferences.
		Intent intent = new Intent(app, NoFeaturesBuild.class).putExtra("fromSmartLocker", true).putExtra("standalone", true);
		LockPreferences a = Robolectric.buildActivity(NoFeaturesBuild.class, intent).setup().get();
		assertNull(a.findPreference("features"));
		click(a, "screenOrientation");
		// Index 0 stores SCREEN_ORIENTATION_SENSOR as a string and shows Automatic even with the
		// features category gone.
		choose(0);
		assertEquals("" + ActivityInfo.SCREEN_ORIENTATION_SENSOR, Pref.getSharedPreferences(app).getString("screenOrientation", null));
		assertEquals("Automatic", summary(a, "screenOrientation"));
	}

	private File redPicture() throws Exception {
		File picture = new File(app.getCacheDir(), "picked.png");
		// 300x200 and filled with red, so a darkened pixel is easy to check anywhere in the
		// picture.
		Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return picture;
	}

	@Test
	public void pickedPictureBecomesTheLockScreenBackground() throws Exception {
		File picture = redPicture();
		LockPreferences a = open();
		click(a, "LockscreenBackground");
		choose(1); // pick a picture
		// The picker was started for result, and the shadow records it.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Hands back the file's URI as the picker's result.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // darken it
		// Saving happens off the main thread and ends with a "Done" toast.
		waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));

		Bitmap portrait = BitmapFactory.decodeFile(new File(app.getFilesDir(), "LockscreenBackground").getPath());
		Bitmap landscape = BitmapFactory.decodeFile(new File(app.getFilesDir(), "LandscapeBackground").getPath());
		// Two files are written, one taller than wide and one wider than tall, and both are
		// darkened red.
		assertTrue(portrait.getHeight() > portrait.getWidth());
		assertTrue(landscape.getWidth() > landscape.getHeight());
		assertDarkenedRed(portrait);
		assertDarkenedRed(landscape);

		// A new service, only created, loads the saved background into its background view, which
		// waitFor gives time to finish.
		LockScreen lock = Robolectric.buildService(BlackMinimal.class).create().get();
		View background = lock.findViewById(fenrelia.locker.powersaver.R.id.background);
		waitFor(() -> background.getBackground() instanceof BitmapDrawable);
		assertDarkenedRed(((BitmapDrawable) background.getBackground()).getBitmap());
	}

	@Test
	public void sharedImageBecomesTheBackgroundAndTheScreenCloses() throws Exception {
		File picture = redPicture();
		// the media store that shares the image: its row names the file
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
				row.addRow(new Object[]{picture.getPath()});
				return row;
			}

			@Override
			public boolean onCreate() { return true; }
			@Override
			public String getType(Uri uri) { return "image/png"; }
			@Override
			public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// The URI's authority is "media", matching the provider registered above.
		Intent share = new Intent(LockPreferences.INTENT_SETWALLPAPER, Uri.parse("content://media/external/images/media/7"));
		LockPreferences a = Robolectric.buildActivity(LockPreferences.class, share).setup().get();
		waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
		// The shared picture is saved and the activity finishes itself; the corner pixel is still
		// strongly red, though darkened, with no green.
		assertTrue(a.isFinishing());
		int pixel = BitmapFactory.decodeFile(new File(app.getFilesDir(), "LockscreenBackground").getPath()).getPixel(5, 5);
		assertTrue(Color.red(pixel) > 100 && Color.green(pixel) == 0);
	}

	@Test
	public void standaloneOffStopsTheServiceOnStoresTheLockIntent() throws Exception {
		LockPreferences a = open();
		// Turning it off stops LockscreenHostService, clears the stored lock screen and stores
		// KEY_STANDALONE as false; the default of true in the read makes a missing key fail.
		click(a, "key_standalone_enabled"); // off
		assertEquals(LockscreenHostService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(new CryptoPreferences(app).isLockScreenSet());
		assertFalse(Pref.getBoolean(app, Pref.KEY_STANDALONE, true));

		click(a, "key_standalone_enabled"); // on
		// Turning it on starts the service again and stores a lock URI.
		assertEquals(LockscreenHostService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		CryptoPreferences crypto = new CryptoPreferences(app);
		assertTrue(crypto.isLockScreenSet());
		// The stored URI parses back into an intent for the powersaver LaunchActivity; the default
		// of false below makes a missing key fail.
		assertEquals(fenrelia.locker.powersaver.LaunchActivity.class.getName(),
				Intent.parseUri(crypto.getLockScreenUri(), 0).getComponent().getClassName());
		assertTrue(Pref.getBoolean(app, Pref.KEY_STANDALONE, false));
	}

	@Test
	public void infoShowsTheVersionAndOpensCreditsAndLicences() throws Exception {
		LockPreferences a = open();
		click(a, "info");
		Dialog info = ShadowDialog.getLatestDialog();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The version line starts with the versionName that the package manager reports.
		assertTrue(((TextView) info.findViewById(R.id.infoversion)).getText().toString().startsWith("Version: " + version));

		// The positive button opens the Credits dialog.
		info.findViewById(R.id.positiveButton).performClick();
		Dialog credits = ShadowDialog.getLatestDialog();
		assertEquals("Credits", ((TextView) credits.findViewById(R.id.title)).getText().toString());

		// The neutral button opens the licence text, and its negative button closes it.
		info.findViewById(R.id.neutralButton).performClick();
		Dialog licences = ShadowDialog.getLatestDialog();
		String text = ((TextView) licences.findViewById(R.id.message)).getText().toString();
		assertTrue(text.contains("Apache License, Version 2.0"));
		assertTrue(text.contains("Bitstream"));
		licences.findViewById(R.id.negativeButton).performClick();
		assertFalse(licences.isShowing());
	}

	@Test
	public void longPressOnTheLastEntryCopiesTheLogFile() throws Exception {
		// The application is cast to LockscreenContext to get its log file.
		File log = ((LockscreenContext) app).getLogFile();
		Files.write(log.toPath(), "a log line\n".getBytes());
		// The copy's expected path: a hidden folder on external storage, with a file named after
		// the package.
		File copy = new File(Environment.getExternalStorageDirectory(), ".smartlauncher/" + app.getPackageName() + ".log");
		LockPreferences a = open();
		ListView list = a.getListView();
		int last = list.getAdapter().getCount() - 1;

		// A long press on the second-to-last row copies nothing; on the last row the copy appears
		// and begins with the log's content.
		list.getOnItemLongClickListener().onItemLongClick(list, null, last - 1, 0);
		assertFalse(copy.exists());
		list.getOnItemLongClickListener().onItemLongClick(list, null, last, 0);
		assertTrue(new String(Files.readAllBytes(copy.toPath())).startsWith("a log line\n"));
	}
}
