/*
 * Shows one novel article in an ArticleView WebView and lets the reader scroll, swipe or use
 * volume keys within it and jump to the previous or next article. startLoading runs articleLoader
 * on an IO thread; on the main thread onNext stores articleData, and onCompleted finds the
 * neighbours, renders the Decorator HTML and marks the item read. Display settings read in
 * setupWebView live in fields and are later changed in the open page by setters that run
 * JavaScript. Scroll callbacks from the view drive viewState, the toolbar and the bookmark button,
 * and onPause and onSaveInstanceState write the reading position into the item's stored line.
 */
package net.r401.makimaru3.fragment.article;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import java.io.File;

import net.r401.android.UserAgent.ClientCacheHelper;
import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.android.common.ViewUnitConverter;
import net.r401.android.view.ArticleView;
import net.r401.android.view.ArticleViewCallback;
import net.r401.android.view.ArticleViewClient;
import net.r401.android.view.ImageButton;
import net.r401.makimaru3.ActionID;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.article.Decorator;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.article.model.ColorSet;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.helper.SessionManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.BaseLoaderFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 小説のテキストを表示して操作するエリア
 */
public class ArticleFragment extends BaseLoaderFragment
        implements ArticleViewCallback
{
    public static final String LOG_TAG = "ArticleFragment";

    // スクロール位置の状態
    private static final int AV_APPROACH_TOP = 1;
    private static final int AV_TOP = 2;
    private static final int AV_SCROLLING = 3;
    private static final int AV_BOTTOM = 4;

    /**
     * Holds the item's seriesName as it was when the loader started, so onNext can compare it with
     * the search URL string after loading.
     */
    private String sourceUrl;
    // スクロール位置の状態 (0:初期値)
    private int viewState;
    private ImageView bookmarkButton;

    /** 自身が表示する小説のアイテム */
    private Item item;
    /** 前後の小説のアイテム */
    private Item previousItem;
    private Item nextItem;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Also receives the scroll, drag and swipe callbacks, because onCreateView registers this
     * fragment as its callback.
     */
    private ArticleView webView;
    private LinearLayout bottomToolbar;
    /** ArticleViewのスワイプ状態表示用アイテム */
    private ProgressBar backProgress;
    private ProgressBar nextProgress;
    private final View.OnClickListener backClickListener;
    private final View.OnClickListener optionClickListener;
    private final View.OnClickListener moreClickListener;

    private DatabaseHelper databaseHelper;
    private UserConfig userConfig;

    // 設定状態を保持
    private Boolean brightnessFollowsSystem;
    private int brightnessValue;
    /**
     * A near-empty page with only the background colour, loaded to blank the view before a new
     * article is drawn.
     */
    private String htmlContent;
    /**
     * Window brightness captured on start and resume, restored on pause and used by setBrightness
     * when following the system.
     */
    private float originalBrightness;
    private int fontFamilyIndex;
    private int fontSize;
    private int margin;
    private float lineHeight;
    private ColorSet colorSet;
    /**
     * Pixel distance per volume-key step, from computeScrollStep; scrollAmount is set there as a
     * side effect.
     */
    private int scrollStep;
    private int scrollAmount;
    /**
     * True until the first onPageReady, which clears the WebView history once and resets this.
     */
    private Boolean historyPending;
    /**
     * Passed to the Decorator on each render, so a change only applies through renderArticle.
     */
    private boolean textSelectable;
    /**
     * 0 means vertical scrolling (setVertical(true)); any other value scrolls horizontally and
     * reverses the progress percent.
     */
    private int writingDirection;
    private boolean swipeBackEnabled;
    /**
     * The running article load; it is unsubscribed before a new load and in onStop so a stale
     * result never reaches the views.
     */
    private Subscription subscription;

    /**
     * Neighbour source: starts as the index screen's list and is replaced by the article's own
     * list when that list is non-empty.
     */
    private ItemList itemList;
    private ArticleData articleData;

    /**
     * The click listeners are made here so they exist before onCreateView attaches them.
     */
    public ArticleFragment() {
        backClickListener = v -> onBackClick(v);
        optionClickListener = v -> onOptionClick(v);
        moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(LOG_TAG, "more");
                // Reads the item field at click time, so after switching articles the menu opens
                // for the article now shown.
                mainActivity.onIndexAction(ActionID.CONTEXT_MENU_OPEN, item);
            }
        };
        viewState = 0;
    }

    /**
     * Runs on the IO scheduler, so it must not touch views; it reads item and itemList, which
     * onActivityCreated sets before the first load.
     */
    private final Observable.OnSubscribe<ArticleData> articleLoader =
            new Observable.OnSubscribe<ArticleData>()
            {
                @Override
                public void call(Subscriber<? super ArticleData> subscriber) {
                    sourceUrl = item.seriesName;
                    ArticleManager articleManager = new ArticleManager(getContext());
                    // With no list from the index screen, an override item tells ArticleManager
                    // which list to use. For a file this is its parent directory; for a
                    // non-standalone article it is the series built from seriesId and seriesName.
                    if (itemList.items.size() == 0) {
                        Item overrideItem = item.copyReset();
                        if (item.listType == ListType.FILE) {
                            overrideItem.title = new File(item.title).getParent();
                            overrideItem.setListType(ListType.DIRECTORY);
                            articleManager.setOverrideItem(overrideItem);
                        } else if (! URLMaker.isStandalone(item)) {
                            overrideItem.setListType(ListType.withSiteCode(item.listType.getSiteCode(), ListType.SERIES));
                            overrideItem.title = item.seriesId;
                            overrideItem.link = item.seriesName;
                            articleManager.setOverrideItem(overrideItem);
                        }
                    }
                    // A single onNext then onCompleted; an exception thrown here goes to the
                    // subscriber's onError instead.
                    ArticleData articleData = articleManager.loadArticle(item);
                    subscriber.onNext(articleData);
                    subscriber.onCompleted();
                }
            };

    /**
     * Sends the current font size to the page again 300 ms later, leaving the thread free to draw
     * the page meanwhile.
     */
    private void delayFontSizeApply()
    {
        webView.postDelayed(() -> setFontSize(fontSize), 300);
    }

    private void onBackClick(View v)
    {
        Logger.log(LOG_TAG, "back");
        mainActivity.closeOverlay();
    }

    private void onOptionClick(View v)
    {
        Logger.log(LOG_TAG, "option");
        mainActivity.openModeSettingFragment(getScrollPercent());
    }

    private void onBookmarkClick(View v)
    {
        scrollToPercentReversed(item.line);
        bookmarkButton.setVisibility(View.GONE);
    }

    /**
     * Blanks the page first, then starts the load for the item that openPreviousArticle just set.
     */
    private void reloadHtml()
    {
        webView.loadData(htmlContent, "text/html", null);
        startLoading();
    }

    /**
     * Same steps as reloadHtml, used by openNextArticle after it switches item.
     */
    private void reloadHtmlAfterSwitch()
    {
        webView.loadData(htmlContent, "text/html", null);
        startLoading();
    }

    /**
     * The item is stored under "item", the key onActivityCreated and reloadArticle read back.
     */
    public static ArticleFragment newInstance(Item item)
    {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Undoes setBrightness on pause, so other screens get the brightness saved in
     * saveScreenBrightness.
     */
    private void restoreScreenBrightness()
    {
        WindowManager.LayoutParams layoutParams = mainActivity.getWindow().getAttributes();
        layoutParams.screenBrightness = originalBrightness;
        mainActivity.getWindow().setAttributes(layoutParams);
    }

    /**
     * The line already stored is copied in first, so marking as read keeps the saved scroll
     * position. The id returned by markAccessed is kept as the last article of the session.
     */
    private void markAsRead()
    {
        Item saved = databaseHelper.findItem(item);
        if (saved != null) {
            item.line = saved.line;
        }
        item.checked = true;
        int lastId = databaseHelper.markAccessed(item);
        SessionManager.saveLastArticle(userConfig.getPreferences(), lastId);
        // Refreshes the index list so the item shows its new read state there.
        mainActivity.refreshIndexList();
    }

    /**
     * 表示するテキストがスクロールされている割合 0 -- 100
     */
    private float getScrollPercent()
    {
        if (articleData == null) {
            return 0;
        }
        if (writingDirection == 0) {
            // The float cast keeps the division fractional; for example scrollY 500 with bottomY
            // 2000 gives 25.
            return (float) webView.getScrollY() / webView.getBottomY() * 100f;
        } else {
            return (float) webView.getScrollX() / webView.getBottomX() * 100f;
        }
    }

    /**
     * Unlike getScrollPercent, the horizontal value is counted from the other end (100 minus), the
     * same reversal scrollToPercentReversed applies when the bookmark restores item.line.
     */
    private float getProgressPercent()
    {
        if (articleData == null) {
            return 0;
        }
        if (writingDirection == 0) {
            return webView.getScrollY() / webView.getBottomY() * 100f;
        } else {
            return 100f - webView.getScrollX() / webView.getBottomX() * 100f;
        }
    }

    private void saveScreenBrightness()
    {
        originalBrightness = mainActivity.getWindow().getAttributes().screenBrightness;
    }

    // indexFragmentでリスト表示したときのアイテムリストを取得して、
    // 現在のアイテムのさらに前後のアイテムを取得して設定する
    // リスト表示の中で浮いている小説の場合、前後の小説はない
    private void updateNeighbors()
    {
        // Both are cleared first, so a neighbour from the previous article never survives a
        // switch.
        previousItem = null;
        nextItem = null;

        // 見つかったアイテムの位置 (1始まり)
        int idx = 1;
        boolean hasIdx = false;
        // An item matches on title and listType together; the first match wins.
        for (Item aItem : itemList.items) {
            if (aItem.title.equals(item.title) && aItem.listType == item.listType) {
                hasIdx = true;
                break;
            }
            idx++;
        }
        if (! hasIdx) {
            idx = -1;
        }
        // For a list of A, B, C with B shown, idx is 2, so previous is get(0) = A and next is
        // get(2) = C; with A shown idx is 1 and only next (B) is set.
        if (idx != -1 && idx - 1 > 0) {
            previousItem = itemList.items.get(idx - 2);
        }
        if (idx != -1 && idx + 1 <= itemList.items.size()) {
            nextItem = itemList.items.get(idx);
        }

        // 本文から取得したりすでに前後が分かっている場合
        fillNeighborPlaceholders();
    }

    /**
     * Needs articleData loaded; it also sets item.link to the article title.
     */
    private void fillNeighborPlaceholders() {
        this.item.link = articleData.title;

        // 一覧から前後が見つからなければ本文のリンクから作る
        if (previousItem == null) {
            // Only list gaps are filled: the neighbour copies the current item with its title
            // replaced by the id from the article body and an empty link.
            previousItem = (articleData.prevId.isEmpty()) ? null : item.copy();
            if (previousItem != null) {
                previousItem.title = articleData.prevId;
                previousItem.link = "";
            }
        }
        if (nextItem == null) {
            nextItem = (articleData.nextId.isEmpty()) ? null : item.copy();
            if (nextItem != null) {
                nextItem.title = articleData.nextId;
                nextItem.link = "";
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        // writingDirection and fontSize must be read before computeScrollStep, which picks the
        // screen dimension and the font-based step from them.
        writingDirection = userConfig.getIntParam(UserConfigParam.SP1_WRITING_DIRECTION, 0);
        fontFamilyIndex = userConfig.getIntParam(UserConfigParam.SP1_FONT_NAME, 1);
        fontSize = userConfig.getIntParam(UserConfigParam.SP1_FONT_SIZE, 20);
        margin = userConfig.getIntParam(UserConfigParam.SP1_MARGIN, 32);
        lineHeight = userConfig.getFloatParam(UserConfigParam.SP1_LINE_HEIGHT, 1.6f);
        // The stored value is an RGB string that ColorSet.fromRgb maps back to a colour set, white
        // by default.
        colorSet = ColorSet.fromRgb(userConfig.getStringParam(UserConfigParam.SP1_COLOR_SET, ColorSet.WHITE.getRgb()));
        scrollStep = computeScrollStep();

        webView.setBackgroundColor(Color.parseColor("#" + colorSet.getBackgroundColor()));

        String css = "<style>\n" + "html {height: 100%;} body {height: 100%; margin:0; } " +
                ".full { height: 100%; background: #" + colorSet.getBackgroundColor() + ";}\n" + "</style>\n";
        htmlContent = "<html>" + css + "<body><br>" + "</body></html>";

        // JavaScript is needed because every live setter changes the page through javascript:
        // URLs; the page can also call back into ArticleJavaScriptInterface as appJsInterface.
        webView.getSettings().setJavaScriptEnabled(true);
        Object jsObject = new ArticleJavaScriptInterface(this);
        webView.addJavascriptInterface(jsObject, "appJsInterface");
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        historyPending = true;
    }

    private void showToolbar()
    {
        // Does nothing while an in or out animation is still running or when the toolbar is
        // already visible.
        boolean animated = false;
        Animation animation = bottomToolbar.getAnimation();
        animated |= animation != null && ! animation.hasEnded();

        if (! animated && bottomToolbar.getVisibility() == View.GONE) {
            bottomToolbar.startAnimation(inAnimation);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * scrollY goes to ArticleViewClient, which gets the position to use once the page has loaded.
     */
    private void renderArticle(int scrollY)
    {
        Logger.log(LOG_TAG, "Loading Finished. / Decorator start. Y:" + scrollY);
        // The blank page loads first so the old article is gone before the new HTML arrives.
        webView.loadData(htmlContent, "text/html", null);
        webView.setWebViewClient(new ArticleViewClient(this, scrollY));
        webView.setVertical(writingDirection == 0);
        Decorator decorator = new Decorator();
        decorator.setLayout(writingDirection)
                .setFontFamily(getFontFamilyName(fontFamilyIndex))
                .setFontSize(fontSize)
                .setLineHeight(lineHeight)
                .setPadding(margin)
                .setTextColor(colorSet.getTextColor())
                .setBackgroundColor(colorSet.getBackgroundColor())
                .setDownloadFile(articleData.isDownloadFile)
                .setShowLinks(Util.isLargeScreen(getContext()));
        // The prev and next flags come from updateNeighbors, so that must run before this.
        decorator.setHasPrev(previousItem != null);
        decorator.setHasNext(nextItem != null);
        decorator.setAllowSelect(textSelectable);

        // With a null body only the blank page stays; the archive URL serves as base URL for
        // relative links in the body.
        if (articleData.body != null) {
            webView.loadDataWithBaseURL(URLMaker.archiveUrl(item), decorator.render(articleData.body),
                    "text/html", "utf-8", "");
        }
        localBroadcast.sendStatus(101);
    }

    private void setBookmarkVisible(Boolean visible)
    {
        // line is used as the saved scroll percent, as onBookmarkClick shows. The button
        // appears only past 2 percent, so a position at the very start offers no jump.
        bookmarkButton.setVisibility((item.line > 2 && visible) ? View.VISIBLE: View.GONE);
    }

    /**
     * For example level 2 on a 2000 px tall screen gives a step of 600 px and scrollAmount 200; a
     * level outside 1 to 4 keeps the 100 px step.
     */
    private int computeScrollStep()
    {
        int scrollLevel = userConfig.getIntParamFromString(
                UserConfigParam.SP_VOLUME_BUTTON_SCROLL_LEVEL, 1);
        int displaySize;
        int scrollWidth = 100;
        if (writingDirection == 0) {
            displaySize = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            displaySize = context.getResources().getDisplayMetrics().widthPixels;
        }
        scrollAmount = 100 * scrollLevel;
        switch (scrollLevel) {
            case 1:
                // Level 1 is font-based: fontSize 20 gives six lines' worth, 120 dp converted to
                // pixels.
                scrollWidth = ViewUnitConverter.dpToPx(fontSize * 6, context);
                break;
            case 2:
                scrollWidth = (int)(displaySize * 0.3);
                break;
            case 3:
                scrollWidth = (int)(displaySize * 0.5);
                break;
            case 4:
                // Level 4 scrolls almost a full screen, keeping back four font sizes of overlap.
                scrollWidth = displaySize - ViewUnitConverter.dpToPx(fontSize*4, context);
                break;
        }
        Logger.log(LOG_TAG, "SCROLL : " + scrollWidth);

        return scrollWidth;
    }

    /**
     * Runs the script by loading a javascript: URL into the current page; it does nothing before
     * the view exists.
     */
    private void runJavaScript(String js)
    {
        String urlJs = "javascript:" + js;
        if (webView != null) {
            webView.loadUrl(urlJs);
        }
    }

    private void hideToolbar()
    {
        boolean animated = false;
        Animation animation = bottomToolbar.getAnimation();
        animated |= animation != null && ! animation.hasEnded();

        // Starts the out animation before hiding, mirroring showToolbar, and skips when already
        // gone or animating.
        if (! animated && bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(outAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
    }


    /**
     * Index 1, the config default, gives AozoraMincho; any unknown index falls back to sans-serif.
     */
    private String getFontFamilyName(int fontFamilyIndex)
    {
        switch (fontFamilyIndex) {
            case 1:
                return "AozoraMincho";
            case 2:
                return "Noto Sans JP";
            case 3:
                return "Noto Sans JP-M";
            case 4:
                return "Noto Serif JP";
            case 5:
                return "Noto Serif JP-SB";
            default:
                return "sans-serif";
        }
    }

    /**
     * Stores the value so the next renderArticle uses it, then updates the open page without
     * reloading.
     */
    @SuppressLint("DefaultLocale")
    public void setLineHeight(float lineHeight)
    {
        this.lineHeight = lineHeight;
        String js = "document.getElementById(\"aanovel\").style.lineHeight=" + lineHeight +
                "; alert('A');";
        runJavaScript(js);
    }

    public void setMargin(int margin)
    {
        this.margin = margin;
        // With vertical scrolling the lines run across, so the margin is left and right padding;
        // otherwise it is top and bottom.
        if (writingDirection == 0) {
            String js = "document.getElementById(\"aanovel\").style.paddingLeft=\""+ margin +
                    "px\"; alert('A');";
            runJavaScript(js);
            js = "document.getElementById(\"aanovel\").style.paddingRight=\""+ margin +
                    "px\"; alert('A');";
            runJavaScript(js);
        } else {
            String js = "document.getElementById(\"aanovel\").style.paddingTop=\""+ margin +
                    "px\"; alert('A');";
            runJavaScript(js);
            js = "document.getElementById(\"aanovel\").style.paddingBottom=\""+ margin +
                    "px\"; alert('A');";
            runJavaScript(js);
        }
    }

    /**
     * すでに表示しているArticleを破棄する前提処理
     * スワイプ等で切り替えるときに呼び出し、スクロール位置を初期化した状態でリロードする
     */
    void openPreviousArticle()
    {
        // Without a known neighbour, swipes and volume keys at the edge do nothing.
        if (previousItem == null) { return; }
        this.item = previousItem.copyReset();
        // Posted to the UI thread because it can be reached from view callbacks; runOnUiThread
        // runs at once when already there.
        mainActivity.runOnUiThread(() -> reloadHtml());
    }

    /**
     * 記事を読み込み、 Activity上のWebViewに表示するための内容を設定する
     */
    @Override
    public void startLoading()
    {
        super.startLoading();
        Logger.log(LOG_TAG, "load id:" + item.title + " page:" + item.page + " " + item.url);
        // 文字の向きが変わっているかもしれないので更新
        writingDirection = userConfig.getIntParam(UserConfigParam.SP1_WRITING_DIRECTION, 0);
        bookmarkButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Progress goes 0 and 10 here, 70 after onNext and 100 on completion.
        handleLoadStatus(0);
        progressBar.setProgress(10);
        // Cancelling the earlier load keeps a slow result for the old item from overwriting state
        // for the new one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(articleLoader)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<ArticleData>()
                {
                    @Override
                    public void onCompleted() {
                        Logger.log(LOG_TAG, "onComp");
                        // Only codes above 400 count as failure; for example 404 shows the error
                        // screen with browser and reload buttons for the archive URL.
                        if (articleData.statusCode > 400) {
                            showError(articleData.statusCode);
                            setBrowserButton(URLMaker.archiveUrl(item));
                            setReloadButton(URLMaker.archiveUrl(item));
                        }
                        else {
                            // Order matters: neighbours before rendering (prev and next buttons),
                            // rendering before markAsRead.
                            updateNeighbors();
                            renderArticle(0);
                            markAsRead();
                        }
                        handleLoadStatus(100);
                        subscription.unsubscribe();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.log(LOG_TAG, "onError " + URLMaker.archiveUrl(item) + " " + e.getMessage());
                        showError(999);
                        subscription.unsubscribe();
                        setBrowserButton(URLMaker.archiveUrl(item));
                        setReloadButton(URLMaker.archiveUrl(item));
                    }

                    @Override
                    public void onNext(@NonNull ArticleData baseArticle) {
                        Logger.log(LOG_TAG, "onNext");
                        articleData = baseArticle;
                        // An empty article list keeps the index screen's list as neighbour source.
                        if (articleData.items.items.size() > 0) {
                            itemList = articleData.items;
                        }

                        // この記事が浮いているかシリーズに属しているかによって保存する
                        if (!item.seriesName.isEmpty()
                                && (sourceUrl.equals(context.getString(R.string.view_search_url))
                                || sourceUrl.isEmpty())) {
                            item.link = articleData.title;
                            item.seriesName = articleData.series;
                            item.seriesId = articleData.seriesId;
                            item.authorName = articleData.author;
                            item.authorId = articleData.authorId;
                            databaseHelper.saveItem(item, true);
                        }
                        // 本文が空かタグで始まる場合は読み込み失敗とする
                        if (articleData.body.isEmpty() || articleData.body.charAt(0) == '<') {
                            throw new Error();
                        }
                        handleLoadStatus(70);
                    }
                });
    }


    /**
     * すでに表示しているArticleを破棄する前提処理
     * スワイプ等で切り替えるときに呼び出し、スクロール位置を初期化した状態でリロードする
     */
    void openNextArticle()
    {
        if (nextItem == null) { return; }
        this.item = nextItem.copyReset();
        mainActivity.runOnUiThread(() -> reloadHtmlAfterSwitch());
    }

    public void reloadArticle()
    {
        // Both the HTTP client cache and the per-URL Cache entry are cleared so startLoading
        // fetches from the server.
        ClientCacheHelper.deleteOkCache(context);

        // 削除せずリロードしても、サーバーかキャッシュから再取得しなおされるのでここで消す
        if (item != null) {
            Cache cache = new Cache(context, URLMaker.archiveUrl(item));
            cache.delete();
            webView.loadData(htmlContent, "text/html", null);
        }

        Bundle args = getArguments();
        // Falls back to the fragment arguments when no item has been set yet, as in
        // onActivityCreated.
        if (item == null && args != null) {
            item = args.getParcelable("item");
        }
        startLoading();
    }

    /**
     * 小説画面のスクロール位置を割合で指定する
     */
    public void scrollToPercent(float progress)
    {
        // The percent is truncated to an int before scrolling; the direction picks the axis.
        if (writingDirection == 0) {
            webView.scrollToPercentY((int)progress);
        } else {
            webView.scrollToPercentX((int)progress);
        }
    }

    /**
     * 小説画面のスクロール位置を割合で指定する
     * 横スクロールでは逆向きの割合に変換する
     */
    public void scrollToPercentReversed(float progress)
    {
        if (writingDirection == 0) {
            webView.scrollToPercentY((int)progress);
        } else {
            // For example a saved line of 70 scrolls horizontally to 30 percent, undoing the
            // reversal in getProgressPercent.
            webView.scrollToPercentX((int)(100f - progress));
        }
    }

    public void onVolumeScroll(int direction)
    {
        // Horizontal mode: direction 1 at the start edge opens the next article and -1 at the end
        // edge the previous one.
        if (writingDirection == 1) {
            if (webView.isNearStartX(0) && direction == 1) {
                openNextArticle();
                return;
            }
            if (webView.isNearEndX(0) && direction == -1) {
                openPreviousArticle();
                return;
            }
            // Elsewhere the view scrolls by scrollStep pixels, with scrollAmount from
            // computeScrollStep.
            webView.animateScrollX(scrollStep, direction, scrollAmount);
        }
        else {
            // Vertical mode: direction 1 at the bottom opens the next article and -1 at the top
            // the previous one.
            if (webView.isNearEndY(0) && direction == 1) {
                openNextArticle();
                return;
            }
            if (webView.isNearStartY(0) && direction == -1) {
                openPreviousArticle();
                return;
            }
            webView.animateScrollY(scrollStep, direction, scrollAmount);
        }
    }

    public void setTextSelectable(boolean value)
    {
        textSelectable = value;
        // A full re-render applies the new setting, since the Decorator sets selection only at
        // render time.
        renderArticle((int) getScrollPercent());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored item takes priority over the original arguments, so a recreated fragment
        // keeps the article it was showing.
        if (savedInstanceState != null) {
            this.item = savedInstanceState.getParcelable("item");
        }
        Bundle args = getArguments();
        if (item == null && args != null) {
            item = args.getParcelable("item");
        }

        // 始まるときの画面の明るさを保存（byシステム)
        saveScreenBrightness();
        databaseHelper = DatabaseHelper.getInstance(context);
        userConfig = new UserConfig(mainActivity);
        swipeBackEnabled = userConfig.getStringParam(UserConfigParam.SP_SWIPE_BACK, "0")
                .equals("1");
        brightnessFollowsSystem = userConfig.getBooleanParam(UserConfigParam.SP1_BRIGHT_SYSTEM, true);
        brightnessValue = userConfig.getIntParam(UserConfigParam.SP1_BRIGHT_VALUE, 1);
        textSelectable = userConfig.getBooleanParam(UserConfigParam.SP1_TEXT_SELECTABLE, false);
        Logger.log(LOG_TAG, "onActivityCreated " + item.title);
        // Must be set before startLoading, because articleLoader reads itemList.items.
        itemList = mainActivity.getIndexItemList(item);

        // savedInstanceStateがあってもwebViewの初期化をスキップしない。
        if (articleData == null) {
            setupWebView();
            startLoading();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Assigned before calling the base onCreateView so the base call has the layout in place.
        layoutRes = R.layout.fragment_article;
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Without a root view none of the fields below are bound.
        if (root == null) {
            return container;
        }

        bookmarkButton = root.findViewById(R.id.bookkmark);
        webView = root.findViewById(R.id.webview);
        webView.setCallback(this);
        if (bookmarkButton != null) {
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(v));
        }

        bottomToolbar = root.findViewById(R.id.toolbar_bottom_article);
        ImageButton backButton = bottomToolbar.findViewById(R.id.button_back);
        ImageButton optionButton = bottomToolbar.findViewById(R.id.button_option);
        ImageButton moreButton = bottomToolbar.findViewById(R.id.button_more);
        backButton.setOnClickListener(backClickListener);
        optionButton.setOnClickListener(optionClickListener);
        moreButton.setOnClickListener(moreClickListener);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_animation);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_animation);
        backProgress = root.findViewById(R.id.back_progress);
        nextProgress = root.findViewById(R.id.next_progress);

        return root;
    }

    @Override
    public void onDestroy()
    {
        mainActivity.setProgressVisible(true);
        // Ends the last-article session that markAsRead started.
        SessionManager.clearLastArticleSession(userConfig.getPreferences());
        super.onDestroy();
    }

    /**
     * スクロール位置保存イベント
     */
    @Override
    public void onPause()
    {
        // The progress percent becomes the item's line, which setBookmarkVisible and
        // onBookmarkClick read back.
        int progressPercent = (int) getProgressPercent();
        databaseHelper.updateItemLine(item, progressPercent);
        finishProgress();
        restoreScreenBrightness();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Captures the current window value as the one to restore, then applies the stored
        // setting.
        saveScreenBrightness();
        setBrightness(brightnessFollowsSystem, brightnessValue);
        mainActivity.setProgressVisible(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        mainActivity.savedScreen.name = "article";
        mainActivity.savedItem = item;
        // databaseHelper is only set in onActivityCreated, so this can run before it exists.
        if (databaseHelper != null) {
            // 画面回転等、Activityそのものは死なずにFragmentだけDestroyされるイベントが発生する。
            // その場合、onPause()要素をもう一度実行する必要があるので。
            databaseHelper.updateItemLine(item, (int) getProgressPercent());
        }
        outState.putParcelable("item", item);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop()
    {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onStop();
    }

    @Override
    public void onSwipeCompleted() {
        // backProgress is only visible after onDragForward showed it, which needs a previous item,
        // so a swipe without one opens nothing.
        if (backProgress.getVisibility() == View.VISIBLE) {
            backProgress.setVisibility(View.GONE);
            backProgress.setProgress(0);
            Logger.log(LOG_TAG, "PAGE_BACK");
            openPreviousArticle();
        }
    }

    /** Webkit 上でフリック */
    @Override
    public void onFling(int direction) {
        // Closing on fling only happens when the swipe-back setting is "1".
        if (swipeBackEnabled) {
            mainActivity.closeOverlay();
        }
    }

    @Override
    public void onDragMove() {
        // Hides the toolbar only while the state is scrolling, not at the top or bottom.
        if (viewState == AV_SCROLLING) {
            hideToolbar();
        }
    }

    @Override
    public void onSnapBack() {
        // Mirrors onSwipeCompleted: nextProgress is visible only if onDragBack found a next item.
        if (nextProgress.getVisibility() == View.VISIBLE) {
            nextProgress.setVisibility(View.GONE);
            nextProgress.setProgress(0);
            Logger.log(LOG_TAG, "PAGE_NEXT");
            openNextArticle();
        }
    }

    @Override
    public void onPageReady() {
        if (historyPending) {
            // 最初の読み込み後だけ履歴を消す
            webView.clearHistory();
            historyPending = false;
        }
        setBookmarkVisible(true);
        // The font size is sent again after the page is ready, through delayFontSizeApply.
        mainActivity.runOnUiThread(() -> delayFontSizeApply());
    }

    /**
     * ドラッグ量を前の記事用のプログレスに表示する
     */
    @Override
    public void onDragForward(int degree) {
        // degree goes straight into the progress bar, so the drag amount shows as the bar's fill.
        if (previousItem == null) { return; }
        backProgress.setVisibility(View.VISIBLE);
        backProgress.setProgress(degree);
    }

    @Override
    public void onDragBack(int degree) {
        if (nextItem == null) { return; }
        nextProgress.setVisibility(View.VISIBLE);
        nextProgress.setProgress(degree);
    }

    @Override
    public void onIdle() {
        // Resets both swipe indicators so a later completed swipe does not act on a stale drag.
        if (backProgress.getVisibility() == View.VISIBLE) {
            backProgress.setVisibility(View.GONE);
            backProgress.setProgress(0);
        }
        if (nextProgress.getVisibility() == View.VISIBLE) {
            nextProgress.setVisibility(View.GONE);
            nextProgress.setProgress(0);
        }
    }

    @Override
    public void onReachTop() {
        // Reaching the top offers the bookmark jump again; the toolbar is left as it is.
        if (viewState != AV_TOP) {
            setBookmarkVisible(Boolean.TRUE);
            viewState = AV_TOP;
        }
    }

    @Override
    public void onApproachTop() {
        if (viewState != AV_APPROACH_TOP) {
            viewState = AV_APPROACH_TOP;
            showToolbar();
            setBookmarkVisible(Boolean.TRUE);
        }
    }

    @Override
    public void onReachBottom() {
        // Reaching the end shows the toolbar, but only on entering the bottom state.
        if (viewState != AV_BOTTOM) {
            viewState = AV_BOTTOM;
            showToolbar();
        }
    }

    @Override
    public void onTap() {
        // Tapping toggles the toolbar, subject to the running-animation check in show and hide.
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    @Override
    public void onScrolling() {
        // Leaving the edges hides the bookmark button once per transition.
        if (viewState != AV_SCROLLING) {
            setBookmarkVisible(Boolean.FALSE);
            viewState = AV_SCROLLING;
        }
    }

    @Override
    public void onSwipeStart() {
        if (viewState == AV_SCROLLING) {
            showToolbar();
        }
    }

    /**
     * Changes text, background, title border and every element with class btn in place; the field
     * keeps the new set for later renders.
     */
    public void setColorSet(ColorSet colorSet)
    {
        this.colorSet = colorSet;
        String js = " document.body.style.color=\"#" + colorSet.getTextColor() + "\";" +
                " document.body.style.backgroundColor=\"#" + colorSet.getBackgroundColor() + "\";" +
                " document.getElementById(\"title\").style.borderColor=\"#" + colorSet.getTextColor() + "\";" +
                " Array.prototype.forEach.call(document.getElementsByClassName(\"btn\"), function(b) {" +
                " b.style.borderColor=\"#" + colorSet.getTextColor() + "\";" +
                " b.style.backgroundColor=\"#" + colorSet.getBackgroundColor() + "\"; });" +
                "  alert('A');";
        runJavaScript(js);
    }

    @SuppressLint("DefaultLocale")
    public void setFontFamily(int fontFamilyIndex)
    {
        this.fontFamilyIndex = fontFamilyIndex;
        String js = "document.getElementById(\"aanovel\").style.fontFamily=\"" + getFontFamilyName(fontFamilyIndex) +
                "\"; alert('A');";
        runJavaScript(js);
    }

    /**
     * Also sets the head element two below the body size, for example 20 gives 18.
     */
    @SuppressLint("DefaultLocale")
    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
        String js = "document.getElementById(\"aanovel\").style.fontSize=" + fontSize + ";"
                + " document.getElementById(\"head\").style.fontSize=" + (fontSize - 2) + "; "
                + "document.getElementById(\"title\").style.fontSize=" + fontSize + "; " +
                "alert('A');";
        runJavaScript(js);
    }

    public void setBrightness(Boolean linkSystem, float value)
    {
        // Kept like the other settings, so onResume applies the brightness last chosen.
        brightnessFollowsSystem = linkSystem;
        brightnessValue = (int) value;
        WindowManager.LayoutParams layoutParams = mainActivity.getWindow().getAttributes();
        // value is a 0 to 100 setting scaled to the window's 0 to 1 range, for example 40 gives
        // 0.4; following the system restores originalBrightness.
        layoutParams.screenBrightness = linkSystem ? originalBrightness : value/100;
        mainActivity.getWindow().setAttributes(layoutParams);
    }
}
