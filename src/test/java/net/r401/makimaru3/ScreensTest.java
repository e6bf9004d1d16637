/*
 * Opens one screen at a time inside a launched MainActivity, using UserSteps.launch and user.add,
 * and checks the views its layout brings. The checks cover the empty messages of the mark list,
 * download queue and author filter, the rows of the context menu, the defaults and titles of the
 * settings preferences, and a message dialog that is restored after recreate. After each test the
 * controller takes the activity through pause, stop and destroy, so no activity carries into the
 * next test.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.r401.android.activity.MessageDialogFragment;

import net.r401.android.view.PanelButton;
import net.r401.android.view.ScrollListView;
import net.r401.android.view.TextButton;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.config.AuthorFilterFragment;
import net.r401.makimaru3.fragment.config.ConfigFragment;
import net.r401.makimaru3.fragment.config.DownloadListFragment;
import net.r401.makimaru3.fragment.index.ContextMenuFragment;
import net.r401.makimaru3.fragment.index.IndexFragment;

/** Each screen opens with its layout, in MainActivity as the app hosts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private UserSteps user;

    @Before
    public void start() {
        user = UserSteps.launch();
    }

    @After
    public void stop() {
        // Ends the lifecycle in the order Android requires, so the next test starts with no live
        // activity.
        user.controller.pause().stop().destroy();
    }

    @Test
    public void markListShowsItsEmptyMessageAndToolbar() {
        // add returns the root view of the fragment it attached.
        View root = user.add(IndexFragment.newInstance(new Item(ListType.MARK1, "お気に入り")));
        // The list loads asynchronously, so the empty message only shows once loading is over.
        UserSteps.waitFor(() -> root.findViewById(R.id.message_view).getVisibility() == View.VISIBLE);

        assertEquals(user.app.getString(R.string.mess_title_no_item_mark), user.text(R.id.message_title));
        // Checking for the custom view classes proves the layout inflated them and not plain
        // platform views.
        assertTrue(root.findViewById(R.id.list) instanceof ScrollListView);
        assertTrue(root.findViewById(R.id.button_sort) instanceof PanelButton);
    }

    @Test
    public void contextMenuShowsTheRowsForAnAuthorsWork() {
        Item item = new Item(ListType.NAROU_ARCHIVE, "一話");
        item.authorId = "著者";
        item.authorName = "123";
        View root = user.add(ContextMenuFragment.newInstance(item, true, false));

        assertEquals("一話", user.text(R.id.context_menu_title));
        // An item with its author fields filled shows the block and search-by-author rows; with
        // these flags the set-history row stays hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.context_menu_block_by_author).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.context_menu_search_by_author0).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.context_menu_set_history).getVisibility());
    }

    @Test
    public void emptyDownloadQueueShowsItsMessage() {
        View root = user.add(DownloadListFragment.newInstance());

        assertEquals(user.app.getString(R.string.mess_title_no_item_queue), user.text(R.id.message_title));
        // With nothing queued and no download running, the status line reads inactive.
        assertEquals(user.app.getString(R.string.queue_inactive), user.text(R.id.service_status));
        assertTrue(root.findViewById(R.id.button_resume_queue) instanceof TextButton);
    }

    @Test
    public void emptyAuthorFilterShowsItsMessage() {
        user.add(AuthorFilterFragment.newInstance());

        assertEquals(user.app.getString(R.string.mess_title_no_item_author), user.text(R.id.message_title));
    }

    @Test
    public void settingsListTheirPreferencesWithTitlesAndDefaults() {
        ConfigFragment fragment = ConfigFragment.newInstance();
        user.add(fragment);

        ListPreference theme = fragment.findPreference(UserConfigParam.SP_THEME_INDEX.name);
        // With nothing stored, the theme list falls back to its default value "0".
        assertEquals("0", theme.getValue());
        assertEquals(user.app.getString(R.string.sp_theme_index), theme.getTitle().toString());
        assertEquals(user.app.getString(R.string.sp_mark_name2_title),
                fragment.findPreference(UserConfigParam.SP_MARK2_NAME.name).getTitle().toString());
        // This preference is looked up by its raw key because it has no UserConfigParam.
        assertNotNull(fragment.findPreference("mark_import_button_v2"));
    }

    /** The message dialog shows its text again when the device turns and the screen is rebuilt. */
    @Test
    public void messageDialogKeepsItsTextWhenRecreated() {
        new MessageDialogFragment().setMessageResId(R.string.mess_title_no_item_mark).showIn(user.activity);
        // showIn commits a fragment transaction, so idling attaches the dialog before the activity
        // is recreated.
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity as a rotation does, and the dialog comes back from saved
        // state under the tag "message_dialog".
        MainActivity turned = user.controller.recreate().get();
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("message_dialog");
        // android.R.id.message is the platform dialog's message view, where the restored text must
        // show.
        TextView message = dialog.getDialog().findViewById(android.R.id.message);

        assertEquals(user.app.getString(R.string.mess_title_no_item_mark), message.getText().toString());
    }
}
