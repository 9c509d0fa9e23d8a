package com.obmeren.mycamerapreview;

/** Auto-generated: DO NOT EDIT */

public final class Manifest {
    public static final class permission {
        /**
         * Allows access to the flashlight
         * <P>Protection level: normal
         */
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
