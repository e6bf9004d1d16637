/*
 * Callbacks from list rows for mark long-presses, mark changes and more-button taps.
 */
package net.r401.makimaru3.fragment.index;

import net.r401.makimaru3.data.model.Item;

public interface ItemCallback {
    void onMarkLongClick(Item item);
    void onMarkChanged(Item item);
    void onMoreClick(Item item);
}
