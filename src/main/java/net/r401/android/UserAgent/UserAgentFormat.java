package net.r401.android.UserAgent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import java.util.Locale;

import net.r401.android.common.Util;

/**
 * The format of user-agent header for okhttp.
 */

public class UserAgentFormat {

    /**
     * Set own UserAgent header.
     * @param context Application context.
     * @return my own user-agent string.
     */
    @SuppressLint("DefaultLocale")
    public static String defaultAgent(Context context) {
        // For example, version 1.2 on Android 13 with locale ja_JP gives "Makimaru_1.2 (Linux; U;
        // Android 13; ja-jp; <model> Build/<id>)". The country is lowercased, and an empty country
        // leaves "ja-".
        Locale curLocale = Locale.getDefault();

        return String.format(
                "%s_%s (Linux; U; Android %s; %s-%s; %s Build/%s)",
                "Makimaru",
                Util.getVersionName(context),
                Build.VERSION.RELEASE,
                curLocale.getLanguage(),
                curLocale.getCountry().toLowerCase(),
                Build.MODEL,
                Build.ID);
    }

    /**
     * Set UserAgent header of Esedroid.
     * @param context Application context.
     * @return Esedroid-like user-agent string.
     */
    @SuppressLint("DefaultLocale")
    public static String esedroidAgent(Context context) {
        Locale curLocale = Locale.getDefault();

        // Same layout as defaultAgent, but "Esedroid" takes the place of "Android" and the fixed
        // "tanuki" takes the place of the device model.
        return String.format(
                "%s_%s (Linux; U; Esedroid %s; %s-%s; %s Build/%s)",
                "Makimaru",
                Util.getVersionName(context),
                Build.VERSION.RELEASE,
                curLocale.getLanguage(),
                curLocale.getCountry().toLowerCase(),
                "tanuki",
                Build.ID
        );
    }

    /**
     * Set UserAgent header of iphone.
     *
     * @param context Application context.
     * @return iphone user agent string.
     */
    public static String iphoneAgent(Context context) {
        // Fixed string, the same on every device and locale.
        return "Mozilla/5.0 (iPhone; CPU iPhone OS 16_1_2 like Mac OS X)" +
                " AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.1" +
                " Mobile/15E148 Safari/604.1 OPT/3.4.0";
    }

    /**
     * Set UserAgent header for an iPhone app.
     *
     * @param context Application context.
     * @return iphone-like user agent string.
     */
    @SuppressLint("DefaultLocale")
    public static String iphoneAppAgent(Context context) {
        // Appends " iPhone" to the esedroidAgent string, so the result still varies with app
        // version and locale.
        return esedroidAgent(context) + " iPhone";
    }


    /**
     * Set UserAgent header of desktop web.
     *
     * @param context Application context.
     * @return desktop user-agent string.
     */
    @SuppressLint("DefaultLocale")
    public static String desktopAgent(Context context) {
        // Fixed string, the same on every device and locale.
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64)"
                + " AppleWebKit/537.36 (KHTML, like Gecko)"
                + " Chrome/108.0.0.0 Safari/537.36";
    }


    /**
     * Set UserAgent header for WebView component.
     *
     * @param context Application context.
     * @return WebView user-agent string.
     */
    public static String androidWebViewAgent(Context context) {
        // Uses the device release, model and build ID, but no locale or app version.
        return String.format(
                "%s (Linux; U; Android %s; %s Build/%s) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/69.0.3497.100 Mobile Safari/537.36",
                "Mozilla/5.0",
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.ID);
    }
}
