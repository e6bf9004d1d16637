/*
 * Shows a per-item context menu whose rows are shown or hidden according to the item's fields, two
 * launch flags and files on disk. newInstance stores the item and the research and series flags in
 * the arguments. onCreateView finds every row and attaches its handler. onActivityCreated reads
 * the arguments, decides row visibility, computes the download directory kept in directory, and
 * fills the tag term list. Most handlers build a query Item or reuse the current one, close the
 * fragment and pass the Item to mainActivity.dispatchAction. The copy, share, author-notes and
 * report rows call mainActivity helpers directly, and the block row saves an Author record.
 * searchTerms backs both the tag ListView adapter and onTagItemClick.
 */
package net.r401.makimaru3.fragment.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.r401.android.common.Logger;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Author;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SiteType;
import net.r401.makimaru3.fragment.BaseFragment;

public class ContextMenuFragment extends BaseFragment {
    public static final String TAG = "ContextMenuFragment";
    /**
     * Holds the tag search terms in display order. The ArrayAdapter is built over this same list,
     * so a ListView position is also an index into it.
     */
    private final ArrayList<String> searchTerms = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private TextView title;
    /**
     * Rows ending in "0" are the ones whose visibility is switched, while their un-suffixed
     * counterparts receive the clicks.
     */
    private LinearLayout searchByAuthorLayout0;
    private LinearLayout searchByAuthorLayout;
    private LinearLayout searchByAuthorNameLayout0;
    private LinearLayout searchByAuthorNameLayout;
    private LinearLayout searchByTagNameLayout1;
    private LinearLayout searchByTagNameLayout2;
    private ListView searchListView;
    private LinearLayout searchBySeriesLayout;
    private TextView authorNotesText;
    private LinearLayout authorNotesLayout;
    private LinearLayout blockAuthorLayout;
    private LinearLayout setHistoryLayout;
    private LinearLayout deleteHistoryLayout;
    private LinearLayout deleteFileLayout;
    private LinearLayout downloadArchiveLayout;
    private LinearLayout downloadJumpLayout;
    /**
     * This is the scroll view holding the menu rows. It is made invisible when the tag term list
     * takes its place.
     */
    private ScrollView scrollView;
    private Item item;
    /**
     * Set in onActivityCreated only for non-file items. For DIRECTORY and FILE items it stays
     * null, which onDownloadJumpClick checks.
     */
    private File directory;

    private void onCloseOuterClick(View view) {
        Logger.log(TAG, "close : outer fragment");
        closeFragment();
    }

    /**
     * Builds an AUTHOR query on the item's site. authorId serves as both title and name, and
     * authorName as both link and URL.
     */
    private void onAuthorClick(View view) {
        Item data = new Item();
        data.setListType(ListType.withSiteCode(item.listType.getSiteCode(), ListType.AUTHOR));
        data.title = item.authorId;
        data.link = item.authorName;
        data.authorId = item.authorId;
        data.authorName = item.authorName;
        closeFragment();
        mainActivity.dispatchAction(ActionID.INDEX_AUTHOR, data);
        Logger.log(TAG, "context menu author:");
    }

    private void onBugReportClick(View view) {
        mainActivity.reportBug(item);
        closeFragment();
    }

    private void onAuthorNotesClick(View view) {
        Logger.log(TAG, "context menu author notes:");
        // userPageUrl(item) is never empty here in practice, because onActivityCreated hides this
        // row when that URL is empty.
        mainActivity.openUrl(URLMaker.userPageUrl(item));
        closeFragment();
    }

    private void onSetHistoryClick(View view) {
        Logger.log(TAG, "context menu set history:" + item.link);
        closeFragment();
        mainActivity.dispatchAction(ActionID.ITEM_SET_HISTORY, item);
    }

    private void onDeleteHistoryClick(View view) {
        Logger.log(TAG, "context menu delete history:" + item.link);
        closeFragment();
        mainActivity.dispatchAction(ActionID.ITEM_DELETE_HISTORY, item);
    }

