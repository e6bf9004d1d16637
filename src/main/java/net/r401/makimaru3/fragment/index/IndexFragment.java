/*
 * Shows one page of an item list, loads it off the main thread, and turns taps into actions sent
 * to the main activity. startLoading reads currentItem, which comes from the "base" argument or
 * from reload. It runs DataManager.loadItemList on an IO thread and hands the result to onNext on
 * the main thread. onNext replaces itemList, attaches the header and footer, builds the adapter
 * and marks the page accessed; onCompleted then sets archiveMode, which handleItemClick reads.
 * Paging and toolbar buttons dispatch copies of itemList.item, and ScrollListView callbacks show
 * or hide the bottom toolbar.
 */
package net.r401.makimaru3.fragment.index;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.android.view.Ads;
import net.r401.android.view.PanelButton;
import net.r401.android.view.ScrollListView;
import net.r401.android.view.ScrollListViewCallback;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.adapter.IndexAdapter;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.SiteData.ExList;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.helper.FormatHelper;
import net.r401.makimaru3.data.helper.SessionManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;
import net.r401.makimaru3.data.model.Orders;
import net.r401.makimaru3.data.model.SiteType;
import net.r401.makimaru3.fragment.BaseLoaderFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the ItemCallback handed to each IndexAdapter and as the ScrollListViewCallback
 * registered through listView.setup after every load.
 */
public class IndexFragment extends BaseLoaderFragment implements ItemCallback, ScrollListViewCallback {
    public static final String LOG_TAG = "IndexFragment";

    private TextView titleView;
    private TextView filterView;
    private ScrollListView listView;
    private LinearLayout headerView;
    private TextView seriesDescriptionView;
    private LinearLayout footerView;
    private LinearLayout prevButton;
    private LinearLayout nextButton;
    /**
     * The last orientation decision made by updateRotation: true when the screen is large,
     * landscape, or the rotate setting is above 1.
     */
    private boolean rotationLocked;

    // フッター下部のツールバー
    private LinearLayout bottomToolbar;
    private PanelButton archivesButton;
    private PanelButton rankingsButton;
    private PanelButton exlistButton;
    private PanelButton jumpButton;
    private PanelButton sortButton;
    private Animation showAnimation;
    private Animation hideAnimation;

    private UserConfig userConfig;
    private DatabaseHelper databaseHelper;
    private IndexAdapter itemAdapter;
    private Ads ads;
    private int downloadPathFormat; // シリーズフォルダ名更新の参照用
    /**
     * Set in onCompleted from the loaded list type. While true, tapping an archive or file row
     * whose summary is hidden reveals the summary instead of opening the article.
     */
    private boolean archiveMode;
    /**
     * Passed to DataManager.setUseCache on every load. It starts true in onActivityCreated and is
     * changed by clearAllMarks and reloadWithRefresh.
     */
    private boolean forceRefresh;
    /**
     * The running load. It is cancelled before a new load starts and in onStop.
     */
    private Subscription loadSubscription;
    /**
     * The item a load is requested for, whereas itemList.item is the item that the last load
     * returned.
     */
    private Item currentItem;
    /**
     * Starts as an empty list and is replaced whole by each onNext.
     */
    private ItemList itemList = new ItemList();

    public IndexFragment() {

    }


    /**
     * Stores the item under "base". onActivityCreated reads it into currentItem, and startLoading
     * needs that value before its first use of currentItem.listType.
     */
    public static IndexFragment newInstance(Item item) {
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putParcelable("base", item);
        fragment.setArguments(args);
        return fragment;
    }

    /* ベース */

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutRes = R.layout.fragment_index;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class yields no view, the container is returned and none of the view fields
        // below are assigned.
        if (view == null) return container;

        userConfig = new UserConfig(mainActivity);

        titleView = view.findViewById(R.id.list_title);
        filterView = view.findViewById(R.id.list_filterd);
        listView = view.findViewById(R.id.list);
        ads = new Ads(inflater, container, view);
        // Forced, so the ad is refreshed once at creation whatever rotationLocked held before.
        updateRotation(true);

