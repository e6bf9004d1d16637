package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.r401.android.view.ArticleView;
import net.r401.android.view.ImageButton;
import net.r401.android.view.PanelButton;
import net.r401.android.view.ScrollListView;
import net.r401.android.view.TextButton;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.config.AuthorFilterFragment;
import net.r401.makimaru3.fragment.config.ConfigFragment;
import net.r401.makimaru3.fragment.config.DownloadListFragment;
import net.r401.makimaru3.fragment.config.MessageFragment;
import net.r401.makimaru3.fragment.config.SitesFragment;
import net.r401.makimaru3.fragment.index.ContextMarkMenuFragment;
import net.r401.makimaru3.fragment.index.ContextMenuFragment;
import net.r401.makimaru3.fragment.index.IndexFragment;
import net.r401.makimaru3.fragment.index.OrderSelectorFragment;
import net.r401.makimaru3.fragment.index.PagePickerFragment;
import net.r401.makimaru3.login.LoginPixivActivity;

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
        user.controller.pause().stop().destroy();
    }

    private ArticleFragment openChapterFile() throws Exception {
        File file = new File(user.activity.getFilesDir(), "1.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("本文の一行目");
        }
        Item item = new Item(ListType.FILE, "1.txt");
        item.title = file.getPath();
        user.activity.doAction(ActionID.VIEW_FILE, item);
        UserSteps.waitFor(() -> shadowOf(user.webView()).getLastLoadDataWithBaseURL() != null);
        return user.article();
    }

    @Test
    public void markListShowsItsEmptyMessageAndToolbar() {
        View root = user.add(IndexFragment.newInstance(new Item(ListType.MARK1, "お気に入り")));
        UserSteps.waitFor(() -> root.findViewById(R.id.message_view).getVisibility() == View.VISIBLE);

        assertEquals(user.app.getString(R.string.mess_title_no_item_mark), user.text(R.id.message_title));
        assertTrue(root.findViewById(R.id.list) instanceof ScrollListView);
        assertTrue(root.findViewById(R.id.button_sort) instanceof PanelButton);
    }

    @Test
    public void downloadedChapterReachesTheArticleView() throws Exception {
        View root = openChapterFile().requireView();

        WebView webView = root.findViewById(R.id.webview);
        assertTrue(webView instanceof ArticleView);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("本文の一行目"));
        assertTrue(root.findViewById(R.id.button_back) instanceof ImageButton);
    }

    @Test
    public void optionButtonOpensReadingModeWithStoredSettings() throws Exception {
        openChapterFile().requireView().findViewById(R.id.button_option).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("20", user.text(R.id.value_font_size));
        Spinner colours = user.activity.findViewById(R.id.color_set);
        assertEquals(user.app.getString(R.string.color_333333__fefefe), colours.getSelectedItem());
        assertEquals(6, ((Spinner) user.activity.findViewById(R.id.font_name)).getCount());
    }

    @Test
    public void contextMenuShowsTheRowsForAnAuthorsWork() {
        Item item = new Item(ListType.NAROU_ARCHIVE, "一話");
        item.tagsText = "著者";
        item.imageUrl = "123";
        View root = user.add(ContextMenuFragment.newInstance(item, true, false));

        assertEquals("一話", user.text(R.id.context_menu_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.context_menu_block_by_author).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.context_menu_search_by_author0).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.context_menu_set_history).getVisibility());
    }

    @Test
    public void markMenuShowsSlotOneOnly() {
        View root = user.add(ContextMarkMenuFragment.newInstance(new Item(ListType.NAROU_ARCHIVE, "一話")));

        assertEquals(user.app.getString(R.string.menu_mark), user.text(R.id.context_mark_text1));
        assertNotNull(((ImageView) root.findViewById(R.id.context_mark_image1)).getDrawable());
        assertEquals(View.GONE, root.findViewById(R.id.context_mark2).getVisibility());
    }

    @Test
    public void orderSelectorListsTheMarkOrders() {
        View root = user.add(OrderSelectorFragment.newInstance(new Item(ListType.MARK1, "お気に入り")));

        assertEquals(user.app.getString(R.string.button_order), user.text(R.id.menu_title));
        RadioGroup group = root.findViewById(R.id.order_group);
        assertEquals(6, group.getChildCount());
        assertEquals(user.app.getString(R.string.mark__name_asc), ((TextView) group.getChildAt(0)).getText());
    }

    @Test
    public void pagePickerStartsOnTheCurrentPage() {
        Item item = new Item(ListType.NAROU_ARCHIVES, "新着");
        item.rateMin = 3;
        item.rateMax = 5;
        View root = user.add(PagePickerFragment.newInstance(item));

        NumberPicker picker = root.findViewById(R.id.number_picker);
        assertEquals(5, picker.getMaxValue());
        assertEquals(3, picker.getValue());
    }

    @Test
    public void noticeClosesWithOk() {
        MessageFragment fragment = MessageFragment.newInstance();
        user.add(fragment).findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(fragment.isAdded());
    }

    @Test
    public void emptyDownloadQueueShowsItsMessage() {
        View root = user.add(DownloadListFragment.newInstance());

        assertEquals(user.app.getString(R.string.mess_title_no_item_queue), user.text(R.id.message_title));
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
        assertEquals("0", theme.getValue());
        assertEquals(user.app.getString(R.string.sp_theme_index), theme.getTitle().toString());
        assertEquals(user.app.getString(R.string.sp_mark_name2_title),
                fragment.findPreference(UserConfigParam.SP_MARK2_NAME.name).getTitle().toString());
        assertNotNull(fragment.findPreference("mark_import_button_v2"));
    }

    @Test
    public void sitesListTheSitesAndPixivLogin() {
        SitesFragment fragment = SitesFragment.newInstance();
        user.add(fragment);

        assertTrue(((CheckBoxPreference) fragment.findPreference("sp_site_1")).isChecked());
        assertFalse(((CheckBoxPreference) fragment.findPreference("sp_site_30")).isChecked());
        assertEquals("pixiv 未ログイン", fragment.findPreference("login_pixiv").getTitle().toString());
    }

    @Test
    public void pixivLoginOpensTheLoginPage() {
        try (ActivityController<LoginPixivActivity> login =
                     Robolectric.buildActivity(LoginPixivActivity.class).setup()) {
            WebView webView = login.get().findViewById(R.id.login_webView);
            assertEquals("https://accounts.pixiv.net/login?", shadowOf(webView).getLastLoadedUrl());
        }
    }
}
