/*
 * Reads the popular tags from an HTML page (ul.tag-list) into items that each point to a search
 * for that tag. It also renames the list and sets its type to the ex-list. The result is then
 * narrowed by the list's search word and reversed when the order type asks for it.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 人気タグ一覧
 */
public class PixivKeywords extends ItemParser {

    public PixivKeywords(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        // タイトルと種別を塗り替える
        this.itemList.item.link = this.context.getString(R.string.exlist);
        this.itemList.item.listType = ListType.PIXIV_EXLIST;

        ArrayList<Item> items = new ArrayList<>();
        // Each li is one tag. Its name comes from a.tag-value and its usage count from
        // span.count-badge.
        Elements tagElms = document.select("ul.tag-list li");
        for(Element elm : tagElms) {
            String tagName = ParserHelper.elementsText(elm.select("a.tag-value"));
            String tagCount = ParserHelper.elementsText(elm.select("span.count-badge"));
            // Rows missing either the name or the count are skipped.
            if(tagName.isEmpty() || tagCount.isEmpty() ) continue;

            Item item = new Item();
            item.link       = tagName;
            // For a tag "猫" with count "1,234" the label reads "人気タグ: 猫 (1,234)".
            item.label = String.format("人気タグ: %s (%s)", tagName, tagCount);
            // The tag name becomes the item's search word, and its list type is PIXIV_TAG.
            item.searchWord       = tagName;
            item.seriesType = SeriesType.NULL;
            item.setListType(ListType.PIXIV_TAG);
            items.add(item);
        }
        // Filtering by searchWord happens before the optional reverse, so the reversal applies only to
        // the matches.
        this.itemList.items = SearchWordHelper.filterByTitle(this.itemList.item.searchWord, items);
        if(this.itemList.item.orderType == OrderType.REVERSE) {
            Collections.reverse(this.itemList.items);
        }

        return this;
    }
}
