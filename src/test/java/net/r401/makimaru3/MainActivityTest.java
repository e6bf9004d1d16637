package net.r401.makimaru3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.index.IndexFragment;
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
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void openApp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.closeOverlay(); // the notice of a first install
        waitFor(() -> !loading());
    }

    @Test
    public void spinnerOpensASiteList() {
        openFromSpinner(ListType.NAROU_ARCHIVES);
        assertFalse(rows().isEmpty());
    }

    @Test
    public void listRowOpensItsChapter() throws Exception {
        File file = new File(PathFormat.getDownloadBasePath(activity), "chapter1.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "第一話の本文".getBytes(UTF_8));
        openFromSpinner(ListType.DIRECTORY);
        int row = 0;
        while (!rows().get(row).link.equals("chapter1.txt")) row++;
        shadowOf(list()).performItemClick(row);
        ArticleFragment article = (ArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("article");
        assertNotNull(article);
        WebView web = article.requireView().findViewById(R.id.webview);
        waitFor(() -> loaded(web).contains("第一話の本文"));
        assertTrue(loaded(web).contains("第一話の本文"));
    }

    @Test
    public void markFromTheMarkMenuShowsInItsList() {
        openFromSpinner(ListType.NAROU_ARCHIVES);
        Item work = rows().get(0);
        ListView list = list();
        int row = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        activity.findViewById(R.id.context_mark_image1).performClick();
        openFromSpinner(ListType.MARK1);
        assertTrue(rows().stream().anyMatch(r -> r.link.equals(work.link)));
    }

    @Test
    public void downloadFromTheContextMenuQueuesAndRunsTheService() {
        openFromSpinner(ListType.NAROU_ARCHIVES);
        activity.dispatchAction(ActionID.CONTEXT_MENU_OPEN, rows().get(0));
        activity.findViewById(R.id.context_menu_download_archive).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadArchivesService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadArchivesService.class, started).create().handleIntent();
        Queue queue = DatabaseHelper.getInstance(activity).getQueues().get(0);
        assertEquals(QueueType.DOWNLOAD_ARCHIVES, queue.type);
        assertEquals(QueueStatus.SUCCESS, queue.status);
        assertTrue(new File(queue.itemId).list().length > 0);
    }

    @Test
    public void updateCheckOfTheMarkListRunsFromTheMenu() {
        openFromSpinner(ListType.NAROU_ARCHIVES);
        DatabaseHelper.getInstance(activity).updateItemMark(rows().get(0), ListType.MARK1);
        openFromSpinner(ListType.MARK1);
        shadowOf(activity).clickMenuItem(R.id.menu_main_update_check);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UpdateCheckerService.class, started).create().handleIntent();
        Queue queue = DatabaseHelper.getInstance(activity).getQueues().get(0);
        assertEquals(QueueType.UPDATE_CHECKER_MARK, queue.type);
        assertEquals(ListType.MARK1.getCode(), queue.step);
        assertEquals(QueueStatus.SUCCESS, queue.status);
    }

    @Test
    public void backClosesTheOverlayThenReturnsToThePreviousList() {
        ListType start = index().getCurrentItem().listType;
        openFromSpinner(ListType.DIRECTORY);
        shadowOf(activity).clickMenuItem(R.id.menu_main_downloads);
        assertTrue(hasOverlay());
        activity.onBackPressed();
        assertFalse(hasOverlay());
        assertEquals(ListType.DIRECTORY, index().getCurrentItem().listType);
        activity.onBackPressed();
        waitFor(() -> !loading());
        assertEquals(start, index().getCurrentItem().listType);
    }

    private void openFromSpinner(ListType type) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ToolbarItem) spinner.getItemAtPosition(i)).item.listType == type) spinner.setSelection(i);
        }
        waitFor(() -> index().getCurrentItem().listType == type && !loading());
        assertEquals(type, index().getCurrentItem().listType);
    }

    private boolean loading() {
        return activity.findViewById(R.id.main_progress).getVisibility() == View.VISIBLE;
    }

    private boolean hasOverlay() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.overlay_container) return true;
        }
        return false;
    }

    private IndexFragment index() {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    private ListView list() {
        return index().requireView().findViewById(R.id.list);
    }

    private List<Item> rows() {
        List<Item> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Item) rows.add((Item) adapter.getItem(i));
        }
        return rows;
    }

    private static String loaded(WebView web) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
