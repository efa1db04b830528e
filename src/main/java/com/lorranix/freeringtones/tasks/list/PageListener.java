/*
 * Callback that receives one loaded page of ringtones and whether another page follows.
 */
package com.lorranix.freeringtones.tasks.list;

import com.lorranix.freeringtones.bean.RingtonesInfo;

import java.util.ArrayList;

public interface PageListener {

    void onPageLoaded(ArrayList<RingtonesInfo> result, boolean hasNextPage);

}
