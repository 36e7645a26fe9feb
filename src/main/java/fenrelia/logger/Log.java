/*
 * Each call forwards to android.util.Log, then write() appends the same line to sLogFile. Until
 * setLogFile() is called, only the platform log receives anything. Meter logs elapsed times
 * through d(), so its output reaches both places.
 */
package fenrelia.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Same calls as android.util.Log. Each line also goes to the app's log file (set by
 * LockscreenContext at start), which the settings can copy out on a long press.
 */
public class Log {
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write().
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    /**
     * Null until setLogFile(); write() reads it once per line.
     */
    private static File sLogFile;

    public static void setLogFile(File file) {
        sLogFile = file;
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
        write("V", tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, msg, tr);
        write("V", tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        write("D", tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, msg, tr);
        write("D", tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        write("I", tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
        write("I", tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        write("W", tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
        write("W", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        write("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
        write("E", tag, msg, tr);
    }

    /** Appends "date level/tag: msg" (and the stack trace) to the log file, once one is set. */
    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        // Read once into a local, so the null check and the write use the same file even if
        // setLogFile() runs in between.
        File file = sLogFile;
        if (file == null)
            return;
        PrintWriter out = null;
        try {
            // The file is opened in append mode and closed for every line, so each line is on disk
            // before the call returns.
            out = new PrintWriter(new FileWriter(file, true));
            out.println(DATE_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg);
            if (tr != null)
                tr.printStackTrace(out);
        } catch (IOException e) {
            // Reported only to the platform log, because calling e() here would call write()
            // again.
            android.util.Log.e("Log", "Unable to write the log file", e);
        } finally {
            if (out != null)
                out.close();
        }
    }

    /**
     * Measures how long a sequence of steps takes: start(tag), then getLap(tag, label) logs the
     * milliseconds since start.
     */
    public static class Meter {
        /**
         * Start times by tag; calling start() again for a tag replaces its start time.
         */
        private static final HashMap<String, Long> sStarts = new HashMap<String, Long>();

        public static synchronized void start(String tag) {
            sStarts.put(tag, System.currentTimeMillis());
        }

        public static synchronized void getLap(String tag, String label) {
            Long start = sStarts.get(tag);
            // Each lap counts from start(), not from the previous lap: laps 30 ms and 80 ms after
            // start log "30 ms" and "80 ms". A tag without start() logs nothing.
            if (start != null)
                d(tag, label + ": " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
