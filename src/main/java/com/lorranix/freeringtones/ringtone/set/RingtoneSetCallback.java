/*
 * Receives the outcome of a ringtone assignment together with the requested ringtone type.
 */
package com.lorranix.freeringtones.ringtone.set;

public interface RingtoneSetCallback {
    void onSetResult(int ringtoneType, boolean success);
}
