package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.config.MessageFragment;

/**
 * The start: the start list, the toolbar spinner, the notice after an install or update, and the
 * last list or chapter brought back on the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Test
    public void firstLaunchShowsTheNoticeOverTheMarkListWithTheSpinner() {
        MainActivity activity = Launch.app();
        assertTrue(notice(activity));
        assertEquals(ListType.MARK1, Launch.index(activity).getCurrentItem().listType);
        assertEquals(List.of(ListType.MARK1, ListType.RECENT, ListType.DIRECTORY, ListType.NAROU_ARCHIVES,
                ListType.HAMELN_ARCHIVES), spinner(activity));

        activity.findViewById(R.id.ok).performClick();
        Launch.waitFor(() -> !notice(activity));
        assertTrue(!notice(activity));
    }

    @Test
    public void settingsChooseTheStartListAndTheSpinnerAndAnUpdateShowsTheNotice() {
        Launch.prefs().edit().putInt(UserConfigParam.SP1_INIT_VERSION.name, 0)
                .putString(UserConfigParam.SP_INDEX_START_BASE.name, String.valueOf(ListType.DIRECTORY.getCode()))
                .putBoolean(UserConfigParam.SP_MARK3_SHOW.name, true).putString(UserConfigParam.SP_MARK3_NAME.name, "あとで")
                .putBoolean(UserConfigParam.SP_SITE_2.name, false).putBoolean(UserConfigParam.SP_SITE_30.name, true).commit();
        MainActivity activity = Launch.app();
        assertTrue(notice(activity));
        assertEquals(ListType.DIRECTORY, Launch.index(activity).getCurrentItem().listType);
        assertEquals(List.of(ListType.MARK1, ListType.MARK3, ListType.RECENT, ListType.DIRECTORY,
                ListType.NAROU_ARCHIVES, ListType.KAKUYOMU_ARCHIVES), spinner(activity));
        assertEquals("あとで", ((ToolbarItem) ((Spinner) activity.findViewById(R.id.toolbar_spinner)).getItemAtPosition(1)).label);
    }

    @Test
    public void nextLaunchBringsBackTheLastListAndChapter() {
        Item work = new Item(ListType.NAROU_SERIES, "星降る丘の図書館");
        work.title = "n1001aa";
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).updateItemMark(work, ListType.MARK1);
        MainActivity first = Launch.app();
        first.closeOverlay();
        Launch.tap(first, "星降る丘の図書館");
        Launch.tap(first, "第一章 星の司書   最初の物語");
        assertNotNull(article(first));

        MainActivity next = Launch.app();
        assertEquals(ListType.NAROU_SERIES, Launch.index(next).getCurrentItem().listType);
        assertEquals("n1001aa", Launch.index(next).getCurrentItem().title);
        assertEquals("2", article(next).requireArguments().<Item>getParcelable("item").title);
        next.closeOverlay();

        MainActivity third = Launch.app();
        assertNull(article(third));
    }

    private static boolean notice(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageFragment);
    }

    private static ArticleFragment article(MainActivity activity) {
        return (ArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("article");
    }

    private static List<ListType> spinner(MainActivity activity) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        List<ListType> types = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) types.add(((ToolbarItem) spinner.getItemAtPosition(i)).item.listType);
        return types;
    }
}
