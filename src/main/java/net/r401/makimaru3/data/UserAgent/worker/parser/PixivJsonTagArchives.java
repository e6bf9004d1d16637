/*
 * Turns a tag search's JSON result (body.novel.data) into list items. A novel with a seriesId
 * becomes a series entry keyed by that id, and any other novel becomes an archive entry keyed by
 * its own id. The highest-id entry supplies the header's updatedAt and, for author lists, the
 * author fields. The page count is derived from the total at 24 per page. setIndex stores the
 * fetch status, with 401 mapped to 8403.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PixivJsonTagArchives extends ItemParser {

    public PixivJsonTagArchives(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        // Stays the blank item unless an entry's id ranks higher. The header copies from it after
        // the loop.
        Item item = new Item();
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(document.text());
            JSONObject bodyObj = jsonObj.getJSONObject("body");
            JSONObject novelObj = bodyObj.getJSONObject("novel");
            JSONArray novelsList = novelObj.getJSONArray("data");
            for(int i=0; i<novelsList.length(); i++) {
                JSONObject tmpJsonObj = novelsList.getJSONObject(i);
                // Entries whose id is missing or JSON null are dropped.
                if(tmpJsonObj.isNull("id")) continue;
                Item tmpItem = new Item();
                tmpItem.link = tmpJsonObj.getString("title");
                tmpItem.authorId = tmpJsonObj.getString("userId");
                tmpItem.authorName = tmpJsonObj.getString("userName");
                // has is true whenever the key exists, so the series branch is taken only for
                // entries that carry a seriesId key.
                if(tmpJsonObj.has("seriesId")) {
                    tmpItem.title = tmpJsonObj.getString("seriesId");
                    tmpItem.seriesId = tmpJsonObj.getString("seriesId");
                    tmpItem.seriesName = tmpJsonObj.getString("seriesTitle");
                    tmpItem.setListType(ListType.PIXIV_SERIES);
                    tmpItem.seriesType = SeriesType.RENSAI;
                } else {
                    // Standalone novels are keyed by their own id, and every one is filed under
                    // "00_pixiv".
                    tmpItem.title = tmpJsonObj.getString("id");
                    tmpItem.setListType(ListType.PIXIV_ARCHIVE);
                    tmpItem.seriesType = SeriesType.TANPEN;
                    tmpItem.seriesName = "00_pixiv";
                }

                if(tmpJsonObj.has("tags")) {
                    tmpItem.tags = "タグ: ";
                    JSONArray tagsList = tmpJsonObj.getJSONArray("tags");
                    for(int t=0; t<tagsList.length(); t++) {
                        String tmpTagStr = tagsList.getString(t);
                        tmpItem.tags = tmpItem.tags.concat(tmpTagStr+" ");
                    }
                }
                // These use getString, so an entry without a description, textCount or
                // bookmarkCount throws. The loop then stops, and the entries before it are kept.
                tmpItem.summary = String.format("%s\n\n文字数: %s\nお気に入り: %s",
                        tmpJsonObj.getString("description"),
                        tmpJsonObj.getString("textCount"),
                        tmpJsonObj.getString("bookmarkCount")
                );

                // IDが最大のものを代表として保持する
                // Ids are compared as numbers, so "10" ranks above "9".
                if(ParserHelper.isIdBelow(item.title, tmpItem.title)) {
                    item = tmpItem;
                }
                items.add(tmpItem);
            }
            // 24 per page, rounded up: a total of 50 gives 3.
            this.itemList.item.maxPage = (int) Math.ceil(novelObj.getInt("total") / 24d);

            // The header's update time comes from the highest-id entry. Nothing in this parser
            // assigns updatedAt to the entries.
            this.itemList.item.updatedAt = item.updatedAt;
            // 検索じゃない場合は時刻とともに著者情報も詰めちゃう
            if(this.itemList.item.listType == ListType.PIXIV_AUTHOR) {
                // An author list takes the highest-id entry's author as its title and author
                // fields.
                this.itemList.item.link = item.authorName;
                this.itemList.item.authorId = item.authorId;
                this.itemList.item.authorName = item.authorName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored even after an exception, so a partial page still shows its parsed entries.
        this.itemList.items = items;
        return this;
    }

    @Override
    public ItemList getItemList() {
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
