/*
 * Builds fixed menus as ItemList objects: each site's extra-list entries (genres and sub-lists)
 * and its ranking pages. It also answers which sites offer each menu. Each builder takes the
 * caller's parent Item, rewrites its list type and sets its link to a string resource. It then
 * adds child Items whose link, label and title come from parallel string arrays read at the same
 * index, each child with its own list type. buildRankingList picks a per-site ranking builder from
 * the site code of the parent's current list type, then passes the result through
 * SearchWordHelper.filterByTitle. Every exlist builder except the AKATSUKI one runs that same
 * filter itself, while supportsExList and supportsRankings let callers check a site before
 * building.
 */
package net.r401.makimaru3.data.SiteData;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SiteType;

/**
 * Has no fields and only static methods, so every call builds new Item objects from array literals
 * and shares nothing with earlier calls. The only outside object each builder changes is the
 * parent Item passed in.
 */
public class ExList {
    /**
     * Aozora exlist: one authors entry followed by 19 genre entries, then narrowed by the parent
     * item's searchWord. The caller's item carries the new list type and link afterwards.
     */
    public static ItemList buildAozoraExList(Context context, Item item) {
        // The parent is attached first. The lines after it set its list type and link through the
        // caller's reference and its page values through itemList.getItem().
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        item.setListType(ListType.AOZORA_EXLIST);
        item.setLink(context.getString(R.string.exlist));
        // Page and max page are both set to 1; no other builder in this class sets either value.
        itemList.getItem().setPage(1);
        itemList.getItem().setMaxPage(1);

        //作者一覧
        Item exlistItem = new Item();
        // The authors entry is added first, so without filtering it sits at index 0 ahead of the
        // 19 genres. Link and label share the same text and the title is the word "authors". Only
        // the AOZORA_AUTHORS list type sets it apart from the AOZORA_GENRE entries.
        exlistItem.setLink("作者一覧");
        exlistItem.setLabel("作者一覧");
        exlistItem.setTitle("authors");
        exlistItem.setListType(ListType.AOZORA_AUTHORS);
        itemList.addItem(exlistItem);
        //exlist生成
        String[] genreTexts = new String[] {"総記", "哲学", "歴史", "社会科学", "自然科学", "技術", "産業", "芸術", "言語", "文学", "日本文学", "中国文学", "英米文学", "ドイツ文学", "フランス文学", "スペイン文学", "イタリア文学", "ロシア・ソビエト文学", "その他の諸言語文学"},
                genreNumbers = new String[] {"0", "100", "200", "300", "400", "500", "600", "700", "800", "900", "910", "920", "930", "940", "950", "960", "970", "980", "990"};

        // genreTexts and genreNumbers are parallel arrays of 19 entries, and the loop reads both
        // at i, so a new genre must go into both at the same position. A shorter genreNumbers
        // would throw ArrayIndexOutOfBoundsException. For i = 10 the entry gets link and label
        // "ジャンル: 日本文学" and title "910", and it lands at index 11 because the authors entry holds
        // index 0.
        for (int i = 0; i < genreTexts.length; i++) {
            // A new Item is made on every pass. Reusing one object would leave every added entry
            // pointing at a single Item that holds only the last genre.
            exlistItem = new Item();
            exlistItem.setLink("ジャンル: " + genreTexts[i]);
            exlistItem.setLabel("ジャンル: " + genreTexts[i]);
            exlistItem.setTitle(genreNumbers[i]);
            exlistItem.setListType(ListType.AOZORA_GENRE);
            itemList.addItem(exlistItem);
        }

        // Filtering runs after every entry, the authors entry included, has been added, so a searchWord
        // can hide any of them. The titles handed to the filter hold codes such as "910", not the
        // Japanese labels.
        ArrayList<Item> filteredItems = SearchWordHelper.filterByTitle(item.getSearchWord(), itemList.getItems());
        itemList.setItems(filteredItems);

        return itemList;
    }

    /**
     * Builds 13 ALPHAPOLIS genre entries in array order and narrows them by the parent's
     * searchWord. Unlike the AOZORA builder, it adds no leading entry and leaves the parent's page
     * values untouched.
     */
    public static ItemList buildAlphapolisExList(Context context, Item item) {
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        // The parent becomes the ALPHAPOLIS_EXLIST list, and its link is set to the same exlist
        // string resource that every exlist builder in this class uses.
        item.setListType(ListType.ALPHAPOLIS_EXLIST);
        item.setLink(context.getString(R.string.exlist));

        //exlist生成
        String[] genreTexts = new String[] {"ファンタジー", "恋愛", "青春", "BL", "SF", "ホラー", "ミステリー", "現代文学", "大衆娯楽", "歴史・時代", "経済・企業", "児童書・童話", "絵本"},
                genreNumbers = new String[] {"110400", "110500", "110600", "119000", "110300", "110200", "110100", "110700", "110800", "111100", "111000", "111200", "111300"};
        // genreTexts and genreNumbers pair by index, so i = 3 gives link and label "BL" with title
        // "119000". The same 13 names and codes, in the same order, follow the first entry of the
        // lists in buildAlphapolisRankings, so a change here has to be made there as well to keep
        // the two menus alike.
        for (int i = 0; i < genreTexts.length; i++) {
            Item exlistItem = new Item();
            exlistItem.setLink(genreTexts[i]);
            exlistItem.setLabel(genreTexts[i]);
            exlistItem.setTitle(genreNumbers[i]);
            // Entries open ALPHAPOLIS_ARCHIVES, the same list type the genre entries of
            // buildAlphapolisRankings use. Only the order type differs: ALPHAPOLIS_ORDER_NEW here,
            // against the 24H, weekly and favourites orders there.
            exlistItem.setListType(ListType.ALPHAPOLIS_ARCHIVES);
            exlistItem.setOrderType(OrderType.ALPHAPOLIS_ORDER_NEW);
            itemList.addItem(exlistItem);
        }
        // The titles handed to the filter are the six-digit codes, not the Japanese names held in
        // link and label.
        ArrayList<Item> filteredItems = SearchWordHelper.filterByTitle(item.getSearchWord(), itemList.getItems());
        itemList.setItems(filteredItems);

        return itemList;
    }

