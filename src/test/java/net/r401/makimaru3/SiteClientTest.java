package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;

import net.r401.android.UserAgent.Client;
import net.r401.android.UserAgent.UserAgentFormat;
import net.r401.makimaru3.data.UserAgent.ItemClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** Client's requests, its HTTP cache rules and the alphapolis cookie jar, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class SiteClientTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void listRequestCarriesTheClientsHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("<html></html>"));
        // as DataManager asks for a Hameln search page
        new ItemClient(context).setTtl(1).setUseCache(false).setDevice("pc")
                .setCookie("over18=off").setPageUrl(server.url("/search/?mode=search&word=x").toString())
                .fetchItems();
        RecordedRequest request = server.takeRequest();
        assertEquals(UserAgentFormat.desktopAgent(context), request.getHeader("User-Agent"));
        assertEquals("over18=off", request.getHeader("Cookie"));
        assertEquals("max-age=600", request.getHeader("Cache-Control"));
        assertNull(request.getHeader("Referer"));
    }

    @Test
    public void offlineRequestsAreAnsweredFromTheCacheOnly() throws Exception {
        // not cacheable as sent: the cache interceptor keeps it ten minutes all the same
        server.enqueue(new MockResponse().setBody("第一話").setHeader("Cache-Control", "no-store"));
        String url = server.url("/novel/1/").toString();
        assertEquals("第一話", new Client(context).setUrl(url).fetch());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("第一話", new Client(context).setUrl(url).fetch());
        // nothing cached: the cache answers 504 with no body instead of going to the network
        assertEquals("", new Client(context).setUrl(server.url("/novel/2/").toString()).fetch());
        assertEquals(1, server.getRequestCount());
    }

    /** Each fetch builds its own client; pages read one after another leave no file or socket open. */
    @Test
    public void pagesReadOneAfterAnotherLeaveNothingOpen() throws Exception {
        for (int i = 0; i < 21; i++) {
            server.enqueue(new MockResponse().setBody("第" + i + "話").setSocketPolicy(SocketPolicy.DISCONNECT_AT_END));
        }
        assertEquals("第0話", new Client(context).setUrl(server.url("/novel/0/").toString()).fetch());
        int open = new File("/proc/self/fd").list().length;
        for (int i = 1; i < 21; i++) {
            assertEquals("第" + i + "話", new Client(context).setUrl(server.url("/novel/" + i + "/").toString()).fetch());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }

    @Test
    public void aozoraPagesAreReadAsShiftJis() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write("吾輩は猫である".getBytes("Shift_JIS"))));
        // hosts are matched by a substring of the URL
        String url = server.url("/www.aozora.gr.jp/cards/000148/files/789_14547.html").toString();
        assertEquals("吾輩は猫である", new Client(context).setUrl(url).fetch());
    }

    @Test
    public void alphapolisSessionCookieIsSentAgainAfterARestart() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "alphapolis_session=abc; Path=/; HttpOnly"));
        server.enqueue(new MockResponse());
        String list = server.url("/www.alphapolis.co.jp/novel/index?page=").toString();
        // as DataManager asks for alphapolis lists; each Client builds its own cookie jar, so the
        // second one has only what was kept in SharedPreferences, as after a restart
        new ItemClient(context).setTtl(0).setUseCache(false).setPageUrl(list + 1).fetchItems();
        new ItemClient(context).setTtl(0).setUseCache(false).setPageUrl(list + 2).fetchItems();
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertEquals("alphapolis_session=abc", server.takeRequest().getHeader("Cookie"));
    }
}
