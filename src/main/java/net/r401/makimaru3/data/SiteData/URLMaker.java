/*
 * Turns an Item into the URL or file name the app needs, reading its fields (title, seriesId,
 * authorId, searchWord, page, orderType, label, listType) as different parts depending on the
 * site. archiveUrl is the main entry: it switches on item.listType and hands off to one per-site
 * builder. The class has no fields and every builder formats strings from the item alone, so
 * results depend only on the Item passed in and calls can come in any order. The file-name methods
 * zero-pad numeric episode titles so names sort by number. isStandalone, isAdultSite and
 * userPageUrl first map listType to a SiteType through its site code and then branch on the site.
 * Most builders insert field values as they are; maiNetArchivesUrl, maiNetCategoryUrl and
 * syosetuAuthorsUrl run the search word through urlEncode first.
 */
package net.r401.makimaru3.data.SiteData;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.SeriesType;
import net.r401.makimaru3.data.model.SiteType;

public class URLMaker {

    /**
     * item.title is the base URL. Page 1 or lower returns it bare, and later pages add "?page=N",
     * e.g. page 3 gives "base?page=3".
     */
    public static String pagedNovelUrl(final Item item) {
        if (item.page > 1) {
            return String.format("%s?page=%s", item.title, item.page);
        } else {
            return item.title;
        }
    }

    public static String pagedItemUrl(final Item item) {
        // Unlike pagedNovelUrl this always appends the page, so page 1 gives "base?p=1";
        // archiveUrl uses it for NAROU_RANKING, with item.title as the part before the query.
        return String.format("%s?p=%s", item.title, item.page);
    }

    @SuppressLint("DefaultLocale")
    public static String customUrl(final Item item) {
        // AOZORA_ARCHIVE items keep their full URL in url, and it is returned unchanged.
        return item.url;
    }

    // 分割系ファイル名設定

