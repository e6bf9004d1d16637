package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private static final long DAY = 24 * 3600 * 1000L;
    private AppScreen screen;
    private DatabaseHelper db;

    @Before
    public void openNarou() {
        screen = AppScreen.open().spinner(ListType.NAROU_ARCHIVES);
        db = DatabaseHelper.getInstance(screen.activity);
    }

    private Item work(String code) {
        return screen.rows().get(screen.rowOf(code)).copy();
    }

    private void checkFromTheMenu() {
        shadowOf(screen.activity).clickMenuItem(R.id.menu_main_update_check);
        Robolectric.buildIntentService(UpdateCheckerService.class,
                shadowOf(AppScreen.app).getNextStartedService()).create().handleIntent();
    }

    /** n1003aa was marked the day before its last chapter came out; n1001aa after its last one. */
    @Test
    public void worksUpdatedSinceMarkedShowFirstFromTheNotification() {
        db.updateItemMark(work("n1001aa"), ListType.MARK1);
        Item marked = work("n1003aa");
        marked.addedAt = marked.updatedAt - DAY;
        marked.updatedAt -= 2 * DAY;
        db.updateItemMark(marked, ListType.MARK1);

        screen.spinner(ListType.MARK1).tap(R.id.button_sort);
        RadioGroup orders = screen.activity.findViewById(R.id.order_group);
        orders.getChildAt(Orders.ordersFor(ListType.MARK1).indexOf(OrderType.PDATE_DESC)).performClick();
        screen.menu(R.id.ok);
        assertEquals(Arrays.asList("n1001aa", "n1003aa"), screen.codes());

        checkFromTheMenu();
        assertEquals(screen.activity.getString(R.string.queue_check_finished), AppScreen.notificationText());
        screen = AppScreen.fromNotification();
        assertEquals(ListType.MARK1, screen.current().listType);
        assertEquals(Arrays.asList("n1003aa", "n1001aa"), screen.codes());
    }

    /** From a site list every mark slot is checked; a work the site lacks is kept as failed. */
    @Test
    public void checkFromASiteListRecordsWorksItCannotRead() {
        Item gone = work("n1001aa");
        gone.title = "n9999zz";
        db.updateItemMark(gone, ListType.MARK2);

        checkFromTheMenu();
        assertEquals(screen.activity.getString(R.string.queue_check_finished_exist_error), AppScreen.notificationText());
        List<Queue> queues = db.getQueues();
        assertEquals(2, queues.size());
        for (Queue queue : queues) assertEquals(QueueStatus.FAILED, queue.status);
        Queue failed = queues.stream().filter(q -> q.type == QueueType.DOWNLOAD_SOURCE).findFirst().get();
        assertEquals(String.valueOf(db.findItem(gone).itemId), failed.itemId);
    }
}
