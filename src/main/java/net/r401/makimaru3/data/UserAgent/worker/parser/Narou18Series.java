package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.Logger;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.UserAgent.ItemClient;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses one page of an R18 series' table of contents into one Item per episode. Each Item copies
 * the series title, id, author id and author name from itemList.item.
 */
public class Narou18Series extends ItemParser {
	private static final String logTag = "Narou18Series";

	public Narou18Series(Context context) {
		super(context);
	}

	private ArrayList<Item> parseItemList() {
		itemList.item.link = ParserHelper.elementsText(document.select("p.novel_title"));
		itemList.item.seriesName = itemList.item.link;
		itemList.item.authorName = ParserHelper.elementsText(document.select("div.novel_writername")).replace("作者：", "");

		// The author id is stored only when the author link yields a path segment, so an empty
		// result leaves any earlier authorId in place.
		String authorId = ParserHelper.extractPathSegment(ParserHelper.hrefOf(document.select("div.novel_writername a")));
		Logger.log(logTag, "AUTHOR_ID: " + authorId);
		if (!authorId.isEmpty()) {
			itemList.item.authorId = authorId;
		}

		parseUpdateTime();
		itemList.item.updatedAt = maxDate;
		itemList.item.summary = ParserHelper.elementsHtmlToText(document.select("div#novel_ex"));

		ArrayList<Item> items = new ArrayList<Item>();

		String chapterName = "";
		// Chapter headers and episode rows come back in document order. chapterName therefore
		// always holds the nearest header above each row, and stays empty before the first header.
		for (Element element : document.select("dl.novel_sublist2, div.chapter_title")) {
			if (element.hasClass("chapter_title")) {
				chapterName = element.text();
				continue;
			}
			Item item = new Item();
			// A chapter name is joined with three spaces, e.g. "第一章   プロローグ".
			item.link = chapterName.isEmpty() ? ParserHelper.elementsText(element.select("dd.subtitle>a")) : chapterName + "   " + ParserHelper.elementsText(element.select("dd.subtitle>a"));
			item.title = ParserHelper.extractNumericId(ParserHelper.hrefOf(element.select("a")));
			item.updatedAt = ParserHelper.parseDateTime("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+)", element.select("dt.long_update").text());
			item.seriesName = itemList.item.link;
			item.seriesId = itemList.item.title;
			item.authorId = itemList.item.authorId;
			item.authorName = itemList.item.authorName;
			item.setListType(ListType.withSiteCode(itemList.item.listType.getSiteCode(), ListType.ARCHIVE));
			items.add(item);
		}

		// ページャー処理
		Pattern pattern = Pattern.compile("\\?p=(\\d+)");

		Elements elementsLast = document.select("a.novelview_pager-last");
		Elements elementsBefore = document.select("a.novelview_pager-before");
		// The "last" link gives the page count directly. On the final page only the "before" link
		// exists and points to the previous page, so 1 is added: on page 5, "?p=4" gives 5. With
		// neither link, maxPage keeps its prior value.
		if (elementsLast != null && !elementsLast.attr("href").isEmpty()) {
			Matcher matcher = pattern.matcher(elementsLast.attr("href"));
			if (matcher.find() && matcher.group(1) != null) itemList.item.maxPage = Integer.parseInt(matcher.group(1));
		} else if (elementsBefore != null && !elementsBefore.attr("href").isEmpty()) {
			Matcher matcher = pattern.matcher(elementsBefore.attr("href"));
			if (matcher.find() && matcher.group(1) != null) itemList.item.maxPage = Integer.parseInt(matcher.group(1)) + 1;
		}

		return items;
	}

	@Override
	public ItemParser parse() {
		ArrayList<Item> items = parseItemList();
		ArrayList<Item> collectedItems = new ArrayList<Item>();
		// Reversal applies to this page's episodes only.
		if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(items);
		for (Item currentItem : items) {
			collectedItems.add(currentItem);
		}
		itemList.items = collectedItems;
		return this;
	}

	@Override
	public ItemParser afterParse() {
		ArrayList<Item> items = parseItemList();
		int i_page_min = itemList.item.page;
		int i_page_max = itemList.item.maxPage;
		// Pages 1 to maxPage are appended in order. The current page (page) reuses the rows
		// already parsed, and each other page is fetched with a copy of the series item whose
		// page is that page.
		for (int i = 1; i <= i_page_max; i++) {
			if (i == i_page_min) {
				itemList.items.addAll(items);
				continue;
			}
			Item nextParse = itemList.item.copy();
			nextParse.page = i;
			String url = URLMaker.novel18SeriesUrl(nextParse);
			// This local itemList hides the field, so results are appended through this.itemList.
			ItemList itemList = new ItemClient(context)
					.setTtl(10)
					.setUseCache(false)
					.setDevice("pc")
					.setPageUrl(url)
					.setParser(new Narou18Series(context).setItem(nextParse).setFlag(flag))
					.fetchItems();
			this.itemList.items.addAll(itemList.items);
		}
		return this;
	}

	public void parseUpdateTime() {
		// 更新時刻のパース
		if (document.select("meta[name=WWWC]") != null) {
			maxDate = ParserHelper.parseDateTime("(\\d+)\\/(\\d+)\\/(\\d+) (\\d+):(\\d+)", document.select("meta[name=WWWC]").attr("content"));
		}
	}

}
