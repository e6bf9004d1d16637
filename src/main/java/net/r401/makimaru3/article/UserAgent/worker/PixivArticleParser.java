/*
 * Builds an ArticleData for a novel page: getBody takes the caption from the
 * section.work-info>p.caption markup or, when that is empty, from a JSON object embedded in the
 * page. The JSON path is parseNovelJson, which cuts the object out with normalizeJson and fills
 * the instance fields (title, series navigation, author) as a side effect. parseArticle runs
 * getBody first and then copies those fields, so the fields depend on that call order. getBody
 * then turns bracketed novel markup into HTML and passes it through a Jsoup whitelist. getLength
 * reads the page's date, from a meta list item or from the JSON uploadDate.
 */
package net.r401.makimaru3.article.UserAgent.worker;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.Logger;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class PixivArticleParser extends ArticleParser {

    /**
     * These fields are filled by parseNovelJson and read by parseArticle, getAuthor and
     * getAuthorId; they keep their values between calls on the same instance.
     */
    private String title;
    private String nextId;
    private String prevId;
    private String uploadDate;
    private String description;
    private String content;
    private String seriesTitle;
    private String seriesId;
    private String authorName;
    private String userId;

    /**
     * The text fields start as "" so parseArticle copies empty strings when the JSON path is not
     * taken; description and content stay null until a JSON parse.
     */
    public PixivArticleParser(Context context) {
        super(context);
        siteId = ParserSiteID.PIXIV;
        title = "";
        prevId = "";
        nextId = "";
        uploadDate = "";
        seriesTitle = "";
        seriesId = "";
        authorName = "";
        userId = "";
    }

    // Cuts the embedded JSON object out of the page and unescapes its quotes.
    private String normalizeJson(String json) {
        // Greedy with DOTALL, so everything before the last "{&quot;timestamp&quot;" is dropped
        // and the object starts there.
        Pattern p = Pattern.compile("^.*\\{&quot;timestamp&quot;", Pattern.DOTALL);
        // Cutting from the first `}}}"` to the end keeps only the `}}}` that closes the object,
        // dropping the page text after it.
        Matcher m = p.matcher(json);
        json = m.replaceFirst("{&quot;timestamp&quot;");
        p = Pattern.compile("\\}\\}\\}\".*",Pattern.DOTALL);
        m = p.matcher(json);
        json = m.replaceAll("}}}");
        p = Pattern.compile("&quot;");
        m = p.matcher(json);
        // Only after &quot; becomes a real quote does the text parse as JSON.
        json = m.replaceAll("\"");
        return json;
    }
    private String parseNovelJson(String text){
        text = normalizeJson(text);
        try {
            JSONObject jsonTree = new JSONObject(text);
            JSONObject novelTree = jsonTree.getJSONObject("novel");
            // The "novel" object is keyed by novel id, so its first key is taken as the id; "user"
            // below is read the same way.
            String novelId = novelTree.keys().next();
            JSONObject node = novelTree.getJSONObject(novelId);
            String rawDescription = node.getString("description");
            Pattern _lt = Pattern.compile("&lt;");
            Pattern _gt   = Pattern.compile("&gt;");
            JSONObject userTree = jsonTree.getJSONObject("user");
            String userId = userTree.keys().next();
            JSONObject user0 = userTree.getJSONObject(userId);
            title = node.getString("title");
            // Only &lt; and &gt; are restored here; any other entities are decoded later by
            // unescapeHtml4 in getBody.
            description = _lt.matcher(rawDescription).replaceAll("<");
            description = _gt.matcher(description).replaceAll(">");
            content = node.getString("content");
            uploadDate = novelTree.getJSONObject(novelId).getString("uploadDate");
            authorName = user0.getString("name");
            this.userId = user0.getString("userId");
            // nextId and prevId are set only when series navigation exists; otherwise they keep
            // their earlier values.
            if (!node.isNull("seriesNavData")) {
                Logger.log("ArticleParser", "QQ seriesNavData");
                JSONObject seriesNavData = node.getJSONObject("seriesNavData");
                if (!seriesNavData.isNull("next")) {
                    JSONObject nextObj = seriesNavData.getJSONObject("next");
                    this.nextId = nextObj.getString("id");
                }
                if (!seriesNavData.isNull("prev")) {
                    JSONObject prevObj = seriesNavData.getJSONObject("prev");
                    this.prevId = prevObj.getString("id");
                }
                seriesTitle = seriesNavData.getString("title");
                seriesId = seriesNavData.getString("seriesId");
            }
            // A novel outside a series gets "00_pixiv" as its series title.
            if (this.seriesTitle == null || this.seriesTitle.isEmpty()) {
                this.seriesTitle = "00_pixiv";
            }
            if (this.seriesId.isEmpty()) {
                this.seriesId = "";
            }
            // getBody treats a non-null return as success; on JSONException it gets null, and
            // fields assigned before the failure keep their new values.
            return (content);
        }
        catch(JSONException e){
            e.printStackTrace();
            return(null);
        }
    }
    private String parseUploadDate(String text){
        text = normalizeJson(text);
        try {
            JSONObject jsonTree = new JSONObject(text);
            JSONObject novelTree = jsonTree.getJSONObject("novel");
            String novelId = novelTree.keys().next();
            return (novelTree.getJSONObject(novelId).getString("uploadDate"));
        }
        catch(JSONException e){
            e.printStackTrace();
            return(null);
        }
    }

    @Override
    public ArticleData parseArticle(ArticleData article, String result, Item item) {
        // getBody must run before the copies below, because on the JSON path it is what fills
        // these fields.
        article.body = getBody(Jsoup.parse(result));
        article.title = this.title;
        article.prevId = this.prevId;
        article.nextId = this.nextId;
        article.series = this.seriesTitle;
        article.seriesId = this.seriesId;
        article.author = this.authorName;
        article.authorId = this.userId;
        return (article);
    }

    @Override
    public String getBody(Document document) {
        String tmpBody="";
        if(document == null){
            return (tmpBody);
        }

        // Elements.toString gives the outer HTML of the matches, or "" when nothing matches, which
        // sends control to the JSON path.
        String text = document.select("section.work-info>p.caption").toString();
        if(text == null){
            return (tmpBody);
        }
        if(!text.isEmpty()){
            tmpBody = text;
        }
        else{
            tmpBody = parseNovelJson(document.html());
            if(tmpBody == null){
                return("");
            }
            // On the JSON path the caption is the description; the novel content is appended
            // further down.
            tmpBody=description;
        }
        // Anchor tags are removed but their link text stays.
        Pattern p2 = Pattern.compile("<[Aa][^>]*>|</[Aa][^>]*>");
        Matcher m2 = p2.matcher(tmpBody);
        tmpBody = m2.replaceAll("");
        // The separator line is added only when a caption exists.
        if(tmpBody.length()>0){
            tmpBody = StringEscapeUtils.unescapeHtml4(tmpBody);
            tmpBody += "<br>--------------------<br><br><br>";
        }
        text = document.select("textarea#novel_text").html();
        tmpBody += text;
        if(content != null){
            tmpBody += content;
        }
        // Newlines become <br> before [newpage] inserts its own "\n", so those inserted newlines
        // survive.
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(tmpBody);
        tmpBody = m.replaceAll("<br>");
        p = Pattern.compile("\\[newpage\\]");
        m = p.matcher(tmpBody);
        tmpBody = m.replaceAll("\n<hr>\n");
        // For example "[chapter:Intro]" becomes "Intro".
        p = Pattern.compile("\\[chapter:(.*?)\\]");
        m = p.matcher(tmpBody);
        if(m.find()){
            tmpBody = m.replaceAll("$1");
        }
        p = Pattern.compile("\\[pixivimage:(.*?)\\]");
        m = p.matcher(tmpBody);
        if(m.find()){
            tmpBody = m.replaceAll("");
        }
        p = Pattern.compile("\\[jump:(.*?)\\]");
        m = p.matcher(tmpBody);
        if(m.find()){
            tmpBody = m.replaceAll("$1");
        }
        p = Pattern.compile("\\[\\[jumpuri:(.*?)\\]\\]");
        m = p.matcher(tmpBody);
        if(m.find()){
            tmpBody = m.replaceAll("$1");
        }
        // The separator may be a raw ">" or "&gt;", so "[[rb:base>read]]" becomes
        // "<ruby><rb>base</rb><rt>read</rt></ruby>"; the base text cannot contain "&" or ">".
        p = Pattern.compile("\\[\\[rb:([^&>]+)(&gt;|>)([^\\]]+)\\]\\]");
        m = p.matcher(tmpBody);
        if(m.find()){
            tmpBody = m.replaceAll("<ruby><rb>$1</rb><rt>$3</rt></ruby>");
        }
        // The relaxed whitelist is extended so the ruby markup and the <hr> from [newpage] survive
        // cleaning; prettyPrint(false) keeps the output unreformatted.
        return (Jsoup.clean(tmpBody, "",
                Whitelist.relaxed().addTags("ruby", "rb", "rt", "hr"),
                new Document.OutputSettings().prettyPrint(false)));
    }

    @Override
    public long getLength(String page) {
        if(page==null){
            return (0);
        }
        Element element = Jsoup.parse(page);
        Elements child = element.select("ul.meta li:eq(0)");
        String dateText;
        String format;
        // Without the meta list the date comes from the JSON uploadDate, matched as
        // year-month-day, "T", then hour and minute.
        if(child.isEmpty()){
            dateText = parseUploadDate(page);
            format = "(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+)";
        }
        else{
            Elements child2 = element.select("ul.meta li:eq(0)");
            if(child2.isEmpty()){
                return (0);
            }
            // The meta list item holds the date with 年, 月 and 日 after year, month and day, then
            // hour:minute.
            format = "(\\d+)年(\\d+)月(\\d+)日 (\\d+):(\\d+)";
            dateText = child2.text();
        }
        // Returns whatever ParserHelper.parseDateTime yields for that text; a null page returns 0
        // earlier.
        return ParserHelper.parseDateTime(format, dateText);
    }

    @Override
    public String getAuthor(Document document) {
        // The document is not read; the name is empty until getBody has taken the JSON path.
        return (authorName);
    }

    @Override
    public String getAuthorId(Document document) {
        return (userId);
    }

}
