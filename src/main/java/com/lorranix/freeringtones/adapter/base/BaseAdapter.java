/*
 * Holds a RecyclerView adapter's row list and a LayoutInflater made from the given context, for
 * subclasses to bind from. Both item counts read the list's size, or zero when the list is null.
 */
package com.lorranix.freeringtones.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter {
    protected ArrayList<T> items = new ArrayList<>();
    protected LayoutInflater inflater;

    public BaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int getSize() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Appends the given rows, clearing the old ones first only if isClear is set. A null list
     * leaves everything as it was, even with isClear set. No change notification is sent, so the
     * caller has to notify the adapter.
     */
    public void setItems(ArrayList<T> items, boolean isClear) {
        if (items != null) {
            if (isClear) this.items.clear();
            this.items.addAll(items);
        }
    }
}
