/*
 * Checks how MainActivity joins its parts as a user meets them: a downloaded text file in the
 * directory list opens in the article screen, and back first removes an overlay fragment before it
 * leaves the current list.
 */
package net.r401.makimaru3;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.r401.android.view.ArticleView;
import net.r401.android.view.ImageButton;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.ListType;

/**
 * The joins MainActivity makes, run as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    @Test
    public void downloadedFileRowOpensItsChapterInTheArticleView() throws Exception {
        // A plain text file written under the download base path, so the directory list shows it
        // by name.
        File file = new File(PathFormat.getDownloadBasePath(user.activity), "chapter1.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "第一話の本文".getBytes(UTF_8));
        user.open(ListType.DIRECTORY);
        // Taps the row found by title rather than by position, so the row's place in the list does
        // not matter.
        user.tap(user.titles().indexOf("chapter1.txt"));
        assertNotNull(user.article());
        // Waits until the page holds the file's text, so the view checks run on the loaded
        // chapter.
        user.waitForPage("第一話の本文");
        assertTrue(user.webView() instanceof ArticleView);
        assertTrue(user.article().requireView().findViewById(R.id.button_back) instanceof ImageButton);
    }

    @Test
    public void backClosesTheOverlayThenReturnsToThePreviousList() {
        ListType start = user.current().listType;
        user.open(ListType.DIRECTORY);
        // The downloads screen opens in the overlay container on top of the directory list.
        user.menu(R.id.menu_main_downloads);
        assertTrue(hasOverlay());
        // The activity's own back handling closes only the overlay; the directory list stays
        // current.
        user.activity.onBackPressed();
        assertFalse(hasOverlay());
        assertEquals(ListType.DIRECTORY, user.current().listType);
        // A second back leaves the directory list for the list shown at launch.
        user.back();
        assertEquals(start, user.current().listType);
    }

    /**
     * True when any fragment of the activity sits in the overlay container.
     */
    private boolean hasOverlay() {
        for (Fragment f : user.activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.overlay_container) return true;
        }
        return false;
    }
}
