/*
 * Base class for JSON API queries. Subclasses set API_URL, override fetch and call initAdapter to
 * get a Retrofit instance with Gson conversion. The OkHttp client behind it has a disk cache and
 * three interceptors. The first puts a one-minute cache control and a User-Agent on each request.
 * The second replaces no-cache response headers with a 60-second public lifetime before caching.
 * The third asks for cached data only when the device is offline.
 */
package net.r401.makimaru3.data.JsonAgent;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.r401.android.UserAgent.ClientCacheHelper;
import net.r401.android.UserAgent.UserAgentFormat;
import net.r401.android.common.LocalBroadCast;
import net.r401.android.common.Util;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseJsonQuery {
    protected Context mContext;
    private static final String TAG = BaseJsonQuery.class.getSimpleName();
    protected LocalBroadCast mLB;

    public BaseJsonQuery(Context context) {
        mContext = context;
        mLB = new LocalBroadCast(context);
    }

    /**
     * Any IOException from fetch becomes a copy of the item with status -1, so callers always
     * get a list back.
     */
    public ItemList get(Item item) {
        try {
            return fetch(item);
        } catch (IOException e) {
            ItemList itemList = new ItemList();
            itemList.item = item.copy();
            itemList.item.status = -1;
            return itemList;
        }
    }

    /**
     * Returns an empty list by default. Subclasses override this with the real request.
     */
    public ItemList fetch(Item item) throws IOException {
        return new ItemList();
    }

    /**
     * Used as the Retrofit base URL, so it must be set before initAdapter is called.
     */
    protected String API_URL;
    private final Interceptor REWRITE_RESPONSE_INTERCEPTOR = new Interceptor() {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            String cacheControl = response.header("Cache-Control");
            Response.Builder builder;
            if (cacheControl == null
                    || (cacheControl.contains("no-store") || cacheControl.contains("no-cache")
                    || cacheControl.contains("must-revalidate") || cacheControl.contains("max-age=0"))) {
                builder = response.newBuilder().removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=60");
            } else {
                builder = response.newBuilder().removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-age=60");
            }
            String userAgent = UserAgentFormat.defaultAgent(mContext);
            return builder.addHeader("User-Agent", userAgent).build();
        }
    };

    private final Interceptor REWRITE_RESPONSE_INTERCEPTOR_OFFLINE = new Interceptor() {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // When offline, the request asks for the cache only. OkHttp then answers from the
            // cache or returns a 504 without using the network.
            if (!Util.isNetworkConnected(mContext)) {
                request = request.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, only-if-cached").addHeader("User-Agent", UserAgentFormat.defaultAgent(mContext)).build();
            }
            return chain.proceed(request);
        }
    };

    protected Retrofit initAdapter() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Cache cache = ClientCacheHelper.createCache(mContext);

        CacheControl cacheControl = new CacheControl.Builder()
                .maxAge(1, TimeUnit.MINUTES)
                .build();

        // This is the first application interceptor. The offline one is added later and runs after
        // it, so its Cache-Control header replaces this one when there is no network.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                request = request.newBuilder().removeHeader("Pragma").cacheControl(cacheControl)
                        .addHeader("User-Agent", UserAgentFormat.defaultAgent(mContext))
                        .method(request.method(), request.body()).build();
                return chain.proceed(request);
            }
        });

        // The network interceptor runs between the cache and the server, so the rewritten headers
        // decide what gets stored in the cache.
        OkHttpClient client = clientBuilder.addNetworkInterceptor(REWRITE_RESPONSE_INTERCEPTOR).addInterceptor(REWRITE_RESPONSE_INTERCEPTOR_OFFLINE)
                .cache(cache)
                .build();

        return new Retrofit.Builder()
                .baseUrl(API_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
