/*
 * Follows the user's own lists through UserSteps: settings turn a mark slot on and name it, the
 * long-press menu and star button put works into slots, reading and the context menu fill and trim
 * the read history, and the author filter hides a blocked author's works. Most checks reread a
 * list by leaving and reopening it, so they see what was stored rather than rows still on screen.
 * The exit check reads through DataManager because the activity is finishing by then.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

/** The lists a user keeps: mark slots, read history and the author filter. */
@RunWith(RobolectricTestRunner.class)
public class MarkJobsTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    @Test
    public void slotShownAndNamedInSettingsTakesWorksAndKeepsItsOrder() {
        // Ticking sp_mark_show3 and naming slot 3 make the slot appear in the toolbar spinner
        // under that name once back on the main screen.
        PreferenceFragmentCompat settings = user.settings();
        ((CheckBoxPreference) settings.findPreference("sp_mark_show3")).performClick();
        UserSteps.choose(settings, "sp_mark_name3", "後で読む");
        user.back();
        assertTrue(user.spinner(entry -> entry.label).contains("後で読む"));

        user.open(ListType.NAROU_ARCHIVES);
        String first = user.titles().get(0);
        // The long-press menu labels slot 1 with the default mark text and an icon, and hides slot
        // 2, which was never turned on.
        user.longPress(0);
        assertEquals(user.app.getString(R.string.menu_mark), user.text(R.id.context_mark_text1));
        assertNotNull(((ImageView) user.activity.findViewById(R.id.context_mark_image1)).getDrawable());
        assertEquals(View.GONE, user.activity.findViewById(R.id.context_mark2).getVisibility());
        // Marks the first row into slot 1; back closes the menu.
        user.click(R.id.context_mark_image1);
        user.back();
        // Rows 0 and 1 go into slot 3 under its new name.
        for (int row = 0; row < 2; row++) {
            user.longPress(row);
            assertEquals("後で読む", user.text(R.id.context_mark_text3));
            user.click(R.id.context_mark_image3);
            user.back();
        }
        user.open(ListType.MARK3);
        List<String> byName = user.titles();
        assertEquals(2, byName.size());
        user.click(R.id.button_sort);
        assertEquals(user.app.getString(R.string.button_order), user.text(R.id.menu_title));
        RadioGroup orders = user.activity.findViewById(R.id.order_group);
        // The mark sort dialog offers six orders, name ascending first.
        assertEquals(6, orders.getChildCount());
        assertEquals(user.app.getString(R.string.mark__name_asc), ((TextView) orders.getChildAt(0)).getText());
        orders.check(101); // name, descending
        user.click(R.id.ok);
        // The descending order is the reverse of the order the slot first showed.
        Collections.reverse(byName);
        assertEquals(byName, user.titles());
        // Slot 1 keeps its own name-ascending order and its one work, and slot 3 still shows
        // descending, so each slot keeps its order.
        user.open(ListType.MARK1);
        assertEquals(List.of(first), user.titles());
        assertEquals(OrderType.NAME_ASC, user.current().orderType);
        user.open(ListType.MARK3);
        assertEquals(byName, user.titles());

        ((CheckBoxPreference) user.settings().findPreference("sp_mark_show3")).performClick();
        // With the box unticked, slot 3 leaves the spinner and the long-press menu.
        user.back();
        assertFalse(user.spinner(entry -> entry.label).contains("後で読む"));
        user.longPress(0);
        assertEquals(View.GONE, user.activity.findViewById(R.id.context_mark3).getVisibility());
    }

    @Test
    public void starMarksAWorkOfASiteListIntoSlotOneAndUnmarksItInItsSlot() {
        user.open(ListType.NAROU_ARCHIVES);
        String work = user.titles().get(0);
        // The star on a site list marks into slot 1; pressing it again in the slot list unmarks.
        user.press(0, R.id.item_mark);
        user.open(ListType.MARK1);
        assertEquals(List.of(work), user.titles());
        user.press(0, R.id.item_mark);
        // Leaving for the history list and coming back reloads slot 1 from storage.
        user.open(ListType.RECENT);
        user.open(ListType.MARK1);
        assertTrue(user.titles().isEmpty());
    }

    @Test
    public void readChaptersAreListedAndHistoryIsSetAndDeletedFromTheMenu() {
        user.open(ListType.NAROU_ARCHIVES);
        user.openWork(0);
        List<String> chapters = user.titles();
        // Reading chapter 0 puts it in history; set history then adds chapter 1 without reading
        // it.
        user.tap(0);
        user.back();
        user.press(1, R.id.item_more);
        user.click(R.id.context_menu_set_history);
        user.open(ListType.RECENT);
        // Compared as sets, since the history order is not checked.
        assertEquals(Set.of(chapters.get(0), chapters.get(1)), Set.copyOf(user.titles()));

        String deleted = user.titles().get(0);
        user.press(0, R.id.item_more);
        user.click(R.id.context_menu_delete_history);
        assertFalse(user.titles().contains(deleted));
        // Reopening the history list confirms the deletion was stored, leaving one chapter.
        user.open(ListType.MARK1);
        user.open(ListType.RECENT);
        assertEquals(1, user.titles().size());
        assertFalse(user.titles().contains(deleted));
    }

    @Test
    public void historyOlderThanTheSettingGoesOnExitWhileItsMarkStays() {
        user.open(ListType.NAROU_ARCHIVES);
        user.openWork(0);
        List<String> chapters = user.titles();
        // Reads chapters 0 to 2, then stars chapter 0, which is on screen as row 0.
        for (int row = 0; row < 3; row++) {
            user.tap(row);
            user.back();
        }
        user.press(0, R.id.item_mark);
        for (int row = 0; row < 2; row++) {
            // Back-dates chapters 0 and 1 by two days, 2 × 86,400,000 ms = 172,800,000 ms, so they
            // are older than the one-day setting chosen next; chapter 2 keeps its current date.
            DatabaseHelper.getInstance(user.app).getWritableDatabase().execSQL("UPDATE cache SET access_date = ? WHERE name = ?",
                    new Object[] {System.currentTimeMillis() - 2 * 86400000L, chapters.get(row)});
        }
        UserSteps.choose(user.settings(), UserConfigParam.SP_DELETE_HISTORY.name, "1");
        user.back();
        // Backs out until the activity finishes, at most eight presses so the loop cannot run on.
        for (int press = 0; press < 8 && !user.activity.isFinishing(); press++) user.back();

        assertTrue(user.activity.isFinishing());
        // Only chapter 2 survives in history, while chapter 0 stays in slot 1 though its history
        // entry went.
        assertEquals(List.of(chapters.get(2)), titles(ListType.RECENT));
        assertEquals(List.of(chapters.get(0)), titles(ListType.MARK1));
    }

    @Test
    public void blockedAuthorIsHiddenListedInSettingsAndShownAgainWhenUnblocked() {
        user.open(ListType.HAMELN_ARCHIVES);
        List<String> all = user.titles();
        Item work = user.rows().get(0);
        user.press(0, R.id.item_more);
        // Blocks the author of the first Hameln row.
        user.click(R.id.context_menu_block_by_author);
        user.open(ListType.MARK1);
        user.open(ListType.HAMELN_ARCHIVES);
        assertFalse(user.titles().contains(work.link));
        // Exactly the first row is hidden after reopening, and the filtered label counts one.
        assertEquals(all.subList(1, all.size()), user.titles());
        TextView filtered = user.activity.findViewById(R.id.list_filterd);
        assertEquals(user.app.getString(R.string.title_filterd) + " : 1", filtered.getText().toString());

        user.settings().findPreference("author_filter_button").performClick();
        ListView authors = user.top().requireView().findViewById(R.id.list);
        // Builds the first author row straight from the adapter; its remove button empties the
        // filter list, and back shows every work again.
        View author = authors.getAdapter().getView(0, null, authors);
        assertTrue(((TextView) author.findViewById(R.id.item_name)).getText().toString().contains(work.authorName));
        author.findViewById(R.id.button_author_filter_remove).performClick();
        assertEquals(0, authors.getAdapter().getCount());
        user.back();
        assertEquals(all, user.titles());
    }

    /**
     * Loads a list straight through DataManager, without the screen, and returns each row's link,
     * which these lists show as the title.
     */
    private List<String> titles(ListType type) {
        List<String> titles = new ArrayList<>();
        for (Item item : new DataManager(user.app).loadItemList(new Item(type)).items) titles.add(item.link);
        return titles;
    }
}
