/*
 * Calls to the Log facade must end up in the file that LockscreenContext.getLogFile() names: debug
 * and error lines, the exception with its message, and a Meter lap line. The file is read only
 * after every call, so the test expects each write to have reached the file by then.
 */
package fenrelia.logger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenrelia.locker.LockscreenContext;

/** The settings copy LockscreenContext.getLogFile() out: the log calls must land there. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void linesLandInTheAppLogFile() throws Exception {
        // The application is cast to LockscreenContext to get the log file path.
        File file = ((LockscreenContext) RuntimeEnvironment.getApplication()).getLogFile();

        Log.d("Tag", "screen off");
        Log.e("Tag", "failed", new IllegalStateException("boom"));
        Log.Meter.start("Meter");
        // A lap line has the form "D/Meter: post init: " followed by a timing, so only that prefix
        // is checked.
        Log.Meter.getLap("Meter", "post init");

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("D/Tag: screen off"));
        assertTrue(text, text.contains("E/Tag: failed"));
        assertTrue(text, text.contains("IllegalStateException: boom"));
        assertTrue(text, text.contains("D/Meter: post init: "));
    }
}
