/*
 * Assigns a numeric code to each menu, item and screen action, and maps a list type to the screen
 * action that displays it. Recent, mark, directory and file lists map directly. Any other list
 * type is resolved through its base type. A base type with no match is logged and yields NULL (id
 * 0) instead of throwing.
 */
package net.r401.makimaru3;

import net.r401.android.common.Logger;
import net.r401.makimaru3.data.model.ListType;

public enum ActionID {

    // ----- Base Action -----
    CONTEXT_MENU_OPEN(1001),
    CONTEXT_MENU_MARK_OPEN(1005),
    OVERWRAP_FRAGMENT_CLOSE(1002),
    PAGE_MENU_OPEN(1003),
    ORDER_MENU_OPEN(1004),
    MODE_MENU_OPEN(1005),

    // ----- Item Action -----
    ITEM_MARK_SAVE(1050),
    ITEM_DELETE_HISTORY(1051),
    ITEM_DELETE_FILE(1052),
    ITEM_DOWNLOAD_ARCHIVES(1053),
    ITEM_SET_HISTORY(1054),

    // ----- Index Screen -----
    // ----- type  ------
    VIEW_SITES(1080),
    VIEW_ARTICLE(1100),
    VIEW_FILE(1101),
    INDEX_ARCHIVES(1200),
    INDEX_AUTHOR(1201),
    INDEX_AUTHORS(1202),
    INDEX_SERIES(1203),
    INDEX_RANKING(1204),
    INDEX_RANKINGS(1205),
    INDEX_EXLIST(1206),
    INDEX_DIRECTORY(1207),

    // ----- screenId -------
    INDEX_MARK1(1221),
    INDEX_MARK2(1222),
    INDEX_MARK3(1223),
    INDEX_MARK4(1224),
    INDEX_MARK5(1225),
    INDEX_MARK6(1226),
    INDEX_RECENT(1229),

    NULL(0);

    /**
     * Two-stage lookup: the outer switch handles the list types that have a screen of their own,
     * and getBaseType() is consulted only when none of them matches. For example, any list whose
     * base type is GENRE, TAG, CHIRAURA, R18 or ARCHIVES shows the INDEX_ARCHIVES screen. A null
     * type throws NullPointerException at the switch.
     */
    public static ActionID fromListType(ListType type){
        switch (type) {
            case RECENT:
                return INDEX_RECENT;
            case MARK1:
                return INDEX_MARK1;
            case MARK2:
                return INDEX_MARK2;
            case MARK3:
                return INDEX_MARK3;
            case MARK4:
                return INDEX_MARK4;
            case MARK5:
                return INDEX_MARK5;
            case MARK6:
                return INDEX_MARK6;
            case DIRECTORY:
                return INDEX_DIRECTORY;
            case FILE:
                return VIEW_FILE;
            default:
                ListType baseType = type.getBaseType();
                switch (baseType) {
                    case GENRE:
                    case TAG:
                    case CHIRAURA:
                    case R18:
                    case ARCHIVES:
                        return INDEX_ARCHIVES;
                    case SERIES:
                        return INDEX_SERIES;
                    case RANKING:
                        return INDEX_RANKING;
                    case RANKINGS:
                        return INDEX_RANKINGS;
                    case ARCHIVE:
                        return VIEW_ARTICLE;
                    case AUTHOR:
                        return INDEX_AUTHOR;
                    case AUTHORS:
                        return INDEX_AUTHORS;
                    case EXLIST:
                        return INDEX_EXLIST;
                    default:
                        // An unknown base type falls back to NULL, so callers get a value meaning
                        // 'no screen' rather than an exception.
                        Logger.log("ActionID","illeagal type call : " + baseType + " " + type);
                        return NULL;
                }
        }
    }
    /**
     * Numeric code set from each constant's declaration.
     */
    private final int id;

    ActionID(int id) {this.id = id;}

}
