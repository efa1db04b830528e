/*
 * Same scheme as PrimaryBroadcast but on ReceiverActions.SECONDARY, with sender id 1002 reserved
 * for last-one messages that carry an islastone flag.
 */
package com.lorranix.freeringtones.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorranix.freeringtones.receivers.ReceiverActions;

public class SecondaryBroadcast {

    public static void send(Context context, int from, int type) {
        Intent secondaryIntent = new Intent(ReceiverActions.SECONDARY);
        secondaryIntent.putExtra("from", from);
        secondaryIntent.putExtra("type", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(secondaryIntent);
    }

    public static void sendLastOne(Context context, boolean lastOne, int type) {
        Intent secondaryIntent = new Intent(ReceiverActions.SECONDARY);
        secondaryIntent.putExtra("islastone", lastOne);
        secondaryIntent.putExtra("from", 1002);
        secondaryIntent.putExtra("type", type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(secondaryIntent);
    }

    /**
     * Extras default to 0. If both the intent and the caller use 1002, a match needs islastone
     * true and equal types. For any other pair, differing senders with equal types match, so a
     * receiver passing its own id ignores its own sends: an intent from 4 with type 1 fails
     * matches(intent, 4, 1).
     */
    public static boolean matches(Intent intent, int from, int type) {
        if (intent != null) {
            try {
                int intentFrom = intent.getIntExtra("from", 0);
                int intentType = intent.getIntExtra("type", 0);
                if (intentFrom == 1002 && from == 1002) {
                    return intent.getBooleanExtra("islastone", false) && type == intentType;
                }
                return intentFrom != from && type == intentType;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
