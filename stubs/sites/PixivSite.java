/*
 * Answers requests for pixiv novel pages and JSON lists, and for its sign-in, from the shared
 * Catalogue. serve picks a handler by host and path. Most handlers flatten works into Novel pairs
 * through novels(List), newest first, then page the result with Catalogue.page. Each handler
 * writes JSON through Req.json or HTML through Req.html. Sign-in state is only the PHPSESSID
 * cookie, which login sets and session reads back on later requests.
 */
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for pixiv novels (www.pixiv.net), served from catalogue.txt for tests and local runs:
 * the touch and ajax JSON lists (latest, keyword and tag search, a user's novels, a series and its
 * contents), the popular tags, the ranking, novel and series pages. A serial or complete work is a
 * series whose chapters are its novels; a short work is one novel. Also a plain stand-in for the
 * sign-in (accounts.pixiv.net/login): its form sets a PHPSESSID cookie and goes back to
 * www.pixiv.net; the R-18 rankings show only a sign-in button (a.ui-button) to a request without one.
 */
final class PixivSite implements Site {
    /** Novels per touch list page (latest, search, user) and per ranking page; the tag search pages by 24. */
    static final int PAGE = 3, TAG_PAGE = 24, RANK_PAGE = 2;
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final SecureRandom RANDOM = new SecureRandom();

    final Catalogue cat;

    PixivSite(Catalogue cat) {
        this.cat = cat;
    }

    /** One novel: a chapter of a series, or the one chapter of a short work. */
    static final class Novel {
        final Catalogue.Work w;
        final Catalogue.Chapter c;

        Novel(Catalogue.Work w, Catalogue.Chapter c) {
            this.w = w;
            this.c = c;
        }

        /** A short work's novel is no series part. */
        boolean inSeries() { return !w.isShort(); }
    }

    @Override
    public boolean serve(Req r) throws IOException {
        if (r.host.equals("accounts.pixiv.net")) return r.path.startsWith("/login") && login(r);
        String p = r.path;
        if (p.equals("/touch/ajax/latest")) return novels(r, novels(cat.works("pixiv")));
        if (p.equals("/touch/ajax/search/novels")) return novels(r, novels(Catalogue.search(cat.works("pixiv"), r.p("word"))));
        if (p.equals("/touch/ajax/user/novels")) return novels(r, novels(cat.byAuthor("pixiv", r.p("id"))));
        if (p.startsWith("/ajax/search/novels/")) return tagSearch(r, p.substring("/ajax/search/novels/".length()));
        if (p.startsWith("/ajax/novel/series/")) return series(r, cat.work("pixiv", p.substring("/ajax/novel/series/".length())));
        if (p.startsWith("/ajax/novel/series_content/")) {
            return seriesContent(r, cat.work("pixiv", p.substring("/ajax/novel/series_content/".length())));
        }
        if (p.startsWith("/novel/series/")) return seriesPage(r, cat.work("pixiv", p.substring("/novel/series/".length())));
        if (p.equals("/novel/show.php")) return novelPage(r, novel(r.p("id")));
        if (p.equals("/novel/ranking.php")) return ranking(r);
        if (p.equals("/tags")) return tags(r);
        if (p.equals("/")) {
            r.html(page("pixiv", "<p>" + (session(r).isEmpty() ? "<a href=\"https://accounts.pixiv.net/login\">ログイン</a>"
                    : "ログイン中") + "</p>\n"));
            return true;
        }
        return false;
    }

    /** The novels of the works, newest first. */
    static List<Novel> novels(List<Catalogue.Work> works) {
        List<Novel> out = new ArrayList<>();
        for (Catalogue.Work w : works) for (Catalogue.Chapter c : w.chapters) out.add(new Novel(w, c));
        out.sort(Comparator.comparing((Novel n) -> n.c.date).reversed());
        return out;
    }

    Novel novel(String id) {
        for (Novel n : novels(cat.works("pixiv"))) if (n.c.id.equals(id)) return n;
        return null;
    }

    static long millis(LocalDateTime d) {
        return d.atZone(JST).toInstant().toEpochMilli();
    }

    static String iso(LocalDateTime d) {
        return Req.date(d, "yyyy-MM-dd'T'HH:mm:ss'+09:00'");
    }

