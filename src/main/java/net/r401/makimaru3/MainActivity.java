/*
 * Hosts the app's single screen: the list in index_container and stacked overlays (chapter, menus,
 * settings) in overlay_container. Menu picks, spinner picks and fragment callbacks enter through
 * onIndexAction, which closes the overlays, or through dispatchAction, which pushes the list being
 * left onto History; both end in doAction, which either adds an overlay or replaces the list
 * through showIndex. Back removes the top overlay, then pops History, then asks to exit. The
 * chapter setters reach the fragment tagged "article", and exit expires old read history and cache
 * by the day counts in the settings.
 */
package net.r401.makimaru3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import java.util.List;

import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.activity.CustomUncaughtExceptionHandler;
import net.r401.android.common.ApplicationUpdateChecker;
import net.r401.android.common.UserSupportMail;
import net.r401.android.common.Util;
import net.r401.makimaru3.adapter.ToolbarSpinner;
import net.r401.makimaru3.article.model.ColorSet;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.helper.SessionManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.fragment.Picker;
import net.r401.makimaru3.init.AppInitializer;
import net.r401.makimaru3.fragment.article.ArticleFragment;
import net.r401.makimaru3.fragment.article.ModeSettingFragment;
import net.r401.makimaru3.fragment.config.AuthorFilterFragment;
import net.r401.makimaru3.fragment.config.ConfigFragment;
import net.r401.makimaru3.fragment.config.DownloadListFragment;
import net.r401.makimaru3.fragment.config.MessageFragment;
import net.r401.makimaru3.fragment.config.SitesFragment;
import net.r401.makimaru3.fragment.index.ContextMarkMenuFragment;
import net.r401.makimaru3.fragment.index.ContextMenuFragment;
import net.r401.makimaru3.fragment.index.History;
import net.r401.makimaru3.fragment.index.IndexFragment;
import net.r401.makimaru3.fragment.index.OrderSelectorFragment;
import net.r401.makimaru3.fragment.index.PagePickerFragment;
import net.r401.makimaru3.service.DownloadArchivesService;
import net.r401.makimaru3.service.UpdateCheckerService;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueType;

/**
 * The list (IndexFragment) lies in index_container; the chapter, the menus and the settings
 * screens are overlays added on top of each other in overlay_container.
 */
public class MainActivity extends MainBaseActivity implements Picker {

    /** Set by AuthorFilterFragment; the list reloads when the overlays close. */
    public boolean filterChanged = false;
    /** What ArticleFragment last saved into its state. */
    public final SavedScreen savedScreen = new SavedScreen();
    public Item savedItem;

    /**
     * Earlier lists: dispatchAction pushes the list being left together with its first visible
     * row, and onBackPressed pops the last one to show it again.
     */
    private final History history = new History();
    /** The list shown in index_container. */
    private Item current;
    private ToolbarSpinner toolbarSpinner;
    private Spinner spinner;
    /**
     * Position the code last selected in the spinner; the listener compares against it to tell its
     * own selections from the user's. It is -1 before the first selection, so the user's first
     * pick is never skipped.
     */
    private int spinnerPosition = -1;
    private ProgressBar progress;
    /**
     * True from the start of a list load until finishLoading; setProgressVisible shows the bar
     * only while it is true.
     */
    private boolean loading = false;

