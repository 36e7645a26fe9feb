/*
 * Reads and writes the app's settings in one private SharedPreferences file named after the
 * package, and holds the key names, default values and code numbers that callers pass in. Every
 * accessor opens that file again from the given Context, and every writer saves with commit(),
 * which blocks until the write is done. The readers cope with a key stored as a different type:
 * getBoolean deletes such a value, and getInt(c, key, def) tries the string form and then the int
 * form. Bitmaps go to a file through tool, and the same key then gets a new random string so that
 * a change can be noticed. Helpers set activity orientation, index arrays with a fallback, and
 * load array resources from another package.
 */
package fenrelia.locker.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;

import fenrelia.library.tool;

/*
 * To access the preferences, only use the methods available in this class,
 * please.
 * 
 */

public class Pref {

	/**
	 * Not final, so code that assigns a new string here changes the stored key for every caller of
	 * this class.
	 */
	public static String KEY_RECOVERYEMAIL = "recoveryEmail"; // string
	public static final String KEY_ALARM_SHOW = "next_alarm"; //boolean
	public static final String KEY_CALENDARS_SHOW = "show_calendar"; //boolean
	public static final String KEY_CALENDARS_SELECTED = "pref_calendar_selected"; //String
	public static final String KEY_CALENDARS_CATEGORY = "calendarsCategory";
	/**
	 * Same string as KEY_CALENDARS_SELECTED, so both constants read and write one stored value.
	 */
	public static final String KEY_CALENDAR_SELECTION = "pref_calendar_selected";
	public static final String KEY_PORTRAIT_BACKGROUND = "LockscreenBackground";
	public static final String KEY_LANDSCAPE_BACKGROUND = "LandscapeBackground";
	
	public static final String KEY_GRIDTRANSTION = "DrawerAnimation";
	public static String KEY_SUGGESTEDAPPS = "suggestedApps";// boolean
	public static final String KEY_OPENSECURITYPANEL = "SecurityPanel"; //boolean
	public static final String KEY_KNOCKOFF = "knockOff"; // Boolean
	public static final String KEY_MUSICWIDGET = "musicWidget"; // boolean
	public static final String KEY_TORCH_SHORTCUT = "torchShortcut"; // String
	public static String KEY_USINGMODE = "UsingMode";// int
	public static String KEY_USERMODE = "UserMode";
	public static String KEY_PREVENTCHANGES = "PreventChanges"; // boolean
	public static String KEY_UNLOCKED_ONCE = "UnlockedOnce";// boolean
	public static final String KEY_STATUSBAR_VISIBILITY = "statusBarVisibility";
	public static final String KEY_LOCK_VOLUME_KEY = "lockVolumeKey";


	/* HomeScreen Preferences */

	public static String KEY_HIDDENAPPSPASSWORD = "hiddenAppsPassword";

	/**
	 * Same string as KEY_DEFAULTSCREEN, so both names address one stored value.
	 */
	public static String key_default_screen = "key_default_screen"; // int
	public static String key_indicator_on = "key_indicator_on";

	public static final String KEY_DRAWERTHEME = "DrawerTheme"; // String
	public static final String KEY_DRAWERANIMATION = "DrawerAnimation2"; // String
	public static final String KEY_NOTIFICATIONS = "notifications"; //String
	public static final String KEY_NOTIFICATIONS_WAKEUP = "notificationsWakeup";
	public static final String KEY_NOTIFICATIONS_SETTING = "NotificationSettings";
	public static final String KEY_DISABLE_SYSTEM_LOCKSCREEN = "disableSystemLockScreen";
	public static final String KEY_HOTWORDS_DETECTION = "hotwordsDetection";
	public static final String KEY_DISABLE_WIZARD = "disableNoBacked";
	/**
	 * Same string as KEY_HOTWORDS_DETECTION, so the two constants are interchangeable.
	 */
	public static final String KEY_HOTWORDSDETECTION = "hotwordsDetection"; // Boolean

	/* PinLock Preferences */
	public static String KEY_PIN_FEEDBACK = "securityFeedback";
	
	public static final String KEY_HAPTIC_FEEDBACK = "hapticFeedback";

