/*
 * Turns one page of a ranking into series and short-story Items. Each card with a title link
 * yields an Item with its id, title, author, genre label, synopsis with keywords appended, update
 * time, serial status and rank. maxDate tracks the newest update among these cards. The page
 * heading becomes the list's link, and the highest number in the pager becomes its maxPage.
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

public class NarouRanking extends ItemParser {

	public NarouRanking(Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		itemList.item.link = ParserHelper.elementsText(document.select("h2.c-page-title__text"));
		itemList.item.listType = ListType.NAROU_RANKING;

		ArrayList<Item> items = new ArrayList<Item>();

		for (Element element : document.select("div.c-card")) {
			// Cards whose title link gives no path segment are skipped, so every kept Item has
			// that segment as both title and seriesId.
			String titleId = ParserHelper.extractPathSegment(ParserHelper.hrefOf(element.select("div.p-ranklist-item__title a")));
			if (titleId.isEmpty()) continue;
			Item item = new Item();
			item.title = titleId;
			item.link = ParserHelper.elementsText(element.select("div.p-ranklist-item__title a"));
			item.seriesId = item.title;
			item.seriesName = item.link;

			Elements dom = element.select("div.p-ranklist-item__author-box a");
			if (dom != null) {
				item.authorId = ParserHelper.extractNumericId(dom.attr("href"));
				item.authorName = dom.text();
			}
			dom = element.select("div.p-ranklist-item__infomation");
			Elements separators = dom.select("div.p-ranklist-item__separator");
			// The information block's first separator holds the genre and its last one holds the
			// update time, which is parsed as a four-digit year, then month, day, hour and minute.
			if (separators != null) item.label = "ジャンル: " + separators.first().text();
			item.summary = ParserHelper.elementsText(element.select("div.p-ranklist-item__synopsis"));
			if (separators != null) item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])/([01][0-9])/([0123][0-9]) ([012][0-9]):([0-9][0-9])", separators.last().text());
			item.tags = ParserHelper.joinTexts(element.select("div.p-ranklist-item__keyword a"));
			// When keywords are present, they follow the synopsis after a blank line.
			if (!item.tags.isEmpty()) item.summary += "\n\n" + item.tags;
			dom = dom.select("span.p-ranklist-item__separator");
			// The status is read from the first span separator of the information block, with its
			// HTML turned into text before the substring checks below.
			String status = ParserHelper.elementHtmlToText(dom.first());
			// Serial and completed works take their episode count from "全N". Short stories are a
			// single episode. Any other status leaves listType, seriesType and episodeCount unset.
			if (status.contains("連載中")) {
				item.setListType(ListType.NAROU_SERIES);
				item.seriesType = SeriesType.RENSAICHU;
				item.episodeCount = ParserHelper.parseCount("全([0-9,]+)", dom.first());
			} else if (status.contains("完結済")) {
				item.setListType(ListType.NAROU_SERIES);
				item.seriesType = SeriesType.KANKETU;
				item.episodeCount = ParserHelper.parseCount("全([0-9,]+)", dom.first());
			} else if (status.contains("短編")) {
				item.setListType(ListType.NAROU_ARCHIVE);
				item.seriesType = SeriesType.TANPEN;
				item.episodeCount = 1;
			}
			// The rank comes from the card's place number. Integer.parseInt throws if that text is
			// not a plain integer.
			item.rank = Integer.parseInt(element.select("span.c-rank-place__num").text());
			items.add(item);
			// maxDate only grows. It ends at the later of its prior value and each kept card's
			// updatedAt.
			maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
		}

		itemList.items = items;

		int pageCount = 0;
		// The page count is the highest numbered pager link. Links whose text contains "作品" are
		// skipped because they hold no number. With no pager, maxPage becomes 0.
		for (Element element : document.select("div.c-pager a.c-pager__item")) {
			if (element.text().contains("作品")) continue;
			int count = Integer.parseInt(element.text());
			if (count > pageCount) pageCount = count;
		}
		itemList.item.maxPage = pageCount;

		return this;
	}

}
