/*
 * Fetches a listing page through the inherited Client, preferring cached contents, and turns the
 * HTML into an ItemList with the attached ItemParser. The setters return this, so callers chain
 * URL, cookie, TTL, cache and parser settings and call fetchItems last. fetchItems chooses between
 * cache and network and writes network bodies back to the cache. It then runs the parser's parse()
 * or afterParse(), depending on parseAsSeries, and sends progress codes through broadcast along
 * the way.
 */
package net.r401.makimaru3.data.UserAgent;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import net.r401.android.UserAgent.Client;
import net.r401.android.UserAgent.worker.Cache;
import net.r401.android.common.Logger;
import net.r401.android.common.Util;
import net.r401.makimaru3.data.FileAgent.DebugData;
import net.r401.makimaru3.data.UserAgent.worker.parser.ItemParser;
import net.r401.makimaru3.data.model.ItemList;

public class ItemClient extends Client {
	private static final String logTag = ItemClient.class.getSimpleName();

    private boolean debugDump;

    /**
     * When true, fetchItems calls afterParse() instead of parse(); for AkatsukiSeries that fetches
     * and appends the series' other pages.
     */
    private boolean parseAsSeries = false;

	private ItemParser itemParser;

    public ItemClient(Context context) {
		super(context);
	}

    public ItemClient setCacheKey (String cacheKey) {
		super.setCache(cacheKey);
        return this;
	}

    public ItemClient setTtl (int minutes) {
		super.setTtl(minutes);
        return this;
	}

    public ItemClient setCookie(String cookie) {
		super.setCookie(cookie);
        return this;
	}

    public ItemClient setDebugDump(boolean debugDump) {
        this.debugDump = debugDump;
        return this;
    }

    public ItemList fetchItems() {
    	String contents;
        broadcast.sendStatus(101);

		boolean isCached = false;

		Cache c = cache;
        // This cache pruning runs when setUseCache was called with false.
        if (!useCache) {
			c.clearOlderThan(0);
		}

		// Offline with nothing cached falls through to the freshness check and then, if stale, to
		// a network fetch.
		if (!Util.isNetworkConnected(context)
				&& c.isCached()) {
			// Offline: use whatever is cached.
			Logger.log(logTag, "Read cached contents");

			contents = c.read();
			isCached = true;

		} else if (!c.isFresh(ttl)) {
			// A stale cache leaves isCached false, so the block below replaces these empty
			// contents with a network fetch.
			contents = "";

		} else {
			Logger.log(logTag, "Read cached contents");

			contents = c.read();

			// A very short cached body is not trusted.
			if (contents.length() > 200) {
				// A body of 200 characters or fewer stays unflagged and is fetched again from the
				// network below.
				isCached = true;
			}
		}


        if (!isCached) {
			Logger.log(logTag, "Read network contents");

			broadcast.sendStatus(30);
			contents = fetch();
			broadcast.sendStatus(50);

            if (debugDump) {
                DebugData.saveDebugData(context, url, contents);
            }

			// A failed cache write is only printed; the fetched contents are still parsed and
			// returned.
			try {
				c.write(contents);
				broadcast.sendStatus(60);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Logger.log (logTag, url);


        if (itemParser != null) {

			broadcast.sendStatus(65);

            if (parseAsSeries) {
                // afterParse() takes the place of parse() here rather than running after it.
                itemParser.parseHtml(contents).afterParse();
            } else {
                itemParser.parseHtml(contents).parse();
            }

            itemParser.setIndex(statusCode);

			broadcast.sendStatus(80);

			ItemList il =  itemParser.getItemList();

			// A list with no items deletes the cache entry, so the body that yielded nothing is
			// not read back from the cache on the next call.
			if (il.items.size() == 0) {
				c.delete();
			}

			return il;

        } else {
            broadcast.sendStatus(101);

            // Without a parser the caller gets an empty list whose status is 404.
            final ItemList t = new ItemList();

            t.item.status = HttpURLConnection.HTTP_NOT_FOUND;

            return t;
        }
    }

    public ItemClient setDevice(String device) {
		super.setDevice(device);
		return this;
	}

	public ItemClient setParseAsSeries(boolean parseAsSeries) {
        this.parseAsSeries = parseAsSeries;
        return this;
    }

    public ItemClient setUseCache (boolean useCache) {
		super.setUseCache(useCache);
        return this;
	}

    public ItemClient setParser(ItemParser parser) {
		itemParser = parser;
		return this;
	}

    public ItemClient setParams(HashMap<String, String> params) {
		super.setParams(params);
		return this;
	}

	public ItemClient setPageUrl(String pageUrl) {
		super.setUrl(pageUrl);

		return this;
	}

}
