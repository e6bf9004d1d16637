package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.index.IndexFragment;

/**
 * What a user does in MainActivity as Robolectric hosts it: the toolbar's spinner and menu, the
 * list's rows and buttons, the chapter's ArticleView, the settings, the services' notification.
 * Lists come from the site stand-in and load on background threads; each step waits for them.
 */
class UserSteps {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** A launch from the launcher with the notice of a first install closed. */
    UserSteps() {
        this(new Intent(Intent.ACTION_MAIN));
        activity.closeOverlay();
        settle();
    }

    /** The app as this intent starts it; a first launch still shows its notice. */
    UserSteps(Intent intent) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** The app as the launcher starts it, the notice left as it is. */
    static UserSteps launch() {
        return new UserSteps(new Intent(Intent.ACTION_MAIN));
    }

    /** A session that marks a work and leaves its first chapter open, as the next launch finds it. */
    static void leaveChapterOpen() {
        Item work = new Item(ListType.NAROU_SERIES, "星降る丘の図書館");
        work.title = "n1001aa";
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).updateItemMark(work, ListType.MARK1);
        UserSteps user = new UserSteps();
        user.tap(user.titles().indexOf("星降る丘の図書館"));
        user.tap(user.titles().indexOf("第一章 星の司書   最初の物語"));
        assertNotNull(user.article());
    }

    /** The app as the tap on the services' notification opens it. */
    UserSteps fromNotification() {
        Intent[] intents = shadowOf(notification().contentIntent).getSavedIntents();
        return new UserSteps(intents[intents.length - 1]);
    }

    String notificationText() {
        return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Runs the service the app started, as the system would; it must be this one. */
    void runService(Class<? extends IntentService> service) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(service, started).create().handleIntent();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** What the toolbar spinner offers, each entry read through part. */
    <T> List<T> spinner(Function<ToolbarItem, T> part) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        List<T> entries = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) entries.add(part.apply((ToolbarItem) spinner.getItemAtPosition(i)));
        return entries;
    }

    /** Picks the list from the toolbar spinner. */
    void open(ListType type) {
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(spinner(t -> t.item.listType).indexOf(type));
        waitFor(() -> current().listType == type && !loading());
        assertEquals(type, current().listType);
    }

    /** An entry of the toolbar's menu. */
    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    PreferenceFragmentCompat settings() {
        menu(R.id.menu_main_settings);
        return top();
    }

    /** Picks a value in a list setting's dialog, or types it into a text setting's. */
    static void choose(PreferenceFragmentCompat screen, String key, String value) {
        DialogPreference preference = screen.findPreference(key);
        if (!preference.callChangeListener(value)) return;
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
        else ((EditTextPreference) preference).setText(value);
    }

    Item current() {
        return index().getCurrentItem();
    }

    List<Item> rows() {
        List<Item> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Item) rows.add((Item) adapter.getItem(i));
        }
        return rows;
    }

    /** The rows' codes (Item.title): work and author ids, chapter numbers, file paths. */
    List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Item row : rows()) codes.add(row.title);
        return codes;
    }

    /** The rows' titles as the list shows them (Item.link). */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Item row : rows()) titles.add(row.link);
        return titles;
    }

    int rowOf(String code) {
        return codes().indexOf(code);
    }

    /** The description above a work's table of contents, or "". */
    String header() {
        return list().getHeaderViewsCount() == 0 ? "" : text(list(), R.id.series_description);
    }

    /** The row's view, scrolled into the list's window first. */
    View row(int row) {
        ListView list = list();
        int position = list.getHeaderViewsCount() + row;
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    void tap(int row) {
        View view = row(row);
        ListView list = list();
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A work's first tap shows its note, the second opens its table of contents. */
    void openWork(int row) {
        tap(row);
        tap(row);
    }

    /** The Narou work n1001aa's table of contents: chapters 1 to 3 on its first page. */
    void openTableOfContents() {
        open(ListType.NAROU_ARCHIVES);
        openWork(rowOf("n1001aa"));
    }

    void longPress(int row) {
        View view = row(row);
        ListView list = list();
        int position = list.getHeaderViewsCount() + row;
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, 0);
    }

    /** A button of the row: its star (item_mark) or its more icon (item_more). */
    void press(int row, int button) {
        row(row).findViewById(button).performClick();
    }

    /** A view on the screen: a button of the list's toolbar or footer, a menu's row, an OK. */
    void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    void back() {
        activity.onBackPressed();
        settle();
    }

    /** The positive button of the dialog shown. */
    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the list shows this button of its toolbar or footer. */
    boolean shows(int id) {
        View view = list().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Whether a text view anywhere on the screen shows the text. */
    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The text of a view of the screen on top. */
    String text(int id) {
        return text(top().requireView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen on top: the last fragment added. */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (T) fragments.get(fragments.size() - 1);
    }

    /** Opens a screen by itself over the app's content. */
    View add(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment.requireView();
    }

    IndexFragment index() {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    private ListView list() {
        return index().requireView().findViewById(R.id.list);
    }

    ArticleFragment article() {
        return (ArticleFragment) activity.getSupportFragmentManager().findFragmentByTag("article");
    }

    WebView webView() {
        return article().requireView().findViewById(R.id.webview);
    }

    /** Opens a chapter of the table of contents shown and waits for its text. */
    ArticleFragment read(String chapter, String text) {
        tap(rowOf(chapter));
        waitForPage(text);
        return article();
    }

    /** Waits until the open chapter's page holds the text. */
    void waitForPage(String text) {
        waitFor(() -> page().contains(text));
        assertTrue(text, page().contains(text));
    }

    /** The page the open chapter last gave its ArticleView, or "". */
    String page() {
        if (article() == null || article().getView() == null) return "";
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView()).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** What the WebView reports once it has drawn the page. */
    void pageFinished() {
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "");
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the loaders. */
    void settle() {
        waitFor(() -> !loading());
    }

    private boolean loading() {
        return activity.findViewById(R.id.main_progress).getVisibility() == View.VISIBLE;
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier done) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
