/*
 * Parses a series' table-of-contents page into one Item per episode, after filling the list Item
 * with the series title, author and synopsis. buildItems does all the extraction and keeps the
 * newest episode time in the inherited maxDate. parse then optionally reverses the episodes and
 * keeps one page of 100, while afterParse rebuilds the full list. Because maxDate is a field,
 * calling buildItems a second time starts from the newest time already seen. Episodes copy the
 * series link, title and author fields from the list Item, so setItem must come first.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HamelnSeries extends ItemParser {
    public HamelnSeries(Context cx) {
        super(cx);
    }

    /**
     * Fills the list Item's series fields and returns every episode in page order. The list Item's
     * title is not set here, so the caller must supply it, since each episode copies it.
     */
    private ArrayList<Item> buildItems() {
        itemList.item.link = ParserHelper.elementsText(document.select("h1#pagetitle a"));
        itemList.item.seriesName = itemList.item.link;

        // authorId is taken from the intro's HTML, where the /user/N/ link appears, and authorName
        // from its text, between 作： and the next space.
        itemList.item.authorId = ParserHelper.extractHtmlGroup("/user/([0-9]+)/", document.select("p.intro"));
        itemList.item.authorName = ParserHelper.extractTextGroup("作：([^ ]+) ", document.select("p.intro"));
        // updatedAt is set from maxDate here and again after the loop, so it holds a value even
        // when the page has no episodes.
        itemList.item.updatedAt = maxDate;

        final Element entry = document.select("div#entry_box").first();
        if (entry != null) {
            // drop the first line and any leading line breaks of the synopsis
            Pattern pattern = Pattern.compile(".*?<br />\n", Pattern.DOTALL);
            Matcher matcher1 = pattern.matcher(entry.html());
            Matcher matcher2 = Pattern.compile("^(<br />|\n)+", Pattern.DOTALL).matcher(matcher1.replaceFirst(""));

            itemList.item.summary = ParserHelper.htmlToText(matcher2.replaceFirst(""));
        } else itemList.item.summary = "";

        ArrayList<Item> items = new ArrayList<>();
        Elements divs = document.select("ul.entry");
        // Only the li elements of the first ul.entry are episodes or chapter headings. With no
        // ul.entry, divs stays an empty selection and no Item is made.
        if (divs != null && divs.first() != null) divs = divs.first().select("li");
        if (divs == null) return items;

        String grandTitle = "";
        for (Element div : divs) {
            // A li with bold text is a chapter heading. It yields no Item but prefixes every later
            // episode title until the next heading, so heading 第一章 and anchor text 序 give "第一章
            // 序".
            if (div.select("strong").hasText()) {
                grandTitle = div.select("strong").text();
            } else {
                // The anchors are copied before every span is removed, which keeps the date text
                // out of the title while div itself still holds the span.date read below.
                Elements anchors = div.select("a").clone();
                anchors.select("span").remove();

                Item item = new Item();
                item.link = grandTitle.isEmpty() ? anchors.text() : grandTitle + "   " + anchors.text();
                // title is the digits before .html in the anchor href, so a link ending in
                // /12.html gives 12.
                if (div.select("a") != null) item.title = ParserHelper.extractHrefGroupFromElements("/([0-9]+).html", div.select("a"));
                final Elements date = div.select("span.date");
                if (date != null) {
                    item.updatedAt = ParserHelper.parseDateTime("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+)", date.text());
                }
                item.seriesName = itemList.item.link;
                // Each episode's seriesId is the series' own title, which ties it back to its
                // parent.
                item.seriesId = itemList.item.title;
                // authorId is copied only when the intro had one, and otherwise the episode keeps
                // its default.
                if (!itemList.item.authorId.isEmpty()) item.authorId = itemList.item.authorId;
                item.authorName = itemList.item.authorName;
                item.setListType(ListType.HAMELN_ARCHIVE);

                items.add(item);
                maxDate = item.updatedAt > maxDate ? item.updatedAt : maxDate;
            }
        }
        itemList.item.updatedAt = maxDate;

        return items;
    }

    @Override
    public ItemParser parse() {
        ArrayList<Item> allItems = buildItems();
        ArrayList<Item> items = new ArrayList<>();
        int i = 0;
        // Reversal acts on the full list before paging. i ends as the total number of episodes,
        // from which maxPage is derived.
        if (itemList.item.orderType == OrderType.REVERSE) Collections.reverse(allItems);
        // keep only the 100 entries of the requested page
        for (Item item : allItems) {
            i++;
            // page is a 1-based page number, and page p keeps positions (p-1)*100+1 to p*100;
            // for example, page 2 keeps items 101 to 200. Reversal happens before paging, so
            // reversed pages count from the other end.
            if ((itemList.item.page -1) * 100 <= i - 1 && itemList.item.page * 100 >= i)
                items.add(item);
        }

        itemList.items = items;
        itemList.item.maxPage = PagingHelper.pageCountPer100(i);
        return this;
    }

    @Override
    public ItemParser afterParse() {
        // Rebuilds the whole list without reversal or paging, but maxPage is still computed per
        // 100.
        itemList.items = buildItems();
        itemList.item.maxPage = PagingHelper.pageCountPer100(itemList.items.size());
        return this;
    }
}
