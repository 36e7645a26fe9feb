/*
 * Specializes the base launch activity to start the BlackMinimal service with a transparent window
 * background and to record its own runtime class.
 */
package fenrelia.locker.powersaver;

import android.content.Intent;
import android.graphics.Color;

public class LaunchActivity extends fenrelia.locker.LaunchActivity {

    public static final String SIG_ONRESUME = "fenrelia.locker.powersaver.resume";
    public static final String SIG_ONPAUSE = "fenrelia.locker.powersaver.pause";

    @Override
    protected void startService() {
        startService(new Intent(this, BlackMinimal.class));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void setClass() {
        // getClass() returns the runtime type, so subclasses report themselves.
        selfClass = getClass();
    }
}