        // Inflated without a parent because it is attached later through addHeaderView, and only
        // for page 1 of a series list with a summary.
        headerView = (LinearLayout) inflater.inflate(R.layout.list_item_header, null);
        seriesDescriptionView = headerView.findViewById(R.id.series_description);
        // The description is one size below the index font setting; for example, the default 12
        // gives 11.
        seriesDescriptionView.setTextSize(
                userConfig.getIntParamFromString(UserConfigParam.SP_INDEX_FONT_SIZE, 12) - 1);

        // The footer with the prev and next buttons is attached after each non-empty load and
        // detached by clearList.
        footerView = (LinearLayout) inflater.inflate(R.layout.toolbar_bottom_index, null);
        prevButton = footerView.findViewById(R.id.button_prev);
        nextButton = footerView.findViewById(R.id.button_next);
        prevButton.setOnClickListener(prevClickListener);
        nextButton.setOnClickListener(nextClickListener);

        bottomToolbar = view.findViewById(R.id.toolbar_bottom_index2);
        bottomToolbar.setOnClickListener(v -> IndexFragment.this.onBottomToolbarClick(v));

        archivesButton = view.findViewById(R.id.button_archives);
        rankingsButton = view.findViewById(R.id.button_rankings);
        exlistButton = view.findViewById(R.id.button_exlist);
        jumpButton = view.findViewById(R.id.button_jump);
        sortButton = view.findViewById(R.id.button_sort);
        archivesButton.setOnClickListener(archivesClickListener);
        rankingsButton.setOnClickListener(rankingsClickListener);
        exlistButton.setOnClickListener(exlistClickListener);
        jumpButton.setOnClickListener(jumpClickListener);
        sortButton.setOnClickListener(sortClickListener);

