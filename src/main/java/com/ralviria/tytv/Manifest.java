/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.ralviria.tytv;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.ralviria.tytv.permission.JPUSH_MESSAGE";
    }
}
