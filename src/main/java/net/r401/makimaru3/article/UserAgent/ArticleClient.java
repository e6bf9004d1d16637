package net.r401.makimaru3.article.UserAgent;

import android.content.Context;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.UserAgent.Client;
import net.r401.android.UserAgent.ClientCacheHelper;
import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.makimaru3.article.UserAgent.worker.ArticleParser;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.FileAgent.DebugData;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Item;

/**
 * Loads one article from the cache or the network and stores it as plain text with a header block.
 * setItem and setParser must be called first, because the network path uses both item and articleParser.
 */
public class ArticleClient extends Client {

	private final static String TAG = "ArticleClient";

	/**
	 * サイトからデータを取得するためのClient
	 *
	 * @param	context
	 */
	public ArticleClient(Context context) {
		super(context);
	}

	/**
	 * キャッシュデータから記事データを生成する
	 *
	 * @param	article
	 * @return	ArticleData
	 */
	private ArticleData parseCachedArticle(ArticleData article, String result) {
		// The header layout must match buildArticleText line for line. Each value is captured
		// lazily up to its own newline.
		Pattern pattern = Pattern.compile(
				"TITLE: (.*?)\n" +
				"SERIES: (.*?)\n" +
				"AUTHOR: (.*?)\n" +
				"SITE: (.*?)\n" +
				"URL: (.*?)\n" +
				"PREV_ID: (.*?)\n" +
				"NEXT_ID: (.*?)\n"
		);
		Matcher matcher = pattern.matcher(result);
		if (matcher.find()) {
			article.title = matcher.group(1);
			article.series = matcher.group(2);
			article.author = matcher.group(3);
			article.site = matcher.group(4);
			article.url = matcher.group(5);
			article.prevId = matcher.group(6);
			article.nextId = matcher.group(7);
		}
		// If no header matches, no fields are set, and the whole cached text, header included,
		// becomes the body.
		article.body = result;

		return article;
	}

	/**
	 * 本文テキストを生成する
	 *
	 * @param	item
	 * @param	article
	 * @return	String
	 */
	private String buildArticleText(Context context, Item item, ArticleData article) {
		// Writes the header that parseCachedArticle reads back, so keep the labels and their order
		// in sync. Only title and the two IDs come from article; the other values come from item.
		String text = "";
		text += "TITLE: "	+ article.title						+ "\n";
		text += "SERIES: "	+ item.seriesName					+ "\n";
		text += "AUTHOR: "	+ item.authorName						+ "\n";
		text += "SITE: "	+ item.listType.getSiteLabel(context)	+ "\n";
		text += "URL: "		+ URLMaker.archiveUrl(item)		+ "\n";
		text += "PREV_ID: "	+ article.prevId					+ "\n";
		text += "NEXT_ID: "	+ article.nextId					+ "\n";
		text += article.body;

		return text;
	}

	/**
	 * キャッシュ、あるいはウェブから本文のデータを生成し設定する
	 *
	 * @param	article		設定を適用する記事データ
	 * @return	ArticleData
	 */
	public ArticleData loadArticle(ArticleData article) {
		String result;
		broadcast.sendStatus(101);

		Cache cache = new Cache(context, url);
		// && binds tighter than ||, so this has three alternatives. The cache is used with
		// useCache set or offline if any copy exists, and otherwise only when it is fresh within ttl.
		if (useCache && cache.isCached() || !Util.isNetworkConnected(context) && cache.isCached() || cache.isFresh(ttl)) {
			// キャッシュからコンテンツを読み込み
			Logger.log(TAG, "Read cached contents");
			article = parseCachedArticle(article, cache.read());

		} else {
			// ネットワークからコンテンツを読み込み
			Logger.log(TAG, "Read network contents");
			result = fetch();

			broadcast.sendStatus(70);

			// パースを実行し取得内容を本文として設定
			article = articleParser.parseArticle(article, result, item);

			// デバッグモード時にはコンテンツを保存
			if (saveDebugData) {DebugData.saveDebugData(context, url, result);}

			// アルファポリスで本文が空のときはキャッシュを削除して再取得
			if (url.contains("alphapolis.co.jp") && article.body.isEmpty()) {
				// The second fetch runs with the HTTP cache cleared, and its parse overwrites the
				// fields set by the first attempt.
				ClientCacheHelper.deleteOkCache(context);
				result = fetch();
				article = articleParser.parseArticle(article, result, item);
			}

			// TXT形式の本文を生成して設定 (a page without a body stays empty, so it is not cached
			// and gets the error status below)
			if (!article.body.isEmpty()) article.body = buildArticleText(context, item, article);

			if (saveCache && !article.body.isEmpty()) {
				try {
					cache.write(article.body);
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}

			// 本文データが存在しないときは独自のエラーを設定
			if (article.body.isEmpty()) {
				// The status is set on both the client and the article, and the cache entry for
				// url is removed.
				statusCode	= 998;
				article.statusCode	= 998;
				cache.delete();
			}
		}

		return article;
	}

	/**
	 * 利用するアイテムを設定する
	 *
	 * @param	item
	 * @return	ArticleClient
	 */
	public ArticleClient setItem(Item item) {
		this.item = item;
		return this;
	}

	public ArticleClient setTtl(int minutes) {
		super.setTtl(minutes);
		return this;
	}

	public ArticleClient setCookie(String cookie) {
		super.setCookie(cookie);
		return this;
	}

	/**
	 * Returns number of characters
	 *
	 * @return	long
	 */
	public long getLength() {
		// When offline, this returns 0 without fetching.
		if (!Util.isNetworkConnected(context)) { return 0; }
		String result = fetch();
		return articleParser.getLength(result);
	}

	/**
	 * Contents save mode for debugging
	 *
	 * @param	saveDebugData
	 * @return	ArticleClient
	 */
	public ArticleClient setSaveDebugData(boolean saveDebugData) {
		this.saveDebugData = saveDebugData;
		return this;
	}

	public ArticleClient setDevice(String device) {
		super.setDevice(device);
		return this;
	}

	public ArticleClient setUseCache(boolean useCache) {
		super.setUseCache(useCache);
		return this;
	}

	/**
	 * If true, allows saving contents to the cache
	 *
	 * @param	saveCache
	 * @return	ArticleClient
	 */
	public ArticleClient setSaveCache(boolean saveCache) {
		this.saveCache = saveCache;
		return this;
	}

	/**
	 * Sets a parser object to parse HTML titles, articles, IDs, etc.
	 *
	 * @param	parser
	 * @return	ArticleClient
	 */
	public ArticleClient setParser(ArticleParser parser) {
		this.articleParser = parser;
		return this;
	}

	public ArticleClient setReferer(String referer) {
		super.setReferer(referer);
		return this;
	}

	public ArticleClient setUrl(String url) {
		super.setUrl(url);
		return this;
	}

	private boolean saveDebugData;	// If true, saves fetched HTML as debug data
	private boolean saveCache;		// If true, allows saving contents to the cache
	private Item item;				// Selected item info
	private ArticleParser articleParser;	// Parser
}
