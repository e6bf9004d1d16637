/*
 * Builds the full content list of one series. parse first fetches the series header through
 * PixivJsonSeriesBase and puts it in place of the list's item. It then reads the chapter entries
 * in this document's body.page.seriesContents, and each entry takes its author name, series name
 * and series id from that header. afterParse parses again, then fetches every other page with a
 * fresh PixivJsonSeries and appends their items. The session cookie comes from the stored
 * configuration for each request. The header must be fetched before the entries are read, because
 * the entries copy their series fields from it.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.UserAgent.ItemClient;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixivJsonSeries extends ItemParser {
    private boolean limitReached = false;
    /**
     * Source of the stored session id that is sent as PHPSESSID.
     */
    private UserConfig userConfig;

    public PixivJsonSeries(Context context) {
        super(context);
        // The config is built from the same context passed to the base parser.
        userConfig = new UserConfig(context);
    }

    /**
     * Makes a blocking request for the series info and sends the session cookie only when one is
     * stored. page is copied back so that the returned item keeps the page number being parsed.
     */
    private Item fetchSeriesInfo(ItemList baseList){
        // With no stored session the cookie stays "" and the request is made without one.
        String cookie = "";
        if(!userConfig.getStringParam(UserConfigParam.SP_SESSION_P, "").isEmpty()) {
            cookie = "PHPSESSID=" + userConfig.getStringParam(UserConfigParam.SP_SESSION_P, "");
        }
        // The copy carries the series key that URLMaker needs for the URL. The item that
        // fetchItems returns then takes its place entirely.
        Item item = baseList.item.copy();
        // The request is blocking, uses a cache TTL of 10 with caching turned off, and asks for
        // the pc layout.
        item =  new ItemClient(context)
                .setTtl(10)
                .setUseCache(false)
                .setDevice("pc")
                .setCookie(cookie)
                .setPageUrl(URLMaker.pixivSeriesUrl(item))
                .setParser(new PixivJsonSeriesBase(context))
                .fetchItems().item;
        // The series header has no idea which page is being read, so page is restored from the
        // caller's item. afterParse uses it to skip this page.
        item.page = baseList.item.page;
        return item;
    }

    @Override
    public ItemParser parse() {
        // Everything in the list header apart from page is now the fetched series info. Values set
        // on it before parse are lost.
        this.itemList.item = this.fetchSeriesInfo(this.itemList);
        Item archiveItem = new Item();
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(document.text());
            JSONObject bodyObj = jsonObj.getJSONObject("body");
            JSONObject pageObj = bodyObj.getJSONObject("page");
            JSONArray novelsList = pageObj.getJSONArray("seriesContents");
            for(int i=0; i<novelsList.length(); i++) {
                JSONObject tmpJsonObj = novelsList.getJSONObject(i);
                Item tmpArchiveItem = new Item();
                tmpArchiveItem.title = tmpJsonObj.getString("id");
                tmpArchiveItem.link = tmpJsonObj.getString("title");
                tmpArchiveItem.authorId = tmpJsonObj.getString("userId");
                // Author name, series name and series id are the ones PixivJsonSeriesBase put into
                // the header's authorName, link and title.
                tmpArchiveItem.authorName = this.itemList.item.authorName;
                tmpArchiveItem.seriesName = this.itemList.item.link;
                tmpArchiveItem.seriesId = this.itemList.item.title;
                tmpArchiveItem.setListType(ListType.PIXIV_ARCHIVE);
                tmpArchiveItem.seriesType = SeriesType.RENSAI;

                if(tmpJsonObj.has("tags")) {
                    tmpArchiveItem.tags = "タグ: ";
                    JSONArray tagsList = tmpJsonObj.getJSONArray("tags");
                    for(int t=0; t<tagsList.length(); t++) {
                        String tmpTagStr = tagsList.getString(t);
                        tmpArchiveItem.tags = tmpArchiveItem.tags.concat(tmpTagStr+" ");
                    }
                }
                // getString throws when a key is missing. The exception ends the loop, and the
                // chapters read before it are still stored below.
                tmpArchiveItem.summary = String.format("%s\n\n文字数: %s\nお気に入り: %s",
                        ParserHelper.htmlToText(tmpJsonObj.getString("commentHtml")),
                        tmpJsonObj.getString("textLength"),
                        tmpJsonObj.getString("bookmarkCount")
                );
                // Each chapter keeps its own reupload timestamp, while the header keeps the
                // series' updatedTimestamp.
                tmpArchiveItem.updatedAt = tmpJsonObj.getLong("reuploadTimestamp");
                items.add(tmpArchiveItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.itemList.items = items;
        return this;
    }

    @Override
    public ItemParser afterParse() {
        // Running parse again refetches the series info and rebuilds the items from this document,
        // so maxPage and page below come from the latest fetch.
        this.parse();

        // Pages are fetched one by one, skipping the page already parsed. With page 2 and
        // maxPage 3 the items are ordered page 2, 1, 3. The parse of each sub-parser also requests
        // the series info again.
        for(int i=1; i<=this.itemList.item.maxPage; i++) {
            if(i==this.itemList.item.page)
                continue;

            // The cookie is read again for each page, so the request for each page uses whatever
            // session is stored at that moment.
            String cookie = "";
            if(!userConfig.getStringParam(UserConfigParam.SP_SESSION_P, "").isEmpty()){
                cookie = "PHPSESSID="+ userConfig.getStringParam(UserConfigParam.SP_SESSION_P, "");
            }
            // The copy with page set to i selects which page's content URL is built. The
            // sub-parser gets this copy through setItem.
            Item item = this.itemList.item.copy();
            item.page = i;
            ItemList baseItemList = new ItemClient(context)
                    .setTtl(10)
                    .setUseCache(false)
                    .setDevice("pc")
                    .setCookie(cookie)
                    .setPageUrl(URLMaker.pixivSeriesContentUrl(item))
                    .setParser(new PixivJsonSeries(context).setItem(item).setFlag(this.flag))
                    .fetchItems();
            // Items are appended in page order, skipping the page that was already parsed. A
            // failed page adds whatever items its sub-parser produced.
            this.itemList.items.addAll(baseItemList.items);
        }
        return this;
    }

    @Override
    public ItemList getItemList() {
        if(limitReached) this.itemList.item.status = 8403;
        return itemList;
    }

    @Override
    public ItemParser setIndex(int index) {
        // 401 is stored as 8403; other codes are kept.
        if(index == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.itemList.item.status = 8403;
        } else {
            this.itemList.item.status = index;
        }
        return this;
    }

}
