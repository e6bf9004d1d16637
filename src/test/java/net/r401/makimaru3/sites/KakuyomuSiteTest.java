/*
 * Checks Kakuyomu search paging, keyword, genre and author lists, a work's table of contents,
 * episode text and ranking paging through the SiteLists helpers. WORK, the single work on the
 * second search page, ties the tests together. It is the series found there, listed in the fantasy
 * genre and by its author, and its table of contents is opened. Lists after the first are derived
 * with page(), search() and author() from loaded lists or works.
 */
package net.r401.makimaru3.sites;

import static net.r401.makimaru3.sites.SiteLists.author;
import static net.r401.makimaru3.sites.SiteLists.codes;
import static net.r401.makimaru3.sites.SiteLists.find;
import static net.r401.makimaru3.sites.SiteLists.load;
import static net.r401.makimaru3.sites.SiteLists.page;
import static net.r401.makimaru3.sites.SiteLists.read;
import static net.r401.makimaru3.sites.SiteLists.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kakuyomu (kakuyomu.jp) as the app reads it, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KakuyomuSiteTest {
    /**
     * This is the code of the one work on search page 2. The genre, author and table of contents
     * checks reuse it.
     */
    private static final String WORK = "1177354054880000001";

    private static ItemList site() {
        return load(new Item(ListType.KAKUYOMU_ARCHIVES, "カクヨム"));
    }

    @Test
    public void searchPagesByTwentyByKeywordGenreAndAuthor() {
        ItemList list = site();
        // 21 works, latest update first
        assertEquals(2, (int) list.item.maxPage);
        // With 21 works at 20 a page, page 1 holds 20 works and page 2 holds the one left over,
        // which gives maxPage 2.
        assertEquals(20, list.items.size());
        // The latest update, 1177354054880000021, comes first.
        assertEquals("1177354054880000021", list.items.get(0).title);
        ItemList last = load(page(list, 2));
        assertEquals(Arrays.asList(WORK), codes(last));
        Item work = last.items.get(0);
        // WORK is a series still in progress with three episodes, written by hoshino_k.
        assertEquals(ListType.KAKUYOMU_SERIES, work.listType);
        assertEquals(SeriesType.RENSAICHU, work.seriesType);
        assertEquals(3, work.episodeCount);
        assertEquals("hoshino_k", work.authorId);

        ItemList aliens = load(search(list, "宇宙人"));
        assertEquals(Arrays.asList("1177354054880000003", "1177354054880000015"), codes(aliens));
        // 1177354054880000015 is listed without an author link
        assertEquals("", find(aliens, "1177354054880000015").authorId);
        // A word with no hits gives an empty list instead of an error.
        assertTrue(load(search(list, "該当なし")).items.isEmpty());

        Item fantasy = load(new Item(ListType.KAKUYOMU_EXLIST)).items.get(0);
        // The first genre of the extra list holds four works, with WORK last.
        assertEquals(Arrays.asList("1177354054880000018", "1177354054880000012", "1177354054880000016", WORK),
                codes(load(fantasy)));

        ItemList works = load(author(work));
        assertEquals("星野かなた", works.item.link);
        assertEquals(10, works.items.size());
        // The author's works come 10 a page. With the one work on page 2 that makes 11, so maxPage
        // is 2.
        assertEquals(2, (int) works.item.maxPage);
        assertEquals(Arrays.asList(WORK), codes(load(page(works, 2))));
    }

    @Test
    public void tableOfContentsOpensEpisodesWithTheirNeighbours() {
        ItemList toc = load(find(load(page(site(), 2)), WORK));
        assertEquals(Arrays.asList("1177354054880000101", "1177354054880000102", "1177354054880000103"), codes(toc));
        // An episode link joins the chapter name and the episode title with spaces.
        assertEquals("第二章 迷宮の嵐  停電", toc.items.get(2).link);
        // The list's item also carries the work's summary.
        assertEquals("迷宮の地下十階で喫茶店を営む店主の話。", toc.item.summary);
        assertEquals(1, (int) toc.item.maxPage);

        ArticleData episode = read(toc.items.get(1));
        assertTrue(episode.body.contains("常連の戦士は、いつも砂糖を三つ入れた。"));
        assertEquals("1177354054880000101", episode.prevId);
        assertEquals("1177354054880000103", episode.nextId);
        // The last episode, 103, has an empty nextId.
        assertEquals("", read(toc.items.get(2)).nextId);
    }

    @Test
    public void rankingPagesWhileMoreFollow() {
        ItemList daily = load(load(new Item(ListType.KAKUYOMU_RANKINGS)).items.get(0));
        assertEquals("日間総合ランキング", daily.item.link);
        assertEquals(10, daily.items.size());
        assertEquals("1177354054880000018", daily.items.get(0).title);
        assertEquals(2, (int) daily.item.maxPage);
        // A ranking page reports one more page while more entries follow. Page 1 gives maxPage 2,
        // and loading page 2 raises it to 3.
        assertEquals(3, (int) load(page(daily, 2)).item.maxPage);
    }
}
