/*
 * Maps one stored bookmark JSON record to an Item by picking a site parser from the text of its
 * url field. parse is the only entry point. Ranking, classified and keyword pages and unknown
 * hosts become a NULL Item, and a JSONException from any parser is caught there and also gives
 * NULL. Work-page parsers derive list type, series type, title and seriesId from url and sid,
 * while the two API parsers derive only list type, paging, search word and order. All parsers rely
 * on the regex helpers at the end, which never return null: missing text becomes an empty string,
 * a missing page 1 and a missing offset 0. listTypeForMark separately maps a colour name to a mark
 * list.
 */
package net.r401.makimaru3.mark;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SeriesType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one saved bookmark record (JSON fields url, sid, title, s, a, aid, mark) into an Item. The
 * parser is chosen by the host in url. Every parser maps title to link, s to seriesName, a to
 * authorName and mark to mark.
 */
class V2URLConverter {
    /**
     * Parses syosetu.org records. Query strings and scheme prefixes are stripped from url and sid
     * only for comparing them, so an http sid and an https url with a query still count as the
     * same page. Every regex below still reads the raw values.
     */
    private static Item parseSyosetuOrg(JSONObject src) throws JSONException {
        Item dst = new Item();
        String url = src.getString("url").replaceAll("\\?.*+", "").replaceAll("https:", "").replaceAll("http:", "");
        String sid = src.getString("sid").replaceAll("\\?.*+", "").replaceAll("https:", "").replaceAll("http:", "");

        // The mode is read only when it follows '&'. A mode given as the first query parameter, or
        // no mode at all, gives an empty string, and the work-page branches below then decide the
        // type.
        String mode = extractDecodedParam("&mode=([^&]+)", src.getString("url"));
        dst.seriesId = src.getString("sid");
        if (mode.equals("search_r18")) {
            dst.setListType(ListType.HAMELN_R18);
        } else if (mode.equals("search_tira")) {
            dst.setListType(ListType.HAMELN_CHIRAURA);
        } else if (mode.equals("search")) {
            dst.setListType(ListType.HAMELN_ARCHIVES);
        } else {
            // An empty sid means a standalone work: title and seriesId are both the number in the
            // last path segment of url.
            if (dst.seriesId.isEmpty()) {
                dst.setListType(ListType.HAMELN_ARCHIVE);
                dst.seriesType = SeriesType.TANPEN;
                // The pattern needs url to end in digits and a slash, so a trailing query or file
                // name gives an empty title and seriesId.
                dst.title = extractGroup("/([0-9]+)/$", src.getString("url"));
                dst.seriesId = dst.title;
            } else if (!url.equals(sid)) {
                dst.setListType(ListType.HAMELN_ARCHIVE);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([0-9]+).html$", src.getString("url"));
                dst.seriesId = extractGroup("/([0-9]+)/$", src.getString("sid"));
            } else {
                dst.setListType(ListType.HAMELN_SERIES);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([^/]+)/$", src.getString("url"));
                dst.seriesId = dst.title;
            }
        }

        // page
        dst.page = extractPageNumber("\\?p=(\\d+)", src.getString("url"));

        // word
        dst.searchWord = extractDecodedParam("&word=([^&]+)", src.getString("url"));

        dst.mark = src.getInt("mark");
        dst.link = src.getString("title");
        dst.seriesName = src.getString("s");
        dst.authorName = src.getString("a");
        // An aid of "0", or one containing "/null/", means no author, and authorId is left
        // unassigned.
        if (!src.getString("aid").equals("0") && !src.getString("aid").contains("/null/")) {
            dst.authorId = extractGroup("uid=([0-9]+)", src.getString("aid"));
        }
        return dst;
    }

