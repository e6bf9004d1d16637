/*
 * Answers requests for the Narou web hosts from the shared Catalogue. serve picks a handler by
 * host and path: the table of contents and chapter pages, the yomou and board rankings, the
 * keyword lists or the author search. Each handler builds an HTML page that starts with head and
 * writes it through Req.html, or returns false when the host or path does not match. Every page is
 * rebuilt from the catalogue on each request, and no state is kept between calls.
 */
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Narou (syosetu.com) web pages, served from catalogue.txt for tests and local
 * runs: tables of contents and chapters on ncode / novel18, the yomou, noc, mnlt and mid rankings
 * and keyword lists, and the author search on syosetu.com. Works of site "narou" live on ncode,
 * those of "novel18" on novel18 (genre = nocgenre: 1 noc, 2 and 3 mnlt, 4 mid).
 */
final class NarouSite implements Site {
    /** Entries per table-of-contents page, per yomou ranking page and per author search page. */
    static final int TOC_PAGE = 3, RANK_PAGE = 3, AUTHOR_PAGE = 50;
    static final Map<String, String> GENRES = Map.ofEntries(
            Map.entry("101", "異世界〔恋愛〕"), Map.entry("102", "現実世界〔恋愛〕"),
            Map.entry("201", "ハイファンタジー〔ファンタジー〕"), Map.entry("202", "ローファンタジー〔ファンタジー〕"),
            Map.entry("301", "純文学〔文芸〕"), Map.entry("302", "ヒューマンドラマ〔文芸〕"), Map.entry("303", "歴史〔文芸〕"),
            Map.entry("304", "推理〔文芸〕"), Map.entry("305", "ホラー〔文芸〕"), Map.entry("306", "アクション〔文芸〕"),
            Map.entry("307", "コメディー〔文芸〕"), Map.entry("401", "VRゲーム〔SF〕"), Map.entry("402", "宇宙〔SF〕"),
            Map.entry("403", "空想科学〔SF〕"), Map.entry("404", "パニック〔SF〕"), Map.entry("9901", "童話〔その他〕"),
            Map.entry("9902", "詩〔その他〕"), Map.entry("9903", "エッセイ〔その他〕"), Map.entry("9904", "リプレイ〔その他〕"),
            Map.entry("9999", "その他〔その他〕"), Map.entry("9801", "ノンジャンル〔ノンジャンル〕"));
    static final Map<String, String> PERIODS = Map.of("daily", "日間", "weekly", "週間", "monthly", "月間",
            "quarter", "四半期", "yearly", "年間", "total", "累計");
    static final Map<String, String> KINDS = Map.of("total", "総合", "t", "短編", "r", "連載中", "er", "完結済");
    static final Pattern RANK = Pattern.compile("/rank/(\\w+)/type/([a-z]+)_(\\w+)/?");

    final Catalogue cat;

    NarouSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        Matcher rank = RANK.matcher(r.path);
        String[] seg = r.path.replaceAll("^/+|/+$", "").split("/");
        switch (r.host) {
            case "ncode.syosetu.com": return novel(r, "narou", seg);
            case "novel18.syosetu.com": return novel(r, "novel18", seg);
            case "syosetu.com": return r.path.startsWith("/searchuser/search") && authors(r);
            case "yomou.syosetu.com":
                if (r.path.startsWith("/search/keyword")) return keywords(r, cat.works("narou"));
                return rank.matches() && yomouRanking(r, rank.group(1), rank.group(2), rank.group(3));
            default:
                if (r.path.startsWith("/search/classified")) {
                    if (r.host.startsWith("mid.")) return false;
                    return keywords(r, boardWorks(r.host, r.host.startsWith("mnlt.") ? "2-3" : "1"));
                }
                return rank.matches() && boardRanking(r, rank.group(1), rank.group(2), rank.group(3));
        }
    }

    /** The novel18 works of the board a host stands for; nocgenre is a "-" separated list. */
    List<Catalogue.Work> boardWorks(String host, String nocgenre) {
        List<String> genres = List.of(nocgenre.split("-"));
        return Catalogue.filter(cat.works("novel18"), w -> genres.contains(w.genre));
    }

    static String authorUrl(Catalogue.Work w) {
        return (w.site.equals("novel18") ? "https://xmypage.syosetu.com/" : "https://mypage.syosetu.com/") + w.authorId + "/";
    }

    static String workUrl(Catalogue.Work w) {
        return (w.site.equals("novel18") ? "https://novel18.syosetu.com/" : "https://ncode.syosetu.com/") + w.id + "/";
    }

    static String head(String title, String extra) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\">" + extra + "<title>"
                + Req.esc(title) + "</title></head>\n<body>\n";
    }

    /** /{ncode}/ (table of contents, or the text of a short work) and /{ncode}/{ep}/. */
    boolean novel(Req r, String site, String[] seg) throws IOException {
        Catalogue.Work w = cat.work(site, seg[0]);
        if (w == null || seg.length > 2) return false;
        if (seg.length == 2) {
            Catalogue.Chapter c = w.isShort() ? null : w.chapter(seg[1]);
            if (c == null) return false;
            r.html(chapter(w, c));
        } else if (w.isShort()) {
            r.html(chapter(w, w.chapters.get(0)));
        } else {
            r.html(toc(w, r.num("p", 1)));
        }
        return true;
    }

    String toc(Catalogue.Work w, int p) {
        // The table of contents is paged by TOC_PAGE (3) entries. Narou's own contents pages hold
        // 100 episodes each. For example, 7 chapters give 3 pages here, where Narou shows them on
        // one.
        int pages = Catalogue.pages(w.chapters.size(), TOC_PAGE);
        p = Math.min(Math.max(p, 1), pages);
        StringBuilder b = new StringBuilder(head(w.title, "<meta name=\"WWWC\" content=\""
                + Req.date(w.updated, "yyyy/MM/dd HH:mm") + "\">"));
        b.append("<div id=\"novel_color\">\n<p class=\"novel_title\">").append(Req.esc(w.title)).append("</p>\n")
                .append("<div class=\"novel_writername\">作者：<a href=\"").append(authorUrl(w)).append("\">")
                .append(Req.esc(w.author)).append("</a></div>\n")
                .append("<div id=\"novel_ex\">").append(Req.escBr(w.story)).append("</div>\n");
        b.append(pager(p, pages)).append("<div class=\"index_box\">\n");
        String group = "";
        for (Catalogue.Chapter c : Catalogue.page(w.chapters, p, TOC_PAGE)) {
            if (!c.group.isEmpty() && !c.group.equals(group)) {
                b.append("<div class=\"chapter_title\">").append(Req.esc(c.group)).append("</div>\n");
            }
            group = c.group;
            b.append("<dl class=\"novel_sublist2\"><dd class=\"subtitle\"><a href=\"/").append(w.id).append('/')
                    .append(c.id).append("/\">").append(Req.esc(c.title)).append("</a></dd><dt class=\"long_update\">")
                    .append(Req.date(c.date, "yyyy/MM/dd HH:mm")).append("</dt></dl>\n");
        }
        return b.append("</div>\n").append(pager(p, pages)).append("</div>\n</body></html>\n").toString();
    }

    /** Links to the first, previous, next and last page, those that exist from page p. */
    static String pager(int p, int pages) {
        StringBuilder b = new StringBuilder("<div class=\"novelview_pager\">");
        if (p > 1) {
            b.append("<a href=\"?p=1\" class=\"novelview_pager-first\">最初へ</a> <a href=\"?p=").append(p - 1)
                    .append("\" class=\"novelview_pager-before\">前へ</a> ");
        }
        if (p < pages) {
            b.append("<a href=\"?p=").append(p + 1).append("\" class=\"novelview_pager-next\">次へ</a> <a href=\"?p=")
                    .append(pages).append("\" class=\"novelview_pager-last\">最後へ</a>");
        }
        return b.append("</div>\n").toString();
    }

    String chapter(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder(head(w.isShort() ? w.title : c.title + " - " + w.title, ""));
        b.append("<div id=\"novel_color\">\n");
        if (w.isShort()) {
            b.append("<p class=\"novel_title\">").append(Req.esc(w.title)).append("</p>\n")
                    .append("<div class=\"novel_writername\">作者：<a href=\"").append(authorUrl(w)).append("\">")
                    .append(Req.esc(w.author)).append("</a></div>\n");
        } else {
            b.append("<div class=\"contents1\"><a href=\"/").append(w.id).append("/\" class=\"margin_r20\">")
                    .append(Req.esc(w.title)).append("</a>")
                    .append(w.site.equals("novel18") ? "<span class=\"attention\">R18</span>" : "")
                    .append("作者：<a href=\"").append(authorUrl(w)).append("\">").append(Req.esc(w.author)).append("</a></div>\n");
            b.append(chapterNav(w, c));
            if (!c.group.isEmpty()) b.append("<p class=\"chapter_title\">").append(Req.esc(c.group)).append("</p>\n");
            b.append("<p class=\"novel_subtitle\">").append(Req.esc(c.title)).append("</p>\n");
        }
        b.append("<div id=\"novel_honbun\" class=\"novel_view\">\n");
        int n = 0;
        for (String line : c.text.split("\n")) {
            b.append("<p id=\"L").append(++n).append("\">").append(line.isEmpty() ? "<br />" : Req.esc(line)).append("</p>\n");
        }
        b.append("</div>\n");
        if (!w.isShort()) b.append(chapterNav(w, c));
        return b.append("</div>\n</body></html>\n").toString();
    }

    static String chapterNav(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder("<div class=\"novel_bn\">");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) b.append("<a href=\"/").append(w.id).append('/').append(prev.id).append("/\">&lt;&lt; 前へ</a>");
        if (next != null) b.append("<a href=\"/").append(w.id).append('/').append(next.id).append("/\">次へ &gt;&gt;</a>");
        return b.append("</div>\n").toString();
    }

    /** Keeps the works of a ranking kind: total (all), t (short), r (ongoing), er (complete). */
    static List<Catalogue.Work> ofKind(List<Catalogue.Work> works, String kind) {
        switch (kind) {
            case "t": return Catalogue.filter(works, Catalogue.Work::isShort);
            case "r": return Catalogue.filter(works, w -> w.status.equals("serial"));
            case "er": return Catalogue.filter(works, w -> w.status.equals("complete"));
            default: return works;
        }
    }

    /** Highest points of the period first; a work without that period's count uses its point. */
    static List<Catalogue.Work> ranked(List<Catalogue.Work> works, String period) {
        List<Catalogue.Work> out = new ArrayList<>(works);
        out.sort(Comparator.comparingInt((Catalogue.Work w) -> w.counts.getOrDefault(period, w.count("point"))).reversed());
        return out;
    }

    static String statusText(Catalogue.Work w, String unit) {
        if (w.isShort()) return "短編";
        return (w.isComplete() ? "完結済" : "連載中") + "（全" + w.chapters.size() + unit + "）";
    }

    static String keywordLinks(Catalogue.Work w, String base) {
        StringBuilder b = new StringBuilder();
        for (String t : w.tags) {
            b.append("<a href=\"").append(base).append(URLEncoder.encode(t, StandardCharsets.UTF_8)).append("\">")
                    .append(Req.esc(t)).append("</a> ");
        }
        return b.toString();
    }

    /** yomou.syosetu.com/rank/{list|genrelist|isekailist}/type/{period}_{kind}/?p=N (or page=N). */
    boolean yomouRanking(Req r, String list, String period, String kind) throws IOException {
        if (!PERIODS.containsKey(period)) return false;
        List<Catalogue.Work> works = cat.works("narou");
        String name;
        switch (list) {
            case "list":
                if (!KINDS.containsKey(kind)) return false;
                works = ofKind(works, kind);
                name = KINDS.get(kind);
                break;
            case "genrelist":
                works = Catalogue.filter(works, w -> w.genre.equals(kind));
                name = GENRES.getOrDefault(kind, kind);
                break;
            case "isekailist":
                works = Catalogue.filter(works, w -> (w.tags.contains("異世界転生") || w.tags.contains("異世界転移"))
                        && (kind.equals("o") ? !w.genre.matches("[12]\\d\\d") : w.genre.startsWith(kind)));
                name = "異世界転生/転移";
                break;
            default:
                return false;
        }
        works = ranked(works, period);
        int pages = Catalogue.pages(works.size(), RANK_PAGE), p = r.num("p", r.num("page", 1));
        StringBuilder b = new StringBuilder(head("ランキング", ""));
        b.append("<h2 class=\"c-page-title__text\">").append(PERIODS.get(period)).append(' ').append(Req.esc(name))
                .append("ランキング</h2>\n");
        int rank = (Math.max(p, 1) - 1) * RANK_PAGE;
        for (Catalogue.Work w : Catalogue.page(works, p, RANK_PAGE)) {
            b.append("<div class=\"c-card p-ranklist-item\">\n<div class=\"p-ranklist-item__place\"><span class=\"c-rank-place__num\">")
                    .append(++rank).append("</span>位</div>\n")
                    .append("<div class=\"p-ranklist-item__title\"><a href=\"").append(workUrl(w)).append("\">")
                    .append(Req.esc(w.title)).append("</a></div>\n")
                    .append("<div class=\"p-ranklist-item__author-box\"><a href=\"").append(authorUrl(w)).append("\">")
                    .append(Req.esc(w.author)).append("</a></div>\n")
                    .append("<div class=\"p-ranklist-item__infomation\"><div class=\"p-ranklist-item__separator\">")
                    .append(Req.esc(GENRES.getOrDefault(w.genre, w.genre))).append("</div><span class=\"p-ranklist-item__separator\">")
                    .append(statusText(w, "エピソード")).append("</span><div class=\"p-ranklist-item__separator\">最終掲載日：")
                    .append(Req.date(w.updated, "yyyy/MM/dd HH:mm")).append("</div></div>\n")
                    .append("<div class=\"p-ranklist-item__synopsis\">").append(Req.escBr(w.story)).append("</div>\n")
                    .append("<div class=\"p-ranklist-item__keyword\">")
                    .append(keywordLinks(w, "https://yomou.syosetu.com/search/search/?word=")).append("</div>\n</div>\n");
        }
        b.append("<div class=\"c-pager\">");
        if (p > 1) b.append("<a class=\"c-pager__item c-pager__item--before\" href=\"?p=").append(p - 1).append("\">前の作品</a>");
        for (int i = 1; i <= pages; i++) b.append("<a class=\"c-pager__item\" href=\"?p=").append(i).append("\">").append(i).append("</a>");
        if (p < pages) b.append("<a class=\"c-pager__item c-pager__item--next\" href=\"?p=").append(p + 1).append("\">次の作品</a>");
        r.html(b.append("</div>\n</body></html>\n").toString());
        return true;
    }

    /** noc|mnlt|mid.syosetu.com/rank/{list|bllist}/type/{period}_{kind}/: the whole ranking on one page. */
    boolean boardRanking(Req r, String list, String period, String kind) throws IOException {
        if (!PERIODS.containsKey(period) || !KINDS.containsKey(kind)) return false;
        String board = r.host.startsWith("noc.") ? "1" : r.host.startsWith("mid.") ? "4" : list.equals("bllist") ? "3" : "2";
        if (!list.equals("list") && !(list.equals("bllist") && board.equals("3"))) return false;
        List<Catalogue.Work> works = ranked(ofKind(boardWorks(r.host, board), kind), period);
        String title = PERIODS.get(period) + " " + KINDS.get(kind) + "ランキング";
        StringBuilder b = new StringBuilder(head(title, ""));
        boolean mid = board.equals("4");
        if (!mid) b.append("<h3 class=\"h3_rank\">").append(title).append("</h3>\n");
        for (Catalogue.Work w : works) {
            if (mid) {
                b.append("<div class=\"rankList\"><a class=\"title\" href=\"").append(workUrl(w)).append("\">")
                        .append(Req.esc(w.title)).append("</a>\n<p>作者：").append(Req.esc(w.author)).append("<br></p>\n")
                        .append("<p class=\"ex\">").append(Req.escBr(w.story)).append("</p>\n")
                        .append("<p>キーワード： ").append(Req.esc(String.join(" ", w.tags))).append(" 最終更新日：")
                        .append(Req.date(w.updated, "yyyy/MM/dd HH:mm")).append(' ').append(statusText(w, "部分"))
                        .append("</p></div>\n");
            } else {
                b.append("<ul class=\"ranking\">\n<li class=\"title\"><a href=\"").append(workUrl(w)).append("\">")
                        .append(Req.esc(w.title)).append("</a></li>\n<li>作者：").append(Req.esc(w.author)).append("</li>\n")
                        .append("<li>").append(statusText(w, "部分")).append("</li>\n")
                        .append("<li class=\"ex\">").append(Req.escBr(w.story)).append("</li>\n")
                        .append("<li class=\"keyword\">").append(keywordLinks(w, "/search/search/?word=")).append("</li>\n")
                        .append("<li class=\"date\">").append(Req.date(w.updated, "yyyy年 MM月 dd日 HH時 mm分")).append("</li>\n</ul>\n");
            }
        }
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    /** yomou /search/keyword/ and noc|mnlt /search/classified/: the tags of the works, most used first. */
    boolean keywords(Req r, List<Catalogue.Work> works) throws IOException {
        boolean yomou = r.host.startsWith("yomou.");
        StringBuilder b = new StringBuilder(head("キーワード", ""));
        b.append(yomou ? "<div class=\"search_keyword\">\n" : "<ul class=\"top_keyword\">\n");
        for (Map.Entry<String, Integer> e : Catalogue.tagCounts(works).entrySet()) {
            String link = "<a href=\"/search/search/?word=" + URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "\">"
                    + Req.esc(e.getKey()) + "</a>";
            b.append(yomou ? "<span class=\"word\">" + link + "<span class=\"letter_limit\">（" + e.getValue() + "作品）</span></span>\n"
                    : "<li>" + link + "（" + e.getValue() + "）</li>\n");
        }
        r.html(b.append(yomou ? "</div>\n" : "</ul>\n").append("</body></html>\n").toString());
        return true;
    }

    /** syosetu.com/searchuser/search/?word=&order=&minnovel=&p=: the authors of the narou works. */
    boolean authors(Req r) throws IOException {
        String word = r.p("word").trim();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> a : cat.authors("narou").entrySet()) {
            if (!a.getValue().contains(word) && !a.getKey().equals(word)) continue;
            if (cat.byAuthor("narou", a.getKey()).size() < r.num("minnovel", 0)) continue;
            ids.add(a.getKey());
        }
        String order = r.p("order");
        ids.sort(Comparator.comparingLong((String id) -> authorKey(cat.byAuthor("narou", id), order)).reversed());
        int p = r.num("p", 1);
        StringBuilder b = new StringBuilder(head("ユーザ検索", ""));
        b.append("<div class=\"c-hit-number\"><span class=\"c-hit-number__item\">全").append(ids.size()).append("件中</span></div>\n");
        for (String id : Catalogue.page(ids, p, AUTHOR_PAGE)) {
            List<Catalogue.Work> ws = cat.byAuthor("narou", id);
            b.append("<div class=\"c-card\"><div class=\"c-card__title\"><a href=\"").append(authorUrl(ws.get(0))).append("\">")
                    .append(Req.esc(ws.get(0).author)).append("</a></div><div class=\"c-card__detail\">作品数：")
                    .append(ws.size()).append("</div></div>\n");
        }
        r.html(b.append("</body></html>\n").toString());
        return true;
    }

    /** The value an author search order ranks an author by, highest first. */
    static long authorKey(List<Catalogue.Work> works, String order) {
        switch (order) {
            case "novelcnt": return works.size();
            case "reviewcnt": return works.stream().mapToLong(w -> w.count("review")).sum();
            case "novellength": return works.stream().mapToLong(Catalogue.Work::length).sum();
            case "sumglobalpoint": return works.stream().mapToLong(w -> w.count("point")).sum();
            default: return works.stream().mapToLong(w -> w.created.toEpochSecond(java.time.ZoneOffset.UTC)).max().orElse(0);
        }
    }
}