    private void onDeleteFileClick(View view) {
        Logger.log(TAG, "context menu delete file:" + item.link);
        closeFragment();
        mainActivity.dispatchAction(ActionID.ITEM_DELETE_FILE, item);
    }

    private void onDownloadArchiveClick(View view) {
        Logger.log(TAG, "context menu download file:" + item.link);
        closeFragment();
        mainActivity.dispatchAction(ActionID.ITEM_DOWNLOAD_ARCHIVES, item);
    }

    /**
     * Does nothing when directory is null, as it is for file items. Otherwise it dispatches a
     * DIRECTORY query under INDEX_SERIES, with the absolute path as title and the folder name as
     * link.
     */
    private void onDownloadJumpClick(View view) {
        if (directory != null) {
            Item data = new Item(ListType.DIRECTORY, context.getString(R.string.directory));
            data.title = directory.getAbsolutePath();
            data.link = directory.getName();
            data.setListType(ListType.DIRECTORY);
            closeFragment();
            mainActivity.dispatchAction(ActionID.INDEX_SERIES, data);
            Logger.log(TAG, "context menu dl folder:" + data.title);
        }
    }

    /**
     * Saves an Author record built from authorId and authorName and the item's site. The row is only
     * shown when both are non-empty.
     */
    private void onBlockAuthorClick(View view) {
        Logger.log(TAG, "context menu block author:");
        blockAuthor(item);
        mainActivity.showSnackbar(getString(R.string.filterd));
        closeFragment();
    }

    private static void onInnerClick(View view) {

    }

    /**
     * Same fields as the author search, but the list type is ARCHIVES and searchWord also carries
     * authorName. It is still dispatched as INDEX_AUTHOR.
     */
    private void onAuthorNameClick(View view) {
        Item data = new Item();
        data.setListType(ListType.withSiteCode(item.listType.getSiteCode(), ListType.ARCHIVES));
        data.title = item.authorId;
        data.link = item.authorName;
        data.authorId = item.authorId;
        data.authorName = item.authorName;
        data.searchWord = item.authorName;
        closeFragment();
        mainActivity.dispatchAction(ActionID.INDEX_AUTHOR, data);
        Logger.log(TAG, "context menu author_name:" + item.listType.getCode() + " " + item.listType.getSiteCode() + " ");
    }

    /**
     * Both tag rows do the same thing: show the term list and make the menu scroll view invisible,
     * not gone. If setupTagSearch found no usable terms, the list shown has no adapter and stays
     * empty.
     */
    private void onTagNameClick1(View view) {
        searchListView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
    }

    private void onTagNameClick2(View view) {
        searchListView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
    }

    /**
     * The series query takes its title from seriesId and its link from seriesName.
     */
    private void onSeriesClick(View view) {
        Item data = new Item();
        data.setListType(ListType.withSiteCode(item.listType.getSiteCode(), ListType.SERIES));
        data.title = item.seriesId;
        data.link = item.seriesName;
        data.seriesId = item.seriesId;
        data.seriesName = item.seriesName;
        data.authorId = item.authorId;
        data.authorName = item.authorName;
        closeFragment();
        mainActivity.dispatchAction(ActionID.INDEX_SERIES, data);
        Logger.log(TAG, "context menu tag:");
    }

    private void onCopyTitleClick(View view) {
        mainActivity.copyToClipboard(item.link);
        closeFragment();
    }

    private void onCopyUrlClick(View view) {
        mainActivity.copyToClipboard(URLMaker.archiveUrl(item));
        closeFragment();
    }

    private void onShareBrowserClick(View view) {
        mainActivity.openUrl(URLMaker.archiveUrl(item));
        closeFragment();
    }

    private void onShareAppClick(View view) {
        mainActivity.shareText("text/plain", String.format("%s | %s", item.link, URLMaker.archiveUrl(item)));
        closeFragment();
    }

