/*
 * Performs one HTTP request per fetch call and returns the body as text, configured through
 * chained setters for URL, form fields, referer, cookie and device user agent. fetch builds a
 * fresh okhttp client each time. Its application interceptor adds the stored User-Agent, Referer
 * and Cookie headers, a second interceptor limits offline requests to the cache, and a network
 * interceptor rewrites response caching headers to a ten-minute lifetime in the shared disk cache.
 * Per-host tweaks choose a persistent cookie jar or a fixed TLS cipher list from the URL. The
 * outcome status lands in statusCode, 999 on failure.
 */
package net.r401.android.UserAgent;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.UserAgent.worker.Decorator;
import net.r401.android.UserAgent.worker.Parser;
import net.r401.android.UserAgent.worker.Publisher;
import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Util;

import okhttp3.CacheControl;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Client {

    protected boolean useCache;

    protected Context context;
    protected LocalBroadCast broadcast;

    /**
     * Target address. buildClient and cacheInterceptor both match host substrings in it, so setUrl
     * must run before fetch.
     */
    protected String url;
    protected String device;
    /**
     * Last HTTP status from fetch: 200 before any request, the response code after one, and 999
     * when the request threw.
     */
    protected int statusCode;

    protected String referer;
    protected String userAgent;
    /**
     * Raw Cookie header value sent on every request when non-null, on top of any cookies from the
     * jar used for alphapolis URLs.
     */
    protected String cookie;

    protected int ttl;
    /**
     * File cache for this client. setUrl replaces it with one keyed by the URL, so a key from
     * setCache survives only if setCache is called after setUrl.
     */
    protected Cache cache;
    /**
     * Form fields. When empty, fetch sends GET; otherwise it sends them as a POST form body.
     */
    protected HashMap<String, String> params;

    protected Parser parser;
    protected Decorator decorator;
    protected Publisher publisher;




    /**
     * Starts with the default user agent, status 200 and no form fields, so setUrl followed by
     * fetch sends a plain GET.
     */
    public Client(Context context) {
        this.context = context;
        this.broadcast = new LocalBroadCast(context);

        this.parser = new Parser(this.context);
        this.decorator = new Decorator()
                .setWidth(100)
                .setLineSpacing(1.6f);

        this.publisher = new Publisher();


        this.userAgent = UserAgentFormat.defaultAgent(this.context);
        this.statusCode = HttpURLConnection.HTTP_OK;
        this.params = new HashMap<>();
    }


    // Rewrites the caching headers of every network response.
    private final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Proceeds first because this interceptor edits the response after the network call.
            // As a network interceptor it runs before okhttp stores the response in the cache, so
            // the rewritten headers decide what gets cached.
            Response response = chain.proceed(chain.request());

            String ctrl = response.header("Cache-Control");
            // Example: a response with Cache-Control no-cache, or with no Cache-Control at all,
            // gets public, max-age=600, making it cacheable for 600 seconds; a response with
            // max-age=3600 falls to the else branch.
            if (ctrl == null
                    || ctrl.contains("no-store")
                    || ctrl.contains("no-cache")
                    || ctrl.contains("must-revalidate")
                    || ctrl.contains("max-age=0")
            ) {
                // Force the Shift_JIS charset on aozora.gr.jp HTML pages.
                if (Client.this.url.contains("aozora.gr.jp") && Client.this.url.contains(".html")) {
                    response = response.newBuilder()
                            .removeHeader("Pragma")
                            .header("content-type", "text/html; charset=Shift_JIS")
                            .header("Cache-Control", "public, max-age=600")
                            .addHeader("User-Agent", UserAgentFormat.defaultAgent(Client.this.context))
                            .build();
                } else {
                    response = response.newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "public, max-age=600")
                            .addHeader("User-Agent", UserAgentFormat.defaultAgent(Client.this.context))
                            .build();
                }
            // The server allows the response to be cached
            } else {
                // Cacheable responses also have their lifetime cut to 600 seconds, so max-age=3600
                // becomes 600.
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-age=600")
                        .addHeader("User-Agent", UserAgentFormat.defaultAgent(Client.this.context))
                        .build();
            }

            return response;
        }
    };


    // Serves requests from the cache only while offline.
    private final Interceptor noCacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // When offline, only-if-cached makes okhttp answer from the disk cache, and a cache
            // miss yields a 504 response instead of a network attempt, which fetch records as
            // statusCode 504.
            if (!Util.isNetworkConnected(context)) {
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached")
                        .addHeader("User-Agent", UserAgentFormat.defaultAgent(context))
                        .build();
            }
            return chain.proceed(request);
        }
    };


    /**
     * Builds the okhttp client for the current request.
     * @return okhttp client
     */
    private OkHttpClient buildClient() {
        // A new client is built on every fetch. All of them share the one disk cache from
        // ClientCacheHelper, so entries outlive each instance; fetch closes its connections.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                // add an interceptor for the request
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // Rebuilds every request with the stored User-Agent and a ten-minute max
                        // age, so cached entries up to ten minutes old are served without the
                        // network. Passing the method and body through keeps POST form data.
                        Request.Builder builder = request.newBuilder().removeHeader("Pragma")
                                .addHeader("User-Agent", userAgent)
                                .cacheControl(new CacheControl.Builder()
                                        .maxAge(10, TimeUnit.MINUTES).build())
                                .method(request.method(), request.body());

                        // Referer and Cookie are added only when set, so null values never reach
                        // the header builder.
                        if (Client.this.referer != null) {
                            builder = builder.addHeader("Referer", Client.this.referer);
                        }

                        if (cookie != null) {
                            builder = builder.addHeader("Cookie", cookie);
                        }

                        Request newRequest = builder.build();

                        return chain.proceed(newRequest);
                    }
                });

        // The host choices are exclusive substring matches on url. alphapolis URLs get cookies
        // persisted in shared preferences across clients and app runs; pixiv URLs get connections
        // limited to the listed TLS cipher suites.
        if (url.contains("alphapolis.co.jp")) {
            client = client.cookieJar(
                    new PersistentCookieJar(new SetCookieCache(),
                            new SharedPrefsCookiePersistor(context)));
        } else if (url.contains("pixiv.net")) {
            client = client.connectionSpecs(Collections.singletonList(
                    new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                                    CipherSuite.TLS_AES_128_GCM_SHA256
                            )
                            .build()));
        }

        // okhttp runs application interceptors in the order added, so the header interceptor above
        // runs before noCacheInterceptor, while cacheInterceptor sits between the cache and the
        // server.
        return client
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(noCacheInterceptor)
                .cache(ClientCacheHelper.createCache(context))
                .build();
    }


    /**
     * Replaces the cache with one keyed by cacheKey. setUrl overwrites it, so call this after
     * setUrl.
     */
    public Client setCache(String cacheKey) {
        this.cache = new Cache(this.context, cacheKey);
        return this;
    }


    /**
     * TTL is in minutes.
     */
    public Client setTtl(int minutes) {
        this.ttl = minutes;
        return this;
    }


    public Client setCookie(String cookie) {
        this.cookie = cookie;
        return this;
    }

    /**
     * Maps a device name to a user agent; any name not listed falls to the default branch and gets
     * the default agent, and a null name throws because a String switch dereferences it.
     */
    public Client setDevice(String device) {
        switch (device) {
            case "android":
                this.userAgent = UserAgentFormat.androidWebViewAgent(context);
                break;
            default:
            case "generic":
                this.userAgent = UserAgentFormat.defaultAgent(context);
                break;
            case "pc":
                this.userAgent = UserAgentFormat.desktopAgent(context);
                break;
            case "ios":
                this.userAgent = UserAgentFormat.iphoneAgent(context);
                break;
            case "fake":
                this.userAgent = UserAgentFormat.esedroidAgent(context);
                break;
            case "iphone":
                this.userAgent = UserAgentFormat.iphoneAppAgent(context);
                break;
        }
        return this;
    }

    /**
     * Initiate a request and return with the response body.
     *
     * @return html
     */
    public String fetch() {
        // Announces status 101 before the request; the same status is sent again if the request
        // fails.
        broadcast.sendStatus(101);

        // buildClient runs outside the try, so a null url throws instead of giving status 999.
        OkHttpClient client = this.buildClient();
        String html = "";
        try {
            Request request;
            if (params.isEmpty()) {
                request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            } else {
                FormBody.Builder posts = new FormBody.Builder();
                // HashMap iteration order is unspecified, so the field order in the POST body may
                // differ from insertion order.
                for (Map.Entry<String,String> entry : params.entrySet()) {
                    posts.add(entry.getKey(), entry.getValue());
                }

                FormBody postBody = posts.build();

                request = new Request.Builder()
                    .url(url)
                    .post(postBody)
                    .build();
            }

            // execute blocks the calling thread until the response arrives.
            Response response = client.newCall(request).execute();
            statusCode = response.code();
            // Reading the whole body as a string also closes the response; evictAll then drops
            // pooled connections, since this client is discarded after the call.
            html = response.body().string();
            client.connectionPool().evictAll();
        } catch (IOException | IllegalArgumentException e) {
            // Malformed URLs raise IllegalArgumentException from the request builder, so they end
            // here too: status 999 and an empty string returned.
            statusCode = 999;
            e.printStackTrace();
            broadcast.sendStatus(101);
        }

        return html;
    }

    public Client setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public Client setParams(HashMap<String, String> params) {
        // Keeps the caller's map itself, not a copy, so later changes to it affect the next fetch.
        this.params = params;
        return this;
    }

    public Client setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public Client setUrl(String url) {
        this.url = url;
        // Also resets cache to a file keyed by this URL.
        this.cache = new Cache(this.context, this.url);
        return this;
    }
}
