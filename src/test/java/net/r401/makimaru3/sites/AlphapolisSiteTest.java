/*
 * Checks how Alphapolis novel lists and episodes come back from DataManager.loadItemList and
 * ArticleManager.loadArticle, which the SiteLists load and read helpers call. Each test starts
 * from the archive item built by start() and walks down from list to work, from work to episode
 * list, and from there to one episode. At each step it compares codes, meaning the items' title
 * fields, in list order. The author list and the rankings are built from fields of a loaded work
 * or of the ranking menu, so they only work once the first list loads.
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
import net.r401.makimaru3.data.model.OrderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alphapolis through DataManager and ArticleManager, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlphapolisSiteTest {
    /**
     * Builds a new archive item on each call, so setting searchWord on one copy does not change
     * the next load.
     */
    private Item start() {
        return new Item(ListType.ALPHAPOLIS_ARCHIVES, context.getString(R.string.alphapolis));
    }

    @Test
    public void novelListSearchAuthorAndRankings() {
        // newest first, 40 a page
        ItemList list = load(start());
        assertEquals(Arrays.asList("301000003", "301000001", "301000002"), codes(list));
        assertEquals(1, (int) list.item.maxPage);
        // Index 1 is work 301000001 in the order asserted above, and its authorId feeds the author
        // list below.
        Item work = list.items.get(1);
        assertEquals("辺境の薬師は今日も忙しい", work.link);
        assertEquals("512000001", work.authorId);

        Item search = start();
        search.searchWord = "花屋";
        assertEquals(Arrays.asList("301000002"), codes(load(search)));

        // the author's works, as the context menu asks for them
        Item author = new Item(ListType.ALPHAPOLIS_AUTHOR);
        // Both pairs of fields get the same values, matching how SiteLists.author builds an author
        // item.
        author.title = author.authorId = work.authorId;
        author.link = author.authorName = work.authorName;
        assertEquals(Arrays.asList("301000001", "301000002"), codes(load(author)));

        // the HOT ranking and a category by 24h points, from the ranking menu
        ItemList rankings = load(new Item(ListType.ALPHAPOLIS_RANKINGS));
        // Entry 0 of the menu gives the same three works, in the same order, as the archive list.
        assertEquals(Arrays.asList("301000003", "301000001", "301000002"), codes(load(rankings.items.get(0))));
        Item fantasy24h = rankings.items.get(4);
        assertEquals(OrderType.ALPHAPOLIS_ORDER_24H, fantasy24h.orderType);
        // Only 301000001 appears once the category and the 24h points order are applied.
        assertEquals(Arrays.asList("301000001"), codes(load(fantasy24h)));
    }

    @Test
    public void episodeListAndOneEpisodeWithItsNeighbours() {
        // Opening work 301000001 from the archive list gives its episode list. The list's item
        // carries the work title in link and the author's name.
        ItemList episodes = load(load(start()).items.get(1));
        assertEquals("辺境の薬師は今日も忙しい", episodes.item.link);
        assertEquals("高梨ゆずは", episodes.item.authorName);
        assertEquals(Arrays.asList("5001001", "5001002", "5001003"), codes(episodes));
        // An episode link starts with a zero-padded number and an underscore, followed by the
        // section and the episode title separated by spaces.
        assertEquals("0002_第一章   腹痛の子", episodes.items.get(1).link);

        ArticleData episode = read(episodes.items.get(1));
        assertTrue(episode.body.contains("村長の孫が、青い顔で駆け込んできた。"));
        // The article title drops the numbered prefix and keeps single spacing.
        assertEquals("第一章 腹痛の子", episode.title);
        // The neighbours are the codes on either side of 5001002 in the episode list.
        assertEquals("5001001", episode.prevId);
        assertEquals("5001003", episode.nextId);
    }
}
