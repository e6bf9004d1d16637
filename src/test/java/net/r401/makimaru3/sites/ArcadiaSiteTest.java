/*
 * Checks Arcadia thread lists, board lists, search, a thread's posts and one post's text, as
 * loaded through the SiteLists helpers. The first test pages the archive list by changing page on
 * the same item. The second test opens thread 30001 from that list and reads its middle post.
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

/** Arcadia (Shift_JIS pages on plain http) through DataManager and ArticleManager, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArcadiaSiteTest {
    @Test
    public void threadListPagesBoardsAndSearch() {
        Item all = new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia));
        ItemList first = load(all);
        // The first page has threads 30002 and 30001, and 30003 falls on page 2.
        assertEquals(Arrays.asList("30002", "30001"), codes(first));
        assertEquals(2, (int) first.item.maxPage);
        assertEquals("魔法学園の落第生", first.items.get(1).link);
        assertEquals("名無しの書き手", first.items.get(1).authorName);
        // This reuses the same item. Unlike SiteLists.page, it leaves line as it was.
        all.page = 2;
        assertEquals(Arrays.asList("30003"), codes(load(all)));

        // a board from the list of boards: チラシの裏 has its own columns
        Item boards = new Item(ListType.ARCADIA_EXLIST);
        // Entry 0 of the board list is チラシの裏.
        Item tiraura = load(boards).items.get(0);
        ItemList tira = load(tiraura);
        assertEquals(Arrays.asList("30002"), codes(tira));
        // The episode count of 2 for 30002 comes from that board's own column layout.
        assertEquals(2, tira.items.get(0).episodeCount);

        // A new item is used because all now has page 2, and the search should not carry that page
        // over.
        Item search = new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia));
        search.searchWord = "騎士";
        assertEquals(Arrays.asList("30003"), codes(load(search)));
    }

    @Test
    public void threadPostsAndOnePostWithItsNeighbours() {
        Item thread = load(new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia))).items.get(1);
        ItemList posts = load(thread);
        assertEquals("魔法学園の落第生", posts.item.link);
        // Post codes start at 0, so the thread's first post is 0.
        assertEquals(Arrays.asList("0", "1", "2"), codes(posts));
        assertEquals("第一話", posts.items.get(1).link);

        ArticleData post = read(posts.items.get(1));
        assertTrue(post.body.contains("追試の課題は、火をつけずに蝋燭を灯すことだった。"));
        // The neighbours of post 1 are posts 0 and 2.
        assertEquals("0", post.prevId);
        assertEquals("2", post.nextId);
    }
}
