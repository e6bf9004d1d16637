/*
 * Keeps two item ids in SharedPreferences, one for the last article and one for the last index,
 * with -1 meaning none. Each restore reads its key and writes -1 back at once, so a saved id is
 * offered at most once. It then loads the item through DatabaseHelper and returns it only if its
 * base type fits: ARCHIVE for an article, anything else for an index. Writes use apply, so they
 * are saved asynchronously.
 */
package net.r401.makimaru3.data.helper;

import android.content.SharedPreferences;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

public class SessionManager {

    //前回の作品を取得し、保存値をクリアする
    public static Item restoreLastArticle(SharedPreferences sp, DatabaseHelper dbHelper) {
        int id = sp.getInt("LAST_SESSION_ARTICLE", -1);
        // The key is cleared before the lookup, so an id that is rejected below is dropped too.
        sp.edit().putInt("LAST_SESSION_ARTICLE", -1).apply();
        if (id == -1) {
            return null;
        } else {
            Item item = dbHelper.getItem(id);
            if (item.listType.getBaseType() == ListType.ARCHIVE) {
                return item;
            } else {
                return null;
            }
        }
    }

    public static void clearLastArticleSession(SharedPreferences sp) {
        sp.edit().putInt("LAST_SESSION_ARTICLE", -1).apply();
    }

    public static Item restoreLastIndex(SharedPreferences sp, DatabaseHelper dbHelper) {
        int id = sp.getInt("LAST_SESSION_INDEX", -1);
        sp.edit().putInt("LAST_SESSION_INDEX", -1).apply();
        if (id == -1) {
            return null;
        } else {
            Item item = dbHelper.getItem(id);
            // The reverse of restoreLastArticle's check, so ARCHIVE items are never returned as an
            // index.
            if (item.listType.getBaseType() != ListType.ARCHIVE) {
                return item;
            } else {
                return null;
            }
        }
    }

    public static void saveLastArticle(SharedPreferences sp, int id) {
        sp.edit().putInt("LAST_SESSION_ARTICLE", id).apply();
    }

    public static void saveLastIndex(SharedPreferences sp, int id) {
        sp.edit().putInt("LAST_SESSION_INDEX", id).apply();
    }
}
