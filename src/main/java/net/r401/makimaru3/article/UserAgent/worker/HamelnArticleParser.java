package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.helper.ParserHelper;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Parses pages whose body is the direct div children of #entry_box.
 */
public class HamelnArticleParser extends ArticleParser {

	/**
	 * ハーメルンの本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public HamelnArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.HAMELN;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// The ID must end the href as "/digits.html", so "/1/23.html" gives "23". The dot is
		// unescaped and matches any character.
		Pattern pattern = Pattern.compile("/([0-9]+).html$");
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) { return matcher.group(1).trim(); }
		return "";
	}

	/**
	 * 作者を取得する
	 *
	 * @param	document
	 * @return	String
	 */
	@Override
	public String getAuthor(Document document) {
		// Captures the run of non-space characters between the pattern's prefix and the next space
		// in the p.intro text.
		String str = ParserHelper.extractTextGroup("\u4f5c\uff1a([^ ]+) ", document.select("p.intro"));
		return str;
	}

	/**
	 * 作者IDを取得する
	 *
	 * @param	document
	 * @return	String
	 */
	@Override
	public String getAuthorId(Document document) {
		// Takes the digits from an intro link href ending in "/user/digits/".
		String str = ParserHelper.extractHrefGroupFromElements("/user/([0-9]+)/$", document.select("p.intro>a"));
		return str;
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
		Elements elements = document.select("div#entry_box>div");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		html	= pattern.matcher(html).replaceAll("");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>|</p>");
		// Both br and closing p become newlines. The next step removes opening p tags with
		// attributes; a bare <p> is removed by the final strip.
		html	= pattern.matcher(html).replaceAll("\n");

		// 段落タグを除去
		pattern	= Pattern.compile("<p [^>]*>");
		html	= pattern.matcher(html).replaceAll("");

		// スクリプトを除去
		pattern	= Pattern.compile("<script>.*?</script>");
		// Newlines are already removed, so the match is lazy: each script block goes on its own
		// and the text between two of them stays.
		html	= pattern.matcher(html).replaceAll("");

		// スタイルタグを除去
		pattern	= Pattern.compile("<style>.*?</style>");
		html	= pattern.matcher(html).replaceAll("");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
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
		// The same link list serves both directions, and the first link whose text contains the
		// given character wins.
		Elements elements1 = document.select("li.novelnb a");
		String href;
		for (Element element : elements1) {
			if (element.text().contains("\u6b21")) {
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
		Elements elements1 = document.select("li.novelnb a");
		String href;
		for (Element element : elements1) {
			if (element.text().contains("\u524d")) {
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
		// Same cleanup as the title steps elsewhere: the result has no spaces or line breaks.
		String title = document.select("div#entry_box h2").html();

		Pattern pattern;

		// 改行を置換
		pattern	= Pattern.compile("<br>");
		title	= pattern.matcher(title).replaceAll(" ");

		// タグを除去
		pattern	= Pattern.compile("<[^>]+>");
		title	= pattern.matcher(title).replaceAll("");

		// 改行と空白を除去
		pattern	= Pattern.compile("[\r\n]| +");
		title	= pattern.matcher(title).replaceAll("");

		return title;
	}
}
