/*
 * Turns a parsed Akatsuki episode page into plain body text, a title and the IDs of the episodes
 * before and after it. ArticleParser.parseArticle calls each override on the same jsoup Document.
 * Body and title are cleaned by regex passes over element HTML, and the IDs are cut from link
 * hrefs by extractId.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AkatsukiArticleParser extends ArticleParser {

	/**
	 * 暁の本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public AkatsukiArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.AKATSUKI;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// Takes the first digit run between "/view/" and the next slash, so "/novel/view/123/"
		// gives "123"; an href without that shape gives "".
		Pattern pattern = Pattern.compile("/view/([0-9]+)/");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) { return matcher.group(1).trim(); }
		return "";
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
		Elements elements = document.select("div.body-novel");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		// Source newlines go first, so the only line breaks left are the ones made from br tags
		// below; run later, this pass would erase them.
		html	= pattern.matcher(html).replaceAll("");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>");
		html	= pattern.matcher(html).replaceAll("\n");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Tags whose name starts with i or r, such as img, ruby and rt, are not matched and stay
		// in the text; every other opening or closing tag is dropped.
		html	= pattern.matcher(html).replaceAll("");

		return html;
	}

	/**
	 * 記事のIDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	@Override
	public String getNextId(Document document) {
		Elements elements = document.select("a[rel=next]");
		// When the page has no rel=next link, first() returns null; the NullPointerException is
		// caught and "" is returned.
		try {
			String href = elements.first().attr("href");
			if (href != null) { return extractId(href); }
		}
		catch(Exception e) {}
		return "";
	}

	/**
	 * 記事のIDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	@Override
	public String getPrevId(Document document) {
		Elements elements = document.select("a[rel=prev]");
		try {
			String href = elements.first().attr("href");
			if (href != null) { return extractId(href); }
		}
		catch(Exception e) {}
		return "";
	}

	/**
	 * タイトルを取得する
	 *
	 * @param	document
	 * @return	title
	 */
	@Override
	public String getTitle(Document document) {
		String title = document.select("h2").html();

		Pattern pattern;

		// 改行を置換
		pattern	= Pattern.compile("<br>");
		title	= pattern.matcher(title).replaceAll(" ");

		// タグを除去
		pattern	= Pattern.compile("<[^>]+>");
		title	= pattern.matcher(title).replaceAll("");

		// 改行と空白を除去
		pattern	= Pattern.compile("[\r\n]| +");
		// This pass also drops the spaces just put in for br, so "A<br>B" ends as "AB".
		title	= pattern.matcher(title).replaceAll("");

		return title;
	}
}
