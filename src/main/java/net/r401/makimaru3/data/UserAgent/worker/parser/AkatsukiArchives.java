/*
 * Parses a result page into one series Item per div.topicsBox block. Each block supplies the id
 * from its first title link, plus author, description, update time, completion state and episode
 * count, and word count, favorites and tags are appended to the summary. The newest update time is
 * tracked in maxDate and copied to the list header. After the loop the header's page count is
 * derived from the total shown on the page, ranking lists get a fixed three pages, and any author
 * on the header is cleared.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AkatsukiArchives extends ItemParser{

	public AkatsukiArchives (Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		ArrayList<Item> items = new ArrayList<>();


		Elements elements = document.select("div.topicsBox");
		
		for (Element e: elements) {
			String itemId = ParserHelper.extractHrefGroupFromElements("novel_id~(\\d+)",e.select("strong a:eq(0)"));
			// Blocks whose first strong link has no novel_id in its href are skipped, so every
			// kept item has a non-empty id.
			if (itemId.isEmpty()) {
				continue;
			}

			Item ii = new Item();
			
			// The fields hold other data here: title is the novel id, link the title text,
			// authorId the /users/view/ id and authorName that link's text.
			ii.title = itemId;
			ii.link = ParserHelper.elementsText(e.select("strong a:eq(0)"));
			ii.seriesId = itemId;
			ii.seriesName = ii.link;

			// The fourth strong link, when it has text, becomes a 原作 label.
			Elements origin = e.select("strong a:eq(3)");
			if (!origin.text().isEmpty()) {
				ii.label = "原作: " + origin.text();
			}

			ii.authorId = ParserHelper.extractHrefGroupFromElements("/users/view/(\\d+)", e.select("strong a:eq(2)"));
			ii.authorName = e.select("strong a:eq(2)").text();
			ii.summary = ParserHelper.elementsText(e.select("td.novel-description"));

			Elements date = e.select("td.firstItem span:eq(0)");
			if (date != null) {
				// The pattern takes a four-digit year, month, day, hour and minute in that order,
				// allowing any text between them.
				ii.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9]).*? ([01][0-9]).*? ([0123][0-9]).*([012][0-9]).*? ([0-9][0-9])", date.text());
			}

			Elements type = e.select("strong.novelTitle");
			if (type != null) {
				// Both branches set the same list type; only the 完結 marker in the title text
				// decides the series type.
				if (type.text().contains("完結")) {
					ii.setListType(ListType.AKATSUKI_SERIES);
					ii.seriesType = SeriesType.KANKETU;
				} else {
					ii.setListType(ListType.AKATSUKI_SERIES);
					ii.seriesType = SeriesType.RENSAICHU;
				}

				// Only a positive episode count replaces episodeCount.
				int sequence = ParserHelper.parseCountFromElements("全 ([0-9]+)話", type);
				if (sequence > 0) {
					ii.episodeCount = sequence;
				}
			}

			Elements firstCell = e.select("td.firstItem");
			String wordcount = ParserHelper.extractTextGroup("文字数：\u00A0([0-9,]+)", firstCell);
			// This line is appended even when the count did not match, leaving the value after the
			// label empty.
			ii.summary += String.format("\n\n文字数: %s", wordcount);

			String favorite = ParserHelper.extractTextGroup("お気に入り評価：\u00A0([0-9,]+)pt", firstCell);
			ii.summary += String.format("\nお気に入り: %s", favorite);


			Elements ps = e.select("span.normal-tag, span.warning-tag");

			if (ps!= null && ps.size() > 0) {
				if (ii.tags != "") {
					ii.tags += " ";
				}
				ii.tags += ParserHelper.joinTexts(ps.select("a"));
				ii.summary += "\n\n" + ParserHelper.joinTexts(ps.select("a"));
			}

            items.add(ii);

            // maxDate keeps the largest updatedAt seen so far and becomes the header's updatedAt
            // below.
            this.maxDate = ii.updatedAt > this.maxDate ? ii.updatedAt : this.maxDate;
		}

		String total = ParserHelper.extractTextGroup("out of (\\d+) total", document.select("div.paging-top ~ p"));
		if (!total.isEmpty()) {
			// Ten results per page are assumed when turning the displayed total into a page count.
			itemList.item.maxPage = PagingHelper.pageCount(Double.valueOf(total), 10);
		}

		if (itemList.item.listType == ListType.AKATSUKI_RANKING) {
			// Ranking lists replace the derived page count with three, whatever the total said.
			itemList.item.maxPage = 3;
		}

		itemList.items = items;
		itemList.item.updatedAt = this.maxDate;

		if (!itemList.item.authorName.isEmpty()) {
			itemList.item.authorName = "";
			itemList.item.authorId = "";
		}

		return this;
	}
	


}
