/*
 * Gives DiffUtil two item lists to compare by ItemKey identity. setItems must be called before a
 * diff runs, or both list sizes report zero.
 */
package com.ixtafen.nativead;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

class ItemDiffCallback extends DiffUtil.Callback {

    private List oldItems = Collections.emptyList();
    private List newItems = Collections.emptyList();

    void setItems(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ItemKey o = (ItemKey) oldItems.get(oldItemPosition);
        ItemKey n = (ItemKey) newItems.get(newItemPosition);
        // Only id and time are compared, not fixed, so an index key and an id-time key with
        // matching numbers count as the same item here.
        return o.id == n.id && o.time == n.time;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Contents are never reported as changed, so the diff yields only inserts, removals and
        // moves.
        return true;
    }

}
