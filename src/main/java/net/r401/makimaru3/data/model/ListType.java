/*
 * Names every list screen by an int code in which the low six bits pick the kind of list and the
 * bits above them pick the site. Static and instance helpers split a code into site and kind, join
 * a site code to a kind, and look codes up by scanning values(). A failed lookup falls back to
 * NULL. Other helpers sort bookmark-like lists from site lists, and map a type to a segment name,
 * a label string, a sort setting or the archive type of its site.
 */
package net.r401.makimaru3.data.model;

import android.content.Context;

import net.r401.android.common.Util;
import net.r401.makimaru3.UserConfigParam;

public enum ListType {

    //MASK
    //ボタンの種類マスク(連続1の長さ = 0x3F)
    MASK_TYPE(0x3F),

    //サイトコードマスク(連続1の長さ = 0x3F, シフト量 = 6)
    MASK_SITE(0x3F << 6),

    //一覧の種類
    //ListTypeコード = [6bit site + 6bit type] の合計12bitで構成

    //ARCHIVE + site
    ARCHIVE(0x01), // 01
    ARCHIVES(0x02), // 02
    AUTHOR(0x03), // 03
    AUTHORS(0x04), // 04
    SERIES(0x05), // 05
    RANKING(0x06), // 06
    RANKINGS(0x07), // 07
    EXLIST(0x08), // 08
    CHIRAURA(0x09), // 09
    R18(0x0A), // 0A
    TAG(0x0B), // 0B
    GENRE(0x0C), // 0C

    //site + ARCHIVE
    NAROU_ARCHIVE(0x41), // 41
    /**
     * Each site block is its site code shifted left by 6 plus the base kind, for example
     * NAROU_RANKING 0x46 = (1 << 6) + RANKING 0x06.
     */
    NAROU_ARCHIVES(0x42), // 42
    NAROU_AUTHOR(0x43), // 43
    NAROU_AUTHORS(0x44), // 44
    NAROU_SERIES(0x45), // 45
    NAROU_RANKING(0x46), // 46
    NAROU_RANKINGS(0x47), // 47
    NAROU_EXLIST(0x48), // 48
    NAROU_GENRE(0x4C), // 4C

    //HAMELN
    HAMELN_ARCHIVE(0x81), // 81
    HAMELN_ARCHIVES(0x82), // 82
    HAMELN_AUTHOR(0x83), // 83
    HAMELN_AUTHORS(0x84), // 84
    HAMELN_SERIES(0x85), // 85
    HAMELN_RANKING(0x86), // 86
    HAMELN_RANKINGS(0x87), // 87
    HAMELN_EXLIST(0x88), // 88
    HAMELN_CHIRAURA(0x89), // 89
    HAMELN_R18(0x8A), // 8A

    //MOONLIGHT
    MOONLIGHT_ARCHIVE(0xC1), // C1
    MOONLIGHT_ARCHIVES(0xC2), // C2
    MOONLIGHT_AUTHOR(0xC3), // C3
    MOONLIGHT_AUTHORS(0xC4), // C4
    MOONLIGHT_SERIES(0xC5), // C5
    MOONLIGHT_RANKING(0xC6), // C6
    MOONLIGHT_RANKINGS(0xC7), // C7
    MOONLIGHT_EXLIST(0xC8), // C8
    MOONLIGHT_GENRE(0xCC), // CC

    //NOCTURNE
    NOCTURNE_ARCHIVE(0x101), // 101
    NOCTURNE_ARCHIVES(0x102), // 102
    NOCTURNE_AUTHOR(0x103), // 103
    NOCTURNE_AUTHORS(0x104), // 104
    NOCTURNE_SERIES(0x105), // 105
    NOCTURNE_RANKING(0x106), // 106
    NOCTURNE_RANKINGS(0x107), // 107
    NOCTURNE_EXLIST(0x108), // 108
    NOCTURNE_GENRE(0x10C), // 10C

