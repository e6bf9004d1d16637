package net.r401.makimaru3.fragment.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The downloads queue screen, opened from the menu as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void openApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.closeOverlay();
        db = DatabaseHelper.getInstance(activity);
    }

    private int saveWaitingDownload(String name) {
        return db.saveQueue(new Queue(name, QueueType.DOWNLOAD_ARCHIVES, 0, 0, "/tmp/" + name));
    }

    private ListView openQueueScreen() {
        shadowOf(activity).clickMenuItem(R.id.menu_main_downloads);
        ShadowLooper.idleMainLooper();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadListFragment) return f.requireView().findViewById(R.id.list);
        }
        throw new AssertionError("no queue screen");
    }

    @Test
    public void listsAQueueSavedAfterItOpenedAndCancelsTheRowTapped() {
        saveWaitingDownload("一作目");
        ListView list = openQueueScreen();
        saveWaitingDownload("二作目");
        activity.findViewById(R.id.button_delete_queue).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString().contains("二作目") ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.button_cancel_queue).performClick();

        for (Queue queue : db.getQueues()) {
            assertEquals(queue.target.equals("二作目") ? QueueStatus.CANCELED : QueueStatus.WAITING, queue.status);
        }
    }

    @Test
    public void resumeStartsTheServiceOfAWaitingQueue() {
        int id = saveWaitingDownload("一作目");
        openQueueScreen();
        activity.findViewById(R.id.button_resume_queue).performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadArchivesService.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("ID", 0));
    }
}
