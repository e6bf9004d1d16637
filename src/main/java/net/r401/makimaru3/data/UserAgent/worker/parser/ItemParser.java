/*
 * Base parser holding the parsed page, the list being filled and the newest update time. A caller
 * sets the list Item with setItem, feeds the page with parseHtml, runs parse and optionally
 * afterParse, and then reads the result with getItemList. Subclasses override parse, whose base
 * form throws NullPointerException.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import net.r401.android.common.LocalBroadCast;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ItemParser {
    protected Document document;
    protected String html;
    protected boolean flag;
    protected ItemList itemList;
    /**
     * maxDate starts at 0, and the shown subclasses only ever raise it to a newer updatedAt,
     * across every parse call on the same instance.
     */
    protected long maxDate;
    public LocalBroadCast broadcast;
    public Context context;

    public ItemParser(Context cx) {
        broadcast = new LocalBroadCast(cx);
        itemList = new ItemList();
        broadcast.sendStatus(101);

        context = cx;
    }

    public ItemParser setItem(Item item) {
        itemList.item = item;
        return this;
    }

    public ItemParser parseHtml(final String html) {
        this.html = html;
        document = Jsoup.parse(html);
        return this;
    }

    public ItemParser setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public ItemParser parse() {
        throw null;
    }

    public ItemParser afterParse(){
        return this;
    }

    public ItemList getItemList() {
        return itemList;
    }

    public ItemParser setIndex(int index) {
        itemList.item.status = index;
        return this;
    }
}
