/*
 * Turns a parsed Arcadia page into body text, a title and the IDs of the neighbouring pages for
 * ArticleParser.parseArticle. The IDs are found by scanning the links in right-aligned divs for a
 * fixed label text and reading the n= parameter of the first match.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArcadiaArticleParser extends ArticleParser {

	/**
	 * アルカディアの本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public ArcadiaArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.ARCADIA;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// The first "n=" followed by digits anywhere in the href wins, so "?x=1&n=7" gives "7";
		// with no such parameter the result is "".
		Pattern pattern = Pattern.compile("n=([0-9]+)");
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
		Elements elements = document.select("td.bgc blockquote div");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		// Source newlines are stripped first, so the br and hr passes below decide all line breaks
		// and separators.
		html	= pattern.matcher(html).replaceAll("");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>");
		html	= pattern.matcher(html).replaceAll("\n");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Tags whose name starts with i or r are left in place; all other tags are removed.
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
		String str = "\u6b21\u3092\u8868\u793a\u3059\u308b";
		Elements elements1 = document.select("div[align=right] a");
		String href;
		// The first anchor whose text contains the label in str is used, and its href is passed to
		// extractId; if no anchor matches, the result is "".
		for (Element element : elements1) {
			if (element.text().contains(str)) {
				href = element.attr("href");
				if (href != null) { return extractId(href); }
			}
		}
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
		String str = "\u524d\u3092\u8868\u793a\u3059\u308b";
		Elements elements1 = document.select("div[align=right] a");
		String href;
		for (Element element : elements1) {
			if (element.text().contains(str)) {
				href = element.attr("href");
				if (href != null) { return extractId(href); }
			}
		}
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
		Elements elements1 = document.select("td.bgb font");
		// Returns the text of the first matching font element, or "" when there is none.
		for (Element element : elements1) {
			return element.text();
		}
		return "";
	}
}
