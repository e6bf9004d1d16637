/*
 * Turns a parsed Narou episode page into body text, a title, the author name and author ID, and
 * the neighbouring episode IDs. ArticleParser.parseArticle calls each override on the same
 * Document. The author lookups try one selector after another until one gives a non-empty value.
 * The body adds the preface and afterword, when present, around the main text with separator
 * lines.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.helper.ParserHelper;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NarouArticleParser extends ArticleParser {

	/**
	 * なろうの本文データを解析し記事データを生成する
	 *
	 * @param	context
	 */
	public NarouArticleParser(Context context) {
		super(context);
		siteId = ParserSiteID.NAROU;
	}

	/**
	 * IDを抜き出す
	 *
	 * @param	url
	 */
	private String extractId(String url) {
		// The digits must be the last path segment before a trailing slash, so "/n1234ab/5/" gives
		// "5".
		Pattern pattern = Pattern.compile("/([0-9]+)/$");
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
		String str = "";

		// R18を含むかでセレクタを変える
		String cssSelector = "div.contents1>a:nth-child(2)";
		// When the header text contains "R18", the author link is taken as the third child instead
		// of the second.
		if (document.select("div.contents1").text().contains("R18")) {
			cssSelector = "div.contents1>a:nth-child(3)";
		}

		str = ParserHelper.elementsText(document.select(cssSelector));
		// Each later lookup runs only while str is still empty, so the first selector that yields
		// text wins.
		if (str.isEmpty()) { str = ParserHelper.extractTextGroup("\u4f5c\u8005\uff1a(.*)", document.select("div.contents1")); }

		if (str.isEmpty()) { str = ParserHelper.elementsText(document.select("div.novel_writername a")); }
		if (str.isEmpty()) { str = ParserHelper.extractTextGroup("\u4f5c\u8005\uff1a(.*)", document.select("div.novel_writername")); }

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
		String str = "";

		// R18を含むかでセレクタを変える
		String cssSelector = "div.contents1>a:nth-child(2)";
		if (document.select("div.contents1").text().contains("R18")) {
			cssSelector = "div.contents1>a:nth-child(3)";
		}

		// Tries the header link first, then the writer-name link, then the text after the label;
		// the first non-empty value is returned.
		str = ParserHelper.extractHrefGroupFromElements("/([A-z0-9]+)/$", document.select(cssSelector));
		if (!str.isEmpty()) { return str; }

		str = ParserHelper.extractHrefGroupFromElements("/([A-z0-9]+)/$", document.select(".novel_writername a"));
		if (!str.isEmpty()) { return str; }

		str = ParserHelper.extractTextGroup("\u4f5c\u8005\uff1a(.*?)", document.select(".novel_writername"));
		if (!str.isEmpty()) { return str; }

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
		Elements elements = document.select("div#novel_honbun");
		if (elements == null) { return ""; }

		System.gc();
		String html = elements.html();

		Elements elements2;

		// 前書きがあれば追加
		elements2 = document.select("div#novel_p");
		if (!elements2.isEmpty()) {
			// The preface comes before the main text, separated by a dashed line and blank lines
			// made from br tags. The br tags become newlines further down.
			html = elements2.html() + "<br>--------------------<br><br><br>" + html;
		}

		// 後書きがあれば追加
		elements2 = document.select("div#novel_a");
		if (!elements2.isEmpty()) {
			// The afterword is appended after the main text with the same kind of dashed
			// separator.
			html += "<br><br><br>--------------------<br><br><br>" + elements2.html();
		}
		System.gc();

		Pattern pattern;

		// 改行を除去
		pattern	= Pattern.compile("\n");
		html	= pattern.matcher(html).replaceAll("");

		// 段落閉じを置換
		pattern	= Pattern.compile("<br[^>]*></p>");
		// Running before the general pass, this turns a br right before </p> into one newline
		// instead of two. For example, "text<br></p>" gives "text\n", not "text\n\n".
		html	= pattern.matcher(html).replaceAll("\n");

		// 改行タグを置換
		pattern	= Pattern.compile("<br[^>]*>|</p>");
		html	= pattern.matcher(html).replaceAll("\n");

		// 段落タグを除去
		pattern	= Pattern.compile("<p [^>]*>");
		// Only p tags with attributes are matched, because the pattern needs a space after "p"; a
		// bare <p> is removed later by the general tag pass.
		html	= pattern.matcher(html).replaceAll("");

		// 水平線を置換
		pattern	= Pattern.compile("<hr[^>]*>");
		html	= pattern.matcher(html).replaceAll("--------------------");

		// タグを除去
		pattern	= Pattern.compile("<[A-HJ-QS-Za-hj-qs-z][^>]*>|</[A-HJ-QS-Za-hj-qs-z][^>]*>");
		// Tags whose name starts with i or r, such as ruby and rt, stay in the text.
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
		String str = "\u6b21\u3078";
		Elements elements1 = document.select("div.novel_bn a");
		String href;
		for (Element element : elements1) {
			// The first link in the navigation block whose text contains the label in str gives
			// the ID; if none does, "" is returned.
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
		String str = "\u524d\u3078";
		Elements elements1 = document.select("div.novel_bn a");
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
	public String getTitle(Document document){
		StringBuilder stringBuilder = new StringBuilder();

		Elements d1;
		d1 = document.select("p.chapter_title");

		// A chapter heading is followed by a space, so chapter "C" and subtitle "S" give "C S".
		if (d1 != null && d1.hasText()) { stringBuilder.append(d1.text()).append(" "); }

		d1 = document.select("p.novel_subtitle");
		if (d1 != null && d1.hasText()) { stringBuilder.append(d1.text()); }
		// The novel title is used only when neither the chapter heading nor the subtitle produced
		// any text.
		if (stringBuilder.toString().isEmpty()) {
			d1 = document.select("p.novel_title");
			if (d1 != null) { stringBuilder.append(d1.text()); }
		}
		return stringBuilder.toString();
	}
}
