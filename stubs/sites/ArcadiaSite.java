import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Arcadia board (http://www.mai-net.net/bbs/sst/sst.php), served from catalogue.txt
 * for tests and local runs, in Shift_JIS as the board sends it. act=list and act=search (cate= all
 * or a board, page=, words= as the app sends them, UTF-8) give the thread table, newest update
 * first, with "page/pages" in the first table; act=dump (all=, n=) gives a thread's post table and
 * one post with links to the posts before and after it.
 */
final class ArcadiaSite implements Site {
    /** Threads per list page. */
    static final int PAGE = 2;
    static final Map<String, String> BOARDS = Map.of("tiraura", "チラシの裏", "18", "XXX", "original", "オリジナル",
            "etc", "その他");

    final Catalogue cat;

    ArcadiaSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        if (!r.path.equals("/bbs/sst/sst.php")) return false;
        switch (r.p("act")) {
            case "list": return list(r, cat.works("arcadia"));
            case "search": return list(r, Catalogue.search(cat.works("arcadia"), r.p("words")));
            case "dump": return dump(r);
            default: return false;
        }
    }

    static String head(String title) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\"><title>"
                + Req.esc(title) + "</title></head>\n<body>\n";
    }

    static String postUrl(Catalogue.Work w, String n) {
        return Req.esc("sst.php?act=dump&cate=" + w.genre + "&all=" + w.id + "&n=" + n + "#kiji");
    }

    /** The threads of cate (all: every board, with a board column; tiraura has no 感想 and PV columns). */
    boolean list(Req r, List<Catalogue.Work> works) throws IOException {
        String cate = r.p("cate").isEmpty() ? "all" : r.p("cate");
        boolean all = cate.equals("all"), tira = cate.equals("tiraura");
        if (!all) works = Catalogue.filter(works, w -> w.genre.equals(cate));
        works = Catalogue.sorted(works, "updated");
        int p = Math.max(r.num("page", 1), 1), pages = Catalogue.pages(works.size(), PAGE);
        StringBuilder b = new StringBuilder(head("Arcadia"));
        b.append("<table><tr><td>ページ</td><td>").append(p).append('/').append(pages).append("</td></tr></table>\n")
                .append("<table><tr><td>").append(all ? "板</td><td>" : "").append("題名</td><td>作者</td><td>記事数</td>")
                .append(tira ? "" : "<td>感想</td><td>PV</td>").append("<td>更新</td></tr>\n");
        for (Catalogue.Work w : Catalogue.page(works, p, PAGE)) {
            b.append("<tr class=\"bgc\"><td>").append(all ? Req.esc(BOARDS.getOrDefault(w.genre, w.genre)) + "</td><td>" : "")
                    .append("<a href=\"").append(postUrl(w, "0")).append("\">").append(Req.esc(w.title)).append("</a></td><td>")
                    .append(Req.esc(w.author)).append("</td><td>").append(w.chapters.size()).append("</td><td>")
                    .append(tira ? "" : w.count("res") + "</td><td>" + w.count("pv") + "</td><td>")
                    .append(Req.date(w.updated, "MM/dd HH:mm")).append("</td></tr>\n");
        }
        r.html(b.append("</table>\n</body></html>\n").toString(), "Shift_JIS");
        return true;
    }

    /** One post (n=) of a thread (all=), below the table of all its posts. */
    boolean dump(Req r) throws IOException {
        Catalogue.Work w = cat.work("arcadia", r.p("all"));
        Catalogue.Chapter c = w == null ? null : w.chapter(r.p("n").isEmpty() ? "0" : r.p("n"));
        if (c == null) return false;
        StringBuilder b = new StringBuilder(head(c.title));
        b.append("<table id=\"table\"><tbody>\n<tr><td>No.</td><td>題名</td><td>投稿者</td><td>投稿日</td></tr>\n");
        for (Catalogue.Chapter x : w.chapters) {
            b.append("<tr><td>").append(x.id).append("</td><td><a href=\"").append(postUrl(w, x.id)).append("\">")
                    .append(Req.esc(x.title)).append("</a></td><td>[").append(Req.esc(w.author)).append("]</td><td>")
                    .append(Req.date(x.date, "yyyy/MM/dd HH:mm")).append("</td></tr>\n");
        }
        b.append("</tbody></table>\n<a name=\"kiji\"></a>\n<table><tr><td class=\"bgb\"><font size=\"4\"><b>")
                .append(Req.esc(c.title)).append("</b></font></td></tr>\n<tr><td class=\"bgc\"><blockquote><div>\n")
                .append(Req.escBr(c.text)).append("\n</div></blockquote></td></tr></table>\n<div align=\"right\">");
        Catalogue.Chapter prev = w.step(c, -1), next = w.step(c, 1);
        if (prev != null) b.append("<a href=\"").append(postUrl(w, prev.id)).append("\">前を表示する</a> ");
        if (next != null) b.append("<a href=\"").append(postUrl(w, next.id)).append("\">次を表示する</a>");
        r.html(b.append("</div>\n</body></html>\n").toString(), "Shift_JIS");
        return true;
    }
}
