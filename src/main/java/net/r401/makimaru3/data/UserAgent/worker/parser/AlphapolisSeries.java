/*
 * Parses a series' episode list into Items. Section headings come from h3 elements, and each
 * episode title is prefixed with its section name and a four-digit position. parseEpisodes() also
 * fills the list header with title, author, summary and newest update time. parse() then cuts the
 * ordered list into pages of 100 and keeps the requested page, while afterParse() keeps every
 * episode and only sets maxPage.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlphapolisSeries extends ItemParser{

    public AlphapolisSeries (Context context) {
        super(context);
    }

    @SuppressLint("DefaultLocale")
    private ArrayList<Item> parseEpisodes() {
        itemList.item.link = ParserHelper.elementsText(document.select("h1.title"));
        itemList.item.seriesName = itemList.item.link;
        Element author = document.select("div.content-main div.author>span>a").first();
        itemList.item.authorName = ParserHelper.elementText(author);
        itemList.item.authorId = ParserHelper.extractHrefGroup("/([^/]+)$", author);

        itemList.item.summary = ParserHelper.elementsHtmlToText(document.select("div.abstract"));

        ArrayList<Item> items = new ArrayList<>();

        String sectionName = "";
        int index = 1;

        // Selecting episode divs and h3 headings in one query keeps them in document order, so
        // each heading applies to the episodes that follow it.
        for (Element e: document.select("div.episodes>div.episode, div.episodes>h3")) {

            if (e.tagName().contains("h3")) {
                sectionName = e.text();
                continue;
            }

            Item ii = new Item();

            ii.link = sectionName.isEmpty() ?
                    ParserHelper.elementsText(e.select("span.title")) :
                    sectionName + "   " + ParserHelper.elementsText(e.select("span.title"));

            // The episode id is the trailing number of the first link's href.
            ii.title = ParserHelper.extractHrefGroupFromElements("/([0-9]+)$", e.select("a"));

            Elements dt = e.select("span.open-date");
            if (dt != null) {
                ii.updatedAt = ParserHelper.parseDateTime("(\\d+).(\\d+).(\\d+) (\\d+):(\\d+)", dt.text());
            }

            // Positions count episodes only, not headings: the third episode, titled T under
            // section S, gets the link 0003_S   T.
            ii.link = String.format("%04d_%s", index, ii.link);
            ii.seriesName = itemList.item.link;
            ii.seriesId = itemList.item.title;
            ii.authorId = itemList.item.authorId;
            ii.authorName = itemList.item.authorName;
            ii.setListType(ListType.ALPHAPOLIS_ARCHIVE);

            items.add(ii);
            index++;


            // Keep the newest update time.
            maxDate = ii.updatedAt > maxDate ? ii.updatedAt : maxDate;
        }

        itemList.item.updatedAt = maxDate;

        return items;
    }

    @Override
    public ItemParser parse() {
        ArrayList<Item> items = parseEpisodes();

        ArrayList<Item> itemSlice = new ArrayList<>();

        // Reversal happens before slicing, so page 1 of a REVERSE list holds the last 100 episodes
        // in document order.
        if (itemList.item.orderType == OrderType.REVERSE) {
            Collections.reverse(items);
        }

        int index = 0;
        for (Item i: items) {

            index++;

            // Keeps the window for page page: page 2 keeps positions 101 to 200.
            if ( (itemList.item.page-1)*100 <= (index-1) &&
                    itemList.item.page*100    >= (index)) {

                itemSlice.add(i);

            }
        }

        itemList.items = itemSlice;

        // After the loop, index equals the total episode count: 250 episodes give ceil(250 /
        // 100.0) = 3 pages.
        double itemCount = Double.valueOf(index);

        itemList.item.maxPage = (int)Math.ceil(itemCount/100);

        return this;
    }

    @Override
    public ItemParser afterParse () {

        itemList.items = parseEpisodes();
        // Dividing by 100.0 keeps the fraction, so 101 episodes give two pages.
        itemList.item.maxPage = (int)Math.ceil(itemList.items.size()/100.0);


        return this;
    }



}
