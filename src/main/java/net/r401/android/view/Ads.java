/*
 * Shows an inline ad from ImobileSdkAd at the bottom of the host screen and forwards pause and
 * resume to the SDK. refreshAd removes any earlier ad view and builds a new one through showAd,
 * and pauseAd and resumeAd do nothing until that first build has happened.
 */
package net.r401.android.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Random;

import jp.co.imobile.sdkads.android.ImobileInlineView;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;

public class Ads {
    private LinearLayout adContainer = null;
    private ImobileInlineView inlineAd = null;
    private LayoutInflater inflater;
    private ViewGroup parent;
    private View rootView;

    public Ads(LayoutInflater p_inflater, ViewGroup p_parent, View p_rootView){
        inflater = p_inflater;
        parent = p_parent;
        rootView = p_rootView;
    }

    /**
     * Registers and starts the SDK with the same third id string that showAd uses. It then adds a
     * new content-sized FrameLayout, centred at the bottom, to the ads view and has the SDK fill
     * it.
     */
    private void showAd(final Activity caller) {
        ImobileSdkAd.registerSpotInline(caller, "18010", "569012", "1850383");

        ImobileSdkAd.start("1850383");

        FrameLayout container = new FrameLayout(caller);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;

        // rootView must contain a LinearLayout with id ads.
        adContainer = rootView.findViewById(R.id.ads);
        adContainer.addView(container, layoutParams);
        ImobileSdkAd.showAd(caller, "1850383", container);
    }

    // Both act once an ad has been shown, which is when showAd has set adContainer.
    public void pauseAd(){
        if ( adContainer != null ) {
            Logger.log("ImobileSDK","onPause");
            ImobileSdkAd.stopAll();
        }
    }

    public void resumeAd(){
        if ( adContainer != null ) {
            Logger.log("ImobileSDK","onResume");
            ImobileSdkAd.startAll();
        }
    }

    // 広告更新
    public void refreshAd(Activity caller, boolean liteUser) {
        // Null only before the first ad; later calls drop the old container so the new one
        // replaces it.
        if (adContainer != null){
            adContainer.removeAllViews();
        }
        Random rdm = new Random();
        rdm.nextInt(100);   // 乱数の結果は使用していない
        // 100%の確率で表示
        showAd(caller);
    }
}
