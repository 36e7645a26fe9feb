/*
 * Lockscreen settings screen built on PreferenceActivity from the pref_lock XML, then pruned
 * according to resource booleans and which plugin packages are installed. onCreate picks a theme,
 * handles an incoming set-wallpaper intent, calls init to wire checkboxes and summaries, and
 * overlays a custom title bar whose padding is fixed after layout. Values are read and written
 * through Pref. A shared-preference listener, registered in onResume and removed in onPause,
 * drives refreshSummaries so summaries follow each change. Taps on other entries are routed by key
 * in onPreferenceTreeClick to dialogs or other activities, and chosen wallpaper bitmaps pass
 * through startAsyncWallpaper into the AsyncSetWallpaper task.
 */
package fenrelia.locker.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenrelia.library.MaterialDialogBuilder;
import fenrelia.library.tool;
import fenrelia.locker.CalendarHelper;
import fenrelia.locker.LockScreenBase;
import fenrelia.locker.LockscreenContext;
import fenrelia.locker.R;
import fenrelia.locker.Torch;
import fenrelia.locker.WallpaperHelper;
import fenrelia.locker.standalone.LockscreenHostService;
import fenrelia.logger.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Lockscreen settings.
 */
@SuppressLint("InflateParams")
public class LockPreferences extends PreferenceActivity {
	/** package of the extra tools plugin */
	public final static String PLUGIN_EXTRA = "fenrelia.smartlauncher.extratool";
	/** package of the notification plugin */
	public final static String PLUGIN_NOTIFICATION = "fenrelia.smartlauncher.notifier";

	/**
	 * Request code for the MediaStore ACTION_PICK chooser used from API 19 on; onActivityResult
	 * decodes its result through decodeUri rather than getPath.
	 */
	static final int SELECT_PICTURE_KITKAT = 18;

	/**
	 * Tag used by the log calls in this class.
	 */
	protected static final String TAG = "LockPreferences";

	/**
	 * Stays true unless the fromSmartLocker extra is set. It selects the wallpaper theme, white
	 * title text and translucent bars, and it skips icon tinting.
	 */
	private boolean translucent = true;
	/**
	 * Read from the launching intent's extras in onCreate. It also turns off translucent and
	 * enables the slide-out animation on back.
	 */
	private boolean fromSmartLocker = false;
	/**
	 * Set from the "standalone" extra. When false, the standalone-only entries are removed; when
	 * true, the title bar back arrow becomes a launcher icon.
	 */
	private boolean standalone = false;

	/**
	 * Created in onCreate and released in onDestroy. It holds the PIN state and lockscreen mode
	 * used by the standalone toggle and the SecurityPanel summary.
	 */
	CryptoPreferences mCryptoPreferences;

	/**
	 * Intent action under which another app hands an image URI to be set as the lockscreen
	 * background. onCreate handles it, and AsyncSetWallpaper finishes the activity afterwards.
	 */
	public final static String INTENT_SETWALLPAPER = "fenrelia.smartlauncher.setWallpaper";

	/**
	 * Request code whose result carries the bitmap itself in the "data" extra.
	 */
	static final int RETCODE_PICK_CUSTOM_PICTURE = 16;
	/**
	 * Request code for the ACTION_GET_CONTENT picker used below API 19; its URI is turned into a
	 * file path by getPath.
	 */
	static final int SELECT_PICTURE = 17;

	/**
	 * Values stored under "LockscreenBackground"; getScreenModeTitle maps each one to its dialog
	 * label.
	 */
	public static final int BACKGROUND_MODE_DEFAULT = 0;
	public static final int BACKGROUND_MODE_CUSTOM = 1;
	public static final int BACKGROUND_MODE_AS_HOME = 2;
	public static final int BACKGROUND_MODE_TRANSPARENT = 3;
	
	public static final int STATUSBAR_HIDDEN = 0;
	public static final int STATUSBAR_VISIBLE = 1;
	

	/**
	 * Lists three of the four modes; TRANSPARENT is not included.
	 */
	public static int backgroundModes[] = {BACKGROUND_MODE_DEFAULT, BACKGROUND_MODE_AS_HOME, BACKGROUND_MODE_CUSTOM};


	/**
	 * Full-size layer inserted into the decor view. With fitsSystemWindows set, its padding
	 * reports the system bar insets, which setFitSystemWindow copies onto the list and the title
	 * bar.
	 */
	FrameLayout fl;
	/**
	 * Inflated in addTitleBar; its measured height becomes the top padding of the list.
	 */
	private RelativeLayout titlebar;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Starts a named timer; the getLap calls below log the elapsed time at each stage of
		// onCreate.
		Log.Meter.start("LockPreferences");


		// Must exist before init and refreshSummaries run, because they ask it whether a PIN is
		// set.
		mCryptoPreferences = new CryptoPreferences( this.getBaseContext());

		
		
		// Shared-image path: the URI is resolved to a file path through MediaStore and the bitmap
		// is loaded with its rotation fixed. The task gets only two parameters, so the default
		// overlay color applies. Any failure is logged and the screen opens normally.
		try {
			if (INTENT_SETWALLPAPER.equals(getIntent().getAction())) {

				Uri originalUri = getIntent().getData();


				try {
					String selectedImagePath = getPath(originalUri);
					Bitmap bitmap = tool.fixRotationBitmap(selectedImagePath);

					new AsyncSetWallpaper().execute(this, bitmap);

				} catch (Exception e) {
					Log.e(TAG, "onActivityResult() error ", e.fillInStackTrace());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreate error", e.fillInStackTrace());
		}
		Log.Meter.getLap("LockPreferences", "wallpaper");

		try {
			// Defaults to false when the intent carries no extras.
			fromSmartLocker = (getIntent().getExtras()==null) ? false : getIntent().getExtras().getBoolean("fromSmartLocker",false);
		} catch (NullPointerException e) {
			fromSmartLocker = false;
		}

		try {
			standalone = (getIntent().getExtras()==null) ? false : getIntent().getExtras().getBoolean("standalone",false);
		} catch (NullPointerException e) {
			standalone = false;
		}

		// Opening from SmartLocker forces the opaque light theme.
		if (fromSmartLocker)
			translucent=false;

		// setTheme must run before super.onCreate, or the theme does not reach the views created
		// there. Translucent, non-standalone launches get a wallpaper theme; the others get a
		// light one. Each is picked per API level: Material from 21, Holo from 14, otherwise the
		// base theme.
		if(translucent && !standalone) {
			if(tool.atLeast(21))
				setTheme(android.R.style.Theme_Material_Wallpaper_NoTitleBar);
			else if(tool.atLeast(14))
				setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar);
			else
				setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);

		} else {
			if(tool.atLeast(21))
				setTheme(android.R.style.Theme_Material_Light_NoActionBar);
			else if(tool.atLeast(14))
				setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
			else
				setTheme(android.R.style.Theme_Light_NoTitleBar);

		}
		super.onCreate(savedInstanceState);

