/*
 * Builds the keyword list: two fixed entries, then one Item per table cell that holds a keyword
 * link and text, each keyword Item searching the archives by that word. The combined list is then
 * narrowed by the list's search word and optionally reversed. No paging or dates are set.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;

public class HamelnKeywords extends ItemParser {
    public HamelnKeywords(Context cx) {
        super(cx);
    }

    @Override
    public ItemParser parse() {
        itemList.item.link = context.getString(R.string.exlist);
        itemList.item.listType = ListType.HAMELN_EXLIST;
        ArrayList<Item> items = new ArrayList<>();

        // The two fixed entries are added before any keyword, so in unreversed order they come
        // first, and each one's label repeats its link text.
        final Item chiraura = new Item();
        chiraura.link = context.getString(R.string.hameln_chiraura);
        chiraura.label = chiraura.link;
        chiraura.setListType(ListType.HAMELN_CHIRAURA);
        items.add(chiraura);

        final Item r18 = new Item();
        r18.link = context.getString(R.string.hameln_r18);
        r18.label = r18.link;
        r18.setListType(ListType.HAMELN_R18);
        items.add(r18);

        for (Element category : document.select("table td")) {
            final String keyword = ParserHelper.elementsText(category.select("a"));
            final String num = ParserHelper.elementsText(category.select("td"));
            // A cell lacking either value is skipped without producing an Item.
            if (keyword.isEmpty() || num.isEmpty()) continue;

            Item item = new Item();
            item.link = keyword;
            // label shows the cell's text after "人気ワード: ", while searchWord holds the keyword that
            // the archive search will use.
            item.label = String.format("人気ワード: %s", num);
            item.searchWord = keyword;
            item.setListType(ListType.HAMELN_ARCHIVES);

            items.add(item);
        }

        // Items are filtered by the search word held in the list's searchWord. Reversing happens after
        // filtering, which moves the fixed entries to the end.
        itemList.items = SearchWordHelper.filterByTitle(itemList.item.searchWord, items);
        if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(itemList.items);
        return this;
    }
}
