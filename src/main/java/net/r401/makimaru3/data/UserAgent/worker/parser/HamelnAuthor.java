/*
 * Turns an author's work-list page into Items, one per div.section3 block whose first heading
 * anchor yields a path segment, copying the author fields from the list's own Item onto each work.
 * Each block's paragraph text supplies the summary, update time, series status and episode count.
 * The newest update time is kept in the inherited maxDate and written to the list Item at the end.
 * The page count comes from the first number in the heading, at 10 works per page. setItem must be
 * called before parse, since the list Item is read at the start.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.util.ArrayList;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses an author's work list. The caller's Item must already carry the author id in authorId and
 * the name in authorName. Those two become the list title and link, and they are copied onto every
 * work.
 */
public class HamelnAuthor extends ItemParser {
    public HamelnAuthor(Context cx) {
        super(cx);
    }

    @Override
    public ItemParser parse() {
        itemList.item.title = itemList.item.authorId;
        itemList.item.link = itemList.item.authorName;

        ArrayList<Item> items = new ArrayList<>();
        for (Element category : document.select("div.section3")) {
            // The work's path segment comes from the href of the first anchor directly under h3,
            // and a block where it comes out empty produces no Item.
            String link = ParserHelper.extractPathSegment(ParserHelper.hrefOf(category.select("h3>a:eq(0)")));

            if (!link.isEmpty()) {
                Item item = new Item();
                item.title = link;
                item.link = ParserHelper.elementsText(category.select("h3>a:eq(0)"));
                item.seriesId = link;
                item.seriesName = item.link;
                // The second h3 anchor names the original work, so label is "原作: " followed by its
                // text, which leaves just the prefix when that anchor is absent.
                final Elements original = category.select("h3>a:eq(1)");
                if (original != null) item.label = "原作: " + original.text();

                item.authorId = itemList.item.authorId;
                item.authorName = itemList.item.authorName;
                item.summary = ParserHelper.elementsText(category.select("p:eq(1)"));

                // The text of all p elements is read together, so the date and the status and
                // episode markers below are searched across every paragraph, the synopsis
                // included.
                final Elements date = category.select("p");
                final String text = date.text();
                item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年([01][0-9])月([0123][0-9]).*([012][0-9]):([0-9][0-9])", text);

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

                // The first run of digits and commas before 話 is the episode count: for "1,234話"
                // the commas are stripped and episodeCount becomes 1234.
                final Matcher episodeMatcher = Pattern.compile("([0-9,]+)話").matcher(text);
                // episodeCount is set, and a multi-episode 短編 promoted to an ongoing series, only
                // inside this branch; otherwise episodeCount keeps its default.
                if (episodeMatcher.find()) {
                    item.episodeCount = Integer.valueOf(episodeMatcher.group(1).replace(",", ""));
                    if (item.seriesType == SeriesType.TANPEN && item.episodeCount > 1) {
                        item.setListType(ListType.HAMELN_SERIES);
                        item.seriesType = SeriesType.RENSAICHU;
                    }
                }

                items.add(item);
                maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
            }
        }

        // Unlike the archive heading, the first run of digits anywhere in the heading is taken as
        // the total hit count.
        final String display = ParserHelper.extractTextGroup("(\\d+)", document.select("div.heading h2"));
        if (!display.isEmpty()) {
            itemList.item.maxPage = PagingHelper.pageCount(Double.valueOf(display), 10);
        }

        itemList.items = items;
        itemList.item.updatedAt = maxDate;

        return this;
    }
}
