/*
 * Each test starts on the Narou archive list, whose four works in a fixed order are asserted in
 * setup, then taps buttons and rows through UserSteps, checking the list type, page and row codes
 * of the list shown after each step. Steps build on one another: a tap or button acts on whatever
 * list the previous step left on screen, and back returns along that path.
 */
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
    private UserSteps user;

    @Before
    public void openNarou() {
        user = new UserSteps();
        user.open(ListType.NAROU_ARCHIVES);
        // The default order, which the ranking and sort checks below differ from.
        assertEquals(Arrays.asList("n1001aa", "n1004aa", "n1002aa", "n1003aa"), user.codes());
    }

    @Test
    public void rankingMenuOpensARankingThatPages() {
        user.click(R.id.button_rankings);
        assertEquals(ListType.NAROU_RANKINGS, user.current().listType);
        user.tap(0);
        assertEquals(ListType.NAROU_RANKING, user.current().listType);
        // The ranking's first page shows three of the four works and the second page the remaining
        // one.
        assertEquals(Arrays.asList("n1004aa", "n1001aa", "n1003aa"), user.codes());
        // No previous button on the first page, and below, no next button on the last.
        assertFalse(user.shows(R.id.button_prev));

        user.click(R.id.button_next);
        assertEquals(Arrays.asList("n1002aa"), user.codes());
        assertFalse(user.shows(R.id.button_next));
        user.click(R.id.button_prev);
        assertEquals(Arrays.asList("n1004aa", "n1001aa", "n1003aa"), user.codes());
    }

    /** The picker opens on the page shown; OK goes to the page it shows then. */
    @Test
    public void pagePickerOpensThePagePicked() {
        user.click(R.id.button_rankings);
        user.tap(0);
        user.click(R.id.button_jump);
        NumberPicker picker = user.activity.findViewById(R.id.number_picker);
        // Asks the picker through its accessibility provider to scroll one step forward, as a
        // screen reader would.
        picker.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        for (int i = 0; i < 10; i++) {
            // Ten 100 ms steps give the scroll animation a second to finish, so the picker settles
            // on 2.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            picker.computeScroll(); // what drawing the scrolling wheel calls
        }
        user.click(R.id.ok);
        // OK went to the picked page, page 2, which holds only n1002aa.
        assertEquals(2, (int) user.current().page);
        assertEquals(Arrays.asList("n1002aa"), user.codes());

        // Reopened, the picker starts on the shown page 2, so OK without scrolling stays there.
        user.click(R.id.button_jump);
        user.click(R.id.ok);
        assertEquals(Arrays.asList("n1002aa"), user.codes());
    }

    @Test
    public void orderSelectorReordersTheList() {
        user.click(R.id.button_sort);
        RadioGroup orders = user.activity.findViewById(R.id.order_group);
        // The second order choice is the favorites count, giving n1003aa, n1001aa, n1004aa,
        // n1002aa.
        orders.getChildAt(1).performClick();
        user.click(R.id.ok);
        assertEquals(OrderType.NAROU_API_FAVNOVELCNT, user.current().orderType);
        assertEquals(Arrays.asList("n1003aa", "n1001aa", "n1004aa", "n1002aa"), user.codes());
    }

    /** A genre row of the keyword list opens its list, and back returns to the keyword list. */
    @Test
    public void keywordListRowsOpenTheirLists() {
        user.click(R.id.button_exlist);
        assertEquals(ListType.NAROU_EXLIST, user.current().listType);
        // Row 201 is a genre; its list shows two of the four works.
        user.tap(user.rowOf("201"));
        assertEquals(ListType.NAROU_GENRE, user.current().listType);
        assertEquals(Arrays.asList("n1001aa", "n1003aa"), user.codes());
        user.back();
        assertEquals(ListType.NAROU_EXLIST, user.current().listType);
    }

    @Test
    public void workRowOpensItsPagedTableOfContentsUnderItsHeader() {
        user.tap(0); // the first tap shows the story
        assertEquals(ListType.NAROU_ARCHIVES, user.current().listType);
        // The second tap on the same row opens its table of contents.
        user.tap(0);
        assertEquals(ListType.NAROU_SERIES, user.current().listType);
        assertEquals(Arrays.asList("1", "2", "3"), user.codes());
        // The header's first line is the work's story.
        assertEquals("丘の上の古い図書館には、夜ごと星が降ってくる。", user.header().split("\n")[0]);

        user.click(R.id.button_next);
        assertEquals(Arrays.asList("4"), user.codes());
        // The second page of contents has an empty header; the story appears only on the first
        // page.
        assertEquals("", user.header());
    }

    /** A marked work whose title changed: its download folder moves to the new title. */
    @Test
    public void renamedWorkTakesItsDownloadFolderAlong() throws Exception {
        // A copy of the first row under the old title 星降る丘, stored in slot one so the database
        // remembers that title.
        Item marked = user.rows().get(0).copy();
        marked.link = marked.seriesName = "星降る丘";
        DatabaseHelper.getInstance(user.activity).updateItemMark(marked, ListType.MARK1);
        File old = new File(PathFormat.getDownloadBasePath(user.activity), "星降る丘");
        old.mkdirs();
        // One byte is enough to show that the folder's content moves with it.
        Files.write(new File(old, "0001.txt").toPath(), new byte[] {1});

        user.openWork(0);
        // Opening the work sees the new title and shows a dialog; the old folder is gone and its
        // file sits under the new title.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(old.exists());
        assertTrue(new File(old.getParentFile(), "星降る丘の図書館/0001.txt").exists());
    }

    @Test
    public void authorWorksOpenFromTheMenuAndTheAuthorsList() {
        user.press(0, R.id.item_more);
        user.click(R.id.context_menu_search_by_author);
        assertEquals(ListType.NAROU_AUTHOR, user.current().listType);
        assertEquals(Arrays.asList("n1001aa", "n1002aa"), user.codes());

        // The keyword list's first row on an author list opens the authors list.
        user.click(R.id.button_exlist);
        user.tap(0);
        assertEquals(ListType.NAROU_AUTHORS, user.current().listType);
        // The authors list orders 1002, 1001, 1003; the first, author 1002, has only n1003aa.
        assertEquals(Arrays.asList("1002", "1001", "1003"), user.codes());
        user.tap(0);
        assertEquals(ListType.NAROU_AUTHOR, user.current().listType);
        assertEquals(Arrays.asList("n1003aa"), user.codes());
    }
}
