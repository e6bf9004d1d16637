/*
 * Static helpers that read the package's own signing, version and identity data from
 * PackageManager, plus device state: orientation, connectivity, screen size class and OS level.
 * The signature check feeds the update checker and the support mail. The package and version
 * lookups rethrow NameNotFoundException as RuntimeException.
 */
package net.r401.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Util {

    /**
     * Hashes only the first signing certificate with SHA-1, Base64-encodes the digest and compares
     * it to a fixed string; a lookup or digest failure, or an empty signature array, yields false.
     */
    public static boolean isOriginalSignature(Context context) {
        // 先頭の署名のSHA-1をBase64で比較する
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;
            if (signatures.length > 0) {
                Signature sig = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(sig.toByteArray());
                // Base64.DEFAULT ends its output with a line break, which is why the expected
                // string ends in "\n"; with NO_WRAP every comparison would fail.
                String digestBase64 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                return TextUtils.equals(digestBase64, "cnQmwQLgsb2tzl47LMBs+paEhYk=\n");
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the display's current width and height in pixels, so 1920x1080 gives true while a
     * square display gives false.
     */
    public static boolean isLandscape(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return (size.x > size.y);
    }

    /**
     * Only checks that some active network is reported; its connected state is not queried, and
     * the boxed result is never null.
     */
    public static Boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null);
    }

    public static boolean isAndroidNougatOrLater() {
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static boolean isLargeScreen(Context context) {
        if (context == null) { return false; }
        // The mask keeps only the size bits, so both large and xlarge layouts pass the check.
        int screenSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static String getAppPackageName(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getStringByName(String name, Context context) {
        if (context == null) { return ""; }
        // A name with no matching resource gives id 0, which getString rejects with
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 is enough here because versionName does not depend on the activity list that
            // the other lookups request.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
