/*
 * Routes each path through serve, which first turns every name~value segment into a map and then
 * chooses by the first two segments. The three boards filter the akatsuki works by genre, narrow
 * them by the posted keyword and sort them by the so~ code, falling back to updated for an unknown
 * code. The rankings take only index works. Any other path needs a known novel_id~ under stories
 * and gives either the table of contents or one chapter, whose previous and next links come from
 * the work's step. False means the path was not handled, and a page number that is missing or not
 * all digits counts as 1.
 */
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Akatsuki (www.akatsuki-novels.com), served from catalogue.txt for tests and local
 * runs: the boards /novels/{index|practice|adult}/page~N/so~K (10 a page; the POST form field
 * data[Novel][multi_keyword] searches, as the site's form does), the rankings /novels/{ranking*}/pN
 * (20 a page), a novel's story list /stories/index/novel_id~N[/page~P] (20 a page) and a story
 * /stories/view/{story}/novel_id~{novel}.
 */
final class AkatsukiSite implements Site {
    static final int PAGE = 10, RANK_PAGE = 20, TOC_PAGE = 20;
    static final Map<String, String> SORTS = Map.of("0", "updated", "1", "point", "3", "reviewer", "5", "pv",
            "15", "fav", "19", "review");
    static final Map<String, String> RANKINGS = Map.of("ranking", "daily", "ranking_weekly", "weekly",
            "ranking_monthly", "monthly", "ranking_total", "point", "ranking_spt", "daily", "ranking_o", "daily",
            "ranking_upd", "daily");

    final Catalogue cat;

    AkatsukiSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        String[] seg = r.path.replaceAll("^/+|/+$", "").split("/");
        Map<String, String> named = new HashMap<>();
        for (String s : seg) if (s.contains("~")) named.put(s.substring(0, s.indexOf('~')), s.substring(s.indexOf('~') + 1));
        if (seg.length < 2) return false;
        if (seg[0].equals("novels") && List.of("index", "practice", "adult").contains(seg[1])) {
            List<Catalogue.Work> works = Catalogue.filter(cat.works("akatsuki"), w -> w.genre.equals(seg[1]));
            works = Catalogue.search(works, r.p("data[Novel][multi_keyword]"));
            return list(r, Catalogue.sorted(works, SORTS.getOrDefault(named.getOrDefault("so", "0"), "updated")),
                    num(named.get("page")), PAGE, true);
        } else if (seg[0].equals("novels") && RANKINGS.containsKey(seg[1])) {
            List<Catalogue.Work> works = Catalogue.filter(cat.works("akatsuki"), w -> w.genre.equals("index"));
            int p = seg.length > 2 && seg[2].matches("p\\d+") ? num(seg[2].substring(1)) : 1;
            return list(r, Catalogue.sorted(works, RANKINGS.get(seg[1])), p, RANK_PAGE, false);
        }
        Catalogue.Work w = cat.work("akatsuki", named.getOrDefault("novel_id", ""));
        if (w == null || !seg[0].equals("stories")) return false;
        if (seg[1].equals("index")) {
            r.html(toc(w, num(named.get("page"))));
            return true;
        }
        Catalogue.Chapter c = seg[1].equals("view") && seg.length > 2 ? w.chapter(seg[2]) : null;
        if (c != null) r.html(story(w, c));
        return c != null;
    }

    static int num(String s) {
        return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 1;
    }

    static String head(String title) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + Req.esc(title)
                + "</title></head>\n<body>\n";
    }

    static String date(java.time.LocalDateTime d) {
        return Req.date(d, "yyyy年 MM月 dd日 HH時 mm分");
    }

    /** One page of works; board lists tell the total as the site's pager does. */
    boolean list(Req r, List<Catalogue.Work> works, int p, int size, boolean counted) throws IOException {
        StringBuilder b = new StringBuilder(head("小説一覧"));
        if (counted) {
            b.append("<div class=\"paging-top\"></div>\n<p>Page ").append(p).append(" of ").append(Catalogue.pages(works.size(), size))
                    .append(", showing ").append(Catalogue.page(works, p, size).size()).append(" records out of ")
                    .append(works.size()).append(" total</p>\n");
        }
        for (Catalogue.Work w : Catalogue.page(works, p, size)) {
            b.append("<div class=\"topicsBox\">\n<strong><a href=\"/stories/index/novel_id~").append(w.id).append("\">")
                    .append(Req.esc(w.title)).append("</a> <a href=\"/novels/view/").append(w.id).append("\">作品情報</a> 作者：<a href=\"/users/view/")
                    .append(w.authorId).append("\">").append(Req.esc(w.author)).append("</a></strong>\n")
                    .append("<p><strong class=\"novelTitle\">").append(w.isComplete() ? "完結" : "連載中").append(" 全 ")
                    .append(w.chapters.size()).append("話</strong></p>\n<table>\n<tr><td class=\"novel-description\">")
                    .append(Req.escBr(w.story)).append("</td></tr>\n<tr><td class=\"firstItem\"><span>").append(date(w.updated))
                    .append("</span> 文字数：&nbsp;").append(String.format("%,d", w.length())).append(" お気に入り評価：&nbsp;")
                    .append(w.count("fav")).append("pt</td></tr>\n</table>\n");
            for (String t : w.tags) b.append("<span class=\"normal-tag\"><a href=\"/novels/index/keyword~").append(Req.esc(t))
                    .append("\">").append(Req.esc(t)).append("</a></span> ");
            b.append("\n</div>\n");
        }
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    static String toc(Catalogue.Work w, int p) {
        int pages = Catalogue.pages(w.chapters.size(), TOC_PAGE);
        StringBuilder b = new StringBuilder(head(w.title));
        b.append("<div id=\"contents-inner2\">\n<h3 class=\"font-bb\"><a class=\"LookNovel\" href=\"/novels/view/").append(w.id)
                .append("\">").append(Req.esc(w.title)).append("</a></h3>\n<h3>作者：<a href=\"/users/view/").append(w.authorId)
                .append("\">").append(Req.esc(w.author)).append("</a></h3>\n<div class=\"story\"><div class=\"story\"><div class=\"body-normal\"><div>")
                .append(Req.escBr(w.story)).append("</div></div></div></div>\n<table class=\"list\">\n<tr><th>タイトル</th><th>掲載日</th></tr>\n");
        String group = "";
        for (Catalogue.Chapter c : Catalogue.page(w.chapters, p, TOC_PAGE)) {
            if (!c.group.isEmpty() && !c.group.equals(group)) b.append("<tr><td colspan=\"2\"><b>").append(Req.esc(c.group)).append("</b></td></tr>\n");
            group = c.group;
            b.append("<tr><td><a href=\"/stories/view/").append(c.id).append("/novel_id~").append(w.id).append("\">")
                    .append(Req.esc(c.title)).append("</a></td><td class=\"font-s\">").append(date(c.date)).append("</td></tr>\n");
        }
        b.append("</table>\n");
        if (pages > 1) b.append("<a rel=\"table_of_contents\" href=\"/stories/index/page~").append(pages).append("/novel_id~").append(w.id).append("\">最後へ</a>\n");
        return b.append("</div>\n</body></html>\n").toString();
    }

    static String story(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder(head(c.title + " - " + w.title));
        b.append("<h1><a href=\"/stories/index/novel_id~").append(w.id).append("\">").append(Req.esc(w.title)).append("</a></h1>\n")
                .append("<h2>").append(Req.esc(c.title)).append("</h2>\n<div class=\"body-novel\">\n")
                .append(Req.escBr(c.text)).append("\n</div>\n<div class=\"paging\">");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) b.append("<a rel=\"prev\" href=\"/stories/view/").append(prev.id).append("/novel_id~").append(w.id).append("\">前へ</a> ");
        b.append("<a rel=\"table_of_contents\" href=\"/stories/index/novel_id~").append(w.id).append("\">目次</a>");
        if (next != null) b.append(" <a rel=\"next\" href=\"/stories/view/").append(next.id).append("/novel_id~").append(w.id).append("\">次へ</a>");
        return b.append("</div>\n</body></html>\n").toString();
    }
}