    /**
     * showResearch gates the author, author-name and series search rows, and showSeries gates the
     * set-history row.
     */
    public static ContextMenuFragment newInstance(Item item, boolean showResearch, boolean showSeries) {
        ContextMenuFragment fragment = new ContextMenuFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("research_menu", showResearch);
        args.putBoolean("series_menu", showSeries);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early when tags is null or empty, even if label has terms. Tokens come
     * from splitting on single spaces, so a double space yields "" tokens, which are skipped. For
     * example, label "A  B" and tags "B C" give A, B, C. label tokens are not
     * checked against each other for duplicates. tags tokens are added only if not already
     * present.
     */
    private void setupTagSearch(Item curdata) {
        //検索候補
        if (curdata.tags == null || curdata.tags.isEmpty()) {
            return;
        }
        String[] tags = curdata.label.split(" ");
        for (String tag : tags) {
            //除外する項目
            if (tag.contains("タグ:") || tag.contains("原作:") || tag.contains("ジャンル:") || tag.contains("キーワード:") || tag.equals("")) {
                continue;
            }
            searchTerms.add(tag);
        }
        tags = curdata.tags.split(" ");
        for (String tag : tags) {
            if (tag.contains("タグ:") || tag.equals(""))
                continue;
            if (!searchTerms.contains(tag)) {
                searchTerms.add(tag);
            }
        }
        // When every token was filtered out, no adapter or item listener is set.
        if (searchTerms.size() == 0) {
            return;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, searchTerms);
        searchListView.setAdapter(arrayAdapter);
        searchListView.setOnItemClickListener(this::onTagItemClick);
    }

    /**
     * The chosen term becomes both link and searchWord of an ARCHIVES query on the same site.
     */
    private void onTagItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes searchTerms directly, which works because the adapter is backed by
        // this list in the same order.
        String keyword = searchTerms.get(position);
        Item data = new Item();
        data.setListType(ListType.withSiteCode(item.listType.getSiteCode(), ListType.ARCHIVES));
        data.link = keyword;
        data.searchWord = keyword;
        closeFragment();
        mainActivity.dispatchAction(ActionID.INDEX_ARCHIVES, data);
        Logger.log(TAG, "context menu tag_name:" + item.listType.getCode() + " " + item.listType.getSiteCode() + " " + keyword);
    }

