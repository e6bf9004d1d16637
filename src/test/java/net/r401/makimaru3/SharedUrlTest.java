/*
 * Shows that a site URL lists the work it names, whether it is shared to the app with ACTION_SEND
 * or typed into the search dialog. A shared chapter URL offers to open it as a serial or as a
 * short work, and a share replaces a chapter that the previous session left open. A list reached
 * this way belongs to the URL's site, so its archive button leads to that site's list.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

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
        // The share intent becomes the intent the activity is launched with.
        UserSteps user = new UserSteps(share);
        user.activity.closeOverlay();
        // The shared URL is offered as two rows, to open it as a serial or as a short work.
        assertEquals("連載として開く 短編として開く", String.join(" ", user.titles()));

        user.tap(user.titles().indexOf("連載として開く"));
        assertEquals(ListType.NAROU_SERIES, user.current().listType);
        // Serial rows join the chapter heading and the episode title with three spaces.
        assertEquals("第一章 星の司書   見習いの朝", user.titles().get(0));
    }

    /** A share opens the URL's list even when the last session left a chapter open. */
    @Test
    public void shareAfterAnOpenChapterListsTheUrlWithNoChapterOverIt() {
        UserSteps.leaveChapterOpen();

        UserSteps user = new UserSteps(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://kakuyomu.jp/works/1177354054880000001"));
        // The list loads after launch, so the test waits for rows before reading codes.
        UserSteps.waitFor(() -> !user.rows().isEmpty());
        assertEquals("1177354054880000001", user.codes().get(0));
        assertNull(user.article());
    }

    /** The list of a URL belongs to the URL's site, so its buttons lead to that site's lists. */
    @Test
    public void typedAkatsukiUrlLeadsToAkatsukiLists() {
        UserSteps user = new UserSteps();
        user.menu(R.id.menu_main_search);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The search dialog's custom frame holds the EditText as its first child.
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("https://www.akatsuki-novels.com/stories/index/novel_id~201");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserSteps.waitFor(() -> !user.rows().isEmpty());
        assertEquals("201", user.codes().get(0));

        user.click(R.id.button_archives);
        UserSteps.waitFor(() -> user.current().listType == ListType.AKATSUKI_ARCHIVES && !user.rows().isEmpty());
        assertEquals(ListType.AKATSUKI_ARCHIVES, user.current().listType);
        // Every row must come from the same site as the archive list type.
        assertTrue(user.rows().stream().allMatch(r -> r.listType.getSiteCode() == ListType.AKATSUKI_ARCHIVES.getSiteCode()));
    }
}
