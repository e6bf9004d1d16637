package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.model.ListType;

/** Backups made and read back from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    private void importBackup(int result) {
        user.settings().findPreference("mark_import_button_v3").performClick();
        user.confirm();
        UserSteps.waitFor(() -> user.shows(user.app.getString(result)));
        assertTrue(user.shows(user.app.getString(result)));
        user.back();
    }

    /**
     * Reads the first chapter of a work and marks the second, backs up with the button given, then
     * unmarks the one, deletes the other's history and imports; the mark list is checked and the
     * history list left open.
     */
    private List<String> backUpAndRestore(String button) {
        user.open(ListType.NAROU_ARCHIVES);
        user.openWork(0);
        List<String> chapters = user.titles();
        user.tap(0);
        user.back();
        user.press(1, R.id.item_mark);
        user.settings().findPreference(button).performClick();
        user.confirm();
        user.back();

        user.press(1, R.id.item_mark);
        user.press(0, R.id.item_more);
        user.click(R.id.context_menu_delete_history);
        user.open(ListType.MARK1);
        assertTrue(user.titles().isEmpty());
        importBackup(R.string.import_succeed);
        assertEquals(List.of(chapters.get(1)), user.titles());
        user.open(ListType.RECENT);
        return chapters;
    }

    @Test
    public void marksAndHistoryBackupBringsBothBack() {
        List<String> chapters = backUpAndRestore("mark_history_export_button");
        assertEquals(List.of(chapters.get(0)), user.titles());
    }

    @Test
    public void marksBackupBringsBackTheMarksAlone() {
        backUpAndRestore("mark_export_button");
        assertTrue(user.titles().isEmpty());
    }

    @Test
    public void importWithoutABackupFileReportsAFailure() {
        importBackup(R.string.import_failed);
    }
}
