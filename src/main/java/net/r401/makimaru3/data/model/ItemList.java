/*
 * Pairs a header item, which starts as a default new Item() and so as MARK1, with its entries;
 * count is a separate field that addItem leaves unchanged.
 */
package net.r401.makimaru3.data.model;

import java.util.ArrayList;

public final class ItemList {
    public Item item;
    public ArrayList<Item> items;
    public int count;

    public ItemList() {
        item = new Item();
        items = new ArrayList<>();
        count = 0;
    }

    public Item getItem() { return item; }
    public void setItem(Item item) { this.item = item; }
    public ArrayList<Item> getItems() { return items; }
    public void setItems(ArrayList<Item> items) { this.items = items; }
    public void addItem(Item item) { items.add(item); }
}
