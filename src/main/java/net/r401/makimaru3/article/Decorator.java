/*
 * Turns a plain-text chapter into a full HTML page: it strips a previous/next id block, turns a
 * metadata block into an escaped header, and converts newlines and hyphen runs. The result is
 * wrapped with generated CSS and navigation buttons. Settings are collected by chainable setters
 * and kept on the instance. render applies them in a fixed order, computing the padding fragments
 * first because both style builders embed them. Layout 1 gives vertical right-to-left writing, and
 * any other value gives horizontal text.
 */
package net.r401.makimaru3.article;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.Logger;
import net.r401.makimaru3.article.model.ColorSet;

public class Decorator {
    private static final String TAG = Decorator.class.getSimpleName();
    private String headerHtml;
    private String bodyHtml;
    /**
     * Not set in the constructor, so it starts false and no next button appears unless
     * setHasNext(true) is called.
     */
    private boolean hasNext;
    private boolean hasPrev;
    /**
     * Colors are hex digits without the '#', since the styles prepend it.
     */
    private String backgroundColor;
    private String textColor;
    private double fontSize;
    private double lineHeight;
    private String fontFamily;
    private Boolean showLinks;
    private Boolean allowSelect;
    private int padding;
    private boolean showNavButtons;
    /**
     * Both fragments are built by updatePadding and hold nothing until it runs, which is why
     * render calls it before building the style.
     */
    private String contentPadding;
    private String bodyPadding;
    /**
     * 1 selects vertical writing and any other value horizontal; 0 also switches the buttons to up
     * and down arrows.
     */
    private int layout;
    private Boolean isDownloadFile;

    public Decorator() {
        this.headerHtml = "";
        this.bodyHtml = "";
        this.hasPrev = false;
        this.showNavButtons = true;

        this.showLinks = false;
        this.allowSelect = false;
        this.isDownloadFile = false;

        this.layout = 1;
        this.padding = 20;
        this.fontSize = 16;
        this.lineHeight = 1.6;
        this.fontFamily = "sans-serif";
        this.textColor = ColorSet.GRAY.getTextColor();
        this.backgroundColor = ColorSet.GRAY.getBackgroundColor();
    }

    /**
     * Every field is HTML-escaped with TextUtils.htmlEncode, so markup in site metadata shows as
     * text; the download marker appears only after setDownloadFile(true).
     */
    private String buildHeader(String title, String series, String author, String site, String link) {
        return "<header id=\"head\"><h1 id=\"title\">" + TextUtils.htmlEncode(title) + "</h1><ul>" +
                "<li>連載: " + TextUtils.htmlEncode(series) + "</li>" + "<li>作: " + TextUtils.htmlEncode(author) + "</li>" +
                "<li>" + TextUtils.htmlEncode(site) + "</li>" + "<li>" + TextUtils.htmlEncode(link) + "</li>" +
                (isDownloadFile ? "<li>(download file)</li>" : "") +
                "</ul></header>";
    }

    /**
     * Empty unless nav buttons are on and a previous page exists. The link calls pageBack on the
     * page's appJsInterface object, showing an up arrow for layout 0 and a forward arrow
     * otherwise.
     */
    private String buildBackButton() {
        return !showNavButtons ? "" : (!hasPrev ? "" :
                "<div class=\"btn btn_back\"><a class=\"btn_in\" onClick=\"appJsInterface.pageBack();\"><img src=\"file:///android_asset/images/" +
                        (layout == 0 ? "ic_arrow_upward_black_36dp.png" : "ic_arrow_forward_black_36dp.png") +
                        "\"></a></div>");
    }

    /**
     * Only layout 1 gets the vertical style; every other value, including 0, gets the horizontal
     * one.
     */
    private String buildStyle() {
        return layout == 1 ? buildVerticalStyle() : buildHorizontalStyle();
    }

