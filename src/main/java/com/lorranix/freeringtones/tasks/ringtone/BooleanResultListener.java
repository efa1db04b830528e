/*
 * Callback that receives the true or false outcome of a favorite operation.
 */
package com.lorranix.freeringtones.tasks.ringtone;

public interface BooleanResultListener {

    void onResult(boolean result);

}
