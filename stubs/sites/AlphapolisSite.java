/*
 * Gives each request a fresh alphapolis_session cookie unless its Cookie header already names one,
 * even when the path is then refused. After that, serve chooses by path. /novel/index filters by
 * the comma-separated category ids, taken from the path or from category_ids, then searches
 * free_words and query together and sorts through the sort map, with updated as the default. The
 * author list and the HOT list reuse list, but the HOT list has no hit count. A novel path is
 * served only when the author id in it equals the work's, and unknown works or episodes give
 * false.
 */
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Alphapolis (www.alphapolis.co.jp), served from catalogue.txt for tests and local
 * runs: the novel lists /novel/index (category_ids=, free_words=, sort=, page=) and
 * /novel/index/{category} (query=), 40 a page with the hit count; the author's novels
 * /author/detail/{uid}?page=; the HOT ranking /novel/ranking/hot; a novel's episode list
 * /novel/{uid}/{nid} and an episode /novel/{uid}/{nid}/episode/{eid}. Like the site, it hands a
 * visitor without one a session cookie.
 */
final class AlphapolisSite implements Site {
    static final int PAGE = 40;
    static final Map<String, String> SORTS = Map.of("episode_recent", "updated", "recent", "created", "24hpt", "day",
            "weekly", "week", "monthly", "month", "yearly", "year", "total", "point", "favorite", "fav");
    static final Map<String, String> GENRES = Map.ofEntries(Map.entry("110400", "ファンタジー"), Map.entry("110500", "恋愛"),
            Map.entry("110600", "青春"), Map.entry("119000", "BL"), Map.entry("110300", "SF"), Map.entry("110200", "ホラー"),
            Map.entry("110100", "ミステリー"), Map.entry("110700", "現代文学"), Map.entry("110800", "大衆娯楽"),
            Map.entry("111100", "歴史・時代"), Map.entry("111000", "経済・企業"), Map.entry("111200", "児童書・童話"),
            Map.entry("111300", "絵本"));
    static final Pattern NOVEL = Pattern.compile("/novel/(\\d+)/(\\d+)(?:/episode/(\\d+))?/?");

    final Catalogue cat;

    AlphapolisSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("alphapolis_session=")) {
            r.ex.getResponseHeaders().add("Set-Cookie", "alphapolis_session=" + UUID.randomUUID() + "; Path=/; HttpOnly");
        }
        List<Catalogue.Work> works = cat.works("alphapolis");
        Matcher novel = NOVEL.matcher(r.path);
        if (r.path.startsWith("/novel/index")) {
            String category = r.path.startsWith("/novel/index/") ? r.path.substring(13) : r.p("category_ids");
            if (!category.isEmpty()) works = Catalogue.filter(works, w -> List.of(category.split(",")).contains(w.genre));
            works = Catalogue.search(works, r.p("free_words") + " " + r.p("query"));
            return list(r, Catalogue.sorted(works, SORTS.getOrDefault(r.p("sort"), "updated")), true);
        } else if (r.path.startsWith("/author/detail/")) {
            return list(r, Catalogue.sorted(cat.byAuthor("alphapolis", r.path.substring(15)), "updated"), true);
        } else if (r.path.equals("/novel/ranking/hot")) {
            return list(r, Catalogue.sorted(works, "day"), false);
        } else if (novel.matches()) {
            Catalogue.Work w = cat.work("alphapolis", novel.group(2));
            if (w == null || !w.authorId.equals(novel.group(1))) return false;
            if (novel.group(3) == null) {
                r.html(toc(w));
                return true;
            }
            Catalogue.Chapter c = w.chapter(novel.group(3));
            if (c != null) r.html(episode(w, c));
            return c != null;
        }
        return false;
    }

    static String head(String title) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + Req.esc(title)
                + "</title></head>\n<body>\n";
    }

    static String url(Catalogue.Work w) {
        return "/novel/" + w.authorId + "/" + w.id;
    }

    static String authorLink(Catalogue.Work w) {
        return "<a href=\"/author/detail/" + w.authorId + "\">" + Req.esc(w.author) + "</a>";
    }

    /** One page (page=) of works; counted lists carry the number of hits. */
    boolean list(Req r, List<Catalogue.Work> works, boolean counted) throws IOException {
        StringBuilder b = new StringBuilder(head("小説一覧"));
        if (counted) b.append("<div class=\"hits\"><span class=\"count\">").append(works.size()).append("</span>件</div>\n");
        for (Catalogue.Work w : Catalogue.page(works, r.num("page", 1), PAGE)) {
            b.append("<div class=\"section novels\">\n<div class=\"content-statuses\"><span class=\"content-status\">")
                    .append(w.isComplete() ? "完結" : "連載中").append("</span><a class=\"novels\" href=\"/novel/index?category_ids=")
                    .append(w.genre).append("\">").append(GENRES.getOrDefault(w.genre, w.genre)).append("</a></div>\n")
                    .append("<h2 class=\"title\"><a href=\"").append(url(w)).append("\">").append(Req.esc(w.title)).append("</a></h2>\n")
                    .append("<div class=\"author\">").append(authorLink(w)).append("</div>\n")
                    .append("<div class=\"summary\">").append(Req.escBr(w.story)).append("</div>\n")
                    .append("<div class=\"other\"><span class=\"updated\">更新日 ").append(Req.date(w.updated, "yyyy.MM.dd"))
                    .append("</span> <span class=\"wordcount\">文字数 ").append(String.format("%,d", w.length())).append("</span></div>\n")
                    .append("<div class=\"favorite\">お気に入り <span class=\"counter-balloon\">")
                    .append(String.format("%,d", w.count("fav"))).append("</span></div>\n<ul class=\"tags\">");
            for (String t : w.tags) b.append("<li class=\"tag\"><a href=\"/novel/index?tag=").append(Req.esc(t)).append("\">").append(Req.esc(t)).append("</a></li>");
            b.append("</ul>\n</div>\n");
        }
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    static String toc(Catalogue.Work w) {
        StringBuilder b = new StringBuilder(head(w.title));
        b.append("<div class=\"content-main\">\n<h1 class=\"title\">").append(Req.esc(w.title)).append("</h1>\n")
                .append("<div class=\"author\"><span>").append(authorLink(w)).append("</span></div>\n")
                .append("<div class=\"abstract\">").append(Req.escBr(w.story)).append("</div>\n<div class=\"episodes\">\n");
        String group = "";
        for (Catalogue.Chapter c : w.chapters) {
            if (!c.group.isEmpty() && !c.group.equals(group)) b.append("<h3>").append(Req.esc(c.group)).append("</h3>\n");
            group = c.group;
            b.append("<div class=\"episode\"><a href=\"").append(url(w)).append("/episode/").append(c.id)
                    .append("\"><span class=\"title\">").append(Req.esc(c.title)).append("</span> <span class=\"open-date\">")
                    .append(Req.date(c.date, "yyyy.MM.dd HH:mm")).append("</span></a></div>\n");
        }
        return b.append("</div>\n</div>\n</body></html>\n").toString();
    }

    static String episode(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder(head(c.title + " - " + w.title));
        b.append("<h1 class=\"title\"><a href=\"").append(url(w)).append("\">").append(Req.esc(w.title)).append("</a></h1>\n");
        if (!c.group.isEmpty()) b.append("<div class=\"chapter-title\">").append(Req.esc(c.group)).append("</div>\n");
        b.append("<h2 class=\"episode-title\">").append(Req.esc(c.title)).append("</h2>\n<div id=\"novelBody\">\n")
                .append(Req.escBr(c.text)).append("\n</div>\n<div class=\"episode-navigation\">");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) b.append("<a class=\"prev\" href=\"").append(url(w)).append("/episode/").append(prev.id).append("\">前へ</a> ");
        if (next != null) b.append("<a class=\"next\" href=\"").append(url(w)).append("/episode/").append(next.id).append("\">次へ</a>");
        return b.append("</div>\n</body></html>\n").toString();
    }
}