    /**
     * Kept in a final field and changed in place; name starts as an empty string.
     */
    public static class SavedScreen {
        public String name = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 次回起動時にスタックトレースを送信できるようにする
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getApplicationContext()));
        progress = findViewById(R.id.main_progress);
        spinner = findViewById(R.id.toolbar_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made by selectSpinner arrive here too and are skipped.
                if (position == spinnerPosition) return;
                // withSavedOrder works on a copy, so the spinner's own entry keeps its order; the
                // entry's list type picks the INDEX_ action.
                Item item = withSavedOrder(toolbarSpinner.getItem(position));
                onIndexAction(ActionID.fromListType(item.listType), item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restored before initToolbarSpinner, so the rebuilt spinner selects the list that was
        // showing.
        if (savedInstanceState != null) current = savedInstanceState.getParcelable("current");
        initToolbarSpinner();
        // After a recreate the FragmentManager brings back the list and the overlays itself.
        if (savedInstanceState == null) {
            start(getIntent());
            ApplicationUpdateChecker.checkForUpdate(this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only current is saved here; History is not kept across a recreate.
        outState.putParcelable("current", current);
    }

    /**
     * The start list, then the last list or chapter of the previous session, or what a
     * notification or a shared text asks for.
     */
    private void start(Intent intent) {
        // The start list type is stored as a string preference, with MARK1's code as the default.
        // Showing it first sets current, so a list dispatched next pushes the start list onto
        // History and back returns to it.
        ListType type = ListType.fromCode(config.getIntParamFromString(UserConfigParam.SP_INDEX_START_BASE, ListType.MARK1.getCode()));
        showIndex(withSavedOrder(toolbarSpinner.getItem(toolbarSpinner.indexOf(type))));

        SharedPreferences sp = config.getPreferences();
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        Item lastIndex = SessionManager.restoreLastIndex(sp, db);
        Item lastArticle = SessionManager.restoreLastArticle(sp, db);
        Item base = intent.getParcelableExtra("BASE");
        // An Item in the BASE extra wins over the list of the last session.
        if (base != null) {
            dispatchAction(ActionID.fromListType(base.listType), withSavedOrder(base));
        } else if (lastIndex != null) {
            dispatchAction(ActionID.fromListType(lastIndex.listType), lastIndex);
        }
        // The last chapter reopens only when no BASE item came and the activity was not started by
        // a share.
        if (base == null && lastArticle != null && !Intent.ACTION_SEND.equals(intent.getAction())) doAction(ActionID.VIEW_ARTICLE, lastArticle);
        if (intent.getBooleanExtra("DOWNLOAD_LIST", false)) addOverlay(DownloadListFragment.newInstance(), null);
        // The shared text becomes the search word of the list shown, which is at least the start
        // list by now.
        if (Intent.ACTION_SEND.equals(intent.getAction())) search(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    //-----------------------------------------------------------------------------------//
    //  Actions
    //-----------------------------------------------------------------------------------//

    /**
     * Moves to another list are recorded in History, so back returns to the list shown now.
     */
    public void dispatchAction(ActionID id, Item item) {
        // Only INDEX_ actions change the list. The list being left is pushed with its first
        // visible row, or with 0 when the fragment has no view yet.
        if (id.name().startsWith("INDEX_") && current != null) {
            IndexFragment index = index();
            history.add(current, index != null && index.getView() != null ? index.getFirstVisiblePosition() : 0);
        }
        doAction(id, item);
    }

    /**
     * Acts on the list screen: the overlays close first.
     */
    public void onIndexAction(ActionID id, Item item) {
        closeOverlay();
        dispatchAction(id, item);
    }

    /**
     * Runs an action without recording History; a new page or order replaces the list shown.
     */
    public void doAction(ActionID id, Item item) {
        switch (id) {
            case NULL:
                break;
            case VIEW_ARTICLE:
            case VIEW_FILE:
                addOverlay(ArticleFragment.newInstance(item), "article");
                break;
            case VIEW_SITES:
                addOverlay(SitesFragment.newInstance(), null);
                break;
            case CONTEXT_MENU_OPEN:
                // The last argument tells the menu whether the list shown is a series list.
                addOverlay(ContextMenuFragment.newInstance(item, true,
                        current != null && current.listType.getBaseType() == ListType.SERIES), null);
                break;
            case CONTEXT_MENU_MARK_OPEN:
                addOverlay(ContextMarkMenuFragment.newInstance(item), null);
                break;
            case PAGE_MENU_OPEN:
                addOverlay(PagePickerFragment.newInstance(item), null);
                break;
            case ORDER_MENU_OPEN:
                addOverlay(OrderSelectorFragment.newInstance(item), null);
                break;
            case MODE_MENU_OPEN:
                openModeSettingFragment(0);
                break;
            case OVERWRAP_FRAGMENT_CLOSE:
                closeOverlay();
                break;
            case ITEM_MARK_SAVE:
                DatabaseHelper.getInstance(this).saveItem(item, true);
                refreshIndex();
                break;
            case ITEM_SET_HISTORY:
            case ITEM_DELETE_HISTORY:
                // Both actions share this case: checked is true only for ITEM_SET_HISTORY, and
                // setRecent stores that state.
                item.checked = id == ActionID.ITEM_SET_HISTORY;
                DatabaseHelper.getInstance(this).setRecent(item);
                // The history list drops an entry as soon as its history is deleted.
                if (!item.checked && current.listType == ListType.RECENT) index().removeItem(item);
                refreshIndex();
                break;
            case ITEM_DELETE_FILE:
                deleteFile(item);
                break;
            case ITEM_DOWNLOAD_ARCHIVES:
                downloadArchives(item);
                break;
            // Any other ID shows the item as the list; History is not touched here, since
            // dispatchAction records it beforehand.
            default: // INDEX_*
                showIndex(item);
                break;
        }
    }

    /**
     * Replaces the list fragment; loading stays true and the bar stays visible until finishLoading
     * runs.
     */
    private void showIndex(Item item) {
        current = item;
        // Runs before the replace, so the selection it triggers matches spinnerPosition and the
        // listener skips it.
        selectSpinner(item);
        loading = true;
        setProgressVisible(true);
        // Committed at once, so index() finds the new fragment right after this call.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.index_container, IndexFragment.newInstance(item))
                .commitNowAllowingStateLoss();
    }

    /**
     * A mark list or the top download folder opens in the order last chosen for it.
     */
    private Item withSavedOrder(Item base) {
        // A DIRECTORY item reads SP1_INDEX_ORDER_DIRECTORY, and a mark list reads its own sort
        // parameter. Any other type keeps item.orderType. The item's current key is the default
        // when nothing was stored.
        Item item = base.copy();
        UserConfigParam param = item.listType == ListType.DIRECTORY ? UserConfigParam.SP1_INDEX_ORDER_DIRECTORY
                : item.listType.isMark() ? item.listType.getSortParam() : null;
        if (param != null) item.orderType = OrderType.fromKey(config.getStringParam(param, item.orderType.getKey()));
        return item;
    }

    /**
     * The current list with a search word, or a site URL, in searchWord.
     */
    private void search(String word) {
        // copyReset starts from the list shown; the page goes back to 1 so that the search begins
        // at its first page.
        Item item = current.copyReset();
        item.searchWord = word;
        item.page = 1;
        onIndexAction(ActionID.fromListType(item.listType), item);
    }

    private void deleteFile(Item item) {
        // When ensureWritePermission returns true, the call ends with nothing deleted.
        if (ensureWritePermission()) return;
        // For files and folders the title holds the path. Other items are found through the
        // download path format: the whole folder for a series, otherwise the chapter's file.
        String path = item.title;
        if (item.listType != ListType.FILE && item.listType != ListType.DIRECTORY) {
            PathFormat pathFormat = new PathFormat(this, config.getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0), item);
            path = item.listType.getBaseType() == ListType.SERIES ? pathFormat.getDirectoryPath() : pathFormat.getFilePath(item);
        }
        DownloadFileIO.deleteRecursively(path);
        reloadIndex();
    }

    /**
     * Queues the item (itemId: its row id, path: the folder it goes to) and starts the service.
     */
    private void downloadArchives(Item item) {
        if (ensureWritePermission()) return;
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        PathFormat path = new PathFormat(this, config.getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0), item);
        // saveItem's result becomes the queue's item id, and saveQueue's result becomes the ID
        // extra that the service receives.
        Queue queue = new Queue(item.link, QueueType.DOWNLOAD_ARCHIVES, db.saveItem(item, false), 0, path.getDirectoryPath());
        startService(new Intent(this, DownloadArchivesService.class).putExtra("ID", db.saveQueue(queue)));
    }

    /**
     * Checks the mark list shown (listTypeCode: its type), or every mark from any other list.
     */
    private void checkUpdates() {
        // From a mark list the queue carries that list's code. From any other list, for example
        // RECENT, the type is UPDATE_CHECKER_ALL and MARK1's code is passed.
        boolean mark = current.listType.isMark();
        Queue queue = new Queue(current.link, mark ? QueueType.UPDATE_CHECKER_MARK : QueueType.UPDATE_CHECKER_ALL,
                0, (mark ? current.listType : ListType.MARK1).getCode(), "");
        int id = DatabaseHelper.getInstance(this).saveQueue(queue);
        startService(new Intent(this, UpdateCheckerService.class).putExtra("ID", id));
    }

    public void reportBug(Item item) {
        // The mail body holds the item's link and its archive URL on two lines.
        startActivity(new UserSupportMail(getApplicationContext()).setRecipient("support@app-site.example")
                .setSubject("巻丸3: 要望/不具合")
                .setBody(item.link + "\n" + URLMaker.archiveUrl(item)).createIntent());
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
    }

    public void showAuthorFilter() {
        addOverlay(AuthorFilterFragment.newInstance(), null);
    }

    //-----------------------------------------------------------------------------------//
    //  Toolbar, menu, back
    //-----------------------------------------------------------------------------------//

    public void initToolbarSpinner() {
        toolbarSpinner = new ToolbarSpinner(this, nightMode);
        // The old position means nothing in the new adapter. current is selected again when it is
        // set, which it is not on a first onCreate.
        spinnerPosition = -1;
        spinner.setAdapter(toolbarSpinner.createAdapter(this));
        if (current != null) selectSpinner(current);
    }

    private void selectSpinner(Item item) {
        // spinnerPosition is set before setSelection, so the listener sees the same position and
        // skips the call.
        spinnerPosition = toolbarSpinner.findOrAddItem(item, this);
        spinner.setSelection(spinnerPosition);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_main_search) {
            EditText word = new EditText(this);
            word.setHint(R.string.main_search_hint);
            new AlertDialog.Builder(this).setTitle(R.string.main_search).setView(word)
                    .setPositiveButton("OK", (dialog, which) -> search(word.getText().toString()))
                    .setNegativeButton("キャンセル", null).show();
        } else if (id == R.id.menu_main_update_check) {
            checkUpdates();
        } else if (id == R.id.menu_main_downloads) {
            addOverlay(DownloadListFragment.newInstance(), null);
        } else if (id == R.id.menu_main_sites) {
            // VIEW_SITES does not use the item it is given.
            doAction(ActionID.VIEW_SITES, current);
        } else if (id == R.id.menu_main_settings) {
            addOverlay(ConfigFragment.newInstance(), null);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Closes the top overlay, else goes back in History, else asks for the two-press exit.
     */
    @Override
    public void onBackPressed() {
        // With all false only the top overlay is removed, and the mode panel counts as one.
        if (removeOverlays(false)) return;
        if (history.size() > 0) {
            // The list popped here is shown through showIndex, so going back is not recorded
            // again.
            Item item = history.last();
            history.removeLast();
            showIndex(item);
            return;
        }
        confirmExit();
    }

    //-----------------------------------------------------------------------------------//
    //  Overlays
    //-----------------------------------------------------------------------------------//

    private void addOverlay(Fragment fragment, String tag) {
        // The overlay is added rather than replaced, so overlays stack in the order they were
        // opened.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay_container, fragment, tag)
                .commitNowAllowingStateLoss();
    }

    /**
     * Removes the top overlay, or all of them; true when one was there.
     */
    private boolean removeOverlays(boolean all) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        List<Fragment> fragments = fm.getFragments();
        boolean removed = false;
        // The loop walks back from the last fragment and skips those outside overlay_container,
        // such as the list. With all false it stops after the first removal. For example, with
        // list, chapter and panel in that order, back removes only the panel, while closeOverlay
        // removes both the panel and the chapter.
        for (int i = fragments.size() - 1; i >= 0 && (all || !removed); i--) {
            if (fragments.get(i).getId() != R.id.overlay_container) continue;
            transaction.remove(fragments.get(i));
            removed = true;
        }
        transaction.commitNowAllowingStateLoss();
        // Opening a chapter paused the list's ad; the list shows again once the chapter is gone.
        if (removed && article() == null && index() != null) index().resumeAds();
        // This check runs on every call, even when nothing was removed, so a changed author filter
        // reloads the list on the next close or back.
        if (filterChanged) {
            filterChanged = false;
            reloadIndex();
        }
        return removed;
    }

    public void closeOverlay() {
        removeOverlays(true);
    }

    public void closePanel() {
        // Only the fragment tagged "panel" is removed, that is, the one added by
        // openModeSettingFragment.
        Fragment panel = getSupportFragmentManager().findFragmentByTag("panel");
        if (panel != null) getSupportFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
    }

    public void openModeSettingFragment(float y) {
        // The tag lets closePanel find this overlay; y goes to the fragment.
        addOverlay(ModeSettingFragment.newInstance(y), "panel");
    }

    //-----------------------------------------------------------------------------------//
    //  List
    //-----------------------------------------------------------------------------------//

    private IndexFragment index() {
        return (IndexFragment) getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    /** Reloads the list, and the chapter over it: the reload button of its error view comes here too. */
    public void reloadIndex() {
        // The chapter reloads even when the list has no view.
        if (article() != null) article().reloadArticle();
        IndexFragment index = index();
        if (index == null || index.getView() == null) return;
        loading = true;
        // The bar is shown only when no chapter covers the list.
        setProgressVisible(article() == null);
        index.reloadWithRefresh(true);
    }

    /** Redraws the rows, which read their marks and read state from the database. */
    public void refreshIndex() {
        IndexFragment index = index();
        if (index != null) index.notifyAdapterChanged();
    }

    public void refreshIndexList() {
        refreshIndex();
    }

    public void finishLoading() {
        loading = false;
        setProgressVisible(false);
    }

    /** The progress shows only while the list loads and no chapter covers it. */
    public void setProgressVisible(boolean visible) {
        // For example, visible true with loading false still gives GONE.
        progress.setVisibility(visible && loading ? View.VISIBLE : View.GONE);
    }

    /** The list the chapter was opened from, or an empty one. */
    public ItemList getIndexItemList(Item item) {
        IndexFragment index = index();
        // An empty ItemList is returned when no list fragment exists.
        return index != null ? index.getItemListFor(item) : new ItemList();
    }

    /** Settings may have changed the volume keys, rotation, and how the list is shown. */
    public void reloadSettings() {
        loadPreferences();
        reloadIndex();
    }

    //-----------------------------------------------------------------------------------//
    //  Chapter (ArticleFragment) and its panel
    //-----------------------------------------------------------------------------------//

    private ArticleFragment article() {
        // Finds the overlay by the tag that doAction gives it; null when no chapter is open.
        return (ArticleFragment) getSupportFragmentManager().findFragmentByTag("article");
    }

    @Override
    protected void scrollUp() {
        // -1 scrolls up and 1 scrolls down; nothing happens without a chapter.
        if (article() != null) article().onVolumeScroll(-1);
    }

    @Override
    protected void scrollDown() {
        if (article() != null) article().onVolumeScroll(1);
    }

    public void reloadArticle() {
        // This and the setters below require a chapter to be open, because article() is used
        // without a check.
        article().reloadArticle();
    }

    public void applyBrightness(Boolean system, int value) {
        article().setBrightness(system, value);
    }

    public void applyColorSet(ColorSet colorSet) {
        article().setColorSet(colorSet);
    }

    public void applyFontName(int fontName) {
        article().setFontFamily(fontName);
    }

    public void applyFontSize(int fontSize) {
        article().setFontSize(fontSize);
    }

    public void applyLineHeight(float lineHeight) {
        article().setLineHeight(lineHeight);
    }

    public void applyMargin(int margin) {
        article().setMargin(margin);
    }

    public void applyScrollPosition(float percent) {
        article().scrollToPercent(percent);
    }

    public void applyTextSelectable(boolean selectable) {
        article().setTextSelectable(selectable);
    }

    //-----------------------------------------------------------------------------------//
    //  Version change, exit
    //-----------------------------------------------------------------------------------//

    @Override
    protected void onVersionUpdated() {
        AppInitializer.migrateSettings(this);
        config.putIntParam(UserConfigParam.SP1_DB_VERSION, Util.getVersionCode(this));
        addOverlay(MessageFragment.newInstance(), null);
    }

    /**
     * Called when the notice closes: site settings added by this version get their defaults.
     */
    public void migrateSiteVersion() {
        // With readAgain true the defaults are read again but values already set are kept; the
        // spinner is then rebuilt.
        PreferenceManager.setDefaultValues(this, R.xml.sites, true);
        initToolbarSpinner();
    }

    /**
     * Read history older than SP_DELETE_HISTORY days, and cache older than SP_DELETE_CACHE days,
     * go on exit; -1 keeps them.
     */
    @Override
    protected void onExit() {
        // Both day counts are string preferences that default to -1. Only a negative count skips
        // the cleanup, so 0 still runs it.
        int historyDays = config.getIntParamFromString(UserConfigParam.SP_DELETE_HISTORY, -1);
        if (historyDays >= 0) DatabaseHelper.getInstance(this).expireReadItems(historyDays);
        int cacheDays = config.getIntParamFromString(UserConfigParam.SP_DELETE_CACHE, -1);
        if (cacheDays >= 0) new Cache(this, "").clearOlderThan(cacheDays);
    }
}
