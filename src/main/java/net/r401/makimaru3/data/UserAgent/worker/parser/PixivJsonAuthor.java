/*
 * Turns an author's JSON novel listing into archive items and keeps the highest-id novel as the
 * representative. That novel's timestamp and author fill the list header on every call, and its
 * author name also becomes the list title for author lists. setIndex stores the fetch status, with
 * 401 mapped to 8403.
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

/**
 * Parses an author's novel list. Every entry becomes an archive item keyed by its novel id, and a
 * series novel carries its series id in seriesId.
 */
public class PixivJsonAuthor extends ItemParser {

    public PixivJsonAuthor(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        // Replaced by each novel whose id ranks higher. If the page has no novels, the header
        // below gets the blank item's values.
        Item archiveItem = new Item();
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(document.text());
            JSONObject bodyObj = jsonObj.getJSONObject("body");
            JSONArray novelsList = bodyObj.getJSONArray("novels");
            for(int i=0; i<novelsList.length(); i++) {
                JSONObject tmpJsonObj = novelsList.getJSONObject(i);
                // isNull also covers a missing key, so novels without an id are skipped and are
                // never counted for the representative.
                if(tmpJsonObj.isNull("id")) continue;
                Item tmpArchiveItem = new Item();
                // Unlike the archive listing, title is always the novel id, even for series
                // novels. Each novel therefore stays a separate entry.
                tmpArchiveItem.title = tmpJsonObj.getString("id");
                tmpArchiveItem.link = tmpJsonObj.getString("title");
                tmpArchiveItem.authorId = tmpJsonObj.getString("user_id");
                tmpArchiveItem.authorName = tmpJsonObj.getString("user_name");
                if(!tmpJsonObj.isNull("series")) {
                    JSONObject seriesObj = tmpJsonObj.getJSONObject("series");
                    tmpArchiveItem.seriesId = seriesObj.getString("id");
                    tmpArchiveItem.seriesName = seriesObj.optString("title");
                    // Series novels still get the archive list type. Only seriesType and the
                    // series fields set them apart from standalone ones.
                    tmpArchiveItem.setListType(ListType.PIXIV_ARCHIVE);
                    tmpArchiveItem.seriesType = SeriesType.RENSAI;
                } else {
                    tmpArchiveItem.setListType(ListType.PIXIV_ARCHIVE);
                    tmpArchiveItem.seriesType = SeriesType.TANPEN;
                    tmpArchiveItem.seriesName = "00_pixiv";
                }

                if(tmpJsonObj.has("tags")) {
                    // Each tag is followed by a space: ["x","y"] gives "タグ: x y ".
                    tmpArchiveItem.tags = "タグ: ";
                    JSONArray tagsList = tmpJsonObj.getJSONArray("tags");
                    for(int t=0; t<tagsList.length(); t++) {
                        String tmpTagStr = tagsList.getString(t);
                        tmpArchiveItem.tags = tmpArchiveItem.tags.concat(tmpTagStr+" ");
                    }
                }
                // Missing keys become "" through optString, so the labels are always present even
                // when the numbers are blank.
                tmpArchiveItem.summary = String.format("%s\n\n文字数: %s\nお気に入り: %s",
                        tmpJsonObj.optString("comment"),
                        tmpJsonObj.optString("text_length"),
                        tmpJsonObj.optString("bookmark_count")
                );

                // 最終更新日時を設定
                tmpArchiveItem.updatedAt = tmpJsonObj.getLong("reupload_timestamp");
                // IDが最大のものを代表として保持する
                // Novel ids are compared as numbers, so "10" ranks above "9".
                if(ParserHelper.isIdBelow(archiveItem.title, tmpArchiveItem.title)) {
                    archiveItem = tmpArchiveItem;
                }
                items.add(tmpArchiveItem);
            }
            // A JSONException anywhere above (for example a missing title or timestamp) skips all
            // list-level fields, but the items parsed so far are still stored after the catch.
            this.itemList.item.maxPage = bodyObj.getInt("lastPage");

            // 最終更新日時を設定
            this.itemList.item.updatedAt = archiveItem.updatedAt;
            // The author fields are set for every list type here, not only author lists. They are
            // taken from the highest-id novel, which on an author page is the author.
            this.itemList.item.authorId = archiveItem.authorId;
            this.itemList.item.authorName = archiveItem.authorName;
            // 検索じゃない場合は勝手にこっちでデータ補填する
            if(this.itemList.item.listType == ListType.PIXIV_AUTHOR) {
                // Only author lists get the author's name as their display title.
                this.itemList.item.link = archiveItem.authorName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With invalid JSON the item list is empty and the header keeps the values it had before
        // parse.
        this.itemList.items = items;
        return this;
    }

    @Override
    public ItemList getItemList() {
        return itemList;
    }

    @Override
    public ItemParser setIndex(int index) {
        // 401 is stored as 8403; any other code is kept as given.
        if(index == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.itemList.item.status = 8403;
        } else {
            this.itemList.item.status = index;
        }
        return this;
    }

}
