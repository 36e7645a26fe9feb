/*
 * Tests the static helpers in tool and SwipeDismissTouchListener under Robolectric, so that
 * Intent, typefaces and views work. The helper tests pin down edge behaviour: the fallback index,
 * clamping at both limits, rejected addresses and the font store/load pair. The swipe test feeds
 * the listener synthetic touch events, then runs the main looper so its animations finish before
 * the view is checked.
 */
package fenrelia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import fenrelia.locker.preferences.Pref;

@RunWith(RobolectricTestRunner.class)
public class toolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void getIndexGivesPositionOrZeroWhenAbsent() {
        int[] delays = {0, 5, 15, 30, 60};
        assertEquals(2, tool.getIndex(delays, 15));
        // 7 is not in the array, so getIndex gives 0 rather than -1, the same answer as for the
        // first entry.
        assertEquals(0, tool.getIndex(delays, 7));
    }

    @Test
    public void betweenClampsAtBothEnds() {
        // The argument order is between(min, value, max): 10 below the minimum 50 gives 50, 400
        // above 300 gives 300, and 120 inside the range is kept.
        assertEquals(50f, tool.between(50, 10, 300), 0f);
        assertEquals(300f, tool.between(50, 400, 300), 0f);
        assertEquals(120f, tool.between(50, 120, 300), 0f);
    }

    @Test
    public void isValidEmailAcceptsAddressesOnly() {
        assertTrue(tool.isValidEmail("someone@example.com"));
        assertFalse(tool.isValidEmail("someone@"));
        assertFalse(tool.isValidEmail(""));
        // A null address gives false instead of throwing.
        assertFalse(tool.isValidEmail(null));
    }

    @Test
    public void makeLockscreenIntentNamesTheActivity() {
        Intent i = tool.makeLockscreenIntent("fenrelia.locker.powersaver", "fenrelia.locker.powersaver.LaunchActivity");
        assertEquals("fenrelia.locker.powersaver", i.getComponent().getPackageName());
        assertEquals("fenrelia.locker.powersaver.LaunchActivity", i.getComponent().getClassName());
    }

    /** Clock calls setFont until getFontFromFile gives a font, so the pair must meet. */
    @Test
    public void setFontStoresAFontThatGetFontFromFileLoads() {
        // Before setFont runs, nothing is stored for the key, so getFontFromFile gives null and no
        // default.
        assertNull(tool.getFontFromFile(app, Pref.KEY_CLOCKFONTH));
        tool.setFont(app, Pref.KEY_CLOCKFONTH, app.getAssets(), "robotolight.ttf");
        assertNotNull(tool.getFontFromFile(app, Pref.KEY_CLOCKFONTH));
    }

    @Test
    public void swipePastHalfDismissesShortSwipeReturns() {
        // Attached, so the slide animations run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // A fixed width of 400 px sets the half-way mark at 200 px, so the 60 px swipe falls short
        // of it and the 300 px swipe passes it.
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 100));
        // Runs the pending layout so the view has its width before the first touch.
        ShadowLooper.idleMainLooper();
        final int[] dismissed = {0};
        // The null token is handed back to canDismiss and onDismiss, and neither uses it.
        SwipeDismissTouchListener listener = new SwipeDismissTouchListener(view, null,
                new SwipeDismissTouchListener.DismissCallbacks() {
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    public void onDismiss(View v, Object token) {
                        dismissed[0]++;
                    }
                });

        swipe(listener, view, 60);
        assertEquals(0, dismissed[0]);
        // After the short swipe, the animation must bring the view back to 0 and not leave it at
        // 60 px.
        assertEquals(0f, view.getTranslationX(), 0f);

        swipe(listener, view, 300);
        // The count goes from 0 to 1 on the long swipe, so the short swipe never called onDismiss.
        assertEquals(1, dismissed[0]);
    }

    /** A slow drag by dx pixels (so it is no fling), then the animation run to its end. */
    private static void swipe(SwipeDismissTouchListener listener, View view, float dx) {
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        // The moves are one second apart and each covers dx/2, so the velocity stays far below a
        // fling and distance alone decides.
        listener.onTouch(view, MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10 + dx / 2, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10 + dx, 50, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10 + dx, 50, 0));
        // Advances the main looper clock by one second so the slide animation and the callback it
        // posts both complete.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
