import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web-novel sites the app reads (and its update feed), served from the made-up
 * works of catalogue.txt for tests and local runs: https on 127.0.0.1:443, plain http on :80. Each
 * request goes to the Site registered for its Host header; what none answers is a 404. The hosts
 * reach it through the hosts file and trust store that stubs/start-sites.sh writes.
 *
 * Usage: java [-Dstandin.https=443 -Dstandin.http=80] SiteServer CATALOGUE KEYSTORE.p12 PASSWORD
 */
public class SiteServer {
    static final Map<String, Site> SITES = new HashMap<>();

    static void register(Site site, String... hosts) {
        for (String h : hosts) SITES.put(h, site);
    }

    public static void main(String[] args) throws Exception {
        Catalogue cat = Catalogue.load(Path.of(args[0]));
        register(new PixivSite(cat), "www.pixiv.net", "accounts.pixiv.net");
        register(new KakuyomuSite(cat), "kakuyomu.jp");
        register(new NarouSite(cat), "ncode.syosetu.com", "novel18.syosetu.com", "yomou.syosetu.com",
                "noc.syosetu.com", "mnlt.syosetu.com", "mid.syosetu.com", "syosetu.com");
        register(new NarouApi(cat), "api.syosetu.com");
        register(new HamelnSite(cat), "syosetu.org");
        register(new AozoraSite(cat), "service.example", "www.aozora.gr.jp");
        register(new UpdateFeed(cat), "updates.example");
        register(new ArcadiaSite(cat), "www.mai-net.net");
        register(new AlphapolisSite(cat), "www.alphapolis.co.jp");
        register(new AkatsukiSite(cat), "www.akatsuki-novels.com");

        char[] pw = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.https", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.http", 80)), 0);
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", SiteServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("site stand-in: serving " + cat.all.size() + " works");
    }

    static void dispatch(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            Site site = SITES.get(r.host);
            if (site == null || !site.serve(r)) r.notFound();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the response had already started
            }
        } finally {
            ex.close();
        }
    }
}
