/*
 * Converts the main text block of an Aozora page into plain text with br tags as line breaks. Only
 * getBody is overridden, so the title, author and IDs come from the ArticleParser defaults, which
 * return empty strings or zero.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AozoraArticleParser extends ArticleParser {

	/**
	 * 青空の本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public AozoraArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.AOZORA;
	}

	/**
	 * 本文のテキストを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	@Override
	public String getBody(Document document) {
		if (document == null) { return ""; }
		Elements elements = document.select("div.main_text");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		// Newlines go before br tags are replaced, so the br tags set every line break in the
		// result.
		html	= pattern.matcher(html).replaceAll("");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>");
		html	= pattern.matcher(html).replaceAll("\n");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Tags starting with i or r, such as ruby and rt, stay in the text.
		html	= pattern.matcher(html).replaceAll("");

		return html;
	}
}
