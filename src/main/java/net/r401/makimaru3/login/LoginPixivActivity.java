/*
 * Signs the user in through a web login page and keeps the resulting session id for the app.
 * onCreate first drops any existing cookies and stored session, then loads the login page in a
 * WebView with JavaScript on. After each page finishes loading outside the login page, the client
 * scans the cookies for PHPSESSID. A non-empty value is saved to the user config and the activity
 * finishes with RESULT_OK.
 */
package net.r401.makimaru3.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import net.r401.android.common.Logger;
import net.r401.makimaru3.R;
import net.r401.makimaru3.UserConfig;
import net.r401.makimaru3.UserConfigParam;

public class LoginPixivActivity extends AppCompatActivity {
    private UserConfig userConfig;

    private void clearCookies() {
        // Null means no callback is wanted; flush then writes the cookie store's current state to
        // storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userConfig = new UserConfig(LoginPixivActivity.this);

        setContentView(R.layout.activity_login);

        WebView loginWebView = findViewById(R.id.login_webView);

        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.getSettings().setBuiltInZoomControls(false);
        loginWebView.setHorizontalScrollBarEnabled(true);

        // 既存セッションを殺す
        clearCookies();
        // The stored session is removed up front, so backing out of the login leaves no session at
        // all rather than the previous one.
        userConfig.removeParam(UserConfigParam.SP_SESSION_P);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // While the URL is still the login page the form is not done, so cookies are not
                // checked yet.
                if (url.contains("https://accounts.pixiv.net/login")) return;
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies == null) return;
                // The cookie string looks like "a=1; PHPSESSID=abc" and is split into entries on
                // semicolons.
                String[] cookieArray = cookies.split(";");
                String sessionId;
                for (String cookie: cookieArray) {
                    // Each entry splits on '=' into name and value; " PHPSESSID=abc" gives name
                    // "PHPSESSID" and value "abc".
                    String[] param = cookie.trim().split("=");
                    param[0] = param[0].trim();
                    if (param.length > 1) {
                        if (param[0].equals("PHPSESSID") && ! param[1].equals("")) {
                            Logger.log("UserAgent", "COOKIE 2");
                            // The value is taken again from the untrimmed entry and trimmed here.
                            sessionId = cookie.split("=")[1].trim();
                            if (! sessionId.isEmpty()) {
                                // Sessionキーが出てきたので保存する。
                                userConfig.removeParam(UserConfigParam.SP_SESSION_P);
                                userConfig.putStringParam(UserConfigParam.SP_SESSION_P, sessionId);

                                // The result Intent carries no data; the session id lives only in
                                // the user config.
                                setResult(RESULT_OK, new Intent());
                                LoginPixivActivity.this.finish();

                                Logger.log("UserAgent", "COOKIE 3");
                            }
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the WebView load every navigation itself, so the redirects
                // after login stay inside it and reach onPageFinished.
                return false;
            }
        };

        // Cookies are cleared again just before the first load.
        clearCookies();
        loginWebView.setWebViewClient(webViewClient);
        loginWebView.loadUrl("https://accounts.pixiv.net/login?");
    }
}
