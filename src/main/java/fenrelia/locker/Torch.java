package fenrelia.locker;

import android.content.Context;
import android.content.pm.PackageManager;

public class Torch {
    /** True when the device has a camera flash to use as a torch. */
    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
