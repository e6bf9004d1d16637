/*
 * Keeps a back-stack of at most MAX_SIZE (20) index states, each stored as a copied Item with its
 * scroll position and the list type current when it was added. The three parallel lists are
 * pushed, trimmed and popped together, so index i refers to one entry in all of them. add skips an
 * item that matches the last entry on title, list type, page, order type and search word.
 */
package net.r401.makimaru3.fragment.index;

import java.util.LinkedList;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

public class History {
    private static int MAX_SIZE = 20;

    private ListType lt = ListType.MARK1;
    private LinkedList<Item> stack_item;
    private LinkedList<Integer> stack_pos;
    private LinkedList<ListType> stack_lt;

    public History() {
        stack_item = new LinkedList<>();
        stack_pos = new LinkedList<>();
        stack_lt = new LinkedList<>();
    }

    private Boolean isDuplicate(Item item) {

        if(stack_item.size() == 0)   return false;

        Item last = stack_item.getLast();
        if(!last.title.equals(item.title)) return false;
        if(!(last.listType == item.listType)) return false;
        if(!last.page.equals(item.page)) return false;
        if(!(last.orderType == item.orderType)) return false;
        if(!last.searchWord.equals(item.searchWord)) return false;

        return true;
    }

    public void add(Item item, int position) {

        if(isDuplicate(item)) return;

        // line is set on the result of copy(), and position is also stored in stack_pos.
        item = item.copy();
        item.line = position;

        stack_item.add(item);
        stack_pos.add(position);
        stack_lt.add(lt);

        // Adding a 21st entry drops the oldest one from all three lists.
        if(stack_item.size() > MAX_SIZE) {
            stack_item.remove(0);
            stack_pos.remove(0);
            stack_lt.remove(0);
        }
    }

    public void removeLast() {
        stack_item.pollLast();
        stack_pos.pollLast();
        stack_lt.pollLast();
    }

    /**
     * LinkedList.getLast throws NoSuchElementException when the history is empty, so check size()
     * first.
     */
    public Item last() {
        return stack_item.getLast();
    }

    public void setListType(ListType listType) {
        // Stores the ListType looked up by code, which is applied to later add calls only.
        this.lt = ListType.fromCode(listType.getCode());
    }

    public int size() {
        return stack_pos.size();
    }
}
