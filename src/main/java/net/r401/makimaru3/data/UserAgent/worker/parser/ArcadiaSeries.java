/*
 * Parses a series' episode table into Items and fills the list header with title and summary,
 * taking the first episode's author as the header author. Each episode takes its series name and
 * id from the header. parse() keeps the requested page of 100 from the possibly reversed list,
 * while afterParse() returns every episode. Both set maxPage from the total through
 * PagingHelper.pageCountPer100.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArcadiaSeries extends ItemParser{
    public ArcadiaSeries (Context context) {
        super(context);
    }

    private ArrayList<Item> parseEpisodes() {
        itemList.item.link = ParserHelper.elementsText(document.select("td.bgb font"));
        itemList.item.seriesName = itemList.item.link;
        itemList.item.summary = ParserHelper.elementsHtmlToText(document.select("td.bgc>blockquote>div"));

        ArrayList<Item> items = new ArrayList<>();
        Elements main = document.select("table#table>tbody>tr");


        if (main == null) {
            return items;
        }

        for (Element e: main) {
            Item ii = new Item();
            Elements t = e.select("td:eq(1) a");

            // Rows whose second cell has no link text are not episodes and are skipped.
            if (!t.hasText()){
                continue;
            }
            ii.link = t.text();

            // The id is the digits between &n= and # in the link's href.
            ii.title = ParserHelper.extractHrefGroupFromElements("&n=([0-9]+)#",t);

            Elements date = e.select("td:eq(3)");
            if (date != null) {
                // The date cell must read year/month/day hour:minute, as numbers.
                ii.updatedAt = ParserHelper.parseDateTime("(\\d+)/(\\d+)/(\\d+) (\\d+):(\\d+)", date.text());
            }

            ii.seriesName = itemList.item.link;
            ii.seriesId = itemList.item.title;
            // authorName takes the bracketed text of the third cell; the first episode's value also
            // becomes the header's authorName.
            ii.authorName = ParserHelper.extractHtmlGroup("\\[(.*?)\\]", e.select("td:eq(2)"));
            ii.setListType(ListType.ARCADIA_ARCHIVE);

            items.add(ii);

            maxDate = ii.updatedAt > maxDate ? ii.updatedAt : maxDate;
        }

        // An empty table leaves the header authorName unchanged.
        if (items.size() > 0) {
            itemList.item.authorName = items.get(0).authorName;
        }
        itemList.item.updatedAt = maxDate;

        return items;
    }

    @Override
    public ItemParser parse() {
        ArrayList<Item> items = parseEpisodes();

        ArrayList<Item> itemSlice = new ArrayList<>();

        // Reversal happens before slicing, so each page window counts from the reversed end.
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

        // index holds the total episode count here, so maxPage reflects all episodes, not just
        // this page's slice.
        itemList.item.maxPage = PagingHelper.pageCountPer100(index);

        return this;
    }

    @Override
    public ItemParser afterParse () {

        itemList.items = parseEpisodes();
        // Every episode is kept, so maxPage still reports how many pages of 100 parse() would
        // produce.
        itemList.item.maxPage = PagingHelper.pageCountPer100(itemList.items.size());

        return this;
    }



}