    /**
     * Sizes are appended as doubles, so the default size 16 yields font-size:16.0px for the text
     * and 14.0px for the header (fontSize - 2).
     */
    private String buildVerticalStyle() {
        String style = " html { -webkit-writing-mode: vertical-rl; writing-mode: vertical-rl; " +
                "word-wrap: break-word; } ";

        style += " @font-face { font-family: AozoraMincho; " +
                "src:url(\"file:///android_asset/fonts/AozoraMinchoMedium.ttf\"); } ";
        style += " @font-face { font-family: 'Noto Sans JP'; " +
                "src:url(\"file:///android_asset/fonts/NotoSansJP-Regular.otf\"); } ";
        style += " @font-face { font-family: 'Noto Sans JP-M'; " +
                "src:url(\"file:///android_asset/fonts/NotoSansJP-Medium.otf\"); } ";
        style += " @font-face { font-family: 'Noto Serif JP'; " +
                "src:url(\"file:///android_asset/fonts/NotoSerifJP-Regular.otf\"); } ";
        style += " @font-face { font-family: 'Noto Serif JP-SB'; " +
                "src:url(\"file:///android_asset/fonts/NotoSerifJP-SemiBold.otf\"); } ";

        style += " body { margin:0; " + bodyPadding
                + " font-family: " + fontFamily
                + "; background-color: #" + backgroundColor
                + "; color: #" + textColor
                + ";  } ";

        style += " header { border: solid; border-width: 1px; margin: 32px 16px 64px; padding: 1em; "
                + " font-family:"
                + fontFamily + "; line-height:"
                + lineHeight + "; font-size:"
                + (fontSize - 2) + "px; } ";
        style += " header>h1    { margin:0; font-size:"
                + fontSize + "px;} ";
        style += " header>ul    { margin:0; padding: 0;} ";
        style += " header>ul>li { list-style-type: none; word-wrap: break-word;} ";
        style += " #aanovel { " + contentPadding
                + " line-height:"
                + lineHeight + "; font-family: "
                + fontFamily + ";   "
                + " font-size:"
                + fontSize + "px; }";
        // In vertical text, pictures other than gaiji images are sized by height (90%) so they fit
        // the column.
        style += " #aanovel img:not(.gaiji) {width:auto; height:90%; padding: 0 1em;} ";
        style += " .btn { border:1px solid; color:#"
                + textColor + "; width: 60px; padding:0px; margin:32px; background-color: #f3f3f3;} ";
        style += " .btn a:active { background-color: #cccccc; } ";
        style += " .btn_back { margin: 64px 16px 64px 16px; } ";
        style += " .btn_next { margin: 32px 16px 64px 16px; } ";
        style += " .btn_in { display:block; padding: 12px; } ";

        // Unless selection is allowed, text selection and the long-press callout are turned off
        // for every element.
        if (!allowSelect) {
            style += "\n * { -webkit-user-select: none; -webkit-touch-callout: none; }";
        }
        return style;
    }

    /**
     * Same rules as the vertical style but without writing-mode: the header has borders only on
     * top and bottom, and images are sized by width.
     */
    private String buildHorizontalStyle() {
        String style = " html { word-wrap: break-word; } ";
        style += " @font-face { font-family: AozoraMincho; " +
                "src:url(\"file:///android_asset/fonts/AozoraMinchoMedium.ttf\"); } ";
        style += " @font-face { font-family: 'Noto Sans JP'; " +
                "src:url(\"file:///android_asset/fonts/NotoSansJP-Regular.otf\"); } ";
        style += " @font-face { font-family: 'Noto Sans JP-M'; " +
                "src:url(\"file:///android_asset/fonts/NotoSansJP-Medium.otf\"); } ";
        style += " @font-face { font-family: 'Noto Serif JP'; " +
                "src:url(\"file:///android_asset/fonts/NotoSerifJP-Regular.otf\"); } ";
        style += " @font-face { font-family: 'Noto Serif JP-SB'; " +
                "src:url(\"file:///android_asset/fonts/NotoSerifJP-SemiBold.otf\"); } ";

        style += " body { margin:0; " + bodyPadding
                + " font-family: " + fontFamily
                + "; background-color: #" + backgroundColor
                + "; color: #" + textColor
                + ";  } ";

        style += " header { border: solid; border-width: 1px 0 1px 0; margin:0; padding: 0.8em 1.8em; "
                + " font-family:"
                + fontFamily
                + "; line-height:"
                + lineHeight
                + "; font-size:"
                + (fontSize - 2) + "px; } ";
        style += " header>h1    { margin:0; font-size:"
                + fontSize + "px;} ";
        style += " header>ul    { margin:0; padding: 0;} ";
        style += " header>ul>li { list-style-type: none; } ";
        style += " #aanovel { " + contentPadding
                + " line-height:"
                + lineHeight + "; font-family: "
                + fontFamily + ";   "
                + " font-size:"
                + fontSize + "px; }";
        style += " #aanovel img:not(.gaiji) {width:90%; height:auto;  padding: 0.5em 0;} ";
        style += " .btn { border:1px solid; color:#" + textColor + "; padding:0px; background-color: #f3f3f3;} ";
        style += " .btn a:active { background-color: #cccccc; } ";
        // The back button's width subtracts 64px so that it and its 64px right margin fit in the
        // line.
        style += " .btn_back { margin: 8px 64px 16px 16px; width: calc(90% - 64px); } ";
        style += " .btn_next { margin: 16px auto 16px; width: 90%; } ";
        style += " .btn_in { display:block; padding: 12px; } ";

        if (!allowSelect) {
            style += "\n * { -webkit-user-select: none; -webkit-touch-callout: none; }";
        }
        return style;
    }

    /**
     * Same rules as the back button but gated on hasNext; it calls pageNext, with a down arrow for
     * layout 0 and a back arrow otherwise.
     */
    private String buildNextButton() {
        return !showNavButtons ? "" : (!hasNext ? "" : "<div class=\"btn btn_next\"><a class=\"btn_in\" onClick=\"appJsInterface.pageNext();\"><img src=\"file:///android_asset/images/" +
                (layout == 0 ? "ic_arrow_downward_black_36dp.png" : "ic_arrow_back_black_36dp.png") +
                "\"></a></div>");
    }

