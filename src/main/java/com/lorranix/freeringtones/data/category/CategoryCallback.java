/*
 * Receives one page of loaded categories together with whether the server reported a further page.
 */
package com.lorranix.freeringtones.data.category;

import com.lorranix.freeringtones.bean.CategoryInfo;

import java.util.ArrayList;

public interface CategoryCallback {
	void onCategoriesLoaded(ArrayList<CategoryInfo> categories, boolean hasNextPage);
}
