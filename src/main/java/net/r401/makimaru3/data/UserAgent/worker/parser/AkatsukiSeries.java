/*
 * Parses one table-of-contents page of a series into episode Items and fills the list header with
 * title, author, summary, newest update time and page count. parse() returns the rows of the
 * requested page, reversed for REVERSE order. afterParse() parses the current page, then for every
 * other page up to maxPage builds a new ItemClient with a copied header and a fresh
 * AkatsukiSeries, and appends that page's episodes. Each episode's link starts with a zero-padded
 * sort key derived from the page number and row position.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.UserAgent.ItemClient;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AkatsukiSeries extends ItemParser{

	public AkatsukiSeries(Context context) {
		super(context);
	}

    /**
     * Header fields are read first because every episode row copies series name, series id and
     * author from the header.
     */
    private ArrayList<Item> parseChapters() {
		itemList.item.link = ParserHelper.elementsText(document.select("h3 a.LookNovel"));
		itemList.item.seriesName = itemList.item.link;
		itemList.item.authorId = ParserHelper.extractHtmlGroup("view/([0-9]+)", document.select("h3:nth-of-type(2)>a"));
		itemList.item.authorName = ParserHelper.elementsText(document.select("h3:nth-of-type(2)>a"));
		itemList.item.updatedAt = this.maxDate;
		itemList.item.summary = ParserHelper.elementHtmlToText(document.select("div#contents-inner2>div.story>div.story>div.body-normal>div").first());

		ArrayList<Item> items = new ArrayList<>();
		Elements main = document.select("table.list tr");

		if (main == null) {
			return items;
		}

		String sectionName = "";
		int sortIndex = 0;


		for (Element e: main) {
			// Rows with th cells are skipped; a row with a bold colspan cell sets the section name
			// for the episodes after it and is not itself an item.
			if (!e.select("th").isEmpty()) {
				continue;
			}

			if (!e.select("td[colspan]>b").isEmpty()) {
				sectionName = e.select("td[colspan]>b").text();
				continue;
			}

			Item i = new Item();
			sortIndex++;

			// Sort key assumes 20 episodes per page: page 3 and the 5th row give 0045. Zero
			// padding keeps text order equal to numeric order up to 9999.
			i.link = sectionName.isEmpty() ?
				String.format("%04d_%s", (itemList.item.page-1)*20+sortIndex, e.select("td a").text()): // Episodes without a section heading.
				String.format("%04d_%s_%s", (itemList.item.page-1)*20+sortIndex, sectionName, e.select("td a").text());

			i.title = ParserHelper.extractHrefGroupFromElements("/view/(\\d+)/novel_id~", e.select("td a"));
			i.updatedAt = ParserHelper.parseDateTime("(\\d+)年 (\\d+)月 (\\d+)日 (\\d+)時 (\\d+)分", e.select("td.font-s").text());
			i.seriesName = itemList.item.link;
			// The header's title holds the series id, which each episode records as seriesId.
			i.seriesId = itemList.item.title;

			// An empty header authorId leaves the episode's own authorId untouched.
			if (!itemList.item.authorId.isEmpty()) {
				i.authorId = itemList.item.authorId;
			}
			i.authorName = itemList.item.authorName;
			i.setListType(ListType.AKATSUKI_ARCHIVE);

			items.add(i);

			this.maxDate = i.updatedAt > this.maxDate ? i.updatedAt : this.maxDate;

		}
		itemList.item.updatedAt = this.maxDate;

		// The number in the href of the table_of_contents link becomes maxPage; with no match the
		// series counts as one page.
		String pageNum = ParserHelper.extractHrefGroupFromElements("/page~(\\d+)/", document.select("a[rel=table_of_contents]"));

		if (pageNum.isEmpty()) {
			itemList.item.maxPage = 1;
		} else {
			itemList.item.maxPage = Integer.valueOf(pageNum);
		}

		return items;
    }

	@Override
	public ItemParser parse() {
		ArrayList<Item> items = parseChapters();
		ArrayList<Item> itemSlice = new ArrayList<>();

		// Reversal covers only this page's rows, not the whole series.
		if (itemList.item.orderType == OrderType.REVERSE) {
			Collections.reverse(items);
		}

		for (Item i : items) {
			itemSlice.add(i);
		}

		itemList.items = itemSlice;

		return this;
	}

    /**
     * Parses the current page, then fetches every other page from 1 to maxPage and appends its
     * items, so the current page's items come first. The nested clients never set parseAsSeries,
     * so they run parse() and do not recurse.
     */
    @Override
    public ItemParser afterParse () {

		parse();

        // Fetch every other page and append its items.

		for (int ii = 1 ; ii <= itemList.item.maxPage ; ii++) {
			// The current page was already parsed above; with maxPage 3 and page 2, pages 1 and 3
			// are fetched and appended in that order.
			if (ii == itemList.item.page) {
				continue;
			}

			// Each request works on a copy, so the header's own page number stays as it was.
			Item i = itemList.item.copy();
			i.page = ii;
			// Each extra page uses a ten-minute TTL, setUseCache(false) and the adult-novel
			// cookie, and its parser runs parse(), since parseAsSeries is never set on it.
			ItemList pageList = new ItemClient(context)
					.setTtl(10)
					.setUseCache(false)
					.setCookie("CakeCookie[ALLOWED_ADULT_NOVEL]=on;")
					.setPageUrl(URLMaker.akatsukiStoriesUrl(i))
					.setParser(new AkatsukiSeries(context).setItem(i))
					.fetchItems();

			// Pages are appended in ascending page order, so REVERSE order holds only within each
			// page.
			itemList.items.addAll(pageList.items);
        }

        return this;
    }

}
