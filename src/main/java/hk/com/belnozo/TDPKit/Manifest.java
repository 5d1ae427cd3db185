/*
 * Holds the custom permission string that guards push messages for this package.
 */
package hk.com.belnozo.TDPKit;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="hk.com.belnozo.TDPKit.permission.JPUSH_MESSAGE" ;
    }
}