		// Every removePref and findPreference call below works on the hierarchy loaded here.
		addPreferencesFromResource(R.xml.pref_lock);

		if(tool.atLeast(14)) {
			if (getResources().getBoolean(R.bool.nextEvent)) {
				// This instance is constructed but not added to any screen; init adds its own
				// instance into calendarsCategory.
				new CalendarSelectionPreference(this,"pref_calendar_selected",getString(R.string.pref_calendar_selected_title)).setKey("pref_calendar_selected");
			} else {
				removePref("calendarsCategory");
			}
		}

		// Standalone-only entries disappear when the screen was not launched standalone.
		if (!standalone) {
			removePref("standalone");
			removePref("getSL");
		}
		// make the list and its parent transparent
		setBackgroundColor(getListView(), Color.TRANSPARENT);


		// Translucent mode shows the preferences over the wallpaper on a semi-transparent black
		// decor background; otherwise only the status bar is made translucent.
		if (translucent) {

			tool.setTranslucentBars(getWindow(), getWindow().getDecorView(), getWindow().getDecorView());

			// and we paint it with that #88 black
			getWindow().getDecorView().setBackgroundColor(0x88000000);

		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		Log.Meter.getLap("LockPreferences", "pre init");
		// init needs both the XML hierarchy and mCryptoPreferences, so it runs after both are
		// ready.
		init();
		Log.Meter.getLap("LockPreferences", "post init");

		// Custom titlebar

		if (tool.atLeast(14)) {
			// The frame goes in just below the decor view's last child. addTitleBar later appends
			// the title bar above everything.
			fl = new FrameLayout(this);
			fl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			((ViewGroup) getWindow().getDecorView()).addView(fl, ((ViewGroup) getWindow().getDecorView()).getChildCount() - 1);

			// Makes the frame pad itself by the system bar insets, which setFitSystemWindow reads
			// later.
			fl.setFitsSystemWindows(true);


			addTitleBar();

			// Posted so it runs after the first layout pass. Before layout, getHeight on the title
			// bar returns zero and the frame has not yet received its insets.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					setFitSystemWindow();
				}
			};
			fl.post(run);
		}


		ListView listView = getListView();
		// Long-pressing the last row of the list exports the app log.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// position is zero-based, so position + 1 equal to the adapter count means the
				// last row.
				if ((position + 1) == parent.getAdapter().getCount()) {
					// The destination is a hidden folder on external storage, with the file named
					// after the package.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.smartlauncher/" + getPackageName() + ".log";
					File dst = new File(path);
					// A ClassCastException means the application object is not a
					// LockscreenContext. Both failure paths log and still consume the long press.
					try {
						tool.copyFile(((LockscreenContext) getApplicationContext()).getLogFile(),dst);
					} catch (ClassCastException e) {
						Log.e(TAG, "Errore nel copiare il file di log!");
						e.printStackTrace();
						return true;
					} catch (IOException e) {
						Log.e(TAG, "Errore nel copiare il file di log!");
						e.printStackTrace();
						return true;
					}

					if (tool.atLeast(23)) {
						Toast.makeText(getBaseContext(), "Please go to " + dst.getAbsolutePath(), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+dst.getAbsolutePath()));
						startActivity(Intent.createChooser(intent, "Share log file..."));
					}
				}

				return true;
			}
		});

		// Icons are tinted only in the opaque light theme.
		if (!translucent)
			colorIcons();

		Log.Meter.getLap("LockPreferences", "fine");
	}

	/**
	 * Also paints the direct parent, so the list container shows no background of its own. The
	 * instanceof check skips a parent that is not a View.
	 */
	private void setBackgroundColor(View v, int color) {
		v.setBackgroundColor(color);
		if (v.getParent()!=null && v.getParent() instanceof View) {
			((View) v.getParent()).setBackgroundColor(color);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item closes the screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity. The slide animation then replaces the default transition
		// only when the screen was opened from SmartLocker outside standalone mode.
		super.onBackPressed();
		if (!fromSmartLocker || standalone) return;

		overridePendingTransition(R.anim.from_left_to_center, R.anim.from_center_to_right);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Summaries are rebuilt on every resume, because changes made while paused are not heard
		// by the unregistered listener.
		refreshSummaries(null);
		SharedPreferences sp = Pref.getSharedPreferences(this);
		// Pairs with the unregister in onPause, so the listener runs only while the screen is in
		// front.
		sp.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = Pref.getSharedPreferences(this);
		sp.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
	}

	/**
	 * This method opens SL notification settings
	 * @param mContext
	 */
	private void notificationSettings(Context mContext) {
		// Opens the notification plugin's settings by explicit class name; a missing plugin or
		// activity is only logged.
		try {
			mContext.startActivity(new Intent()
					.setClassName(PLUGIN_NOTIFICATION, PLUGIN_NOTIFICATION+".NotificationSettings"));
		} catch (Exception e) {
			Log.e("notificationSettings", "Error starting notification settings", e.fillInStackTrace());
		}
	}

	private void getSL() {
		try {
			// Opens the Play Store listing with this package name passed as the referrer source;
			// when no app handles market URIs, a toast says so.
			startActivity(new Intent().setData(Uri.parse("market://details?id=fenrelia.flowerfree&referrer=utm_source%3D"+getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			Log.w(TAG, "Play Store not available");
			Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onDestroy() {
		// Releases the crypto preferences before the activity is torn down.
		mCryptoPreferences.destroy();
		super.onDestroy();
	}

	/**
	 * Add custom titlebar
	 */
	void addTitleBar() {

		// Inflated with a null parent, so the layout params are set by hand below.
		titlebar = (RelativeLayout) getLayoutInflater().inflate(R.layout.pref_title, null);

		TextView title = (TextView) titlebar.findViewById(R.id.title);

		// Colors follow the theme picked in onCreate: a faint white bar with white text over the
		// wallpaper, or the title colors from resources on the light theme.
		if (translucent) {
			titlebar.findViewById(R.id.actionBar).setBackgroundColor(0x20FFFFFF);
			title.setTextColor(Color.WHITE);
		} else {
			titlebar.setBackgroundResource(R.color.titleBackground);
			title.setTextColor(getResources().getColor(R.color.titleColor));
		}

		// Takes fl's current top inset; setFitSystemWindow repeats this after layout, once the
		// inset is known.
		titlebar.setPadding(titlebar.getPaddingLeft(), fl.getPaddingTop(), titlebar.getPaddingRight(), titlebar.getPaddingBottom());

		titlebar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Standalone mode shows the launcher icon in place of the back arrow and clears its click
		// handler, so it no longer acts as back.
		if (standalone) {
			ImageView imageView = (ImageView) titlebar.findViewById(R.id.back);
			int padding = tool.dpToPx(8);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.ic_launcher);
			imageView.setOnClickListener(null);
		}

		((ViewGroup) getWindow().getDecorView()).addView(titlebar, ((ViewGroup) getWindow().getDecorView()).getChildCount());
	}

	/**
	 * Runs once, posted from onCreate after the first layout.
	 */
	private void setFitSystemWindow() {

		ListView list = getListView();

		// The list's horizontal padding is dropped; the insets are applied to its parent instead.
		list.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		View listparent =(View) list.getParent();
		if (listparent==null) listparent=list;

		// Worked example: a 56 px title bar and a 24 px top inset give the list parent 80 px of
		// top padding, so the first row starts below the overlaid bar. The side and bottom insets
		// are added to the padding the parent already had.
		listparent.setPadding(listparent.getPaddingLeft() + fl.getPaddingLeft(),
				titlebar.getHeight() + fl.getPaddingTop(),
				listparent.getPaddingRight() + fl.getPaddingRight(),
				listparent.getPaddingBottom() + fl.getPaddingBottom());


		// The title bar gets the top inset as padding, so its content sits below the status bar.
		titlebar.setPadding(titlebar.getPaddingLeft(), fl.getPaddingTop(), titlebar.getPaddingRight(), titlebar.getPaddingBottom());
	}

	/**
	 * Public and taking a View, the signature a layout onClick attribute requires; it delegates to
	 * onBackPressed.
	 */
	public void onBack(View v) {
		onBackPressed();
	}

	/**
	 * Initialize custom display with lockscreen preferences
	 */
	public void init() {


		// Each feature is gated by a resource boolean. A feature that is switched off is removed
		// from the hierarchy rather than disabled.
		if (!getResources().getBoolean(R.bool.customBackground))
			removePref("LockscreenBackground");

		if (getResources().getBoolean(R.bool.is_large_screen)) {
			removePref("disableSystemLockScreen");
		}


		// The developer category is removed unconditionally.
		removePref("developerCategory");

		// calendarsCategory must exist in the XML at this point; a null category would throw on
		// addPreference.
		if (tool.atLeast(14) && getResources().getBoolean(R.bool.nextEvent)) {
			PreferenceCategory pc = (PreferenceCategory) findPreference("calendarsCategory");
			CalendarSelectionPreference csp = new CalendarSelectionPreference(this,
					"pref_calendar_selected",
					getString(R.string.pref_calendar_selected_title));
			pc.addPreference(csp);
		} else {
			removePref("calendarsCategory");
			removePref("pref_calendar_selected");
		}

		// Pattern used by the checkboxes below: the value is read from Pref with an explicit
		// default, shown with setChecked, and written back by the listener.
		CheckBoxPreference hapticFeedback = (CheckBoxPreference) findPreference("hapticFeedback");
		boolean bhapticfeedback = Pref.getBoolean(this, "hapticFeedback", true);
		hapticFeedback.setChecked(bhapticfeedback);
		// Returning false stops the framework from persisting the change itself. The listener
		// stores the value through Pref and ticks the box by hand.
		hapticFeedback.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = (Boolean) newValue;
				Pref.set(LockPreferences.this, "hapticFeedback",value );
				((CheckBoxPreference) preference).setChecked(value);
				return false;
			}
		});


		if( (!getResources().getBoolean(R.bool.music_control)))
			removePref("musicWidget");
		else {

			CheckBoxPreference preference = (CheckBoxPreference) findPreference("musicWidget");
			// Defaults to on exactly when the notification plugin is installed.
			boolean status = Pref.getBoolean(this, "musicWidget", tool.isInstalled(getBaseContext(), PLUGIN_NOTIFICATION));
			preference.setChecked(status);
			preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean value = (Boolean) newValue;
					// Enabling without the plugin opens its store page and leaves the box
					// unchanged; any other change is stored.
					if (value && !tool.isInstalled(getBaseContext(), PLUGIN_NOTIFICATION)) {
						try {
							startActivity(new Intent().setData(Uri.parse("market://details?id="+PLUGIN_NOTIFICATION)));
						} catch (ActivityNotFoundException anfe) {
							Log.w(TAG, "Play Store not available");
							Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Pref.set(LockPreferences.this, "musicWidget", value);
						((CheckBoxPreference) preference).setChecked(value);
					}
					return false;
				}
			});
		}

		if (!getResources().getBoolean(R.bool.knockOff)) {
			removePref("knockOff");
		} else {
			CheckBoxPreference preference = (CheckBoxPreference) findPreference("knockOff");
			// Checked once, when init runs, so a plugin installed while the screen is open is not
			// seen until init runs again.
			final boolean extraInstalled = tool.isInstalled(getBaseContext(), PLUGIN_EXTRA);
			boolean status = Pref.getBoolean(this, "knockOff", false); 
			preference.setChecked(status);

			preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean openedStore = false;
					boolean value = (Boolean) newValue;
					if (value && !extraInstalled) {
						try {
							startActivity(new Intent().setData(Uri.parse("market://details?id="+ PLUGIN_EXTRA)));
							openedStore = true;
						} catch (ActivityNotFoundException anfe) {
							Log.w(TAG, "Play Store not available");
							Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Pref.set(LockPreferences.this, "knockOff", value);
						((CheckBoxPreference) preference).setChecked(value);
						openedStore = false;
					}
					// True only when the store was opened, letting the framework apply that
					// change. On the stored path the box was already set by hand, and false is
					// returned.
					return openedStore;
				}
			});
		}

		if (!getResources().getBoolean(R.bool.rotable)) {
			removePref("screenOrientation");
		} else {
			Preference preference = findPreference("screenOrientation");
			// Auto, portrait and landscape labels, matching the values below by position.
			String items[] = new String[]{getString(R.string.screenOrientationAuto), getString(R.string.screenOrientationPortrait), getString(R.string.screenOrientationLandscape) };
			int screenrotation = Pref.getInt(this, "screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// They must stay in the same order as items here and as values in screenOrientation().
			int values[] = new int[]{ActivityInfo.SCREEN_ORIENTATION_SENSOR,
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
			// Example: a stored SCREEN_ORIENTATION_LANDSCAPE sits at position 2 of values, so the
			// summary becomes the landscape label.
			int selector = tool.getIndex(values, screenrotation);
			
			preference.setSummary(items[selector]);
		}


		// Shown only when the resource allows it and Torch.hasFlash reports a flash. The listener
		// returns true, so the framework also persists the value.
		if (getResources().getBoolean(R.bool.torch_shortcut) && Torch.hasFlash(this)) {
			CheckBoxPreference torchShortcut = (CheckBoxPreference) findPreference("torchShortcut");
			boolean status = Pref.getBoolean(this, "torchShortcut", true); 
			torchShortcut.setChecked(status);
			torchShortcut.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					((CheckBoxPreference) preference).setChecked((Boolean) newValue);
					Pref.set(LockPreferences.this, "torchShortcut", (Boolean) newValue);
					return true;
				}
			});
		} else {
			removePref("torchShortcut");
		}

		if (!getResources().getBoolean(R.bool.securitySystem)) {
			removePref("SecurityPanel");
		} else {
			// This summary is overwritten by refreshSummaries(null) at the end of init, which goes
			// by mCryptoPreferences.isPinSet rather than this flag.
			if (Pref.getBoolean(this, Pref.KEY_SECURITYSYSTEM, false)) {
				findPreference("SecurityPanel").setSummary("Enabled");
			} else {
				findPreference("SecurityPanel").setSummary("Disabled");
			}
		}

		// With notifications off, musicWidget is removed too, even if the music_control branch
		// kept it; removePref ignores keys that are already gone.
		if (!getResources().getBoolean(R.bool.notifications)) {
			removePref("notifications");
			removePref("NotificationSettings");
			removePref("notificationsWakeup");
			removePref("musicWidget");

		} else {

			CheckBoxPreference preference = (CheckBoxPreference) findPreference("notifications");

			// Without the plugin, the dependent entries are removed and the box shows unchecked
			// with an error summary. Any tap only opens the store page, and returning false keeps
			// the box unchecked.
			if (!tool.isInstalled(this, PLUGIN_NOTIFICATION)) {

				removePref("NotificationSettings");
				removePref("notificationsWakeup");
				
				preference.setSummary(R.string.notificationsError); 
				preference.setChecked(false);
				preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try {
							startActivity(new Intent().setData(Uri.parse("market://details?id=" + PLUGIN_NOTIFICATION)));
						} catch (ActivityNotFoundException anfe) {
							Log.w(TAG, "Play Store not available");
							Toast.makeText(getBaseContext(), "Play Store not available.", Toast.LENGTH_SHORT).show();
						}

						return false;
					}
				});



			} else {
				// With the plugin installed, notifications default to on and wake-up defaults to
				// off.
				boolean status = Pref.getBoolean(this, "notifications", true);
				preference.setChecked(status);
				preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						((CheckBoxPreference) preference).setChecked((Boolean) newValue);
						Pref.set(LockPreferences.this, "notifications", (Boolean) newValue);
						
						// Turning notifications on also sends the user to grant the plugin its
						// access.
						if ( (Boolean) newValue)
							requestNotificationPermission();
						
						return true;
					}
				});
				
				CheckBoxPreference preferenceWakeUp = (CheckBoxPreference) findPreference("notificationsWakeup");
				status = Pref.getBoolean(this, "notificationsWakeup", false); 
				preferenceWakeUp.setChecked(status);
				preferenceWakeUp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						((CheckBoxPreference) preference).setChecked((Boolean) newValue);
						Pref.set(LockPreferences.this, "notificationsWakeup", (Boolean) newValue);
						return true;
					}
				});
			}
		}

		// After all removals, the features category is dropped if nothing is left in it.
		if (((PreferenceCategory) findPreference("features")).getPreferenceCount() == 0) {
			removePref("features");
		}
		// Fills in every summary once the hierarchy is final.
		refreshSummaries(null);
	}

	/**
	 * The listener is attached before setChecked. A programmatic setChecked does not call the
	 * change listener, so the stored value is shown without being written back.
	 */
	private void setCheckBox(String key, final boolean defaultvalue, OnPreferenceChangeListener onPreferenceChangeListener) {
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);

		checkBoxPreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
		checkBoxPreference.setChecked(Pref.getBoolean(this, key, defaultvalue));
	}

	// Tint all preference icons with the title background color
	@TargetApi(11)
	private void colorIcons() {
		// Preference.setIcon exists only from API 11.
		if (tool.atLeast(11)) {

			// Keys are preference keys and values are drawable ids. "notifications" is put twice
			// with the same drawable, so the map holds one entry for it.
			WeakHashMap<String, Integer> items = new WeakHashMap<String, Integer>();

			items.put("notifications", R.drawable.pref_notification);
			items.put("LockscreenBackground", R.drawable.ic_now_wallpaper_white_48dp);
			items.put("ClockFormat", R.drawable.pref_timeformat);
			items.put("DelayOnStart", R.drawable.ic_history_white_48dp);
			items.put("statusBarVisibility", R.drawable.pref_statusbar);
			items.put("screenOrientation", R.drawable.ic_screen_lock_rotation_white_48dp);
			items.put("hapticFeedback", R.drawable.pref_hapticfeedback);
			items.put("disableSystemLockScreen", R.drawable.pref_systemlock);
			
			items.put("show_calendar", R.drawable.pref_calendar);
			items.put("notifications", R.drawable.pref_notification);
			items.put("musicWidget", R.drawable.ic_play_circle_outline_white_48dp);
			items.put("torchShortcut", R.drawable.ic_flash_on_white_48dp);
			items.put("knockOff", R.drawable.ic_knockoff);
			items.put("developerOptions", R.drawable.pref_developer);
			items.put("next_alarm", R.drawable.pref_alarm);
			items.put("SecurityPanel", R.drawable.ic_security_white_48dp);
			items.put("key_standalone_enabled", R.drawable.ic_onoff_white_48dp);
			items.put("info", R.drawable.ic_info_outline_white_48dp);

			// Keys of removed preferences return null from findPreference and are skipped.
			for (String key: items.keySet()) {
				Preference p = findPreference(key);
				if (p != null) {
					Drawable d = getResources().getDrawable(items.get(key));
					if (d!=null) {
						// MULTIPLY with the title background color tints the light pixels of each
						// icon toward that color.
						d.setColorFilter(getResources().getColor(R.color.titleBackground), Mode.MULTIPLY); 
						p.setIcon(d);

					}
				}
			}

			items.clear();
		}
	}

	/**
	 * With the plugin installed, this opens its preferences activity on API 14 and up, or the
	 * accessibility settings below that. Without the plugin, it opens the store page.
	 */
	private void requestNotificationPermission() {
		if (tool.isInstalled(this, PLUGIN_NOTIFICATION)) {
			if (tool.atLeast(14)) {
				startActivity(new Intent().setClassName(PLUGIN_NOTIFICATION,
						PLUGIN_NOTIFICATION+".NotificationPreferences"));
			} else {
				startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			}
		} else {
			startActivity(new Intent().setData(Uri.parse("market://details?id=" + PLUGIN_NOTIFICATION)));
		}
	}

	/**
	 * Forwards the changed key, so only the matching summary is rebuilt.
	 */
	private final OnSharedPreferenceChangeListener sharedPreferenceChangeListener=new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			refreshSummaries(key);
		}
	};

	/**
	 * A null key refreshes every summary; a specific key refreshes only its own block. Blocks
	 * whose preference has been removed are skipped.
	 */
	private void refreshSummaries(String key) {
		Preference preference;
		if (key == null || key.equals("ClockFormat")) {
			preference = findPreference("ClockFormat");
			if (preference != null) {
				// The stored value is the index into items: 0 auto, 1 twelve-hour, 2
				// twenty-four-hour, the same order clockFormat offers.
				int selector = Pref.getInt(this, "ClockFormat", 0);
				String items[] = new String[]{
						getString(R.string.auto), "12 hours (am/pm)", "24 hours"
				};

				String summary = items[selector];
				preference.setSummary(summary);
			}
			
		}

		if (key == null || key.equals("statusBarVisibility")) {
			preference = findPreference("statusBarVisibility");
			if (preference != null) {
				int selector = Pref.getInt(this, "statusBarVisibility", 0);
				// Indexes R.array.statusbaroptions, the same array the statusBarVisibility dialog
				// shows, so position and label agree.
				String summary = getResources().getStringArray(R.array.statusbaroptions)[selector];
				preference.setSummary(summary);
			}
		}

		// Triggered by the KEY_SECURITYSYSTEM key, but the summary reflects whether a PIN is set
		// in mCryptoPreferences.
		if (key == null || key.equals(Pref.KEY_SECURITYSYSTEM)) {
			preference = findPreference("SecurityPanel");
			if (preference != null) {
				if (mCryptoPreferences.isPinSet()) {
					preference.setSummary("Enabled");
				} else {
					preference.setSummary("Disabled");
				}
			}
		}

		if (key == null || key.equals("DelayOnStart")) {
			preference = findPreference("DelayOnStart");

			if (preference != null) {
				// Same values and labels as selectDelayValue. The stored number is in seconds and
				// is mapped back to a position: 30 is at position 3, giving the plural label for
				// 30.
				int[] values = new int[]{0, 5, 15, 30, 60};
				String items[] = new String[values.length];
				items[0] = getString(R.string.none);
				for (int i=1; i<items.length; i++) {
					items[i] = getResources().getQuantityString(R.plurals.calendar_template_seconds, values[i], values[i]);
				}
				int delaySeconds = Pref.getInt(this, "DelayOnStart", 0);
				int selected = tool.getIndex(values, delaySeconds);
				preference.setSummary(items[selected]);
			}
		}

		if (key == null || key.equals("pref_calendar_selected")) {
			Preference calendarPreference = findPreference("pref_calendar_selected");
			if (calendarPreference != null) {
				CalendarHelper ch=new CalendarHelper(this);
				// get counters
				int maxCalendar=CalendarHelper.getAllCalendars(this).size();
				int activeCalendar=ch.getSelectedCalendars().size();

				// generate localized string
				String newSummary=getResources().getQuantityString(R.plurals.pref_calendar_selected_summary_template,
						activeCalendar, activeCalendar, maxCalendar);

				calendarPreference.setSummary(newSummary);
				// Keeps the calendar picker disabled while show_calendar is unchecked.
				calendarPreference.setDependency("show_calendar");
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Returning true consumes the click; keys not listed return false and get default
		// handling. A switch on a null string throws, so every clicked preference needs a key.
		boolean handled = false;
		switch (preference.getKey()) {
			case "LockscreenBackground":
				handled = true;
				selectWallpaper();
				break;
			case "statusBarVisibility":
				handled = true;
				statusBarVisibility();
				break;
			case "screenOrientation":
				handled = true;
				screenOrientation();
				break;
			case "NotificationSettings":
				handled = true;
				notificationSettings(this);
				break;
			case "ClockFormat":
				handled = true;
				clockFormat(this);
				break;
			case "disableSystemLockScreen":
				handled = true;
				disableSystemLockscreen();
				break;
			case "DelayOnStart":
				handled = true;
				selectDelayValue();
				break;
			case "show_calendar":
				handled = true;
				handleCalendarsShow(preference);
				break;
			case "next_alarm":
				handled = true;
				handleAlarmShow(preference);
				break;
			case "SecurityPanel":
				handled = true;
				Intent i = new Intent(this, SecurityPreferences.class);
				// The flag is true in the opaque theme, so SecurityPreferences opens with the same
				// look.
				i.putExtra("fromSmartLocker", !translucent);
				startActivity(i);
				break;
			case "key_standalone_enabled":
				handled = true;
				// A checkbox has already toggled by the time this runs, so the handlers read the
				// new state.
				handleStandalone((CheckBoxPreference) preference);
				break;
			case "key_standalone_notification_persistent":
				handled = true;
				handleStandalonePersistent((CheckBoxPreference) preference);
				break;
			case "getSL":
				handled = true;
				getSL();
				break;
			case "info":
				handled = true;
				showInfo();
				break;
		}
		return handled;
	}

	/**
	 * Mirrors the checkbox's new state into KEY_SHOW_EVENTS.
	 */
	private void handleCalendarsShow(Preference preference) {
		if (((CheckBoxPreference) preference).isChecked()) {
			Pref.set(getBaseContext(), Pref.KEY_SHOW_EVENTS, true);
		} else {
			Pref.set(getBaseContext(), Pref.KEY_SHOW_EVENTS, false);
		}
	}
	/**
	 * Mirrors the checkbox's new state into KEY_NEXT_ALARM.
	 */
	private void handleAlarmShow(Preference preference) {
		if (((CheckBoxPreference) preference).isChecked()) {
			Pref.set(getBaseContext(), Pref.KEY_NEXT_ALARM, true);
		} else {
			Pref.set(getBaseContext(), Pref.KEY_NEXT_ALARM, false);
		}
	}

	private void handleStandalone(CheckBoxPreference preference) {
		// Turning off stops the host service, switches the crypto preferences to no-lockscreen
		// mode, commits, and then clears KEY_STANDALONE.
		if (!preference.isChecked()) {
			Log.d(TAG,"disabling lockscreen");

			// stop service
			stopService(new Intent(this, LockscreenHostService.class));
			stopService(new Intent(this, LockscreenHostService.class));

			// set mode to no lockscreen
			mCryptoPreferences.setNoLockScreen();
			// commit
			mCryptoPreferences.commit();

			Pref.set(getBaseContext(), Pref.KEY_STANDALONE, false);
		} else {
			// Turning on stores the lockscreen intent for this package's launch activity as a URI.
			// It is committed before the service starts, so the service starts with the new value.
			Log.d(TAG,"enabling lockscreen");

			// get the launch activity
			String launchActivityName = LockScreenBase.findLaunchActivity(getBaseContext());

			// generate lockscreen uri
			Intent i = tool.makeLockscreenIntent(getPackageName(), launchActivityName);
			// save it in the crypto preferences
			mCryptoPreferences.setLockScreenUri(i.toUri(0));
			// commit
			mCryptoPreferences.commit();

			// start the service again with new values
			startService(new Intent(this, LockscreenHostService.class));

			Pref.set(getBaseContext(), Pref.KEY_STANDALONE, true);
		}
	}

	private void handleStandalonePersistent(CheckBoxPreference preference) {
		// The flag is written before the service calls. Checked stops and then starts the service,
		// which restarts it; unchecked only starts it.
		if (preference.isChecked()) {
			Pref.set(getBaseContext(), "key_standalone_notification_persistent", true);
			// stop the persistent notification service
			stopService(new Intent(this, LockscreenHostService.class));
			// start the persistent notification service
			startService(new Intent(this, LockscreenHostService.class));
		} else {
			Pref.set(getBaseContext(), "key_standalone_notification_persistent", false);
			// start the persistent notification service
			startService(new Intent(this, LockscreenHostService.class));
		}	
	}

	/**
	 * Opens the system lockscreen settings, so that the user can
	 * manually choose None as lockscreen type
	 */
	private void disableSystemLockscreen() {
		// Opens the system lock type chooser by explicit component. If the settings app lacks that
		// activity, it throws and the fallback toast appears. The hint toast is delayed one second
		// so it shows over the settings screen.
		try {
			// open the system lockscreen menu
			startActivity(new Intent().setClassName("com.android.settings","com.android.settings.ChooseLockGeneric"));

			// show a long toast
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LockPreferences.this,R.string.disableLockscreenToast,Toast.LENGTH_LONG).show();
				}
			},1000);
		} catch (Exception e) {
			// show an alternative method
			Toast.makeText(this,R.string.disableLockscreenToastFailed,Toast.LENGTH_LONG).show();
			Log.e("LockPreferences", "disableSystemLockscreen ", e.fillInStackTrace());
		}
	}

	/**
	 * Get wallpaper title
	 */
	public String getScreenModeTitle(int screenModeCode) {
		// Unknown codes yield an empty title.
		String title="";
		switch (screenModeCode) {
		case BACKGROUND_MODE_DEFAULT: title = getString(R.string.Default);
		break;
		case BACKGROUND_MODE_CUSTOM: title = getString(R.string.pickaPicture);
		break;
		case BACKGROUND_MODE_AS_HOME: title = getString(R.string.bgAsHomescreen);
		break;
		case BACKGROUND_MODE_TRANSPARENT: title = getString(R.string.transparent);
		break;
		}
		
		return title;
	}


	/**
	 * Select lockscreen background
	 */
	public void selectWallpaper() {
		AlertDialog.Builder builder = tool.createBuilder(this);
		builder.setTitle(R.string.lockscreenBackgroundTitle);

		final WallpaperManager wpm = WallpaperManager.getInstance(this);

		boolean hasLiveWallpaper;

		// check whether a live wallpaper is set
		if(wpm.getWallpaperInfo() != null) {
			hasLiveWallpaper = true;
		} else {
			hasLiveWallpaper = false;
		}
		boolean hasTransparentWallpaper = getResources().getBoolean(R.bool.transparentWallpaper);


		// values and items are filled in the same order, so which from the dialog indexes values.
		// Example: with transparent allowed and a static wallpaper, the list is DEFAULT, CUSTOM,
		// TRANSPARENT, AS_HOME, and tapping row 2 picks TRANSPARENT.
		final ArrayList<Integer> values = new ArrayList<>();
		values.add(BACKGROUND_MODE_DEFAULT);
		values.add(BACKGROUND_MODE_CUSTOM);
		if (hasTransparentWallpaper)
		values.add(BACKGROUND_MODE_TRANSPARENT);
		if (!hasLiveWallpaper)
			values.add(BACKGROUND_MODE_AS_HOME);


		final ArrayList<String> items = new ArrayList<>();
		for (int value : values)
			items.add(getScreenModeTitle(value));

		builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (values.get(which)) {
					case BACKGROUND_MODE_DEFAULT:
						// Default and transparent are stored directly, with no image work.
						Pref.setInt(LockPreferences.this, "LockscreenBackground", BACKGROUND_MODE_DEFAULT);
						break;
					case BACKGROUND_MODE_CUSTOM:
						Log.d(TAG, "BACKGROUND_MODE_CUSTOM");

						// editBackground routes to WallpaperPreferences. Otherwise a system picker
						// opens, and its result comes back in onActivityResult under the request
						// code for the API level.
						if (getResources().getBoolean(R.bool.editBackground)) {
							startActivity(new Intent(getBaseContext(), WallpaperPreferences.class));
						} else {
							Intent intent = new Intent();
							if (Build.VERSION.SDK_INT < 19) {
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, SELECT_PICTURE);
							} else {
								Intent intent1 = new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent1, SELECT_PICTURE_KITKAT);
							}
						}
						break;
					case BACKGROUND_MODE_AS_HOME:
						setBackgroundAsHome();
						break;
					case BACKGROUND_MODE_TRANSPARENT:
						Pref.setInt(getBaseContext(), "LockscreenBackground", BACKGROUND_MODE_TRANSPARENT);
						break;
					default:
						break;
				}

			}
		});

		builder.create().show();
	}

	/**
	 * Set lockscreen background as default homescreen background
	 */
	private void setBackgroundAsHome() {
		// Takes the current home wallpaper as a bitmap and sends it through the same readability
		// dialog as a picked image.
		WallpaperManager wpm = WallpaperManager.getInstance(getBaseContext());
		Drawable d = wpm.getDrawable();
		final Bitmap bitmap = tool.drawableToBitmap(d);
		startAsyncWallpaper(bitmap);
	}


	@TargetApi(15)
	@SuppressLint("InflateParams")
	private void showInfo() {

		// Info dialog with the launcher icon, version text, a credits button, and a licenses
		// button only when the asset exists.
		final MaterialDialogBuilder mbuilder = new MaterialDialogBuilder(this);

		// Get the layout inflater
		LayoutInflater inflater = mbuilder.getDialog().getLayoutInflater();

		View popup_layout = inflater.inflate(R.layout.dialog_infoversion, null);

		Drawable ic_launcher;
		if (tool.atLeast(15)) {
			// Loads the launcher icon at twice the screen density, for a sharper image in the
			// dialog.
			ic_launcher = getResources().getDrawableForDensity(R.drawable.ic_launcher,2*tool.getDpi(this));

		} else {
			ic_launcher = getResources().getDrawable(R.drawable.ic_launcher);
		}


		View icon = popup_layout.findViewById(R.id.icon);

		((ImageView) icon).setImageDrawable(ic_launcher);

		icon.setOnClickListener(new View.OnClickListener() {
			// Tap counter kept in the listener, so it lives as long as this dialog's icon view.
			int i = 0;
			@Override
			public void onClick(View v) {
				// Math.random() is below 1, so % 5 leaves it unchanged and the threshold lies
				// between 1 and 2. The second tap and every later one opens the page.
				if (++i > (1+Math.random()%5)) easterEgg();
			}
			private void easterEgg() {
				Intent i = new Intent().setData(Uri.parse("http://en.wikipedia.org/wiki/Manfredonia"));
				startActivity(i);
			}
		});

		try {
			// Opened and closed only to test that the asset exists; if it is missing, the
			// exception skips the licenses button.
			getAssets().open("licenses.xml").close();

			mbuilder.setNeutralButton(getString(R.string.licences),
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLicenses();
				}
			});
		} catch (Exception e) {
			Log.e("LockPreferences", "showInfo ", e.fillInStackTrace());
		}


		mbuilder.setPositiveButton(getString(R.string.credits),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCredits();
			}
		});



		TextView infoversion = (TextView) popup_layout.findViewById(R.id.infoversion);


		// Rendered as HTML, so the br tag puts the creator string on its own line.
		infoversion.setText(Html.fromHtml("Version: " + tool.getVersion(this) + "<br/>"+getString(R.string.creator)));

		TextView translator = (TextView) popup_layout.findViewById(R.id.translator);

		// The translator line is hidden in every case.
		translator.setVisibility(View.GONE);


		mbuilder.setContent(popup_layout);


		mbuilder.show();
	}

	private void showLicenses() {
		try {
			final MaterialDialogBuilder materialb = new MaterialDialogBuilder(this);
			materialb.setTitle(getString(R.string.licences));

			// The buffer is sized by available() and filled by one read call. The bytes become a
			// String in the platform default charset and are shown as HTML with clickable links.
			// Any failure shows an "error" toast.
			InputStream stream = getAssets().open("licenses.xml");
			int size = stream.available();
			byte[] buffer = new byte[size]; // Create a buffer

			stream.read(buffer); // Read file into buffer
			stream.close();
			String text = new String(buffer);

			materialb.setMessage(Html.fromHtml(text));
			materialb.getMessage().setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			materialb.getMessage().setMovementMethod(LinkMovementMethod.getInstance());

			materialb.setNegativeButton(getString(R.string.back),
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					materialb.dismiss();
				}
			});
			materialb.show();
		} catch (Exception e) {
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
		}
	}


	private void showCredits() {
		// Fixed credits text in HTML, prefixed with the app name.
		String message = getString(R.string.app_name)+ " is an italian app created and maintained by Sample Studio." +
				"<br/><br/><b>Alex Sample</b><br/><small>Founder / Main developer</small>" +
				"<br/><br/><b>Jordan Example</b><br/><small>Art Director & UI/UX</small>"  +
				"<br/><br/><b>Sam Placeholder</b><br/><small>Software developer & Sysadmin</small>";
		final MaterialDialogBuilder mbuilder = new MaterialDialogBuilder(this);
		mbuilder.setTitle(getString(R.string.credits));
		mbuilder.setMessage(Html.fromHtml(message));
		mbuilder.setNegativeButton(getString(R.string.back),
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mbuilder.dismiss();
			}
		});
		mbuilder.show();
	}


	/**
	 * Change statusbar visibility: can be StatusBarVisible or StatusBarHidden
	 */
	private void statusBarVisibility() {
		AlertDialog.Builder builder = tool.createBuilder(this);
		builder.setTitle(getResources().getString(R.string.statusBarTitle));

		// The stored value is the dialog position and is used to preselect a row.
		int selector = Pref.getInt(this, "statusBarVisibility", 0);
		builder.setSingleChoiceItems(getResources().getStringArray(R.array.statusbaroptions), selector,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Writes the chosen position as a string; the shared-preference listener then
				// refreshes the summary.
				Pref.set(LockPreferences.this, "statusBarVisibility", "" + item);
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Apply a delay of X seconds before showing the lockscreen
	 */
	private void selectDelayValue() {
		AlertDialog.Builder builder = tool.createBuilder(this);
		builder.setTitle(getResources().getString(R.string.delayOnStartTitle));


		// Delay choices in seconds. Position 0 is labelled none, and the rest use the seconds
		// plural.
		final int[] values = new int[]{0, 5, 15, 30, 60};
		String items[] = new String[values.length];
		items[0] = getString(R.string.none);

		for (int i=1; i<items.length; i++) {
			items[i] = getResources().getQuantityString(R.plurals.calendar_template_seconds, values[i], values[i]);
		}

		int delaySeconds = Pref.getInt(this, "DelayOnStart", 0);
		int selected = tool.getIndex(values, delaySeconds);
		builder.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				int newvalue = values[item];
				// Stores the seconds, not the position: choosing row 3 stores 30.
				Pref.setInt(LockPreferences.this, "DelayOnStart", newvalue);
				dialog.cancel();
			}
		});
		builder.create().show();
	}


	/**
	 * Screen orientation can be auto, portrait or landscape
	 */
	private void screenOrientation() {
		AlertDialog.Builder b = tool.createBuilder(this);

		final String[] items = new String[]{getString(R.string.screenOrientationAuto), getString(R.string.screenOrientationPortrait), getString(R.string.screenOrientationLandscape) };
		final int[] values = new int[]{ActivityInfo.SCREEN_ORIENTATION_SENSOR,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE };


		b.setTitle(getResources().getString(R.string.screenOrientationTitle));

		// Defaults to portrait, the same default init uses, so both preselect the same row when
		// nothing is stored.
		int screenrotation = Pref.getInt(this, "screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int selector = tool.getIndex(values, screenrotation);
		b.setSingleChoiceItems(items, selector,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				// Stores the orientation constant itself, not the dialog position.
				// refreshSummaries() has no branch for this key, so the summary is set here.
				Pref.set(LockPreferences.this, "screenOrientation", "" + values[item]);
				findPreference("screenOrientation").setSummary(items[item]);

				dialog.cancel();
			}
		});

		b.create().show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code either yields a bitmap or leaves it null. Only a non-null bitmap
		// continues to startAsyncWallpaper, so a failed pick does nothing.
		Bitmap bitmap = null;
		Uri originalUri;

		switch(requestCode) {

		case RETCODE_PICK_CUSTOM_PICTURE:

			if (null != data) {
				// For this request the returned intent carries the bitmap itself under "data".
				bitmap = (Bitmap) data.getParcelableExtra("data");
			}
			break;

		case SELECT_PICTURE:
			if (null != data) {
				originalUri = data.getData();

				try {
					// A failure in resolving the path or decoding is logged and leaves bitmap
					// null.
					String selectedImagePath = getPath(originalUri);
					Log.d(TAG, "Image Path : " + selectedImagePath);
					bitmap = tool.fixRotationBitmap(selectedImagePath);
				} catch (Exception e) {
					Log.e(TAG, "onActivityResult() error ", e.fillInStackTrace());
				}
			}
			break;
		case SELECT_PICTURE_KITKAT:
			if (null != data) {
				originalUri = data.getData();

				try {
					// decodeUri downsamples on memory errors and returns null on any other
					// failure.
					bitmap = decodeUri(originalUri);
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			}
			break;
		default:
			break;
		}

		if (null != bitmap) {
			Log.d(TAG,"Wall "+bitmap.getHeight()+"/"+bitmap.getWidth());
			startAsyncWallpaper(bitmap);
		}
	}

	/**
	 * Asks whether to darken the image for readability before applying it; both answers start the
	 * task.
	 */
	private void startAsyncWallpaper(final Bitmap bitmap) {
		final AlertDialog.Builder builder = tool.createBuilder(this);
		builder.setTitle(R.string.lockscreenBackgroundTitle);
		builder.setMessage(R.string.improve_readability_message);
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes passes an explicit 0x33000000 overlay.
				new AsyncSetWallpaper().execute(LockPreferences.this, bitmap, 0x33000000);
			}
		});

		builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {	
				// No passes 0, which doInBackground replaces with the resource overlaycolor.
				new AsyncSetWallpaper().execute(LockPreferences.this, bitmap, 0);
			}
		});

		builder.show();
	}


	/** 
	 * Avoid OutOfMemory exceptions
	 * We resize bitmap if it's too big
	 */
	private Bitmap decodeUri(Uri urilink) {
		// Starts at full size; the two-argument version halves the resolution on each
		// OutOfMemoryError.
		return decodeUri (urilink, 1);
	}

	private Bitmap decodeUri(Uri urilink, int inSampleSize) {

		Bitmap bitmap = null;
		// Sample sizes 1, 2, 4, 8 and 16 are tried; the call with 32 skips decoding. With
		// inSampleSize 4, a 4000x3000 image decodes as 1000x750.
		if (inSampleSize <= 16) {
			// try-with-resources closes the stream, and each retry opens a new one.
			try (InputStream in = getContentResolver().openInputStream(urilink)) {
				Options option = new Options();
				option.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeStream(in, null, option);
			} catch (OutOfMemoryError e) {
				bitmap = decodeUri(urilink, inSampleSize*2);
			} catch (Exception e) {

			}
		}
		// Null when decoding failed for any reason other than memory, or when the sample size
		// passed 16.
		return bitmap;
	}

	/**
	 * Queries the MediaStore DATA column for the URI and returns the value in the first row. A
	 * null cursor, an empty result or a missing column throws, and both callers catch it.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}


	/**
	 * Static and given a Context, so it uses none of the activity's state. The chosen position is
	 * stored as a string, the index refreshSummaries maps back to a label.
	 */
	private static void clockFormat(final Context mContext) {
		AlertDialog.Builder builder = tool.createBuilder(mContext);
		builder.setTitle(mContext.getResources()
				.getString(R.string.h24modeTitle));


		int selected = Pref.getInt(mContext, "ClockFormat", 0);
		String items[] = new String[]{
				mContext.getString(R.string.auto), "12 hours (am/pm)", "24 hours"
		};

		builder.setSingleChoiceItems(items, selected,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				Pref.set(mContext, "ClockFormat", "" + item);

				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Parameters are a context, a bitmap and an optional Integer overlay color. A modal progress
	 * dialog covers the work while WallpaperHelper.prepareWallpaper runs off the UI thread.
	 */
	class AsyncSetWallpaper extends AsyncTask<Object, Integer, Boolean> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(LockPreferences.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			pd.show();
			pd.setMessage("Setting wallpaper");
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Example: onCreate passes two parameters and No passes 0, and both end with this
			// resource color; Yes passes 0x33000000, which replaces it.
			int overlaycolor = getResources().getInteger(R.integer.overlaycolor); 
			// the overlay color is optional, 0 keeps the default one
			if (params.length > 2 && (Integer)params[2]!=0)
				overlaycolor=(Integer)params[2];

			return WallpaperHelper.prepareWallpaper((Context)params[0],
					(Bitmap)params[1], 
					overlaycolor);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// A false result is reported to the user as the image being too large.
			if (result)
				Toast.makeText(LockPreferences.this, "Done", Toast.LENGTH_SHORT).show();
			else Toast.makeText(LockPreferences.this, "This wallpaper is too large for this device", Toast.LENGTH_SHORT).show();

			// When launched by a set-wallpaper intent, the activity closes once the work is done.
			if (INTENT_SETWALLPAPER.equals(getIntent().getAction())) {
				finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Tries the screen root first. If the preference lives inside a category, removal from the
	 * root fails and each top-level category is asked to remove it. Unknown keys are ignored, and
	 * categories nested deeper are not searched.
	 */
	private void removePref(CharSequence key) {
		Preference preference = findPreference(key);
		if (preference!=null) {
			PreferenceScreen preferenceScreen = this.getPreferenceScreen();
			if (!preferenceScreen.removePreference(preference)) {

				for (int i=0; i<preferenceScreen.getPreferenceCount(); i++) {
					if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
						((PreferenceCategory) preferenceScreen.getPreference(i)).removePreference(preference);
					}
				}
			}
		}
	}
}
