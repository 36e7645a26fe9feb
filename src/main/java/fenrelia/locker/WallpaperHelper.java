/*
 * Shows the lockscreen background in one of two ways, chosen by the integer stored under
 * "LockscreenBackground". In mode 3 the background view gets a translucent overlay color, and
 * broadcasts from LaunchActivity animate it toward a light-off color and back. Any other mode
 * loads a screen-sized bitmap on a background task and sets it on the view. Bitmaps come first
 * from a cache keyed by absolute file path, then from files in the app's files directory; when
 * both miss, prepareWallpaper rebuilds portrait and landscape copies from the system wallpaper.
 * onDestroy cancels a running load and unregisters the receiver.
 */
package fenrelia.locker;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import fenrelia.library.MaterialInterpolator;
import fenrelia.library.tool;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.io.File;

/**
 * Helper to manage Wallpaper
 */
public class WallpaperHelper {
    private static final String TAG = "WallpaperHelper";
    /**
     * Milliseconds needed to switch on the screen if in transparent mode
     */
    private static final int ON_DURATION = 400;
    /**
     * Light-off animation length in milliseconds. The light-on path uses ON_DURATION both as its
     * start delay and as its animation length.
     */
    private static final int OFF_DURATION = 100;
    private static final TimeInterpolator OFF_INTERPOLATOR = new DecelerateInterpolator(1.5f);
    private static final TimeInterpolator ON_INTERPOLATOR = new MaterialInterpolator();
    private final Context mContext;
    /**
     * The no-argument Handler binds to the looper of the thread that runs the constructor, so
     * delayed light-on runnables run on that thread.
     */
    private final Handler mHandler;
    /**
     * Obtained from the application context and keyed by the absolute file path of each prepared
     * background.
     */
    protected final BitmapCache mBitmapCache;
    /**
     * Background mode read from preferences: 3 selects the transparent overlay, and any other
     * value selects the bitmap path. The constructor resets 3 to the resource default when the
     * transparentWallpaper flag is off.
     */
    protected int currentMode;
    /**
     * The wallpaper view
     */
    private View backgroundView;
    /**
     * Whether the screen is on or not
     */
    private boolean screenOn;
    /**
     * Whether the light is on or not. Valid only in transparent mode (3)
     */
    private boolean lightOn;
    /**
     * The animator used to switch on/off light
     */
    private ValueAnimator lightOnAnimator;
    /**
     * Target color of the light-off animation. It is baked into the animator, which is why
     * setLightOffColor calls initAnimator again.
     */
    private int lightOffColor = Color.BLACK;
    /**
     * Starting color in transparent mode: alpha 0x88 over black. Like lightOffColor, it is
     * captured when the animator is built.
     */
    private int transparentOverlayColor = 0x88000000;
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private AsyncTask loadWallpaperAsync;