    private void blockAuthor(Item data) {
        Author author = new Author();
        author.id = data.authorId;
        author.name = data.authorName;
        // The site is derived from the item's list-type site code, and id and name are copied
        // unchanged.
        author.site = SiteType.fromNum(data.listType.getSiteCode());
        databaseHelper.saveAuthor(author);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.log(TAG, "onActivityCreated");

        boolean research_menu = false;
        boolean series_menu = false;

        // context comes from BaseFragment. The helper must be set before the block row can save an
        // author.
        databaseHelper = DatabaseHelper.getInstance(context);

        Bundle args = getArguments();
        if (args != null) {
            item = args.getParcelable("item");
            research_menu = args.getBoolean("research_menu");
            series_menu = args.getBoolean("series_menu");
        }
        // Without an item the menu closes itself at once, and none of the visibility logic below
        // runs.
        if (item == null) {
            closeFragment();
            return;
        }

        boolean isFile = item.listType == ListType.DIRECTORY || item.listType == ListType.FILE;

        // title is checked for null here, although the other rows below are used without a check.
        if (title != null) {
            title.setText(item.link);
        }
        // File items always get the delete-file row and lose the search and download rows. The
        // rest of the non-file block is skipped, including the directory lookup, so directory
        // stays null.
        if (isFile) {
            searchByAuthorLayout0.setVisibility(View.GONE);
            searchByAuthorNameLayout0.setVisibility(View.GONE);
            downloadArchiveLayout.setVisibility(View.GONE);
            deleteFileLayout.setVisibility(View.VISIBLE);
        } else {
            // These three checks run in order, and a later match overrides an earlier one. On
            // AKATSUKI with a non-empty authorName, the author-name row replaces the author row even
            // when authorId is set.
            if (searchByAuthorLayout != null && !item.authorId.isEmpty() && research_menu) {
                searchByAuthorLayout0.setVisibility(View.VISIBLE);
                searchByAuthorNameLayout0.setVisibility(View.GONE);
            }
            if (searchByAuthorLayout != null && item.authorId.isEmpty() && !item.authorName.isEmpty() && research_menu) {
                searchByAuthorLayout0.setVisibility(View.GONE);
                searchByAuthorNameLayout0.setVisibility(View.VISIBLE);
            }
            if (SiteType.fromNum(item.listType.getSiteCode()) == SiteType.AKATSUKI && searchByAuthorLayout != null && !item.authorName.isEmpty() && research_menu) {
                searchByAuthorLayout0.setVisibility(View.GONE);
                searchByAuthorNameLayout0.setVisibility(View.VISIBLE);
            }
            // Tag rows follow tags, the same field that decides whether setupTagSearch
            // builds any terms.
            if (item.tags.isEmpty()) {
                searchByTagNameLayout1.setVisibility(View.GONE);
                searchByTagNameLayout2.setVisibility(View.GONE);
            } else {
                searchByTagNameLayout1.setVisibility(View.VISIBLE);
                searchByTagNameLayout2.setVisibility(View.VISIBLE);
            }
            // Series search needs a title and a seriesId that differ from each other, plus the
            // research flag.
            if (searchBySeriesLayout != null && !item.title.isEmpty() && !item.seriesId.equals("") && !item.title.equals(item.seriesId) && research_menu) {
                searchBySeriesLayout.setVisibility(View.VISIBLE);
            }
            // The block row needs both authorId and authorName, because blockAuthor stores both in
            // the Author record.
            if (!item.authorId.isEmpty() && !item.authorName.isEmpty()) {
                blockAuthorLayout.setVisibility(View.VISIBLE);
            }
            // The download row appears only when the item's base type is ARCHIVE or SERIES.
            if (downloadArchiveLayout != null && (item.listType.getBaseType() == ListType.ARCHIVE || item.listType.getBaseType() == ListType.SERIES)) {
                downloadArchiveLayout.setVisibility(View.VISIBLE);
            }

            // The path-format setting is stored as a string and read as an int, defaulting to 0.
            // PathFormat combines it with the item to produce the directory that the jump row
            // opens.
            int format = new UserConfig(mainActivity).getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0);
            PathFormat pathFormat = new PathFormat(getContext(), format, item);
            directory = new File(pathFormat.getDirectoryPath());

            // The jump row is shown only if that directory already exists on disk.
            if (downloadJumpLayout != null && directory.isDirectory()) {
                downloadJumpLayout.setVisibility(View.VISIBLE);
            }
            // Because && binds tighter than ||, this reads as deleteIfEmpty(...) || (SERIES base
            // type && directory exists). deleteIfEmpty is the left operand, so it is called for
            // every non-file item. The delete row then also appears for SERIES-based items whose
            // folder exists.
            if (DownloadFileIO.deleteIfEmpty(pathFormat.getFilePath(item))
                    || item.listType.getBaseType() == ListType.SERIES && directory.isDirectory()) {
                deleteFileLayout.setVisibility(View.VISIBLE);
            }
        }

        // The author-notes row depends only on a non-empty user page URL, and isAdultSite picks
        // which of two label strings it shows.
        if (URLMaker.userPageUrl(item).isEmpty()) {
            authorNotesLayout.setVisibility(View.GONE);
        } else {
            if (URLMaker.isAdultSite(item)) {
                authorNotesText.setText(getString(R.string.context_menu_author_notes_narou18));
            } else {
                authorNotesText.setText(getString(R.string.context_menu_author_notes));
            }
            authorNotesLayout.setVisibility(View.VISIBLE);
        }

        // Delete-history shows for checked items, for any list type whose segment matches SERIES,
        // and for DIRECTORY items.
        if (item.checked
                || item.listType.getSegment().equals(ListType.SERIES.getSegment())
                || item.listType == ListType.DIRECTORY) {
            deleteHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            deleteHistoryLayout.setVisibility(View.GONE);
        }

        //履歴設定を出す
        if (series_menu) {
            setHistoryLayout.setVisibility(View.VISIBLE);
        } else {
            setHistoryLayout.setVisibility(View.GONE);
        }