        // Both animations are played by showToolbar and hideToolbar on the bottom toolbar.
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_animation);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_animation);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(LOG_TAG, "onActivityCreated");
        Bundle b = getArguments();
        if (b != null) {
            currentItem = b.getParcelable("base");
        }
        databaseHelper = DatabaseHelper.getInstance(getContext());
        // Read once here; checkSeriesUpdate builds both the old and the new folder path with this
        // format.
        downloadPathFormat = userConfig.getIntParamFromString(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, 0);

        // Row taps and long taps go through handleItemClick and handleItemLongClick, which undo
        // the header offset.
        listView.setOnItemClickListener((adapterView, view, position, l) ->
                IndexFragment.this.onListItemClick(adapterView, view, position, l));
        listView.setOnItemLongClickListener((adapterView, view, position, l) ->
                IndexFragment.this.onListItemLongClick(adapterView, view, position, l));
        // The first load after creation passes true to setUseCache.
        forceRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when no adapter is set. The adapter is set only for a non-empty result, so a
        // fragment that shows an empty-list message loads again on each resume.
        if (listView.getAdapter() == null) startLoading();
        if (ads != null) ads.resumeAd();
    }

    @Override
    public void onStop() {
        // Cancels a pending load so its callbacks do not touch the views after the fragment stops.
        if (loadSubscription != null) loadSubscription.unsubscribe();
        super.onStop();
    }

    @Override
    public void onPause() {
        if (ads != null) ads.pauseAd();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* ツールバー類 */

    private boolean isArchiveOrSeries(ListType listType) {
        // Compares the base type rather than the exact list type, so both ARCHIVE and SERIES bases
        // return true.
        switch (listType.getBaseType()) {
            case ARCHIVE:
            case SERIES:
                return true;
            default:
                return false;
        }
    }

    private final View.OnClickListener prevClickListener = v -> pagePrev(v);
    private final View.OnClickListener nextClickListener = v -> pageNext(v);

    /**
     * page is the page number. Clearing line drops the saved list position, so the new
     * page opens at the top.
     */
    private void pagePrev(View v) {
        // Built from the loaded list's item rather than currentItem, so the new page follows what
        // is on screen.
        Item item = itemList.item.copyReset();
        item.page--;
        item.line = 0;
        Logger.log(LOG_TAG, "pagePrev: " + item.listType);
        mainActivity.dispatchAction(ActionID.fromListType(item.listType), item);
    }

    /**
     * For example, page 3 dispatches page 4. The next button is shown only while page <
     * maxPage.
     */
    private void pageNext(View v) {
        Item item = itemList.item.copyReset();
        item.page++;
        item.line = 0;
        Logger.log(LOG_TAG, "pageNext: " + item.listType);
        mainActivity.dispatchAction(ActionID.fromListType(item.listType), item);
    }

    private final View.OnClickListener archivesClickListener = v -> openArchives(v);
    private final View.OnClickListener rankingsClickListener = v -> openRankings(v);
    private final View.OnClickListener exlistClickListener = v -> openExList(v);
    private final View.OnClickListener jumpClickListener = v -> openPageJump(v);
    private final View.OnClickListener sortClickListener = v -> openPageOrder(v);

    private void openArchives(View v) {
        Logger.log(LOG_TAG, "arvhives");
        // The archives list is the ARCHIVES type for the current site code; its link carries the
        // site label rather than a URL.
        Item item = new Item(ListType.withSiteCode(
                itemList.item.listType.getSiteCode(), ListType.ARCHIVES
        ));
        item.link = itemList.item.listType.getSiteLabel(context);
        mainActivity.dispatchAction(ActionID.INDEX_ARCHIVES, item);
    }

    private void openRankings(View v) {
        Logger.log(LOG_TAG, "rankings");
        // Rankings and the extra list are built the same way from the current site code. Whether
        // they are reachable is decided in updateButtons.
        Item item = new Item(ListType.withSiteCode(
           itemList.item.listType.getSiteCode(), ListType.RANKINGS
        ));
        mainActivity.dispatchAction(ActionID.INDEX_RANKINGS, item);
    }

    private void openExList(View v) {
        Logger.log(LOG_TAG, "exlist: " + itemList.item.listType.getSiteCode() + " " + ListType.EXLIST.getCode());
        Item item = new Item(ListType.withSiteCode(
                itemList.item.listType.getSiteCode(), ListType.EXLIST
        ));
        mainActivity.dispatchAction(ActionID.INDEX_EXLIST, item);
    }

    private void openPageJump(View v) {
        Logger.log(LOG_TAG, "pageJump");
        // The page jump and order menus both receive a reset copy of the loaded list item.
        mainActivity.dispatchAction(ActionID.PAGE_MENU_OPEN, itemList.item.copyReset());
    }

    private void openPageOrder(View v) {
        Logger.log(LOG_TAG, "pageOrder");
        mainActivity.dispatchAction(ActionID.ORDER_MENU_OPEN, itemList.item.copyReset());
    }

    @SuppressWarnings("unchecked")
    private void onListItemClick(AdapterView adapterView, View v, int position, long l) {
        handleItemClick(v, position);
    }

    @SuppressWarnings("unchecked")
    private boolean onListItemLongClick(AdapterView adapterView, View v, int position, long l) {
        handleItemLongClick(v, position);
        return true;
    }

    private static void onBottomToolbarClick(View v) {
        // do nothing
    }

    /* 画面クリック */

    private void handleItemClick(View view, int position) {
        // With a header attached, row 0 is the header and item rows shift by one; for example,
        // position 3 reads items index 2.
        if (listView.getHeaderViewsCount() > 0) {
            if (position == 0) return;
            position--;
        }
        // Positions past the list, such as the footer row, are ignored.
        if (itemList.items.size() <= position) return;
        Item item = itemList.items.get(position);
        if (item == null) return;

        Logger.log(LOG_TAG, "itemClick: " + item.listType);
        TextView itemSubtitleView = view.findViewById(R.id.item_line2);
        // Non-archive, non-file rows dispatch the action for their list type, unless they have a
        // summary that is still hidden, in which case the first tap only shows it.
        if (item.listType.getBaseType() != ListType.ARCHIVE && item.listType != ListType.FILE) {
            if (item.summary.isEmpty() || itemSubtitleView == null || (itemSubtitleView.getVisibility() == View.VISIBLE)) {
                mainActivity.dispatchAction(ActionID.fromListType(item.listType), item);
                return;
            }
        } else if (!archiveMode || item.summary.isEmpty() || itemSubtitleView == null || (itemSubtitleView.getVisibility() == View.VISIBLE)) {
            openArticle(item, view);
            return;
        }
        showItemSubtitle(item, itemSubtitleView);
    }

    private void handleItemLongClick(View view, int position) {
        // Applies the same header shift and range check as handleItemClick, then opens the mark
        // menu for the row.
        if (listView.getHeaderViewsCount() > 0) {
            if (position == 0) return;
            position--;
        }
        if (itemList.items.size() <= position) return;
        Item item = itemList.items.get(position);
        if (item == null) return;

        mainActivity.dispatchAction(ActionID.CONTEXT_MENU_MARK_OPEN, item);
    }

    /**
     * Shows the summary in the row's second line and sets the item's status to 1.
     */
    private void showItemSubtitle(Item item, TextView view) {
        view.setVisibility(View.VISIBLE);
        view.setText(item.summary);
        item.status = 1;
    }

    /* 表示系 */

    private void clearList() {
        // The header is removed only when one is attached; the footer is removed whenever it has
        // been inflated.
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        if (itemAdapter != null) {
            itemAdapter.clear();
            itemAdapter.notifyDataSetChanged();
        }
        // The title becomes a single space rather than empty text while the next load runs.
        titleView.setText(" ");
    }

    /**
     * シリーズが更新されていた場合の対応
     * 更新済ディレクトリ名の更新
     */
    private void checkSeriesUpdate(Item currentItem) {
        if (currentItem.listType.getBaseType() != ListType.SERIES) {
            return;
        }
        // The stored record for this series holds the link saved earlier, which is compared with
        // the one just loaded.
        Item oldItem = databaseHelper.findItem(currentItem);
        if (oldItem.mark > 0 && !oldItem.link.equals(currentItem.link)) {
            // 保存された旧シリーズのアドレスと現在のものが異なる
            PathFormat oldPath = new PathFormat(requireContext(), downloadPathFormat, oldItem);
            PathFormat newPath = new PathFormat(requireContext(), downloadPathFormat, currentItem);
            boolean moved = false;
            if (DownloadFileIO.fileExists(oldPath.getDirectoryPath()) && !DownloadFileIO.fileExists(newPath.getDirectoryPath())) {
                // 旧ディレクトリがあり新ディレクトリが無い場合のみ移動
                moved = DownloadFileIO.renameFile(oldPath.getDirectoryPath(), newPath.getDirectoryPath());
            }
            // The message lists the new link, then the old link, then a folder-moved line only
            // when the rename succeeded.
            String mess = String.format("[%s]\n%s\n[%s]\n%s\n%s", getString(R.string.mess_name_updated_new), currentItem.link, getString(R.string.mess_name_updated_old), oldItem.link, (
                    moved ? getString(R.string.mess_name_updated_dl_folder) : ""));

            // 引き継ぎ
            oldItem.link = currentItem.link;
            oldItem.seriesName = currentItem.seriesName;
            // The stored record takes the new link and seriesName so the next visit compares
            // against them.
            databaseHelper.saveItem(oldItem, Boolean.TRUE);

            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());
            alertDialogBuilder.setTitle(R.string.mess_name_updated);
            alertDialogBuilder.setMessage(mess);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private void checkSession() {
        // A loaded list whose item carries status 8403 shows the session-expired message.
        if (itemList.item.status == 8403) {
            mainActivity.showMessage(getString(R.string.mess_session_expired));
        }
    }

    private void updateRotation(boolean force) {
        boolean rotate = false;
        int rotateConf = userConfig.getIntParamFromString(UserConfigParam.SP_ROTATE_DISPLAY, 0);
        // For example, a portrait phone with setting 1 gives false, while setting 2 gives true.
        if (Util.isLargeScreen(getContext()) || Util.isLandscape(mainActivity) || rotateConf > 1) {
            rotate = true;
        }

        // Refreshes the ad when forced, when the decision changed, or whenever the previous state
        // was locked. Going from false to false without force skips the refresh.
        if (rotationLocked || rotate != rotationLocked || force) {
            rotationLocked = rotate;
            ads.refreshAd(getActivity(), rotationLocked);
        }
    }

    @SuppressLint("DefaultLocale")
    private void showFilteredCount(int count) {
        // A count of 5 shows the filtered label followed by " : 5". Zero or less clears and hides
        // the line.
        if (count > 0) {
            filterView.setText(String.format("%s : %d",
                    getString(R.string.title_filterd), count));
            filterView.setVisibility(View.VISIBLE);
        } else {
            filterView.setText("");
            filterView.setVisibility(View.GONE);
        }
    }

    private void updateButtons() {
        // Prev is hidden only on page 1. With page 3 and maxPage 3, prev shows and next is
        // hidden.
        if (itemList.item.page != 1) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.GONE);
        }
        if (itemList.item.page < itemList.item.maxPage) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        // Archives is off for mark and directory lists; rankings and the extra list follow site
        // support. Sort needs more than one order, and jump needs more than one page.
        archivesButton.setEnabled(!itemList.item.listType.isMarkOrDirectory());
        rankingsButton.setEnabled(ExList.supportsRankings(SiteType.fromNum(itemList.item.listType.getSiteCode())));
        exlistButton.setEnabled(ExList.supportsExList(SiteType.fromNum(itemList.item.listType.getSiteCode())));
        sortButton.setEnabled(Orders.ordersFor(itemList.item.listType).size() > 1);
        jumpButton.setEnabled(itemList.item.maxPage > 1);
    }

    @SuppressLint("DefaultLocale")
    private void showTitle(Item item) {
        titleView.setText(FormatHelper.formatItemProgress(item, getContext()));
    }

    private void openArticle(Item item, View parent) {
        // checked is true only for archive or series base types, and it is set before the access
        // is recorded.
        item.checked = isArchiveOrSeries(item.listType);
        // The id that markAccessed returns is kept as the last opened article.
        int lastId = databaseHelper.markAccessed(item);
        SessionManager.saveLastArticle(userConfig.getPreferences(), lastId);
        // Tints the tapped row a half-transparent grey.
        parent.setBackgroundColor(Color.argb(128, 212, 212, 212));
        mainActivity.dispatchAction(ActionID.VIEW_ARTICLE, item);
        pauseAds();
    }

    /* ロード共通 */

    @Override
    public void startLoading() {
        super.startLoading();
        Logger.log(LOG_TAG, "load: " + currentItem.listType.getCode());
        // Cancels an earlier load so its result cannot replace the list after this one has
        // started.
        if (loadSubscription != null) loadSubscription.unsubscribe();
        // Keeps a reference to the fragment for the adapter and listView.setup inside the
        // anonymous subscriber.
        IndexFragment outer = this;

        loadSubscription = Observable.create(new Observable.OnSubscribe<ItemList>() {
            @Override
            public void call(Subscriber<? super ItemList> subscriber) {
                // The call runs on an IO thread through subscribeOn and emits one ItemList, which
                // observeOn delivers on the main thread. An exception thrown here reaches onError
                // instead.
                subscriber.onNext(new DataManager(getContext())
                        .setUseCache(forceRefresh).loadItemList(currentItem));
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ItemList>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.log(LOG_TAG, "onError " + e.getMessage());
                        // Error code 999 picks the message. The list is still set up with the item
                        // count from the list currently held.
                        showError(999);
                        listView.setup(outer, itemList.items.size());
                        mainActivity.finishLoading();
                        loadSubscription.unsubscribe();
                    }

                    @Override
                    public void onCompleted() {
                        Logger.log(LOG_TAG, "onComp");
                        handleLoadStatus(100);
                        listView.setup(outer, itemList.items.size());
                        ListType baseType = itemList.item.listType.getBaseType();
                        // Decided here, after onNext has stored the new list, so taps made before
                        // completion use the previous value.
                        archiveMode = (baseType == ListType.ARCHIVES ||
                                baseType == ListType.RANKING ||
                                baseType == ListType.AUTHOR ||
                                baseType == ListType.CHIRAURA ||
                                baseType == ListType.R18 ||
                                itemList.item.listType == ListType.PIXIV_SERIES);
                        mainActivity.finishLoading();
                        checkSession();
                        loadSubscription.unsubscribe();
                        // The header text comes from the loaded summary, but the header itself is
                        // attached only in the page-1 series case in onNext.
                        seriesDescriptionView.setText(itemList.item.summary);
                        ads.resumeAd();
                    }

                    @Override
                    public void onNext(ItemList itemList) {
                        Logger.log(LOG_TAG, "onNext");
                        handleLoadStatus(95);
                        // The parameter itemList shadows the field. After this assignment, both
                        // names refer to the same list, so itemList.item below reads the new item.
                        IndexFragment.this.itemList = itemList;

                        showTitle(IndexFragment.this.itemList.item);
                        // An empty result picks a message by search word, then by list type.
                        if (IndexFragment.this.itemList.items.size() == 0) {
                            // A non-empty searchWord selects the HTTP no-item message before any
                            // list-type rule.
                            if (!IndexFragment.this.itemList.item.searchWord.isEmpty()) {
                                setDefaultMessages(getString(R.string.mess_title_no_item_http), getString(R.string.mess_title_no_item_http_desc));
                                showError(-100);
                            } else {
                            switch (itemList.item.listType) {
                                case MARK1:
                                case MARK2:
                                case MARK3:
                                case MARK4:
                                case MARK5:
                                case MARK6:
                                    setDefaultMessages(getString(R.string.mess_title_no_item_mark), getString(R.string.mess_title_no_item_mark_desc));
                                    showError(-100);
                                    break;
                                case RECENT:
                                    setDefaultMessages(getString(R.string.mess_title_no_item_recent), getString(R.string.mess_title_no_item_recent_desc));
                                    showError(-100);
                                    break;
                                default:
                                    // Other list types show the HTTP message for status 200, or
                                    // else pass status itself to showError. Both cases get
                                    // browser and reload buttons for the archive URL.
                                    if (IndexFragment.this.itemList.item.status == 200) {
                                        String desc = getString(R.string.mess_title_no_item_http_desc);
                                        if (itemList.item.listType.getSiteLabel(context).equals("pixiv")) {
                                            // pixiv用メッセージ追記
                                            desc += getString(R.string.mess_title_no_item_http_desc_pixiv);
                                        }
                                        setDefaultMessages(getString(R.string.mess_title_no_item_http), desc);
                                        showError(-100);
                                    } else {
                                        showError(IndexFragment.this.itemList.item.status);
                                    }
                                    setBrowserButton(URLMaker.archiveUrl(currentItem));
                                    setReloadButton(URLMaker.archiveUrl(currentItem));
                                    break;
                            }
                            }
                        } else {
                            showFilteredCount(IndexFragment.this.itemList.count);

                            // ヘッダー表示かどうか確定
                            if (IndexFragment.this.itemList.item.page == 1 && (
                                    IndexFragment.this.itemList.item.listType.getBaseType() == ListType.SERIES) &&
                                    !IndexFragment.this.itemList.item.summary.isEmpty()) {
                                listView.addHeaderView(headerView);
                            }
                            // フッター表示は常に可能
                            listView.addFooterView(footerView);
                            // The adapter receives this fragment as its ItemCallback for mark and
                            // more-button events.
                            itemAdapter = new IndexAdapter(outer, IndexFragment.this.itemList.items, itemList.item);
                            listView.setAdapter(itemAdapter);
                            // A positive line is a list position to scroll back to. pagePrev
                            // and pageNext reset it to 0.
                            if (IndexFragment.this.itemList.item.line > 0) {
                                listView.setSelection((int) IndexFragment.this.itemList.item.line);
                            }

                            // Runs on every non-empty load; it returns at once unless the base
                            // type is SERIES.
                            checkSeriesUpdate(itemList.item);
                            // 今回URLの既読化
                            Item currentItem = itemList.item;
                            // The loaded page is recorded as accessed only when its itemId is
                            // positive, and the returned id is saved as the last index.
                            currentItem.checked = isArchiveOrSeries(itemList.item.listType);
                            if (currentItem.itemId > 0L) {
                                int lastId = databaseHelper.markAccessed(currentItem);
                                SessionManager.saveLastIndex(userConfig.getPreferences(), lastId);
                            }
                        }
                        // Runs for both empty and non-empty results, so the buttons match the
                        // latest page and type.
                        updateButtons();
                    }
                });
    }

    @Override
    public void onLoadComplete() {
        notifyAdapterChanged();
    }

    public void notifyAdapterChanged() {
        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
    }

    public void pauseAds() {
        if (ads != null) ads.pauseAd();
    }

    public void resumeAds() {
        if (ads != null) ads.resumeAd();
    }

    /* 他クラス参照用 */

    public Item getCurrentItem() {
        // Hands out itemList.item.copy() rather than the held item.
        return itemList.item.copy();
    }

    // 新しく移動したリンクのリストと現在表示しているリストを比較してマッチすればリストを返す
    public ItemList getItemListFor(Item item) {
        // SERIES移動先において、移動元のリンクが保存されている場合のみ
        // もしくはDIRECTORYの場合
        if (itemList.item.listType == ListType.withSiteCode(item.listType.getSiteCode(), ListType.SERIES)
                && item.seriesId.equals(itemList.item.title)) {
            return itemList;
        } else if (itemList.item.listType == ListType.DIRECTORY) {
            return itemList;
        }
        return new ItemList();
    }

    public void hideToolbar() {
        // Returns while an animation is still running, so repeated calls do not restart it. The
        // visibility check stops a toolbar that is already hidden from replaying the animation.
        Animation current = bottomToolbar.getAnimation();
        if (current != null && !current.hasEnded()) return;
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(hideAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        Animation current = bottomToolbar.getAnimation();
        if (current != null && !current.hasEnded()) return;
        if (bottomToolbar.getVisibility() == View.GONE) {
            bottomToolbar.startAnimation(showAnimation);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    /* コールバック */

    @Override
    public void onMarkLongClick(Item item) {
        Logger.log(LOG_TAG, "itemCallbackLongClickMark: " + item.link);
        // Works on a copy, so rewriting link for series types leaves the row's own item unchanged.
        Item target = item.copy();
        // Marks for these series types are keyed by seriesName instead of link.
        if (item.listType == ListType.PIXIV_SERIES || item.listType == ListType.AOZORA_SERIES) {
            target.link = item.seriesName;
        }
        mainActivity.dispatchAction(ActionID.CONTEXT_MENU_MARK_OPEN, target);
    }

    @Override
    public void onMoreClick(Item item) {
        Logger.log(LOG_TAG, "itemCallbackMore: " + item.link);
        mainActivity.dispatchAction(ActionID.CONTEXT_MENU_OPEN, item);
    }

    /**
     * Holds 1 after reaching the top, 4 after reaching the bottom and 3 while scrolling. The drag
     * callbacks act only in state 3.
     */
    private int scrollState = 0;

    @Override
    public void onReachBottom() {
        // Setting 4 makes drags at the bottom edge do nothing until onScrolling sets 3 again.
        scrollState = 4;
        hideToolbar();
    }

    @Override
    public void onReachTop() {
        scrollState = 1;
        showToolbar();
    }

    @Override
    public void onDragUp() {
        // For example, after onReachTop sets state 1, onDragUp leaves the toolbar shown until
        // scrolling moves the state to 3.
        if (scrollState == 3) hideToolbar();
    }

    @Override
    public void onDragDown() {
        if (scrollState == 3) showToolbar();
    }

    @Override
    public void onScrolling() {
        if (scrollState != 3) scrollState = 3;
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public void onMarkChanged(Item item) {
        Logger.log(LOG_TAG, "itemCallbackMark: " + item.link + " " + item.mark);
        // The stored record is read before the write, because resolveMarkType chooses the mark
        // type from currentItem and this record.
        Item oldItem = databaseHelper.findItem(item);
        Item target = item.copy();
        // Keys series marks by seriesName, as onMarkLongClick does.
        if (item.listType == ListType.PIXIV_SERIES || item.listType == ListType.AOZORA_SERIES) {
            target.link = item.seriesName;
        }
        databaseHelper.updateItemMark(target, MaskMark.resolveMarkType(currentItem, oldItem));
    }

    /**
     * Leaves forceRefresh unchanged, so the next load uses whatever value was last set.
     */
    public void reload(Item item) {
        clearList();
        currentItem = item;
        startLoading();
    }

    // 全解除
    public void clearAllMarks() {
        forceRefresh = true;
        // Each displayed item is set unchecked and recorded through markAccessed before unmarked
        // unread records are deleted.
        for (Item item : itemList.items) {
            item.checked = Boolean.FALSE;
            databaseHelper.markAccessed(item);
        }
        databaseHelper.deleteUnmarkedUnread();
        // The header and footer are removed before the load adds them again.
        clearList();
        startLoading();
    }

    public void removeItem(Item item) {
        // Counts the elements that are not equal to item, then removes item through the adapter
        // and refreshes the rows.
        int count = 0;
        for (Item element : itemList.items) {
            if (element.equals(item)) continue;
            count++;
        }
        if (itemList.items.size() >= count) {
            itemAdapter.remove(item);
            itemAdapter.notifyDataSetChanged();
        }
    }

    public void reloadWithRefresh(boolean forceRefresh) {
        // The new value reaches DataManager.setUseCache in the load that follows.
        this.forceRefresh = forceRefresh;
        clearList();
        startLoading();
    }
}
