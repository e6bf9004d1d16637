/*
 * After each page load, schedules the ArticleView scroll restore to the percentage fixed at
 * construction, then calls onPageReady, which therefore runs before the 500 ms delayed jump.
 */
package net.r401.android.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleViewClient extends WebViewClient {
    private ArticleViewCallback callback;
    private int scrollPercent;

    public ArticleViewClient(ArticleViewCallback target, int scroll)        {
        callback = target;
        scrollPercent = scroll;
    }

    @Override
    public void onPageFinished(WebView view, String address) {
        super.onPageFinished(view, address);
        ((ArticleView) view).restoreScrollY(scrollPercent);
        callback.onPageReady();
    }
}
