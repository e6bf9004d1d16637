/*
 * Reads a series' metadata JSON (body) into the list header: page count, last update, id, title,
 * author and caption. It produces no items. PixivJsonSeries runs it as a separate request before
 * reading chapter entries.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.net.HttpURLConnection;

import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * シリーズ基本(最大件数、最終更新日時など)情報を取得する
 */
public class PixivJsonSeriesBase extends ItemParser {

    public PixivJsonSeriesBase(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        try {
            JSONObject jsonObj = new JSONObject(document.text());
            JSONObject bodyObj = jsonObj.getJSONObject("body");
            // 10件/ページ
            int pageMax = (int) Math.ceil(bodyObj.getInt("displaySeriesContentCount") / 10d);
            this.itemList.item.maxPage = pageMax;
            this.itemList.item.updatedAt = bodyObj.getLong("updatedTimestamp");
            // title and seriesId both get the series id, and link and seriesName both get its
            // title. PixivJsonSeries reads title as the series id and link as the series name.
            this.itemList.item.title = bodyObj.getString("id");
            this.itemList.item.seriesId = bodyObj.getString("id");
            this.itemList.item.link = bodyObj.getString("title");
            this.itemList.item.seriesName = bodyObj.getString("title");
            this.itemList.item.setListType(ListType.PIXIV_SERIES);
            this.itemList.item.authorId = bodyObj.getString("userId");
            this.itemList.item.authorName = bodyObj.getString("userName");
            this.itemList.item.summary = bodyObj.getString("caption");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
