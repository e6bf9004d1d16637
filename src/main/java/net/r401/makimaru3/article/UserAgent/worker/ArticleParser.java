package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import net.r401.android.UserAgent.worker.Parser;
import net.r401.makimaru3.R;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.model.Item;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Base parser whose getters all return empty values. Each site subclass overrides only the fields
 * its pages expose.
 */
public class ArticleParser extends Parser {

	public ArticleParser(Context context) {
		super(context);
		// Kept for the string lookup in parseArticle.
		this.context = context;
	}
	
	/**
	 * 本文データを解析し記事データを生成する
	 * 
	 * @param	article
	 * @param	result
	 * @param	item
	 * @return	ArticleData
	 */
	public ArticleData parseArticle(ArticleData article, String result, Item item) {

		// 本文を解析しDocumentとして取得
		Document document = Jsoup.parse(result);

		// 本文を取得して設定
		article.body = getBody(document);

		// タイトルを取得して設定
		// 表題がサイトより取得されていないときのみ設定を行う
		if (article.title.isEmpty()) { article.title = getTitle(document); }

		// シリーズが設定され、検索URLではない場合
		if (!article.series.isEmpty() && !article.series.equals(context.getString(R.string.view_search_url))) {

			// タイトルアイテムの表題を取得して設定
			article.series = article.title = getTitle(document);

			// タイトルアイテムの表題を設定
			article.itemTitle = item.title;

			// 作者を取得して設定
			article.author = getAuthor(document);

			// 作者IDを取得して設定
			article.authorId = getAuthorId(document);
		}

		// 前話IDを取得して設定
		article.prevId = getPrevId(document);

		// 次話IDを取得して設定
		article.nextId = getNextId(document);

		// 文字数を取得して設定
		article.length = getLength(result);

		// article.title and article.series must be non-null on entry. The title is taken from the
		// page only when empty. When series is set and differs from the search URL string, title
		// and series are both overwritten with the page title, and itemTitle, author and authorId
		// are set.
		return article;
	}

	/**
	 * タイトルを取得する
	 *
	 * @param	document
	 * @return	title
	 */
	public String getTitle(Document document) { return ""; }

	/**
	 * 作者を取得する
	 *
	 * @param	document
	 * @return	String
	 */
	public String getAuthor(Document document) { return ""; }

	/**
	 * 作者IDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	public String getAuthorId(Document document) { return ""; }

	/**
	 * 本文のテキストを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	public String getBody(Document document) { return ""; }

	/**
	 * 文字数を取得する
	 *
	 * @param	result
	 * @return	long
	 */
	public long getLength(String result) { return 0; }

	/**
	 * 次の記事のIDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	public String getNextId(Document document) { return ""; }

	/**
	 * 前の記事のIDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	public String getPrevId(Document document) { return ""; }

	protected Context context;
}
