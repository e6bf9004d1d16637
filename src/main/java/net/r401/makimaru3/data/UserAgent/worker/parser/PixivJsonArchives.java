/*
 * Turns a JSON novel listing (body.novels) into list items, one per novel. A novel in a series
 * becomes an entry keyed by its series id, and a standalone novel becomes an archive entry keyed
 * by its own id. While the loop runs it keeps the entry with the highest id. After the loop that
 * entry supplies the list's updatedAt and, for author lists, the author fields. The page count
 * comes from lastPage, and a search that reaches the result cap is flagged through status.
 * setIndex records the fetch status, with 401 stored as 8403.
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

public class PixivJsonArchives extends ItemParser {

    public PixivJsonArchives(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        // Starts as a blank Item and is replaced by any entry whose id ranks higher. With no
        // entries, the header fields below are copied from this blank item.
        Item item = new Item();
        ArrayList<Item> items = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(document.text());
            JSONObject bodyObj = jsonObj.getJSONObject("body");
            JSONArray novelsList = bodyObj.getJSONArray("novels");
            for(int i=0; i<novelsList.length(); i++) {
                JSONObject tmpJsonObj = novelsList.getJSONObject(i);
                // org.json's isNull is true both for a missing key and for a JSON null, so entries
                // without a usable id are dropped.
                if(tmpJsonObj.isNull("id")) continue;
                Item tmpItem = new Item();
                // link holds the novel's display title and title holds the key. In the series
                // branch the key is the series id, so novels from one series share the same title.
                tmpItem.link = tmpJsonObj.getString("title");
                tmpItem.authorId = tmpJsonObj.getString("user_id");
                tmpItem.authorName = tmpJsonObj.getString("user_name");
                if(!tmpJsonObj.isNull("series")) {
                    JSONObject seriesObj = tmpJsonObj.getJSONObject("series");
                    tmpItem.title = seriesObj.getString("id");
                    tmpItem.seriesId = seriesObj.getString("id");
                    tmpItem.seriesName = seriesObj.optString("title");
                    tmpItem.setListType(ListType.PIXIV_SERIES);
                    tmpItem.seriesType = SeriesType.RENSAI;
                } else {
                    tmpItem.title = tmpJsonObj.getString("id");
                    tmpItem.setListType(ListType.PIXIV_ARCHIVE);
                    tmpItem.seriesType = SeriesType.TANPEN;
                    // Standalone novels all go under the fixed series name "00_pixiv", which keeps
                    // them together apart from real series.
                    tmpItem.seriesName = "00_pixiv";
                }

                if(tmpJsonObj.has("tags")) {
                    // Each tag is followed by a space, so ["a","b"] gives "タグ: a b ".
                    tmpItem.tags = "タグ: ";
                    JSONArray tagsList = tmpJsonObj.getJSONArray("tags");
                    for(int t=0; t<tagsList.length(); t++) {
                        String tmpTagStr = tagsList.getString(t);
                        tmpItem.tags = tmpItem.tags.concat(tmpTagStr+" ");
                    }
                }
                // optString yields "" for a missing key, so a novel with no comment gets a summary
                // that opens with two blank lines, e.g. "\n\n文字数: 1200\nお気に入り: 35".
                tmpItem.summary = String.format("%s\n\n文字数: %s\nお気に入り: %s",
                        tmpJsonObj.optString("comment"),
                        tmpJsonObj.optString("text_length"),
                        tmpJsonObj.optString("bookmark_count")
                );

                // 最終更新日時を設定
                tmpItem.updatedAt = tmpJsonObj.getLong("reupload_timestamp");
                // IDが最大のものを代表として保持する
                // Ids are compared as numbers, so "10" ranks above "9".
                if(ParserHelper.isIdBelow(item.title, tmpItem.title)) {
                    item = tmpItem;
                }
                items.add(tmpItem);
            }
            // A JSONException in any entry (for example a missing title or timestamp) skips this step
            // and everything below it. The items parsed so far are still stored after the catch.
            this.itemList.item.maxPage = bodyObj.getInt("lastPage");

            // The cap applies only when searchWord is non-empty. With exactly 10 pages and more than 120
            // results, the list gets 8403 both directly and through setIndex.
            if(!this.itemList.item.searchWord.isEmpty()) {
                // 検索結果が多すぎる場合は打ち止めとする
                if(this.itemList.item.maxPage == 10)
                    if(bodyObj.getInt("total") > 120) {
                        this.itemList.item.status = 8403;
                        this.setIndex(8403);
                    }
            }

            // The header's updatedAt is the highest-id entry's timestamp, which is not necessarily
            // the latest timestamp in the page.
            this.itemList.item.updatedAt = item.updatedAt;
            // 検索じゃない場合は時刻とともに著者情報も詰めちゃう
            if(this.itemList.item.listType == ListType.PIXIV_AUTHOR) {
                // For an author list the header takes the author of the highest-id entry, and link
                // is set to the author's name so the list shows that name as its title.
                this.itemList.item.authorId = item.authorId;
                this.itemList.item.authorName = item.authorName;
                this.itemList.item.link = item.authorName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If document.text() is not valid JSON, the loop never runs and an empty list is stored.
        this.itemList.items = items;
        return this;
    }

    @Override
    public ItemList getItemList() {
        return itemList;
    }

    @Override
    public ItemParser setIndex(int index) {
        // A 401 response gets the same status value that the search cap above sets.
        if(index == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.itemList.item.status = 8403;
        } else {
            this.itemList.item.status = index;
        }
        return this;
    }

}
