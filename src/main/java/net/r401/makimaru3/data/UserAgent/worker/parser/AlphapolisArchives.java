/*
 * Parses a novel listing page into one series Item per div.section.novels block, reading id and
 * title from the title link, then genre, author, summary, update date and status. Word count,
 * favorites and tags are added to the summary only when found. The newest update date becomes the
 * header's updatedAt, and the page count comes from the total in span.count at forty items per
 * page.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlphapolisArchives extends ItemParser{
	private static final String logTag = AlphapolisArchives.class.getSimpleName();

    public AlphapolisArchives(Context c) {
        super(c);
    }

    @Override
	public ItemParser parse() {
		ArrayList<Item> items = new ArrayList<>();


		Elements main = document.select("div.section.novels");

		for (Element e: main) {
			// The id is the trailing digits of the title link's href; blocks without them are
			// skipped.
			String itemId = ParserHelper.extractHrefGroupFromElements("/([0-9]+?)$",e.select("h2.title a"));
			
			if (itemId.isEmpty()) {
				continue;
			}

			Item i = new Item();

			i.title = itemId;
			i.link = ParserHelper.elementsText(e.select("h2.title a"));
			i.seriesId = itemId;
			i.seriesName = i.link;

			Elements genres = e.select("div.content-statuses>a.novels");

			// The label is set even when no genre link is found, leaving only the ジャンル prefix.
			if (genres!= null) {
				i.label = "ジャンル: " + genres.text();
			}

			Element authors =  e.select("div.author a").first();
			if (authors != null) {
                // authorId takes the last path segment of the author link, authorName its text.
                i.authorId = ParserHelper.extractGroup("/([^/]+)$", authors.attr("href"));
				i.authorName = authors.text();
			}

			i.summary = ParserHelper.elementsText(e.select("div.summary"));

			Element date = e.select("span.updated").first();
			if (date != null) {
                // Only a date is parsed here: a four-digit year followed by month and day,
                // separated by dots.
                i.updatedAt =  ParserHelper.parseDate("([0-9][0-9][0-9][0-9])\\.([0-9]+)\\.([0-9]+)", date.text());
			}

			String type = ParserHelper.elementsText(e.select("span.content-status"));
			if (type.contains("連載中")) {
				i.setListType(ListType.ALPHAPOLIS_SERIES);
				i.seriesType = SeriesType.RENSAICHU;

			} else if (type.contains("完結")) {
				i.setListType(ListType.ALPHAPOLIS_SERIES);
				i.seriesType = SeriesType.KANKETU;

			} else {
				Logger.log(logTag, "NO TYPE FOUND");
				i.setListType(ListType.ALPHAPOLIS_SERIES);
				i.seriesType = SeriesType.RENSAICHU;
			}

            // The first run of digits and commas is kept as displayed, separators included.
            String wordcount = ParserHelper.extractTextGroup("([0-9,]+)", e.select("div.other>span.wordcount"));
            if (!wordcount.isEmpty()) {
                i.summary += String.format("\n\n文字数: %s", wordcount);
            }

            String favorite = ParserHelper.extractTextGroup("([0-9,]+)", e.select("div.favorite>span.counter-balloon"));
            if (!favorite.isEmpty()) {
                i.summary += String.format("\nお気に入り: %s", favorite);
            }

			Elements ps = e.select("li.tag");

			if (ps!= null && ps.size() > 0) {
				// Tags are appended directly, with no separator from any existing tag text.
				i.tags += ParserHelper.joinTexts(ps.select("a"));
				i.summary += "\n\n" + ParserHelper.joinTexts(ps.select("a"));
			}

            items.add(i);

            this.maxDate = i.updatedAt > this.maxDate ? i.updatedAt : this.maxDate;
		}

        // Forty items per page: a count of 85 gives ceil(85 / 40.0) = 3. The Double conversion
        // keeps the division from truncating before ceil runs.
        this.itemList.item.maxPage = (int) Math.ceil(Double.valueOf(ParserHelper.parseCountFromElements("([0-9,]+)", document.select("span.count"))) / 40);

		this.itemList.items = items;
		this.itemList.item.updatedAt = this.maxDate;
		
		return this;
	}
}
