/*
 * Constant action strings for the app's local broadcasts.
 */
package com.lorranix.freeringtones.receivers;

/**
 * Local broadcast actions. Favorite changes travel on PRIMARY and download changes on SECONDARY;
 * the receiver actions name the same two values.
 */
public class ReceiverActions {
    public static final String PRIMARY = "com.lorranix.freeringtones.action.FAVORITE_CHANGED";
    public static final String SECONDARY = "com.lorranix.freeringtones.action.DOWNLOAD_CHANGED";

    /**
     * These are aliases, not new actions. DOWNLOAD_ACTION and LOCAL_BROADCAST_ACTION are the same
     * string, so a receiver registered for either one hears senders of both.
     */
    public static final String UPDATE_ACTION = PRIMARY;
    public static final String DOWNLOAD_ACTION = SECONDARY;
    public static final String LOCAL_BROADCAST_ACTION = SECONDARY;
}