        //タグ検索を出す
        setupTagSearch(item);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every listener is attached here, before onActivityCreated decides visibility. Rows that
        // onActivityCreated never touches keep the visibility set in the layout.
        View view = inflater.inflate(R.layout.fragment_context_menu, container, false);

        title = view.findViewById(R.id.context_menu_title);

        RelativeLayout buttonClose = view.findViewById(R.id.design_outer);
        buttonClose.setOnClickListener(this::onCloseOuterClick);

        scrollView = view.findViewById(R.id.design_inner0);

        searchListView = view.findViewById(R.id.context_menu_search_listview);

        searchByAuthorLayout0 = view.findViewById(R.id.context_menu_search_by_author0);
        searchByAuthorLayout = view.findViewById(R.id.context_menu_search_by_author);
        searchByAuthorLayout.setOnClickListener(this::onAuthorClick);

        searchByAuthorNameLayout0 = view.findViewById(R.id.context_menu_search_by_author_name0);
        searchByAuthorNameLayout = view.findViewById(R.id.context_menu_search_by_author_name);
        searchByAuthorNameLayout.setOnClickListener(this::onAuthorNameClick);

        searchByTagNameLayout1 = view.findViewById(R.id.context_menu_search_by_tag_name1);
        searchByTagNameLayout1.setOnClickListener(this::onTagNameClick1);
        searchByTagNameLayout2 = view.findViewById(R.id.context_menu_search_by_tag_name2);
        searchByTagNameLayout2.setOnClickListener(this::onTagNameClick2);

        searchBySeriesLayout = view.findViewById(R.id.context_menu_search_by_series);
        searchBySeriesLayout.setOnClickListener(this::onSeriesClick);

        LinearLayout copyTitleLayout = view.findViewById(R.id.context_menu_copy_title);
        copyTitleLayout.setOnClickListener(this::onCopyTitleClick);

        LinearLayout copyUrlLayout = view.findViewById(R.id.context_menu_copy_url);
        copyUrlLayout.setOnClickListener(this::onCopyUrlClick);

        LinearLayout shareBrowserLayout = view.findViewById(R.id.context_menu_share_browser);
        shareBrowserLayout.setOnClickListener(this::onShareBrowserClick);

        LinearLayout shareAppLayout = view.findViewById(R.id.context_menu_share_app);
        shareAppLayout.setOnClickListener(this::onShareAppClick);

        LinearLayout reportLayout = view.findViewById(R.id.context_menu_bugreport);
        reportLayout.setOnClickListener(this::onBugReportClick);

        authorNotesText = view.findViewById(R.id.context_menu_author_notes_text);
        authorNotesLayout = view.findViewById(R.id.context_menu_author_notes);
        authorNotesLayout.setOnClickListener(this::onAuthorNotesClick);

        blockAuthorLayout = view.findViewById(R.id.context_menu_block_by_author);
        blockAuthorLayout.setOnClickListener(this::onBlockAuthorClick);

        setHistoryLayout = view.findViewById(R.id.context_menu_set_history);
        setHistoryLayout.setOnClickListener(this::onSetHistoryClick);

        deleteHistoryLayout = view.findViewById(R.id.context_menu_delete_history);
        deleteHistoryLayout.setOnClickListener(this::onDeleteHistoryClick);

        deleteFileLayout = view.findViewById(R.id.context_menu_delete_file);
        deleteFileLayout.setOnClickListener(this::onDeleteFileClick);

        downloadArchiveLayout = view.findViewById(R.id.context_menu_download_archive);
        downloadArchiveLayout.setOnClickListener(this::onDownloadArchiveClick);

        downloadJumpLayout = view.findViewById(R.id.context_menu_download_jump);
        downloadJumpLayout.setOnClickListener(this::onDownloadJumpClick);

        LinearLayout layoutInner = view.findViewById(R.id.design_inner);
        layoutInner.setOnClickListener(ContextMenuFragment::onInnerClick);

        return view;
    }
}
