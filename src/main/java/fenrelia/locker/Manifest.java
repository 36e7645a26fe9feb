package fenrelia.locker;

/**
 * Permission name constants for this package.
 */
public final class Manifest {
    /**
     * FLASHLIGHT holds the platform's flashlight permission string.
     */
    public static final class permission {
        /**
         * Allows access to the flashlight
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
