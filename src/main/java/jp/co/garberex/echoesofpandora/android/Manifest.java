/*
 * Exposes one custom permission name as a compile-time string constant, nested under permission.
 */
package jp.co.garberex.echoesofpandora.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.garberex.echoesofpandora.android.permission.C2D_MESSAGE";
    }
}
