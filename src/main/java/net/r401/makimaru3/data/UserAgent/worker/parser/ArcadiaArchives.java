/*
 * Parses a table listing into series Items, one per tr.bgc row whose title cell links with an
 * &all= id. Cell positions shift with the list: ARCADIA_ARCHIVES rows are read one cell further
 * right, and a header title of tiraura moves the date cell two to the left. Each row yields title,
 * author, date, episode count and two counts for the summary. The newest date and the page count
 * from the first table row go to the list header.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArcadiaArchives extends ItemParser{

	public ArcadiaArchives (Context c) {
		super(c);
	}

	/**
	 * Builds a jsoup selector for the cell at a zero-based sibling index, so cellSelector(2) gives
	 * td:eq(2).
	 */
	private String cellSelector(int number) {
		return String.format("td:eq(%s)", number);
	}

	@Override
	public ItemParser parse() {
		ArrayList<Item> items = new ArrayList<>();
		
		// The index of cell may be different if cross-related novels are included.
		int order = 0;
		int addnum = 0;

		// For ARCADIA_ARCHIVES, addnum 1 moves title, author and count cells one to the right and
		// order 1 moves the date to cell 6.
		if (itemList.item.listType == ListType.ARCADIA_ARCHIVES) {
			addnum = 1;
			order = 1;
			itemList.item.link = context.getString(R.string.arcadia);

		} else if (itemList.item.title.equals("tiraura")) {
			// For tiraura the date is read from cell 5 + (-2) = 3; other lists read cell 5.
			order = -2;
		}

		// Both fields are cleared only when authorName and searchWord are both set.
		if (!itemList.item.authorName.isEmpty() && !itemList.item.searchWord.isEmpty()) {
			itemList.item.authorName = "";
			itemList.item.authorId = "";
		}

		Elements insides = document.select("tr.bgc");

		for (Element e: insides) {
			String itemId = ParserHelper.extractHrefGroupFromElements("&all=(\\d+)",e.select(cellSelector(0+addnum)+" a"));
			if (itemId.isEmpty()) {
				continue;
			}
			
			Item i = new Item();
			i.title = itemId;
			i.link = ParserHelper.elementsText(e.select(cellSelector(0+addnum)));
			i.seriesId = itemId;
			i.seriesName = i.link;

			// Genre lists get no 原作 label; other lists take it from cell 0.
			if (itemList.item.listType != ListType.ARCADIA_GENRE) {
				Elements origin = e.select(cellSelector(0));

				if (origin != null) {
					i.label = "原作: " + origin.text();
				}
			}

			Elements author = e.select(cellSelector(1+addnum));
			if (author != null) {
				i.authorName = author.text();
			}

			Elements modDate = e.select(cellSelector(5+order));
			if (modDate != null) {
				// The cell shows only month, day, hour and minute, so the year comes from the
				// current year.
				i.updatedAt = ParserHelper.parseDateWithCurrentYear("([01][0-9])/([0123][0-9]) ([012][0-9]):([0-9][0-9])", modDate.text());
			}

			i.episodeCount = ParserHelper.parseCountFromElements("(\\d+)", e.select(cellSelector(2+addnum)));

			// The two cells after the episode count fill the 感想 and PV values.
			i.summary += String.format("\n感想: %s / PV: %s", e.select(cellSelector(3+addnum)).text(), e.select(cellSelector(4+addnum)).text());

			i.setListType(ListType.ARCADIA_SERIES);
			i.seriesType = SeriesType.RENSAICHU;

            items.add(i);

            this.maxDate = i.updatedAt > this.maxDate ? i.updatedAt : this.maxDate;
		}

		// maxPage is the number after "/" in the second cell of the first table row.
		itemList.item.maxPage = ParserHelper.parseCountFromElements("/(\\d+)", document.select("table tr:eq(0) td:eq(1)"));
		itemList.items = items;
		itemList.item.updatedAt = this.maxDate;
		return this;
	}
	
}
