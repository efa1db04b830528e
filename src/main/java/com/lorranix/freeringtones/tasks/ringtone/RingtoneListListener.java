/*
 * Callback that receives a ringtone list, which may be null, once background work finishes.
 */
package com.lorranix.freeringtones.tasks.ringtone;

import com.lorranix.freeringtones.bean.RingtonesInfo;

import java.util.ArrayList;

public interface RingtoneListListener {

    void onListLoaded(ArrayList<RingtonesInfo> result);

}
