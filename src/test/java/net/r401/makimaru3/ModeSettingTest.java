/*
 * Drives the chapter reader's mode panel through a UserSteps helper under Robolectric. Each test
 * opens the table of contents, reads a chapter, taps its option button and changes a control, then
 * checks either the script last loaded into the WebView or the window's brightness. It then backs
 * out twice and reads chapter 3, so the page built for that chapter shows whether each setting was
 * kept. Tests share no state except the UserSteps that is rebuilt before each one.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.r401.android.UserAgent.worker.Cache;

/**
 * The reading-mode panel opened from a chapter's option button: each control reaches the open
 * chapter and is kept for the chapters opened after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeSettingTest {
    /**
     * Rebuilt before every test, so each test starts from a freshly opened table of contents.
     */
    private UserSteps user;

    @Before
    public void openTableOfContents() {
        user = new UserSteps();
        user.openTableOfContents();
    }

    private void openPanel(String chapter, String text) {
        user.read(chapter, text);
        user.article().requireView().findViewById(R.id.button_option).performClick();
        // The click only posts the panel's work, so idling the main looper lets the panel exist
        // before any control is looked up.
        ShadowLooper.idleMainLooper();
    }

    private void select(int spinner, int position) {
        ((Spinner) user.activity.findViewById(spinner)).setSelection(position);
        // setSelection delivers its item-selected callback through the main looper, so without
        // idling the script check would still see the previous load.
        ShadowLooper.idleMainLooper();
    }

    /** The script last sent to the chapter's page. */
    private String script() {
        // Only the latest load is kept, so each check has to follow its own change directly.
        return shadowOf(user.webView()).getLastLoadedUrl();
    }

    private float brightness() {
        // A window fraction from 0 to 1, read straight from the window attributes rather than from
        // the seek bar.
        return user.activity.getWindow().getAttributes().screenBrightness;
    }

    /** Back from the panel and the chapter, then another chapter of the table of contents. */
    private void readNextFromTheList() {
        user.back();
        user.back();
        user.read("3", "館長は言った");
    }

    @Test
    public void sizeSpacingColoursAndFontReachTheChapterAndTheNextOne() {
        openPanel("2", "星を割ると");
        // The default size is 20, and one plus press below turns it into 21, so each press is a
        // step of one.
        assertEquals("20", user.text(R.id.value_font_size));
        Spinner colours = user.activity.findViewById(R.id.color_set);
        assertEquals(user.app.getString(R.string.color_333333__fefefe), colours.getSelectedItem());
        assertEquals(6, ((Spinner) user.activity.findViewById(R.id.font_name)).getCount());
        user.click(R.id.button_font_size_plus);
        assertTrue(script().contains("style.fontSize=21;"));
        user.click(R.id.button_line_height_plus);
        assertTrue(script().contains("style.lineHeight=1.7;"));
        user.click(R.id.button_margin_plus);
        assertTrue(script().contains("style.paddingRight=\"36px\""));
        select(R.id.color_set, 3);
        assertTrue(script().contains("backgroundColor=\"#232323\""));
        select(R.id.font_name, 4);
        assertTrue(script().contains("fontFamily=\"Noto Serif JP\""));

        // In the next chapter the kept settings are built into the page's CSS instead of a script,
        // so the same values are checked again there, with 21 written as the float "21.0px".
        readNextFromTheList();
        String page = user.page();
        assertTrue(page.contains("#aanovel {  padding: 2em 36px 2em 36px;  line-height:1.7"));
        assertTrue(page.contains("font-family: Noto Serif JP;    font-size:21.0px;"));
        assertTrue(page.contains("background-color: #232323; color: #efefef;"));
    }

    @Test
    public void writingDirectionAndSelectableTextRedrawTheChapterAndStay() {
        openPanel("2", "星を割ると");
        select(R.id.writing_direction, 1);
        // Changing the direction redraws the whole page instead of sending a style script, so the
        // test waits for the new page text.
        user.waitForPage("writing-mode: vertical-rl");
        user.click(R.id.text_selectable);
        // Toggling selectable text removes the rule that blocks selection from the redrawn page.
        assertFalse(user.page().contains("-webkit-user-select: none"));

        readNextFromTheList();
        assertTrue(user.page().contains("writing-mode: vertical-rl"));
        assertFalse(user.page().contains("-webkit-user-select: none"));
    }

    @Test
    public void brightnessSetByHandHoldsOverAPauseAndForTheNextChapter() {
        openPanel("2", "星を割ると");
        user.click(R.id.cb_bright_system);
        // Once the system box is toggled, the window brightness reads 0.01 until the bar sets a
        // value.
        assertEquals(0.01f, brightness(), 0.001f);
        SeekBar bar = user.activity.findViewById(R.id.seek_bright_value);
        bar.setProgress(50);
        // setProgress does not call onStopTrackingTouch, so the test calls it as a release would;
        // progress 50 then gives a brightness of 0.5.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.5f, brightness(), 0.001f);
        // The brightness must survive pause and resume instead of falling back to the system
        // value.
        user.controller.pause().resume();
        assertEquals(0.5f, brightness(), 0.001f);

        readNextFromTheList();
        assertEquals(0.5f, brightness(), 0.001f);
    }

    @Test
    public void reloadFetchesTheChapterAgainInsteadOfTheKeptCopy() throws Exception {
        // Stores a kept copy of chapter 3, with its header lines and a different body, so opening
        // the chapter shows the kept text first.
        new Cache(user.activity, "https://ncode.syosetu.com/n1001aa/3/").write("TITLE: 3\nSERIES: \nAUTHOR: \n"
                + "SITE: \nURL: \nPREV_ID: 2\nNEXT_ID: 4\n前に読んだときの本文");
        openPanel("3", "前に読んだときの本文");
        user.click(R.id.bt_reload);
        // Only the chapter as fetched again carries this text, so seeing it proves that reload
        // skipped the kept copy.
        user.waitForPage("館長は言った");
    }
}
