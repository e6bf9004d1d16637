/*
 * Opens the downloads queue screen from the main menu and checks what it shows against queues
 * written straight into the database with saveQueue. Queues saved before and after the screen
 * opens both reach its adapter, a row's cancel button changes that queue's stored status, Resume
 * starts DownloadArchivesService with the queue's id, and the screen's periodic refresh stops once
 * it is left.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.fragment.config.DownloadListFragment;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The downloads queue screen, opened from the menu as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
    private UserSteps user;
    private DatabaseHelper db;

    @Before
    public void openApp() {
        user = new UserSteps();
        db = DatabaseHelper.getInstance(user.activity);
    }

    private int saveWaitingDownload(String name) {
        // Item id and list type code are both 0; the saved queue starts WAITING and its id is
        // returned.
        return db.saveQueue(new Queue(name, QueueType.DOWNLOAD_ARCHIVES, 0, 0, "/tmp/" + name));
    }

    private ListView openQueueScreen() {
        user.menu(R.id.menu_main_downloads);
        // top returns the fragment currently shown, here the downloads screen.
        DownloadListFragment screen = user.top();
        return screen.requireView().findViewById(R.id.list);
    }

    @Test
    public void listsAQueueSavedAfterItOpenedAndCancelsTheRowTapped() {
        saveWaitingDownload("一作目");
        ListView list = openQueueScreen();
        // Saved after the screen opened, so only a reload can bring it into the list.
        saveWaitingDownload("二作目");
        user.click(R.id.button_delete_queue);

        assertEquals(2, list.getAdapter().getCount());
        // Lays out the rows so getChildAt returns views; the two queues' order is not assumed, so
        // the row is picked by its name.
        shadowOf(list).populateItems();
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString().contains("二作目") ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.button_cancel_queue).performClick();

        for (Queue queue : db.getQueues()) {
            // Only the tapped queue is canceled; the other stays WAITING.
            assertEquals(queue.name.equals("二作目") ? QueueStatus.CANCELED : QueueStatus.WAITING, queue.status);
        }
    }

    @Test
    public void resumeStartsTheServiceOfAWaitingQueue() {
        int id = saveWaitingDownload("一作目");
        openQueueScreen();
        user.click(R.id.button_resume_queue);

        Intent started = shadowOf(user.app).getNextStartedService();
        assertEquals(DownloadArchivesService.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("ID", 0));
    }

    /** The screen watches the services every 2 seconds while it is shown, and no longer once left. */
    @Test
    public void theScreenLeftIsNoLongerRefreshed() {
        openQueueScreen();
        View delete = user.activity.findViewById(R.id.button_delete_queue);
        View resume = user.activity.findViewById(R.id.button_resume_queue);
        // With nothing queued both buttons start disabled.
        assertFalse(delete.isEnabled() || resume.isEnabled());
        user.back();
        saveWaitingDownload("一作目");
        // Three seconds covers one 2-second refresh; the buttons stay disabled, so the left screen
        // did not pick up the new queue.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertFalse(delete.isEnabled() || resume.isEnabled());
    }
}
