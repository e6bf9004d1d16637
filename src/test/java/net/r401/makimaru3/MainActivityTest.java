package net.r401.makimaru3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.UpdateCheckerService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

/**
 * The joins MainActivity makes, run as a user runs them; site lists come from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    @Test
    public void spinnerOpensASiteList() {
        user.open(ListType.NAROU_ARCHIVES);
        assertFalse(user.rows().isEmpty());
    }

    @Test
    public void listRowOpensItsChapter() throws Exception {
        File file = new File(PathFormat.getDownloadBasePath(user.activity), "chapter1.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "第一話の本文".getBytes(UTF_8));
        user.open(ListType.DIRECTORY);
        user.tap(user.titles().indexOf("chapter1.txt"));
        assertNotNull(user.article());
        user.waitForPage("第一話の本文");
    }

    @Test
    public void markFromTheMarkMenuShowsInItsList() {
        user.open(ListType.NAROU_ARCHIVES);
        Item work = user.rows().get(0);
        user.longPress(0);
        user.click(R.id.context_mark_image1);
        user.open(ListType.MARK1);
        assertTrue(user.rows().stream().anyMatch(r -> r.link.equals(work.link)));
    }

    @Test
    public void downloadFromTheContextMenuQueuesAndRunsTheService() {
        user.open(ListType.NAROU_ARCHIVES);
        user.activity.dispatchAction(ActionID.CONTEXT_MENU_OPEN, user.rows().get(0));
        user.click(R.id.context_menu_download_archive);
        user.runService(DownloadArchivesService.class);
        Queue queue = DatabaseHelper.getInstance(user.activity).getQueues().get(0);
        assertEquals(QueueType.DOWNLOAD_ARCHIVES, queue.type);
        assertEquals(QueueStatus.SUCCESS, queue.status);
        assertTrue(new File(queue.itemId).list().length > 0);
    }

    @Test
    public void updateCheckOfTheMarkListRunsFromTheMenu() {
        user.open(ListType.NAROU_ARCHIVES);
        DatabaseHelper.getInstance(user.activity).updateItemMark(user.rows().get(0), ListType.MARK1);
        user.open(ListType.MARK1);
        user.menu(R.id.menu_main_update_check);
        user.runService(UpdateCheckerService.class);
        Queue queue = DatabaseHelper.getInstance(user.activity).getQueues().get(0);
        assertEquals(QueueType.UPDATE_CHECKER_MARK, queue.type);
        assertEquals(ListType.MARK1.getCode(), queue.step);
        assertEquals(QueueStatus.SUCCESS, queue.status);
    }

    @Test
    public void backClosesTheOverlayThenReturnsToThePreviousList() {
        ListType start = user.current().listType;
        user.open(ListType.DIRECTORY);
        user.menu(R.id.menu_main_downloads);
        assertTrue(hasOverlay());
        user.activity.onBackPressed();
        assertFalse(hasOverlay());
        assertEquals(ListType.DIRECTORY, user.current().listType);
        user.back();
        assertEquals(start, user.current().listType);
    }

    private boolean hasOverlay() {
        for (Fragment f : user.activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.overlay_container) return true;
        }
        return false;
    }
}
