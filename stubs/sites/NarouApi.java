import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Narou novel search APIs (api.syosetu.com/novelapi/api and /novel18api/api),
 * answering from catalogue.txt for tests and local runs: a JSON array, first {"allcount":N}, then
 * one object per work. Reads word, notword, genre (novelapi) or nocgenre (novel18api), userid or
 * xid, order, st (first hit, from 1) and lim; each "-" separated list of genres is an "or".
 */
final class NarouApi implements Site {
    /** API order name to Catalogue.sorted key. */
    static final Map<String, String> ORDERS = Map.of("new", "updated", "old", "-updated", "favnovelcnt", "fav",
            "reviewcnt", "review", "hyoka", "point", "impressioncnt", "impression", "hyokacnt", "hyokacnt",
            "weekly", "weekly", "lengthdesc", "length", "lengthasc", "-length");

    final Catalogue cat;

    NarouApi(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        boolean r18 = r.path.equals("/novel18api/api") || r.path.equals("/novel18api/api/");
        if (!r18 && !r.path.equals("/novelapi/api") && !r.path.equals("/novelapi/api/")) return false;
        List<Catalogue.Work> works = cat.works(r18 ? "novel18" : "narou");
        String genre = r.p(r18 ? "nocgenre" : "genre"), author = r.p(r18 ? "xid" : "userid");
        if (!genre.isEmpty() && !genre.equals("0")) {
            List<String> genres = List.of(genre.split("-"));
            works = Catalogue.filter(works, w -> genres.contains(w.genre));
        }
        if (!author.isEmpty()) works = Catalogue.filter(works, w -> w.authorId.equals(author));
        works = Catalogue.search(works, r.p("word") + " -" + r.p("notword").trim().replaceAll("\\s+", " -"));
        works = Catalogue.sorted(works, ORDERS.getOrDefault(r.p("order"), "updated"));
        int lim = Math.min(Math.max(r.num("lim", 20), 1), 500), st = Math.max(r.num("st", 1), 1);
        StringBuilder b = new StringBuilder("[{\"allcount\":").append(works.size()).append('}');
        for (Catalogue.Work w : works.subList(Math.min(st - 1, works.size()), Math.min(st - 1 + lim, works.size()))) {
            b.append(",\n{\"title\":").append(Req.js(w.title))
                    .append(",\"ncode\":").append(Req.js(w.id.toUpperCase()))
                    .append(",\"userid\":").append(r18 ? Req.js(w.authorId) : w.authorId)
                    .append(",\"writer\":").append(Req.js(w.author))
                    .append(",\"story\":").append(Req.js(w.story))
                    .append(",\"genre\":").append(w.genre)
                    .append(",\"keyword\":").append(Req.js(String.join(" ", w.tags)))
                    .append(",\"noveltype\":").append(w.isShort() ? 2 : 1)
                    .append(",\"end\":").append(w.isComplete() ? 0 : 1)
                    .append(",\"general_all_no\":").append(w.chapters.size())
                    .append(",\"length\":").append(w.length())
                    .append(",\"fav_novel_cnt\":").append(w.count("fav"))
                    .append(",\"general_lastup\":").append(Req.js(Req.date(w.updated, "yyyy-MM-dd HH:mm:ss")))
                    .append('}');
        }
        r.json(b.append("]\n").toString());
        return true;
    }
}
