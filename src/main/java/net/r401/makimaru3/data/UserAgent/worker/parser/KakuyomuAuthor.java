/*
 * Turns a Kakuyomu author's profile page into a list of that author's works. parseWorks fills the
 * shared itemList header from the page heading and builds one Item per listed work. It also tracks
 * the newest update time in the inherited maxDate. parse runs parseWorks and reverses the result
 * when asked, while afterParse stores parseWorks output in page order. Both need the inherited
 * document to already hold the fetched page, and no paging slice is taken: maxPage only moves when
 * the page shows a next link.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 「カクヨム」 作者
 */
public class KakuyomuAuthor extends ItemParser {

    public KakuyomuAuthor(Context context) {
        super(context);
    }

    /**
     * Returns the works in page order and also stores them in itemList.items, so the caller and
     * the header see the same list.
     */
    private ArrayList<Item> parseWorks() {
        // The header's link, authorName and seriesName all hold the author heading text. authorId
        // holds the last path segment of that heading's href.
        itemList.item.link = ParserHelper.elementsText(document.select("h1.Heading_heading__lQ85n a"));
        itemList.item.authorName = itemList.item.seriesName = itemList.item.link;
        itemList.item.authorId = ParserHelper.extractHrefGroupFromElements("/([^/]+)$", document.select("h1.Heading_heading__lQ85n a"));

        final ArrayList<Item> items = new ArrayList<>();

        for (Element element : document.select("div.ProfileWorks_profileWorks__MfWs6>ul>li")) {
            // The id is the trailing digits of the title link's href, so a link ending in /123
            // gives "123". Any other href gives an empty id, and the row is skipped.
            final String workId = ParserHelper.extractHrefGroup("/([0-9]+)$", element.select("h3.Heading_heading__lQ85n a").first());
            if (workId.isEmpty()){
                continue;
            }

            final Item item = new Item();

            // title and seriesId both carry the numeric work id, while the display name goes into
            // link and seriesName.
            item.title = item.seriesId = workId;
            item.seriesName = item.link = ParserHelper.elementText(element.select("h3.Heading_heading__lQ85n a:first-child").first());

            item.authorId = itemList.item.authorId;
            item.authorName = itemList.item.link;

            Elements  sub_info = element.select("div.WorkMeta_bg-lightBeige__lNnbx");
            if (sub_info != null) {
                // Genre is read from the second entry of the first list inside the meta block.
                item.label = "ジャンル: " + sub_info.select("div:first-child ul:first-child li:nth-child(2)").text();
            }

            item.summary = ParserHelper.elementsText(element.select("div.partialGiftWidgetWeakText span"));
            final Elements elements = element.select("time");
            if (elements != null) {
                // Expects a four-digit year, then month, day, hour and minute, separated by 年, 月,
                // 日, a space and a colon.
                item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年([0-9]+)月([0-9]+)日 ([0-9]+):([0-9]+)", elements.text());
            }

            // The same meta block supplies the status words and the character and star counts
            // below.
            final Elements sub_status = element.select("div.WorkMeta_bg-lightBeige__lNnbx");
            final String status = ParserHelper.elementsText(sub_status);
            // Only a status containing 連載中 or 完結 sets the list type and series type. Any other
            // text leaves both at their Item defaults.
            if (status.contains("連載中")) {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.RENSAICHU;
            } else if (status.contains("完結")) {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.KANKETU;
            }
            // episodeCount reads the comma-grouped digits of the third entry in the first list.
            item.episodeCount = ParserHelper.parseCountFromElements("([0-9,]+)", element.select("ul:nth-child(1) li:nth-child(3)"));

            final String num_moji = ParserHelper.extractTextGroup("([0-9,]+)文字", sub_status);
            if (!num_moji.isEmpty()) {
                item.summary += String.format("\n\n文字数: %s", num_moji);
            }

            // Takes the comma-grouped digit run after the ★ mark, wherever it stands in the meta text.
            final String num_fav = ParserHelper.extractTextGroup("★([0-9,]+)", sub_status);
            if (!num_fav.isEmpty()) {
                item.summary += String.format("\nお気に入り: %s", num_fav);
            }

            if (sub_info != null) {
                final String note = ParserHelper.joinTexts(sub_info.select("div:nth-child(2) a"));
                if (!note.isEmpty()) {
                    if (item.tags != "") {
                        item.tags += " ";
                    }
                    item.tags += note;
                    // Tags go into tags, space-joined, and are also appended to summary
                    // after a blank line.
                    item.summary += "\n\n" + note;
                }
            }

            items.add(item);
            // Keeps the latest updatedAt seen, which becomes the header's updatedAt after the
            // loop.
            maxDate = (item.updatedAt > maxDate) ? item.updatedAt : maxDate;
        }

        // 「次へ」があれば現在ページ+1を最大ページとする
        Elements nexts = document.select("div.Pager_next__wQCbl a");
        // Only a pager link reading "次へ" extends maxPage to one page past page. Otherwise
        // maxPage keeps its previous value.
        if (nexts.text().contains("次へ")) {
            itemList.item.maxPage = itemList.item.page + 1;
        }

        itemList.items = items;
        itemList.item.updatedAt = maxDate;

        return items;
    }

    @Override
    public ItemParser parse() {
        // Every work on the page is kept, with no page slice, in reverse page order when orderType
        // is REVERSE.
        ArrayList<Item> items = parseWorks();

        ArrayList<Item> selectedItems = new ArrayList<>();
        if (itemList.item.orderType == OrderType.REVERSE) {
            Collections.reverse(items);
        }

        for (Item item : items) {
            selectedItems.add(item);
        }

        itemList.items = selectedItems;

        return this;
    }

    @Override
    public ItemParser afterParse() {
        // Unlike parse, this keeps the works in page order whatever orderType says.
        itemList.items = parseWorks();
        return this;
    }
}
