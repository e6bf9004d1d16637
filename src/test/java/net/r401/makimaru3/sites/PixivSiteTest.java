/*
 * Checks pixiv latest novels, series, author, tag and ranking lists, novel text, a refreshed
 * ranking's date, and the R-18 ranking's dependence on a session, all through the SiteLists
 * helpers. Single novels open as PIXIV_ARCHIVE items and series novels as PIXIV_SERIES items keyed
 * by the series code. read() then fills in neighbours, series and author for each. The session
 * test stores a value in UserConfig and reloads the menu before opening the R-18 entry.
 */
package net.r401.makimaru3.sites;

import static net.r401.makimaru3.sites.SiteLists.author;
import static net.r401.makimaru3.sites.SiteLists.codes;
import static net.r401.makimaru3.sites.SiteLists.context;
import static net.r401.makimaru3.sites.SiteLists.find;
import static net.r401.makimaru3.sites.SiteLists.load;
import static net.r401.makimaru3.sites.SiteLists.page;
import static net.r401.makimaru3.sites.SiteLists.read;
import static net.r401.makimaru3.sites.SiteLists.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** pixiv (www.pixiv.net) as the app reads it, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PixivSiteTest {
    /**
     * Loads the latest novels list again on each call.
     */
    private static ItemList site() {
        return load(new Item(ListType.PIXIV_ARCHIVES, "pixiv"));
    }

    @Test
    public void latestNovelsByPageKeywordTagAndAuthor() {
        ItemList list = site();
        assertEquals(2, (int) list.item.maxPage);
        // newest first; a single novel opens as itself, a series novel as its series
        assertEquals(Arrays.asList("4000006", "4000005", "4000004"), codes(list));
        // 4000005 is a single novel and opens as a PIXIV_ARCHIVE.
        assertEquals(ListType.PIXIV_ARCHIVE, list.items.get(1).listType);
        ItemList older = load(page(list, 2));
        // Page 2 holds three novels of series 400001. Each one is listed under the series code, so
        // the code repeats.
        assertEquals(Arrays.asList("400001", "400001", "400001"), codes(older));
        Item series = older.items.get(0);
        assertEquals(ListType.PIXIV_SERIES, series.listType);
        assertEquals("海辺の郵便局", series.seriesName);

        assertEquals(Arrays.asList("4000005"), codes(load(search(list, "雪"))));

        ItemList works = load(author(series));
        // author() copies the series item's authorId and name. The author's first page lists
        // 4000004, 4000003 and 4000002, and a second page follows.
        assertEquals(Arrays.asList("4000004", "4000003", "4000002"), codes(works));
        assertEquals("水野ことり", works.item.link);
        assertEquals(2, (int) works.item.maxPage);

        Item tag = load(new Item(ListType.PIXIV_EXLIST)).items.get(0);
        // Entry 0 of the extra list is a tag entry that searches for オリジナル, giving six novels on
        // one page.
        assertEquals("オリジナル", tag.searchWord);
        ItemList tagged = load(tag);
        assertEquals(6, tagged.items.size());
        assertEquals(1, (int) tagged.item.maxPage);
    }

    @Test
    public void seriesContentsOpenNovelsWithTheirNeighbours() {
        ItemList toc = load(find(load(page(site(), 2)), "400001"));
        assertEquals(Arrays.asList("4000001", "4000002", "4000003"), codes(toc));
        assertEquals(1, (int) toc.item.maxPage);
        assertEquals("海辺の郵便局", toc.item.link);
        // Each contents entry carries the author's name.
        assertEquals("水野ことり", toc.items.get(1).authorName);

        ArticleData novel = read(toc.items.get(1));
        assertTrue(novel.body.contains("宛先のない手紙が、今日も一通届いた。"));
        assertEquals("4000001", novel.prevId);
        assertEquals("4000003", novel.nextId);
        // A series novel records the series code and the author id, 40001.
        assertEquals("400001", novel.seriesId);
        assertEquals("40001", novel.authorId);

        ArticleData single = read(find(site(), "4000005"));
        assertTrue(single.body.contains("雪の精は、春になったらまた会おうと言った。"));
        assertEquals("", single.prevId + single.nextId);
        // A novel outside any series has its series set to 00_pixiv and no neighbours.
        assertEquals("00_pixiv", single.series);
    }

    @Test
    public void rankingByBookmarksAndR18OnlyWithASession() {
        ItemList rankings = load(new Item(ListType.PIXIV_RANKINGS));
        ItemList daily = load(rankings.items.get(0));
        // Series 400001 takes one place in the daily ranking and comes first. 4000004 falls on
        // page 2.
        assertEquals(Arrays.asList("400001", "4000005"), codes(daily));
        assertEquals(ListType.PIXIV_SERIES, daily.items.get(0).listType);
        assertEquals(Arrays.asList("4000004"), codes(load(page(daily, 2))));
        // a refresh dates the ranking by its newest novel, 4000005, not by series 400001
        ItemList refreshed = new DataManager(context).setRefreshCache(true).loadItemList(rankings.items.get(0));
        assertEquals(new ArticleManager(context).fetchArticle(find(daily, "4000005")), (long) refreshed.item.updatedAt);

        // R-18 without a session: the sign-in button, which the list screen shows as an expired session
        ItemList locked = load(rankings.items.get(7));
        assertEquals(8403, locked.item.status);
        assertTrue(locked.items.isEmpty());
        // Robolectric starts each test with a fresh application, so this stored session does not
        // reach the other tests.
        new UserConfig(context).putStringParam(UserConfigParam.SP_SESSION_P, "signed-in");
        // The menu is loaded again before entry 7 is opened. With the session stored, that entry
        // gives novel 4000006 and status 200.
        ItemList r18 = load(load(new Item(ListType.PIXIV_RANKINGS)).items.get(7));
        assertEquals(Arrays.asList("4000006"), codes(r18));
        assertEquals(200, r18.item.status);
    }
}