    /**
     * Builds 16 ARCADIA genre entries of type ARCADIA_GENRE and then narrows them by the parent's
     * searchWord.
     */
    public static ItemList buildArcadiaExList(Context context, Item item) {
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        item.setListType(ListType.ARCADIA_EXLIST);
        item.setLink(context.getString(R.string.exlist));
        String[] genreNames = new String[] {"チラシの裏", "XXX", "オリジナル", "その他", "TYPE-MOON", "スクウェア・エニックス", "赤松健", "椎名高志", "HUNTER×HUNTER", "Muv-Luv", "NARUTO -ナルト-", "サモンナイト", "ゼロの使い魔", "とらいあんぐるハート", "新世紀エヴァンゲリオン", "機動戦艦ナデシコ"},
                genreWords = new String[] {"tiraura", "18", "original", "etc", "type-moon", "ff", "akamatu", "gs", "HxH", "muv-luv", "naruto", "sammon", "zero", "toraha", "eva", "nade"};
        // genreNames and genreWords are parallel 16-entry arrays read at the same index. For
        // example, i = 5 yields link "スクウェア・エニックス", label "ジャンル: スクウェア・エニックス" and title "ff".
        for (int i = 0; i < genreNames.length; i++) {
            Item exlistItem = new Item();
            exlistItem.setLink(genreNames[i]);
            // Only the label gets the "ジャンル: " prefix; the link keeps the bare name. The AOZORA
            // builder prefixes both, so code reading the link gets different text from the two
            // builders.
            exlistItem.setLabel("ジャンル: " + genreNames[i]);
            exlistItem.setTitle(genreWords[i]);
            exlistItem.setListType(ListType.ARCADIA_GENRE);
            itemList.addItem(exlistItem);
        }
        // The titles handed to the filter are the genreWords values, such as "naruto" or "18", not
        // the Japanese names.
        ArrayList<Item> filteredItems = SearchWordHelper.filterByTitle(item.getSearchWord(), itemList.getItems());
        itemList.setItems(filteredItems);

        return itemList;
    }

    /**
     * Builds 12 KAKUYOMU genre entries of type KAKUYOMU_GENRE and narrows them by the parent's
     * searchWord. The entries have the same shape as in the ARCADIA builder: bare name as link,
     * prefixed name as label, short word as title.
     */
    public static ItemList buildKakuyomuExList(Context context, Item item) {
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        item.setListType(ListType.KAKUYOMU_EXLIST);
        item.setLink(context.getString(R.string.exlist));
        String[] genreNames = new String[] {"異世界ファンタジー", "現代ファンタジー", "SF", "恋愛", "ラブコメ", "現代ドラマ", "ホラー", "ミステリー", "エッセイ・ノンフィクション", "歴史・時代・伝奇", "創作論・評論", "詩・童話・その他"},
                genreWords = new String[] {"fantasy", "action", "sf", "love_story", "romance", "drama", "horror", "mystery", "nonfiction", "history", "criticism", "others"};
        // i = 0 pairs "異世界ファンタジー" with "fantasy", and i = 1 pairs "現代ファンタジー" with "action". Each
        // of the 12 words is also a path segment in the buildKakuyomuRankings addresses, where the
        // genre blocks put history before nonfiction, the reverse of the order here.
        for (int i = 0; i < genreNames.length; i++) {
            Item exlistItem = new Item();
            exlistItem.setLink(genreNames[i]);
            exlistItem.setLabel("ジャンル: " + genreNames[i]);
            exlistItem.setTitle(genreWords[i]);
            exlistItem.setListType(ListType.KAKUYOMU_GENRE);
            itemList.addItem(exlistItem);
        }
        ArrayList<Item> filteredItems = SearchWordHelper.filterByTitle(item.getSearchWord(), itemList.getItems());
        itemList.setItems(filteredItems);

        return itemList;
    }

    /**
     * Akatsuki exlist with two fixed sub-lists. Unlike the other exlist builders, no title filter
     * is applied, so the parent item's searchWord does not narrow this list.
     */
    public static ItemList buildAkatsukiExList(Context context, Item item) {
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        // The parent becomes AKATSUKI_EXLIST with the shared exlist resource as its link.
        item.setListType(ListType.AKATSUKI_EXLIST);
        item.setLink(context.getString(R.string.exlist));
        String[] listNames = new String[] {"R-18", "小説練習広場"},
                listWords = new String[] {"adult", "practice"};
        // listNames and listWords pair by index, giving two entries: "R-18" with title "adult",
        // and "小説練習広場" with title "practice".
        for (int i = 0; i < listNames.length; i++) {
            Item exlistItem = new Item();
            exlistItem.setLink(listNames[i]);
            exlistItem.setLabel(listNames[i]);
            exlistItem.setTitle(listWords[i]);
            ListType listType;
            // The list type is chosen by position, not by name: index 0 gets AKATSUKI_R18 and
            // index 1 gets AKATSUKI_CHIRAURA. Reordering the arrays therefore swaps the types the
            // entries open, and a third entry added to the arrays would fall through to
            // AKATSUKI_ARCHIVES.
            switch (i) {
                case 0:
                    listType = ListType.AKATSUKI_R18;
                    break;
                case 1:
                    listType = ListType.AKATSUKI_CHIRAURA;
                    break;
                default:
                    listType = ListType.AKATSUKI_ARCHIVES;
                    break;
            }
            exlistItem.setListType(listType);
            itemList.addItem(exlistItem);
        }

        return itemList;
    }

