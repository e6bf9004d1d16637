package net.r401.makimaru3.data.JsonAgent.AozoraAPI;

import java.util.ArrayList;

import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Turns API response bodies into the app's Item and ItemList model. The mDate field only ever
 * grows, so a converter is meant for one response; fetch creates a new one for each request.
 */
final class AozoraJIConverter {
    // newest date among the converted items
    long mDate = 0;

    /**
     * Maps novels for the archive, author and genre lists. Works with series_id 0 count as
     * standalone works, and all others as series entries.
     */
    private ArrayList<Item> convNovelItems(ArrayList<AozoraJsonEntry.Novel> items) {
        ArrayList<Item> ret = new ArrayList<>();

        for (AozoraJsonEntry.Novel e : items) {
            Item elem = new Item();
            // The id the list is keyed by. Example: series_id 0 and id 42 give "42"; series_id 7
            // gives "7" for every work in that series.
            elem.title = Integer.toString(e.series_id==0 ? e.id : e.series_id);
            elem.link = StringEscapeUtils.unescapeHtml4(e.name);
            elem.updatedAt = FormatHelper.parseDateTime(e.date);
            elem.authorId = Integer.toString(e.author_id);
            elem.authorName = e.author_name;
            elem.summary = e.info;
            // The series id is stored as a string here because fetch sends seriesId as the path id
            // of the Series query.
            elem.seriesId = e.series_id==0 ? "" : Integer.toString(e.series_id);
            elem.seriesName = e.series_id==0 ? "00_青空文庫" : e.series_name;
            elem.setListType(e.series_id==0 ? ListType.AOZORA_ARCHIVE : ListType.AOZORA_SERIES);
            elem.seriesType = e.series_id==0 ? SeriesType.TANPEN : SeriesType.RENSAI;
            elem.page = 1;
            elem.url = e.url;
            // Keeps the newest parsed date so the list header can show it once conversion
            // finishes.
            mDate = elem.updatedAt > mDate ? elem.updatedAt : mDate;
            ret.add(elem);
        }
        return ret;
    }

    /**
     * Maps the contents of one series. Unlike convNovelItems, each row keeps its own work id and
     * is typed as an archive entry, so a row never opens the series again.
     */
    private ArrayList<Item> convSeriesNovelItems(ArrayList<AozoraJsonEntry.Novel> items) {
        ArrayList<Item> ret = new ArrayList<>();

        for (AozoraJsonEntry.Novel e : items) {
            Item elem = new Item();
            elem.title = Integer.toString(e.id);
            elem.link = StringEscapeUtils.unescapeHtml4(e.name);
            elem.updatedAt = FormatHelper.parseDateTime(e.date);
            elem.authorId = Integer.toString(e.author_id);
            elem.authorName = e.author_name;
            elem.summary = e.info;
            elem.seriesId = e.series_id==0 ? "" : Integer.toString(e.series_id);
            elem.seriesName = e.series_id==0 ? "00_青空文庫" : e.series_name;
            elem.setListType(ListType.AOZORA_ARCHIVE);
            elem.seriesType = e.series_id==0 ? SeriesType.TANPEN : SeriesType.RENSAI;
            elem.page = 1;
            elem.url = e.url;
            mDate = elem.updatedAt > mDate ? elem.updatedAt : mDate;
            ret.add(elem);
        }
        return ret;
    }

    /**
     * Both title and authorId hold the author id. fetch sends title as the path id when this row is
     * opened as an AOZORA_AUTHOR list.
     */
    private ArrayList<Item> convAuthorItems(ArrayList<AozoraJsonEntry.Author> items) {
        ArrayList<Item> ret = new ArrayList<>();

        for (AozoraJsonEntry.Author e : items) {
            Item elem = new Item();
            elem.title = Integer.toString(e.id);
            elem.link = StringEscapeUtils.unescapeHtml4(e.name);
            elem.setListType(ListType.AOZORA_AUTHOR);
            elem.updatedAt = FormatHelper.parseDateTime(e.date);
            elem.authorId = Integer.toString(e.id);
            elem.authorName = e.name;
            elem.page = 1;
            mDate = elem.updatedAt > mDate ? elem.updatedAt : mDate;
            ret.add(elem);
        }
        return ret;
    }

    /**
     * Genre rows carry no date, so they never move mDate.
     */
    private ArrayList<Item> convGenreItems(ArrayList<AozoraJsonEntry.Genre> items) {
        ArrayList<Item> ret = new ArrayList<>();

        for (AozoraJsonEntry.Genre e : items) {
            Item elem = new Item();
            elem.title = Integer.toString(e.id);
            elem.link = StringEscapeUtils.unescapeHtml4(e.name);
            elem.setListType(ListType.AOZORA_GENRE);
            elem.genre = e.id;
            elem.label = e.name;
            elem.page = 1;
            ret.add(elem);
        }
        return ret;
    }

    /**
     * Writes into the caller's item in place, and status receives the HTTP status code. With a
     * null body (no body or a failed call), only status changes and items keeps the ItemList
     * default.
     */
    ItemList jsonNovels2itemlist(AozoraJsonEntry.Novels json, Item item, int code) {
        ItemList ret = new ItemList();
        ret.item = item;
        ret.item.status = code;
        if (json == null) return ret;
        // The list type is read from the incoming item before its title and link are overwritten
        // below.
        ret.items = ret.item.listType == ListType.AOZORA_SERIES
                ? convSeriesNovelItems(json.novels) : convNovelItems(json.novels);
        ret.item.title = Integer.toString(json.base.id);
        ret.item.link = json.base.name;
        ret.item.maxPage = json.base.pages;
        // Must come after the items are converted, because mDate is filled during that conversion.
        ret.item.updatedAt = mDate;
        // The header row has its summary emptied.
        ret.item.summary = "";
        return ret;
    }

    ItemList jsonAuthors2itemlist(AozoraJsonEntry.Authors json, Item item, int code) {
        ItemList ret = new ItemList();
        ret.item = item;
        ret.item.status = code;
        if (json == null) return ret;
        ret.items = convAuthorItems(json.authors);
        ret.item.title = Integer.toString(json.base.id);
        ret.item.link = json.base.name;
        ret.item.maxPage = json.base.pages;
        ret.item.updatedAt = mDate;
        return ret;
    }

    /**
     * convGenreItems never updates mDate, so updatedAt gets whatever mDate holds, which is 0 on a
     * new converter.
     */
    ItemList jsonGenres2itemlist(AozoraJsonEntry.Genres json, Item item, int code) {
        ItemList ret = new ItemList();
        ret.item = item;
        ret.item.status = code;
        if (json == null) return ret;
        ret.items = convGenreItems(json.ndcs);
        ret.item.title = Integer.toString(json.base.id);
        ret.item.link = json.base.name;
        ret.item.maxPage = json.base.pages;
        ret.item.updatedAt = mDate;
        return ret;
    }

}
