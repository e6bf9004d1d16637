package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import net.r401.makimaru3.data.model.ListType;

/** Backups made and read back from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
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
    public void marksAndHistoryBackupBringsBothBack() throws Exception {
        List<String> chapters = backUpAndRestore("mark_history_export_button");
        assertEquals(List.of(chapters.get(0)), user.titles());
        // the history keeps the chapter's date, not the time it was read
        JSONObject history = new JSONObject(new String(Files.readAllBytes(backupFile().toPath())))
                .getJSONArray("history").getJSONObject(0);
        assertEquals((long) user.rows().get(0).updatedAt, history.getLong("date"));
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

    @Test
    public void exportThatCannotBeWrittenReportsAFailure() throws Exception {
        File backup = backupFile();
        // a storage with no room left
        Files.createSymbolicLink(backup.toPath(), Paths.get("/dev/full"));
        user.settings().findPreference("mark_export_button").performClick();
        user.confirm();
        assertTrue(user.shows("バックアップの作成に失敗しました。ファイルを作成できませんでした。"));
    }

    private File backupFile() {
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                user.app.getString(R.string.backup_file3));
        backup.getParentFile().mkdirs();
        return backup;
    }

    /** Starts the import of an empty backup; its background work is run by the test. */
    private void runImport() throws Exception {
        Files.write(backupFile().toPath(), "{\"mark\":[],\"history\":[],\"version\":2}".getBytes());
        // work handed to the io scheduler waits here until the test runs it
        List<Runnable> io = new ArrayList<>();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io::add));

        user.settings().findPreference("mark_import_button_v3").performClick();
        user.confirm();
        assertFalse(io.isEmpty());
        for (Runnable work : new ArrayList<>(io)) work.run();
    }

    @Test
    public void importRunsInTheBackgroundAndReportsOnTheMainThread() throws Exception {
        runImport();
        String succeeded = user.app.getString(R.string.import_succeed);
        assertFalse(user.shows(succeeded));
        ShadowLooper.idleMainLooper();
        assertTrue(user.shows(succeeded));
    }

    @Test
    public void importFinishingAfterTheSettingsCloseReportsNothing() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        RxJavaHooks.setOnError(errors::add);
        runImport();
        user.back();
        assertEquals(List.of(), errors);
        assertFalse(user.shows(user.app.getString(R.string.import_succeed)));
    }
}
