/*
 * Checks how the Clock view writes time and date under each ClockFormat setting, how the date
 * background preference colours the date, and that DismissActivity closes itself as it starts. The
 * clock helper stores the format before building the view, so the new Clock sees it.
 */
package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.locker.preferences.Pref;

/** The Clock control in both ClockFormats, and DismissActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A Clock in the given ClockFormat showing the fixed time of developer mode (2016-03-28 10:09). */
    private Clock clock(String format) {
        Pref.set(app, "ClockFormat", format);
        Clock clock = new Clock(app);
        // Set before refresh(), so the first refresh already uses the fixed time.
        clock.developermode = true;
        clock.refresh();
        return clock;
    }

    private String text(Clock clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    @Test
    public void clock_12hWithAmPm_24h_andDate() {
        Clock clock = clock("1");
        assertEquals("10:09", text(clock, R.id.hour));
        assertEquals("AM", text(clock, R.id.ampm));
        assertEquals("MON MARCH 28", text(clock, R.id.date));

        // Each call builds a fresh Clock, so format "2" is read anew.
        clock = clock("2");
        assertEquals("10:09", text(clock, R.id.hour));
        // In format "2" the same 10:09 is shown and the AM/PM field holds an empty string.
        assertEquals("", text(clock, R.id.ampm));
    }

    @Test
    public void dateBackground_translucentBlackWithWhiteText() {
        // Stored before the Clock is built, and no refresh() follows, so the constructor alone has
        // to apply it.
        Pref.set(app, Pref.KEY_DATEBACKGROUND, true);
        TextView date = new Clock(app).findViewById(R.id.date);
        assertEquals(0x88000000, ((ColorDrawable) date.getBackground()).getColor());
        assertEquals(0xffffffff, date.getCurrentTextColor());
    }

    @Test
    public void dismissActivity_startsAndFinishes() {
        DismissActivity activity = Robolectric.buildActivity(DismissActivity.class).setup().get();
        // isFinishing() is already true when setup() returns, so the activity ends during its own
        // start-up.
        assertTrue(activity.isFinishing());
    }
}
