/*
 * Turns a list request, an Item whose listType, orderType, title and searchWord describe what to
 * show, into an ItemList by choosing one source per list type: the local database for mark and
 * recent lists, a file listing for directories, prebuilt lists from ExList, JSON queries, or an
 * ItemClient that fetches a page and hands it to a site parser. loadItemList and fetchItems both
 * go through loadItems, which stores its result in the itemList field. loadItemList then drops
 * items by authors stored for the site, converts the list with BIConverter and records a bookmark
 * position. The chained setters for cache use, cache refresh and series details affect only loads
 * made after they are called, and release stops the instance from using the database and settings.
 */
package net.r401.makimaru3.data;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Logger;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;
import net.r401.makimaru3.data.FileAgent.FileClient;
import net.r401.makimaru3.data.JsonAgent.AozoraAPI.AozoraJsonQuery;
import net.r401.makimaru3.data.JsonAgent.NarouAPI.Narou18JsonQuery;
import net.r401.makimaru3.data.JsonAgent.NarouAPI.NarouJsonQuery;
import net.r401.makimaru3.data.SiteData.ExList;
import net.r401.makimaru3.data.SiteData.SiteURLActionRouter;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.UserAgent.ItemClient;
import net.r401.makimaru3.data.UserAgent.worker.parser.AkatsukiArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.AkatsukiSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.AlphapolisArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.AlphapolisSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.ArcadiaArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.ArcadiaSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnAuthor;
import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnKeywords;
import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.HamelnSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.KakuyomuArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.KakuyomuAuthor;
import net.r401.makimaru3.data.UserAgent.worker.parser.KakuyomuRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.KakuyomuSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.MidnightRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.MoonlightKeywords;
import net.r401.makimaru3.data.UserAgent.worker.parser.MoonlightRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.Narou18Series;
import net.r401.makimaru3.data.UserAgent.worker.parser.NarouAuthors;
import net.r401.makimaru3.data.UserAgent.worker.parser.NarouKeywords;
import net.r401.makimaru3.data.UserAgent.worker.parser.NarouRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.NarouSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.NocturneKeywords;
import net.r401.makimaru3.data.UserAgent.worker.parser.NocturneRanking;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivJsonArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivJsonAuthor;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivJsonSeries;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivJsonTagArchives;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivKeywords;
import net.r401.makimaru3.data.UserAgent.worker.parser.PixivPCRankingArchives;
import net.r401.makimaru3.data.helper.BIConverter;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SiteType;

/**
 * Each instance keeps its option flags and the last loaded list between calls, so a sequence of
 * loads on one instance shares the same settings and writes into the same itemList field.
 */
public class DataManager {
    private static final String TAG="DataManager";
    /**
     * Helper from DatabaseHelper.getInstance; it supplies mark and recent pages, each item's
     * checked state and the stored author ids used for filtering.
     */
    private DatabaseHelper databaseHelper;
    private Context context;
    /**
     * Result of the most recent loadItems call. loadItemList reads and changes it after loading. A
     * list type no branch handles leaves it at its previous value.
     */
    private ItemList itemList;
    private UserConfig userConfig;
    /**
     * True only when the SP_DEBUG_OUTPUT setting is exactly the string "1"; it becomes the debug
     * dump flag of every ItemClient built in loadItems.
     */
    private boolean debugOutput;
    /**
     * Passed to setParseAsSeries on the series clients only; every other list type ignores it.
     */
    private boolean includeDetails;
    private boolean useCache;
    /**
     * Given through setFlag to the pixiv series, ranking, author, tag and archives parsers only;
     * no other list type reads it.
     */
    private boolean refreshCache;

    /**
     * Defaults are cache on, no refresh and no series details. The debug flag is read once here,
     * so a later change to that setting is not seen by this instance.
     */
    public DataManager(Context context) {
        this.context=context;
        itemList=null;
        refreshCache=false;
        includeDetails =false;
        useCache=true;
        databaseHelper=DatabaseHelper.getInstance(context);
        userConfig=new UserConfig(this.context);
        debugOutput=userConfig.getStringParam(UserConfigParam.SP_DEBUG_OUTPUT,"0").equals("1");
    }

