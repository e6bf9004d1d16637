package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

/**
 * Downloads for offline reading: the work downloaded from the context menu, the notification
 * that opens its folder, and deleting what was downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private UserSteps user;

    @Before
    public void openNarou() {
        user = new UserSteps();
        user.open(ListType.NAROU_ARCHIVES);
    }

    /** Downloads the row's work from its context menu and runs the service that was started. */
    private void download(int row) {
        user.press(row, R.id.item_more);
        user.click(R.id.context_menu_download_archive);
        user.runService(DownloadArchivesService.class);
    }

    /** Path format 3: site / author / work. The notification opens that folder; a file deletes. */
    @Test
    public void downloadedWorkOpensFromTheNotificationAndItsFilesDelete() {
        new UserConfig(user.activity).putStringParam(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, "3");
        download(user.rowOf("n1001aa"));
        Queue queue = DatabaseHelper.getInstance(user.activity).getQueues().get(0);
        assertEquals(QueueType.DOWNLOAD_ARCHIVES, queue.type);
        assertEquals(QueueStatus.SUCCESS, queue.status);
        assertTrue(new File(queue.path).list().length > 0);
        assertEquals(user.activity.getString(R.string.queue_download_finished), user.notificationText());

        user = user.fromNotification();
        File folder = new File(PathFormat.getDownloadBasePath(user.activity), "小説家になろう/青木遥/星降る丘の図書館");
        assertEquals(ListType.DIRECTORY, user.current().listType);
        assertEquals(folder.getPath(), user.current().title);
        assertEquals(4, user.rows().size());
        File first = new File(user.rows().get(0).title);
        assertEquals(folder, first.getParentFile());

        user.press(0, R.id.item_more);
        user.click(R.id.context_menu_delete_file);
        assertFalse(first.exists());
        assertEquals(3, user.rows().size());
    }

    /** A downloaded short work deletes from the site list's context menu. */
    @Test
    public void downloadedWorkDeletesFromTheSiteList() {
        int row = user.rowOf("n1002aa");
        download(row);
        File file = new File(PathFormat.getDownloadBasePath(user.activity), "雨宿りの喫茶店/雨宿りの喫茶店_n1002aa_txt");
        assertTrue(file.exists());

        user.press(row, R.id.item_more);
        assertEquals(View.VISIBLE, user.activity.findViewById(R.id.context_menu_delete_file).getVisibility());
        user.click(R.id.context_menu_delete_file);
        assertFalse(file.exists());
    }

    /** A file where the work's folder should be: the run fails and says so. */
    @Test
    public void unwritableFolderFailsTheDownload() throws Exception {
        File base = new File(PathFormat.getDownloadBasePath(user.activity));
        base.mkdirs();
        assertTrue(new File(base, "雨宿りの喫茶店").createNewFile());
        download(user.rowOf("n1002aa"));
        assertEquals(QueueStatus.FAILED, DatabaseHelper.getInstance(user.activity).getQueues().get(0).status);
        assertEquals(user.activity.getString(R.string.queue_err_file_write), user.notificationText());
    }

    /** A queue canceled on the service that also holds the next one: the next one still runs. */
    @Test
    public void theQueueAfterACanceledOneStillDownloads() {
        user.press(user.rowOf("n1002aa"), R.id.item_more);
        user.click(R.id.context_menu_download_archive);
        user.press(user.rowOf("n1004aa"), R.id.item_more);
        user.click(R.id.context_menu_download_archive);
        IntentServiceController<DownloadArchivesService> service = Robolectric.buildIntentService(
                DownloadArchivesService.class, shadowOf(user.app).getNextStartedService()).create().handleIntent();
        LocalBroadcastManager.getInstance(user.app).sendBroadcast(new Intent("CHECKER_NAME")
                .putExtra("CHECKER_STATUS", service.getIntent().getIntExtra("ID", 0)));
        ShadowLooper.idleMainLooper();

        // the same service goes on to the intent it was handed next
        Intent next = shadowOf(user.app).getNextStartedService();
        ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent", ClassParameter.from(Intent.class, next));
        assertEquals(QueueStatus.SUCCESS, DatabaseHelper.getInstance(user.activity).getQueue(next.getIntExtra("ID", 0)).status);
    }
}