    /**
     * Returns true for the ten site types listed and false for every other value. AOZORA and
     * ARCADIA appear here but not in supportsRankings, while MIDNIGHT appears only there. A null
     * siteType throws NullPointerException, because a switch on an enum reads its ordinal.
     */
    public static boolean supportsExList(SiteType siteType) {
        switch (siteType) {
            case AOZORA:
            case ARCADIA:
            case NAROU:
            case HAMELN:
            case NOCTURNE:
            case MOONLIGHT:
            case PIXIV:
            case KAKUYOMU:
            case ALPHAPOLIS:
            case AKATSUKI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Names the same nine site types that buildRankingList dispatches on, so a true result means
     * buildRankingList reaches a per-site builder instead of its empty default. A site added to
     * one switch must be added to the other to keep that pairing.
     */
    public static boolean supportsRankings(SiteType siteType) {
        switch (siteType) {
            case NAROU:
            case HAMELN:
            case NOCTURNE:
            case MOONLIGHT:
            case MIDNIGHT:
            case PIXIV:
            case KAKUYOMU:
            case ALPHAPOLIS:
            case AKATSUKI:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the ranking menu for the item's site and then narrows it by the item's searchWord.
     * Sub-builders receive a fresh ItemList, so appending and replacing give the same result on
     * this path.
     */
    public static ItemList buildRankingList(Context context, Item item) {
        // The result carries the caller's item as parent; the chosen sub-builder then rewrites
        // that parent's list type and link.
        ItemList itemList = new ItemList();
        itemList.setItem(item);
        ItemList rankingList;
        // The site comes from the site code of the parent's current list type, so the item must
        // already hold a list type; a null list type throws NullPointerException here. For
        // example, an item whose site code SiteType.fromNum maps to HAMELN goes to
        // buildHamelnRankings.
        SiteType siteType = SiteType.fromNum(item.getListType().getSiteCode());
        switch (siteType) {
            case NAROU:
                rankingList = buildNarouRankings(context, itemList);
                break;
            case HAMELN:
                rankingList = buildHamelnRankings(context, itemList);
                break;
            case NOCTURNE:
                rankingList = buildNocturneRankings(context, itemList);
                break;
            case MOONLIGHT:
                rankingList = buildMoonlightRankings(context, itemList);
                break;
            case MIDNIGHT:
                rankingList = buildMidnightRankings(context, itemList);
                break;
            case PIXIV:
                rankingList = buildPixivRankings(context, itemList);
                break;
            case KAKUYOMU:
                rankingList = buildKakuyomuRankings(context, itemList);
                break;
            case ALPHAPOLIS:
                rankingList = buildAlphapolisRankings(context, itemList);
                break;
            case AKATSUKI:
                rankingList = buildAkatsukiRankings(context, itemList);
                break;
            // Any other site, AOZORA and ARCADIA included, gets a new empty ItemList with no
            // parent set and no filtering. The caller's item keeps its old list type and link.
            default:
                return new ItemList();
        }
        // The titles the filter receives depend on the sub-builder: full page addresses for NAROU,
        // NOCTURNE, MOONLIGHT, MIDNIGHT, HAMELN and KAKUYOMU, the same "ranking.php" for each
        // PIXIV entry, and short words or codes for ALPHAPOLIS and AKATSUKI. The Japanese display
        // text is in link, not title.
        ArrayList<Item> filteredItems = SearchWordHelper.filterByTitle(item.getSearchWord(), rankingList.getItems());
        rankingList.setItems(filteredItems);

        return rankingList;
    }

    /**
     * Turns the parent into the NAROU_RANKINGS list, appends 134 NAROU_RANKING entries to the list
     * it is given, and returns that same list.
     */
    private static ItemList buildNarouRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        // Children take NAROU_RANKING while the parent takes NAROU_RANKINGS; the two constants
        // differ only by the final S.
        item.setListType(ListType.NAROU_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // Indexes 0 to 23 are four list rankings with six periods each: daily, weekly, monthly,
        // quarter, yearly and total. From index 24 come five period blocks of 22, each holding 19
        // genrelist rankings followed by 3 isekailist rankings. Daily starts at 24, weekly at 46,
        // monthly at 68, quarter at 90 and yearly at 112, ending at 133.
        String[] links = new String[] {
                "https://yomou.syosetu.com/rank/list/type/daily_total/",
                "https://yomou.syosetu.com/rank/list/type/weekly_total/",
                "https://yomou.syosetu.com/rank/list/type/monthly_total/",
                "https://yomou.syosetu.com/rank/list/type/quarter_total/",
                "https://yomou.syosetu.com/rank/list/type/yearly_total/",
                "https://yomou.syosetu.com/rank/list/type/total_total/",
                "https://yomou.syosetu.com/rank/list/type/daily_t/",
                "https://yomou.syosetu.com/rank/list/type/weekly_t/",
                "https://yomou.syosetu.com/rank/list/type/monthly_t/",
                "https://yomou.syosetu.com/rank/list/type/quarter_t/",
                "https://yomou.syosetu.com/rank/list/type/yearly_t/",
                "https://yomou.syosetu.com/rank/list/type/total_t/",
                "https://yomou.syosetu.com/rank/list/type/daily_r/",
                "https://yomou.syosetu.com/rank/list/type/weekly_r/",
                "https://yomou.syosetu.com/rank/list/type/monthly_r/",
                "https://yomou.syosetu.com/rank/list/type/quarter_r/",
                "https://yomou.syosetu.com/rank/list/type/yearly_r/",
                "https://yomou.syosetu.com/rank/list/type/total_r/",
                "https://yomou.syosetu.com/rank/list/type/daily_er/",
                "https://yomou.syosetu.com/rank/list/type/weekly_er/",
                "https://yomou.syosetu.com/rank/list/type/monthly_er/",
                "https://yomou.syosetu.com/rank/list/type/quarter_er/",
                "https://yomou.syosetu.com/rank/list/type/yearly_er/",
                "https://yomou.syosetu.com/rank/list/type/total_er/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_101/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_102/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_201/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_202/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_301/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_302/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_303/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_304/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_305/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_306/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_307/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_401/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_402/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_403/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_404/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_9901/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_9902/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_9903/",
                "https://yomou.syosetu.com/rank/genrelist/type/daily_9999/",
                "https://yomou.syosetu.com/rank/isekailist/type/daily_1/",
                "https://yomou.syosetu.com/rank/isekailist/type/daily_2/",
                "https://yomou.syosetu.com/rank/isekailist/type/daily_o/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_101/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_102/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_201/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_202/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_301/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_302/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_303/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_304/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_305/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_306/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_307/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_401/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_402/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_403/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_404/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_9901/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_9902/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_9903/",
                "https://yomou.syosetu.com/rank/genrelist/type/weekly_9999/",
                "https://yomou.syosetu.com/rank/isekailist/type/weekly_1/",
                "https://yomou.syosetu.com/rank/isekailist/type/weekly_2/",
                "https://yomou.syosetu.com/rank/isekailist/type/weekly_o/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_101/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_102/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_201/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_202/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_301/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_302/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_303/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_304/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_305/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_306/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_307/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_401/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_402/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_403/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_404/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_9901/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_9902/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_9903/",
                "https://yomou.syosetu.com/rank/genrelist/type/monthly_9999/",
                "https://yomou.syosetu.com/rank/isekailist/type/monthly_1/",
                "https://yomou.syosetu.com/rank/isekailist/type/monthly_2/",
                "https://yomou.syosetu.com/rank/isekailist/type/monthly_o/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_101/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_102/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_201/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_202/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_301/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_302/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_303/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_304/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_305/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_306/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_307/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_401/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_402/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_403/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_404/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_9901/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_9902/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_9903/",
                "https://yomou.syosetu.com/rank/genrelist/type/quarter_9999/",
                "https://yomou.syosetu.com/rank/isekailist/type/quarter_1/",
                "https://yomou.syosetu.com/rank/isekailist/type/quarter_2/",
                "https://yomou.syosetu.com/rank/isekailist/type/quarter_o/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_101/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_102/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_201/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_202/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_301/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_302/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_303/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_304/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_305/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_306/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_307/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_401/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_402/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_403/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_404/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_9901/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_9902/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_9903/",
                "https://yomou.syosetu.com/rank/genrelist/type/yearly_9999/",
                "https://yomou.syosetu.com/rank/isekailist/type/yearly_1/",
                "https://yomou.syosetu.com/rank/isekailist/type/yearly_2/",
                "https://yomou.syosetu.com/rank/isekailist/type/yearly_o/"
        };
        // texts must match links entry for entry. The loop runs to links.length and reads
        // texts[i], so a missing text throws ArrayIndexOutOfBoundsException and an extra one is
        // never read. Index 46, the first weekly genre entry, reads "週間異世界〔恋愛〕".
        String[] texts = new String[] {
                "総合ランキング 日間",
                "総合ランキング 週間",
                "総合ランキング 月間",
                "総合ランキング 四半期",
                "総合ランキング 年間",
                "総合ランキング 累計",
                "短編ランキング 日間",
                "短編ランキング 週間",
                "短編ランキング 月間",
                "短編ランキング 四半期",
                "短編ランキング 年間",
                "短編ランキング 累計",
                "連載中ランキング 日間",
                "連載中ランキング 週間",
                "連載中ランキング 月間",
                "連載中ランキング 四半期",
                "連載中ランキング 年間",
                "連載中ランキング 累計",
                "完結ランキング 日間",
                "完結ランキング 週間",
                "完結ランキング 月間",
                "完結ランキング 四半期",
                "完結ランキング 年間",
                "完結ランキング 累計",
                "日間異世界〔恋愛〕",
                "日間現実世界〔恋愛〕",
                "日間ハイファンタジー〔ファンタジー〕",
                "日間ローファンタジー〔ファンタジー〕",
                "日間純文学〔文芸〕",
                "日間ヒューマンドラマ〔文芸〕",
                "日間歴史〔文芸〕",
                "日間推理〔文芸〕",
                "日間ホラー〔文芸〕",
                "日間アクション〔文芸〕",
                "日間コメディー〔文芸〕",
                "日間VRゲーム〔SF〕",
                "日間宇宙〔SF〕",
                "日間空想科学〔SF〕",
                "日間パニック〔SF〕",
                "日間童話〔その他〕",
                "日間詩〔その他〕",
                "日間エッセイ〔その他〕",
                "日間その他〔その他〕",
                "日間恋愛異世界転生/転移",
                "日間ファンタジー異世界転生/転移",
                "日間文芸・SF・その他異世界転生/転移",
                "週間異世界〔恋愛〕",
                "週間現実世界〔恋愛〕",
                "週間ハイファンタジー〔ファンタジー〕",
                "週間ローファンタジー〔ファンタジー〕",
                "週間純文学〔文芸〕",
                "週間ヒューマンドラマ〔文芸〕",
                "週間歴史〔文芸〕",
                "週間推理〔文芸〕",
                "週間ホラー〔文芸〕",
                "週間アクション〔文芸〕",
                "週間コメディー〔文芸〕",
                "週間VRゲーム〔SF〕",
                "週間宇宙〔SF〕",
                "週間空想科学〔SF〕",
                "週間パニック〔SF〕",
                "週間童話〔その他〕",
                "週間詩〔その他〕",
                "週間エッセイ〔その他〕",
                "週間その他〔その他〕",
                "週間恋愛異世界転生/転移",
                "週間ファンタジー異世界転生/転移",
                "週間文芸・SF・その他異世界転生/転移",
                "月間異世界〔恋愛〕",
                "月間現実世界〔恋愛〕",
                "月間ハイファンタジー〔ファンタジー〕",
                "月間ローファンタジー〔ファンタジー〕",
                "月間純文学〔文芸〕",
                "月間ヒューマンドラマ〔文芸〕",
                "月間歴史〔文芸〕",
                "月間推理〔文芸〕",
                "月間ホラー〔文芸〕",
                "月間アクション〔文芸〕",
                "月間コメディー〔文芸〕",
                "月間VRゲーム〔SF〕",
                "月間宇宙〔SF〕",
                "月間空想科学〔SF〕",
                "月間パニック〔SF〕",
                "月間童話〔その他〕",
                "月間詩〔その他〕",
                "月間エッセイ〔その他〕",
                "月間その他〔その他〕",
                "月間恋愛異世界転生/転移",
                "月間ファンタジー異世界転生/転移",
                "月間文芸・SF・その他異世界転生/転移",
                "四半期異世界〔恋愛〕",
                "四半期現実世界〔恋愛〕",
                "四半期ハイファンタジー〔ファンタジー〕",
                "四半期ローファンタジー〔ファンタジー〕",
                "四半期純文学〔文芸〕",
                "四半期ヒューマンドラマ〔文芸〕",
                "四半期歴史〔文芸〕",
                "四半期推理〔文芸〕",
                "四半期ホラー〔文芸〕",
                "四半期アクション〔文芸〕",
                "四半期コメディー〔文芸〕",
                "四半期VRゲーム〔SF〕",
                "四半期宇宙〔SF〕",
                "四半期空想科学〔SF〕",
                "四半期パニック〔SF〕",
                "四半期童話〔その他〕",
                "四半期詩〔その他〕",
                "四半期エッセイ〔その他〕",
                "四半期その他〔その他〕",
                "四半期恋愛異世界転生/転移",
                "四半期ファンタジー異世界転生/転移",
                "四半期文芸・SF・その他異世界転生/転移",
                "年間異世界〔恋愛〕",
                "年間現実世界〔恋愛〕",
                "年間ハイファンタジー〔ファンタジー〕",
                "年間ローファンタジー〔ファンタジー〕",
                "年間純文学〔文芸〕",
                "年間ヒューマンドラマ〔文芸〕",
                "年間歴史〔文芸〕",
                "年間推理〔文芸〕",
                "年間ホラー〔文芸〕",
                "年間アクション〔文芸〕",
                "年間コメディー〔文芸〕",
                "年間VRゲーム〔SF〕",
                "年間宇宙〔SF〕",
                "年間空想科学〔SF〕",
                "年間パニック〔SF〕",
                "年間童話〔その他〕",
                "年間詩〔その他〕",
                "年間エッセイ〔その他〕",
                "年間その他〔その他〕",
                "年間恋愛異世界転生/転移",
                "年間ファンタジー異世界転生/転移",
                "年間文芸・SF・その他異世界転生/転移"
        };

        // Each entry keeps the Japanese text in link and the page address in title, and gets no
        // label. For example, i = 0 pairs "総合ランキング 日間" with the address ending daily_total/. i =
        // 43 pairs "日間恋愛異世界転生/転移" with the first daily isekailist address, right after the 19
        // daily genres at 24 to 42.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.NAROU_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Adds 20 NOCTURNE_RANKING entries. These are the same four list rankings as the NAROU
     * builder, but with five periods each, no total period and no genre or isekailist blocks.
     */
    private static ItemList buildNocturneRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.NOCTURNE_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // Four blocks of five addresses in the period order daily, weekly, monthly, quarter,
        // yearly. Block k starts at index 5k, so the completed rankings begin at index 15.
        String[] links = new String[] {
                "https://noc.syosetu.com/rank/list/type/daily_total/",
                "https://noc.syosetu.com/rank/list/type/weekly_total/",
                "https://noc.syosetu.com/rank/list/type/monthly_total/",
                "https://noc.syosetu.com/rank/list/type/quarter_total/",
                "https://noc.syosetu.com/rank/list/type/yearly_total/",
                "https://noc.syosetu.com/rank/list/type/daily_t/",
                "https://noc.syosetu.com/rank/list/type/weekly_t/",
                "https://noc.syosetu.com/rank/list/type/monthly_t/",
                "https://noc.syosetu.com/rank/list/type/quarter_t/",
                "https://noc.syosetu.com/rank/list/type/yearly_t/",
                "https://noc.syosetu.com/rank/list/type/daily_r/",
                "https://noc.syosetu.com/rank/list/type/weekly_r/",
                "https://noc.syosetu.com/rank/list/type/monthly_r/",
                "https://noc.syosetu.com/rank/list/type/quarter_r/",
                "https://noc.syosetu.com/rank/list/type/yearly_r/",
                "https://noc.syosetu.com/rank/list/type/daily_er/",
                "https://noc.syosetu.com/rank/list/type/weekly_er/",
                "https://noc.syosetu.com/rank/list/type/monthly_er/",
                "https://noc.syosetu.com/rank/list/type/quarter_er/",
                "https://noc.syosetu.com/rank/list/type/yearly_er/"
        };
        // Parallel to links with the same block layout; index 15 is "完結ランキング 日間".
        String[] texts = new String[] {
                "総合ランキング 日間",
                "総合ランキング 週間",
                "総合ランキング 月間",
                "総合ランキング 四半期",
                "総合ランキング 年間",
                "短編ランキング 日間",
                "短編ランキング 週間",
                "短編ランキング 月間",
                "短編ランキング 四半期",
                "短編ランキング 年間",
                "連載中ランキング 日間",
                "連載中ランキング 週間",
                "連載中ランキング 月間",
                "連載中ランキング 四半期",
                "連載中ランキング 年間",
                "完結ランキング 日間",
                "完結ランキング 週間",
                "完結ランキング 月間",
                "完結ランキング 四半期",
                "完結ランキング 年間"
        };

        // Same pairing as the NAROU loop: Japanese text in link, address in title, no label.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.NOCTURNE_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Adds 40 MOONLIGHT_RANKING entries: 20 from the list rankings followed by 20 from the bllist
     * rankings. Each half is laid out like the NOCTURNE builder's 20.
     */
    private static ItemList buildMoonlightRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.MOONLIGHT_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // Indexes 0 to 19 use the list path and 20 to 39 the bllist path, both in the same
        // four-by-five order. Entry i and entry i + 20 therefore differ only in that path segment.
        String[] links = new String[] {
                "https://mnlt.syosetu.com/rank/list/type/daily_total/",
                "https://mnlt.syosetu.com/rank/list/type/weekly_total/",
                "https://mnlt.syosetu.com/rank/list/type/monthly_total/",
                "https://mnlt.syosetu.com/rank/list/type/quarter_total/",
                "https://mnlt.syosetu.com/rank/list/type/yearly_total/",
                "https://mnlt.syosetu.com/rank/list/type/daily_t/",
                "https://mnlt.syosetu.com/rank/list/type/weekly_t/",
                "https://mnlt.syosetu.com/rank/list/type/monthly_t/",
                "https://mnlt.syosetu.com/rank/list/type/quarter_t/",
                "https://mnlt.syosetu.com/rank/list/type/yearly_t/",
                "https://mnlt.syosetu.com/rank/list/type/daily_r/",
                "https://mnlt.syosetu.com/rank/list/type/weekly_r/",
                "https://mnlt.syosetu.com/rank/list/type/monthly_r/",
                "https://mnlt.syosetu.com/rank/list/type/quarter_r/",
                "https://mnlt.syosetu.com/rank/list/type/yearly_r/",
                "https://mnlt.syosetu.com/rank/list/type/daily_er/",
                "https://mnlt.syosetu.com/rank/list/type/weekly_er/",
                "https://mnlt.syosetu.com/rank/list/type/monthly_er/",
                "https://mnlt.syosetu.com/rank/list/type/quarter_er/",
                "https://mnlt.syosetu.com/rank/list/type/yearly_er/",
                "https://mnlt.syosetu.com/rank/bllist/type/daily_total/",
                "https://mnlt.syosetu.com/rank/bllist/type/weekly_total/",
                "https://mnlt.syosetu.com/rank/bllist/type/monthly_total/",
                "https://mnlt.syosetu.com/rank/bllist/type/quarter_total/",
                "https://mnlt.syosetu.com/rank/bllist/type/yearly_total/",
                "https://mnlt.syosetu.com/rank/bllist/type/daily_t/",
                "https://mnlt.syosetu.com/rank/bllist/type/weekly_t/",
                "https://mnlt.syosetu.com/rank/bllist/type/monthly_t/",
                "https://mnlt.syosetu.com/rank/bllist/type/quarter_t/",
                "https://mnlt.syosetu.com/rank/bllist/type/yearly_t/",
                "https://mnlt.syosetu.com/rank/bllist/type/daily_r/",
                "https://mnlt.syosetu.com/rank/bllist/type/weekly_r/",
                "https://mnlt.syosetu.com/rank/bllist/type/monthly_r/",
                "https://mnlt.syosetu.com/rank/bllist/type/quarter_r/",
                "https://mnlt.syosetu.com/rank/bllist/type/yearly_r/",
                "https://mnlt.syosetu.com/rank/bllist/type/daily_er/",
                "https://mnlt.syosetu.com/rank/bllist/type/weekly_er/",
                "https://mnlt.syosetu.com/rank/bllist/type/monthly_er/",
                "https://mnlt.syosetu.com/rank/bllist/type/quarter_er/",
                "https://mnlt.syosetu.com/rank/bllist/type/yearly_er/"
        };
        // Index 20, the first bllist address, pairs with "BL総合ランキング 日間". Each BL text repeats the
        // text 20 places earlier with a "BL" prefix.
        String[] texts = new String[] {
                "総合ランキング 日間",
                "総合ランキング 週間",
                "総合ランキング 月間",
                "総合ランキング 四半期",
                "総合ランキング 年間",
                "短編ランキング 日間",
                "短編ランキング 週間",
                "短編ランキング 月間",
                "短編ランキング 四半期",
                "短編ランキング 年間",
                "連載中ランキング 日間",
                "連載中ランキング 週間",
                "連載中ランキング 月間",
                "連載中ランキング 四半期",
                "連載中ランキング 年間",
                "完結ランキング 日間",
                "完結ランキング 週間",
                "完結ランキング 月間",
                "完結ランキング 四半期",
                "完結ランキング 年間",
                "BL総合ランキング 日間",
                "BL総合ランキング 週間",
                "BL総合ランキング 月間",
                "BL総合ランキング 四半期",
                "BL総合ランキング 年間",
                "BL短編ランキング 日間",
                "BL短編ランキング 週間",
                "BL短編ランキング 月間",
                "BL短編ランキング 四半期",
                "BL短編ランキング 年間",
                "BL連載中ランキング 日間",
                "BL連載中ランキング 週間",
                "BL連載中ランキング 月間",
                "BL連載中ランキング 四半期",
                "BL連載中ランキング 年間",
                "BL完結ランキング 日間",
                "BL完結ランキング 週間",
                "BL完結ランキング 月間",
                "BL完結ランキング 四半期",
                "BL完結ランキング 年間"
        };

        // The loop bound is links.length, so texts must keep all 40 entries in step with it.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.MOONLIGHT_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Adds 12 MIDNIGHT_RANKING entries: the four list rankings with only the daily, weekly and
     * monthly periods.
     */
    private static ItemList buildMidnightRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.MIDNIGHT_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // Four blocks of three, so block k starts at index 3k, and index 9 is the first
        // completed-ranking address.
        String[] links = new String[] {
                "https://mid.syosetu.com/rank/list/type/daily_total/",
                "https://mid.syosetu.com/rank/list/type/weekly_total/",
                "https://mid.syosetu.com/rank/list/type/monthly_total/",
                "https://mid.syosetu.com/rank/list/type/daily_t/",
                "https://mid.syosetu.com/rank/list/type/weekly_t/",
                "https://mid.syosetu.com/rank/list/type/monthly_t/",
                "https://mid.syosetu.com/rank/list/type/daily_r/",
                "https://mid.syosetu.com/rank/list/type/weekly_r/",
                "https://mid.syosetu.com/rank/list/type/monthly_r/",
                "https://mid.syosetu.com/rank/list/type/daily_er/",
                "https://mid.syosetu.com/rank/list/type/weekly_er/",
                "https://mid.syosetu.com/rank/list/type/monthly_er/"
        };
        // Index 9 reads "完結ランキング 日間", matching that address.
        String[] texts = new String[] {
                "総合ランキング 日間",
                "総合ランキング 週間",
                "総合ランキング 月間",
                "短編ランキング 日間",
                "短編ランキング 週間",
                "短編ランキング 月間",
                "連載中ランキング 日間",
                "連載中ランキング 週間",
                "連載中ランキング 月間",
                "完結ランキング 日間",
                "完結ランキング 週間",
                "完結ランキング 月間"
        };

        // Same link-and-title pairing as the other address-based ranking builders, with no label
        // set.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.MIDNIGHT_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Adds 17 HAMELN_RANKING entries. Their titles are addresses that pick a ranking through a
     * mode query parameter rather than through a path.
     */
    private static ItemList buildHamelnRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.HAMELN_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // Going by the paired texts, indexes 0 to 10 are the serial rankings, 11 to 13 the
        // short-story ones and 14 to 16 the R-18 ones.
        String[] links = new String[] {
                "https://syosetu.org/?mode=rank_day",
                "https://syosetu.org/?mode=rank_add_day",
                "https://syosetu.org/?mode=rank_add_day2",
                "https://syosetu.org/?mode=rank_week",
                "https://syosetu.org/?mode=rank_ori_week",
                "https://syosetu.org/?mode=rank_other_week",
                "https://syosetu.org/?mode=rank_month",
                "https://syosetu.org/?mode=rank_3month",
                "https://syosetu.org/?mode=rank_year",
                "https://syosetu.org/?mode=rank_total",
                "https://syosetu.org/?mode=rank_new",
                "https://syosetu.org/?mode=rank_ss_add_day",
                "https://syosetu.org/?mode=rank_ss_week",
                "https://syosetu.org/?mode=rank_ss_total",
                "https://syosetu.org/?mode=rank_r18_add_day",
                "https://syosetu.org/?mode=rank_r18_week",
                "https://syosetu.org/?mode=rank_r18_total"
        };
        // Each text names the mode at the same index; for example, index 2 pairs "連載ランキング
        // 日間(加点式・透明)" with the rank_add_day2 mode.
        String[] texts = new String[] {
                "連載ランキング 日間",
                "連載ランキング 日間(加点式)",
                "連載ランキング 日間(加点式・透明)",
                "連載ランキング 週間",
                "連載ランキング 週間(オリジナル)",
                "連載ランキング 週間(その他原作)",
                "連載ランキング 月間",
                "連載ランキング 四半期",
                "連載ランキング 年間",
                "連載ランキング 累計",
                "連載ランキング ルーキー",
                "短編ランキング 日間(加点式)",
                "短編ランキング 週間",
                "短編ランキング 累計",
                "R-18ランキング 日間(加点式)",
                "R-18ランキング 週間",
                "R-18ランキング 累計"
        };

        // Text goes to link and address to title, as in the other ranking builders, with no label.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.HAMELN_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Adds 12 PIXIV_RANKING entries. They differ only in link and label, because every title is
     * the same "ranking.php".
     */
    private static ItemList buildPixivRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.PIXIV_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        // All twelve titles are identical, so the ranking an entry stands for is carried by its
        // label, taken from modes. The filter in buildRankingList sees the same title for every
        // PIXIV entry.
        String[] links = new String[] {
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php",
                "ranking.php"
        };
        // modes pairs with texts by index: index 7, "daily_r18", goes with "R-18 ランキング 日間", and
        // index 11, "r18g", goes with "R-18G ランキング".
        String[] modes = new String[] {
                "daily",
                "weekly",
                "monthly",
                "rookie",
                "weekly_original",
                "male",
                "female",
                "daily_r18",
                "weekly_r18",
                "male_r18",
                "female_r18",
                "r18g"
        };
        String[] texts = new String[] {
                "ランキング 日間",
                "ランキング 週間",
                "ランキング 月間",
                "ランキング ルーキー",
                "ランキング オリジナル",
                "男子に人気",
                "女子に人気",
                "R-18 ランキング 日間",
                "R-18 ランキング 週間",
                "R-18 男子に人気",
                "R-18 女子に人気",
                "R-18G ランキング"
        };

        // The loop runs to links.length and reads modes[i] and texts[i], so all three arrays must
        // keep 12 entries in the same order.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            // The label holds the mode word, not the display text; in the exlist builders the
            // label holds the Japanese name.
            rankingItem.setLabel(modes[i]);
            rankingItem.setListType(ListType.PIXIV_RANKING);
            itemList.addItem(rankingItem);
        }

        return itemList;
    }

    /**
     * Builds 65 KAKUYOMU_RANKING entries, thirteen categories times five periods, in a separate
     * ArrayList and then sets it as the list's items.
     */
    private static ItemList buildKakuyomuRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.KAKUYOMU_RANKINGS);
        item.setLink(context.getString(R.string.rankings));
        // The entries are gathered here and set in one step at the end, so any items the passed
        // ItemList held before are replaced, not kept.
        ArrayList<Item> rankingItems = new ArrayList<>();

        // Blocks of five per category in the period order daily, weekly, monthly, yearly, entire.
        // Category k starts at index 5k, so the all block is 0 to 4, fantasy is 5 to 9 and others
        // is 60 to 64.
        String[] links = new String[] {
                "https://kakuyomu.jp/rankings/all/daily",
                "https://kakuyomu.jp/rankings/all/weekly",
                "https://kakuyomu.jp/rankings/all/monthly",
                "https://kakuyomu.jp/rankings/all/yearly",
                "https://kakuyomu.jp/rankings/all/entire",
                "https://kakuyomu.jp/rankings/fantasy/daily",
                "https://kakuyomu.jp/rankings/fantasy/weekly",
                "https://kakuyomu.jp/rankings/fantasy/monthly",
                "https://kakuyomu.jp/rankings/fantasy/yearly",
                "https://kakuyomu.jp/rankings/fantasy/entire",
                "https://kakuyomu.jp/rankings/action/daily",
                "https://kakuyomu.jp/rankings/action/weekly",
                "https://kakuyomu.jp/rankings/action/monthly",
                "https://kakuyomu.jp/rankings/action/yearly",
                "https://kakuyomu.jp/rankings/action/entire",
                "https://kakuyomu.jp/rankings/sf/daily",
                "https://kakuyomu.jp/rankings/sf/weekly",
                "https://kakuyomu.jp/rankings/sf/monthly",
                "https://kakuyomu.jp/rankings/sf/yearly",
                "https://kakuyomu.jp/rankings/sf/entire",
                "https://kakuyomu.jp/rankings/love_story/daily",
                "https://kakuyomu.jp/rankings/love_story/weekly",
                "https://kakuyomu.jp/rankings/love_story/monthly",
                "https://kakuyomu.jp/rankings/love_story/yearly",
                "https://kakuyomu.jp/rankings/love_story/entire",
                "https://kakuyomu.jp/rankings/romance/daily",
                "https://kakuyomu.jp/rankings/romance/weekly",
                "https://kakuyomu.jp/rankings/romance/monthly",
                "https://kakuyomu.jp/rankings/romance/yearly",
                "https://kakuyomu.jp/rankings/romance/entire",
                "https://kakuyomu.jp/rankings/drama/daily",
                "https://kakuyomu.jp/rankings/drama/weekly",
                "https://kakuyomu.jp/rankings/drama/monthly",
                "https://kakuyomu.jp/rankings/drama/yearly",
                "https://kakuyomu.jp/rankings/drama/entire",
                "https://kakuyomu.jp/rankings/horror/daily",
                "https://kakuyomu.jp/rankings/horror/weekly",
                "https://kakuyomu.jp/rankings/horror/monthly",
                "https://kakuyomu.jp/rankings/horror/yearly",
                "https://kakuyomu.jp/rankings/horror/entire",
                "https://kakuyomu.jp/rankings/mystery/daily",
                "https://kakuyomu.jp/rankings/mystery/weekly",
                "https://kakuyomu.jp/rankings/mystery/monthly",
                "https://kakuyomu.jp/rankings/mystery/yearly",
                "https://kakuyomu.jp/rankings/mystery/entire",
                "https://kakuyomu.jp/rankings/history/daily",
                "https://kakuyomu.jp/rankings/history/weekly",
                "https://kakuyomu.jp/rankings/history/monthly",
                "https://kakuyomu.jp/rankings/history/yearly",
                "https://kakuyomu.jp/rankings/history/entire",
                "https://kakuyomu.jp/rankings/nonfiction/daily",
                "https://kakuyomu.jp/rankings/nonfiction/weekly",
                "https://kakuyomu.jp/rankings/nonfiction/monthly",
                "https://kakuyomu.jp/rankings/nonfiction/yearly",
                "https://kakuyomu.jp/rankings/nonfiction/entire",
                "https://kakuyomu.jp/rankings/criticism/daily",
                "https://kakuyomu.jp/rankings/criticism/weekly",
                "https://kakuyomu.jp/rankings/criticism/monthly",
                "https://kakuyomu.jp/rankings/criticism/yearly",
                "https://kakuyomu.jp/rankings/criticism/entire",
                "https://kakuyomu.jp/rankings/others/daily",
                "https://kakuyomu.jp/rankings/others/weekly",
                "https://kakuyomu.jp/rankings/others/monthly",
                "https://kakuyomu.jp/rankings/others/yearly",
                "https://kakuyomu.jp/rankings/others/entire"
        };
        // Parallel to links. Index 5 reads "異世界ファンタジーランキング 日間", matching the fantasy path segment
        // that buildKakuyomuExList pairs with the same genre name.
        String[] texts = new String[] {
                "総合ランキング 日間",
                "総合ランキング 週間",
                "総合ランキング 月間",
                "総合ランキング 年間",
                "総合ランキング 累計",
                "異世界ファンタジーランキング 日間",
                "異世界ファンタジーランキング 週間",
                "異世界ファンタジーランキング 月間",
                "異世界ファンタジーランキング 年間",
                "異世界ファンタジーランキング 累計",
                "現代ファンタジーランキング 日間",
                "現代ファンタジーランキング 週間",
                "現代ファンタジーランキング 月間",
                "現代ファンタジーランキング 年間",
                "現代ファンタジーランキング 累計",
                "SFランキング 日間",
                "SFランキング 週間",
                "SFランキング 月間",
                "SFランキング 年間",
                "SFランキング 累計",
                "恋愛ランキング 日間",
                "恋愛ランキング 週間",
                "恋愛ランキング 月間",
                "恋愛ランキング 年間",
                "恋愛ランキング 累計",
                "ラブコメランキング 日間",
                "ラブコメランキング 週間",
                "ラブコメランキング 月間",
                "ラブコメランキング 年間",
                "ラブコメランキング 累計",
                "現代ドラマランキング 日間",
                "現代ドラマランキング 週間",
                "現代ドラマランキング 月間",
                "現代ドラマランキング 年間",
                "現代ドラマランキング 累計",
                "ホラーランキング 日間",
                "ホラーランキング 週間",
                "ホラーランキング 月間",
                "ホラーランキング 年間",
                "ホラーランキング 累計",
                "ミステリーランキング 日間",
                "ミステリーランキング 週間",
                "ミステリーランキング 月間",
                "ミステリーランキング 年間",
                "ミステリーランキング 累計",
                "歴史・時代・伝奇ランキング 日間",
                "歴史・時代・伝奇ランキング 週間",
                "歴史・時代・伝奇ランキング 月間",
                "歴史・時代・伝奇ランキング 年間",
                "歴史・時代・伝奇ランキング 累計",
                "エッセイ・ノンフィクションランキング 日間",
                "エッセイ・ノンフィクションランキング 週間",
                "エッセイ・ノンフィクションランキング 月間",
                "エッセイ・ノンフィクションランキング 年間",
                "エッセイ・ノンフィクションランキング 累計",
                "創作論・評論ランキング 日間",
                "創作論・評論ランキング 週間",
                "創作論・評論ランキング 月間",
                "創作論・評論ランキング 年間",
                "創作論・評論ランキング 累計",
                "詩・童話・その他ランキング 日間",
                "詩・童話・その他ランキング 週間",
                "詩・童話・その他ランキング 月間",
                "詩・童話・その他ランキング 年間",
                "詩・童話・その他ランキング 累計"
        };

        // texts[i] is read for each address, so the two arrays must stay at 65 entries each and in
        // the same order.
        for (int i = 0; i < links.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(texts[i]);
            rankingItem.setTitle(links[i]);
            rankingItem.setListType(ListType.KAKUYOMU_RANKING);
            rankingItems.add(rankingItem);
        }
        itemList.setItems(rankingItems);

        return itemList;
    }

    /**
     * Public, unlike the NAROU to KAKUYOMU ranking builders, and it appends to whatever the passed
     * ItemList already holds. It adds one HOT entry followed by three entries per list name, 43 in
     * all.
     */
    public static ItemList buildAlphapolisRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.ALPHAPOLIS_RANKINGS);
        item.setLink(context.getString(R.string.rankings));