    /**
     * Returns this so options can be chained before a load. The value stays in force for every
     * later load on this instance until it is set again.
     */
    public DataManager setRefreshCache(boolean refreshCache) {
        this.refreshCache=refreshCache;
        return this;
    }

    /**
     * Clears the database helper, settings and last list but keeps context. After this, mark or
     * recent loads, pixiv loads (which read the session setting) and loadItemList's author
     * filtering and bookmark lookup reach a null field and throw NullPointerException.
     */
    public void release(){
        databaseHelper =null;
        userConfig=null;
        itemList=null;
    }

    /**
     * When true, series clients are told to parse their page as a series with details. Non-series
     * list types ignore it.
     */
    public DataManager setIncludeDetails(boolean includeDetails) {
        this.includeDetails =includeDetails;
        return this;
    }
    /**
     * Only clients that take useCache are affected; the Alphapolis genre and archives clients and
     * the Akatsuki list clients always get false.
     */
    public DataManager setUseCache(boolean useCache) {
        this.useCache =useCache;
        return this;
    }

    /**
     * Returns the position of the last item whose database record is checked, or 0 when none is,
     * so "none checked" and "first item checked" give the same result. Example: with checked items
     * at positions 1 and 3 of five, idx becomes 1, then 3, and 3 is returned. An empty list also
     * gives 0. Each item costs one findItem lookup.
     */
    private int findBookmarkIndex(ItemList items){
        int cnt=0,idx=0;
        for(Item item : items.items){
            if(databaseHelper.findItem(item).checked)idx=cnt;
            cnt++;
        }
        return idx;
    }

    /**
     * Removes matching items in place and returns how many went. Example: three items with authors
     * a, b and a, and a stored set holding only a, leave just the b item and return 2. When the
     * database can't be opened or IllegalArgumentException is thrown, 0 is returned.
     */
    private int removeKnownItems(ArrayList<Item> list,int sitecode){
        int cnt=0;
        try {
            Set<String> authorIds=databaseHelper.getAuthorIds(sitecode);
            // Removal goes through the iterator; calling list.remove inside a for-each loop would
            // throw ConcurrentModificationException.
            for (Iterator<Item> it = list.iterator(); it.hasNext(); ) {
                Item item = it.next();
                // An item is dropped only when its authorId exactly matches one of the stored
                // author ids for this site code.
                if (authorIds.contains(item.authorId)) {
                    it.remove();
                    cnt++;
                }
            }
        }catch (SQLiteCantOpenDatabaseException | IllegalArgumentException ignored){
            return 0;
        }
        return cnt;
    }

    /**
     * Stable split: items whose updatedAt is later than their addedAt come first and the rest
     * follow, each group in the order it arrived. Example: A (added 5, updated 5), B (added 3,
     * updated 9) and C (added 1, updated 2) become B, C, A, since 9 > 3 and 2 > 1 but 5 is not
     * greater than 5.
     */
    private ItemList sortUpdatedFirst(ItemList items){
        ArrayList<Item> updated=new ArrayList<>();
        ArrayList<Item> unchanged=new ArrayList<>();
        for(Item i : items.items){
            if(i.updatedAt>i.addedAt){
                updated.add(i);
            } else {
                unchanged.add(i);
            }
        }
        ArrayList<Item> sortedList=new ArrayList<>();
        sortedList.addAll(updated);
        sortedList.addAll(unchanged);
        // The same ItemList object is returned with a new items list, so any other holder of the
        // old list keeps the unsorted order.
        items.items=sortedList;
        return items;
    }

    /**
     * Overwrites limit.genre with genre and resets label to "", so values from an earlier
     * request on the same Item don't carry into this query. The fixed callers pass 0, 1 and 4.
     */
    private ItemList loadAdultItems(Item limit,int genre){
        limit.genre=genre;
        limit.label="";
        switch (genre){
            case 2:
                limit.label="女性向け";
                break;
            case 3:
                limit.label="BL";
                break;
            default:
        }

        // A new query object is built on every call, and it gets the whole limit with the genre
        // and label just set.
        Narou18JsonQuery query=new Narou18JsonQuery(context);
        return query.get(limit);
    }

