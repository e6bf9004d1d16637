package net.r401.makimaru3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.index.IndexFragment;

/**
 * MainActivity driven as a user drives it: lists from the toolbar spinner, rows tapped, the
 * chapter read from what its ArticleView was given. The sites come from the stand-in.
 */
final class ReaderSteps {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    ReaderSteps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.closeOverlay(); // the notice of a first install
        waitFor(() -> !loading());
    }

    void openFromSpinner(ListType type) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ToolbarItem) spinner.getItemAtPosition(i)).item.listType == type) spinner.setSelection(i);
        }
        waitFor(() -> index().getCurrentItem().listType == type && !loading());
    }

    /** The Narou work n1001aa's table of contents: chapters 1 to 3 on its first page. */
    void openTableOfContents() {
        openFromSpinner(ListType.NAROU_ARCHIVES);
        tap("n1001aa");
    }

    /** Taps the row of a work or chapter code; a site list's first tap may only show the site. */
    void tap(String code) {
        IndexFragment shown = index();
        for (int i = 0; i < 2 && index() == shown && article() == null; i++) {
            ListView list = list();
            int row = list.getHeaderViewsCount();
            while (!row(row).title.equals(code)) row++;
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
            ShadowLooper.idleMainLooper();
        }
        waitFor(() -> !loading());
    }

    /** Opens a chapter of the table of contents and waits for its text. */
    ArticleFragment read(String chapter, String text) {
        tap(chapter);
        shows(text);
        return article();
    }

    /** Waits until the open chapter's page holds the text. */
    void shows(String text) {
        waitFor(() -> page().contains(text));
        assertTrue(text, page().contains(text));
    }

    List<Item> rows() {
        List<Item> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Item) rows.add((Item) adapter.getItem(i));
        }
        return rows;
    }

    private Item row(int position) {
        Object row = list().getAdapter().getItem(position);
        return row instanceof Item ? (Item) row : new Item();
    }

    ListView list() {
        return index().requireView().findViewById(R.id.list);
    }

    IndexFragment index() {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    ArticleFragment article() {
        return (ArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("article");
    }

    WebView webView() {
        return article().requireView().findViewById(R.id.webview);
    }

    /** The page the open chapter last gave its ArticleView, or "". */
    String page() {
        if (article() == null || article().getView() == null) return "";
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView()).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** What the WebView reports once it has drawn the page. */
    void pageFinished() {
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "");
        ShadowLooper.idleMainLooper();
    }

    boolean loading() {
        return activity.findViewById(R.id.main_progress).getVisibility() == android.view.View.VISIBLE;
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier done) {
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