        //特殊ランキング
        String[] listNames = new String[] {"HOTランキング"},
                listWords = new String[] {"HOT"};

        // The HOT entry comes first and is the only entry here that takes ALPHAPOLIS_RANKING and
        // has no order type set. Its link and label are "HOTランキング" and its title is "HOT".
        Item rankingItem = new Item();
        rankingItem.setLink(listNames[0]);
        rankingItem.setLabel(listNames[0]);
        rankingItem.setTitle(listWords[0]);
        rankingItem.setListType(ListType.ALPHAPOLIS_RANKING);
        itemList.addItem(rankingItem);

        //投稿小説すべて・ジャンル別
        listNames = new String[] {"投稿小説すべて", "ファンタジー", "恋愛", "青春", "BL", "SF", "ホラー", "ミステリー", "現代文学", "大衆娯楽", "歴史・時代", "経済・企業", "児童書・童話", "絵本"};
        // listWords and listNames are parallel arrays of 14. After their first entry they repeat
        // the 13 genre codes and names of buildAlphapolisExList in the same order.
        listWords = new String[] {"", "110400", "110500", "110600", "119000", "110300", "110200", "110100", "110700", "110800", "111100", "111000", "111200", "111300"};
        // orderTexts supplies the suffix added after two spaces to each name in link and label.
        String[] orderTexts = new String[] {"24Hポイント順", "週間人気順", "お気に入りの多い順"};