    /**
     * Picks the source in three tiers: mark and recent lists from the database; directory lists
     * and lists whose base type is RANKINGS built locally; everything else through the per-site
     * switch. It overwrites the itemList field and returns it, so callers get the same object the
     * field holds.
     */
    private ItemList loadItems(Item limit){
        Logger.log(TAG, "get start: "+limit.listType);
        LocalBroadCast lbc=new LocalBroadCast(context);
        String session="";
        // For pixiv sites a stored session id becomes a PHPSESSID cookie. With none stored,
        // session stays empty and the pixiv clients are given an empty cookie string.
        if(limit.listType.getSiteCode()==SiteType.PIXIV.getNum()){
            String session_id=userConfig.getStringParam(UserConfigParam.SP_SESSION_P,"");
            if(!session_id.isEmpty())session=String.format("PHPSESSID=%s",session_id);
        }
        if(limit.listType.isMarkOrRecent()){
            itemList=databaseHelper.getItemPage(limit);
            // Publish-date orders from the database are regrouped so that updated items lead. Any
            // other order is returned exactly as the database gave it.
            if(limit.listType.isMarkOrRecent() && (limit.orderType== OrderType.PDATE_ASC || limit.orderType==OrderType.PDATE_DESC))itemList=sortUpdatedFirst(itemList);
        } else {
            if(limit.listType==ListType.DIRECTORY){
                itemList=new FileClient(context).listDirectory(limit);
            } else if (limit.listType.getBaseType()==ListType.RANKINGS) {
                itemList=ExList.buildRankingList(context,limit);
            } else {
                lbc.sendStatus(5);
                ItemClient client=null;
                switch (limit.listType){
                    /**********************
                     ***   なろう系
                     **********************/
                    case NAROU_AUTHOR:
                    case NAROU_ARCHIVES:
                        // query is declared here in the switch's single block. NAROU_GENRE below
                        // assigns the same variable without declaring it, so moving or removing
                        // this line breaks that case's compilation.
                        NarouJsonQuery query=new NarouJsonQuery(context);
                        itemList=query.get(limit);
                        break;
                    case NAROU_SERIES:
                        // Every client here receives useCache as its cache setting, so
                        // setUseCache(false) changes cache handling for all these fetches. The
                        // Alphapolis genre/archives and Akatsuki list fetches pass false
                        // regardless.
                        client=new ItemClient(context).setTtl(10).setDevice("pc").setUseCache(useCache).setPageUrl(URLMaker.ncodeSeriesUrl(limit)).setParseAsSeries(includeDetails).setParser(new NarouSeries(context).setItem(limit));
                        break;
                    case NAROU_AUTHORS:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setDevice("ios").setPageUrl(URLMaker.syosetuAuthorsUrl(limit)).setParser(new NarouAuthors(context).setItem(limit));
                        break;
                    case NAROU_RANKING:
                        // Most ranking and keyword clients in this switch use a TTL of 60, while
                        // series, author and search pages use 30 or less.
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("pc").setPageUrl(URLMaker.pagedNovelUrl(limit)).setParser(new NarouRanking(context).setItem(limit));
                        break;
                    case NAROU_EXLIST:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setPageUrl(URLMaker.yomouSearchUrl(limit)).setParser(new NarouKeywords(context).setItem(limit));
                        break;
                    case NAROU_GENRE:
                        // title must hold a decimal integer for genre lists, otherwise
                        // NumberFormatException escapes loadItems. The parsed number becomes the
                        // genre used by the query.
                        limit.genre=Integer.parseInt(limit.title);
                        query=new NarouJsonQuery(context);
                        itemList=query.get(limit);
                        break;
                    /**********************
                     ***   18禁系
                     **********************/
                    case MOONLIGHT_AUTHOR:
                    case MOONLIGHT_ARCHIVES:
                        lbc.sendStatus(5);
                        // Each adult site maps to its own fixed genre number here: Moonlight 0,
                        // Midnight 4, Nocturne 1. The *_GENRE cases read the number from title
                        // instead.
                        itemList=loadAdultItems(limit,0);
                        break;
                    case MIDNIGHT_AUTHOR:
                    case MIDNIGHT_ARCHIVES:
                        lbc.sendStatus(5);
                        itemList=loadAdultItems(limit,4);
                        break;
                    case NOCTURNE_AUTHOR:
                    case NOCTURNE_ARCHIVES:
                        lbc.sendStatus(5);
                        itemList=loadAdultItems(limit,1);
                        break;
                    case MOONLIGHT_SERIES:
                    case NOCTURNE_SERIES:
                    case MIDNIGHT_SERIES:
                        // The three adult series types share one client setup, so only the URL
                        // built from limit can differ between them. Every adult client here sends
                        // the over18=yes cookie.
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setDevice("pc").setCookie("over18=yes").setPageUrl(URLMaker.novel18SeriesUrl(limit)).setParseAsSeries(includeDetails).setParser(new Narou18Series(context).setItem(limit));
                        break;
                    case MOONLIGHT_RANKING:
                        lbc.sendStatus(5);
                        // limit.title is used unchanged as the page URL, so for this list type
                        // title must hold a full address. The same holds for the Nocturne,
                        // Midnight and Hameln ranking cases.
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setCookie("over18=yes").setPageUrl(limit.title).setParser(new MoonlightRanking(context).setItem(limit));
                        break;
                    case MOONLIGHT_EXLIST:
                        lbc.sendStatus(5);
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setCookie("over18=yes").setPageUrl(URLMaker.mnltClassifiedUrl(limit)).setParser(new MoonlightKeywords(context).setItem(limit));
                        break;
                    case MOONLIGHT_GENRE:
                        lbc.sendStatus(5);
                        // The genre number from title goes straight to loadAdultItems. Only 2 and
                        // 3 get a label there; any other number is sent with an empty label.
                        itemList=loadAdultItems(limit,Integer.parseInt(limit.title));
                        break;
                    case NOCTURNE_RANKING:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setCookie("over18=yes").setPageUrl(limit.title).setParser(new NocturneRanking(context).setItem(limit));
                        break;
                    case NOCTURNE_EXLIST:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setCookie("over18=yes").setPageUrl(URLMaker.nocClassifiedUrl(limit)).setParser(new NocturneKeywords(context).setItem(limit));
                        break;
                    case NOCTURNE_GENRE:
                        lbc.sendStatus(5);
                        itemList=loadAdultItems(limit,Integer.parseInt(limit.title));
                        break;
                    case MIDNIGHT_RANKING:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("ios").setCookie("over18=yes").setPageUrl(limit.title).setParser(new MidnightRanking(context).setItem(limit));
                        break;
                    case MIDNIGHT_GENRE:
                        lbc.sendStatus(5);
                        itemList=loadAdultItems(limit,Integer.parseInt(limit.title));
                        break;
                    /**********************
                     ***   Hameln
                     **********************/
                    case HAMELN_AUTHOR:
                        // searchWord must be non-null. An empty searchWord selects the author parser and
                        // anything else the archives parser, both against the same URL.
                        if(limit.searchWord.isEmpty()) {
                            client = new ItemClient(context).setTtl(10).setUseCache(useCache).setDevice("pc").setCookie("over18=off").setPageUrl(URLMaker.syosetuUserOrSearchUrl(limit)).setParser(new HamelnAuthor(context).setItem(limit));
                        } else {
                            client = new ItemClient(context).setTtl(10).setUseCache(useCache).setDevice("pc").setCookie("over18=off").setPageUrl(URLMaker.syosetuUserOrSearchUrl(limit)).setParser(new HamelnArchives(context).setItem(limit));
                        }
                        break;
                    case HAMELN_ARCHIVES:
                    case HAMELN_R18:
                    case HAMELN_CHIRAURA:
                        // Search, R18 and chiraura lists share the archives parser and the search
                        // URL, with a TTL of 1, shorter than any other Hameln page.
                        client=new ItemClient(context).setTtl(1).setUseCache(useCache).setDevice("pc").setCookie("over18=off").setPageUrl(URLMaker.syosetuSearchUrl(limit)).setParser(new HamelnArchives(context).setItem(limit));
                        break;
                    case HAMELN_SERIES:
                        // Every Hameln client sends the over18=off cookie; the series page is the
                        // only Hameln request made as an ios device.
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setDevice("ios").setCookie("over18=off").setPageUrl(URLMaker.syosetuNovelUrl(limit)).setParseAsSeries(includeDetails).setParser(new HamelnSeries(context).setItem(limit));
                        break;
                    case HAMELN_EXLIST:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("pc").setCookie("over18=off").setPageUrl(URLMaker.syosetuTagListUrl(limit)).setParser(new HamelnKeywords(context).setItem(limit));
                        break;
                    case HAMELN_RANKING:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("pc").setCookie("over18=off").setPageUrl(limit.title).setParser(new HamelnRanking(context).setItem(limit));
                        break;
                    /**********************
                     ***   pixiv
                     **********************/
                    case PIXIV_SERIES:
                        // Every pixiv client sends the session cookie built at the top of this
                        // method. Only the keyword list omits refreshCache from its parser.
                        client=new ItemClient(context).setTtl(3).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivSeriesContentUrl(limit)).setParseAsSeries(includeDetails).setParser(new PixivJsonSeries(context).setItem(limit).setFlag(refreshCache));
                        break;
                    case PIXIV_RANKING:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivNovelModeUrl(limit)).setParser(new PixivPCRankingArchives(context).setItem(limit).setFlag(refreshCache));
                        break;
                    case PIXIV_EXLIST:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivTagsUrl(limit)).setParser(new PixivKeywords(context).setItem(limit));
                        break;
                    case PIXIV_AUTHOR:
                        client=new ItemClient(context).setTtl(3).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivAuthorUrl(limit)).setParser(new PixivJsonAuthor(context).setItem(limit).setFlag(refreshCache));
                        break;
                    case PIXIV_TAG:
                        client=new ItemClient(context).setTtl(3).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivTagSearchUrl(limit)).setParser(new PixivJsonTagArchives(context).setItem(limit).setFlag(refreshCache));
                        break;
                    case PIXIV_ARCHIVES:
                        client=new ItemClient(context).setTtl(3).setUseCache(useCache).setDevice("pc").setCookie(session).setPageUrl(URLMaker.pixivArchivesUrl(limit)).setParser(new PixivJsonArchives(context).setItem(limit).setFlag(refreshCache));
                        break;
                    /**********************
                     ***   kakuyomu
                     **********************/
                    case KAKUYOMU_SERIES:
                        // Kakuyomu, Arcadia and Alphapolis clients set no device and, apart from
                        // none here, no cookie, so ItemClient uses whatever it does when none is
                        // set.
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.kakuyomuWorkUrl(limit)).setParseAsSeries(includeDetails).setParser(new KakuyomuSeries(context).setItem(limit));
                        break;
                    case KAKUYOMU_EXLIST:
                        // The EXLIST types of Kakuyomu, Arcadia, Aozora, Alphapolis and Akatsuki
                        // are filled by ExList, not by a client, so the fetch after the switch is
                        // skipped for them.
                        itemList = ExList.buildKakuyomuExList(context,limit);
                        break;
                    case KAKUYOMU_AUTHOR:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.kakuyomuUserWorksUrl(limit)).setParser(new KakuyomuAuthor(context).setItem(limit));
                        break;
                    case KAKUYOMU_ARCHIVES:
                        client=new ItemClient(context).setTtl(3).setUseCache(useCache).setPageUrl(URLMaker.kakuyomuSearchUrl(limit)).setParser(new KakuyomuArchives(context).setItem(limit));
                        break;
                    case KAKUYOMU_GENRE:
                        // Genre lists reuse the archives parser, pointed at the genre URL instead
                        // of the search URL.
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.kakuyomuGenreUrl(limit)).setParser(new KakuyomuArchives(context).setItem(limit));
                        break;
                    case KAKUYOMU_RANKING:
                        client=new ItemClient(context).setTtl(60).setUseCache(useCache).setPageUrl(URLMaker.pagedItemUrl(limit)).setParser(new KakuyomuRanking(context).setItem(limit));
                        break;
                    /**********************
                     ***   Arc
                     **********************/
                    case ARCADIA_SERIES:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.maiNetCategoryDumpUrl(limit)).setParseAsSeries(includeDetails).setParser(new ArcadiaSeries(context).setItem(limit));
                        break;
                    case ARCADIA_GENRE:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.maiNetCategoryUrl(limit)).setParser(new ArcadiaArchives(context).setItem(limit));
                        break;
                    case ARCADIA_EXLIST:
                        itemList = ExList.buildArcadiaExList(context,limit);
                        break;
                    case ARCADIA_ARCHIVES:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.maiNetArchivesUrl(limit)).setParser(new ArcadiaArchives(context).setItem(limit));
                        break;
                    /**********************
                     ***   aoz
                     **********************/
                    case AOZORA_SERIES:
                    case AOZORA_GENRE:
                    case AOZORA_AUTHORS:
                    case AOZORA_AUTHOR:
                    case AOZORA_ARCHIVES:
                        // Every Aozora list type except EXLIST goes through this one JSON query,
                        // which receives the whole limit, including its listType.
                        AozoraJsonQuery aozora=new AozoraJsonQuery(context);
                        this.itemList=aozora.get(limit);
                        break;
                    case AOZORA_EXLIST:
                        itemList = ExList.buildAozoraExList(context,limit);
                        break;
                    /**********************
                     ***   Alphapolis
                     **********************/
                    case ALPHAPOLIS_GENRE:
                        // Genre and archives requests use TTL 0 and no cache regardless of
                        // useCache. The archives client also sets its cache key to its own page
                        // URL.
                        client=new ItemClient(context).setTtl(0).setUseCache(false).setPageUrl(URLMaker.alphapolisSearchUrl(limit)).setParser(new AlphapolisArchives(context).setItem(limit));
                        break;
                    case ALPHAPOLIS_ARCHIVES:
                        client=new ItemClient(context).setTtl(0).setUseCache(false).setPageUrl(URLMaker.alphapolisArchivesUrl(limit)).setParser(new AlphapolisArchives(context).setItem(limit)).setCacheKey(URLMaker.alphapolisArchivesUrl(limit));
                        break;
                    case ALPHAPOLIS_SERIES:
                        // The series client uses TTL 30, and like the other series cases it passes
                        // includeDetails to setParseAsSeries.
                        client=new ItemClient(context).setTtl(30).setUseCache(useCache).setParseAsSeries(includeDetails).setPageUrl(URLMaker.alphapolisUserUrl(limit)).setParser(new AlphapolisSeries(context).setItem(limit));
                        break;
                    case ALPHAPOLIS_AUTHOR:
                        client=new ItemClient(context).setTtl(30).setUseCache(useCache).setPageUrl(URLMaker.alphapolisAuthorUrl(limit)).setParser(new AlphapolisArchives(context).setItem(limit));
                        break;
                    case ALPHAPOLIS_RANKING:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.alphapolisRankingUrl(limit)).setParser(new AlphapolisArchives(context).setItem(limit));
                        break;
                    case ALPHAPOLIS_EXLIST:
                        itemList = ExList.buildAlphapolisExList(context,limit);
                        break;
                    /**********************
                     ***   Akatsuki
                     **********************/
                    case AKATSUKI_AUTHOR:
                    case AKATSUKI_ARCHIVES:
                        // All three Akatsuki list variants set the second URL to the archives URL
                        // plus searchWord, whichever page URL they fetch.
                        client=new ItemClient(context).setTtl(0).setUseCache(false).setCookie("CakeCookie[ALLOWED_ADULT_NOVEL]=on;").setPageUrl(URLMaker.akatsukiArchivesUrl(limit)).setParams(URLMaker.searchParams(limit)).setParser(new AkatsukiArchives(context).setItem(limit)).setCacheKey(URLMaker.akatsukiArchivesUrl(limit)+limit.searchWord);
                        break;
                    case AKATSUKI_CHIRAURA:
                        // The chiraura page differs from the other Akatsuki list variants only in
                        // its page URL; the parser, cookie and search parameters are the same.
                        client=new ItemClient(context).setTtl(0).setUseCache(false).setPageUrl(URLMaker.akatsukiPracticeUrl(limit)).setCookie("CakeCookie[ALLOWED_ADULT_NOVEL]=on;").setParams(URLMaker.searchParams(limit)).setParser(new AkatsukiArchives(context).setItem(limit)).setCacheKey(URLMaker.akatsukiArchivesUrl(limit)+limit.searchWord);
                        break;
                    case AKATSUKI_R18:
                        client=new ItemClient(context).setTtl(0).setUseCache(false).setCookie("CakeCookie[ALLOWED_ADULT_NOVEL]=on;").setPageUrl(URLMaker.akatsukiAdultUrl(limit)).setParams(URLMaker.searchParams(limit)).setParser(new AkatsukiArchives(context).setItem(limit)).setCacheKey(URLMaker.akatsukiArchivesUrl(limit)+limit.searchWord);
                        break;
                    case AKATSUKI_SERIES:
                        // The series and ranking clients follow useCache and set no cache key,
                        // unlike the list variants above.
                        client=new ItemClient(context).setTtl(30).setUseCache(useCache).setCookie("CakeCookie[ALLOWED_ADULT_NOVEL]=on;").setPageUrl(URLMaker.akatsukiStoriesUrl(limit)).setParseAsSeries(includeDetails).setParser(new AkatsukiSeries(context).setItem(limit));
                        break;
                    case AKATSUKI_RANKING:
                        client=new ItemClient(context).setTtl(10).setUseCache(useCache).setPageUrl(URLMaker.akatsukiNovelPageUrl(limit)).setParser(new AkatsukiArchives(context).setItem(limit));
                        break;
                    case AKATSUKI_EXLIST:
                        itemList = ExList.buildAkatsukiExList(context,limit);
                        break;
                    // An unhandled list type leaves client null and itemList unchanged, so this
                    // instance's previous result, or null on first use, is returned.
                    default:
                        Logger.log(TAG,"NO PARSER SET!");
                        break;
                }
                // only the scraping cases set a client; the others filled itemList directly
                if(client!=null)itemList=client.setDebugDump(debugOutput).fetchItems();
            }
        }
        Logger.log(TAG, "get end: "+limit.listType);
        return itemList;
    }

    /**
     * Full load for display. A searchWord containing "http" anywhere is treated as a URL and routed
     * directly. That path skips known-author filtering and the bookmark index.
     */
    public ItemList loadItemList(Item limit){
        // searchWord must be non-null here, or contains throws NullPointerException.
        if(limit.searchWord.contains("http")){
            // The routed list replaces itemList and is converted, but its count and line are left
            // as the router set them.
            this.itemList=SiteURLActionRouter.routeUrl(context, limit.searchWord);
            BIConverter.convertList(this.itemList, context);
            return itemList;
        }
        // The return value is not needed because loadItems also stores its result in itemList. The
        // steps below read that field and assume both it and its item are non-null.
        loadItems(limit);
        if(!limit.listType.isMarkOrDirectory()){
            // Recent lists are filtered; mark and directory lists keep every item. The site code
            // comes from the loaded list's own item, not from limit, and the number removed is
            // added to count. Example: count 20 with two items by stored authors removed gives 22,
            // and two fewer items.
            itemList.count+=removeKnownItems(itemList.items,itemList.item.listType.getSiteCode());
        }
        // Conversion runs after filtering, so removed items are never converted.
        BIConverter.convertList(itemList,context);
        // The bookmark index is stored in line only for series lists and for directory lists
        // with a non-empty title.
        if(limit.listType.getBaseType()==ListType.SERIES || (limit.listType==ListType.DIRECTORY && !limit.title.isEmpty())){
            // Other list types keep whatever line the loader gave them, and a directory with an
            // empty title skips the database lookups altogether.
            itemList.item.line=findBookmarkIndex(itemList);
        }
        Logger.log(TAG, "items:"+itemList.item.line+" "+itemList.items.size());
        return itemList;
    }

    /**
     * Raw load that skips all of loadItemList's extra steps: a searchWord URL is not routed, and
     * no author filtering, conversion or bookmark index is applied. The result is also stored in
     * itemList.
     */
    public ItemList fetchItems(Item limit){
        return loadItems(limit);
    }

}
