/*
 * Stand-in for the i-mobile ads SDK (an ad service, not rebuilt): registering and starting spots
 * do nothing, and showing an ad puts a plain placeholder, an ImobileInlineView, into the given
 * container.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.view.ViewGroup;

public class ImobileSdkAd {
    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void showAd(Activity activity, String spotId, ViewGroup container) {
        container.addView(new ImobileInlineView(activity));
    }

    public static void stopAll() {
    }

    public static void startAll() {
    }
}
