/*
 * Checks Narou search, author, table of contents, chapter text, rankings and keyword lists, and
 * the novel18 boards, all through the SiteLists helpers. Lists are reached by loading an item and
 * then one of its entries, or through page(), search() and author(). The last test gives a ranking
 * item a full URL whose host has no pages, and checks that the failure comes back as a status on
 * the list's item.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Narou and its novel18 boards (Nocturne, Moonlight, Midnight) as the app reads them, against the
 * site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NarouSitesTest {
    /**
     * Loads the Narou search list again on each call.
     */
    private static ItemList narou() {
        return load(new Item(ListType.NAROU_ARCHIVES, "小説家になろう"));
    }

    /** The first ranking of a site's ranking menu (daily, all works). */
    private static ItemList dailyRanking(ListType rankings) {
        // Loads the ranking menu and then opens its first entry.
        return load(load(new Item(rankings)).items.get(0));
    }

    @Test
    public void narouListSearchAndAuthorComeFromTheApi() {
        ItemList list = narou();
        assertEquals(200, list.item.status);
        assertEquals(1, (int) list.item.maxPage);
        // The first entry, n1001aa, is a NAROU_SERIES. The third, n1002aa, is a NAROU_ARCHIVE read
        // as a single text.
        assertEquals(Arrays.asList("n1001aa", "n1004aa", "n1002aa", "n1003aa"), codes(list));
        Item work = list.items.get(0);
        assertEquals(ListType.NAROU_SERIES, work.listType);
        assertEquals(ListType.NAROU_ARCHIVE, list.items.get(2).listType);
        assertEquals("1001", work.authorId);

        assertEquals(Arrays.asList("n1003aa"), codes(load(search(list, "灯台"))));
        // Author 1001 has n1001aa and n1002aa.
        assertEquals(Arrays.asList("n1001aa", "n1002aa"), codes(load(author(work))));
    }

    @Test
    public void narouTableOfContentsPagesAndChapters() {
        ItemList list = narou();
        ItemList toc = load(find(list, "n1001aa"));
        assertEquals(Arrays.asList("1", "2", "3"), codes(toc));
        // The table of contents spans two pages, with chapters 1 to 3 on page 1.
        assertEquals(2, (int) toc.item.maxPage);
        assertEquals("青木遥", toc.item.authorName);
        // The first link on page 2 joins the chapter group and the chapter title with spaces.
        assertEquals("第二章 丘の外   港町の灯", load(page(toc, 2)).items.get(0).link);

        ArticleData chapter = read(toc.items.get(1));
        assertTrue(chapter.body.contains("星を割ると、中から小さな物語がこぼれ出た。"));
        assertEquals("1", chapter.prevId);
        assertEquals("3", chapter.nextId);
        ArticleData single = read(find(list, "n1002aa"));
        assertTrue(single.body.contains("その喫茶店は、雨が降ると看板を出す。"));
        // Joining the ids checks that both are empty strings for the single work n1002aa.
        assertEquals("", single.prevId + single.nextId);
    }

    @Test
    public void narouRankingKeywordsAndAuthors() {
        ItemList daily = dailyRanking(ListType.NAROU_RANKINGS);
        assertEquals(Arrays.asList("n1004aa", "n1001aa", "n1003aa"), codes(daily));
        assertEquals(2, (int) daily.item.maxPage);
        ItemList last = load(page(daily, 2));
        assertEquals(Arrays.asList("n1002aa"), codes(last));
        // The daily ranking holds four works, three on page 1, so n1002aa on page 2 has rank 4.
        // The rank keeps counting across pages.
        assertEquals(4, last.items.get(0).rank);

        ItemList exlist = load(new Item(ListType.NAROU_EXLIST));
        // Entry 22 of the extra list is a keyword entry with searchWord 異世界転生.
        assertEquals("異世界転生", exlist.items.get(22).searchWord);
        ItemList authors = load(exlist.items.get(0));
        assertEquals(3, authors.items.size());
        // Entry 0 opens an author list with three entries, each typed NAROU_AUTHOR.
        assertEquals(ListType.NAROU_AUTHOR, authors.items.get(0).listType);
    }

    @Test
    public void nocturneListTableOfContentsChapterRankingAndKeywords() {
        ItemList list = load(new Item(ListType.NOCTURNE_ARCHIVES, "ノクターン"));
        assertEquals(Arrays.asList("n2001aa", "n2002aa"), codes(list));
        assertEquals(1, (int) list.item.maxPage);

        ItemList toc = load(list.items.get(0));
        assertEquals(Arrays.asList("1", "2", "3"), codes(toc));
        assertEquals(2, (int) toc.item.maxPage);
        ArticleData chapter = read(toc.items.get(2));
        assertTrue(chapter.body.contains("渡された鍵は、どの扉にも合わなかった。"));
        assertEquals("2", chapter.prevId);
        // Chapter 3 is last on page 1, yet its nextId is 4, a chapter on the second page. The
        // neighbours cross page boundaries.
        assertEquals("4", chapter.nextId);

        assertEquals(Arrays.asList("n2001aa", "n2002aa"), codes(dailyRanking(ListType.NOCTURNE_RANKINGS)));
        Item keyword = load(new Item(ListType.NOCTURNE_EXLIST)).items.get(0);
        assertEquals("大人の恋", keyword.searchWord);
        // A keyword entry is an archive item carrying searchWord, so opening it runs a search on
        // the board.
        assertEquals(ListType.NOCTURNE_ARCHIVES, keyword.listType);
    }

    @Test
    public void moonlightAndMidnightRankingsAndKeywords() {
        assertEquals(Arrays.asList("n2003aa"), codes(dailyRanking(ListType.MOONLIGHT_RANKINGS)));
        ItemList midnight = dailyRanking(ListType.MIDNIGHT_RANKINGS);
        assertEquals(Arrays.asList("n2005aa"), codes(midnight));
        // The author's name is filled in on a ranking entry.
        assertEquals("黒瀬カイ", midnight.items.get(0).authorName);
        // its two genres, then the six tags of its works
        assertEquals(8, load(new Item(ListType.MOONLIGHT_EXLIST)).items.size());
    }

    @Test
    public void hostAnsweringNotFoundGivesTheListScreenItsStatus() {
        // a ranking carries its whole URL; this one's host has no pages on the stand-in
        Item ranking = new Item(ListType.NAROU_RANKING);
        ranking.title = "https://mypage.syosetu.com/rank/list/type/daily_total/";
        // The failed host still gives a list instead of an exception, and the HTTP status is
        // carried on the list's item.
        ItemList list = load(ranking);
        assertTrue(list.items.isEmpty());
        // the list screen shows showError(status) for an empty list that is not a search
        assertEquals(404, list.item.status);
    }
}
