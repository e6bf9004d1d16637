/*
 * Parses a series' table of contents. parseSeriesItems fills the series item itself (title,
 * author, update time from the WWWC meta tag, synopsis and maxPage) and returns one episode Item
 * per row. parse stores one page of rows, reversed for REVERSE order. afterParse gathers the rows
 * of every page by fetching the other pages through ItemClient with new NarouSeries parsers. Each
 * row's seriesId comes from the series item's title, so that title must be set before parsing.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.UserAgent.ItemClient;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NarouSeries extends ItemParser {

	public NarouSeries(Context context) {
		super(context);
	}


	private ArrayList<Item> parseSeriesItems() {
		itemList.item.link = document.select("p.novel_title").text();
		itemList.item.seriesName = document.select("p.novel_title").text();
		itemList.item.authorName = document.select("div.novel_writername a").text();
		// The author id is the numeric id in the author link. When there is no link, the name
		// falls back to the writer block's text without its 作者： prefix.
		itemList.item.authorId = ParserHelper.extractNumericId(document.select("div.novel_writername a").attr("href"));
		if (itemList.item.authorName.isEmpty()) {
			itemList.item.authorName = document.select("div.novel_writername").text().replace("作者：", "");
		}
		parseUpdateTime();
		itemList.item.updatedAt = maxDate;
		itemList.item.summary = ParserHelper.elementsHtmlToText(document.select("div#novel_ex"));

		ArrayList<Item> mItems = new ArrayList<Item>();

		String chapterName = "";
		// Headings and rows are visited in page order, so each row takes the latest heading seen
		// before it. Rows before any heading get the subtitle alone, and later rows get the
		// heading, three spaces, then the subtitle.
		for (Element element : document.select("dl.novel_sublist2, div.chapter_title")) {
			if (element.hasClass("chapter_title")) {
				chapterName = element.text();
				continue;
			}
			Item mItem = new Item();
			mItem.link = chapterName.isEmpty() ? element.select("dd.subtitle>a").text() : chapterName + "   " + element.select("dd.subtitle>a").text();
			// The episode id is the numeric id in the row link's href.
			mItem.title = ParserHelper.extractNumericId(element.select("a").attr("href"));
			mItem.updatedAt = ParserHelper.parseDateTime("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+)", element.select("dt.long_update").text());
			mItem.seriesName = itemList.item.link;
			mItem.seriesId = itemList.item.title;
			mItem.authorId = itemList.item.authorId;
			mItem.authorName = itemList.item.authorName;
			mItem.setListType(ListType.NAROU_ARCHIVE);
			mItems.add(mItem);
		}

		// ページャー処理
		Pattern pattern = Pattern.compile("\\?p=(\\d+)");

		Elements elementsLast = document.select("a.novelview_pager-last");
		Elements elementsBefore = document.select("a.novelview_pager-before");
		// The "last" link gives the page count. On the final page only "before" remains, pointing
		// to the previous page, so 1 is added: "?p=4" on page 5 gives 5. With neither link,
		// maxPage is unchanged.
		if (elementsLast != null && !elementsLast.attr("href").isEmpty()) {
			Matcher matcher = pattern.matcher(elementsLast.attr("href"));
			if (matcher.find() && matcher.group(1) != null) itemList.item.maxPage = Integer.parseInt(matcher.group(1));
		} else if (elementsBefore != null && !elementsBefore.attr("href").isEmpty()) {
			Matcher matcher = pattern.matcher(elementsBefore.attr("href"));
			if (matcher.find() && matcher.group(1) != null) itemList.item.maxPage = Integer.parseInt(matcher.group(1)) + 1;

		}
		return mItems;
	}

	@Override
	public ItemParser parse() {
		ArrayList<Item> items = parseSeriesItems();

		ArrayList<Item> mItems = new ArrayList<Item>();
		// The reversal happens before copying, so the stored list is a new ArrayList already in
		// display order.
		if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(items);
		for (Item mItem : items) {
			mItems.add(mItem);
		}
		itemList.items = mItems;

		return this;
	}

	@Override
	public ItemParser afterParse() {
		// The document is parsed again here, which refreshes the series item's header fields and
		// maxPage before the loop reads them.
		ArrayList<Item> items = parseSeriesItems();
		int i_page_min = itemList.item.page;
		int i_page_max = itemList.item.maxPage;
		// Pages are appended from 1 up. The current page reuses its parsed rows rather than
		// refetching, and every other page is fetched with a copied item whose page is that
		// page number.
		for (int i = 1; i <= i_page_max; i++) {
			if (i == i_page_min) {
				itemList.items.addAll(items);
				continue;
			}
			Item nextParse = itemList.item.copy();
			nextParse.page = i;
			String url = URLMaker.ncodeSeriesUrl(nextParse);
			// This local itemList shadows the field, so the field is reached through this.itemList
			// below. Each extra page is fetched without the cache, in the pc layout, by a new
			// parser that carries the copied item and this parser's flag.
			ItemList itemList = new ItemClient(context)
					.setTtl(10)
					.setUseCache(false)
					.setDevice("pc")
					.setPageUrl(url)
					.setParser(new NarouSeries(context).setItem(nextParse).setFlag(flag))
					.fetchItems();
			this.itemList.items.addAll(itemList.items);
		}

		return this;
	}

	public void parseUpdateTime() {
		// 更新時刻のパース
		maxDate = ParserHelper.parseDateTime("(\\d+)\\/(\\d+)\\/(\\d+) (\\d+):(\\d+)", document.select("meta[name=WWWC]").attr("content"));
	}

}
