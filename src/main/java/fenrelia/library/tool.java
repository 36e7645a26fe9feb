package fenrelia.library;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

/**
 * Static helpers shared by the lock screen and its settings.
 */
public class tool {
    private static final String TAG = "tool";
    /** Within this time from boot the device counts as just started. */
    private static final long BOOT_WINDOW_MS = 3 * 60 * 1000;

    public static boolean atLeast(int api) {
        return Build.VERSION.SDK_INT >= api;
    }

    /** Converts dp to whole pixels with the system display density. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Clamps value to [min, max]. */
    public static float between(float min, float value, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /** An AlertDialog.Builder in the light dialog theme of the platform. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static AlertDialog.Builder createBuilder(Context context) {
        if (atLeast(Build.VERSION_CODES.LOLLIPOP))
            return new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Position of value in values, or 0 when it is absent (callers index arrays with it). */
    public static int getIndex(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value)
                return i;
        }
        return 0;
    }

    /** An explicit intent to the lock activity activityName of packageName. */
    public static Intent makeLockscreenIntent(String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        return intent;
    }

    /** True during the first minutes after the device started. */
    public static boolean isAtBoot() {
        return SystemClock.elapsedRealtime() < BOOT_WINDOW_MS;
    }

    public static boolean isScreenOn(Context context) {
        return isScreenOn((PowerManager) context.getSystemService(Context.POWER_SERVICE));
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(PowerManager powerManager) {
        if (atLeast(Build.VERSION_CODES.KITKAT_WATCH))
            return powerManager.isInteractive();
        return powerManager.isScreenOn();
    }

    /** True when there is an active, connected network. */
    @SuppressWarnings("deprecation")
    public static boolean areWeOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenWidthPixel(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Saves bitmap as a PNG at getFilesDir()/name. */
    public static void writeBitmapToFile(Context context, String name, Bitmap bitmap) {
        OutputStream out = null;
        try {
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + name, e);
        } finally {
            close(out);
        }
    }

    /** Decodes the image at path, turned upright by its EXIF orientation. Null if undecodable. */
    public static Bitmap fixRotationBitmap(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            return null;
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The opaque mean color of all the pixels. */
    public static int averageColor(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0;
        for (int pixel : pixels) {
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }
        int n = Math.max(1, pixels.length);
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** Copies src over dst, creating dst's folder if needed. */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null)
            parent.mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            copy(in, new FileOutputStream(dst));
        } finally {
            in.close();
        }
    }

    /**
     * Makes the status and navigation bars translucent (API 19+) and lets topView and
     * bottomView lay out under them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTranslucentBars(Window window, View topView, View bottomView) {
        if (!atLeast(Build.VERSION_CODES.KITKAT))
            return;
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        topView.setSystemUiVisibility(topView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        bottomView.setSystemUiVisibility(bottomView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Keeps the asset font assetName as the file getFilesDir()/key and stores its path under key. */
    public static void setFont(Context context, String key, AssetManager assets, String assetName) {
        File file = new File(context.getFilesDir(), key);
        try {
            copy(assets.open(assetName), new FileOutputStream(file));
            Pref.set(context, key, file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Unable to keep font " + assetName, e);
        }
    }

    /** The font stored under key by setFont, or null when none is stored. */
    public static Typeface getFontFromFile(Context context, String key) {
        String path = Pref.get(context, key, null);
        if (path == null || !new File(path).exists())
            return null;
        return Typeface.createFromFile(path);
    }

    /** Copies in to out and closes both. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    /**
     * Screen sizes in pixels: real* is the whole display, usableHeight the height apps get in
     * the current orientation, softBarHeightPortrait the navigation bar (0 if none) and
     * statusBarHeight the status bar.
     */
    public static class SimpleDisplayMetric {
        public int realWidth;
        public int realHeight;
        public int usableHeight;
        public int softBarHeightPortrait;
        public int statusBarHeight;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public SimpleDisplayMetric(Context context) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics usable = new DisplayMetrics();
            display.getMetrics(usable);
            DisplayMetrics real = new DisplayMetrics();
            if (atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
                display.getRealMetrics(real);
            else
                real = usable;
            realWidth = real.widthPixels;
            realHeight = real.heightPixels;
            usableHeight = usable.heightPixels;
            // The bar sits on the long side in portrait, so the long sides differ by its height.
            softBarHeightPortrait = Math.max(realWidth, realHeight)
                    - Math.max(usable.widthPixels, usable.heightPixels);
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }
    }
}
