/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package com.quatatra.jti.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quatatra.jti.app.pro.permission.C2D_MESSAGE";
    }
}
