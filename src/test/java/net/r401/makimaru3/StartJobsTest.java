/*
 * Drives the app at launch through UserSteps and checks what it shows first: which list opens,
 * which lists the toolbar spinner offers and in what order, whether the notice (a MessageFragment)
 * covers the screen, and which list and chapter a new launch restores. Each test writes its
 * preferences or earlier session before UserSteps.launch builds the activity, because the launch
 * reads them.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.config.MessageFragment;

/**
 * The start: the start list, the toolbar spinner, the notice after an install or update, and the
 * last list or chapter brought back on the next launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Test
    public void firstLaunchShowsTheNoticeOverTheMarkListWithTheSpinner() {
        // launch() leaves the notice of a first install open, unlike the no-argument constructor,
        // so the notice can be checked here.
        UserSteps user = UserSteps.launch();
        assertTrue(notice(user));
        assertEquals(ListType.MARK1, user.current().listType);
        // With default preferences the spinner holds these five lists in this order, with no MARK3
        // and no Kakuyomu archives.
        assertEquals(List.of(ListType.MARK1, ListType.RECENT, ListType.DIRECTORY, ListType.NAROU_ARCHIVES,
                ListType.HAMELN_ARCHIVES), user.spinner(entry -> entry.item.listType));

        user.activity.findViewById(R.id.ok).performClick();
        // The notice may close only after the main looper runs, so waitFor polls until no
        // MessageFragment remains.
        UserSteps.waitFor(() -> !notice(user));
        assertTrue(!notice(user));
    }

    @Test
    public void settingsChooseTheStartListAndTheSpinnerAndAnUpdateShowsTheNotice() {
        // An init version of 0 makes the launch look like an update, so the notice shows; the
        // start list is stored as DIRECTORY's code in string form, and commit writes it before the
        // launch reads it.
        UserSteps.prefs().edit().putInt(UserConfigParam.SP1_INIT_VERSION.name, 0)
                .putString(UserConfigParam.SP_INDEX_START_BASE.name, String.valueOf(ListType.DIRECTORY.getCode()))
                .putBoolean(UserConfigParam.SP_MARK3_SHOW.name, true).putString(UserConfigParam.SP_MARK3_NAME.name, "あとで")
                .putBoolean(UserConfigParam.SP_SITE_2.name, false).putBoolean(UserConfigParam.SP_SITE_30.name, true).commit();
        UserSteps user = UserSteps.launch();
        assertTrue(notice(user));
        assertEquals(ListType.DIRECTORY, user.current().listType);
        // The spinner shows the settings above: MARK3 follows MARK1, Hameln archives are gone and
        // Kakuyomu archives are added.
        assertEquals(List.of(ListType.MARK1, ListType.MARK3, ListType.RECENT, ListType.DIRECTORY,
                ListType.NAROU_ARCHIVES, ListType.KAKUYOMU_ARCHIVES), user.spinner(entry -> entry.item.listType));
        // Index 1 is the MARK3 entry, labelled with the stored name.
        assertEquals("あとで", user.spinner(entry -> entry.label).get(1));
    }

    @Test
    public void nextLaunchBringsBackTheLastListAndChapter() {
        // One session marks n1001aa in MARK1 and leaves its first chapter open.
        UserSteps.leaveChapterOpen();

        UserSteps next = UserSteps.launch();
        // The restored list is the work's table of contents, a NAROU_SERIES item whose title holds
        // the work code.
        assertEquals(ListType.NAROU_SERIES, next.current().listType);
        assertEquals("n1001aa", next.current().title);
        assertEquals("2", next.article().requireArguments().<Item>getParcelable("item").title);
        // Closing the chapter here is what makes the following launch restore no "article"
        // fragment.
        next.activity.closeOverlay();

        assertNull(UserSteps.launch().article());
    }

    /**
     * True while any MessageFragment is attached to the activity's fragment manager.
     */
    private static boolean notice(UserSteps user) {
        return user.activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageFragment);
    }
}
