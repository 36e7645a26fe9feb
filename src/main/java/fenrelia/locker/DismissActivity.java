/*
 * Clears the system keyguard and closes itself at once. onCreate adds the dismiss-keyguard window
 * flag and calls finish() straight away. onResume sets status bar visibility through
 * LaunchActivity and, below HONEYCOMB_MR2 or from level 20 up, disables the keyguard through a
 * KeyguardManager lock. The lifecycle callbacks log the milliseconds since onCreate, and finish()
 * suppresses the exit animation.
 */
package fenrelia.locker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import fenrelia.library.tool;
import fenrelia.logger.Log;

public class DismissActivity extends Activity{

    private KeyguardManager mKeyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Time of onCreate, used by onStop and onDestroy to log how long the activity lived.
     */
    long startMs;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startMs =System.currentTimeMillis();
        Log.d("DismissActivity", "onCreate() "+startMs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        finish();

    }
    @Override
    protected void onStop() {
        Log.d("DismissActivity", "onStop"+(System.currentTimeMillis()-startMs)+"ms");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.d("DismissActivity", "onDestroy"+(System.currentTimeMillis()-startMs)+"ms");
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        LaunchActivity.setStatusBarVisibility(getApplicationContext(),getWindow());
        //dismiss the keyguard
        if (!tool.atLeast(Build.VERSION_CODES.HONEYCOMB_MR2)){
            /* disable the old keyguard */
            if (mKeyguardManager != null) {
                mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            }
            // Below HONEYCOMB_MR2 a keyguard lock is always taken and disabled, without checking
            // the keyguard's state.
            mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = mKeyguardManager.newKeyguardLock("SlLockscreen");
            keyguardLock.disableKeyguard();
        }
        // Levels from HONEYCOMB_MR2 up to 19 match neither branch. From 20 up, the keyguard is
        // disabled only when isKeyguardLocked() reports false.
        if (tool.atLeast(20)) {// disable the old keyguard unless it is locked
            if (mKeyguardManager == null) {
                mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            }

            if(!mKeyguardManager.isKeyguardLocked()) {
                Log.d("DismissActivity", "Disabling keyguard");
                keyguardLock = mKeyguardManager.newKeyguardLock("SlLockscreen");
                keyguardLock.disableKeyguard();

            } else {
                Log.d("DismissActivity", "keyguard already locked");
            }
        }
        super.onResume();
    }


    @Override
    public void finish() {
        // Zero for both animations makes the activity close without a visible transition.
        overridePendingTransition(0, 0);
        super.finish();
    }
}
