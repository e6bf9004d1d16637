/*
 * Marks works from the Narou archives, runs the mark update check from the toolbar menu, and
 * inspects the queue rows it stores and the notification it posts. The @Before step opens
 * NAROU_ARCHIVES so work() can look rows up by code; checkFromTheMenu taps the menu entry and then
 * runs the IntentService the app started, since Robolectric does not run started services itself.
 * fromNotification builds a new activity from the notification's last saved intent, and the test
 * swaps it into user.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.Orders;
import net.r401.makimaru3.service.UpdateCheckerService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

/** The update check of marked works, run from the menu, and what its notification opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobsTest {
    /**
     * Milliseconds in a day, 86,400,000, used to shift an item's timestamps.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private UserSteps user;
    private DatabaseHelper db;

    @Before
    public void openNarou() {
        user = new UserSteps();
        user.open(ListType.NAROU_ARCHIVES);
        db = DatabaseHelper.getInstance(user.activity);
    }

    /**
     * Takes the copy() of the open list's row with this code; an absent code gives index -1, and
     * get throws.
     */
    private Item work(String code) {
        return user.rows().get(user.rowOf(code)).copy();
    }

    private void checkFromTheMenu() {
        user.menu(R.id.menu_main_update_check);
        // runService first asserts the next started service is UpdateCheckerService, then runs its
        // handleIntent on the test thread.
        user.runService(UpdateCheckerService.class);
    }

    /** n1003aa was marked the day before its last chapter came out; n1001aa after its last one. */
    @Test
    public void worksUpdatedSinceMarkedShowFirstFromTheNotification() {
        db.updateItemMark(work("n1001aa"), ListType.MARK1);
        Item marked = work("n1003aa");
        // If the site's update time is U, the mark is dated U minus one day and the stored update
        // time U minus two days, so the check finds an update after the mark.
        marked.addedAt = marked.updatedAt - DAY;
        marked.updatedAt -= 2 * DAY;
        db.updateItemMark(marked, ListType.MARK1);

        user.open(ListType.MARK1);
        user.click(R.id.button_sort);
        RadioGroup orders = user.activity.findViewById(R.id.order_group);
        // The radio button at PDATE_DESC's index in MARK1's orders sorts by update date, newest
        // first; n1003aa, moved back two days, comes second before the check.
        orders.getChildAt(Orders.ordersFor(ListType.MARK1).indexOf(OrderType.PDATE_DESC)).performClick();
        user.click(R.id.ok);
        assertEquals(Arrays.asList("n1001aa", "n1003aa"), user.codes());

        checkFromTheMenu();
        // A menu check from MARK1 stores one queue: a mark check of MARK1 that succeeded.
        Queue queue = db.getQueues().get(0);
        assertEquals(QueueType.UPDATE_CHECKER_MARK, queue.type);
        assertEquals(ListType.MARK1.getCode(), queue.listTypeCode);
        assertEquals(QueueStatus.SUCCESS, queue.status);
        assertEquals(user.activity.getString(R.string.queue_check_finished), user.notificationText());
        user = user.fromNotification();
        assertEquals(ListType.MARK1, user.current().listType);
        // After the check n1003aa, updated since it was marked, leads the list the notification
        // opens.
        assertEquals(Arrays.asList("n1003aa", "n1001aa"), user.codes());
    }

    /** From a site list every mark slot is checked; a work the site lacks is kept as failed. */
    @Test
    public void checkFromASiteListRecordsWorksItCannotRead() {
        // The renamed code names a work the site does not have, marked in MARK2.
        Item gone = work("n1001aa");
        gone.title = "n9999zz";
        db.updateItemMark(gone, ListType.MARK2);

        checkFromTheMenu();
        assertEquals(user.activity.getString(R.string.queue_check_finished_exist_error), user.notificationText());
        List<Queue> queues = db.getQueues();
        // A check from a site list stores the mark check and a DOWNLOAD_SOURCE queue for the
        // unreadable work, both FAILED.
        assertEquals(2, queues.size());
        for (Queue queue : queues) assertEquals(QueueStatus.FAILED, queue.status);
        Queue failed = queues.stream().filter(q -> q.type == QueueType.DOWNLOAD_SOURCE).findFirst().get();
        // The failed download queue keeps the work's database itemId, as a decimal string, in
        // path.
        assertEquals(String.valueOf(db.findItem(gone).itemId), failed.path);
    }
}
