/*
 * Builds the Moonlight keyword index: fixed genre entries first, then one entry per popular
 * keyword on the page. The combined list is filtered by the header's searchWord through
 * SearchWordHelper. It is then reversed when orderType is REVERSE.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;

/**
 * 「ムーンライト」キーワード一覧
 */
public class MoonlightKeywords extends ItemParser {
    /**
     * Fixed genre ids and their display labels. Each id becomes the title of its genre item.
     */
    private final Map<Integer, String> genreLabels = new HashMap<Integer, String>(){
        {
            put(2, "女性向け");
            put(3, "BL");
        }
    };

    public MoonlightKeywords(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        itemList.item.link = context.getString(R.string.exlist);
        itemList.item.listType = ListType.MOONLIGHT_EXLIST;

        ArrayList<Item> items = new ArrayList<>();

        {
            // ジャンルのIDは固定
            List<Integer> genreIdUser = new ArrayList<>(genreLabels.keySet());
            // HashMap key order is not guaranteed, so sorting makes the genre items come out by
            // ascending id: 2, then 3.
            Collections.sort(genreIdUser);
            for (Integer gid : genreIdUser) {
                String label = genreLabels.get(gid);
                final Item item = new Item();
                item.label = item.link = label;
                item.title = String.valueOf(gid);
                item.setListType(ListType.MOONLIGHT_GENRE);
                items.add(item);
            }
        }

        // 文章をリストに変換する
        for (Element element : document.select("ul.top_keyword li")) {
            final String keyword = ParserHelper.elementsText(element.select("a"));
            // count is the whole text of the list entry, so the label shows the keyword together
            // with any count text beside it.
            final String count = element.text();

            // Entries with no link text, or no text at all, are skipped.
            if (keyword.isEmpty()) {
                continue;
            }
            if (count.isEmpty()) {
                continue;
            }

            final Item item = new Item();
            item.link = keyword;
            item.label = String.format("人気ワード: %s", count);
            item.searchWord = keyword;
            item.setListType(ListType.MOONLIGHT_ARCHIVES);
            items.add(item);
        }

        // Genre items pass through the same search-word filter as the keywords.
        itemList.items = SearchWordHelper.filterByTitle(itemList.item.searchWord, items);

        if (itemList.item.orderType == OrderType.REVERSE) {
            // Reversal happens after filtering, so any genre items that remain move to the end.
            Collections.reverse(itemList.items);
        }

        return this;
    }

}
