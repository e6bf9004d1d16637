package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

/**
 * The list screen on top of the site lists, tapped as a user taps it: the toolbar's ranking,
 * keyword and order buttons, paging, a work's table of contents and an author's works.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private AppScreen screen;

    @Before
    public void openNarou() {
        screen = AppScreen.open().spinner(ListType.NAROU_ARCHIVES);
        assertEquals(Arrays.asList("n1001aa", "n1004aa", "n1002aa", "n1003aa"), screen.codes());
    }

    @Test
    public void rankingMenuOpensARankingThatPages() {
        screen.tap(R.id.button_rankings);
        assertEquals(ListType.NAROU_RANKINGS, screen.current().listType);
        screen.tapRow(0);
        assertEquals(ListType.NAROU_RANKING, screen.current().listType);
        assertEquals(Arrays.asList("n1004aa", "n1001aa", "n1003aa"), screen.codes());
        assertFalse(screen.shows(R.id.button_prev));

        screen.tap(R.id.button_next);
        assertEquals(Arrays.asList("n1002aa"), screen.codes());
        assertFalse(screen.shows(R.id.button_next));
        screen.tap(R.id.button_prev);
        assertEquals(Arrays.asList("n1004aa", "n1001aa", "n1003aa"), screen.codes());
    }

    /** The picker opens on the page shown; OK goes to the page it shows then. */
    @Test
    public void pagePickerOpensThePagePicked() {
        screen.tap(R.id.button_rankings).tapRow(0).tap(R.id.button_jump);
        NumberPicker picker = screen.activity.findViewById(R.id.number_picker);
        picker.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            picker.computeScroll(); // what drawing the scrolling wheel calls
        }
        screen.menu(R.id.ok);
        assertEquals(2, (int) screen.current().rateMin);
        assertEquals(Arrays.asList("n1002aa"), screen.codes());

        screen.tap(R.id.button_jump).menu(R.id.ok);
        assertEquals(Arrays.asList("n1002aa"), screen.codes());
    }

    @Test
    public void orderSelectorReordersTheList() {
        screen.tap(R.id.button_sort);
        RadioGroup orders = screen.activity.findViewById(R.id.order_group);
        orders.getChildAt(1).performClick();
        screen.menu(R.id.ok);
        assertEquals(OrderType.NAROU_API_FAVNOVELCNT, screen.current().orderType);
        assertEquals(Arrays.asList("n1003aa", "n1001aa", "n1004aa", "n1002aa"), screen.codes());
    }

    /** A genre row of the keyword list opens its list, and back returns to the keyword list. */
    @Test
    public void keywordListRowsOpenTheirLists() {
        screen.tap(R.id.button_exlist);
        assertEquals(ListType.NAROU_EXLIST, screen.current().listType);
        screen.tapRow(screen.rowOf("201"));
        assertEquals(ListType.NAROU_GENRE, screen.current().listType);
        assertEquals(Arrays.asList("n1001aa", "n1003aa"), screen.codes());
        screen.activity.onBackPressed();
        screen.settle();
        assertEquals(ListType.NAROU_EXLIST, screen.current().listType);
    }

    @Test
    public void workRowOpensItsPagedTableOfContentsUnderItsHeader() {
        screen.tapRow(0); // the first tap shows the story
        assertEquals(ListType.NAROU_ARCHIVES, screen.current().listType);
        screen.tapRow(0);
        assertEquals(ListType.NAROU_SERIES, screen.current().listType);
        assertEquals(Arrays.asList("1", "2", "3"), screen.codes());
        assertEquals("丘の上の古い図書館には、夜ごと星が降ってくる。", screen.header().split("\n")[0]);

        screen.tap(R.id.button_next);
        assertEquals(Arrays.asList("4"), screen.codes());
        assertEquals("", screen.header());
    }

    /** A marked work whose title changed: its download folder moves to the new title. */
    @Test
    public void renamedWorkTakesItsDownloadFolderAlong() throws Exception {
        Item marked = screen.rows().get(0).copy();
        marked.link = marked.description = "星降る丘";
        DatabaseHelper.getInstance(screen.activity).updateItemMark(marked, ListType.MARK1);
        File old = new File(PathFormat.getDownloadBasePath(screen.activity), "星降る丘");
        old.mkdirs();
        Files.write(new File(old, "0001.txt").toPath(), new byte[] {1});

        screen.tapRow(0).tapRow(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "星降る丘の図書館/0001.txt").exists());
    }

    @Test
    public void authorWorksOpenFromTheMenuAndTheAuthorsList() {
        screen.more(0).menu(R.id.context_menu_search_by_author);
        assertEquals(ListType.NAROU_AUTHOR, screen.current().listType);
        assertEquals(Arrays.asList("n1001aa", "n1002aa"), screen.codes());

        screen.tap(R.id.button_exlist).tapRow(0);
        assertEquals(ListType.NAROU_AUTHORS, screen.current().listType);
        assertEquals(Arrays.asList("1002", "1001", "1003"), screen.codes());
        screen.tapRow(0);
        assertEquals(ListType.NAROU_AUTHOR, screen.current().listType);
        assertEquals(Arrays.asList("n1003aa"), screen.codes());
    }
}
