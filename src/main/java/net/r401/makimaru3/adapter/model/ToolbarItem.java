/*
 * Holds an icon resource id, a display label and the Item that one toolbar entry stands for; all
 * fields are public and mutable.
 */
package net.r401.makimaru3.adapter.model;

import net.r401.makimaru3.data.model.Item;

public class ToolbarItem {
    public int iconResId;
    public Item item;
    public String label;

    public ToolbarItem(int iconResId, String label, Item item) {
        this.iconResId = iconResId;
        this.item = item;
        this.label = label;
    }

    public ToolbarItem(int iconResId, Item item) {
        this.iconResId = iconResId;
        this.item = item;
        // The label falls back to the item's link, so a null item throws here.
        this.label = item.link;
    }
}
