/*
 * Builds one page of an author list. The hit counter sets maxPage, and each author card link whose
 * href yields a numeric id becomes an Item of type NAROU_AUTHOR, with the name as link and
 * authorName and the id as title and authorId.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

import org.jsoup.nodes.Element;

public class NarouAuthors extends ItemParser {
	public NarouAuthors(Context context) {
		super(context);
	}

	@Override
	public ItemParser parse() {
		itemList.item.link = context.getString(R.string.authors);

		// 作者の数
		Matcher matcher = Pattern.compile("全([0-9,]+)件中").matcher(document.select("span.c-hit-number__item").text());
		if (matcher.find()) {
			// Commas are stripped first because Double.parseDouble rejects them: 全1,234件中 gives
			// 1234.0, which goes to PagingHelper.pageCount with 50. Without a match, maxPage keeps
			// its prior value.
			double aCount = Double.parseDouble(matcher.group(1).replace(",", ""));
			itemList.item.maxPage = PagingHelper.pageCount(aCount, 50);
		}

		// 作者のリストを取得
		ArrayList<Item> mItems = new ArrayList<Item>();
		for (Element element : document.select("div.c-card__title a")) {
			String author_id = ParserHelper.extractNumericId(element.attr("href"));
			// Links without a numeric id are skipped, so every Item carries an author id in both
			// title and authorId.
			if (!author_id.isEmpty()) {
				Item item = new Item();
				item.link = element.text();
				item.title = author_id;
				item.authorId = author_id;
				item.authorName = item.link;
				item.setListType(ListType.NAROU_AUTHOR);
				mItems.add(item);
			}
		}
		itemList.items = mItems;
		return this;
	}

}
