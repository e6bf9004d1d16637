/*
 * Parses a hand-built table-of-contents page with HamelnSeries and checks the result. Episodes
 * come out under their chapter heading, the title is taken from each episode's file name, the
 * author id is taken from the author link, and the series gets a page count of one.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnSeries;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesTocTest {
    @Test
    public void tableOfContentsListsEpisodesUnderTheirChapter() {
        // One chapter heading followed by two episode links, with the author's link pointing at
        // /user/7/.
        String html = "<h1 id=pagetitle><a>題名</a></h1><p class=intro>作：著者 <a href='/user/7/'>x</a></p>"
                + "<ul class=entry><li><strong>第一章</strong></li>"
                + "<li><a href='./1.html'>一話</a> <span class=date>2024/01/02 10:00</span></li>"
                + "<li><a href='./2.html'>二話</a> <span class=date>2024/01/03 10:00</span></li></ul>";
        Item series = new Item(ListType.HAMELN_SERIES);
        ItemList list = new HamelnSeries(RuntimeEnvironment.getApplication())
                .setItem(series).parseHtml(html).parse().getItemList();
        assertEquals(2, list.items.size());
        // The chapter heading and the episode title are joined by three spaces.
        assertEquals("第一章   二話", list.items.get(1).link);
        // The title comes from the episode's file name, ./2.html.
        assertEquals("2", list.items.get(1).title);
        assertEquals("7", series.authorId);
        // A contents page without paging gives a maxPage of 1.
        assertEquals(1, (int) series.maxPage);
    }
}
