/*
 * Helpers that pull timestamps, strings and counts out of text and jsoup elements with re2j
 * patterns. Each call compiles its own pattern, takes the first match and reads capture group 1,
 * or the numbered groups for dates. Most return 0 or an empty string when nothing matches or the
 * Element/Elements argument is null. Date helpers build the time with Calendar, in the default
 * time zone unless one is given.
 */
package net.r401.makimaru3.data.helper;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParserHelper {

    /**
     * The pattern must capture month, day, hour and minute as groups 1 to 4, and the year is taken
     * as the current one. A result at or after now is moved back one year: on January 5, a match
     * of month 12, day 31 at 23:00 becomes December 31 of the previous year. Returns 0 when
     * nothing matches.
     */
    public static Long parseDateWithCurrentYear(String regex, String target) {
        Pattern pattern = Pattern.compile(regex);  // 日付フォーマット作成
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        if(m.find()){
            Calendar cl = Calendar.getInstance();
            int year = cl.get(Calendar.YEAR);
            // Calendar months start at 0, hence the minus one.
            int month = Integer.parseInt(m.group(1)) - 1;
            int day = Integer.parseInt(m.group(2));
            int hour = Integer.parseInt(m.group(3));
            int min = Integer.parseInt(m.group(4));

            Calendar target_cl = Calendar.getInstance();
            target_cl.set(year, month, day, hour, min, 0);
            target_cl.set(Calendar.MILLISECOND, 0);
            if (target_cl.getTimeInMillis() >= System.currentTimeMillis()) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // This set call leaves MILLISECOND at the 0 set above.
                target_cl.set(currentYear - 1, month, day, hour, min, 0);
            }
            return target_cl.getTimeInMillis();
        }
        return 0L;
    }

    /**
     * Groups 1 to 3 are year, month and day and must be digit-only, since Integer.parseInt throws
     * on anything else. The time is midnight in the default time zone.
     */
    public static Long parseDate(String regex, String target) {
        Pattern pattern = Pattern.compile(regex);  // 日付フォーマット作成
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        Long timestamp = 0L;
        if(m.find()){
            int year = Integer.parseInt(m.group(1));
            int month = Integer.parseInt(m.group(2)) - 1;
            int day = Integer.parseInt(m.group(3));
            Calendar cl = Calendar.getInstance();
            cl.set(year, month, day, 0, 0, 0);
            cl.set(Calendar.MILLISECOND, 0);
            timestamp = cl.getTimeInMillis();
        }
        return timestamp;
    }

    /**
     * Works like parseDate, with hour and minute in groups 4 and 5; seconds and milliseconds are
     * zero.
     */
    public static Long parseDateTime(String regex, String target) {
        Pattern pattern = Pattern.compile(regex);  // 日付フォーマット作成
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        Long timestamp = 0L;
        if(m.find()){
            int year = Integer.parseInt(m.group(1));
            int month = Integer.parseInt(m.group(2)) - 1;
            int day = Integer.parseInt(m.group(3));
            int hour = Integer.parseInt(m.group(4));
            int min = Integer.parseInt(m.group(5));
            Calendar cl = Calendar.getInstance();
            cl.set(year, month, day, hour, min, 0);
            cl.set(Calendar.MILLISECOND, 0);
            timestamp = cl.getTimeInMillis();
        }
        return timestamp;
    }

    /**
     * utcOffset is a TimeZone ID such as "GMT+09:00"; an ID that TimeZone cannot read gives GMT.
     */
    public static Long parseDateTimeInZone(String regex, String target, String utcOffset) {
        Pattern pattern = Pattern.compile(regex);  // 日付フォーマット作成
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        TimeZone tz = TimeZone.getTimeZone(utcOffset);
        Long timestamp = 0L;
        if(m.find()){
            int year = Integer.parseInt(m.group(1));
            int month = Integer.parseInt(m.group(2)) - 1;
            int day = Integer.parseInt(m.group(3));
            int hour = Integer.parseInt(m.group(4));
            int min = Integer.parseInt(m.group(5));
            Calendar cl = Calendar.getInstance();
            // The zone is set before the fields, so they are read as wall-clock time in that zone.
            cl.setTimeZone(tz);
            cl.set(year, month, day, hour, min, 0);
            cl.set(Calendar.MILLISECOND, 0);
            timestamp = cl.getTimeInMillis();
        }
        return timestamp;
    }

    /**
     * Elements.attr gives the href of the first element that has one, or an empty string.
     */
    public static String hrefOf(Elements e) {
        if (e != null) {
            return e.attr("href");
        } else {
            return "";
        }
    }

    /**
     * The pattern needs a capture group; group 1 of the first match in the href is returned.
     */
    public static String extractHrefGroup(String regex, Element e) {
        if (e != null) {
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(e.attr("href"));  // 正規表現にマッチするか
            if(m.find()){
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * Same as extractHrefGroup, matched against the href of the first element that has one.
     */
    public static String extractHrefGroupFromElements(String regex, Elements elem) {
        if (elem != null) {
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(elem.attr("href"));  // 正規表現にマッチするか
            if(m.find()){
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * Every newline and space inside each element's text is removed, then one space is added after
     * each element. Texts "a b" and "c" give "ab c ", with a trailing space.
     */
    public static String joinTexts(Elements ems) {
        if(ems != null){
            Pattern pattern = Pattern.compile("[\n ]"); //複数マッチさせたいものを[]に入れる
            String result = "";
            for(Element e:ems){
                result += (pattern.matcher(e.text()).replaceAll("")) + " ";
            }
            return result;
        }
        return "";
    }

    public static String elementText(Element e) {
        if(e != null) {
            return e.text();
        }
        return "";
    }

    public static String elementsText(Elements ems) {
        if(ems != null){
            return ems.text();
        }
        return "";
    }

    /**
     * Matches against the combined text of all elements, not each one separately.
     */
    public static String extractTextGroup(String regex, Elements ems) {
        if(ems != null){
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(ems.text());
            if(m.find()){
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * Commas are removed from group 1 before parsing, so "1,234" gives 1234. Unlike
     * parseCountFromElements, elem must not be null.
     */
    public static Integer parseCount(String regex, Element elem) {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(elem.text());  // 正規表現にマッチするか
        if(m.find()){
            return Integer.parseInt(m.group(1).replace(",",""));
        } else {
            return 0;
        }
    }

    public static Integer parseCountFromElements(String regex, Elements ems) {
        if(ems != null){
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(ems.text());  // 正規表現にマッチするか
            if(m.find()){
                return Integer.parseInt(m.group(1).replace(",",""));
            }
        }
        return 0;
    }

    /**
     * Matches the outer HTML, so the pattern can target tags and attributes rather than visible
     * text.
     */
    public static String extractHtmlGroup(String regex, Elements ems) {
        if(ems != null){
            Pattern pattern = Pattern.compile(regex);
            Matcher m = pattern.matcher(ems.toString());
            if(m.find()){
                return m.group(1);
            }
        }
        return "";
    }

    /**
     * Only links whose href contains "word=" are used. The first one gets the "原作: " prefix unless
     * its text is "オリジナル", and later ones are joined with single spaces. Texts "A" and "B" give
     * "原作: A B", while "オリジナル" and "B" give "オリジナル B".
     */
    public static String originalTitleFromLinks(Elements ems) {
        if(ems != null){
            Pattern pattern = Pattern.compile("word=(.*)");

            StringBuilder builder  = new StringBuilder();

            for(Element e:ems){
                Matcher m = pattern.matcher(e.attr("href"));  // 正規表現にマッチするか
                if(m.find()){
                    if(builder.length() == 0){
                        //「オリジナル」の時は原作表記を付けない
                        if(!e.text().equals("オリジナル")) {
                            builder.append("原作: ");
                        }
                    } else {
                        builder.append(" ");
                    }
                    builder.append(e.text());

                }

            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Returns text only when the first element's text is "オリジナル". After that check, every element
     * whose href holds "word=", the first included, adds its URL-decoded value and a space:
     * "word=a%20b" adds "a b ". Group 1 runs to the end of the href, so anything after the value
     * is decoded with it.
     */
    public static String authorNamesFromLinks(Elements ems) {
        if(ems == null){
            return "";
        }

        Pattern pattern = Pattern.compile("word=(.*)");

        StringBuilder builder  = new StringBuilder();
        // Cleared once the first element passes, so the check runs only once.
        boolean skip = true;

        for(Element e:ems) {
            if(skip){
                if(e.text().equals("オリジナル")){
                    skip = false;
                } else {
                    //先頭が「オリジナル」でなければ何も返さない
                    return "";
                }
            }

            Matcher m = pattern.matcher(e.attr("href"));  // 正規表現にマッチするか
            if (m.find()) {
                //utf-8でデコード
                try {
                    // URLDecoder also turns '+' into a space.
                    builder.append(URLDecoder.decode(m.group(1), "UTF-8"));

                } catch (UnsupportedEncodingException e1) {
                    //デコードできない場合はタグのテキストをそのまま使う
                    builder.append(e.text());
                }
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    /**
     * raw must not be null. Example: "<p>a</p><p>b<br>c</p>" becomes "a\nb\nc\n".
     */
    public static String htmlToText(String raw) {
        if (raw.isEmpty()) return "";

        // Source newlines go first so that only br and </p> produce line breaks. Tags are stripped
        // before unescaping, so an escaped "&lt;b&gt;" survives as text.
        raw = Pattern.compile("\n").matcher(raw).replaceAll(""); //ソースとしての改行を削除
        raw = Pattern.compile("<br[^>]*>|</p>").matcher(raw).replaceAll("\n"); //一般的な改行タグを改行に置換

        raw = Pattern.compile("<[^>]*>").matcher(raw).replaceAll(""); //タグを削除

        // Entities such as &amp; are decoded last, after all tags are gone.
        raw = StringEscapeUtils.unescapeHtml4(raw);
        return raw;
    }

    /**
     * Uses the element's inner HTML, so its own tag is not part of the input.
     */
    public static String elementHtmlToText(Element e) {
        return htmlToText(e.html());
    }

    /**
     * An empty selection gives "" through htmlToText's early return.
     */
    public static String elementsHtmlToText(Elements e) {
        return htmlToText(e.html());
    }

    /**
     * Returns group 1 of the first match, or "" when nothing matches.
     */
    public static String extractGroup(String regex, String target) {
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        if(m.find()){
            return m.group(1);
        }
        return "";
    }

    /**
     * Same as extractGroup, but a null target gives "" instead of reaching the matcher.
     */
    public static String extractGroupNullable(String regex, String target) {
        if (target == null) {
            return "";
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(target);  // 正規表現にマッチするか
        if(m.find()){
            return m.group(1);
        }
        return "";
    }

    /**
     * Compares two digit strings as numbers: the shorter is the smaller, and equal lengths compare
     * as strings, so "9" is below "10".
     */
    public static boolean isIdBelow(String id, String other) {
        // Assumes no leading zeros: "007" is longer than "10", so it is not below it.
        return id.length() < other.length()
                || id.length() == other.length() && id.compareTo(other) < 0;
    }

    /**
     * The number must sit between the last two slashes at the very end: "/novel/123/" gives "123",
     * while "/novel/123" gives "".
     */
    public static String extractNumericId(String target) {
        if (target == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("/(\\d+)/$");
        Matcher m = pattern.matcher(target);
        if(m.find()){
            return m.group(1);
        }
        return "";
    }

    /**
     * Like extractNumericId, but the segment may hold any characters other than '/': "/a/b/" gives
     * "b".
     */
    public static String extractPathSegment(String target) {
        if (target == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("/([^/]+)/$");
        Matcher m = pattern.matcher(target);
        if(m.find()){
            return m.group(1);
        }
        return "";
    }
}
