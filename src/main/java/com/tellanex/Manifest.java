/*
 * Declares the custom permission string used for this package's JPush messages.
 */
package com.tellanex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.tellanex.permission.JPUSH_MESSAGE";
    }
}