    static String tagsJson(Catalogue.Work w) {
        List<String> tags = new ArrayList<>();
        for (String t : w.tags) tags.add(Req.js(t));
        return "[" + String.join(",", tags) + "]";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + Req.esc(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n";
    }

    /** The PHPSESSID cookie of the request, or "". */
    static String session(Req r) {
        String cookies = r.ex.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return "";
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID")) return kv[1].trim();
        }
        return "";
    }

    /** touch/ajax latest, search and user novels: one page of the list, with lastPage and total. */
    boolean novels(Req r, List<Novel> all) throws IOException {
        StringBuilder b = new StringBuilder("{\"error\":false,\"body\":{\"novels\":[");
        String sep = "";
        for (Novel n : Catalogue.page(all, r.num("p", 1), PAGE)) {
            b.append(sep).append("\n{\"id\":").append(Req.js(n.c.id))
                    .append(",\"title\":").append(Req.js(n.c.title))
                    .append(",\"user_id\":").append(Req.js(n.w.authorId))
                    .append(",\"user_name\":").append(Req.js(n.w.author));
            if (n.inSeries()) {
                b.append(",\"series\":{\"id\":").append(Req.js(n.w.id)).append(",\"title\":").append(Req.js(n.w.title)).append('}');
            }
            b.append(",\"tags\":").append(tagsJson(n.w))
                    .append(",\"comment\":").append(Req.js(n.w.story))
                    .append(",\"text_length\":\"").append(n.c.text.replace("\n", "").length())
                    .append("\",\"bookmark_count\":\"").append(n.w.count("bookmark"))
                    .append("\",\"reupload_timestamp\":").append(millis(n.c.date)).append('}');
            sep = ",";
        }
        b.append("],\"lastPage\":").append(Catalogue.pages(all.size(), PAGE)).append(",\"total\":").append(all.size()).append("}}\n");
        r.json(b.toString());
        return true;
    }

    /** ajax/search/novels/{tag}?word=&order=date_d|date&p=: the novels of the works carrying the tag. */
    boolean tagSearch(Req r, String tag) throws IOException {
        List<Novel> all = novels(Catalogue.withTag(cat.works("pixiv"), tag));
        if (r.p("order").equals("date")) Collections.reverse(all);
        StringBuilder b = new StringBuilder("{\"error\":false,\"body\":{\"novel\":{\"data\":[");
        String sep = "";
        for (Novel n : Catalogue.page(all, r.num("p", 1), TAG_PAGE)) {
            b.append(sep).append("\n{\"id\":").append(Req.js(n.c.id))
                    .append(",\"title\":").append(Req.js(n.c.title))
                    .append(",\"userId\":").append(Req.js(n.w.authorId))
                    .append(",\"userName\":").append(Req.js(n.w.author));
            if (n.inSeries()) b.append(",\"seriesId\":").append(Req.js(n.w.id)).append(",\"seriesTitle\":").append(Req.js(n.w.title));
            b.append(",\"tags\":").append(tagsJson(n.w))
                    .append(",\"description\":").append(Req.js(n.w.story))
                    .append(",\"textCount\":").append(n.c.text.replace("\n", "").length())
                    .append(",\"bookmarkCount\":").append(n.w.count("bookmark")).append('}');
            sep = ",";
        }
        r.json(b.append("],\"total\":").append(all.size()).append("}}}\n").toString());
        return true;
    }

    /** ajax/novel/series/{id}: the series' title, author, caption, novel count and last update. */
    boolean series(Req r, Catalogue.Work w) throws IOException {
        if (w == null || w.isShort()) return false;
        r.json("{\"error\":false,\"body\":{\"id\":" + Req.js(w.id) + ",\"title\":" + Req.js(w.title)
                + ",\"userId\":" + Req.js(w.authorId) + ",\"userName\":" + Req.js(w.author)
                + ",\"caption\":" + Req.js(w.story) + ",\"displaySeriesContentCount\":" + w.chapters.size()
                + ",\"updatedTimestamp\":" + millis(w.updated) + "}}\n");
        return true;
    }

