/*
 * Loads novel text for an Item, either from a downloaded copy on disk or from the item's site over
 * the network. Each load builds an ArticleData and, when an override Item is set, fills its item
 * list from DataManager. It then chooses a site-specific URL, cookie, device string and
 * ArticleParser by list type and hands them to an ArticleClient. The override item and the
 * cache-saving flag come from chainable setters, must be set before a load, and stay on the
 * instance for every later load.
 */
package net.r401.makimaru3.article;

import android.content.Context;

import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Logger;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.article.UserAgent.ArticleClient;
import net.r401.makimaru3.article.UserAgent.worker.AkatsukiArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.AlphapolisArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.AozoraArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.ArcadiaArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.ArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.HamelnArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.KakuyomuArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.NarouArticleParser;
import net.r401.makimaru3.article.UserAgent.worker.PixivArticleParser;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.FileAgent.DownloadFileIO;
import net.r401.makimaru3.data.FileAgent.PathFormat;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SiteType;

public class ArticleManager {
    private static final String TAG = ArticleManager.class.getSimpleName();
    private final Context context;
    /**
     * Set only by setOverrideItem and never cleared, so every later load on this instance uses the
     * override item's list.
     */
    private boolean hasOverrideItem;
    private Item overrideItem;
    private final UserConfig config;
    private final boolean debugOutput;
    /**
     * Passed to ArticleClient as its save-cache flag; true unless setUseCache turns it off.
     */
    private boolean useCache;

    public ArticleManager(Context context) {
        this.context = context;
        this.hasOverrideItem = false;
        this.useCache = true;

        this.config = new UserConfig(context);
        // Debug data is saved only when the stored setting is exactly the string "1"; any other
        // value, or a missing one, leaves it off.
        this.debugOutput = config.getStringParam(UserConfigParam.SP_DEBUG_OUTPUT, "0").equals("1");
    }

    // フェッチのみ
    public long fetchArticle(Item item) {
        // Only PIXIV_ARCHIVE sends a request, and the method returns the length reported by
        // ArticleClient; every other list type returns 0.
        Logger.log(TAG, "get start: " + item.listType);
        ArticleData article = new ArticleData(item, context);
        if (hasOverrideItem) {
            DataManager dm = new DataManager(context);
            article.items = dm.fetchItems(overrideItem);
        }

        // クッキー構築とか
        String pixivCookie = "";
        // The Pixiv session cookie is built only when a session id is stored; otherwise the
        // request carries an empty cookie string.
        if (item.listType.getSiteCode() == SiteType.PIXIV.getNum()) {
            String sessionId = this.config.getStringParam(UserConfigParam.SP_SESSION_P, "");
            if (!sessionId.isEmpty()) {
                pixivCookie = "PHPSESSID=" + this.config.getStringParam(UserConfigParam.SP_SESSION_P, "");
            }
        }

        Logger.log(TAG, "get start: " + URLMaker.archiveUrl(item));
        String url;
        switch (item.listType) {
            case PIXIV_ARCHIVE:
                url = URLMaker.pixivNovelUrl(item);
                ArticleParser articleParser = new PixivArticleParser(context);
                // 小説フェッチクライアント
                ArticleClient articleClient = new ArticleClient(context);
                // The cache is not read here, but the response is saved when useCache is true,
                // with a TTL value of 60.
                return articleClient
                        .setTtl(60)
                        .setUseCache(false)
                        .setSaveCache(useCache)
                        .setDevice("pc")
                        .setItem(item)
                        .setUrl(url)
                        .setReferer("")
                        .setCookie(pixivCookie)
                        .setParser(articleParser)
                        .getLength();
        }
        return 0l;
    }

