/*
 * Chooses one of four update-description JSON locations from two facts: whether the signing
 * certificate matches the expected digest, and whether the device runs below API 26. It then
 * starts an AppUpdater that reports a newer version as a notification. The API check runs second,
 * so on older devices it replaces the first choice.
 */
package net.r401.android.common;

import android.content.Context;
import android.os.Build;

import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import net.r401.makimaru3.R;

public class ApplicationUpdateChecker {

    public static void checkForUpdate(Context context) {

        String url = "https://updates.example/update_free.json";
        if (Util.isOriginalSignature(context)) {
            url = "https://updates.example/update_original.json";
        }

        // API26未満の端末は専用の更新情報を参照する
        if (Build.VERSION.SDK_INT < 26) {
            url = "https://updates.example/update_free_api25.json";
            if (Util.isOriginalSignature(context)) {
                url = "https://updates.example/update_original_api25.json";
            }
        }
        Logger.log("UpdateChecker", "QQ: " + url);

        // The library fetches the chosen JSON itself, and any notification it posts uses the app's
        // own icon.
        new AppUpdater(context)
                .setUpdateFrom(UpdateFrom.JSON)
                .setDisplay(Display.NOTIFICATION)
                .setUpdateJSON(url)
                .setIcon(R.drawable.notification_icon)
                .start();
    }
}
