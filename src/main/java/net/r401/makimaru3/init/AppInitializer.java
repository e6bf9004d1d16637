/*
 * Updates settings stored by older builds, resetting the delete history when the stored database
 * version is old.
 */
package net.r401.makimaru3.init;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import net.r401.android.common.Logger;
import net.r401.makimaru3.UserConfigParam;

public class AppInitializer {

    private static void resetDeleteHistory(SharedPreferences sp) {
        sp.edit().putString(UserConfigParam.SP_DELETE_HISTORY.name, "-1").apply();
    }

    // 旧版の設定を適宜migrationさせる．
    public static void migrateSettings(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key reads as 0, so a store without a version counts as old.
        int beforeDbVersion = sp.getInt(UserConfigParam.SP1_DB_VERSION.name, 0);

        // Versions up to and including 414 get the reset: 414 is reset, 415 is not.
        if (beforeDbVersion <= 414) {
            Logger.log("UPDATE", "APP UPDATER build 414");
            resetDeleteHistory(sp);
        }
    }
}