	/* AppDrawer Preferences */
	public static final String KEY_DRAWERORDER = "drawerOrder";
	public static String KEY_PORTRAITCOL = "PortraitColumns";
	public static String KEY_LANDSCAPECOL = "LandscapeColumns";
	public static String KEY_CATLABELS = "ShowLabels";
	public static String KEY_ICONLABELS = "iconsLabel";
	public static String KEY_ICONSIZE2 = "iconSize";
	public static String KEY_MAXBUBBLESIZE = "maxBubbleSize";
	public static String KEY_MENUBUTTON = "menuButton";
	public static boolean DEF_MENUBUTTON = true;
	public static String KEY_PADDINGPORT = "paddingport";
	public static String KEY_PADDINGLAND = "paddingland";
	
	/* Lockscreen */
	public static String KEY_ACTIVATIONMODE = "activationMode";
	public static String KEY_AVERAGECOLOR = "averageColor";
	public static String KEY_SECURITYSYSTEM = "securitySystem";
	public static String KEY_SECURITYSYSTEMPIN = "securitySystemPin";
	public static String KEY_CLOCKSTYLE = "ClockStyle";
	public static String KEY_CLOCKFONTH = "ClockFontHours";
	public static String KEY_CLOCKFONTM = "ClockFontMinutes";
	public static String KEY_CLOCKFONTD = "ClockFontData";
	public static String KEY_CLOCKCOLOR = "ClockColor";
	public static String KEY_CLOCKSHADOW = "ClockShadow"; // boolean
	public static String KEY_DATEBACKGROUND = "dateBackground";
	public static String KEY_CLOCKVISIBILITY = "ClockVisibility";// int

	public static String KEY_GLOBALTHEME = "GlobalTheme";// String
	public static String KEY_BUBBLETHEME = "BubbleTheme";// String
	public static String KEY_BUBBLEPADDING = "BubblePadding";// int
	public static int DEF_BUBBLEPADDING = 24;
	public static String KEY_BUBBLEBITMAP = "BubbleBitmap";// int (bubbleBitmap unlocked)
	public static String KEY_BUBBLECOLOR = "BubbleColor";// int
	/**
	 * Read as an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
	 */
	public static int DEF_BUBBLECOLOR = -1;

	public static String KEY_NOTIFICATIONCOLOR = "notificationColor";// int
	/**
	 * As an ARGB int this is alpha 0xAA (170 of 255) with full red.
	 */
	public static int DEF_NOTIFICATIONCOLOR = 0xAAFF0000;

	
	public static String KEY_FLOWERLAYOUT = "FlowerDesign";// int
	/* Flowerpot */
	public static int LAYOUT_FLOWER = 0;
	public static int LAYOUT_LINES = 1;

	/**
	 * Copies LAYOUT_FLOWER's value (0) when the class is set up, so a later assignment to
	 * LAYOUT_FLOWER does not change this default.
	 */
	public static int DEF_FLOWERLAYOUT = LAYOUT_FLOWER;
	public static String KEY_FLOWERVISIBILITY = "FlowerVisibility2";// int
	public static String KEY_FLOWERBEHAVIOR = "FlowerBehavior";// int
	/* Generali */

	public static String KEY_ORIENTATIONMODE = "OrientationMode";// int
	public static String KEY_LEFTHANDED = "LeftHanded"; // bool

	public static String KEY_IMPROVEREADBILITY = "improveReadbility";// Bool
	public static String KEY_STATUSBARVISIBILY = "StatusBarVisibilty";// int
	public static String KEY_WIDGETSUPPORT = "widgetSupport";
	public static String KEY_SCREENNUMBER = "ScreenNumber"; // int
	public static String KEY_GRIDSIZE = "GridSize"; // int
	public static String KEY_DEFAULTSCREEN = "key_default_screen"; // int

	public static String KEY_SHOWINDICATOR = "showIndicator";

	/**
	 * Shares "next_alarm" with KEY_ALARM_SHOW, and KEY_SHOW_EVENTS below shares "show_calendar"
	 * with KEY_CALENDARS_SHOW.
	 */
	public static String KEY_NEXT_ALARM = "next_alarm";
	public static String KEY_SHOW_EVENTS = "show_calendar";
	public static String KEY_STANDALONE = "key_standalone";

