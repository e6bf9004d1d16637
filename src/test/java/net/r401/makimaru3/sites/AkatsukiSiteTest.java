/*
 * Walks Akatsuki's lists and one story through the SiteLists helpers: load turns an Item into the
 * ItemList the site gives for it, codes picks the rows' codes and read loads a chapter as
 * ArticleData. Rows are Items themselves, so loading a row opens the next level, from board to
 * story list to story, and menus such as the board menu and rankings are lists whose rows are
 * loaded in turn.
 */
package net.r401.makimaru3.sites;

import static net.r401.makimaru3.sites.SiteLists.codes;
import static net.r401.makimaru3.sites.SiteLists.context;
import static net.r401.makimaru3.sites.SiteLists.load;
import static net.r401.makimaru3.sites.SiteLists.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.r401.makimaru3.R;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Akatsuki through DataManager and ArticleManager, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AkatsukiSiteTest {
    /**
     * The archive board, named with the site's name string, is where both tests start.
     */
    private Item start() {
        return new Item(ListType.AKATSUKI_ARCHIVES, context.getString(R.string.akatsuki));
    }

    @Test
    public void boardsAuthorSearchAndRanking() {
        // newest update first, 10 a page
        ItemList list = load(start());
        assertEquals(Arrays.asList("201", "203"), codes(list));
        // Two works fit on one page, so maxPage is 1.
        assertEquals(1, (int) list.item.maxPage);
        assertEquals("7001", list.items.get(0).authorId);
        assertEquals(3, list.items.get(0).episodeCount);

        // the practice board from the board menu
        assertEquals(Arrays.asList("202"), codes(load(load(new Item(ListType.AKATSUKI_EXLIST)).items.get(1))));

        // the author's works are a keyword search (the POST form) for the author's name
        Item byName = start();
        byName.searchWord = "朝霧ひなた";
        // A search word on the start item lists the works of the author with id 7001 from the
        // first board.
        assertEquals(Arrays.asList("201", "203"), codes(load(byName)));

        // The rankings menu's fourth row (index 3) is the total ranking, whose code is
        // "ranking_total".
        Item total = load(new Item(ListType.AKATSUKI_RANKINGS)).items.get(3);
        ItemList ranking = load(total);
        assertEquals("ranking_total", total.title);
        assertEquals(Arrays.asList("203", "201"), codes(ranking));
        // The total ranking orders the works differently from the board and spans three pages.
        assertEquals(3, (int) ranking.item.maxPage);
    }

    @Test
    public void storyListAndOneStoryWithItsNeighbours() {
        // Loading the board's first row gives the work's story list, whose item carries the work's
        // title and author.
        ItemList stories = load(load(start()).items.get(0));
        assertEquals("空飛ぶ図書室", stories.item.link);
        assertEquals("7001", stories.item.authorId);
        assertEquals(Arrays.asList("9001", "9002", "9003"), codes(stories));
        // A story's display title starts with a zero-padded number before the chapter title.
        assertEquals("0002_第一章_風の貸出", stories.items.get(1).link);

        ArticleData story = read(stories.items.get(1));
        assertTrue(story.body.contains("風が本を一冊、借りていった。"));
        // The neighbours of story 9002 are given as the codes of the stories before and after it.
        assertEquals("9001", story.prevId);
        assertEquals("9003", story.nextId);
    }
}
