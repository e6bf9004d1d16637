/*
 * Checks Hameln search, author, table of contents, chapter text, rankings and tag lists through
 * the SiteLists helpers. It also calls HamelnArticleParser.getBody directly on a hand-written
 * page. Works from site() open either as a HAMELN_SERIES table of contents or as a HAMELN_ARCHIVE
 * single text, and read() handles both. Other lists come from search(), author(), or the ranking
 * and tag menus.
 */
package net.r401.makimaru3.sites;

import static net.r401.makimaru3.sites.SiteLists.author;
import static net.r401.makimaru3.sites.SiteLists.codes;
import static net.r401.makimaru3.sites.SiteLists.find;
import static net.r401.makimaru3.sites.SiteLists.load;
import static net.r401.makimaru3.sites.SiteLists.read;
import static net.r401.makimaru3.sites.SiteLists.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.r401.makimaru3.article.UserAgent.worker.HamelnArticleParser;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hameln (syosetu.org) as the app reads it, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HamelnSiteTest {
    /**
     * Loads the search list again on each call, so a test can find works in it without depending
     * on another test.
     */
    private static ItemList site() {
        return load(new Item(ListType.HAMELN_ARCHIVES, "ハーメルン"));
    }

    @Test
    public void searchListsTheBoardByKeywordAndByAuthor() {
        ItemList list = site();
        assertEquals(200, list.item.status);
        assertEquals(1, (int) list.item.maxPage);
        // newest update first; the short work opens as a chapter, the others as tables of contents
        assertEquals(Arrays.asList("300004", "300002", "300001"), codes(list));
        // 300004, the short work, is marked KANKETU.
        assertEquals(SeriesType.KANKETU, list.items.get(0).seriesType);
        // 300002 is a HAMELN_ARCHIVE, and reading it later gives its text directly with no
        // neighbours.
        assertEquals(ListType.HAMELN_ARCHIVE, list.items.get(1).listType);
        Item work = list.items.get(2);
        assertEquals(ListType.HAMELN_SERIES, work.listType);
        assertEquals("箱庭の錬金術師", work.link);
        assertEquals("3001", work.authorId);
        assertEquals("柊まどか", work.authorName);

        assertEquals(Arrays.asList("300001"), codes(load(search(list, "錬金術"))));
        // author() turns the work's site code into that site's AUTHOR list type through
        // ListType.withSiteCode. It carries authorId 3001 and the name 柊まどか, which also becomes
        // the list's link.
        ItemList works = load(author(work));
        assertEquals(Arrays.asList("300002", "300001"), codes(works));
        assertEquals("柊まどか", works.item.link);
        assertEquals(1, (int) works.item.maxPage);
    }

    @Test
    public void tableOfContentsOpensChaptersWithTheirNeighbours() {
        ItemList list = site();
        ItemList toc = load(find(list, "300001"));
        // The table of contents of 300001 holds chapters 1 to 3 on a single page.
        assertEquals(Arrays.asList("1", "2", "3"), codes(toc));
        // A chapter link joins the part name and the chapter title with spaces.
        assertEquals("第二部   嵐", toc.items.get(2).link);
        assertEquals(1, (int) toc.item.maxPage);

        ArticleData chapter = read(toc.items.get(1));
        assertTrue(chapter.body.contains("最初の客は、羽の折れた小鳥だった。"));
        assertEquals("1", chapter.prevId);
        assertEquals("3", chapter.nextId);
        // The chapter keeps its work's author id, 3001.
        assertEquals("3001", chapter.authorId);

        ArticleData single = read(find(list, "300002"));
        assertTrue(single.body.contains("団長の言葉を思い出しながら"));
        // Joining the ids checks that both are empty strings for the single work 300002.
        assertEquals("", single.prevId + single.nextId);
    }

    /** A chapter whose text holds two script blocks, with no line break between, keeps the story between them. */
    @Test
    public void scriptBlocksInAChapterLeaveTheTextBetweenThem() {
        // The two script elements sit inline between text nodes of the honbun div, with no line
        // break between them.
        String page = "<div id=\"entry_box\"><div id=\"honbun\">扉が開いた。<script>ad(1);</script>"
                + "客は小鳥だった。<script>ad(2);</script>夜が来た。</div></div>";
        // The parser is built on the Robolectric application and given a document parsed by Jsoup,
        // so nothing is fetched.
        String body = new HamelnArticleParser(RuntimeEnvironment.getApplication()).getBody(Jsoup.parse(page));
        assertTrue(body.contains("客は小鳥だった。"));
        assertFalse(body.contains("ad("));
    }

    @Test
    public void rankingTagListAndChiraura() {
        // Entry 0 of the ranking menu is the serial ranking.
        ItemList daily = load(load(new Item(ListType.HAMELN_RANKINGS)).items.get(0));
        assertEquals("連載ランキング", daily.item.link);
        assertEquals(Arrays.asList("300004", "300001"), codes(daily));
        assertEquals(SeriesType.KANKETU, daily.items.get(0).seriesType);
        // rank holds the ranking position, so 300001 comes second.
        assertEquals(2, daily.items.get(1).rank);

        ItemList tags = load(new Item(ListType.HAMELN_EXLIST));
        Item tag = tags.items.get(2);
        assertEquals("二次創作", tag.link);
        // The tag entry at index 2 lists 300004 and 300002.
        assertEquals(Arrays.asList("300004", "300002"), codes(load(tag)));
        // Entry 0 lists 300003, a work that does not appear in the main search list.
        assertEquals(Arrays.asList("300003"), codes(load(tags.items.get(0))));
    }
}
