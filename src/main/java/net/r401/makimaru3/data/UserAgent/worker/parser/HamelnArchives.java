package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses a Hameln listing page into one Item per div.section3 block, plus a page count taken from
 * the heading. Item fields are reused here: title and seriesId hold the work's path segment, while
 * link and seriesName hold its display title.
 */
public class HamelnArchives extends ItemParser {
    public HamelnArchives(Context cx) {
        super(cx);
    }

    @Override
    public ItemParser parse() {
        // The list link is always the fixed hameln string resource, which overwrites whatever the
        // caller's Item held.
        itemList.item.link = context.getString(R.string.hameln);
        ArrayList<Item> items = new ArrayList<>();
        for (Element category : document.select("div.section3")) {
            String link = ParserHelper.extractPathSegment(ParserHelper.hrefOf(category.select("div.blo_title_base a")));

            // Blocks whose title anchor yields no path segment are skipped entirely and never
            // affect maxDate.
            if (!link.isEmpty()) {
                Item item = new Item();
                item.title = link;
                item.link = ParserHelper.elementsText(category.select("div.blo_title_base a b"));
                item.seriesId = link;
                item.seriesName = item.link;
                // label receives the original-work title. Only for "オリジナル" works are the
                // author names also put into tags.
                item.label = ParserHelper.originalTitleFromLinks(category.select("div.blo_title_sak a"));
                if (item.label.contains("オリジナル"))
                    item.tags = ParserHelper.authorNamesFromLinks(category.select("div.blo_title_sak a"));

                Elements author = category.select("div.blo_title_sak a:last-of-type");
                if (author != null) {
                    // authorId gets the numeric id from a /user/N/ link. When that id is empty,
                    // the name comes from the text after " 作：" instead of the anchor.
                    item.authorId = ParserHelper.extractHrefGroupFromElements("/user/([0-9]+)/", author);
                    item.authorName = item.authorId.isEmpty() ? ParserHelper.extractTextGroup(" 作：(.*)", category.select("div.blo_title_sak")) : author.text();
                }
                item.summary = ParserHelper.elementsText(category.select("div.blo_inword"));

                final Elements date = category.select("div.blo_date");
                if (date != null) {
                    item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])/([01][0-9])/([0123][0-9]).*([012][0-9]):([0-9][0-9])", date.text());
                }

                final Elements trivia = category.select("div.blo_wasuu_base");
                if (trivia != null) {
                    final String text = trivia.text();
                    // The first matching marker wins. "連載" also heads the "未完" and "完結" statuses,
                    // so only "連載中" marks an ongoing series.
                    if (text.contains("連載中")) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAICHU;
                    } else if (text.contains("未完")) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAI;
                    } else if (text.contains("完結")) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.KANKETU;
                    } else if (text.contains("短編")) {
                        item.setListType(ListType.HAMELN_ARCHIVE);
                        item.seriesType = SeriesType.TANPEN;
                    }

                    final int episodes = ParserHelper.parseCountFromElements("([0-9,]+)", trivia.select("a b"));
                    // A count of zero or less leaves episodeCount at its default value.
                    if (episodes > 0) item.episodeCount= episodes;

                    // a "short story" with more than one episode is treated as an ongoing series
                    if (item.seriesType == SeriesType.TANPEN && item.episodeCount > 1) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAICHU;
                    }

                    final String count = ParserHelper.extractTextGroup("全 ([0-9,]+) 字", trivia);
                    // summary is built up as synopsis, word count, favourites and then keywords,
                    // with blank lines between blocks.
                    item.summary += String.format("\n\n文字数: %s", count);
                }

                final String fav = ParserHelper.extractTextGroup("お気に入り：([0-9,]+)", category.select("div.all_keyword"));
                item.summary += String.format("\nお気に入り: %s", fav);

                final Elements keywords = category.select("div.all_keyword");
                if (keywords!=null && keywords.size() > 0) {
                    item.tags += ParserHelper.joinTexts(keywords.get(0).select("a"));
                    item.summary += "\n\n" +  ParserHelper.joinTexts(keywords.get(0).select("a"));
                }

                items.add(item);
                // maxDate keeps the newest updatedAt seen so far and becomes the list's updatedAt
                // below.
                maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
            }
        }


        final String display = ParserHelper.extractTextGroup("\\((\\d+)件\\)", document.select("div.heading h2"));
        if (!display.isEmpty()) {
            // The total hit count comes from "(N件)" in the heading and is passed to pageCount with
            // 10 per page. If the heading has no count, maxPage keeps its previous value.
            itemList.item.maxPage = PagingHelper.pageCount(Double.valueOf(display), 10);
        }

        itemList.items = items;
        itemList.item.updatedAt = maxDate;

        return this;
    }
}
