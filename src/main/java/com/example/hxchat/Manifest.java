/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.example.hxchat;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.example.hxchat.permission.JPUSH_MESSAGE";
    }
}
