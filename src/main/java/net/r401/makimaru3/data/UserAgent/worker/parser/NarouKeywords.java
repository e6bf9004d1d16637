/*
 * Builds a fixed menu of entry points: one authors entry, then one entry per genre code, then the
 * popular search words scraped from the page. All three kinds go into one list, which is filtered
 * by the list's searchWord through SearchWordHelper. When the order is REVERSE, the whole list is
 * then reversed, so the authors entry comes last.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;

public class NarouKeywords extends ItemParser {
	/**
	 * Genre codes map to display names. The code becomes each genre item's title and the name its
	 * link, with the label "ジャンル: " plus the name.
	 */
	private final Map<Integer, String> genreNames = new HashMap<Integer, String>() {{
		put(101, "異世界〔恋愛〕");
		put(102, "現実世界〔恋愛〕");
		put(201, "ハイファンタジー〔ファンタジー〕");
		put(202, "ローファンタジー〔ファンタジー〕");
		put(301, "純文学〔文芸〕");
		put(302, "ヒューマンドラマ〔文芸〕");
		put(303, "歴史〔文芸〕");
		put(304, "推理〔文芸〕");
		put(305, "ホラー〔文芸〕");
		put(306, "アクション〔文芸〕");
		put(307, "コメディー〔文芸〕");
		put(401, "VRゲーム〔SF〕");
		put(402, "宇宙〔SF〕");
		put(403, "空想科学〔SF〕");
		put(404, "パニック〔SF〕");
		put(9901, "童話〔その他〕");
		put(9902, "詩〔その他〕");
		put(9903, "エッセイ〔その他〕");
		put(9904, "リプレイ〔その他〕");
		put(9999, "その他〔その他〕");
		put(9801, "ノンジャンル〔ノンジャンル〕");
	}};

	public NarouKeywords(Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		itemList.item.link = context.getString(R.string.exlist);
		itemList.item.listType = ListType.NAROU_EXLIST;

		ArrayList<Item> mItems = new ArrayList<Item>();

		// 作者
		Item item1 = new Item();
		item1.link = context.getString(R.string.authors);
		item1.label = item1.link;
		item1.setListType(ListType.NAROU_AUTHORS);
		mItems.add(item1);

		// ジャンル
		List<Integer> keys = new ArrayList<Integer>(genreNames.keySet());
		// HashMap order is unspecified, so the keys are sorted to give a stable ascending order:
		// 101, 102, 201 and so on, with 9801 coming before 9901.
		Collections.sort(keys);
		for (Integer key : keys) {
			Item item = new Item();
			item.link = genreNames.get(key);
			item.label = String.format("ジャンル: %s", item.link);
			item.title = String.valueOf(key);
			item.setListType(ListType.NAROU_GENRE);
			mItems.add(item);
		}

		for (Element element : document.select("div.search_keyword span.word")) {
			String newKeyword = element.select("a").text();
			String newLetters = element.select("span.letter_limit").text();
			// Words that lack either the link text or the letter_limit span are dropped, because
			// both parts go into the label.
			if (newKeyword.isEmpty() || newLetters.isEmpty()) continue;
			Item item = new Item();
			item.link = newKeyword;
			item.label = String.format("人気ワード: %s %s", newKeyword, newLetters);
			item.searchWord = newKeyword;
			item.setListType(ListType.NAROU_ARCHIVES);
			mItems.add(item);
		}
		itemList.items = SearchWordHelper.filterByTitle(itemList.item.searchWord, mItems);
		if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(itemList.items);
		return this;
	}
}
