package net.r401.android.UserAgent;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;

/**
 * Shares one 20 MiB (20,971,520 bytes) okhttp disk cache under the app cache dir.
 */
public class ClientCacheHelper {
    private static final int SIZE_OF_CACHE = 20 * 1024 * 1024;
    /**
     * The leading slash is needed because this is appended to the cache dir path as a plain
     * string.
     */
    private static final String OKCACHE_DIR = "/ok_cache";
    private static Cache okCache;

    /**
     * Delete the cache in the application cache directory.
     * @param context application context
     */
    public static void deleteCache(Context context) {
        // Built on the cache dir root rather than OKCACHE_DIR, so it targets a different directory
        // than createCache.
        Cache cache = new Cache(
                context.getCacheDir(),
                SIZE_OF_CACHE);

        try {
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty the cache for okhttp-client.
     * @param context application context
     */
    public static void deleteOkCache(Context context) {
        Cache cache = createCache(context);

        try {
            // Removes every entry; the shared cache stays open for the clients that use it.
            cache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the one cache opened on the directory, because okhttp allows a single open cache per
     * directory; every client shares it.
     */
    public static synchronized Cache createCache(Context context) {
        File cacheDir = new File(
            context.getCacheDir().getPath() + OKCACHE_DIR);

        if (okCache == null || !okCache.directory().equals(cacheDir)) {
            okCache = new Cache(cacheDir, SIZE_OF_CACHE);
        }
        return okCache;
    }
}
