/*
 * Parses a ranking that arrives as one long page and slices it into pages. Every ul.ranking entry
 * is counted, but only entries inside the current page's window become Items. Rank is an entry's
 * position on the whole page, and maxPage comes from PagingHelper.pageCountPer100 applied to the
 * full count.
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

public class NocturneRanking extends ItemParser {

	public NocturneRanking(Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		itemList.item.link = ParserHelper.elementsText(document.select("h3.h3_rank"));
		itemList.item.listType = ListType.NOCTURNE_RANKING;

		int counter = 0;
		int rank = 0;
		ArrayList<Item> items = new ArrayList<Item>();
		for (Element element : document.select("ul.ranking")) {
			rank++;
			counter++;
			// The window is (page−1)×largePageSize() < counter ≤ page×largePageSize(). Page 1
			// keeps entries 1 to largePageSize(), and page 2 keeps the next largePageSize()
			// entries.
			if ((itemList.item.page - 1) * PagingHelper.largePageSize() < counter && itemList.item.page * PagingHelper.largePageSize() >= counter) {
				String titleId = ParserHelper.extractPathSegment(ParserHelper.hrefOf(element.select("li.title>a")));
				// A skipped entry has already been counted, so later entries keep their ranks and
				// the page count still includes it.
				if (titleId.isEmpty()) continue;
				Item item = new Item();
				item.title = titleId;
				item.link = ParserHelper.elementsText(element.select("li.title>a"));
				item.seriesId = item.title;
				item.seriesName = item.link;
				Elements dom = element.select("ul.ranking>li:eq(1)");
				// The author cell loses its 作者： prefix and then one leading space and one trailing
				// space.
				if (dom != null) item.authorName = dom.text().replace("作者：", "").replaceAll("^ | $", "");
				item.summary = ParserHelper.elementsText(element.select("li.ex"));
				item.tags = ParserHelper.joinTexts(element.select("li.keyword a"));
				if (!item.tags.isEmpty()) item.label = "キーワード: " + item.tags;
				dom = element.select("li.date");
				if (dom != null) item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年 *([01][0-9])月 *([0123][0-9])日 *([012][0-9])時 *([0-9][0-9])", dom.text());
				String status = ParserHelper.elementsText(element.select("ul.ranking>li:eq(2)"));
				if (status.contains("連載中")) {
					item.setListType(ListType.NOCTURNE_SERIES);
					item.seriesType = SeriesType.RENSAICHU;
				} else if (status.contains("完結済")) {
					item.setListType(ListType.NOCTURNE_SERIES);
					item.seriesType = SeriesType.KANKETU;
				} else if (status.contains("短編")) {
					item.setListType(ListType.NOCTURNE_ARCHIVE);
					item.seriesType = SeriesType.TANPEN;
				}
				// episodeCount is parsed from the status cell whatever the status is, including
				// entries with none of the three statuses.
				item.episodeCount = ParserHelper.parseCountFromElements("全([0-9,]+)", element.select("ul.ranking>li:eq(2)"));
				item.rank = rank;
				items.add(item);
				maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
			}
		}

		itemList.items = items;
		itemList.item.maxPage = PagingHelper.pageCountPer100(counter);

		return this;
	}

}
