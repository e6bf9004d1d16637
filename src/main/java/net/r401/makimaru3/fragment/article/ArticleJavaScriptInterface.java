/*
 * Bridges script calls from a WebView page to the article fragment: each annotated method moves to
 * the previous or next article, and does nothing when constructed without a fragment.
 */
package net.r401.makimaru3.fragment.article;

import android.webkit.JavascriptInterface;

public class ArticleJavaScriptInterface {
    private final ArticleFragment fragment;

    public ArticleJavaScriptInterface(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void pageBack() {
        if (fragment == null) {
            return;
        }
        fragment.openPreviousArticle();
    }

    @JavascriptInterface
    public void pageNext() {
        if (fragment == null) {
            return;
        }
        fragment.openNextArticle();
    }
}