    //MIDNIGHT
    MIDNIGHT_ARCHIVE(0x141), // 141
    MIDNIGHT_ARCHIVES(0x142), // 142
    MIDNIGHT_AUTHOR(0x143), // 143
    MIDNIGHT_AUTHORS(0x144), // 144
    MIDNIGHT_SERIES(0x145), // 145
    MIDNIGHT_RANKING(0x146), // 146
    MIDNIGHT_RANKINGS(0x147), // 147
    MIDNIGHT_EXLIST(0x148), // 148
    MIDNIGHT_GENRE(0x14C), // 14C

    //PIXIV
    PIXIV_ARCHIVE(0x181), // 181
    PIXIV_ARCHIVES(0x182), // 182
    PIXIV_AUTHOR(0x183), // 183
    /**
     * Sites may skip kinds. PIXIV has no AUTHORS (0x184), so withSiteCode(6, AUTHORS) finds no
     * constant and returns NULL.
     */
    PIXIV_SERIES(0x185), // 185
    PIXIV_RANKING(0x186), // 186
    PIXIV_RANKINGS(0x187), // 187
    PIXIV_EXLIST(0x188), // 188
    PIXIV_TAG(0x18B), // 18B

    //KAKUYOMU
    KAKUYOMU_ARCHIVE(0x1C1), // 1C1
    KAKUYOMU_ARCHIVES(0x1C2), // 1C2
    KAKUYOMU_AUTHOR(0x1C3), // 1C3
    KAKUYOMU_SERIES(0x1C5), // 1C5
    KAKUYOMU_RANKING(0x1C6), // 1C6
    KAKUYOMU_RANKINGS(0x1C7), // 1C7
    KAKUYOMU_EXLIST(0x1C8), // 1C8
    KAKUYOMU_GENRE(0x1CC), // 1CC

    //ARCADIA
    ARCADIA_ARCHIVE(0x201), // 201
    ARCADIA_ARCHIVES(0x202), // 202
    ARCADIA_AUTHOR(0x203), // 203
    ARCADIA_SERIES(0x205), // 205
    ARCADIA_EXLIST(0x208), // 208
    ARCADIA_GENRE(0x20C), // 20C

    //ALPHAPOLIS
    ALPHAPOLIS_ARCHIVE(0x241), // 241
    ALPHAPOLIS_ARCHIVES(0x242), // 242
    ALPHAPOLIS_AUTHOR(0x243), // 243
    ALPHAPOLIS_AUTHORS(0x244), // 244
    ALPHAPOLIS_SERIES(0x245), // 245
    ALPHAPOLIS_RANKING(0x246), // 246
    ALPHAPOLIS_RANKINGS(0x247), // 247
    ALPHAPOLIS_EXLIST(0x248), // 248
    ALPHAPOLIS_GENRE(0x24C), // 24C

    //AKATSUKI
    AKATSUKI_ARCHIVE(0x281), // 281
    AKATSUKI_ARCHIVES(0x282), // 282
    AKATSUKI_AUTHOR(0x283), // 283
    AKATSUKI_AUTHORS(0x284), // 284
    AKATSUKI_SERIES(0x285), // 285
    AKATSUKI_RANKING(0x286), // 286
    AKATSUKI_RANKINGS(0x287), // 287
    AKATSUKI_EXLIST(0x288), // 288
    AKATSUKI_CHIRAURA(0x289), // 289
    AKATSUKI_R18(0x28A), // 28A

    //AOZORA
    AOZORA_ARCHIVE(0x2C1), // 2C1
    AOZORA_ARCHIVES(0x2C2), // 2C2
    AOZORA_AUTHOR(0x2C3), // 2C3
    AOZORA_AUTHORS(0x2C4), // 2C4
    AOZORA_SERIES(0x2C5), // 2C5
    AOZORA_EXLIST(0x2C8), // 2C8
    AOZORA_GENRE(0x2CC), // 2CC

    //ブックマーク
    MARK1(0xFC1),
    MARK2(0xFC2),
    MARK3(0xFC3),
    MARK4(0xFC4),
    MARK5(0xFC5),
    MARK6(0xFC6),

    //最近更新した作品
    RECENT(0xFC7),

    //ディレクトリ
    DIRECTORY(0xFC8),

    //ファイル
    FILE(0xFC9),

    //ダウンロードしたファイルの一覧
    DOWNLOADLIST(0xFCA),

