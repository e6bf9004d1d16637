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
     * Delete cache file for okhttp-client.
     * @param context application context
     */
    public static void deleteOkCache(Context context) {
        Cache cache = createCache(context);

        try {
            // Delete cache directory
            cache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Cache createCache(Context context) {
        File cacheDir = new File(
            context.getCacheDir().getPath() + OKCACHE_DIR);

        return new Cache(cacheDir, SIZE_OF_CACHE);
    }
}