    /** ajax/novel/series_content/{id}?limit=&last_order=: limit novels from the last_order-th, in order. */
    boolean seriesContent(Req r, Catalogue.Work w) throws IOException {
        if (w == null || w.isShort()) return false;
        int from = Math.min(Math.max(r.num("last_order", 0), 0), w.chapters.size());
        List<Catalogue.Chapter> cs = w.chapters.subList(from, Math.min(w.chapters.size(), from + Math.max(r.num("limit", 10), 1)));
        StringBuilder b = new StringBuilder("{\"error\":false,\"body\":{\"page\":{\"seriesContents\":[");
        String sep = "";
        for (Catalogue.Chapter c : cs) {
            b.append(sep).append("\n{\"id\":").append(Req.js(c.id))
                    .append(",\"title\":").append(Req.js(c.title))
                    .append(",\"userId\":").append(Req.js(w.authorId))
                    .append(",\"tags\":").append(tagsJson(w))
                    .append(",\"commentHtml\":").append(Req.js(w.story))
                    .append(",\"textLength\":").append(c.text.replace("\n", "").length())
                    .append(",\"bookmarkCount\":").append(w.count("bookmark"))
                    .append(",\"reuploadTimestamp\":").append(millis(c.date)).append('}');
            sep = ",";
        }
        r.json(b.append("]}}}\n").toString());
        return true;
    }

    /** novel/series/{id}: the series' novels as links, for a browser. */
    boolean seriesPage(Req r, Catalogue.Work w) throws IOException {
        if (w == null || w.isShort()) return false;
        StringBuilder b = new StringBuilder("<h1>").append(Req.esc(w.title)).append("</h1>\n<p>")
                .append(Req.esc(w.author)).append("</p>\n<p>").append(Req.escBr(w.story)).append("</p>\n<ol>\n");
        for (Catalogue.Chapter c : w.chapters) {
            b.append("<li><a href=\"/novel/show.php?id=").append(c.id).append("\">").append(Req.esc(c.title)).append("</a></li>\n");
        }
        r.html(page(w.title, b.append("</ol>\n").toString()));
        return true;
    }

    /**
     * novel/show.php?id=: the novel's data as JSON in an attribute, from {"timestamp" to the user
     * map's closing braces, with its place in the series.
     */
    boolean novelPage(Req r, Novel n) throws IOException {
        if (n == null) return false;
        String nav = "null";
        if (n.inSeries()) {
            Catalogue.Chapter prev = n.w.step(n.c, -1), next = n.w.step(n.c, 1);
            nav = "{\"seriesType\":\"novel\",\"seriesId\":" + Req.js(n.w.id) + ",\"title\":" + Req.js(n.w.title)
                    + ",\"order\":" + (n.w.chapters.indexOf(n.c) + 1)
                    + ",\"prev\":" + (prev == null ? "null" : "{\"id\":" + Req.js(prev.id) + ",\"title\":" + Req.js(prev.title) + "}")
                    + ",\"next\":" + (next == null ? "null" : "{\"id\":" + Req.js(next.id) + ",\"title\":" + Req.js(next.title) + "}") + "}";
        }
        String json = "{\"timestamp\":" + Req.js(iso(LocalDateTime.now(JST)))
                + ",\"novel\":{" + Req.js(n.c.id) + ":{\"id\":" + Req.js(n.c.id) + ",\"title\":" + Req.js(n.c.title)
                + ",\"description\":" + Req.js(n.w.story) + ",\"content\":" + Req.js(n.c.text)
                + ",\"uploadDate\":" + Req.js(iso(n.c.date))
                + ",\"userId\":" + Req.js(n.w.authorId) + ",\"tags\":" + tagsJson(n.w) + ",\"seriesNavData\":" + nav + "}}"
                + ",\"user\":{" + Req.js(n.w.authorId) + ":{\"userId\":" + Req.js(n.w.authorId) + ",\"name\":" + Req.js(n.w.author) + "}}}";
        r.html("<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + Req.esc(n.c.title)
                + "</title>\n<meta name=\"preload-data\" id=\"meta-preload-data\" content=\"" + Req.esc(json)
                + "\">\n</head>\n<body><div id=\"root\"></div></body></html>\n");
        return true;
    }

