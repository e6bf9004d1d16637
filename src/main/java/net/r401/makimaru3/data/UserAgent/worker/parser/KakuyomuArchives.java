/*
 * Parses a search-result page into Items, one per result box whose title link ends in a numeric
 * id, and derives the page count from the total hit count. Each box's meta list items are read by
 * position: first for favourites, second for genre, third for status and episodes, fourth for word
 * count and fifth for update time. Every work is marked as a series, either ongoing or finished.
 * The summary is built as synopsis, word count, favourites and then tags. The newest update time
 * is kept in maxDate and copied to the list Item.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KakuyomuArchives extends ItemParser {
    public KakuyomuArchives(Context cx) {
        super(cx);
    }

    @Override
    public ItemParser parse() {
        ArrayList<Item> items = new ArrayList<>();

        // A no-results heading sets maxPage to 1 and returns before items or updatedAt are
        // assigned, so both keep whatever the list already held.
        if (document.select("h3").text().contains("小説は見つかりませんでした")) {
            itemList.item.maxPage = 1;
            return this;
        }

        for (Element e : document.select("div.NewBox_borderSize-bb-m__wEqyb")) {
            // The work id is the trailing digits of the title link's href, and boxes without one
            // are skipped.
            String num = ParserHelper.extractHrefGroupFromElements("/([0-9]+)$", e.select("h3 a"));
            if (num.isEmpty()) continue;

            Item item = new Item();
            item.title = num;
            item.seriesId = num;
            item.link = ParserHelper.elementText(e.select("h3 a").first());
            item.seriesName = item.link;

            // label always starts with "ジャンル: ", followed by the genre text or by nothing.
            Elements genre = e.select("ul.Meta_disc__uPSnA li:nth-child(2) a");
            if (genre != null) {
                item.label = "ジャンル: " + genre.text();
            }

            Elements author = e.select("div.partialGiftWidgetActivityName>a");
            if (!author.isEmpty()) {
                // authorId is the last path segment of the author link, and authorName is the first
                // author anchor's text.
                item.authorId = ParserHelper.extractGroup("/([^/]+)$", author.attr("href"));
                item.authorName = author.first().text();
            }

            // The synopsis is the text of the anchor right after the title h3.
            item.summary = ParserHelper.elementsText(e.select("h3 + a"));

            // The date pattern accepts a one- or two-digit month, day, hour and minute, written as
            // year年month月day日 hour:minute.
            Elements date = e.select("ul.Meta_disc__uPSnA li:nth-child(5)");
            if (date != null) {
                item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年([0-9]+)月([0-9]+)日 ([0-9]+):([0-9]+)", date.text());
            }

            String text = ParserHelper.elementsText(e.select("ul.Meta_disc__uPSnA li:nth-child(3)"));
            // Only "連載中" counts as ongoing. Any other text, or none at all, marks the work
            // KANKETU.
            if (text.contains("連載中")) {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.RENSAICHU;
            } else {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.KANKETU;
            }

            // episodeCount takes the helper's result directly, with no check for a positive value.
            item.episodeCount = ParserHelper.parseCountFromElements("([0-9,]+)", e.select("ul.Meta_disc__uPSnA li:nth-child(3)"));

            // The word-count and favourites lines are appended only when their numbers were found,
            // so a missing figure leaves no empty line.
            String count = ParserHelper.extractTextGroup("([0-9,]+)文字", e.select("ul.Meta_disc__uPSnA li:nth-child(4)"));
            if (!count.isEmpty()) item.summary += String.format("\n\n文字数: %s", count);

            final String fav = ParserHelper.extractTextGroup("([0-9,]+)", e.select("ul.Meta_disc__uPSnA li:nth-child(1)"));
            if (!fav.isEmpty()) item.summary += String.format("\nお気に入り: %s", fav);

            // The joined tags go into the Item's tags and also become the summary's last block,
            // after a blank line.
            String tags = ParserHelper.joinTexts(e.select("ul.Meta_slash__SwuH1 li a"));
            if (!tags.isEmpty()) {
                // A space separator is added only when tags already holds text.
                if (item.tags != "") item.tags += " ";
                item.tags += tags;
                item.summary += "\n\n" + tags;
            }

            items.add(item);

            maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
        }

        // 20 works per page, at most 500 pages
        Integer display = ParserHelper.parseCountFromElements("全([0-9,]+)件", document.select("div.Base_inline__bKcc9 div.partialGiftWidgetWeakText:nth-child(2)"));
        if (display != 0) {
            // For example, 1234 hits give ceil(61.7) = 62 pages, while 20000 hits would give 1000
            // and are capped at 500. A zero total leaves maxPage unchanged.
            Double count = Math.ceil(display / 20.0);
            itemList.item.maxPage = Math.min(count.intValue(), 500);
        }

        itemList.items = items;
        itemList.item.updatedAt = maxDate;

        return this;
    }
}
