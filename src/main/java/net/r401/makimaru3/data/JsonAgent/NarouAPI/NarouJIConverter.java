/*
 * Converts the general novel API's JSON entry list into an ItemList. json2itemlist passes the
 * entries to convItems, which skips the leading count entry. Each remaining entry becomes an Item
 * with a NAROU list type and a genre label looked up in the genre table. The page count and newest
 * update time are kept in mPages and mDate, which json2itemlist copies onto the request item.
 * Because that state persists in the instance, each fetch creates a new converter.
 */
package net.r401.makimaru3.data.JsonAgent.NarouAPI;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Same conversion as Narou18JIConverter but with fixed list types. Genre goes to label, keyword
 * is appended to summary, and item.orderType is not assigned.
 */
final class NarouJIConverter {
    /**
     * Page count from the first entry's allcount, clamped by PagingHelper; stays 0 if the list is
     * empty.
     */
    private int mPages = 0;
    private long mDate = 0;
    /**
     * Keys are the values compared with leaf.genre. A code missing here leaves label empty.
     */
    private final Map<Integer, String> genre = new HashMap<Integer, String>() {{
        put(101, "異世界〔恋愛〕");         put(102, "現実世界〔恋愛〕");
        put(201, "ハイファンタジー〔ファンタジー〕");
        put(202, "ローファンタジー〔ファンタジー〕");
        put(301, "純文学〔文芸〕");          put(302, "ヒューマンドラマ〔文芸〕");
        put(303, "歴史〔文芸〕");          put(304, "推理〔文芸〕");
        put(305, "ホラー〔文芸〕");         put(306, "アクション〔文芸〕");
        put(307, "コメディー〔文芸〕");
        put(401, "VRゲーム〔SF〕");       put(402, "宇宙〔SF〕");
        put(403, "空想科学〔SF〕");            put(404, "パニック〔SF〕");
        put(9901, "童話〔その他〕");           put(9902, "詩〔その他〕");
        put(9903, "エッセイ〔その他〕");        put(9904, "リプレイ〔その他〕");
        put(9999, "その他〔その他〕");         put(9801, "ノンジャンル〔ノンジャンル〕");
    }};

    /**
     * Returns items in entry order; the first entry is always consumed for its count, so a list of
     * one entry yields no items.
     */
    private ArrayList<Item> convItems(ArrayList<NarouJsonEntry.Leaf> leaves) {
        ArrayList<Item> tempItems = new ArrayList<>();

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
            // noveltype 1 maps to NAROU_SERIES and any other value to NAROU_ARCHIVE.
            item.setListType( (leaf.noveltype == 1) ? ListType.NAROU_SERIES : ListType.NAROU_ARCHIVE );
            item.updatedAt = (leaf.general_lastup != null) ? FormatHelper.parseDateTime(leaf.general_lastup).longValue() : 0;
            item.genre = leaf.genre;
            item.authorId = (leaf.userid != null) ? leaf.userid : "";
            item.authorName = (leaf.writer != null) ? StringEscapeUtils.unescapeHtml4(leaf.writer) : "";
            // For example, genre 201 gives the label ジャンル: ハイファンタジー〔ファンタジー〕.
            item.label = genre.containsKey(leaf.genre) ? "ジャンル: " + genre.get(leaf.genre) : "";
            item.tags = (leaf.keyword != null) ? StringEscapeUtils.unescapeHtml4(leaf.keyword) : "";
            item.summary = (leaf.story != null) ? StringEscapeUtils.unescapeHtml4(leaf.story) : "";

            item.seriesId = item.title;
            item.seriesName = leaf.title;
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

            // Counts are grouped per the default locale; entries with length 0 get no counts, and
            // their keywords then follow the story directly.
            if (leaf.length != 0) item.summary += String.format("\n\n文字数: %s\nお気に入り数: %s", nf.format(leaf.length), nf.format(leaf.fav_novel_cnt));
            // Non-empty keywords are appended after any counts, separated by a blank line, while
            // label keeps the genre text.
            if (item.tags.length() > 0) item.summary += "\n\n" + item.tags;

            // This keeps the largest updatedAt. Entries without a date add 0.
            mDate = (item.updatedAt > mDate) ? item.updatedAt : mDate;
            tempItems.add(item);
        }

        return tempItems;
    }

    /**
     * Unlike the novel18 converter, this sets no site code and never clears the author fields.
     */
    ItemList json2itemlist(ArrayList<NarouJsonEntry.Leaf> leaves, Item item, int statusCode) {
        ItemList itemList = new ItemList();
        itemList.item = item;
        itemList.item.status = statusCode;
        // With no body, only status changes; items, maxPage and updatedAt keep their prior
        // values.
        if (leaves == null) return itemList;
        itemList.items = convItems(leaves);
        itemList.item.maxPage = mPages;
        itemList.item.updatedAt = mDate;

        return itemList;
    }
}
