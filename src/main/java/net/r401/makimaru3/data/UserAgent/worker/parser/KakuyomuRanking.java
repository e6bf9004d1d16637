/*
 * Turns a Kakuyomu ranking page into a list of works, each with genre, author, introduction,
 * update time, status, counts and tags. parse names the list after the page title and builds one
 * Item per work widget. It keeps the latest update time in the inherited maxDate and sets maxPage
 * to one past the current page when a next-page link exists. Widgets without a numeric work id are
 * skipped, and no paging slice is taken.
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

/**
 * 「カクヨム」ランキング
 */
public class KakuyomuRanking extends ItemParser {

    public KakuyomuRanking(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        // Cuts the page title at its first space or hyphen, then removes 【 and 】. For example,
        // "【週間】ランキング - X" becomes "週間ランキング".
        itemList.item.link = ParserHelper.elementsText(document.select("title"))
                .replaceFirst("[ -].*", "")
                .replaceAll("[【】]", "");

        final ArrayList<Item> items = new ArrayList<>();

        for (Element element : document.select("div.widget-work")) {
            // The work id is the trailing digits of the title label's href. An empty result skips
            // the widget.
            final String work_id = ParserHelper.extractHrefGroupFromElements("/([0-9]+)$", element.select("a.widget-workCard-titleLabel"));
            if (work_id.isEmpty()){
                continue;
            }

            Item item = new Item();

            item.title = item.seriesId = work_id;
            item.seriesName = item.link = ParserHelper.elementsText(element.select("h3.widget-workCard-title>a"));

            final Elements genre = element.select("span.widget-workCard-genre a");
            if (genre != null) {
                // Without a genre link, jsoup's text() on an empty selection is empty, so the
                // label reads just "ジャンル: ".
                item.label = "ジャンル: " + genre.text();
            }

            // Uses the same field layout as the author header: authorId gets the last href segment
            // and authorName gets the author name.
            final Elements author = element.select("a.widget-workCard-authorLabel");
            if (author != null) {
                item.authorId = ParserHelper.extractGroup("/([^/]+)$", author.attr("href"));
                item.authorName = author.text();
            }

            item.summary = ParserHelper.elementsText(element.select("p.widget-workCard-introduction a"));

            final Elements elements = element.select("span.widget-workCard-dateUpdated");
            if (elements != null) {
                // Same date layout as the author page: a four-digit year, then month, day, hour
                // and minute.
                item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年([0-9]+)月([0-9]+)日 ([0-9]+):([0-9]+)", elements.text());
            }

            final String status = ParserHelper.elementsText(element.select("span.widget-workCard-statusLabel"));
            // Only a status containing 連載中 or 完結 sets the list type and series type. Other texts
            // leave both at their Item defaults.
            if (status.contains("連載中")) {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.RENSAICHU;
            } else if (status.contains("完結")) {
                item.setListType(ListType.KAKUYOMU_SERIES);
                item.seriesType = SeriesType.KANKETU;
            }
            // episodeCount reads the comma-grouped digits in the episode-count span.
            item.episodeCount = ParserHelper.parseCountFromElements("([0-9,]+)", element.select("span.widget-workCard-episodeCount"));

            // Character and favourite counts are appended to summary only when found, each on its
            // own line.
            final String num_moji = ParserHelper.extractTextGroup("([0-9,]+)文字", element.select("span.widget-workCard-characterCount"));
            if (!num_moji.isEmpty()) {
                item.summary += String.format("\n\n文字数: %s", num_moji);
            }

            // Unlike the author page, no ★ is required here: the first digit run in the
            // review-points link is taken.
            final String num_fav = ParserHelper.extractTextGroup("([0-9,]+)", element.select("a.widget-workCard-reviewPoints"));
            if (!num_fav.isEmpty()) {
                item.summary += String.format("\nお気に入り: %s", num_fav);
            }

            // Tag texts go into tags, space-joined, and are also appended to summary after
            // a blank line.
            final String note = ParserHelper.joinTexts(element.select(".widget-workCard-tags a span"));
            if (!note.isEmpty()) {
                if (item.tags != "") {
                    item.tags += " ";
                }
                item.tags += note;
                item.summary += "\n\n" + note;
            }

            items.add(item);
            // Keeps the newest update time, which is written to the header after the loop.
            maxDate = (item.updatedAt > maxDate) ? item.updatedAt : maxDate;
        }

        // 次ページがあれば現在ページ+1を最大ページとする
        if (document.select("p.widget-pagerNext a").size() > 0) {
            itemList.item.maxPage = itemList.item.page + 1;
        }

        itemList.items = items;
        itemList.item.updatedAt = maxDate;

        return this;
    }

}
