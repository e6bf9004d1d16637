/*
 * Turns a pasted novel-site URL into an ItemList whose header item names the site's archive view,
 * followed by one or two entries for opening the ID found in the URL. The public routeUrl picks
 * one private builder by host substring, and that builder alone fills the list. Each builder
 * creates a fresh ItemList, sets up the header item, extracts the ID with a regex and adds entries
 * whose labels come from the Context's string resources. Nothing is kept between calls, so the
 * class has no state and calls may come in any order.
 */
package net.r401.makimaru3.data.SiteData;

import android.content.Context;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

/**
 * 各サイトのURLからItemListを組み立てる
 */
public class SiteURLActionRouter {


    /**
     * Every builder gives the header item page 1 and keeps the full source URL in its searchWord.
     */
    private static ItemList buildAkatsukiList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.AKATSUKI_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // The ID is the digit run after "novel_id~", so ".../stories/index/novel_id~123" gives
        // "123". Unlike the other extractGroupNullable builders, this one does not call
        // toLowerCase on the result before it becomes title and seriesId.
        String novelID = ParserHelper.extractGroupNullable("www.akatsuki-novels.com/stories/index/novel_id~([0-9]+)", url);
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = novelID;
        subItem.seriesId = novelID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        // The view label is reused as label, and authorName receives a label string rather than
        // an author name. Every builder fills its entries this way.
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.AKATSUKI_SERIES);
        subItem.seriesType = SeriesType.RENSAI;
        // updatedAt is the build time in milliseconds, so entries made from the same URL at
        // different moments differ in this field.
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        return itemList;
    }

    private static ItemList buildAlphapolisList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.ALPHAPOLIS_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // The pattern is compiled with RE2J on every call. Group 1 is the first number in the path
        // and group 2 is the second.
        final Pattern pattern = Pattern.compile("www.alphapolis.co.jp/novel/([0-9]+)/([0-9]+)");

        // find() scans for the pattern anywhere in the string, so a scheme before the host or more
        // path after the two numbers does not stop the match.
        Matcher matcher = pattern.matcher(url);
        // With no match, only the header item is returned, carrying the URL in searchWord, and the list
        // has no entries.
        if (!matcher.find()) {
            return itemList;
        }

        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        // For .../novel/123/456, title and seriesId get "456" and authorId gets "123". This is the
        // only builder that fills authorId.
        subItem.title = matcher.group(2);
        subItem.seriesId = matcher.group(2);
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.authorId = matcher.group(1);
        subItem.setListType(ListType.ALPHAPOLIS_SERIES);
        subItem.seriesType = SeriesType.RENSAI;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        return itemList;
    }


    private static ItemList buildArcadiaList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.ARCADIA_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // The ID is the digits of the "all=" parameter, so "...&all=12345" gives "12345".
        // toLowerCase has no effect on digits, but it keeps the same shape as the other builders.
        String seriesID = ParserHelper.extractGroupNullable("all=([0-9]+)", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.ARCADIA_SERIES);
        subItem.seriesType = SeriesType.RENSAI;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        return itemList;
    }

    private static ItemList buildHamelnList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.HAMELN_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // The pattern needs a slash after the number. "syosetu.org/novel/98765/" gives "98765",
        // but the same URL without the trailing slash does not match this pattern.
        String seriesID = ParserHelper.extractGroupNullable("syosetu.org/novel/([0-9]+)/", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.HAMELN_SERIES);
        // The series entry uses RENSAICHU here, as the Narou and Nocturne builders do, while the
        // Akatsuki, Alphapolis, Arcadia, Kakuyomu and Pixiv builders use RENSAI.
        subItem.seriesType = SeriesType.RENSAICHU;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        // The second entry carries the same ID under the view_as_short label with TANPEN. The list
        // therefore offers the one ID both as a series and as a short work, with the series entry
        // first.
        Item subItem2 = new Item();
        subItem2.link = context.getString(R.string.view_as_short);
        subItem2.title = seriesID;
        subItem2.seriesId = seriesID;
        subItem2.seriesName = context.getString(R.string.view_search_url);
        subItem2.label = subItem2.link;
        subItem2.authorName = context.getString(R.string.view_as_any_author);
        subItem2.setListType(ListType.HAMELN_ARCHIVE);
        subItem2.seriesType = SeriesType.TANPEN;
        subItem2.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem2);

        return itemList;
    }


    private static ItemList buildKakuyomuList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.KAKUYOMU_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // Only digits after "works/" are taken, so "kakuyomu.jp/works/12345/episodes/..." gives
        // "12345".
        String seriesID = ParserHelper.extractGroupNullable("kakuyomu.jp/works/([0-9]+)", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.KAKUYOMU_SERIES);
        subItem.seriesType = SeriesType.RENSAI;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);
        return itemList;
    }

    private static ItemList buildNarouList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.NAROU_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // [^/]+ takes the whole code segment, letters included, up to the next slash.
        // "ncode.syosetu.com/N1234AB/" becomes "n1234ab" after toLowerCase, so the same code typed
        // in either case gives the same seriesId.
        String seriesID = ParserHelper.extractGroupNullable("ncode.syosetu.com/([^/]+)/", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.NAROU_SERIES);
        subItem.seriesType = SeriesType.RENSAICHU;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        Item subItem2 = new Item();
        subItem2.link = context.getString(R.string.view_as_short);
        subItem2.title = seriesID;
        subItem2.seriesId = seriesID;
        subItem2.seriesName = context.getString(R.string.view_search_url);
        subItem2.label = subItem2.link;
        subItem2.authorName = context.getString(R.string.view_as_any_author);
        subItem2.setListType(ListType.NAROU_ARCHIVE);
        subItem2.seriesType = SeriesType.TANPEN;
        subItem2.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem2);

        return itemList;
    }


    private static ItemList buildNocturneList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.MOONLIGHT_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // This is the same extraction and lowercasing as the Narou builder, applied to the novel18
        // host. It also builds the same pair of series and short entries.
        String seriesID = ParserHelper.extractGroupNullable("novel18.syosetu.com/([^/]+)/", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.NOCTURNE_SERIES);
        subItem.seriesType = SeriesType.RENSAICHU;
        subItem.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem);

        Item subItem2 = new Item();
        subItem2.link = context.getString(R.string.view_as_short);
        subItem2.title = seriesID;
        subItem2.seriesId = seriesID;
        subItem2.seriesName = context.getString(R.string.view_search_url);
        subItem2.label = subItem2.link;
        subItem2.authorName = context.getString(R.string.view_as_any_author);
        subItem2.setListType(ListType.NOCTURNE_ARCHIVE);
        subItem2.seriesType = SeriesType.TANPEN;
        subItem2.updatedAt = System.currentTimeMillis();
        itemList.items.add(subItem2);

        return itemList;
    }


    private static ItemList buildPixivList(Context context, String url) {
        ItemList itemList = new ItemList();
        itemList.item = new Item(ListType.PIXIV_ARCHIVES);
        itemList.item.page = 1;
        itemList.item.searchWord = url;

        // Pixiv accepts two URL shapes, a series page and a single-work page. Each entry is added
        // only when its own ID is non-empty, so a series URL adds the series entry and a
        // show.php?id= URL adds the short entry.
        String seriesID = ParserHelper.extractGroupNullable("www.pixiv.net/novel/series/([0-9]+)", url).toLowerCase();
        Item subItem = new Item();
        subItem.link = context.getString(R.string.view_as_series);
        subItem.title = seriesID;
        subItem.seriesId = seriesID;
        subItem.seriesName = context.getString(R.string.view_search_url);
        subItem.label = subItem.link;
        subItem.authorName = context.getString(R.string.view_as_any_author);
        subItem.setListType(ListType.PIXIV_SERIES);
        subItem.seriesType = SeriesType.RENSAI;
        subItem.updatedAt = System.currentTimeMillis();
        if (!seriesID.isEmpty()) itemList.items.add(subItem);

        String archiveID = ParserHelper.extractGroupNullable("www.pixiv.net/novel/show.php\\?id=([0-9]+)", url).toLowerCase();
        Item subItem2 = new Item();
        subItem2.link = context.getString(R.string.view_as_short);
        // This entry sets title but not seriesId, unlike every other entry built in this class.
        subItem2.title = archiveID;
        subItem2.seriesName = context.getString(R.string.view_search_url);
        subItem2.label = subItem2.link;
        subItem2.authorName = context.getString(R.string.view_as_any_author);
        subItem2.setListType(ListType.PIXIV_ARCHIVE);
        subItem2.seriesType = SeriesType.TANPEN;
        subItem2.updatedAt = System.currentTimeMillis();
        if (!archiveID.isEmpty()) itemList.items.add(subItem2);

        return itemList;
    }

    /**
     * URLからリストへの変換を行う
     */
    public static ItemList routeUrl(Context context, String url) {
        // When no host string matches, this default ItemList is returned as made by its no-arg
        // constructor. No header item or entries are set on it here.
        ItemList itemList = new ItemList();
        // Each test is a substring check anywhere in the URL, and the first match wins. A
        // kakuyomu.jp URL whose query contains "pixiv.net" is therefore sent to the Pixiv builder,
        // and reordering these branches changes which builder such a URL reaches.
        if (url.contains("ncode.syosetu.com")) {
            itemList = buildNarouList(context, url);
        } else if (url.contains("novel18.syosetu.com")) {
            itemList = buildNocturneList(context, url);
        } else if (url.contains("syosetu.org")) {
            itemList = buildHamelnList(context, url);
        } else if (url.contains("pixiv.net")) {
            itemList = buildPixivList(context, url);
        } else if (url.contains("kakuyomu.jp")) {
            itemList = buildKakuyomuList(context, url);
        } else if (url.contains("www.mai-net.net")) {
            itemList = buildArcadiaList(context, url);
        } else if (url.contains("www.alphapolis.co.jp")) {
            itemList = buildAlphapolisList(context, url);
        } else if (url.contains("www.akatsuki-novels.com")) {
            itemList = buildAkatsukiList(context, url);
        }
        return itemList;
    }
}
