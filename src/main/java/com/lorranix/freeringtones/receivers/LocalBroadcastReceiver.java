/*
 * BroadcastReceiver that forwards each intent to the BroadcastListener given when it was built, so
 * a screen can handle broadcasts without subclassing the receiver.
 */
package com.lorranix.freeringtones.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every received intent to its listener.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {

    private BroadcastListener listener;

    public LocalBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, the intent is dropped.
        if (listener != null) {
            listener.onReceive(intent);
        }
    }

    public interface BroadcastListener {
        void onReceive(Intent intent);
    }
}
