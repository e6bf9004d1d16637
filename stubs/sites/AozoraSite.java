import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Aozora library, served from catalogue.txt for tests and local runs: the JSON
 * API on service.example (/aozora/api/v1/novels.json, authors.json, ndcs.json, series/{id}.json,
 * authors/{id}.json, ndcs/{id}.json; parameters page, s (search words), sort (col1 name, col2
 * date) and order (a, d)) and the book pages on www.aozora.gr.jp that a novel's url points at
 * (/cards/{author}/files/{book}_1.html, in Shift_JIS). An NDC class such as 910 holds 91x.
 */
final class AozoraSite implements Site {
    /** Entries per API page, so that the few books of the catalogue span pages. */
    static final int PAGE = 2;
    static final Pattern API = Pattern.compile("/aozora/api/v1/(novels|authors|ndcs|series)(?:/(\\d+))?\\.json");
    static final Pattern BOOK = Pattern.compile("/cards/(\\d+)/files/(\\d+)_1\\.html");

    final Catalogue cat;

    AozoraSite(Catalogue cat) {
        this.cat = cat;
    }

    @Override
    public boolean serve(Req r) throws IOException {
        if (r.host.equals("www.aozora.gr.jp")) return book(r);
        Matcher m = API.matcher(r.path);
        if (!m.matches()) return false;
        String kind = m.group(1), id = m.group(2);
        List<Catalogue.Work> books = cat.works("aozora");
        if (id == null) {
            switch (kind) {
                case "novels": return novels(r, "0", "青空文庫", books);
                case "authors": return authors(r, books);
                case "ndcs": return ndcs(r, books);
                default: return false;
            }
        }
        switch (kind) {
            case "series":
                books = Catalogue.filter(books, w -> w.extra("series").equals(id));
                return !books.isEmpty() && novels(r, id, books.get(0).extra("seriesname"), books);
            case "authors":
                books = Catalogue.filter(books, w -> w.authorId.equals(id));
                return !books.isEmpty() && novels(r, id, books.get(0).author, books);
            case "ndcs":
                String d = String.format("%03d", Integer.parseInt(id));
                String prefix = d.endsWith("00") ? d.substring(0, 1) : d.endsWith("0") ? d.substring(0, 2) : d;
                return novels(r, id, "NDC " + id, Catalogue.filter(books, w -> w.genre.startsWith(prefix)));
            default:
                return false;
        }
    }

    static String date(Catalogue.Work w) {
        return Req.date(w.updated, "yyyy-MM-dd HH:mm:ss");
    }

    static String url(Catalogue.Work w) {
        return "https://www.aozora.gr.jp/cards/" + String.format("%06d", Integer.parseInt(w.authorId)) + "/files/" + w.id + "_1.html";
    }

    /** Ordered as sort and order ask: col1 by name, col2 by date; a ascending, d descending. */
    static List<Catalogue.Work> sorted(Req r, List<Catalogue.Work> works, Function<Catalogue.Work, String> name) {
        Comparator<Catalogue.Work> c = r.p("sort").equals("col1") ? Comparator.comparing(name)
                : Comparator.comparing((Catalogue.Work w) -> w.updated);
        List<Catalogue.Work> out = new ArrayList<>(works);
        out.sort(r.p("order").equals("d") ? c.reversed() : c);
        return out;
    }

    /** {"base":{id,name,date,type,page,pages},"KEY":[the entries of the page asked for]}. */
    static boolean answer(Req r, String id, String name, String date, String key, List<String> entries) throws IOException {
        int page = Math.max(r.num("page", 1), 1);
        r.json("{\"base\":{\"id\":" + id + ",\"name\":" + Req.js(name) + ",\"date\":" + Req.js(date) + ",\"type\":"
                + Req.js(key) + ",\"page\":" + page + ",\"pages\":" + Catalogue.pages(entries.size(), PAGE) + "},\n\""
                + key + "\":[\n" + String.join(",\n", Catalogue.page(entries, page, PAGE)) + "]}\n");
        return true;
    }

    boolean novels(Req r, String id, String name, List<Catalogue.Work> books) throws IOException {
        List<String> entries = new ArrayList<>();
        String newest = "";
        for (Catalogue.Work w : sorted(r, Catalogue.search(books, r.p("s")), w -> w.title)) {
            String series = w.extra("series");
            entries.add("{\"id\":" + w.id + ",\"name\":" + Req.js(w.title) + ",\"series_id\":" + (series.isEmpty() ? "0" : series)
                    + ",\"series_name\":" + Req.js(w.extra("seriesname")) + ",\"author_id\":" + w.authorId + ",\"author_name\":"
                    + Req.js(w.author) + ",\"date\":" + Req.js(date(w)) + ",\"info\":" + Req.js(w.story) + ",\"url\":" + Req.js(url(w)) + "}");
            if (date(w).compareTo(newest) > 0) newest = date(w);
        }
        return answer(r, id, name, newest, "novels", entries);
    }

    /** authors.json: each author once, dated by their newest book; s matches the name. */
    boolean authors(Req r, List<Catalogue.Work> books) throws IOException {
        Map<String, Catalogue.Work> newest = new LinkedHashMap<>();
        for (Catalogue.Work w : Catalogue.sorted(books, "updated")) {
            if (w.author.contains(r.p("s"))) newest.putIfAbsent(w.authorId, w);
        }
        List<String> entries = new ArrayList<>();
        for (Catalogue.Work w : sorted(r, new ArrayList<>(newest.values()), w -> w.author)) {
            entries.add("{\"id\":" + w.authorId + ",\"name\":" + Req.js(w.author) + ",\"date\":" + Req.js(date(w)) + "}");
        }
        return answer(r, "0", "作者一覧", "", "authors", entries);
    }

    /** ndcs.json: the NDC numbers of the books, in number order; s matches the name. */
    boolean ndcs(Req r, List<Catalogue.Work> books) throws IOException {
        Map<String, String> ndcs = new TreeMap<>();
        for (Catalogue.Work w : books) if (w.extra("ndc").contains(r.p("s"))) ndcs.put(w.genre, w.extra("ndc"));
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, String> e : ndcs.entrySet()) {
            entries.add("{\"id\":" + Integer.parseInt(e.getKey()) + ",\"name\":" + Req.js(e.getValue()) + "}");
        }
        return answer(r, "0", "NDC", "", "ndcs", entries);
    }

    /** www.aozora.gr.jp/cards/{author}/files/{book}_1.html: the text in div.main_text, Shift_JIS. */
    boolean book(Req r) throws IOException {
        Matcher m = BOOK.matcher(r.path);
        Catalogue.Work w = m.matches() ? cat.work("aozora", m.group(2)) : null;
        if (w == null || Integer.parseInt(m.group(1)) != Integer.parseInt(w.authorId)) return false;
        r.html("<!DOCTYPE html>\n<html lang=\"ja\"><head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=Shift_JIS\">"
                + "<title>" + Req.esc(w.author + " " + w.title) + "</title></head>\n<body>\n<h1 class=\"title\">" + Req.esc(w.title)
                + "</h1>\n<h2 class=\"author\">" + Req.esc(w.author) + "</h2>\n<div class=\"main_text\">"
                + Req.escBr(w.chapters.get(0).text) + "</div>\n<div class=\"bibliographical_information\">初出："
                + Req.date(w.created, "yyyy年M月") + "</div>\n</body></html>\n", "Shift_JIS");
        return true;
    }
}
