/*
 * Holds one custom permission name as a string constant.
 */
package com.welnetro.guancha;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.welnetro.guancha.permission.JPUSH_MESSAGE";
    }
}