    /**
     * novel/ranking.php?mode=&p=: one work a line (its newest novel), most bookmarked first. R-18
     * modes list the works tagged R-18 (r18g: R-18G), and only to a signed-in request.
     */
    boolean ranking(Req r) throws IOException {
        String mode = r.p("mode").isEmpty() ? "daily" : r.p("mode");
        boolean r18 = mode.contains("r18");
        String needed = mode.equals("r18g") ? "R-18G" : r18 ? "R-18" : "";
        List<Catalogue.Work> works = Catalogue.filter(cat.works("pixiv"), w -> needed.isEmpty()
                ? !w.tags.contains("R-18") && !w.tags.contains("R-18G") && (!mode.contains("original") || w.tags.contains("オリジナル"))
                : w.tags.contains(needed));
        works = Catalogue.sorted(works, "bookmark");
        StringBuilder b = new StringBuilder("<h1 class=\"column-title\">ランキング ").append(Req.esc(mode)).append("</h1>\n");
        // Any non-empty PHPSESSID counts as signed in. This stub never checks the value against a
        // session, unlike pixiv, which accepts only cookies of sessions it issued.
        if (r18 && session(r).isEmpty()) {
            b.append("<a class=\"ui-button\" href=\"https://accounts.pixiv.net/login\">ログインしてランキングを見る</a>\n");
            works = List.of();
        }
        int p = r.num("p", 1), rank = (Math.max(p, 1) - 1) * RANK_PAGE;
        for (Catalogue.Work w : Catalogue.page(works, p, RANK_PAGE)) {
            Catalogue.Chapter c = w.chapters.get(w.chapters.size() - 1);
            b.append("<div class=\"novel-contents\"><span class=\"rank\">").append(++rank).append("位</span>\n")
                    .append("<h1><a href=\"/novel/show.php?id=").append(c.id).append("\">").append(Req.esc(c.title)).append("</a></h1>\n");
            if (!w.isShort()) {
                b.append("<a class=\"series-title\" href=\"/novel/series/").append(w.id).append("\">").append(Req.esc(w.title)).append("</a>\n");
            }
            b.append("<a class=\"user\" data-user_id=\"").append(w.authorId).append("\" href=\"/users/").append(w.authorId).append("\">")
                    .append(Req.esc(w.author)).append("</a>\n<ul class=\"tags\">");
            for (String t : w.tags) {
                b.append("<li><a href=\"/tags/").append(URLEncoder.encode(t, StandardCharsets.UTF_8)).append("/novels\">")
                        .append(Req.esc(t)).append("</a></li>");
            }
            b.append("</ul>\n<p class=\"novel-caption\">").append(Req.escBr(w.story)).append("</p>\n<div class=\"chars\">")
                    .append(String.format("%,d", c.text.replace("\n", "").length())).append("文字</div>\n<a class=\"bookmark-count\" href=\"#\">")
                    .append(String.format("%,d", w.count("bookmark"))).append("</a></div>\n");
        }
        r.ex.getResponseHeaders().set("Vary", "Cookie");
        r.html(page("ランキング", b.toString()));
        return true;
    }

    /** tags?type=novel: the tags of the works, most used first, with their counts. */
    boolean tags(Req r) throws IOException {
        StringBuilder b = new StringBuilder("<ul class=\"tag-list\">\n");
        for (Map.Entry<String, Integer> e : Catalogue.tagCounts(cat.works("pixiv")).entrySet()) {
            b.append("<li><a class=\"tag-value\" href=\"/tags/").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append("/novels\">").append(Req.esc(e.getKey())).append("</a><span class=\"count-badge\">")
                    .append(e.getValue()).append("</span></li>\n");
        }
        r.html(page("人気のタグ", b.append("</ul>\n").toString()));
        return true;
    }

    /**
     * accounts.pixiv.net/login: a form; its POST with a pixiv id sets a new PHPSESSID cookie for
     * .pixiv.net and goes on to www.pixiv.net.
     */
    boolean login(Req r) throws IOException {
        // Only a non-blank pixiv_id is required, and the password field is never read. Any id
        // signs in, unlike pixiv, which checks the account's credentials. The cookie is 16 random
        // bytes in hex and is not tied to the id that was given.
        if (r.ex.getRequestMethod().equals("POST") && !r.p("pixiv_id").isBlank()) {
            byte[] id = new byte[16];
            RANDOM.nextBytes(id);
            r.ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + HexFormat.of().formatHex(id)
                    + "; Domain=.pixiv.net; Path=/; Secure");
            r.ex.getResponseHeaders().set("Location", "https://www.pixiv.net/");
            r.send(302, "text/html", "UTF-8", "");
            return true;
        }
        r.html(page("ログイン", "<form method=\"post\" action=\"/login\">\n<input type=\"text\" name=\"pixiv_id\" placeholder=\"pixiv ID\">\n"
                + "<input type=\"password\" name=\"password\" placeholder=\"パスワード\">\n<button type=\"submit\">ログイン</button>\n</form>\n"));
        return true;
    }
}
