/*
 * Builds the list of popular search words. Each top keyword entry with both a link text and an
 * entry text becomes an Item of type NOCTURNE_ARCHIVES whose searchWord is the keyword. The list
 * is then filtered by the list's searchWord and reversed for REVERSE order.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;

public class NocturneKeywords extends ItemParser {

	public NocturneKeywords(Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		itemList.item.link = context.getString(R.string.exlist);
		itemList.item.listType = ListType.NOCTURNE_EXLIST;
		ArrayList<Item> mItems = new ArrayList<Item>();
		for (Element element : document.select("ul.top_keyword li")) {
			String keyword = ParserHelper.elementsText(element.select("a"));
			String entryText = element.text();
			if (keyword.isEmpty() || entryText.isEmpty()) continue;
			Item item = new Item();
			item.link = keyword;
			// The label uses the entry's whole text, which includes the keyword link's text as
			// well as the rest of the entry.
			item.label = String.format("人気ワード: %s", entryText);
			item.searchWord = keyword;
			item.setListType(ListType.NOCTURNE_ARCHIVES);
			mItems.add(item);
		}

		itemList.items = SearchWordHelper.filterByTitle(itemList.item.searchWord, mItems);
		if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(itemList.items);
		return this;
	}

}