        // Each name produces three consecutive entries in the order 24H points, weekly,
        // favourites, so name i takes indexes 3i + 1 to 3i + 3 after the HOT entry at 0. For i =
        // 1, the entries at 4, 5 and 6 carry title "110400" and the labels "ファンタジー  24Hポイント順",
        // "ファンタジー  週間人気順" and "ファンタジー  お気に入りの多い順".
        for (int i = 0; i < listNames.length; i++) {
            // order only selects the text from orderTexts. The matching OrderType constant is
            // written out separately in each of the three blocks below, so the text index and the
            // constant have to be changed together.
            int order = 0;
            Item rankItem = new Item();
            rankItem.setLink(listNames[i] + "  " + orderTexts[order]);
            rankItem.setLabel(listNames[i] + "  " + orderTexts[order]);
            rankItem.setTitle(listWords[i]);
            // All 42 entries from this loop open ALPHAPOLIS_ARCHIVES, the list type the exlist
            // genres use, with the order type as the only other difference.
            rankItem.setListType(ListType.ALPHAPOLIS_ARCHIVES);
            rankItem.setOrderType(OrderType.ALPHAPOLIS_ORDER_24H);
            itemList.addItem(rankItem);

            order = 1;
            rankItem = new Item();
            rankItem.setLink(listNames[i] + "  " + orderTexts[order]);
            rankItem.setLabel(listNames[i] + "  " + orderTexts[order]);
            rankItem.setTitle(listWords[i]);
            rankItem.setListType(ListType.ALPHAPOLIS_ARCHIVES);
            rankItem.setOrderType(OrderType.ALPHAPOLIS_ORDER_WEEKLY);
            itemList.addItem(rankItem);

            order = 2;
            rankItem = new Item();
            rankItem.setLink(listNames[i] + "  " + orderTexts[order]);
            rankItem.setLabel(listNames[i] + "  " + orderTexts[order]);
            rankItem.setTitle(listWords[i]);
            rankItem.setListType(ListType.ALPHAPOLIS_ARCHIVES);
            rankItem.setOrderType(OrderType.ALPHAPOLIS_ORDER_FAVARITES);
            itemList.addItem(rankItem);
        }
        return itemList;
    }

    /**
     * Public like buildAlphapolisRankings, but unlike it, this method replaces the passed list's
     * items with seven AKATSUKI_RANKING entries.
     */
    public static ItemList buildAkatsukiRankings(Context context, ItemList itemList) {
        Item item = itemList.getItem();
        item.setListType(ListType.AKATSUKI_RANKINGS);
        item.setLink(context.getString(R.string.rankings));
        // The entries are gathered here and swapped in at the end, so earlier items in the passed
        // ItemList are dropped.
        ArrayList<Item> rankingItems = new ArrayList<>();

        String[] listNames = new String[] {"日間ランキング", "週間ランキング", "月間ランキング", "累計ランキング", "日間話別評価ランキング", "日間ランキング(オリジナル作品)", "日間ランキング(更新有作品のみ)"},
                listWords = new String[] {"ranking", "ranking_weekly", "ranking_monthly", "ranking_total", "ranking_spt", "ranking_o", "ranking_upd"};

        // listNames and listWords pair by index: i = 0 gives "日間ランキング" with title "ranking", and i
        // = 4 gives "日間話別評価ランキング" with "ranking_spt".
        for (int i = 0; i < listNames.length; i++) {
            Item rankingItem = new Item();
            rankingItem.setLink(listNames[i]);
            rankingItem.setLabel(listNames[i]);
            rankingItem.setTitle(listWords[i]);
            rankingItem.setListType(ListType.AKATSUKI_RANKING);
            rankingItems.add(rankingItem);
        }
        // On the buildRankingList path the list starts empty, and the searchWord filter there is
        // then applied to these ranking words as titles.
        itemList.setItems(rankingItems);

        return itemList;
    }
}
