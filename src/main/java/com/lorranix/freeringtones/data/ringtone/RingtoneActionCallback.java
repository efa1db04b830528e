/*
 * Reports whether a save or delete succeeded; delete tasks pass null as the ringtone.
 */
package com.lorranix.freeringtones.data.ringtone;

import com.lorranix.freeringtones.bean.RingtonesInfo;

public interface RingtoneActionCallback {
	void onResult(boolean success, RingtonesInfo ringtone);
}
