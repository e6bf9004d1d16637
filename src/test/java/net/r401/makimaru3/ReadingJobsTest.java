package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.article.ArticleJavaScriptInterface;

/** Reading a chapter opened from a table of contents, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    private ReaderSteps app;

    @Before
    public void openApp() {
        app = new ReaderSteps();
        app.openTableOfContents();
    }

    @Test
    public void chapterOpenedFromItsTableOfContentsIsShownAndGoesIntoHistory() {
        ArticleFragment article = app.read("2", "星を割ると、中から小さな物語がこぼれ出た。");
        assertTrue(app.page().contains("最初の物語</h1>"));
        assertEquals("https://ncode.syosetu.com/n1001aa/2/", shadowOf(app.webView()).getLastLoadDataWithBaseURL().baseUrl);
        new ArticleJavaScriptInterface(article).pageNext();
        app.shows("館長は言った");

        app.activity.onBackPressed();
        app.openFromSpinner(ListType.RECENT);
        assertEquals("3", app.rows().get(0).title);
        assertEquals("2", app.rows().get(1).title);
    }

    @Test
    public void volumeKeysSwipeAndPageButtonsTurnTheChapter() {
        app.activity.config.putStringParam(UserConfigParam.SP_USE_VOLUME_BUTTON, "1");
        app.activity.reloadSettings();
        ReaderSteps.waitFor(() -> !app.loading());
        ArticleFragment article = app.read("2", "星を割ると");

        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        app.shows("館長は言った");
        // chapter 4 is past the list's first page: the chapter's own next link leads there
        new ArticleJavaScriptInterface(article).pageNext();
        app.shows("港町では");
        swipe(app.webView(), 300, 600);
        app.shows("館長は言った");
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        app.shows("星を割ると");
        new ArticleJavaScriptInterface(article).pageBack();
        app.shows("朝の図書館は静かだった。");
    }

    @Test
    public void bookmarkLineIsOfferedOnReopeningAndSavedOnLeaving() {
        // the line an earlier visit saved, 40 percent down the chapter
        Item chapter = app.rows().get(1);
        DatabaseHelper db = DatabaseHelper.getInstance(app.activity);
        db.updateItemLine(chapter, 40);
        app.read("2", "星を割ると");
        app.pageFinished();
        View bookmark = app.article().requireView().findViewById(R.id.bookkmark);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        bookmark.performClick();
        assertEquals(View.GONE, bookmark.getVisibility());

        // the page here has no height, so the chapter is left at its top: line 0, and no jump
        // is offered on reopening
        app.activity.onBackPressed();
        assertEquals(0, (int) db.findItem(chapter).parentType);
        app.read("2", "星を割ると");
        app.pageFinished();
        assertEquals(View.GONE, app.article().requireView().findViewById(R.id.bookkmark).getVisibility());
    }

    @Test
    public void chapterGoneFromTheSiteShowsTheErrorWithBrowserAndReload() {
        Item gone = app.rows().get(0).copy();
        gone.title = "9";
        app.activity.dispatchAction(ActionID.VIEW_ARTICLE, gone);
        View root = app.article().requireView();
        ReaderSteps.waitFor(() -> root.findViewById(R.id.message_view).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, root.findViewById(R.id.message_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.browser_button).getVisibility());
        assertFalse(app.page().contains("aanovel"));
        root.findViewById(R.id.reload_button).performClick();
        assertNotNull(shadowOf(app.webView()).getLastLoadData());
    }

    /** A drag from y0 to y1 and release; down the page from its top turns back a chapter. */
    private static void swipe(WebView web, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y1, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
