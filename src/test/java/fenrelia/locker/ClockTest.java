package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import fenrelia.locker.preferences.Pref;

/** Job 16: the Clock control in both ClockFormats, and DismissActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setTime() {
        Calendar c = Calendar.getInstance();
        c.set(2030, Calendar.MARCH, 5, 15, 7, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
    }

    private String text(Clock clock, int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    @Test
    public void clock_12hWithAmPm_24h_andDate() {
        Pref.set(app, "ClockFormat", "1");
        Clock clock = new Clock(app);
        assertEquals("3:07", text(clock, R.id.hour));
        assertEquals("PM", text(clock, R.id.ampm));
        assertEquals("TUE MARCH 5", text(clock, R.id.date));

        Pref.set(app, "ClockFormat", "2");
        clock = new Clock(app);
        assertEquals("15:07", text(clock, R.id.hour));
        assertEquals("", text(clock, R.id.ampm));
    }

    @Test
    public void dismissActivity_startsAndFinishes() {
        DismissActivity activity = Robolectric.buildActivity(DismissActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
