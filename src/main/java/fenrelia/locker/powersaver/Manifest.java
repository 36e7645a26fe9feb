/*
 * Holds the platform flashlight permission name as a compile-time string constant.
 */
package fenrelia.locker.powersaver;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
