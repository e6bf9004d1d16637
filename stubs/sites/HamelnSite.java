/*
 * Answers Hameln-style URLs from the shared catalogue of made-up works, not from the live site,
 * and returns false for any path or mode it does not handle: novel pages, the board searches, the
 * tag list, an author's list and the rankings. Each page holds only a minimal HTML skeleton, with
 * no site layout, scripts or login state, carrying just the element ids and classes the pages'
 * readers look for. Every handler works on one request at a time and keeps no state beyond the
 * catalogue it was given.
 */
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Hameln (syosetu.org), served from catalogue.txt for tests and local runs: tables of
 * contents /novel/{id}/ (the text itself for a short work), chapters /novel/{id}/{ep}.html, the
 * searches /search/?mode=search|search_tira|search_r18&word=&type=&page= over the works of that
 * board (extra "board": normal, tira, r18; "作者：NAME" in word keeps that author's works), the
 * tag list /search/?mode=search_tag_list, an author's works /?mode=user_novel_list&uid=&page= and
 * the rankings /?mode=rank_{period}, rank_ss_{period} (short works), rank_r18_{period}.
 */
final class HamelnSite implements Site {
    /** Works per search and author page; the app counts pages at 10. */
    static final int PAGE = 10;
    /** Search type= to a Catalogue.sorted key; any other type lists the newest update first. */
    static final Map<String, String> ORDERS = Map.of("6", "created", "10", "fav", "16", "point", "18", "ua",
            "22", "length", "24", "-length", "26", "title", "28", "-updated");
    static final Pattern NOVEL = Pattern.compile("/novel/(\\d+)/(?:(\\w+)\\.html)?");
    static final Pattern AUTHOR = Pattern.compile("作者：(\\S+)");

    final Catalogue cat;

    HamelnSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        Matcher novel = NOVEL.matcher(r.path);
        if (novel.matches()) return novel(r, novel.group(1), novel.group(2));
        String mode = r.p("mode");
        if (r.path.equals("/search/")) {
            if (mode.equals("search_tag_list")) return tags(r);
            String board = Map.of("search", "normal", "search_tira", "tira", "search_r18", "r18").get(mode);
            return board != null && search(r, board);
        }
        if (!r.path.equals("/")) return false;
        if (mode.equals("user_novel_list")) return author(r);
        return mode.startsWith("rank_") && ranking(r, mode.substring(5));
    }

    List<Catalogue.Work> board(String board) {
        return Catalogue.filter(cat.works("hameln"), w -> w.extra("board").equals(board));
    }

    /** A link to the search for a word: an original work or a tag. */
    static String word(String word) {
        return "<a href=\"/search/?mode=search&amp;word=" + URLEncoder.encode(word, StandardCharsets.UTF_8) + "\">"
                + Req.esc(word) + "</a>";
    }

    static String author(Catalogue.Work w) {
        return "作：<a href=\"https://syosetu.org/user/" + w.authorId + "/\">" + Req.esc(w.author) + "</a>";
    }

    static String status(Catalogue.Work w) {
        return w.isShort() ? "短編" : w.isComplete() ? "連載(完結)" : "連載(連載中)";
    }

    /** /novel/{id}/ and /novel/{id}/{ep}.html. */
    boolean novel(Req r, String id, String ep) throws IOException {
        Catalogue.Work w = cat.work("hameln", id);
        if (w == null) return false;
        if (ep == null) {
            r.html(w.isShort() ? chapter(w, w.chapters.get(0)) : toc(w));
            return true;
        }
        Catalogue.Chapter c = w.isShort() ? null : w.chapter(ep);
        if (c == null) return false;
        r.html(chapter(w, c));
        return true;
    }

    static String toc(Catalogue.Work w) {
        StringBuilder b = new StringBuilder(NarouSite.head(w.title, ""));
        b.append("<div class=\"ss\">\n<h1 id=\"pagetitle\"><a href=\"/novel/").append(w.id).append("/\">")
                .append(Req.esc(w.title)).append("</a></h1>\n<p class=\"intro\">").append(author(w)).append(" 原作：")
                .append(word(w.genre)).append("</p>\n<div id=\"entry_box\">").append(Req.escBr(w.story))
                .append("</div>\n<ul class=\"entry\">\n");
        String group = "";
        for (Catalogue.Chapter c : w.chapters) {
            if (!c.group.isEmpty() && !c.group.equals(group)) {
                b.append("<li><strong>").append(Req.esc(c.group)).append("</strong></li>\n");
            }
            group = c.group;
            b.append("<li><a href=\"/novel/").append(w.id).append('/').append(c.id).append(".html\">")
                    .append(Req.esc(c.title)).append("</a> <span class=\"date\">")
                    .append(Req.date(c.date, "yyyy/MM/dd HH:mm")).append("</span></li>\n");
        }
        return b.append("</ul>\n</div>\n</body></html>\n").toString();
    }

    static String chapter(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder(NarouSite.head(c.title + " - " + w.title, ""));
        b.append("<div id=\"maind\">\n<p><a href=\"/novel/").append(w.id).append("/\">").append(Req.esc(w.title))
                .append("</a></p>\n<p class=\"intro\">").append(author(w)).append(" 原作：").append(word(w.genre))
                .append("</p>\n<ul class=\"nav\">");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) {
            b.append("<li class=\"novelnb\"><a href=\"/novel/").append(w.id).append('/').append(prev.id)
                    .append(".html\">&lt;&lt; 前の話</a></li>");
        }
        if (next != null) {
            b.append("<li class=\"novelnb\"><a href=\"/novel/").append(w.id).append('/').append(next.id)
                    .append(".html\">次の話 &gt;&gt;</a></li>");
        }
        b.append("</ul>\n<div id=\"entry_box\">\n<h2>").append(Req.esc(c.title)).append("</h2>\n<div id=\"honbun\">\n");
        int n = 0;
        for (String line : c.text.split("\n")) b.append("<p id=\"").append(++n).append("\">").append(Req.esc(line)).append("</p>\n");
        return b.append("</div>\n</div>\n</div>\n</body></html>\n").toString();
    }

    /** One work of a search list (original in div.blo_title_sak) or a ranking (in div.blo_genre). */
    static String section(Catalogue.Work w, boolean ranking) {
        String original = "原作：" + word(w.genre);
        StringBuilder b = new StringBuilder("<div class=\"section3\">\n<div class=\"blo_title_base\"><a href=\"https://syosetu.org/novel/")
                .append(w.id).append("/\"><b>").append(Req.esc(w.title)).append("</b></a></div>\n<div class=\"blo_title_sak\">")
                .append(ranking ? author(w) : original + " " + author(w)).append("</div>\n");
        if (ranking) b.append("<div class=\"blo_genre\">").append(original).append("</div>\n");
        b.append("<div class=\"blo_inword\">").append(Req.escBr(w.story)).append("</div>\n<div class=\"blo_date\">最新：")
                .append(Req.date(w.updated, "yyyy/MM/dd HH:mm")).append("</div>\n<div class=\"blo_wasuu_base\">").append(status(w))
                .append(" <a href=\"https://syosetu.org/novel/").append(w.id).append("/\"><b>").append(w.chapters.size())
                .append("</b>話</a> 全 ").append(w.length()).append(" 字</div>\n<div class=\"all_keyword\">UA：").append(w.count("ua"))
                .append(" お気に入り：").append(w.count("fav")).append(" キーワード：");
        for (String t : w.tags) b.append(word(t)).append(' ');
        return b.append("</div>\n</div>\n").toString();
    }

    /** /search/?mode=search|search_tira|search_r18&word=&type=&page=. */
    boolean search(Req r, String board) throws IOException {
        List<Catalogue.Work> works = board(board);
        Matcher a = AUTHOR.matcher(r.p("word"));
        String word = r.p("word");
        if (a.find()) {
            String name = a.group(1);
            works = Catalogue.filter(works, w -> w.author.equals(name));
            word = a.replaceAll(" ");
        }
        works = Catalogue.sorted(Catalogue.search(works, word), ORDERS.getOrDefault(r.p("type"), "updated"));
        StringBuilder b = new StringBuilder(NarouSite.head("小説検索", ""));
        b.append("<div class=\"heading\"><h2>検索結果(").append(works.size()).append("件)</h2></div>\n");
        for (Catalogue.Work w : Catalogue.page(works, r.num("page", 1), PAGE)) b.append(section(w, false));
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    /** /search/?mode=search_tag_list: the tags of the normal board, most used first. */
    boolean tags(Req r) throws IOException {
        StringBuilder b = new StringBuilder(NarouSite.head("タグ一覧", "")).append("<table>\n");
        for (Map.Entry<String, Integer> e : Catalogue.tagCounts(board("normal")).entrySet()) {
            b.append("<tr><td>").append(word(e.getKey())).append('(').append(e.getValue()).append(")</td></tr>\n");
        }
        r.html(b.append("</table>\n</body></html>\n").toString());
        return true;
    }

    /** /?mode=user_novel_list&uid=&page=: the author's works, newest update first. */
    boolean author(Req r) throws IOException {
        List<Catalogue.Work> works = Catalogue.sorted(cat.byAuthor("hameln", r.p("uid")), "updated");
        StringBuilder b = new StringBuilder(NarouSite.head("投稿作品一覧", ""));
        b.append("<div class=\"heading\"><h2>投稿作品 全").append(works.size()).append("件</h2></div>\n");
        for (Catalogue.Work w : Catalogue.page(works, r.num("page", 1), PAGE)) {
            b.append("<div class=\"section3\">\n<h3><a href=\"https://syosetu.org/novel/").append(w.id).append("/\">")
                    .append(Req.esc(w.title)).append("</a> ").append(word(w.genre)).append("</h3>\n<p>").append(Req.escBr(w.story))
                    .append("</p>\n<p>最新：").append(Req.date(w.updated, "yyyy年MM月dd日 HH:mm")).append(' ').append(status(w))
                    .append(' ').append(w.chapters.size()).append("話 全").append(w.length()).append("字</p>\n</div>\n");
        }
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    /**
     * /?mode=rank_{key}: serial works of the normal board, short ones (ss_) or the r18 board (r18_),
     * ranked by the count named after the period (else point); ori_week and other_week keep the
     * original or the fan works, new lists the newest first. All on one page.
     */
    boolean ranking(Req r, String key) throws IOException {
        boolean ss = key.startsWith("ss_"), r18 = key.startsWith("r18_");
        String period = key.replaceFirst("^(ss|r18)_", "");
        List<Catalogue.Work> works = r18 ? board("r18") : Catalogue.filter(board("normal"), w -> w.isShort() == ss);
        if (period.equals("ori_week") || period.equals("other_week")) {
            works = Catalogue.filter(works, w -> w.genre.equals("オリジナル") == period.equals("ori_week"));
        }
        works = period.equals("new") ? Catalogue.sorted(works, "created") : NarouSite.ranked(works, period);
        String title = (ss ? "短編" : r18 ? "R-18" : "連載") + "ランキング";
        StringBuilder b = new StringBuilder(NarouSite.head(title, ""));
        b.append("<div class=\"pageTitle\"><h1>").append(title).append("</h1></div>\n");
        for (Catalogue.Work w : works) b.append(section(w, true));
        r.html(b.append("</body></html>\n").toString());
        return true;
    }
}
