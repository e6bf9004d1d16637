/*
 * Drives a list row's context menu the way a user does, through UserSteps: setup opens the Narou
 * archive list, choose opens the first row's more menu and taps one entry, and each result is read
 * back from the clipboard, from the next activity the app started, or from the list shown
 * afterwards. Steps run in sequence within a test, so every check depends on the screen the
 * previous step left, and started and clipboard each read only the latest effect, which lets one
 * test chain several entries.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.model.ListType;

/** The context menu a list row's more button opens, for the Narou work n1001aa by user 1001. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuActionsTest {
    /**
     * The work's page address, expected verbatim in the copied text, the browser intent's data,
     * the shared text and the bug-report body.
     */
    private static final String URL = "https://ncode.syosetu.com/n1001aa/?p=1";
    private UserSteps user;

    @Before
    public void openNarouList() {
        user = new UserSteps();
        user.open(ListType.NAROU_ARCHIVES);
    }

    /** Opens the menu of the list's first work and taps an entry. */
    private void choose(int entry) {
        user.press(0, R.id.item_more);
        user.click(entry);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns from the shadow's record, so each
        // call yields the activity started after the previous call.
        return shadowOf(user.activity).getNextStartedActivity();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) user.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so after consecutive copy entries it sees only
        // the latest copy.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void entriesHandTheWorkToClipboardBrowserShareAndMail() {
        choose(R.id.context_menu_copy_title);
        assertEquals("星降る丘の図書館", clipboard());
        choose(R.id.context_menu_copy_url);
        assertEquals(URL, clipboard());
        choose(R.id.context_menu_share_browser);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(URL, browser.getDataString());
        choose(R.id.context_menu_share_app);
        // The shared text is the title, a spaced bar and the URL.
        assertEquals("星降る丘の図書館 | " + URL, started().getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.context_menu_bugreport);
        Intent mail = started();
        // The mail carries only the bare mailto: scheme as data; the work's URL goes into the
        // body.
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
        choose(R.id.context_menu_author_notes);
        // The author-notes page is built from the author's user id, 1001 here.
        assertEquals("https://mypage.syosetu.com/mypageblog/list/userid/1001/", started().getDataString());
    }

    @Test
    public void authorTagAndAuthorNameEntriesOpenTheirLists() {
        choose(R.id.context_menu_search_by_author);
        // Author 1001 has two works, so the author list shows n1001aa and n1002aa.
        assertEquals(Arrays.asList("n1001aa", "n1002aa"), user.codes());
        assertEquals(ListType.NAROU_AUTHOR, user.current().listType);

        // Back returns to the archive list, so the next choose acts on its first row again.
        user.back();
        choose(R.id.context_menu_search_by_tag_name1);
        ListView tags = user.activity.findViewById(R.id.context_menu_search_listview);
        // Scans the tag list for 図書館; the loop has no bound, so that tag must be among the rows.
        int tag = 0;
        while (!tags.getItemAtPosition(tag).equals("図書館")) tag++;
        shadowOf(tags).performItemClick(tag);
        // The tag click goes through the shadow rather than a UserSteps helper, so settle is
        // called before the list is read.
        user.settle();
        assertEquals(Arrays.asList("n1001aa"), user.codes());
        assertEquals("図書館", user.current().searchWord);

        // Arcadia lists give an author's name but no id: the menu searches the site by the name
        user.activity.config.putBooleanParam(UserConfigParam.SP_SITE_40, true);
        // Runs after the site is enabled so the toolbar spinner is rebuilt with it before open
        // asks for the Arcadia list.
        user.activity.initToolbarSpinner();
        user.open(ListType.ARCADIA_ARCHIVES);
        choose(R.id.context_menu_search_by_author_name);
        assertEquals(Arrays.asList("30002"), user.codes());
        assertEquals("とある投稿者", user.current().searchWord);
    }
}
