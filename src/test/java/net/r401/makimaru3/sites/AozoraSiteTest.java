/*
 * Checks Aozora book lists, series, author and genre lists, and one book's text as loaded through
 * the SiteLists helpers. site() gives the archive list, and every other list is reached from one
 * of its items or from the extra list. page(), search() and author() derive new items from a
 * loaded list or work, so each check depends on an earlier load.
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

/** The Aozora API and book pages as the app reads them, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AozoraSiteTest {
    /**
     * Loads the archive list again on each call, so no test shares list objects with another.
     */
    private static ItemList site() {
        return load(new Item(ListType.AOZORA_ARCHIVES, "青空文庫"));
    }

    @Test
    public void bookListPagesAndSearch() {
        ItemList list = site();
        // Status 200 records a successful fetch. maxPage 2 means the second page has to be reached
        // through page().
        assertEquals(200, list.item.status);
        assertEquals(2, (int) list.item.maxPage);
        // newest first; a book of a series stands for its series
        assertEquals(Arrays.asList("1003", "11"), codes(list));
        assertEquals(ListType.AOZORA_ARCHIVE, list.items.get(0).listType);
        // The series entry 11 carries AOZORA_SERIES, so loading it gives the series' books instead
        // of a single book.
        assertEquals(ListType.AOZORA_SERIES, list.items.get(1).listType);
        // page() copies the list item with page set to 2 and line set to 0, and the first book on
        // that page is titled 川辺の春.
        assertEquals("川辺の春", load(page(list, 2)).items.get(0).link);
        assertEquals(Arrays.asList("1003"), codes(load(search(list, "随筆"))));
    }

    @Test
    public void seriesListsItsBooksReadFromTheirPages() {
        ItemList series = load(site().items.get(1));
        assertEquals("川辺の四季", series.item.link);
        // Within the series the books run 1002, then 1001.
        assertEquals(Arrays.asList("1002", "1001"), codes(series));
        // the page comes in Shift_JIS
        ArticleData book = read(find(series, "1001"));
        assertTrue(book.body.contains("柳の芽はまだ固く、風は冷たかったが、春は確かに来ていた。"));
        // Joining the two ids checks that both are empty strings, since a null would turn into the
        // text null. A book opened from a series list has no neighbours.
        assertEquals("", book.prevId + book.nextId);
    }

    @Test
    public void authorsAndGenresListTheirBooks() {
        ItemList exlist = load(new Item(ListType.AOZORA_EXLIST));
        // Entry 0 of the extra list opens the author index, which holds authors 101 and 102.
        ItemList authors = load(exlist.items.get(0));
        assertEquals(Arrays.asList("101", "102"), codes(authors));
        // author() takes the authorId and authorName of series 11, and the resulting list has two
        // books by 山吹草平.
        ItemList works = load(author(find(site(), "11")));
        assertEquals("山吹草平", works.item.link);
        assertEquals(2, works.items.size());
        // 910 (Japanese literature) holds the novels (913) and essays (914)
        ItemList genre = load(find(exlist, "910"));
        assertEquals(2, (int) genre.item.maxPage);
        // Genre 910 spans two pages and starts with book 1003.
        assertEquals("1003", genre.items.get(0).title);
    }
}
