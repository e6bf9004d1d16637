package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.r401.makimaru3.data.model.ListType;

/**
 * A site URL shared to the app, or typed as the search word, lists the work it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedUrlTest {
    @Test
    public void sharedUrlListsTheWorkAndOpensItsChapters() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "星降る丘の図書館 https://ncode.syosetu.com/n1001aa/");
        MainActivity activity = Launch.app(share).get();
        activity.closeOverlay();
        assertEquals("連載として開く 短編として開く", links(activity));

        Launch.tap(activity, "連載として開く");
        assertEquals(ListType.NAROU_SERIES, Launch.index(activity).getCurrentItem().listType);
        assertEquals("第一章 星の司書   見習いの朝", Launch.rows(activity).get(0).link);
    }

    /** The list of a URL belongs to the URL's site, so its buttons lead to that site's lists. */
    @Test
    public void typedAkatsukiUrlLeadsToAkatsukiLists() {
        MainActivity activity = Launch.app();
        activity.closeOverlay();
        shadowOf(activity).clickMenuItem(R.id.menu_main_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("https://www.akatsuki-novels.com/stories/index/novel_id~201");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.waitFor(() -> !Launch.rows(activity).isEmpty());
        assertEquals("201", Launch.rows(activity).get(0).title);

        Launch.index(activity).requireView().findViewById(R.id.button_archives).performClick();
        Launch.waitFor(() -> Launch.index(activity).getCurrentItem().listType == ListType.AKATSUKI_ARCHIVES
                && !Launch.rows(activity).isEmpty());
        assertEquals(ListType.AKATSUKI_ARCHIVES, Launch.index(activity).getCurrentItem().listType);
        assertTrue(Launch.rows(activity).stream().allMatch(r -> r.listType.getSiteCode() == ListType.AKATSUKI_ARCHIVES.getSiteCode()));
    }

    private static String links(MainActivity activity) {
        return Launch.rows(activity).stream().map(r -> r.link).collect(Collectors.joining(" "));
    }
}
