package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

/** The context menu a list row's more button opens, for the Narou work n1001aa by user 1001. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuActionsTest {
    private static final String URL = "https://ncode.syosetu.com/n1001aa/?p=1";
    private ReaderSteps app;

    @Before
    public void openNarouList() {
        app = new ReaderSteps();
        app.openFromSpinner(ListType.NAROU_ARCHIVES);
    }

    /** Opens the menu of the list's first work and taps an entry. */
    private void choose(int entry) {
        ListView list = app.list();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_more).performClick();
        app.activity.findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent started() {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private List<String> shownList() {
        ReaderSteps.waitFor(() -> !app.loading());
        List<String> codes = new ArrayList<>();
        for (Item row : app.rows()) codes.add(row.title);
        return codes;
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
        assertEquals("星降る丘の図書館 | " + URL, started().getStringExtra(Intent.EXTRA_TEXT));
        choose(R.id.context_menu_bugreport);
        Intent mail = started();
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(URL));
        choose(R.id.context_menu_author_notes);
        assertEquals("https://mypage.syosetu.com/mypageblog/list/userid/1001/", started().getDataString());
    }

    @Test
    public void authorTagAndAuthorNameEntriesOpenTheirLists() {
        choose(R.id.context_menu_search_by_author);
        assertEquals(Arrays.asList("n1001aa", "n1002aa"), shownList());
        assertEquals(ListType.NAROU_AUTHOR, app.index().getCurrentItem().listType);

        app.activity.onBackPressed();
        shownList();
        choose(R.id.context_menu_search_by_tag_name1);
        ListView tags = app.activity.findViewById(R.id.context_menu_search_listview);
        int tag = 0;
        while (!tags.getItemAtPosition(tag).equals("図書館")) tag++;
        shadowOf(tags).performItemClick(tag);
        assertEquals(Arrays.asList("n1001aa"), shownList());
        assertEquals("図書館", app.index().getCurrentItem().note);

        // Arcadia lists give an author's name but no id: the menu searches the site by the name
        app.activity.config.putBooleanParam(UserConfigParam.SP_SITE_40, true);
        app.activity.initToolbarSpinner();
        app.openFromSpinner(ListType.ARCADIA_ARCHIVES);
        choose(R.id.context_menu_search_by_author_name);
        assertEquals(Arrays.asList("30002"), shownList());
        assertEquals("とある投稿者", app.index().getCurrentItem().note);
    }
}