    /**
     * Code 0 is the fallback for every failed lookup. Its site code is 0, and its base type is
     * NULL again (0 & 0x3F = 0).
     */
    NULL(0);


    /**
     * The full code as declared. getCode, getSiteCode and the masks all work on this value.
     */
    private final int num;

    ListType(int num) {
        this.num = num;
    }

    /**
     * Accepts the same seven types as the instance method isMarkOrRecent: the six marks and
     * RECENT.
     */
    public static boolean isMarkList(ListType listType) {
        return listType == MARK1 || listType == MARK2 || listType == MARK3 || listType == MARK4
                || listType == MARK5 || listType == MARK6 || listType == RECENT;
    }

    /**
     * Uses the site bits only, so any kind on a given site gives the same answer. Types whose site
     * code equals SiteType.APP's or SiteType.NULL's number are rejected.
     */
    public static boolean isSiteSupported(ListType type) {
        int siteCode = siteCodeOf(type);
        return siteCode != SiteType.APP.getNum()
                && siteCode != SiteType.NULL.getNum();
    }

    /**
     * Unsigned shift by 6, so only the site bits remain. PIXIV_TAG 0x18B gives 6, MARK1 0xFC1
     * gives 0x3F (63), and NULL gives 0.
     */
    public static int siteCodeOf(ListType type) {
        return type.getCode() >>> 6;
    }

    /**
     * Adds the shifted site code to the given code, so it is meant for base kinds: withSiteCode(1,
     * ARCHIVE) = 0x40 + 0x01 = 0x41, NAROU_ARCHIVE. A type that already has site bits adds them on
     * top, and a sum that matches no constant returns NULL.
     */
    public static ListType withSiteCode(int siteCode, ListType listType) {
        return ListType.fromCode((siteCode << 6) + listType.getCode());
    }

    /**
     * Adds MASK_SITE (0xFC0) to the given low bits, which reaches the block holding the marks and
     * the app lists. For example 3 gives 0xFC3, MARK3; 7 gives 0xFC7, RECENT; 0x0A gives 0xFCA,
     * DOWNLOADLIST. Values with no constant return NULL.
     */
    public static ListType fromMaskedCode(int maskedCode) {
        for (ListType type : ListType.values()) {
            if (type.getCode() == maskedCode + MASK_SITE.getCode()) return type;
        }
        return ListType.NULL;
    }

    /**
     * Linear scan over values() with an exact match on the code. The mask constants are ordinary
     * values here, so 0x3F returns MASK_TYPE and 0xFC0 returns MASK_SITE.
     */
    public static ListType fromCode(int num) {
        for (ListType type : ListType.values()) {
            if (type.getCode() == num) return type;
        }
        return ListType.NULL;
    }

    /**
     * Only the six MARK lists. RECENT and DIRECTORY are excluded, unlike in isMarkOrRecent and
     * isMarkOrDirectory.
     */
    public boolean isMark() {
        return num == ListType.MARK1.num
                || num == ListType.MARK2.num
                || num == ListType.MARK3.num
                || num == ListType.MARK4.num
                || num == ListType.MARK5.num
                || num == ListType.MARK6.num;
    }

    public boolean isMarkOrRecent() {
        return num == ListType.MARK1.num
                || num == ListType.MARK2.num
                || num == ListType.MARK3.num
                || num == ListType.MARK4.num
                || num == ListType.MARK5.num
                || num == ListType.MARK6.num
                || num == ListType.RECENT.num;
    }

    /**
     * Marks, RECENT and DIRECTORY only. FILE and DOWNLOADLIST are not included.
     */
    public boolean isMarkOrDirectory() {
        return num == ListType.MARK1.num
                || num == ListType.MARK2.num
                || num == ListType.MARK3.num
                || num == ListType.MARK4.num
                || num == ListType.MARK5.num
                || num == ListType.MARK6.num
                || num == ListType.RECENT.num
                || num == ListType.DIRECTORY.num;
    }

