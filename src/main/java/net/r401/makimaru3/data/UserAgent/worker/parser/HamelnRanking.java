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
 * Parses a ranking page into a single page of items. rank carries each entry's 1-based rank.
 */
public class HamelnRanking extends ItemParser {
    public HamelnRanking(Context cx) {
        super(cx);
    }

    @Override
    public ItemParser parse() {
        // The list title is the page's h1 text.
        itemList.item.link = document.select("div.pageTitle h1").text();
        itemList.item.listType = ListType.HAMELN_RANKING;
        ArrayList<Item> items = new ArrayList<>();

        int rank = 0;
        for (Element category : document.select("div.section3")) {
            // rank counts every section3 block, so the field follows document order: the third block
            // gets 3.
            rank++;

            if (category.select("div.blo_title_base a") != null) {
                String link = ParserHelper.extractPathSegment(ParserHelper.hrefOf(category.select("div.blo_title_base a")));

                Item item = new Item();
                item.title = link;
                item.seriesId = link;
                item.link = ParserHelper.elementsText(category.select("div.blo_title_base a b"));
                item.seriesName = item.link;

                Elements author = category.select("div.blo_title_sak a");
                if (author != null) {
                    // authorId holds the /user/N/ id and authorName the author name. When the anchor
                    // text is empty, the name falls back to the text after " 作：" up to the end of
                    // that line in the block's HTML.
                    item.authorId = ParserHelper.extractHrefGroupFromElements("/user/([0-9]+)/", category.select("div.blo_title_sak a"));
                    item.authorName = author.text();
                    if (item.authorName.isEmpty()) item.authorName = ParserHelper.extractGroup(" 作：(.*?)\n", category.select("div.blo_title_sak").toString());
                }

                // Unlike the archive listing, the original title here is read from div.blo_genre.
                item.label = ParserHelper.originalTitleFromLinks(category.select("div.blo_genre a"));
                if (item.label.contains("オリジナル"))
                    item.tags = ParserHelper.authorNamesFromLinks(category.select("div.blo_genre a"));

                item.summary = ParserHelper.elementsText(category.select("div.blo_inword"));

                final Elements date = category.select("div.blo_date");
                if (date != null) {
                    item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])/([01][0-9])/([0123][0-9]).*([012][0-9]):([0-9][0-9])", date.text());
                }

                final Elements trivia = category.select("div.blo_wasuu_base");
                if (trivia != null) {
                    final String text = trivia.text();
                    // Here "未完" is folded into RENSAICHU, whereas the archive listing maps it to
                    // RENSAI. "連載" also heads the "完結" status, so only "連載中" marks an ongoing series.
                    if (text.contains("連載中") || text.contains("未完")) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAICHU;
                    } else if (text.contains("完結")) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.KANKETU;
                    } else if (text.contains("短編")) {
                        item.setListType(ListType.HAMELN_ARCHIVE);
                        item.seriesType = SeriesType.TANPEN;
                    }

                    final int episodes = ParserHelper.parseCountFromElements("([0-9,]+)", trivia.select("a b"));
                    if (episodes > 0) item.episodeCount= episodes;

                    // a "short story" with more than one episode is treated as an ongoing series
                    if (item.seriesType == SeriesType.TANPEN && item.episodeCount > 1) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAICHU;
                    }

                    final int count = ParserHelper.parseCountFromElements(" ([0-9,]+) 字", trivia);
                    // The word count is appended only when above 1, but favourites are always
                    // appended.
                    if (count > 1) item.summary += String.format("\n\n文字数: %s", count);

                    // Favourites and keywords are read only inside the blo_wasuu_base branch.
                    final int fav = ParserHelper.parseCountFromElements("お気に入り：([0-9,]+)", category.select("div.all_keyword"));
                    item.summary += String.format("\nお気に入り: %s", fav);

                    final Elements keywords = category.select("div.all_keyword");
                    if (keywords!=null && keywords.size() > 0) {
                        item.tags += ParserHelper.joinTexts(keywords.get(0).select("a"));
                        item.summary += "\n\n" +  ParserHelper.joinTexts(keywords.get(0).select("a"));
                    }
                }

                item.rank = rank;

                items.add(item);
                maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
            }
        }

        itemList.items = items;
        // Rankings always report exactly one page.
        itemList.item.maxPage = 1;
        itemList.item.updatedAt = maxDate;

        return this;
    }
}