    @SuppressLint("DefaultLocale")
    public static String paddedFileName(final Item item) {
        try {
            // A numeric title is zero-padded to four digits so names sort by episode number, e.g.
            // title "7" and link "abc" give "0007_abc.txt"; wider numbers such as "12345" are kept
            // whole.
            int i = Integer.parseInt(item.title);
            return String.format("%04d_%s.txt", i, item.link);
        } catch (NumberFormatException ignore) {
            // Non-numeric titles, including an empty one or digits beyond int range, are used as
            // they are, e.g. title "prologue" gives "prologue_abc.txt".
            return String.format("%s_%s.txt", item.title, item.link);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String longPaddedFileName(final Item item) {
        try {
            // Eight-digit padding: title "12" and link "abc" give "00000012_abc.txt".
            int i = Integer.parseInt(item.title);
            return String.format("%08d_%s.txt", i, item.link);
        } catch (Exception ignore) {
            // Any failure while parsing falls back to number 0, so every non-numeric title gives
            // "00000000_<link>.txt", and two such items with the same link get the same name.
            return String.format("%08d_%s.txt", 0, item.link);
        }
    }

    /**
     * Builds the file name for a stored episode. The test below, "not TANPEN and title differs
     * from seriesId", is the same one isStandalone, syosetuArchiveUrl, ncodeArchiveUrl and
     * novel18ArchiveUrl use, so keep them in step.
     */
    @SuppressLint("DefaultLocale")
    public static String archiveFileName(final Item item) {
        // Episode branch: a non-TANPEN item whose title differs from its seriesId is one episode
        // of a series.
        if (item.seriesType != SeriesType.TANPEN && !item.title.equals(item.seriesId)) {
            // Looks for any character that is not an ASCII digit; a hit means the title is not an
            // episode number, e.g. "12a" gives "<link>.txt".
            final Matcher match
                    = Pattern.compile("[^0123456789]")
                    .matcher(item.title);
            if (match.find()) {
                return String.format("%s.txt", item.link);
            } else {
                if (item.title == null) {
                    return item.link + ".txt";
                }
                try {
                    // Only titles with no non-digit character reach here, e.g. "12" with link
                    // "abc" gives "0012_abc.txt". An empty title also gets here, since find() sees
                    // no character, and parseInt rejects it.
                    final int ep = Integer.parseInt(item.title);
                    // 'series' 'episode.txt'
                    return String.format("%04d_%s.txt", ep, item.link);
                } catch (NumberFormatException e) {
                    // Empty titles and digit strings too long for int end here as plain
                    // "<link>.txt".
                    return item.link + ".txt";
                }
            }
        } else {
            // Whole-work entry (TANPEN, or title equal to seriesId): link comes first, e.g. link
            // "abc" and title "n1234" give "abc_n1234.txt".
            return String.format("%s_%s.txt", item.link, item.title);
        }
    }

    public static String episodeFileName(final Item item) {
        // Title first, then link; gives the same output as workFileName.
        return String.format("%s_%s.txt", item.title, item.link);
    }

    public static String titleFileName(final Item item) {
        // Gives the same output as textFileName: the link alone with ".txt".
        return String.format("%s.txt", item.link);
    }

    public static String workFileName(final Item item) {
        return String.format("%s_%s.txt", item.title, item.link);
    }

    public static String textFileName(final Item item) {
        return String.format("%s.txt", item.link);
    }

    /**
     * Tells whether the item is a whole work rather than one episode of a series. Syosetu-family
     * sites and Pixiv also count it as standalone when title equals seriesId, but AOZORA counts it
     * only for TANPEN. Kakuyomu, Alphapolis, Akatsuki and unlisted sites are never standalone.
     */
    public static boolean isStandalone(final Item item) {
        // The site comes from the list type, so all list types of one site get the same answer;
        // switching on a null siteType would throw NullPointerException.
        final SiteType siteType =
            SiteType.fromNum(item.listType.getSiteCode());
        switch (siteType) {
            case NAROU:
            case HAMELN:
            case PIXIV:
            case NOCTURNE:
            case MOONLIGHT:
            case MIDNIGHT:
                // Short-circuit order matters: for TANPEN the equals call is skipped, otherwise
                // title must be non-null. Title equal to seriesId marks the entry for the whole
                // work.
                return item.seriesType == SeriesType.TANPEN || item.title.equals(item.seriesId);
            case AOZORA:
                return item.seriesType == SeriesType.TANPEN;
            case KAKUYOMU:
            case ALPHAPOLIS:
            case AKATSUKI:
                return false;
            default:
                return false;
        }
    }

    public static boolean isAdultSite(final Item item) {
        // Only the three sites served by the novel18 builders return true; every other site,
        // listed or not, falls to false.
        final SiteType siteType =
            SiteType.fromNum(item.listType.getSiteCode());
        switch (siteType) {
            case NOCTURNE:
            case MOONLIGHT:
            case MIDNIGHT:
                return true;
            case NAROU:
            case HAMELN:
            case PIXIV:
            case ALPHAPOLIS:
            case KAKUYOMU:
            case AKATSUKI:
            case AOZORA:
            default:
                return false;
        }
    }

    /**
     * The keyword goes in as typed: the form body that Client builds encodes it.
     */
    public static HashMap<String, String> searchParams(final Item item) {
        // A fresh map on each call, holding the single multi_keyword form field; HashMap accepts a
        // null value, so a null searchWord is stored as null.
        HashMap<String, String> params = new HashMap<>();
        params.put("data[Novel][multi_keyword]", item.searchWord);
        return params;
    }

    /**
     * URLEncoder produces application/x-www-form-urlencoded text, so a space becomes "+" rather
     * than "%20".
     */
    private static String urlEncode(final String note) {
        try {
            return URLEncoder.encode(note, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Every Java platform is required to support UTF-8, so this fallback is not expected
            // to be taken.
            return "";
        }
    }

    /*
     *  リストの種類に応じたページURLを返す
     **/
    public static String archiveUrl(final Item item) {
        // Each list type maps to one builder; the syosetu, ncode and novel18 builders are shared
        // across several list types. Switching on a null listType throws NullPointerException.
        switch (item.listType) {
            case PIXIV_ARCHIVE:
                return pixivNovelUrl(item);
            case PIXIV_ARCHIVES:
                return pixivArchivesUrl(item);
            case PIXIV_SERIES:
                return pixivSeriesPageUrl(item);
            case PIXIV_AUTHOR:
                return pixivAuthorUrl(item);
            case PIXIV_TAG:
                return pixivTagSearchUrl(item);

            /** アカツキ **/
            case AKATSUKI_ARCHIVES:
                return akatsukiArchivesUrl(item);
            case AKATSUKI_ARCHIVE:
                return akatsukiStoryUrl(item);
            case AKATSUKI_SERIES:
                return akatsukiStoriesUrl(item);
            case AKATSUKI_RANKING:
                return akatsukiNovelPageUrl(item);
            case AKATSUKI_AUTHOR:
                return akatsukiUserUrl(item);
            case AKATSUKI_CHIRAURA:
                return akatsukiPracticeUrl(item);
            case AKATSUKI_R18:
                return akatsukiAdultUrl(item);

            /** Alpha **/
            case ALPHAPOLIS_ARCHIVES:
                return alphapolisArchivesUrl(item);
            case ALPHAPOLIS_ARCHIVE:
                return alphapolisEpisodeUrl(item);
            case ALPHAPOLIS_SERIES:
                return alphapolisUserUrl(item);
            case ALPHAPOLIS_GENRE:
                return alphapolisSearchUrl(item);

            /** KAKUYOMU **/
            case KAKUYOMU_ARCHIVES:
                return kakuyomuSearchUrl(item);
            case KAKUYOMU_SERIES:
                return kakuyomuWorkUrl(item);
            case KAKUYOMU_ARCHIVE:
                return kakuyomuEpisodeUrl(item);
            case KAKUYOMU_GENRE:
                return kakuyomuGenreUrl(item);

            /** Mai-Net **/
            case ARCADIA_ARCHIVES:
                return maiNetArchivesUrl(item);
            case ARCADIA_ARCHIVE:
                return maiNetDumpUrl(item);
            case ARCADIA_SERIES: // カテゴリ
                return maiNetCategoryDumpUrl(item);

            /** HAMELN **/
            case HAMELN_ARCHIVES:
                return syosetuSearchUrl(item);
            case HAMELN_ARCHIVE:
                return syosetuArchiveUrl(item);
            case HAMELN_SERIES:
                return syosetuNovelUrl(item);

            /** NAROU **/
            case NAROU_ARCHIVE:
                return ncodeArchiveUrl(item);
            case NAROU_SERIES:
                return ncodeSeriesUrl(item);
            case NAROU_AUTHORS:
                return syosetuAuthorsUrl(item);
            case NAROU_EXLIST:
                return yomouSearchUrl(item);
            case NAROU_RANKING:
                return pagedItemUrl(item);

            /** NOCTURNE **/
            case NOCTURNE_EXLIST:
                return nocClassifiedUrl(item);
            case NOCTURNE_SERIES:
                return novel18SeriesUrl(item);
            case NOCTURNE_ARCHIVE:
                return novel18ArchiveUrl(item);

            /** MOONLIGHT **/
            case MOONLIGHT_EXLIST:
                return mnltClassifiedUrl(item);
            case MOONLIGHT_SERIES:
                return novel18SeriesUrl(item);
            case MOONLIGHT_ARCHIVE:
                return novel18ArchiveUrl(item);

            /** MIDNIGHT **/
            case MIDNIGHT_SERIES:
                return novel18SeriesUrl(item);
            case MIDNIGHT_ARCHIVE:
                return novel18ArchiveUrl(item);

            /** Aozoura **/
            case AOZORA_ARCHIVE:
                return customUrl(item);
        }
        // List types with no case above, such as HAMELN_CHIRAURA and HAMELN_R18 that
        // syosetuSearchUrl tells apart, get this literal text instead of a URL, never null.
        return "NO URL";
    }

    public static String pixivLatestUrl(final Item item) {
        // Pixiv's touch feed of latest novels; the item supplies only the page.
        return String.format("%s/touch/ajax/latest?type=novel&p=%s&include_meta=0&lang=ja", "https://www.pixiv.net", item.page);
    }

    public static String pixivArchivesUrl(final Item item) {
        // An empty search word switches from tag search to the latest feed; searchWord must be
        // non-null for isEmpty.
        if (item.searchWord.isEmpty()) {

            return pixivLatestUrl(item);

        } else {

            return pixivSearchUrl(item);

        }
    }

    public static String pixivSearchUrl(final Item item) {
        // The search word goes into the query as given, with no encoding here, and s_mode is fixed
        // to s_tag_tc.
        return String.format("%s/touch/ajax/search/novels?include_meta=1&word=%s&s_mode=s_tag_tc&p=%s&lang=ja",
                "https://www.pixiv.net", item.searchWord, item.page);
    }

    public static String pixivTagSearchUrl(final Item item) {
        // The searchWord is the tag and appears twice, once in the path and once as the word parameter.
        return String.format("%s/ajax/search/novels/%s?word=%s&order=date_d&mode=all&p=%s&s_mode=s_tag_full",
                "https://www.pixiv.net", item.searchWord, item.searchWord, item.page);
    }

    public static String pixivTagsUrl(Item item) {
        // Fixed tag-list URL; the item is not read.
        return String.format("https://www.pixiv.net/tags?type=novel");
    }

    public static String syosetuAuthorsUrl(final Item item) {

        // urlEncode yields "" both for an empty searchWord and on encoding failure, and either way the
        // word parameter is left out.
        final String search = urlEncode(item.searchWord);
        if (search.isEmpty()) {
            return String.format("https://syosetu.com/searchuser/search/?order=%s&minnovel=1&p=%s",
                    item.orderType.getShortKey(), item.page);
        } else {
            return String.format("https://syosetu.com/searchuser/search/?word=%s&order=%s&minnovel=1&p=%s",
                    search, item.orderType.getShortKey(), item.page);
        }
    }

    /**
     * Pages hold 10 entries and last_order is the count already skipped. page 1 gives
     * last_order=0, and page 3 gives 20.
     */
    @SuppressLint("DefaultLocale")
    public static String pixivSeriesContentUrl(final Item item) {
        return String.format("%s/ajax/novel/series_content/%s?limit=10&last_order=%d&order_by=asc",
                "https://www.pixiv.net", item.seriesId, (item.page - 1) * 10);
    }

    public static String pixivSeriesUrl(final Item item) {
        // Series metadata by seriesId alone, with no paging, unlike pixivSeriesContentUrl and
        // pixivSeriesPageUrl.
        return String.format("%s/ajax/novel/series/%s", "https://www.pixiv.net", item.seriesId);
    }

    public static String pixivSeriesPageUrl(final Item item) {
        return String.format("%s/novel/series/%s?p=%s", "https://www.pixiv.net", item.seriesId, item.page);
    }

    public static String pixivAuthorUrl(final Item item) {
        // authorId selects the user and page fills p.
        return String.format("%s/touch/ajax/user/novels?id=%s&p=%s", "https://www.pixiv.net", item.authorId, item.page);
    }

    public static String pixivNovelModeUrl(final Item item) {
        // item.title holds the novel id and item.label the mode value; page 1 leaves out p, e.g.
        // id "42", mode "x", page 2 give ".../novel/42?mode=x&p=2".
        if (item.page == 1) {
            return String.format("%s/novel/%s?mode=%s", "https://www.pixiv.net", item.title, item.label);
        } else {
            return String.format("%s/novel/%s?mode=%s&p=%s", "https://www.pixiv.net", item.title, item.label, item.page);
        }
    }

    public static String pixivNovelUrl(final Item item) {
        // item.title is the novel id; page is not used.
        return "https://www.pixiv.net/novel/show.php?id=" + item.title;
    }

    public static String kakuyomuGenreUrl(final Item item) {
        // item.title carries the genre name, and the q parameter is added only when searchWord is
        // non-empty.
        return "https://kakuyomu.jp/" +
                (item.searchWord.isEmpty() ?
                        String.format("search?page=%s&order=%s&genre_name=%s",
                                item.page, item.orderType.getShortKey(), item.title)
                        :
                        String.format("search?page=%s&order=%s&q=%s&genre_name=%s",
                                item.page, item.orderType.getShortKey(), item.searchWord, item.title)
                );
    }

    public static String kakuyomuUserWorksUrl(final Item item) {
        // Paged list of the user's works, keyed on authorId like kakuyomuUserNewsUrl.
        return "https://kakuyomu.jp/users/" + item.authorId + "/works?page=" + item.page;
    }

    public static String kakuyomuUserNewsUrl(final Item item) {
        return "https://kakuyomu.jp/users/" + item.authorId + "/news";
    }

    public static String kakuyomuWorkUrl(final Item item) {
        // seriesId is the work id.
        return "https://kakuyomu.jp/works/" + item.seriesId;
    }

    public static String kakuyomuEpisodeUrl(final Item item) {
        // The episode id comes from title, so both seriesId and title must be set.
        return "https://kakuyomu.jp/works/" + item.seriesId + "/episodes/" + item.title;
    }

    public static String kakuyomuSearchUrl(final Item item) {
        return "https://kakuyomu.jp/" +
                (item.searchWord.isEmpty() && (item.orderType.getShortKey().equals("0")) ?
                        String.format("recent_works?page=%s", item.page)
                :
                        String.format("search?q=%s&page=%s&order=%s",
                                item.searchWord, item.page, item.orderType.getShortKey()));
    }

    /* Alphapolis patterns
https://www.alphapolis.co.jp/diary/index/__uid__
https://www.alphapolis.co.jp/author/detail/__uid__?page=__page__
https://www.alphapolis.co.jp/novel/__uid__/__pid__/episode/__nid__
     */

    public static String alphapolisDiaryUrl(final Item item) {
        return "https://www.alphapolis.co.jp/diary/index/" + item.authorId;
    }

    public static String alphapolisUserUrl(final Item item) {
        // authorId and title form the novel path; archiveUrl uses this for ALPHAPOLIS_SERIES.
        return "https://www.alphapolis.co.jp/novel/" + String.format("%s/%s", item.authorId, item.title);
    }

    public static String alphapolisEpisodeUrl(final Item item) {
        // Three ids: authorId, seriesId, then the episode id taken from title.
        return "https://www.alphapolis.co.jp/novel/"
                + String.format("%s/%s/episode/%s", item.authorId, item.seriesId, item.title);
    }

    public static String alphapolisAuthorUrl(final Item item) {
        return "https://www.alphapolis.co.jp/author/detail/" + item.authorId + "?page=" + item.page;
    }

    public static String alphapolisSearchUrl(final Item item) {
        // title is the path segment after novel/index, and searchWord goes in as given.
        return String.format("https://www.alphapolis.co.jp/novel/index/%s?outside=&sort=%s&query=%s&page=%s",
                item.title, item.orderType.getShortKey(), item.searchWord, item.page);
    }

    public static String alphapolisRankingUrl(final Item item) {
        // Exact, case-sensitive match; "HOT" returns a fixed page that ignores page and order, and
        // any other title is read as category ids by alphapolisArchivesUrl.
        if (item.title.equals("HOT")) {
            return "https://www.alphapolis.co.jp/novel/ranking/hot";
        }
        return alphapolisArchivesUrl(item);
    }

    /**
     * item.title carries the category ids and item.searchWord the free words, so there are four shapes.
     * Empty title means no category filter, and empty searchWord means no search words.
     */
    public static String alphapolisArchivesUrl(final Item item) {
        if (item.title.isEmpty()) { // category ids
            if (item.searchWord.isEmpty()) {
                // rank
                return String.format("https://www.alphapolis.co.jp/novel/index?sort=%s&page=%s",
                        item.orderType.getShortKey(), item.page);
            } else {
                // search
                return String.format("https://www.alphapolis.co.jp/novel/index?is_inside=1&free_words_kind=1&page=%s&sort=%s&free_words=%s",
                        item.page, item.orderType.getShortKey(), item.searchWord);
            }
        } else {
            if (item.searchWord.isEmpty()) {
                // listup
                return String.format("https://www.alphapolis.co.jp/novel/index?category_ids=%s&&sort=%s&page=%s",
                        item.title, item.orderType.getShortKey(), item.page);
            } else {
                // Both filters at once: category ids from title and free words from searchWord.
                return String.format("https://www.alphapolis.co.jp/novel/index?category_ids=%s&is_inside=1&free_words_kind=1&free_words=%s&sort=%s&page=%s",
                        item.title, item.searchWord, item.orderType.getShortKey(), item.page);
            }
        }
    }

    public static String akatsukiArchivesUrl(final Item item) {
        // Akatsuki paths carry parameters as name~value segments; so~ takes the order key.
        return String.format("https://www.akatsuki-novels.com/novels/index/page~%s/so~%s",
                item.page, item.orderType.getShortKey());
    }

    public static String akatsukiUserUrl(final Item item) {
        return "https://www.akatsuki-novels.com/users/view/" + item.authorId;
    }

    public static String akatsukiMutterUrl(final Item item) {
        return "https://www.akatsuki-novels.com/mutters/index/user_id~" + item.authorId;
    }

    public static String akatsukiPracticeUrl(final Item item) {
        return String.format("https://www.akatsuki-novels.com/novels/practice/page~%s/so~%s", item.page, item.orderType.getShortKey());
    }

    public static String akatsukiAdultUrl(final Item item) {
        return String.format("https://www.akatsuki-novels.com/novels/adult/page~%s/so~%s", item.page, item.orderType.getShortKey());
    }

    public static String akatsukiNovelPageUrl(final Item item) {
        // title is the novel id and the page follows a literal p, e.g. title "100", page 2 give
        // ".../novels/100/p2".
        return String.format("https://www.akatsuki-novels.com/novels/%s/p%s", item.title, item.page);
    }

    public static String akatsukiStoryUrl(final Item item) {
        // title is the story id and seriesId the novel id.
        return String.format("https://www.akatsuki-novels.com/stories/view/%s/novel_id~%s", item.title, item.seriesId);
    }

    public static String akatsukiStoriesUrl(final Item item) {
        // Page 1 or lower leaves out the page~ segment; here title, not seriesId, is the novel id.
        if (item.page > 1) {
            return String.format("https://www.akatsuki-novels.com/stories/index/novel_id~%s/page~%s", item.title, item.page);
        } else {
            return String.format("https://www.akatsuki-novels.com/stories/index/novel_id~%s", item.title);
        }
    }

    public static String maiNetDumpUrl(final Item item) {
        // seriesId picks the thread through all and title the entry number n; the #kiji fragment
        // is added after the query.
        return "http://www.mai-net.net/bbs/sst/sst.php"
                + String.format("?act=dump&cate=all&all=%s&n=%s#kiji",
                item.seriesId, item.title);
    }

    public static String maiNetCategoryDumpUrl(final Item item) {
        // The whole thread from title, starting at entry 0, with cate left empty.
        return "http://www.mai-net.net/bbs/sst/sst.php"
                + String.format("?act=dump&cate=&all=%s&n=0", item.title);
    }

    public static String maiNetArchivesUrl(final Item item) {
        String query;
        if (!item.searchWord.isEmpty()) {
            // The search word is URL-encoded here; if encoding fails, words is sent empty.
            query = String.format("?act=search&cate=all&page=%s&words=%s", item.page, urlEncode(item.searchWord));
        } else {
            query = String.format("?act=list&cate=%s&page=%s", "all", item.page);
        }
        return "http://www.mai-net.net/bbs/sst/sst.php" + query;
    }

    public static String maiNetCategoryUrl(final Item item) {
        String query;
        if (!item.searchWord.isEmpty()) {
            // Same shape as maiNetArchivesUrl, but title selects the category instead of "all".
            query = String.format("?act=search&cate=%s&page=%s&words=%s", item.title, item.page, urlEncode(item.searchWord));
        } else {
            query = String.format("?act=list&cate=%s&page=%s", item.title, item.page);
        }
        return "http://www.mai-net.net/bbs/sst/sst.php" + query;
    }

    public static String syosetuNovelUrl(final Item item) {
        // Novel index page; title holds the novel id.
        return "https://syosetu.org/novel/" + item.title + "/";
    }

    public static String syosetuArchiveUrl(final Item item) {
        // Same episode test as archiveFileName: an episode page is <seriesId>/<title>.html, e.g.
        // series "123", title "4" give ".../novel/123/4.html"; otherwise the seriesId index.
        if (item.seriesType != SeriesType.TANPEN && !item.title.equals(item.seriesId)) {
            return "https://syosetu.org/novel/" + item.seriesId + "/" + item.title + ".html";
        } else {
            return "https://syosetu.org/novel/" + item.seriesId + "/";
        }
    }

    public static String syosetuSearchUrl(final Item item) {
        // The query starts with "&" because each mode string below already opens the query with
        // "?"; the word goes in unencoded.
        String query = String.format("&word=%s&type=%s&page=%s",
                item.searchWord,
                item.orderType.getShortKey(), // order_by only
                item.page);

        // listType picks the search mode; any list type other than the two named uses the general
        // search.
        switch (item.listType) {
            case HAMELN_CHIRAURA:
                return "https://syosetu.org/search/?mode=search_tira" + query;
            case HAMELN_R18:
                return "https://syosetu.org/search/?mode=search_r18" + query;
            case HAMELN_ARCHIVES:
            default:
                return "https://syosetu.org/search/?mode=search" + query;
        }
    }

    public static String syosetuTagListUrl(Item item) {
        return "https://syosetu.org/search/?mode=search_tag_list";
    }

    public static String syosetuUserOrSearchUrl(final Item item) {
        String query;
        String url;
        // With no keyword this lists the user's novels by uid (authorId). With a keyword, authorName
        // is appended to the search words after " 作者：", so both end up in the single word
        // parameter.
        if (item.searchWord.isEmpty()) {
            query = String.format("&uid=%s&page=%s", item.authorId, item.page);
            url = "https://syosetu.org/?mode=user_novel_list";
        } else {
            query = String.format("&word=%s&type=%s&page=%s",
                    item.searchWord + " 作者：" + item.authorName,
                    item.orderType.getShortKey(), // order_by only
                    item.page);
            url = "https://syosetu.org/search/?mode=search";
        }
        return url + query;
    }

    public static String kappoViewListUrl(final Item item) {
        // Fixed mode with authorId as uid; userPageUrl returns this for HAMELN.
        return "https://syosetu.org/?mode=kappo_view_list&uid=" + item.authorId;
    }

    public static String ncodeSeriesUrl(final Item item) {
        // title is the path id of the series and page fills p.
        return "https://ncode.syosetu.com/" + item.title + "/?p=" + item.page;
    }

    public static String novel18SeriesUrl(final Item item) {
        // Same shape as ncodeSeriesUrl on the novel18 host, shared by the NOCTURNE, MOONLIGHT and
        // MIDNIGHT series list types.
        return "https://novel18.syosetu.com/" + item.title + "/?p=" + item.page;
    }

    public static String ncodeArchiveUrl(final Item item) {
        // Same episode test as archiveFileName; an episode gives <seriesId>/<title>/, e.g. series
        // "n1", title "3" give ".../n1/3/".
        if (item.seriesType != SeriesType.TANPEN && !item.title.equals(item.seriesId)) {
            return "https://ncode.syosetu.com/" + item.seriesId + "/" + item.title + "/";
        } else {
            return "https://ncode.syosetu.com/" + item.seriesId + "/";
        }
    }

    public static String novel18ArchiveUrl(final Item item) {
        // As ncodeArchiveUrl but on the novel18 host, shared by the three novel18 archive list
        // types.
        if (item.seriesType != SeriesType.TANPEN && !item.title.equals(item.seriesId)) {
            return "https://novel18.syosetu.com/" + item.seriesId + "/" + item.title + "/";
        } else {
            return "https://novel18.syosetu.com/" + item.seriesId + "/";
        }
    }

    public static String yomouSearchUrl(final Item item) {
        // Fixed search page; neither the item nor its page is read.
        return "https://yomou.syosetu.com/search/keyword/";
    }

    public static String nocClassifiedUrl(final Item item) {
        // Fixed classified-search page; the item is not read, and mnltClassifiedUrl works the same
        // way on its own host.
        return "https://noc.syosetu.com/search/classified/";
    }

    public static String mnltClassifiedUrl(final Item item) {
        return "https://mnlt.syosetu.com/search/classified/";
    }

    public static String mypageBlogUrl(final Item item) {
        // Blog list by authorId; userPageUrl returns this for NAROU.
        return "https://mypage.syosetu.com/mypageblog/list/userid/" + item.authorId + "/";
    }

    public static String xmypageUserUrl(final Item item) {
        // User page by authorId, used by userPageUrl for all three novel18 sites.
        return "https://xmypage.syosetu.com/" + item.authorId + "/";
    }

    /**
     * An empty authorId returns "" before the site lookup, as does any site without a user page.
     */
    public static String userPageUrl(Item item) {
        if (item.authorId.isEmpty()) {
            return "";
        }
        SiteType siteType = SiteType.fromNum(item.listType.getSiteCode());
        // PIXIV and AOZORA have no case here and fall to default.
        switch (siteType) {
            case HAMELN:
                return URLMaker.kappoViewListUrl(item);
            case NAROU:
                return URLMaker.mypageBlogUrl(item);
            case NOCTURNE:
            case MOONLIGHT:
            case MIDNIGHT:
                return URLMaker.xmypageUserUrl(item);
            case KAKUYOMU:
                return URLMaker.kakuyomuUserNewsUrl(item);
            case ALPHAPOLIS:
                return URLMaker.alphapolisDiaryUrl(item);
            case AKATSUKI:
                return URLMaker.akatsukiMutterUrl(item);
            default:
                return "";
        }

    }

}
