/*
 * Turns the novel18 API's JSON entry list into an ItemList for a given request Item. json2itemlist
 * first records the site code, then calls convItems. convItems skips the leading count entry and
 * builds one Item per remaining entry, using list types specific to that site. It keeps the page
 * count and newest update time in mPages and mDate, which json2itemlist then copies onto the
 * request item. That state lives in the instance, so each conversion needs a fresh converter,
 * which Narou18JsonQuery creates per fetch.
 */
package net.r401.makimaru3.data.JsonAgent.NarouAPI;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.Orders;
import net.r401.makimaru3.data.model.SeriesType;

import org.apache.commons.lang3.StringEscapeUtils;

final class Narou18JIConverter {
    /**
     * Site code taken from the request item; json2itemlist must set it before convItems runs,
     * because the series and archive list types are derived from it.
     */
    private int mSiteTypeNum;
    private int mPages = 0;
    private long mDate = 0;

    /**
     * Returns items in entry order; an empty list yields no items and leaves mPages and mDate at
     * 0, and a list of one entry yields only the page count.
     */
    private ArrayList<Item> convItems(ArrayList<NarouJsonEntry.Leaf> leaves) {
        ArrayList<Item> tempItems = new ArrayList<>();

        ListType seriesListType = ListType.withSiteCode(mSiteTypeNum, ListType.SERIES);
        ListType archiveListType = ListType.withSiteCode(mSiteTypeNum, ListType.ARCHIVE);

        NumberFormat nf = NumberFormat.getNumberInstance();

        // the first entry only carries the total hit count
        boolean first = true;
        for (NarouJsonEntry.Leaf leaf : leaves) {
            if (first) {
                mPages = PagingHelper.clampedPageCount(leaf.allcount);
                first = false;
                continue;
            }

            Item item = new Item();
            // title holds the lowercased ncode and link holds the HTML-unescaped title; each null
            // source field becomes an empty string.
            item.title = (leaf.ncode != null) ? leaf.ncode.toLowerCase() : "";
            item.link = (leaf.title != null) ? StringEscapeUtils.unescapeHtml4(leaf.title) : "";
            item.setListType( (leaf.noveltype == 1) ? seriesListType : archiveListType );
            item.updatedAt = (leaf.general_lastup != null) ? FormatHelper.parseDateTime(leaf.general_lastup).longValue() : 0;
            item.genre = leaf.genre;
            item.authorId = (leaf.userid != null) ? leaf.userid : "";
            item.authorName = (leaf.writer != null) ? StringEscapeUtils.unescapeHtml4(leaf.writer) : "";
            item.tags = (leaf.keyword != null) ? StringEscapeUtils.unescapeHtml4(leaf.keyword) : "";
            item.summary = (leaf.story != null) ? StringEscapeUtils.unescapeHtml4(leaf.story) : "";

            item.seriesId = item.title;
            item.seriesName = leaf.title;
            item.orderType = Orders.defaultOrder(item.listType);
            item.page = 1;
            item.episodeCount = leaf.general_all_no;

            // noveltype 2 takes precedence over end; otherwise end 0 gives KANKETU and any other
            // end value gives RENSAICHU.
            if (leaf.noveltype == 2) {
                item.seriesType = SeriesType.TANPEN;
            }else if (leaf.end == 0) {
                item.seriesType = SeriesType.KANKETU;
            }else {
                item.seriesType = SeriesType.RENSAICHU;
            }

            // Counts are grouped per the default locale, e.g. length 12345 reads 12,345 where
            // commas group digits; entries with length 0 get no counts appended.
            if (leaf.length != 0) item.summary += String.format("\n\n文字数: %s\nお気に入り数: %s", nf.format(leaf.length), nf.format(leaf.fav_novel_cnt));
            // An empty keyword leaves label at its default.
            if (item.tags.length() > 0) item.label = "キーワード: " + item.tags;

            // Keeps the largest updatedAt seen; entries without a date contribute 0.
            mDate = (item.updatedAt > mDate) ? item.updatedAt : mDate;
            tempItems.add(item);
        }

        return tempItems;
    }

    ItemList json2itemlist(ArrayList<NarouJsonEntry.Leaf> leaves, Item item, int statusCode) {
        mSiteTypeNum = item.listType.getSiteCode();

        ItemList itemList = new ItemList();
        itemList.item = item;
        itemList.item.status = statusCode;
        if (leaves == null) return itemList;
        itemList.items = convItems(leaves);
        itemList.item.maxPage = mPages;
        itemList.item.updatedAt = mDate;

        // When the request carries both an author and a search word, the author fields are cleared
        // on the returned item; both fields must be non-null here or isEmpty throws.
        if (!itemList.item.authorName.isEmpty() && !itemList.item.searchWord.isEmpty()) {
            itemList.item.authorName = "";
            itemList.item.authorId = "";
        }

        return itemList;
    }
}
