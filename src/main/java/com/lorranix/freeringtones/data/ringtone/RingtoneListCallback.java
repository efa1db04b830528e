/*
 * Receives a loaded ringtone list after background work; the list may be null.
 */
package com.lorranix.freeringtones.data.ringtone;

import com.lorranix.freeringtones.bean.RingtonesInfo;

import java.util.ArrayList;

public interface RingtoneListCallback {
	void onRingtonesLoaded(ArrayList<RingtonesInfo> ringtones);
}