    public Decorator setBackgroundColor(String color) {
        this.backgroundColor    = color;
        return this;
    }

    public Decorator setTextColor(String color) {
        this.textColor = color;
        return this;
    }

    public Decorator setDownloadFile(boolean isDownloadFile) {
        this.isDownloadFile = isDownloadFile;
        return this;
    }

    @SuppressLint("DefaultLocale")
    private void updatePadding() {
        if (layout == 1) {
            bodyPadding = " padding: 8px 8px 8px 8px; ";
            contentPadding =
                    String.format(" padding: %spx 2em %spx 2em; ", padding, padding);
        } else {
            bodyPadding = " padding: 8px 0 50px 0em; ";
            contentPadding =
                    String.format(" padding: 2em %spx 2em %spx; ", padding, padding);
        }
    }

    private void parseBody(String content) {
        // Only the first PREV_ID/NEXT_ID pair is removed, and only when the two lines are adjacent
        // and in that order.
        Pattern pReplace = Pattern.compile("PREV_ID: .*?\nNEXT_ID: .*?\n");
        Matcher mReplace = pReplace.matcher(content);
        String html = mReplace.find() ? mReplace.replaceFirst("") : content;

        // Two header formats are accepted, one with English keys in TITLE, SERIES, AUTHOR, SITE,
        // URL order and one with Japanese keys; every line must end in a newline to match.
        Pattern p1 = Pattern.compile("TITLE: (.*?)\nSERIES: (.*?)\nAUTHOR: (.*?)\nSITE: (.*?)\nURL: (.*?)\n");
        Pattern p2 = Pattern.compile("シリーズ: (.*?)\nシリーズURL: (.*?)\nタイトル: (.*?)\nタイトルURL: (.*?)\n作者: (.*?)\n");

        String body = html;
        Matcher m1 = p1.matcher(html);
        Matcher m2 = p2.matcher(html);
        try {
            // The English block wins when both exist, and only its first match is cut from the
            // body.
            if (m1.find()) {
                headerHtml = buildHeader(m1.group(1), m1.group(2), m1.group(3), m1.group(4), m1.group(5));
                body = m1.replaceFirst("");
            } else if (m2.find()) {
                // Japanese groups are mapped by position: title from group 3, series 1, author 5,
                // link from the title URL in group 4, and site shown as "--"; the series URL is
                // dropped.
                headerHtml = buildHeader(m2.group(3), m2.group(1), m2.group(5), "--", m2.group(4));
                body = m2.replaceFirst("");
            } else {
                // With no match, headerHtml is left unchanged and the whole text stays in the
                // body.
                Logger.log(TAG, "NO MATCH " + "TITLE: (.*?)\nSERIES: (.*?)\nAUTHOR: (.*?)\nSITE: (.*?)\nURL: (.*?)\n");
            }
        } catch (IndexOutOfBoundsException ex) {
            headerHtml = "";
        }

        // Newlines become <br> only after the header block is cut out, so the header lines leave
        // no breaks behind.
        bodyHtml = Pattern.compile("\n").matcher(body).replaceAll("<br>");
        // Each long run of hyphens becomes one <hr>, because the pattern's final hyphen may repeat
        // and so covers the whole run.
        bodyHtml = Pattern.compile("----------*").matcher(bodyHtml).replaceAll("<hr>");
    }

    /**
     * Order matters: updatePadding fills the fragments buildStyle reads, and parseBody fills the
     * header and body used below. The back button comes before the header and the next button
     * after the content.
     */
    public String render(String content) {
        updatePadding();
        parseBody(content);

        // The CSS is wrapped in an HTML comment inside the style tag.
        return "<html><head>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style type='text/css'><!--" +
                buildStyle() +
                "--></style></head><body>" +
                buildBackButton() +
                headerHtml + "<div id=\"aanovel\">" + bodyHtml + "</div>" +
                buildNextButton() +
                "</body></html>";
    }

    public Decorator setFontFamily(String font) {
        fontFamily = font;
        return this;
    }

    public Decorator setFontSize(double fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Decorator setShowLinks(Boolean showLinks) {
        this.showLinks = showLinks;
        return this;
    }

    public Decorator setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public Decorator setHasPrev(boolean hasPrev) {
        this.hasPrev = hasPrev;
        return this;
    }

    public Decorator setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
        return this;
    }

    /**
     * Pixels; updatePadding reads it on the next render.
     */
    public Decorator setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public Decorator setAllowSelect(boolean allowSelect) {
        this.allowSelect = allowSelect;
        return this;
    }

    /**
     * Read by updatePadding, buildStyle and both button builders on the next render.
     */
    public Decorator setLayout(int layout) {
        this.layout = layout;
        return this;
    }
}