    // ローディング
    public ArticleData loadArticle(Item item) {
        // The body comes from the first source that applies: a downloaded copy on disk, a local
        // file for FILE items, or the site fetched through ArticleClient.
        Logger.log(TAG, "get start: " + item.listType);
        //リターン値の初期化
        ArticleData article = new ArticleData(item, context);
        if (hasOverrideItem) {
            DataManager dm = new DataManager(context);
            // Unlike fetchArticle, the override list is fetched with details included.
            article.items = dm.setIncludeDetails(true).fetchItems(overrideItem);
        }

        // クッキー構築とか
        String pixivCookie = "";
        if (item.listType.getSiteCode() == SiteType.PIXIV.getNum()) {
            String sessionId = this.config.getStringParam(UserConfigParam.SP_SESSION_P, "");
            if (!sessionId.isEmpty()) {
                pixivCookie = "PHPSESSID=" + this.config.getStringParam(UserConfigParam.SP_SESSION_P, "");
            }
        }

        // ダウンロードファイルチェック
        if (item.listType != ListType.FILE) {
            // The path format mode is the stored setting parsed as an int; a non-numeric value
            // throws NumberFormatException.
            int mode = Integer.parseInt(this.config.getStringParam(UserConfigParam.SP_DOWNLOAD_PATH_FORMAT, "0"));
            PathFormat pathFormat = new PathFormat(context, mode, item);
            // A downloaded copy wins over the network: the method returns early with
            // isDownloadFile set and sends no status broadcast.
            if (DownloadFileIO.fileExists(pathFormat.getFilePath(item))) {
                Logger.log(TAG, "get download file: " + pathFormat.getFilePath(item));
                article.body = DownloadFileIO.readFileText(pathFormat.getFilePath(item));
                article.isDownloadFile = true;
                return article;
            }
        }

        Logger.log(TAG, "get start: " + URLMaker.archiveUrl(item));
        String url;
        String cookie;
        // Every branch that goes on to the client replaces this base parser, and the default
        // branch throws.
        ArticleParser articleParser = new ArticleParser(context);
        String device = "pc";
        switch (item.listType) {
            case FILE:
                // For FILE items, item.title is read as the file path; no parser or network is
                // used.
                article.body = DownloadFileIO.readFileText(item.title);
                return article;
            // The four Narou-family list types share one parser and URL builder and send an
            // over18=yes cookie.
            case NAROU_ARCHIVE:
            case MOONLIGHT_ARCHIVE:
            case NOCTURNE_ARCHIVE:
            case MIDNIGHT_ARCHIVE:
                url = URLMaker.archiveUrl(item);
                articleParser = new NarouArticleParser(context);
                cookie = "over18=yes";
                break;
            case HAMELN_ARCHIVE:
                url = URLMaker.archiveUrl(item);
                articleParser = new HamelnArticleParser(context);
                cookie = "over18=off";
                // Hameln is requested with the iphone device string and an over18=off cookie.
                device = "iphone";
                break;
            case KAKUYOMU_ARCHIVE:
                articleParser = new KakuyomuArticleParser(context);
                url = URLMaker.kakuyomuEpisodeUrl(item);
                cookie = "";
                break;
            case PIXIV_ARCHIVE:
                url = URLMaker.pixivNovelUrl(item);
                articleParser = new PixivArticleParser(context);
                cookie = pixivCookie;
                break;
            case ARCADIA_ARCHIVE:
                articleParser = new ArcadiaArticleParser(context);
                url = URLMaker.maiNetDumpUrl(item);
                cookie = "";
                // Arcadia is the only site requested with the android device string.
                device = "android";
                break;
            case ALPHAPOLIS_ARCHIVE:
                articleParser = new AlphapolisArticleParser(context);
                url = URLMaker.alphapolisEpisodeUrl(item);
                cookie = "";
                break;
            case AKATSUKI_ARCHIVE:
                articleParser = new AkatsukiArticleParser(context);
                url = URLMaker.akatsukiStoryUrl(item);
                cookie = "CakeCookie[ALLOWED_ADULT_NOVEL]=on;";
                break;
            case AOZORA_ARCHIVE:
                articleParser = new AozoraArticleParser(context);
                url = URLMaker.customUrl(item);
                cookie = "";
                break;
            default:
                Logger.log(TAG, "NO ARTICLE PARSER!");
                // Any list type without a case stops the load with an Error, which ordinary
                // Exception handlers don't catch.
                throw new Error();
        }

        // 小説フェッチクライアント
        ArticleClient articleClient = new ArticleClient(context);

        // Unlike fetchArticle, this reads the cache first and still saves only when useCache is
        // set. It parses into the prepared article, so a loaded override list travels with the
        // result.
        ArticleData result = articleClient
                .setTtl(60)
                .setUseCache(true)
                .setSaveCache(useCache)
                .setDevice(device)
                .setItem(item)
                .setUrl(url)
                .setReferer("")
                .setCookie(cookie)
                .setSaveDebugData(debugOutput)
                .setParser(articleParser)
                .loadArticle(article)
                ;

        // ステータス通知
        LocalBroadCast lbc = new LocalBroadCast(context);
        // Status 90 is broadcast only after a network load, not after the disk or FILE returns
        // above.
        lbc.sendStatus(90);
        return result;
    }

    /**
     * Chainable; call it before fetchArticle or loadArticle for the override list to be used.
     */
    public ArticleManager setOverrideItem(Item item) {
        this.hasOverrideItem = true;
        this.overrideItem = item;
        return this;
    }

    /**
     * Controls only cache saving: loadArticle still reads the cache either way, and fetchArticle
     * never reads it.
     */
    public ArticleManager setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }
}