    /**
     * Ranking and listing pages are rejected before the host is examined, so a ranking page on a
     * supported site never reaches a site parser. The host tests run in order and the first match
     * wins. The two api.syosetu.com paths are tested before the ncode and novel18 hosts.
     */
    public static Item parse(JSONObject src) {
        String addr;
        try {
            addr = src.getString("url");
            if (addr.contains("/rank/") || addr.contains("mode=rank") ||
                    addr.contains("/rankings/") || addr.contains("ranking.php") || addr.contains("popular.php") ||
                    addr.contains("/classified") || addr.contains("/keyword")
            ) {
                return new Item(ListType.NULL);

            } else if (addr.contains("api.syosetu.com/novelapi/")) {
                return parseNovelApi(src);
            } else if (addr.contains("api.syosetu.com/novel18api/")) {
                return parseNovel18Api(src);
            } else if (addr.contains("ncode.syosetu.com")) {
                return parseNcode(src);
            } else if (addr.contains("novel18.syosetu.com")) {
                return parseNovel18(src);
            } else if (addr.contains("syosetu.org")) {
                return parseSyosetuOrg(src);
            } else if (addr.contains("kakuyomu.jp")) {
                return parseKakuyomu(src);
            } else if (addr.contains("pixiv.net")) {
                return parsePixiv(src);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new Item(ListType.NULL);
        }
        return new Item(ListType.NULL);
    }

    /**
     * Parses kakuyomu.jp records. An url containing episodes is tested before search. The episode
     * and works patterns end in $, so an url or sid with anything after the number gives an empty
     * title or seriesId.
     */
    private static Item parseKakuyomu(JSONObject src) throws JSONException {
        Item dst = new Item();
        if (src.getString("url").contains("episodes")) {
            dst.setListType(ListType.KAKUYOMU_ARCHIVE);
            dst.seriesType = SeriesType.RENSAI;
            dst.title = extractGroup("/episodes/([0-9]+)$", src.getString("url"));
            dst.seriesId = extractGroup("/works/([0-9]+)$", src.getString("sid"));
        } else if (src.getString("url").contains("search")) {
            dst.setListType(ListType.KAKUYOMU_ARCHIVES);
        } else {
            // Any other kakuyomu page is treated as the work's series page, and its number comes
            // from sid, not url.
            dst.setListType(ListType.KAKUYOMU_SERIES);
            dst.seriesType = SeriesType.RENSAI;
            dst.title = extractGroup("/works/([0-9]+)$", src.getString("sid"));
            dst.seriesId = extractGroup("/works/([0-9]+)$", src.getString("sid"));
        }

        // page
        dst.page = extractPageNumber("[&\\?]page=(\\d+)", src.getString("url"));

        // word
        dst.searchWord = extractDecodedParam("[&\\?]q=([^&]+)", src.getString("url"));

        dst.mark = src.getInt("mark");
        dst.link = src.getString("title");
        dst.seriesName = src.getString("s");
        dst.authorName = src.getString("a");
        if (!src.getString("aid").equals("0") && !src.getString("aid").contains("/null/")) {
            // authorId takes everything after "/users/" in aid.
            dst.authorId = extractGroup("/users/(.*)", src.getString("aid"));
        }
        return dst;
    }

    /**
     * Parses novel18.syosetu.com pages with the MOONLIGHT list types. Only the query string is
     * removed from url before it is compared with the raw sid, so the series-page branch is taken
     * only when sid has the same scheme and no query.
     */
    private static Item parseNovel18(JSONObject src) throws JSONException {
        Item dst = new Item();
        String url = src.getString("url").replaceAll("\\?.*+", "");
        dst.seriesId = src.getString("sid");
        if (dst.seriesId.isEmpty()) {
            dst.setListType(ListType.MOONLIGHT_ARCHIVE);
            dst.seriesType = SeriesType.TANPEN;
            dst.title = extractGroup("/([^/]+)/$", src.getString("url"));
        } else {
            if (src.getString("sid").equals(url)) {
                dst.setListType(ListType.MOONLIGHT_SERIES);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([^/]+)/$", src.getString("sid"));
            } else {
                dst.setListType(ListType.MOONLIGHT_ARCHIVE);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([^/]+)/$", src.getString("url"));
            }
            // Both non-empty-sid branches replace the raw sid with its last path segment. The
            // empty-sid branch keeps seriesId as "".
            dst.seriesId = extractGroup("/([^/]+)/$", src.getString("sid"));
        }
        dst.page = extractPageNumber("\\?p=(\\d+)", src.getString("url"));
        // Work pages here carry no search word, so it is set to an empty string instead of being
        // parsed.
        dst.searchWord = "";
        dst.mark = src.getInt("mark");
        dst.link = src.getString("title");
        dst.seriesName = src.getString("s");
        dst.authorName = src.getString("a");
        if (!src.getString("aid").equals("0") && !src.getString("aid").contains("/null/")) {
            dst.authorId = extractGroup("/([^/]+)/$", src.getString("aid"));
        }
        return dst;
    }

    /**
     * Builds a search-list Item from a novel18api query url. No title, series or author fields are
     * set.
     */
    private static Item parseNovel18Api(JSONObject src) throws JSONException {
        Item dst = new Item();
        // Genres 2, 3, 4 and 2-3 select MOONLIGHT. 1, any other value and a missing nocgenre,
        // which arrives as an empty string, fall to NOCTURNE.
        switch (extractGroup("&nocgenre=([^&]+)", src.getString("url"))) {
            case "2":
            case "3":
            case "4":
            case "2-3":
                dst.setListType(ListType.MOONLIGHT_ARCHIVES);
                break;
            case "1":
            default:
                dst.setListType(ListType.NOCTURNE_ARCHIVES);
                break;
        }
        dst.link = src.getString("title");
        // st is an item offset, turned into a 1-based page. A missing st is 0 and gives page 1,
        // and an st of two page sizes gives page 3. The division truncates, so offsets inside a
        // page map to that page.
        dst.page = extractInt("\\?st=(\\d+)", src.getString("url")) / PagingHelper.pageSize() + 1;
        dst.searchWord = extractDecodedParam("&word=([^&]+)", src.getString("url"));
        dst.orderType = OrderType.fromKey(extractDecodedParam("&order=([^&]+)", src.getString("url")));
        dst.mark = src.getInt("mark");
        return dst;
    }

    private static Item parseNovelApi(JSONObject src) throws JSONException {
        Item dst = new Item();
        dst.setListType(ListType.NAROU_ARCHIVES);
        dst.link = src.getString("title");
        dst.page = extractInt("\\?st=(\\d+)", src.getString("url")) / PagingHelper.pageSize() + 1;
        dst.searchWord = extractDecodedParam("&word=([^&]+)", src.getString("url"));
        // The order value reaches OrderType.fromKey without URL decoding here.
        dst.orderType = OrderType.fromKey(extractGroup("&order=([^&]+)", src.getString("url")));
        dst.mark = src.getInt("mark");
        return dst;
    }

    /**
     * Parses ncode.syosetu.com pages. An empty sid means a standalone work, and a sid equal to url
     * without its query means the series page. Anything else is an episode titled by the last path
     * segment of url. In both non-empty cases seriesId becomes the last segment of sid.
     */
    private static Item parseNcode(JSONObject src) throws JSONException {
        Item dst = new Item();
        String url = src.getString("url").replaceAll("\\?.*+", "");
        dst.seriesId = src.getString("sid");
        if (dst.seriesId.isEmpty()) {
            dst.setListType(ListType.NAROU_ARCHIVE);
            dst.seriesType = SeriesType.TANPEN;
            dst.title = extractGroup("/([^/]+)/$", src.getString("url"));
        } else {
            if (src.getString("sid").equals(url)) {
                dst.setListType(ListType.NAROU_SERIES);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([^/]+)/$", src.getString("sid"));
            } else {
                dst.setListType(ListType.NAROU_ARCHIVE);
                dst.seriesType = SeriesType.RENSAI;
                dst.title = extractGroup("/([^/]+)/$", src.getString("url"));
            }
            dst.seriesId = extractGroup("/([^/]+)/$", src.getString("sid"));
        }
        dst.page = extractPageNumber("\\?p=(\\d+)", src.getString("url"));
        dst.searchWord = "";
        dst.mark = src.getInt("mark");
        dst.link = src.getString("title");
        dst.seriesName = src.getString("s");
        dst.authorName = src.getString("a");
        if (!src.getString("aid").equals("0") && !src.getString("aid").contains("/null/")) {
            dst.authorId = extractGroup("/([^/]+)/$", src.getString("aid"));
        }
        return dst;
    }

    /**
     * Returns group 1 of the first match as an int. It returns 0 when nothing matches, or when the
     * digits are too large for an int, because Integer.valueOf then throws NumberFormatException.
     */
    private static int extractInt(String pattern, String subject) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(subject);
        if (m.find()) {
            try {
                return Integer.valueOf(m.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Works like extractInt but defaults to 1, so a missing or oversized page gives the first
     * page. An explicit p=0 is still returned as 0.
     */
    private static int extractPageNumber(String pattern, String subject) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(subject);
        if (m.find()) {
            try {
                return Integer.valueOf(m.group(1));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Parses pixiv.net pages by script name: search.php as lists, series.php as series pages and
     * show.php as single works. Any other pixiv page returns a NULL Item before mark or any other
     * field is read. Every id is the first run of digits after "id=".
     */
    private static Item parsePixiv(JSONObject src) throws JSONException {
        Item dst = new Item();
        if (src.getString("url").contains("search.php")) {
            dst.setListType(ListType.PIXIV_ARCHIVES);
        } else if (src.getString("url").contains("series.php")) {
            dst.setListType(ListType.PIXIV_SERIES);
            dst.seriesType = SeriesType.RENSAI;
            dst.title = extractGroup("id=([0-9]+)", src.getString("url"));
            dst.seriesId = extractGroup("id=([0-9]+)", src.getString("url"));
        } else if (src.getString("url").contains("show.php")) {
            dst.setListType(ListType.PIXIV_ARCHIVE);
            dst.title = extractGroup("id=([0-9]+)", src.getString("url"));
            // A show.php page that belongs to a series takes the series number as seriesId.
            // Otherwise seriesType is not assigned.
            if (src.getString("sid").contains("series.php")) {
                dst.seriesType = SeriesType.RENSAI;
                dst.seriesId = extractGroup("id=([0-9]+)", src.getString("sid"));
            }
        } else {
            return new Item(ListType.NULL);
        }

        // page
        dst.page = extractPageNumber("[&\\?]p=(\\d+)", src.getString("url"));

        // word
        dst.searchWord = extractDecodedParam("[&\\?]word=([^&]+)", src.getString("url"));

        dst.mark = src.getInt("mark");
        dst.link = src.getString("title");
        dst.seriesName = src.getString("s");
        dst.authorName = src.getString("a");
        if (!src.getString("aid").equals("0") && !src.getString("aid").contains("/null/")) {
            dst.authorId = extractGroup("id=([0-9]+)", src.getString("aid"));
        }
        return dst;
    }

    /**
     * Returns group 1 of the first match, URL-decoded. It returns an empty string when nothing
     * matches or the charset is rejected.
     */
    private static String extractDecodedParam(String pattern, String subject) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(subject);
        if (m.find()) {
            try {
                return URLDecoder.decode(m.group(1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Returns group 1 of the first match, or an empty string, never null. Callers can therefore
     * use isEmpty, equals or a switch on the result without a null check.
     */
    private static String extractGroup(String pattern, String subject) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(subject);
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Blue and any unknown name give MARK2. A null name throws NullPointerException from the
     * string switch.
     */
    static ListType listTypeForMark(String mark) {
        switch (mark) {
            case "blue":
                return ListType.MARK2;
            case "green":
                return ListType.MARK3;
            case "purple":
                return ListType.MARK4;
            case "orange":
                return ListType.MARK5;
            case "red":
                return ListType.MARK6;
        }
        return ListType.MARK2;
    }
}