	public static int ALWAYSVISIBLE = 0;
	public static int HIDDENONSTART = 1;
	public static int LASTSTATE = 2;
	public static int HIDDEN = 3;
	public static final String KEY_STANDALONE_ENABLED = "key_standalone_enabled";
	public static final boolean DEFAULT_STANDALONE_ENABLED = true;
	public static final String KEY_STANDALONE_NOTIFICATION_PERSISTENT = "key_standalone_notification_persistent";
	public static final boolean DEFAULT_STANDALONE_NOTIFICATION_PERSISTENT = false;
	public static final int GINGER = 0;
	public static final int ICS = 1;
	public static final int JELLY = 2;
	public static final int COMIC = 3;
	
	public final static int h12=1;
	public final static int h24=2;

	/**
	 * Returns the same file that every other method here uses, so listeners registered on it see
	 * changes made through this class.
	 */
	public static SharedPreferences getSharedPreferences(Context c) {		
		return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * A missing key gives the string "true", not null. This is why getInt(c, key) returns -1 for a
	 * key that was never set.
	 */
	public static String get(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(key, "true");
	}
	
	public static String get(Context c, String key, String defvalue) {
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(key, defvalue);
	}
	
	/**
	 * SharedPreferences throws ClassCastException when the stored value is a string, so only use
	 * this for values written with setInt.
	 */
	public static int get(Context c, String key, int defvalue) {
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(key, defvalue);
	}
	
	
	/**
	 * Deletes the key, so later reads fall back to the default each caller passes.
	 */
	public static void remove(Context c, String key) {
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();	  	  	  	
        edit.remove(key);
    	edit.commit();
	}

	/**
	 * When the key holds another type, getBoolean throws ClassCastException. The catch then
	 * deletes the entry and reads again, which now yields the caller's default. For example, a
	 * stored "1" is removed and false comes back if false was passed.
	 */
	public static boolean getBoolean(Context c, String key, boolean defaultvalue) {
		SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);		
		try {
			defaultvalue = prefs.getBoolean(key, defaultvalue);
		} catch (Exception e) {
			if (prefs != null) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.remove(key);
				ed.commit();
				defaultvalue = prefs.getBoolean(key, defaultvalue);
			}
		}
		return defaultvalue;
	}
	
	
	public static void set(Context c, String key, String value) {
		SharedPreferences prefs = c
				.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString(key, value);
		edt.commit();
	}
	
	/**
	 * The key then holds a marker such as "changed0.52…" and not image data. The new random suffix
	 * on each call makes the stored string differ from the last one.
	 */
	public static void set(Context c, String key, Bitmap value) {

		tool.writeBitmapToFile(c, key, value);
		set(c, key, "changed" + Math.random()); // we have to detect that the
												// bitmap is changed

	}
	
	/**
	 * putBoolean takes a primitive, so a null value throws NullPointerException when unboxed,
	 * before anything is written.
	 */
	public static void set(Context c, String key, Boolean value) {
		SharedPreferences prefs = c
				.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putBoolean(key, value);
		edt.commit();
	}
	
	/**
	 * Any failure gives -1. A missing key returns "true", which does not parse. A stored "abc"
	 * fails to parse. A value saved with setInt makes getString throw. Only a stored numeric
	 * string such as "12" gives 12.
	 */
	public static int getInt(Context c, String key) {
		int result=-1;
		try {
			result = Integer.parseInt(get(c, key));
		} catch (Exception e) {
		}
		return result;
	}
	
	public static int getInt(Context c, String key, int defaultValue) {
		int result;
		try {
			// The default goes in as a string, so a missing key with default 5 parses "5" and
			// returns 5.
			result = Integer.parseInt(get(c, key, ""+ defaultValue));
		} catch (Exception e) {
			// the value may be stored as an int instead of a string
			SharedPreferences prefs = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE); 
			// Reached when parsing fails or the value is not a string. A value of 7 saved with
			// setInt comes back as 7 on this path.
			result = prefs.getInt(key, defaultValue);
		}
		return result;
	}

	/**
	 * Values stored this way are read back by getInt(c, key, def) through its fallback, but
	 * getInt(c, key) returns -1 for them.
	 */
	public static void setInt(Context c, String key, int value) {
		SharedPreferences prefs = c
				.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt(key, value);
		edt.commit();
	}

	public static void setBackgroundDrawer(Context c, int mode) {

		SharedPreferences prefs = c
				.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putInt("BackgroundDrawer", mode);
		edt.commit();

	}

	/**
	 * Uses its own literal key, and returns 2 when setBackgroundDrawer has never been called.
	 */
	public static int getBackgroundDrawer(Context c) {

		SharedPreferences settings = c
				.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return settings.getInt("BackgroundDrawer", 2);

	}
	
	

	/**
	 * Reads through getInt with default 0, so an unset key means the user's choice of orientation.
	 * Stored values other than 0, 1 or 2 leave the activity's requested orientation unchanged.
	 */
	public static void setOrientation(Activity a) {
		/// Orientation set by user	
				int orientationMode = getInt(a,
						Pref.KEY_ORIENTATIONMODE, 0);
				switch (orientationMode) {
				case 0:
					a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					break;
				case 1:
						a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;

				case 2:
						a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				}
		
	}

	/**
	 * Falls back to defvalue when array is null or the index is out of range. For {4, 8}, selector
	 * 1 gives 8 and selector 2 gives defvalue.
	 */
	public static int getFromArray(int[] array, int selector, int defvalue) {

		try {
			defvalue = array[selector];
		} catch (Exception e) {
		}
		return defvalue;
	}

	/**
	 * Same fallback rule as the int version. A null stored in the array at selector is returned as
	 * null, not replaced by defvalue.
	 */
	public static String getFromArray(String[] array, int selector,
			String defvalue) {

		try {
			defvalue = array[selector];
		} catch (Exception e) {

		}
		return defvalue;
	}
	
	/**
	 * res must be the Resources of packagename. When no array has that name, getIdentifier returns
	 * 0, getStringArray throws, and the method returns null, so callers must check for null.
	 */
	public static String[] getExternalStringArray(Resources res, String key, String packagename){
		String[] strings = null;
		try {
			strings = res.getStringArray(res.getIdentifier(key, "array", packagename));
		} catch (Exception e) {
		}
		return strings;
	}
	
	/**
	 * Same lookup as getExternalStringArray, for integer arrays. Any failure yields null.
	 */
	public static int[] getExternalIntArray(Resources res, String key, String packagename){
		int[] ints = null;
		try {
			ints = res.getIntArray(res.getIdentifier(key, "array", packagename));
		} catch (Exception e) {
		}
		return ints;
	}

	/* Public Intent Stuff  */
	public static String KEY_CLICKCLOCK = "ClickClock";
	public static String KEY_CLICKDATA = "ClickData";
	public static String KEY_INTENTCLOCK = "IntentClock";
	public static String KEY_INTENTDATA = "IntentData";
	public static String KEY_LOCKSCREENINTENT = "LockscreenIntent";

	// developer options
	public static final String KEY_DEVELOPEROPTIONS = "developerOptions";
	
	//BroadCast intent Actions
	public static String ACTION_GTHEME = "fenrelia.smartlauncher.THEMES";
	public static String ACTION_BUBBLES = "fenrelia.smartlauncher.BUBBLES";
	public static String ACTION_ICONS = "fenrelia.smartlauncher.ICONS";
	public static String ACTION_CLOCKS = "fenrelia.smartlauncher.CLOCKS";	
	
	// screen orientation preference	
	public static final String KEY_SCREEN_ORIENTATION = "screenOrientation";//String
	
	/* "Smart Color Palette" 7 chosed colors */
	public static int colors[]=new int[]{0x44ffffff,0xff92a739,0xff1b69c7,0xffd0861d,0xffb71dd0,0xff1d70d0,0xff000000};
					
	public static final String KEY_DELAY_ON_START = "DelayOnStart";
	public static final String KEY_SECURITY_DELAY = "securitySystemDelay";
	/**
	 * Same string as KEY_PIN_FEEDBACK, so both names reach one stored value.
	 */
	public static final String KEY_SECURITY_FEEDBACK = "securityFeedback";
	/**
	 * h12 (1) and h24 (2) above are the two named codes for this setting. Zero matches neither.
	 */
	public static final String KEY_CLOCKFORMAT = "ClockFormat";

	}
