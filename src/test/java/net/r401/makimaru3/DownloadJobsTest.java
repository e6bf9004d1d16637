package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.model.QueueStatus;

/**
 * Downloads for offline reading: the work downloaded from the context menu, the notification
 * that opens its folder, and deleting what was downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private AppScreen screen;

    @Before
    public void openNarou() {
        screen = AppScreen.open().spinner(ListType.NAROU_ARCHIVES);
    }

    /** Downloads the row's work from its context menu and runs the service that was started. */
    private void download(int row) {
        screen.more(row).menu(R.id.context_menu_download_archive);
        Robolectric.buildIntentService(DownloadArchivesService.class,
                shadowOf(AppScreen.app).getNextStartedService()).create().handleIntent();
    }

    /** Path format 3: site / author / work. The notification opens that folder; a file deletes. */
    @Test
    public void downloadedWorkOpensFromTheNotificationAndItsFilesDelete() {
        new UserConfig(screen.activity).putStringParam(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, "3");
        download(screen.rowOf("n1001aa"));
        assertEquals(screen.activity.getString(R.string.queue_download_finished), AppScreen.notificationText());

        screen = AppScreen.fromNotification();
        File folder = new File(PathFormat.getDownloadBasePath(screen.activity), "小説家になろう/青木遥/星降る丘の図書館");
        assertEquals(ListType.DIRECTORY, screen.current().listType);
        assertEquals(folder.getPath(), screen.current().title);
        assertEquals(4, screen.rows().size());
        File first = new File(screen.rows().get(0).title);
        assertEquals(folder, first.getParentFile());

        screen.more(0).menu(R.id.context_menu_delete_file);
        assertFalse(first.exists());
        assertEquals(3, screen.rows().size());
    }

    /** A downloaded short work deletes from the site list's context menu. */
    @Test
    public void downloadedWorkDeletesFromTheSiteList() {
        int row = screen.rowOf("n1002aa");
        download(row);
        File file = new File(PathFormat.getDownloadBasePath(screen.activity), "雨宿りの喫茶店/雨宿りの喫茶店_n1002aa_txt");
        assertTrue(file.exists());

        screen.more(row);
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.context_menu_delete_file).getVisibility());
        screen.menu(R.id.context_menu_delete_file);
        assertFalse(file.exists());
    }

    /** A file where the work's folder should be: the run fails and says so. */
    @Test
    public void unwritableFolderFailsTheDownload() throws Exception {
        File base = new File(PathFormat.getDownloadBasePath(screen.activity));
        base.mkdirs();
        assertTrue(new File(base, "雨宿りの喫茶店").createNewFile());
        download(screen.rowOf("n1002aa"));
        assertEquals(QueueStatus.FAILED, DatabaseHelper.getInstance(screen.activity).getQueues().get(0).status);
        assertEquals(screen.activity.getString(R.string.queue_err_file_write), AppScreen.notificationText());
    }
}
