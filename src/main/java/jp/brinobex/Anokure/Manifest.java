/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package jp.brinobex.Anokure;

public final class Manifest {
    public static final class permission {
        public static final String  C2D_MESSAGE="jp.brinobex.Anokure.permission.C2D_MESSAGE" ;
    }
}
