package net.r401.makimaru3.article.model;

import android.content.Context;

import java.net.HttpURLConnection;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;

/**
 * One loaded chapter. The constructor starts the header fields from the item, so a chapter read
 * from a file keeps the item's title, series and author; the parsers overwrite them from the page.
 */
public class ArticleData {
	public String title;
	public String series;
	public String seriesId;
	public String author;
	public String authorId;
	public String itemTitle = "";
	public String site = "";
	public String url = "";
	public String prevId = "";
	public String nextId = "";
	public String body = "";
	public long length = 0;
	public int statusCode = HttpURLConnection.HTTP_OK;
	public boolean isDownloadFile = false;
	public ItemList items = new ItemList();

	public ArticleData(Item item, Context context) {
		title = item.link;
		series = item.seriesName;
		seriesId = item.seriesId;
		author = item.authorName;
		authorId = item.authorId;
	}
}
