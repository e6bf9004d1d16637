import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in data for the site stand-in (SiteServer): the made-up works of catalogue.txt, loaded once,
 * and the queries every site page is rendered from. The file format is described at its top.
 */
final class Catalogue {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class Chapter {
        String id, group = "", title, text = "";
        LocalDateTime date;
    }

    static final class Work {
        String site, id, authorId = "", author = "", title = "", story = "", genre = "", status = "serial";
        LocalDateTime created, updated;
        final List<String> tags = new ArrayList<>();
        final Map<String, Integer> counts = new HashMap<>();
        final Map<String, String> extra = new HashMap<>();
        final List<Chapter> chapters = new ArrayList<>();

        int count(String name) { return counts.getOrDefault(name, 0); }
        String extra(String name) { return extra.getOrDefault(name, ""); }
        boolean isShort() { return status.equals("short"); }
        boolean isComplete() { return !status.equals("serial"); }

        /** Characters of all chapter texts, line breaks left out. */
        int length() {
            return chapters.stream().mapToInt(c -> c.text.replace("\n", "").length()).sum();
        }

        Chapter chapter(String chapterId) {
            for (Chapter c : chapters) if (c.id.equals(chapterId)) return c;
            return null;
        }

        /** The chapter before (step -1) or after (step 1) the given one, or null at either end. */
        Chapter step(Chapter c, int step) {
            int i = chapters.indexOf(c) + step;
            return i >= 0 && i < chapters.size() ? chapters.get(i) : null;
        }

        /** Title, story, tags, author name and genre, lower-cased, for keyword search. */
        String haystack() {
            return String.join(" ", title, story, String.join(" ", tags), author, genre).toLowerCase(Locale.ROOT);
        }
    }

    final List<Work> all = new ArrayList<>();

    static Catalogue load(Path file) throws IOException {
        Catalogue cat = new Catalogue();
        Work w = null;
        Chapter c = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("#")) continue;
            if (line.startsWith("@work ")) {
                String[] f = line.split(" ", 3);
                w = new Work();
                w.site = f[1];
                w.id = f[2].trim();
                cat.all.add(w);
                c = null;
            } else if (line.startsWith("@chapter ")) {
                String[] f = line.split(" ", 5);
                c = new Chapter();
                c.id = f[1];
                c.date = LocalDateTime.parse(f[2] + " " + f[3], DATE);
                String[] t = f[4].split(" \\| ", 2);
                if (t.length == 2) c.group = t[0];
                c.title = t[t.length - 1];
                w.chapters.add(c);
            } else if (c != null) {
                c.text += line + "\n";
            } else if (w != null && line.contains(": ")) {
                String key = line.substring(0, line.indexOf(": ")), value = line.substring(key.length() + 2).trim();
                switch (key) {
                    case "author": String[] a = value.split(" ", 2); w.authorId = a[0]; w.author = a[1]; break;
                    case "title": w.title = value; break;
                    case "story": w.story = w.story.isEmpty() ? value : w.story + "\n" + value; break;
                    case "tags": for (String t : value.split(" ")) w.tags.add(t); break;
                    case "genre": w.genre = value; break;
                    case "status": w.status = value; break;
                    case "created": w.created = LocalDateTime.parse(value, DATE); break;
                    case "updated": w.updated = LocalDateTime.parse(value, DATE); break;
                    case "counts":
                        for (String kv : value.split(" ")) {
                            String[] p = kv.split("=");
                            w.counts.put(p[0], Integer.parseInt(p[1]));
                        }
                        break;
                    default: w.extra.put(key, value);
                }
            }
        }
        for (Work x : cat.all) {
            for (Chapter ch : x.chapters) ch.text = ch.text.strip();
            if (x.chapters.isEmpty()) continue;
            if (x.created == null) x.created = x.chapters.get(0).date;
            if (x.updated == null) x.updated = x.chapters.get(x.chapters.size() - 1).date;
        }
        return cat;
    }

    /** The works of one site, in file order. */
    List<Work> works(String site) {
        return all.stream().filter(w -> w.site.equals(site)).collect(Collectors.toList());
    }

    /** One work of a site, or null. */
    Work work(String site, String id) {
        for (Work w : all) if (w.site.equals(site) && w.id.equals(id)) return w;
        return null;
    }

    List<Work> byAuthor(String site, String authorId) {
        return filter(works(site), w -> w.authorId.equals(authorId));
    }

    /** Author id to name for the authors of a site, in file order. */
    Map<String, String> authors(String site) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Work w : works(site)) m.putIfAbsent(w.authorId, w.author);
        return m;
    }

    /** Tag to number of the works carrying it, most used first, then by name. */
    static Map<String, Integer> tagCounts(List<Work> works) {
        Map<String, Integer> m = new HashMap<>();
        for (Work w : works) for (String t : w.tags) m.merge(t, 1, Integer::sum);
        return m.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (x, y) -> x, LinkedHashMap::new));
    }

    static List<Work> filter(List<Work> works, java.util.function.Predicate<Work> p) {
        return works.stream().filter(p).collect(Collectors.toList());
    }

    /**
     * Works holding every whitespace-separated word (in title, story, tags, author or genre,
     * ignoring case) and none of the words that start with "-". Blank words keep all.
     */
    static List<Work> search(List<Work> works, String words) {
        List<Work> out = works;
        for (String word : words.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.isEmpty() || word.equals("-")) continue;
            boolean not = word.startsWith("-");
            String k = not ? word.substring(1) : word;
            out = filter(out, w -> w.haystack().contains(k) != not);
        }
        return out;
    }

    static List<Work> withTag(List<Work> works, String tag) {
        return filter(works, w -> w.tags.contains(tag));
    }

    /**
     * A sorted copy: "updated" and "created" newest first, "title" A to Z, "length" longest first,
     * any other key is a count name, highest first. A leading "-" reverses the order.
     */
    static List<Work> sorted(List<Work> works, String key) {
        boolean reverse = key.startsWith("-");
        String k = reverse ? key.substring(1) : key;
        Comparator<Work> cmp;
        switch (k) {
            case "updated": cmp = Comparator.comparing((Work w) -> w.updated).reversed(); break;
            case "created": cmp = Comparator.comparing((Work w) -> w.created).reversed(); break;
            case "title": cmp = Comparator.comparing((Work w) -> w.title); break;
            case "length": cmp = Comparator.comparingInt(Work::length).reversed(); break;
            default: cmp = Comparator.comparingInt((Work w) -> w.count(k)).reversed();
        }
        List<Work> out = new ArrayList<>(works);
        out.sort(reverse ? cmp.reversed() : cmp);
        return out;
    }

    /** Page number (from 1; below 1 counts as 1) of a list split into pages of size; empty past the end. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.min(items.size(), (Math.max(page, 1) - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** Number of pages of size for total items, at least 1. */
    static int pages(int total, int size) {
        return Math.max(1, (total + size - 1) / size);
    }
}
