package fenrelia.locker;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract.Calendars;

import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The calendars of the device and the ones chosen for the lock screen
 * (ids kept comma separated under Pref.KEY_CALENDAR_SELECTION).
 */
public class CalendarHelper {
	private static final String TAG = "CalendarHelper";
	private final Context mContext;

	public CalendarHelper(Context context) {
		mContext = context;
	}

	/**
	 * Every calendar, id to display name. Empty when the provider or the permission is missing.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static LinkedHashMap<Long, String> getAllCalendars(Context context) {
		LinkedHashMap<Long, String> calendars = new LinkedHashMap<Long, String>();
		try {
			Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
					new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext())
					calendars.put(cursor.getLong(0), cursor.getString(1));
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getAllCalendars error", e);
		}
		return calendars;
	}

	/**
	 * Ids of the chosen calendars that still exist; all of them while no choice is stored.
	 */
	public Set<Long> getSelectedCalendars() {
		Set<Long> all = getAllCalendars(mContext).keySet();
		String stored = Pref.get(mContext, Pref.KEY_CALENDAR_SELECTION, null);
		if (stored == null)
			return new HashSet<Long>(all);

		HashSet<Long> selected = new HashSet<Long>();
		for (String id : stored.split(",")) {
			if (id.length() > 0)
				selected.add(Long.parseLong(id));
		}
		selected.retainAll(all);
		return selected;
	}
}
