/*
 * Checks that each setting reaches the part that reads it. Values are chosen on the settings
 * screen and the test goes back, then looks at list rows, the activity's orientation, volume mode
 * and night mode, the cache and dump folders, the download queue path, and whether a fling closes
 * a chapter. The sites screen switches sites on and off, which changes the site spinner. Its pixiv
 * sign-in runs a LoginPixivActivity whose result is handed back by hand. Each test builds its own
 * UserSteps and opens its own list.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.login.LoginPixivActivity;

/** The settings screen and the sites screen, each setting reaching what reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private UserSteps user;

    @Before
    public void openApp() {
        user = new UserSteps();
    }

    @Test
    public void listAndScreenSettingsReachTheListAndTheActivity() {
        user.open(ListType.HAMELN_ARCHIVES);
        PreferenceFragmentCompat settings = user.settings();
        // Each choice is made by preference key, the way picking an entry from the list would.
        UserSteps.choose(settings, UserConfigParam.SP_INDEX_FONT_SIZE.name, "16");
        UserSteps.choose(settings, UserConfigParam.SP_INDEX_ITEM_HEIGHT.name, "0");
        UserSteps.choose(settings, UserConfigParam.SP_ROTATE_DISPLAY.name, "2");
        UserSteps.choose(settings, UserConfigParam.SP_USE_VOLUME_BUTTON.name, "1");
        user.back();
        // The value "16" gives an 18 px title, so the stored value is not used as the pixel size
        // directly.
        assertEquals(18f, ((TextView) user.row(0).findViewById(R.id.item_title)).getTextSize(), 0);
        // Item height "0" drops the second line from the row layout.
        assertNull(user.row(0).findViewById(R.id.item_line1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, user.activity.getRequestedOrientation());
        assertEquals(1, user.activity.volumeButtonMode);

        UserSteps.choose(user.settings(), UserConfigParam.SP_THEME_INDEX.name, "1");
        user.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Read through the controller rather than user.activity, so the check reaches the activity
        // the controller holds now.
        assertTrue(user.controller.get().nightMode);
    }

    @Test
    public void dataAndChapterSettingsReachTheirReaders() {
        user.open(ListType.HAMELN_ARCHIVES);
        File cache = new File(user.app.getCacheDir(), "ua_cache");
        // Loading the list has already filled ua_cache, so the delete below has something to
        // remove.
        assertTrue(cache.list().length > 0);
        PreferenceFragmentCompat settings = user.settings();
        UserSteps.choose(settings, UserConfigParam.SP_DEBUG_OUTPUT.name, "1");
        UserSteps.choose(settings, UserConfigParam.SP_DOWNLOAD_PATH_FORMAT.name, "2");
        UserSteps.choose(settings, UserConfigParam.SP_SWIPE_BACK.name, "1");
        settings.findPreference("delete_cache_button").performClick();
        // The delete button empties the cache folder at once.
        assertEquals(0, cache.list().length);
        user.back();
        File dumps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                user.app.getString(R.string.app_name_debug));
        // With debug output on, the list load wrote dumps under the debug app name in Downloads.
        assertTrue(dumps.list().length > 0);

        user.press(0, R.id.item_more);
        user.click(R.id.context_menu_download_archive);
        String folder = DatabaseHelper.getInstance(user.app).getQueues().get(0).path;
        // The queued folder starts from the download base path, followed by the site's name.
        assertTrue(folder.startsWith(PathFormat.getDownloadBasePath(user.app) + "/" + user.app.getString(R.string.hameln) + "/"));

        user.openWork(0);
        user.tap(0);
        // With swipe back on, a fling handed to the chapter closes it and leaves no chapter
        // fragment.
        user.article().onFling(0);
        assertNull(user.article());
    }

    @Test
    public void sitesSwitchedOnAndOffFollowInTheSpinnerAndPixivSignsIn() {
        user.menu(R.id.menu_main_sites);
        PreferenceFragmentCompat sites = user.top();
        // Before any change, sp_site_1 is on, sp_site_30 is off and pixiv is signed out.
        assertTrue(((CheckBoxPreference) sites.findPreference("sp_site_1")).isChecked());
        assertFalse(((CheckBoxPreference) sites.findPreference("sp_site_30")).isChecked());
        assertEquals("pixiv 未ログイン", sites.findPreference("login_pixiv").getTitle().toString());
        // Each click flips its box; the spinner below shows which sites end up on.
        for (String site : new String[] {"sp_site_30", "sp_site_2", "sp_site_20"}) {
            ((CheckBoxPreference) sites.findPreference(site)).performClick();
        }
        List<String> spinner = user.spinner(entry -> entry.label);
        assertTrue(spinner.contains(user.app.getString(R.string.kakuyomu)));
        assertFalse(spinner.contains(user.app.getString(R.string.hameln)));
        assertFalse(spinner.contains(user.app.getString(R.string.pixiv)));

        sites.findPreference("login_pixiv").performClick();
        // The sign-in button starts its activity for a result, and the test captures that request.
        ShadowActivity.IntentForResult login = shadowOf(user.activity).getNextStartedActivityForResult();
        // Closing the controller at the end of the block tears down the sign-in activity.
        try (ActivityController<LoginPixivActivity> signIn = Robolectric.buildActivity(LoginPixivActivity.class, login.intent).setup()) {
            WebView web = signIn.get().findViewById(R.id.login_webView);
            assertEquals("https://accounts.pixiv.net/login?", shadowOf(web).getLastLoadedUrl());
            WebViewClient page = shadowOf(web).getWebViewClient();
            // Puts a session cookie in place, as a finished sign-in would leave it.
            CookieManager.getInstance().setCookie("https://www.pixiv.net/", "PHPSESSID=51_signedin; path=/");
            page.onPageFinished(web, "https://accounts.pixiv.net/login?");
            // Finishing on the login page itself must not close the activity.
            assertFalse(signIn.get().isFinishing());
            page.onPageFinished(web, "https://www.pixiv.net/");
            assertTrue(signIn.get().isFinishing());
            // Robolectric does not deliver the result, so the test passes it to the main activity
            // itself.
            shadowOf(user.activity).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(signIn.get()).getResultIntent());
        }
        assertEquals("pixiv ログイン済み", sites.findPreference("login_pixiv").getTitle().toString());
        user.back();
        user.open(ListType.PIXIV_ARCHIVES);
        // Once signed in, the pixiv list loads rows.
        assertFalse(user.titles().isEmpty());
    }
}
