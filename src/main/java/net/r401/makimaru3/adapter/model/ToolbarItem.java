package net.r401.makimaru3.adapter.model;

import net.r401.makimaru3.data.model.Item;

public class ToolbarItem {
    public int slot;
    public Item item;
    public String label;

    public ToolbarItem(int slot, String str, Item item) {
        this.slot = slot;
        this.item = item;
        this.label = str;
    }

    public ToolbarItem(int slot, Item item) {
        this.slot = slot;
        this.item = item;
        this.label = item.link;
    }
}
