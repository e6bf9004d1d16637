/*
 * Turns a parsed Kakuyomu episode page into body text, a title and the IDs of the neighbouring
 * episodes for ArticleParser.parseArticle. The next and previous links are read from different
 * elements and have different href shapes. That is why two extractors exist: one for IDs before a
 * '#' and one for IDs at the end of the href.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KakuyomuArticleParser extends ArticleParser {

	/**
	 * カクヨムの本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public KakuyomuArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.KAKUYOMU;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// Used for the previous-episode link: the digits must sit just before '#', so
		// "/episodes/42#end" gives "42".
		Pattern pattern = Pattern.compile("/([0-9]+)#");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) { return matcher.group(1).trim(); }
		return "";
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractEndId(String url) {
		// Used for the next-episode link: the digits must end the href, so "/episodes/43" gives
		// "43" and a trailing slash or fragment gives "".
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
		Elements elements = document.select("div.widget-episodeBody");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		html	= pattern.matcher(html).replaceAll("");

		// 段落閉じを置換
		pattern	= Pattern.compile("</p>");
		// Only paragraph ends become line breaks here, because the br pass below deletes br tags
		// instead of turning them into newlines.
		html	= pattern.matcher(html).replaceAll("\n");

		// 改行タグを除去
		pattern	= Pattern.compile("<br[^>]*>");
		html	= pattern.matcher(html).replaceAll("");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Tags starting with i or r, such as ruby and rt, are kept.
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
		Elements elements = document.select("a#contentMain-readNextEpisode");
		try {
			// When the next-episode link is missing, first() returns null and the catch returns
			// "".
			String href = elements.first().attr("href");
			if (href != null) { return extractEndId(href); }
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
		Elements elements = document.select("div#contentMain-previousEpisode a");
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
		d1 = document.select("p#contentMain-header-workTitle");

		int i = 0;
		for (Element element : d1) {
			// Several work-title elements are joined with single spaces.
			if (i > 0) { stringBuilder.append(" "); }
			stringBuilder.append(element.text());
			i++;
		}

		d1 = document.select("p.chapterTitle span");

		i = 0;
		for (Element element : d1) {
			if (i > 0) { stringBuilder.append(" "); }
			stringBuilder.append(element.text());
			i++;
		}

		String title = document.select("p.widget-episodeTitle").html();
		Pattern pattern;

		// タグを除去
		pattern	= Pattern.compile("<[^>]+>");
		title	= pattern.matcher(title).replaceAll("");

		// The three parts are joined with no separator: work "W", chapter "C" and episode "E" give
		// "WCE".
		title = stringBuilder.toString() + title;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		// Only the newlines are removed here; the spaces placed between parts stay.
		title	= pattern.matcher(title).replaceAll("");

		return title;
	}
}