    /**
     * Works on the base type, so GENRE and NAROU_GENRE both give "genre". Marks, RECENT,
     * DIRECTORY, FILE, DOWNLOADLIST and NULL fall to "empty".
     */
    public String getSegment() {
        switch (this.getBaseType()) {
            case ARCHIVE:
                return "archive";
            case ARCHIVES:
                return "archives";
            case AUTHOR:
                return "author";
            case AUTHORS:
                return "authors";
            case SERIES:
                return "series";
            case RANKING:
                return "ranking";
            case RANKINGS:
                return "rankings";
            case EXLIST:
                return "exlist";
            case CHIRAURA:
                return "chiraura";
            case R18:
                return "r18";
            case TAG:
                return "tag";
            case GENRE:
                return "genre";
            default:
                return "empty";
        }
    }

    /**
     * Each of MARK1 to MARK6 has its own order setting. Every other type, RECENT included, shares
     * SP1_INDEX_ORDER_MARK0.
     */
    public UserConfigParam getSortParam() {
        if (this.isMark()) {
            switch (this) {
                case MARK1:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK1;
                case MARK2:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK2;
                case MARK3:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK3;
                case MARK4:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK4;
                case MARK5:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK5;
                case MARK6:
                    return UserConfigParam.SP1_INDEX_ORDER_MARK6;
            }
        }
        return UserConfigParam.SP1_INDEX_ORDER_MARK0;
    }

    public int getCode() {
        return num;
    }

    /**
     * Maps only the site-specific SERIES types to the ARCHIVE type of the same site. Plain SERIES
     * and all other types give NULL.
     */
    public ListType getArchiveType() {
        switch (this) {
            case NAROU_SERIES:
                return ListType.NAROU_ARCHIVE;
            case HAMELN_SERIES:
                return ListType.HAMELN_ARCHIVE;
            case MOONLIGHT_SERIES:
                return ListType.MOONLIGHT_ARCHIVE;
            case NOCTURNE_SERIES:
                return ListType.NOCTURNE_ARCHIVE;
            case MIDNIGHT_SERIES:
                return ListType.MIDNIGHT_ARCHIVE;
            case PIXIV_SERIES:
                return ListType.PIXIV_ARCHIVE;
            case KAKUYOMU_SERIES:
                return ListType.KAKUYOMU_ARCHIVE;
            case ARCADIA_SERIES:
                return ListType.ARCADIA_ARCHIVE;
            case ALPHAPOLIS_SERIES:
                return ListType.ALPHAPOLIS_ARCHIVE;
            case AKATSUKI_SERIES:
                return ListType.AKATSUKI_ARCHIVE;
            case AOZORA_SERIES:
                return ListType.AOZORA_ARCHIVE;
            default:
                return ListType.NULL;
        }
    }

    /**
     * Turns the site bits into a SiteType and looks up a string by that site's keyword through
     * Util.getStringByName.
     */
    public String getSiteLabel(Context c) {
        return Util.getStringByName(SiteType.keywordOf(SiteType.fromNum(this.getSiteCode())), c);
    }

    /**
     * Same arithmetic as the static siteCodeOf.
     */
    public int getSiteCode() {
        return num >>> 6;
    }

    /**
     * The code in decimal, not hex. NAROU_ARCHIVE 0x41 gives "65".
     */
    public String getCodeString() {
        return String.valueOf(num);
    }

    /**
     * Looks up a string named by the base type's segment, so NAROU_RANKING and RANKING both use
     * "ranking". Types with no segment use "empty".
     */
    public String getLabel(Context c) {
        return Util.getStringByName(getBaseType().getSegment(), c);
    }

    /**
     * DIRECTORY, FILE, DOWNLOADLIST, the marks and RECENT keep their full code, because masking
     * would turn them into plain kinds (MARK1 0xFC1 would become 0x01 ARCHIVE, and DOWNLOADLIST
     * 0xFCA 0x0A R18). All others lose their site:
     * NAROU_GENRE 0x4C gives GENRE 0x0C.
     */
    public ListType getBaseType() {
        return ListType.fromCode(
                (this == DIRECTORY || this == FILE || this == DOWNLOADLIST || this.isMarkOrRecent())
                        ? this.getCode() : this.getCode() & MASK_TYPE.getCode()
        );
    }

}
