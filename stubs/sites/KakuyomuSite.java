/*
 * Answers Kakuyomu-style URLs (work pages, episodes, search, recent works, a user's works and
 * rankings) from the shared catalogue of made-up works, not from the live site, and returns false
 * for any other path. Each page is a bare HTML document holding only the elements and class names
 * the app parses. A work's table of contents is written as a small hand-built Apollo state inside
 * the __NEXT_DATA__ script, with only the Episode, TableOfContentsChapter, Chapter and Work
 * entries, not the full state the live site sends.
 */
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Kakuyomu (kakuyomu.jp), served from catalogue.txt for tests and local runs: a work's
 * page (its table of contents in the __NEXT_DATA__ script), episodes, the search and recent works
 * lists (20 a page, by keyword, genre and order), a user's works and the rankings by genre and
 * period. Work and episode ids are numbers, user ids names, genres the category slugs.
 */
final class KakuyomuSite implements Site {
    /** Works per search page (the app counts pages by 20), per user works page and per ranking page. */
    static final int PAGE = 20, USER_PAGE = 10, RANK_PAGE = 10;
    static final Map<String, String> GENRES = new LinkedHashMap<>();
    static final Map<String, String> PERIODS = Map.of("daily", "日間", "weekly", "週間", "monthly", "月間",
            "yearly", "年間", "entire", "累計");
    /** Search order to Catalogue.sorted key. */
    static final Map<String, String> ORDERS = Map.of("popular", "star", "published_at", "created",
            "last_episode_published_at", "updated");
    static final Pattern WORK = Pattern.compile("/works/(\\d+)(?:/episodes/(\\d+))?/?");
    static final Pattern USER = Pattern.compile("/users/([^/]+)/works/?");
    static final Pattern RANK = Pattern.compile("/rankings/(\\w+)/(\\w+)/?");

    static {
        String[] g = {"fantasy", "異世界ファンタジー", "action", "現代ファンタジー", "sf", "SF", "love_story", "恋愛",
                "romance", "ラブコメ", "drama", "現代ドラマ", "horror", "ホラー", "mystery", "ミステリー",
                "nonfiction", "エッセイ・ノンフィクション", "history", "歴史・時代・伝奇", "criticism", "創作論・評論",
                "others", "詩・童話・その他"};
        for (int i = 0; i < g.length; i += 2) GENRES.put(g[i], g[i + 1]);
    }

    final Catalogue cat;

    KakuyomuSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        Matcher m;
        if ((m = WORK.matcher(r.path)).matches()) {
            Catalogue.Work w = cat.work("kakuyomu", m.group(1));
            if (w == null) return false;
            if (m.group(2) == null) return html(r, w.title, work(w));
            Catalogue.Chapter c = w.chapter(m.group(2));
            return c != null && html(r, c.title + " - " + w.title, episode(w, c));
        }
        if (r.path.equals("/search")) {
            List<Catalogue.Work> works = Catalogue.search(cat.works("kakuyomu"), r.p("q"));
            String genre = r.p("genre_name");
            if (!genre.isEmpty()) works = Catalogue.filter(works, w -> w.genre.equals(genre));
            return html(r, "検索結果", list(Catalogue.sorted(works, ORDERS.getOrDefault(r.p("order"), "updated")), r.num("page", 1)));
        }
        if (r.path.equals("/recent_works")) {
            return html(r, "新着の小説", list(Catalogue.sorted(cat.works("kakuyomu"), "updated"), r.num("page", 1)));
        }
        if ((m = USER.matcher(r.path)).matches()) {
            List<Catalogue.Work> works = cat.byAuthor("kakuyomu", m.group(1));
            return !works.isEmpty() && html(r, works.get(0).author, userWorks(Catalogue.sorted(works, "updated"), r.num("page", 1)));
        }
        if ((m = RANK.matcher(r.path)).matches()) return ranking(r, m.group(1), m.group(2));
        return false;
    }

    static boolean html(Req r, String title, String body) throws IOException {
        r.html("<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"UTF-8\"><title>" + Req.esc(title)
                + "</title></head>\n<body>\n" + body + "</body></html>\n");
        return true;
    }

    static String date(LocalDateTime d) {
        return Req.date(d, "yyyy年M月d日 H:mm");
    }

    static String status(Catalogue.Work w) {
        return w.isComplete() ? "完結済" : "連載中";
    }

    static String chars(Catalogue.Work w) {
        return String.format("%,d文字", w.length());
    }

    /** /works/{id}: title, author, and the table of contents as the Apollo state of __NEXT_DATA__. */
    static String work(Catalogue.Work w) {
        StringBuilder state = new StringBuilder(), toc = new StringBuilder();
        List<String> groups = new ArrayList<>();
        for (Catalogue.Chapter c : w.chapters) {
            if (!groups.contains(c.group)) groups.add(c.group);
            state.append("\"Episode:").append(c.id).append("\":{\"__typename\":\"Episode\",\"id\":").append(Req.js(c.id))
                    .append(",\"title\":").append(Req.js(c.title)).append(",\"publishedAt\":")
                    .append(Req.js(Req.date(c.date.atZone(ZoneId.of("Asia/Tokyo")).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime(),
                            "yyyy-MM-dd'T'HH:mm:ss'Z'")))
                    .append("},\n");
        }
        for (int i = 0; i < groups.size(); i++) {
            String id = w.id + "0" + (i + 1), group = groups.get(i);
            List<String> refs = new ArrayList<>();
            for (Catalogue.Chapter c : w.chapters) if (c.group.equals(group)) refs.add("{\"__ref\":\"Episode:" + c.id + "\"}");
            state.append("\"TableOfContentsChapter:").append(id).append("\":{\"id\":\"").append(id)
                    .append("\",\"episodeUnions\":[").append(String.join(",", refs)).append("]},\n");
            if (!group.isEmpty()) state.append("\"Chapter:").append(id).append("\":{\"id\":\"").append(id).append("\",\"title\":")
                    .append(Req.js(group)).append("},\n");
            toc.append(i > 0 ? "," : "").append("{\"__ref\":\"TableOfContentsChapter:").append(id).append("\"}");
        }
        state.append("\"Work:").append(w.id).append("\":{\"__typename\":\"Work\",\"id\":").append(Req.js(w.id))
                .append(",\"title\":").append(Req.js(w.title)).append(",\"introduction\":").append(Req.js(w.story))
                .append(",\"tableOfContents\":[").append(toc).append("]}");
        return "<header><h1><a href=\"/works/" + w.id + "\" title=\"" + Req.esc(w.title) + "\">" + Req.esc(w.title) + "</a></h1>\n"
                + "<div class=\"WorkAuthorBox_workAuthorBox__3Q7kk\"><a href=\"/users/" + w.authorId + "\">" + Req.esc(w.author)
                + "</a></div></header>\n<script id=\"__NEXT_DATA__\" type=\"application/json\">{\"props\":{\"pageProps\":{\"__APOLLO_STATE__\":{\n"
                + state + "}}},\"page\":\"/works/[workId]\",\"query\":{\"workId\":\"" + w.id + "\"}}</script>\n";
    }

    /** /works/{id}/episodes/{id}: the work's title, the part, the episode's title and text, and links on. */
    static String episode(Catalogue.Work w, Catalogue.Chapter c) {
        StringBuilder b = new StringBuilder("<header><p id=\"contentMain-header-workTitle\">").append(Req.esc(w.title)).append("</p></header>\n");
        if (!c.group.isEmpty()) b.append("<p class=\"chapterTitle level1\"><span>").append(Req.esc(c.group)).append("</span></p>\n");
        b.append("<p class=\"widget-episodeTitle\">").append(Req.esc(c.title)).append("</p>\n<div class=\"widget-episodeBody js-episode-body\">\n");
        int n = 0;
        for (String line : c.text.split("\n")) {
            b.append("<p id=\"p").append(++n).append('"').append(line.isEmpty() ? " class=\"blank\"><br />" : ">" + Req.esc(line)).append("</p>\n");
        }
        b.append("</div>\n");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) {
            b.append("<div id=\"contentMain-previousEpisode\"><a href=\"/works/").append(w.id).append("/episodes/").append(prev.id)
                    .append("#end\">前のエピソード</a></div>\n");
        }
        if (next != null) {
            b.append("<a id=\"contentMain-readNextEpisode\" href=\"/works/").append(w.id).append("/episodes/").append(next.id)
                    .append("\">次のエピソード</a>\n");
        }
        return b.toString();
    }

    /** /search and /recent_works: one page of works with the hit count, or the not-found heading. */
    static String list(List<Catalogue.Work> works, int page) {
        if (works.isEmpty()) return "<h3>小説は見つかりませんでした</h3>\n";
        StringBuilder b = new StringBuilder("<div class=\"Base_inline__bKcc9\"><div class=\"partialGiftWidgetWeakText\">検索結果</div>")
                .append("<div class=\"partialGiftWidgetWeakText\">全").append(String.format("%,d", works.size())).append("件</div></div>\n");
        for (Catalogue.Work w : Catalogue.page(works, page, PAGE)) {
            b.append("<div class=\"NewBox_borderSize-bb-m__wEqyb\">\n<h3><a href=\"/works/").append(w.id).append("\">")
                    .append(Req.esc(w.title)).append("</a></h3><a href=\"/works/").append(w.id).append("\">").append(Req.esc(w.story))
                    .append("</a>\n").append(w.authorId.isEmpty() ? "" : "<div class=\"partialGiftWidgetActivityName\"><a href=\"/users/"
                            + w.authorId + "\">" + Req.esc(w.author) + "</a></div>\n").append("<ul class=\"Meta_disc__uPSnA\"><li>★").append(w.count("star"))
                    .append("</li><li><a href=\"/search?genre_name=").append(w.genre).append("\">").append(GENRES.getOrDefault(w.genre, w.genre))
                    .append("</a></li><li>").append(status(w)).append(' ').append(w.chapters.size()).append("話</li><li>").append(chars(w))
                    .append("</li><li>").append(date(w.updated)).append("更新</li></ul>\n<ul class=\"Meta_slash__SwuH1\">").append(tagLinks(w, "li"))
                    .append("</ul>\n</div>\n");
        }
        return b.toString();
    }

    static String tagLinks(Catalogue.Work w, String wrap) {
        StringBuilder b = new StringBuilder();
        for (String t : w.tags) {
            b.append('<').append(wrap).append("><a href=\"/tags/").append(URLEncoder.encode(t, StandardCharsets.UTF_8)).append("\"><span>")
                    .append(Req.esc(t)).append("</span></a></").append(wrap).append('>');
        }
        return b.toString();
    }

    /** /users/{id}/works?page=: the user's works, newest first, with a next link while more follow. */
    static String userWorks(List<Catalogue.Work> works, int page) {
        Catalogue.Work a = works.get(0);
        StringBuilder b = new StringBuilder("<h1 class=\"Heading_heading__lQ85n\"><a href=\"/users/").append(a.authorId).append("\">")
                .append(Req.esc(a.author)).append("</a></h1>\n<div class=\"ProfileWorks_profileWorks__MfWs6\"><ul>\n");
        for (Catalogue.Work w : Catalogue.page(works, page, USER_PAGE)) {
            b.append("<li><h3 class=\"Heading_heading__lQ85n\"><a href=\"/works/").append(w.id).append("\">").append(Req.esc(w.title))
                    .append("</a></h3>\n<div class=\"partialGiftWidgetWeakText\"><span>").append(Req.esc(w.story)).append("</span></div>\n")
                    .append("<div class=\"WorkMeta_bg-lightBeige__lNnbx\"><div><ul><li>★").append(w.count("star")).append("</li><li>")
                    .append(GENRES.getOrDefault(w.genre, w.genre)).append("</li><li>").append(status(w)).append(' ').append(w.chapters.size())
                    .append("話</li><li>").append(chars(w)).append("</li></ul></div><div>").append(tagLinks(w, "span"))
                    .append("</div></div>\n<time>").append(date(w.updated)).append("</time></li>\n");
        }
        b.append("</ul></div>\n");
        if (page < Catalogue.pages(works.size(), USER_PAGE)) {
            b.append("<div class=\"Pager_next__wQCbl\"><a href=\"?page=").append(page + 1).append("\">次へ</a></div>\n");
        }
        return b.toString();
    }

    /** /rankings/{genre|all}/{period}?p=: the works by the period's points (else stars), with a next link. */
    boolean ranking(Req r, String genre, String period) throws IOException {
        if (!PERIODS.containsKey(period) || !genre.equals("all") && !GENRES.containsKey(genre)) return false;
        List<Catalogue.Work> works = Catalogue.filter(cat.works("kakuyomu"), w -> genre.equals("all") || w.genre.equals(genre));
        works.sort(Comparator.comparingInt((Catalogue.Work w) -> w.counts.getOrDefault(period, w.count("star"))).reversed());
        int p = r.num("p", 1);
        StringBuilder b = new StringBuilder();
        for (Catalogue.Work w : Catalogue.page(works, p, RANK_PAGE)) {
            b.append("<div class=\"widget-work\">\n<h3 class=\"widget-workCard-title\"><a class=\"widget-workCard-titleLabel\" href=\"/works/")
                    .append(w.id).append("\">").append(Req.esc(w.title)).append("</a></h3>\n<span class=\"widget-workCard-genre\"><a href=\"/genres/")
                    .append(w.genre).append("\">").append(GENRES.getOrDefault(w.genre, w.genre))
                    .append("</a></span>\n<a class=\"widget-workCard-authorLabel\" href=\"/users/").append(w.authorId).append("\">")
                    .append(Req.esc(w.author)).append("</a>\n<p class=\"widget-workCard-introduction\"><a href=\"/works/").append(w.id)
                    .append("\">").append(Req.esc(w.story)).append("</a></p>\n<span class=\"widget-workCard-statusLabel\">").append(status(w))
                    .append("</span><span class=\"widget-workCard-episodeCount\">").append(w.chapters.size())
                    .append("話</span><span class=\"widget-workCard-characterCount\">").append(chars(w))
                    .append("</span><span class=\"widget-workCard-dateUpdated\">").append(date(w.updated))
                    .append("</span>\n<a class=\"widget-workCard-reviewPoints\" href=\"/works/").append(w.id).append("/reviews\">★")
                    .append(w.counts.getOrDefault(period, w.count("star"))).append("</a>\n<div class=\"widget-workCard-tags\">")
                    .append(tagLinks(w, "span")).append("</div>\n</div>\n");
        }
        if (p < Catalogue.pages(works.size(), RANK_PAGE)) {
            b.append("<p class=\"widget-pagerNext\"><a href=\"?p=").append(p + 1).append("\">次のページ</a></p>\n");
        }
        String name = genre.equals("all") ? "総合" : GENRES.get(genre);
        return html(r, "【" + PERIODS.get(period) + "】" + name + "ランキング - カクヨム", b.toString());
    }
}
