/*
 * Reads chapters the way a user does, through UserSteps. A chapter opened from the table of
 * contents is turned by JavaScript interface calls, volume keys and a swipe, and every turn is
 * checked by waiting for text from the target chapter. Other tests save and offer a bookmark line,
 * and load a chapter the site no longer serves to get the error view. Each test starts from the
 * table of contents opened in @Before.
 */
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
    private UserSteps user;

    @Before
    public void openTableOfContents() {
        user = new UserSteps();
        user.openTableOfContents();
    }

    @Test
    public void chapterOpenedFromItsTableOfContentsIsShownAndGoesIntoHistory() {
        // read returns the chapter's fragment, which the JavaScript interface below is built on.
        ArticleFragment article = user.read("2", "星を割ると、中から小さな物語がこぼれ出た。");
        assertTrue(user.page().contains("最初の物語</h1>"));
        // The page is loaded with the chapter's own URL as its base, so relative links in it
        // resolve against the site.
        assertEquals("https://ncode.syosetu.com/n1001aa/2/", shadowOf(user.webView()).getLastLoadDataWithBaseURL().baseUrl);
        // Calling the bridge directly stands in for the page script calling pageNext.
        new ArticleJavaScriptInterface(article).pageNext();
        user.waitForPage("館長は言った");

        user.back();
        user.open(ListType.RECENT);
        // The recent list puts the newest first: chapter 3 was read after 2, so it is row 0.
        assertEquals("3", user.rows().get(0).title);
        assertEquals("2", user.rows().get(1).title);
    }

    @Test
    public void volumeKeysSwipeAndPageButtonsTurnTheChapter() {
        user.activity.config.putStringParam(UserConfigParam.SP_USE_VOLUME_BUTTON, "1");
        // The value is put into config first and reloadSettings then reads it; settle lets that
        // apply before the chapter opens.
        user.activity.reloadSettings();
        user.settle();
        ArticleFragment article = user.read("2", "星を割ると");

        user.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        user.waitForPage("館長は言った");
        // chapter 4 is past the list's first page: the chapter's own next link leads there
        new ArticleJavaScriptInterface(article).pageNext();
        user.waitForPage("港町では");
        // A drag from y 300 down to 600 pulls the page down from its top, which turns back from
        // chapter 4 to chapter 3.
        swipe(user.webView(), 300, 600);
        user.waitForPage("館長は言った");
        user.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        user.waitForPage("星を割ると");
        // pageBack from chapter 2 leads to chapter 1's text.
        new ArticleJavaScriptInterface(article).pageBack();
        user.waitForPage("朝の図書館は静かだった。");
    }

    @Test
    public void bookmarkLineIsOfferedOnReopeningAndSavedOnLeaving() {
        // the line an earlier visit saved, 40 percent down the chapter
        Item chapter = user.rows().get(1);
        DatabaseHelper db = DatabaseHelper.getInstance(user.activity);
        db.updateItemLine(chapter, 40);
        user.read("2", "星を割ると");
        // The bookmark offer appears only after the page has finished loading.
        user.pageFinished();
        View bookmark = user.article().requireView().findViewById(R.id.bookkmark);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        bookmark.performClick();
        assertEquals(View.GONE, bookmark.getVisibility());

        // the page here has no height, so the chapter is left at its top: line 0, and no jump
        // is offered on reopening
        user.back();
        assertEquals(0, (int) db.findItem(chapter).line);
        user.read("2", "星を割ると");
        user.pageFinished();
        assertEquals(View.GONE, user.article().requireView().findViewById(R.id.bookkmark).getVisibility());
    }

    @Test
    public void chapterGoneFromTheSiteShowsTheErrorWithBrowserAndReload() {
        // Works on a copy, so the list's own row keeps its title while "9" names a chapter that
        // does not load.
        Item gone = user.rows().get(0).copy();
        gone.title = "9";
        user.activity.dispatchAction(ActionID.VIEW_ARTICLE, gone);
        View root = user.article().requireView();
        // The error view appears only after the failed load, so the test waits for it.
        UserSteps.waitFor(() -> root.findViewById(R.id.message_view).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, root.findViewById(R.id.message_view).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.browser_button).getVisibility());
        // The reader's #aanovel page was never built for the missing chapter.
        assertFalse(user.page().contains("aanovel"));
        root.findViewById(R.id.reload_button).performClick();
        assertNotNull(shadowOf(user.webView()).getLastLoadData());
    }

    /** A drag from y0 to y1 and release; down the page from its top turns back a chapter. */
    private static void swipe(WebView web, int y0, int y1) {
        // All three events share the down time t, which makes them one gesture, with event times
        // 50 ms apart.
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y1, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
