/*
 * Turns a parsed Alphapolis episode page into body text, a title and the neighbouring episode IDs
 * for ArticleParser.parseArticle. The body keeps a line break for each closed paragraph and each
 * br. The title joins chapter and episode headings. The IDs come from the last path segment of the
 * prev and next links.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlphapolisArticleParser extends ArticleParser {

	/**
	 * アルファポリスの本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public AlphapolisArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.ALPHAPOLIS;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// The digits must end the href, so ".../episode/345" gives "345", while a trailing slash
		// or query string gives "".
		Pattern pattern = Pattern.compile("/([0-9]+)$");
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
		Elements elements = document.select("#novelBody");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		// Newlines are removed before the </p> and br passes, so paragraph ends and br tags are
		// the only source of line breaks.
		html	= pattern.matcher(html).replaceAll("");

		// 段落閉じを置換
		pattern	= Pattern.compile("</p>");
		html	= pattern.matcher(html).replaceAll("\n");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>");
		html	= pattern.matcher(html).replaceAll("\n");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Names starting with i or r are not matched, so tags like img, ruby and rt survive this
		// pass.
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
		Elements elements = document.select("a.next");
		try {
			// If there is no a.next link, first() returns null and the catch turns the failure
			// into "".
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
		Elements elements = document.select("a.prev");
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
	public String getTitle(Document document){
		StringBuilder stringBuilder = new StringBuilder();

		Elements d1;
		d1 = document.select("div.chapter-title");

		for (Element element : d1) {
			// Each chapter heading is followed by a space, so chapter "Part 1" and episode "Start"
			// give "Part 1 Start"; with neither element the result is "".
			stringBuilder.append(element.text()).append(" ");
		}

		d1 = document.select("h2.episode-title");

		for (Element element : d1) {
			stringBuilder.append(element.text());
		}

		return stringBuilder.toString();
	}
}
