/*
 * Exposes one permission name as a string constant.
 */
package shared.google.play.services.base;

public final class Manifest {
    public static final class permission {
        /**
         * Compile-time constant, so callers inline its value.
         */
        public static final java.lang.String C2D_MESSAGE = "com.galvavan.app.permission.C2D_MESSAGE";
    }
}
