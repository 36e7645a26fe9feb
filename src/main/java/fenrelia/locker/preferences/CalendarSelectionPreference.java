/*
 * Lists every calendar in a multi-choice dialog, with the currently selected ones checked. On OK,
 * the checked ids are written through Pref under this preference's key. Cancel writes nothing, so
 * the stored selection stays as it was.
 */
package fenrelia.locker.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

import fenrelia.library.tool;
import fenrelia.locker.CalendarHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Chooses the calendars the lock screen reads. The ids are stored comma separated
 * through Pref under the key, where CalendarHelper.getSelectedCalendars() finds them.
 */
public class CalendarSelectionPreference extends Preference {

	public CalendarSelectionPreference(Context context, String key, String title) {
		super(context);
		setKey(key);
		setTitle(title);
		// stored through Pref, not in the framework's preferences file
		setPersistent(false);
	}

	@Override
	protected void onClick() {
		LinkedHashMap<Long, String> all = CalendarHelper.getAllCalendars(getContext());
		Set<Long> selected = new CalendarHelper(getContext()).getSelectedCalendars();
		// Taken from the same LinkedHashMap as the names, so dialog row i is calendar ids.get(i).
		final ArrayList<Long> ids = new ArrayList<Long>(all.keySet());
		final boolean[] checked = new boolean[ids.size()];
		for (int i = 0; i < checked.length; i++)
			checked[i] = selected.contains(ids.get(i));

		tool.createBuilder(getContext())
				.setTitle(getTitle())
				.setMultiChoiceItems(all.values().toArray(new String[ids.size()]), checked,
						new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Only records the choice; nothing is stored until OK.
						checked[which] = isChecked;
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every id is followed by a comma: ids 3 and 7 give "3,7,", and nothing
						// checked gives an empty string.
						StringBuilder value = new StringBuilder();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i])
								value.append(ids.get(i)).append(',');
						}
						Pref.set(getContext(), getKey(), value.toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