    /**
     * The receiver that listen to ignition event
     */
    private final BroadcastReceiver launchActivityBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BACKGROUND dims the overlay at once. ACTION_FOREGROUND restores it after
            // ON_DURATION. Any other action is ignored.
            switch (intent.getAction()) {
                case LaunchActivity.ACTION_BACKGROUND:
                    lightOff();
                    // An activity is being launched from the lockscreen: close system dialogs
                    mContext.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    break;
                case LaunchActivity.ACTION_FOREGROUND:
                    lightOn();
                    break;
            }


        }
    };

    public WallpaperHelper(@NonNull Context ctx) {
        mContext = ctx;
        mHandler = new Handler();

        int defaultMode = ctx.getResources().getInteger(R.integer.defaultWallpaperMode);
        // When nothing has been saved, the stored mode falls back to the defaultWallpaperMode
        // resource.
        currentMode = Pref.getInt(mContext,
                "LockscreenBackground",
                defaultMode);

        // Transparent mode needs both the animator and the receiver. If the resources do not allow
        // transparency, the mode is reset to the default and saved, so later constructions skip
        // this branch as well.
        if (currentMode == 3) {
            initAnimator();
            if (mContext.getResources().getBoolean(R.bool.transparentWallpaper)) {
                IntentFilter intentFilter = new IntentFilter(LaunchActivity.ACTION_BACKGROUND);
                intentFilter.addAction(LaunchActivity.ACTION_FOREGROUND);
                mContext.registerReceiver(launchActivityBr, intentFilter);
                // The overlay starts lit, which matches the overlay color that setBackgroundView
                // applies.
                lightOn = true;
                screenOn = tool.isScreenOn(mContext);
            } else {
                currentMode = defaultMode;
                Pref.setInt(mContext, "LockscreenBackground", defaultMode);
            }
        }


        // The application context must implement LockscreenContext; otherwise this cast throws
        // ClassCastException.
        mBitmapCache = ((LockscreenContext) mContext.getApplicationContext()).getBitmapCache();
    }

    /**
     * Builds one animator whose forward run goes from the overlay color to the light-off color and
     * whose reverse run goes back. lightOff calls start() and lightOn calls reverse(). Below
     * Honeycomb no animator is made and the light switches instantly.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initAnimator() {
        if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
            if (tool.atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                // ofArgb interpolates each channel separately, so the color fades smoothly between
                // the two ARGB values.
                lightOnAnimator = ValueAnimator.ofArgb(transparentOverlayColor, lightOffColor);
                lightOnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        getBackgroundView().setBackgroundColor((Integer) animation.getAnimatedValue());
                    }
                });
            } else {

                // Before Lollipop only the overlay's alpha byte is animated, from its start value
                // down to 0.
                final int colorStart = Color.alpha(transparentOverlayColor);
                lightOnAnimator = ValueAnimator.ofInt(colorStart, 0);
                lightOnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Each frame's color is lightOffColor minus the animated value shifted
                        // into the top byte. With the defaults, black 0xFF000000 and a start value
                        // of 0x88 give 0x77000000, and the end value 0 gives opaque black.
                        getBackgroundView().setBackgroundColor(lightOffColor - (((Integer) animation.getAnimatedValue()) << 24));
                    }
                });
            }

        }
    }

    /**
     * Store system wallpaper to internal files. The file is then available without any
     * WRITE/READ_EXTERNAL_STORAGE permission.
     *
     * @param context the application context
     */
    @Deprecated
    public static boolean prepareWallpaper(Context context, Bitmap original, int overlaycolor) {
        long startMs = System.currentTimeMillis();
        BitmapCache bitmapCache = ((LockscreenContext) context.getApplicationContext())
                .getBitmapCache();
        // Both crops are sized from this metric. The short side is the portrait width and the
        // landscape height.
        tool.SimpleDisplayMetric metric = new tool.SimpleDisplayMetric(context);
        Bitmap paperPort;
        Canvas canvas;
        int fullWidth, fullHeight;
        Rect srcRect, dstRect;
        float ratio;
        int x, y;
        String key;
        Log.d(TAG, "prepareWallpaper started");

        /*****************  PORTRAIT ***************************/
        try {
            // Portrait always takes the short side as its width, so the result does not depend on
            // how the device is held when this runs.
            fullWidth = Math.min(metric.realWidth, metric.realHeight);
            fullHeight = Math.max(metric.realHeight, metric.realWidth);
            ratio = (float) fullWidth / fullHeight;

            Log.d(TAG, "Cropping wallpaper " +
                    fullWidth + "/" + fullHeight
                    + " ratio: " + ratio);

            paperPort = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(paperPort);
            // x and y form the largest crop of the original that has the screen's aspect ratio.
            // For a 1080x1920 screen the ratio is 0.5625. A 2000x1500 original gives x = 843 and y
            // = 1500. An 800x1500 original gives x = 843, which is too wide, so x becomes 800 and
            // y becomes 1422.
            x = (int) (original.getHeight() * ratio);
            y = original.getHeight();
            if (x > original.getWidth()) {
                x = original.getWidth();
                y = (int) (original.getWidth() / ratio);
            }
            Log.d(TAG, "Original: " + original.getWidth() + "/" + original.getHeight());
            Log.d(TAG, "Destination: " + x + "/" + y);


            // Centered crop of the original with the screen's aspect ratio
            srcRect = new Rect((original.getWidth() - x) / 2,
                    (original.getHeight() - y) / 2,
                    (original.getWidth() - x) / 2 + x,
                    (original.getHeight() - y) / 2 + y);

            // For the 2000x1500 example the source rectangle is (578, 0, 1421, 1500). It is scaled
            // to fill the whole screen-sized bitmap, and bitmap filtering smooths that scaling.
            dstRect = new Rect(0, 0, fullWidth, fullHeight);
            Paint p = new Paint();
            p.setFilterBitmap(true);

            canvas.drawBitmap(original, srcRect, dstRect, p);
            // The average color is measured before the overlay is drawn, so it reflects the
            // wallpaper itself. It is taken for the portrait copy only.
            if (context.getResources().getBoolean(R.bool.avgColor)) {
                int averageColor = tool.averageColor(paperPort);
                Pref.setInt(context, Pref.KEY_AVERAGECOLOR,
                        averageColor);
            }
            // The overlay color is blended over the whole picture, tinting or dimming it according
            // to its alpha.
            canvas.drawColor(overlaycolor);

            // The cache key is the same absolute path that loadWallpaper builds, so a later lookup
            // hits the cache instead of decoding the file.
            key = context.getFilesDir() + File.separator + "LockscreenBackground";
            // Written under the file name that loadWallpaper reads for portrait, then cached, so
            // the next lookup skips decoding.
            tool.writeBitmapToFile(context,
                    "LockscreenBackground",
                    paperPort);
            bitmapCache.putBitmap(key, paperPort);
            Log.d(TAG, "prepareWallpaper after writing elapsed time: " +
                    (System.currentTimeMillis() - startMs));
            // Stores the bitmap's hash code under the same preference key that the constructor and
            // loadWallpaper read as the background mode, replacing the value held there.
            Pref.setInt(context, "LockscreenBackground",
                    paperPort.hashCode());

        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught along with exceptions because a full-screen ARGB_8888
            // bitmap may not fit in the heap. A portrait failure returns false before the
            // landscape copy is attempted.
            Log.e(TAG, "Unable to set portrait wallpaper: ", e.fillInStackTrace());

            return false;
        }
        /***************** LANDSCAPE ***************************/
        try {

            // Landscape swaps the roles: the long side becomes the width, so the ratio is at least
            // 1 and the same crop rule applies with the sides exchanged.
            fullHeight = Math.min(metric.realWidth, metric.realHeight);
            fullWidth = Math.max(metric.realHeight, metric.realWidth);
            ratio = (float) fullWidth / fullHeight;

            Log.d(TAG, "Cropping wallpaper " +
                    fullWidth + "/" + fullHeight
                    + " ratio: " + ratio);
            paperPort = Bitmap.createBitmap(fullWidth, fullHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(paperPort);
            x = (int) (original.getHeight() * ratio);
            y = original.getHeight();

            if (x > original.getWidth()) {
                x = original.getWidth();
                y = (int) (original.getWidth() / ratio);
            }
            Log.d(TAG, original.getWidth() + "/" + original.getHeight());
            Log.d(TAG, x + "/" + y);

            srcRect = new Rect((original.getWidth() - x) / 2,
                    (original.getHeight() - y) / 2,
                    (original.getWidth() - x) / 2 + x,
                    (original.getHeight() - y) / 2 + y);

            dstRect = new Rect(0, 0, fullWidth, fullHeight);
            Paint p = new Paint();
            p.setFilterBitmap(true);

            canvas.drawBitmap(original, srcRect, dstRect, p);
            // Unlike the portrait copy, no average color is taken here.
            canvas.drawColor(overlaycolor);


            tool.writeBitmapToFile(context,
                    "LandscapeBackground",
                    paperPort);

            // The landscape hash code gets its own key, so the mode key is not overwritten a
            // second time.
            Pref.setInt(context, "LandscapeBackground",
                    paperPort.hashCode());

            key = context.getFilesDir() + File.separator + "LandscapeBackground";
            bitmapCache.putBitmap(key, paperPort);
            Log.d(TAG, "prepareWallpaper after writing 2 elapsed time: " +
                    (System.currentTimeMillis() - startMs));

        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "Unable to set landscape background: ", e.fillInStackTrace());
            return false;
        }


        // True when neither the portrait step nor the landscape step threw.
        return true;
    }

    /**
     * Switch on the lights if needed. The "ON" animation starts after a delay.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void lightOn() {
        Log.i(TAG, "lightOn");
        // Only transparent mode reacts, and nothing is scheduled while the flag says the light is
        // already on.
        if (currentMode == 3) {
            if (!lightOn) {
                // Waits ON_DURATION and then animates for another ON_DURATION, so full brightness
                // returns about 800 ms after the broadcast.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tool.atLeast(11)) {
                            if (lightOnAnimator != null) {
                                // The flag flips when the animation starts, not when it ends. The
                                // listener removes itself at the end, so listeners do not pile up
                                // across repeated switches.
                                lightOnAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        lightOn = true;
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        lightOnAnimator.removeListener(this);

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                lightOnAnimator.setInterpolator(ON_INTERPOLATOR);
                                lightOnAnimator.setDuration(ON_DURATION);
                                // pause() exists from API 19 on.
                                if (tool.atLeast(19) && lightOnAnimator.isRunning()) {
                                    lightOnAnimator.pause();
                                }
                                // The reverse run goes from the light-off color back to the
                                // overlay color.
                                lightOnAnimator.reverse();
                            }
                        } else {
                            // Without an animator the overlay color is applied at once.
                            getBackgroundView().setBackgroundColor(transparentOverlayColor);
                            lightOn = true;
                        }
                    }
                }, ON_DURATION);
            }
        }
    }

    /**
     * Switch off the light if they were on. The animation is started immediately.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void lightOff() {
        Log.i(TAG, "lightOff");
        if (currentMode == 3) {
            // A light-on still waiting for its delay would turn the light on in the background.
            mHandler.removeCallbacksAndMessages(null);
            // lightOn is set only when the on-animation starts. A light-on still waiting in the
            // handler therefore leaves the flag false, and nothing is animated here.
            if (lightOn) {
                if (tool.atLeast(11)) {
                    // Same one-shot listener pattern as in lightOn, here clearing the flag as the
                    // fade starts.
                    lightOnAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            lightOn = false;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lightOnAnimator.removeListener(this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    lightOnAnimator.setInterpolator(OFF_INTERPOLATOR);
                    lightOnAnimator.setDuration(OFF_DURATION);
                    if (tool.atLeast(19) && lightOnAnimator.isRunning()) {
                        lightOnAnimator.pause();
                    }
                    // The forward run goes from the overlay color to the light-off color in
                    // OFF_DURATION, which is 100 ms.
                    lightOnAnimator.start();
                } else {
                    getBackgroundView().setBackgroundColor(lightOffColor);
                    lightOn = false;
                }
            }
        }
    }


    public void load() {
        // Transparent mode has no bitmap to load. From Honeycomb on, the task runs on the shared
        // thread pool rather than the serial default executor, so it does not wait behind other
        // AsyncTasks.
        if (currentMode != 3) {
            loadWallpaperAsync = new AsyncSetWallpaper();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadWallpaperAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadWallpaperAsync.execute();
            }
        }
    }

    /**
     * The view must be set before a load completes or any light animation runs, because both reach
     * it through getBackgroundView.
     */
    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;

        // In transparent mode the view starts with the overlay color, consistent with lightOn
        // being true after construction.
        if (currentMode == 3) {
            this.backgroundView.setBackgroundColor(transparentOverlayColor);
        }

    }

    public void onScreenOn() {
        screenOn = true;
    }

    public void onScreenOff() {
        screenOn = false;
    }

    /**
     * Loads the prepared lockscreen background for the current orientation,
     * recreating it from the system wallpaper if it is missing.
     *
     * @return the wallpaper Drawable
     */
    protected Drawable loadWallpaper() {
        // The fallback mode is 0 when the default_wallpaper resource is 0, and 2 otherwise. Only 0
        // is handled specially below.
        int mode = Pref.getInt(mContext, "LockscreenBackground",
                mContext.getResources().getInteger(R.integer.default_wallpaper) == 0 ? 0 : 2);

        // this will get the resource ID for wall0
        if (mode == 0) {
            int resid = mContext.getResources().getIdentifier("wall0", "drawable", mContext.getPackageName());
            if (resid == 0) {
                throw new RuntimeException("wall0 assente fra gli asset!");
            }
            Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), resid);
            // Mode 0 builds both prepared copies from the bundled wall0 drawable instead of from
            // the system wallpaper.
            WallpaperHelper.prepareWallpaper(mContext, b, mContext.getResources().getInteger(R.integer.overlaycolor));
            // Replaces the stored 0 with the bitmap's hash code, so a later call skips this
            // rebuild unless that hash code is 0.
            Pref.setInt(mContext, "LockscreenBackground", b.hashCode());
        }


        Drawable wallpaperDrawable;
        // The orientation at call time picks which of the two prepared files is shown.
        int orientation = mContext.getResources().getConfiguration().orientation;
        String path;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            path = mContext.getFilesDir() +
                    File.separator + "LandscapeBackground";
            wallpaperDrawable = getDrawablefromCacheOrCreate(path);

        } else {
            path = mContext.getFilesDir() +
                    File.separator +
                    "LockscreenBackground";
            wallpaperDrawable = getDrawablefromCacheOrCreate(path);

        }

        // Neither the cache nor the file held the bitmap, so both copies are regenerated from the
        // system wallpaper and the file of the current orientation is read.
        if (wallpaperDrawable == null) {
            // recreate wallpaper file
            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            // WallpaperManager.getDrawable returns the current system wallpaper, which is
            // converted to a bitmap for cropping.
            Drawable d = wm.getDrawable();
            // SAVE THE BACKGROUND!
            prepareWallpaper(mContext, tool.drawableToBitmap(d),
                    mContext.getResources().getInteger(R.integer.overlaycolor));

            // Read straight from the file, without going through the cache that prepareWallpaper
            // has already filled.
            wallpaperDrawable = Drawable.createFromPath(path);

        }

        // Null when the regeneration wrote no file; the caller then keeps the old background.
        if (wallpaperDrawable != null) {
            // improves memory utilization at the expense of lower image quality
            wallpaperDrawable.setDither(false);
            // improve speed at the expense of quality
            wallpaperDrawable.setFilterBitmap(false);
        }
        return wallpaperDrawable;
    }

    /**
     * Tries the cache first, then the file. A decoded bitmap is cached under the same path, so the
     * next call hits the cache. Returns null when the file is missing or cannot be decoded, which
     * loadWallpaper takes as the signal to regenerate. Each call wraps the bitmap in a new
     * BitmapDrawable.
     */
    @Nullable
    protected Drawable getDrawablefromCacheOrCreate(String pathName) {
        Bitmap bm = mBitmapCache.getBitmap(pathName);
        if (bm == null) {
            bm = BitmapFactory.decodeFile(pathName);
            if (bm != null)
                mBitmapCache.putBitmap(pathName, bm);
        }
        return bm != null ? new BitmapDrawable(mContext.getResources(), bm) : null;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setWallpaper(@NonNull Drawable d) {
        // setBackground exists from API 16 on. Older versions use the deprecated
        // setBackgroundDrawable.
        if (tool.atLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            getBackgroundView().setBackground(d);
        } else {
            getBackgroundView().setBackgroundDrawable(d);
        }
    }

    protected View getBackgroundView() {
        return backgroundView;
    }

    /**
     * Cancels a wallpaper load still running. Only transparent mode registered the receiver.
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, for
     * example on a second call.
     */
    public void onDestroy() {
        if (loadWallpaperAsync != null) {
            // After the background work returns, onCancelled runs instead of onPostExecute and
            // releases the wake lock.
            loadWallpaperAsync.cancel(true);
        }
        if (currentMode == 3) {
            try {
                mContext.unregisterReceiver(launchActivityBr);

            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error unregisterReceiver ", e.fillInStackTrace());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setTransparentOverlayColor(int transparentOverlay) {
        transparentOverlayColor = transparentOverlay;
        if (currentMode == 3) {
            initAnimator();
            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                if (!lightOnAnimator.isRunning()) {
                    getBackgroundView().setBackgroundColor(transparentOverlay);
                }
            }
        }
    }

    /**
     * Only rebuilds the animator. The view is not repainted until the next light switch.
     */
    public void setLightOffColor(int lightOffColor) {
        this.lightOffColor = lightOffColor;
        if (currentMode == 3) {
            initAnimator();
        }
    }

    /**
     * Runs loadWallpaper off the main thread. onPostExecute, which runs on the main thread,
     * applies the result to the view.
     */
    private class AsyncSetWallpaper extends AsyncTask<Object, Integer, Boolean> {
        private static final String TAG = "AsyncSetWallpaper";
        long startMs;
        Drawable wallpaperDrawable;
        /**
         * Held from the start of the work until onPostExecute or onCancelled, whichever runs.
         */
        PowerManager.WakeLock wl;

        public AsyncSetWallpaper() {
            Log.d(TAG, "created");
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            Log.d(TAG, " started");
            Thread.currentThread().setName("AsyncSetWallpaper - running");
            startMs = System.currentTimeMillis();
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during decoding and file writes, even if
            // the screen turns off.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wallpaper");
            wl.acquire();

            wallpaperDrawable = loadWallpaper();
            Thread.currentThread().setName("AsyncSetWallpaper - idle");

            // A null drawable means that the cache, the file and the regeneration all failed.
            return wallpaperDrawable != null;
        }

        @Override
        protected void onCancelled() {
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Only a non-null drawable is applied; otherwise the view keeps its previous
            // background.
            if (result) {
                setWallpaper(wallpaperDrawable);
            } else {
                Log.w(TAG, "Errore nel caricare lo sfondo ");

            }
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
            Log.d(TAG, "Elapsed time performance: "
                    + (System.currentTimeMillis() - startMs + " ms"));

        }


    }
}
