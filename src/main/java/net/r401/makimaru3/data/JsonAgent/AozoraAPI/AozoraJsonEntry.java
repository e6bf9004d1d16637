/*
 * Plain holders for the three reply shapes. Novels, Authors and Genres each pair a Base header
 * with a list of rows, and AozoraJIConverter copies these fields into Item objects. Each class
 * only stores what its constructor receives.
 */
package net.r401.makimaru3.data.JsonAgent.AozoraAPI;

import java.util.ArrayList;

/**
 * Shapes of the response bodies that fetch passes to AozoraJIConverter.
 */
class AozoraJsonEntry {

    /**
     * Paging header shared by every response. Its pages value becomes maxPage on the list item,
     * next to page, the page that was requested.
     */
    static class Base {
        int id;
        String name;
        String date;
        String type;
        int page;
        int pages;

        Base(int id, String name, String date, String type, int page, int pages) {
            this.id = id; this.name = name; this.date = date; this.type = type; this.page = page; this.pages = pages;
        }
    }

    static class Novel {
        int id;
        String name;
        /**
         * A series_id of 0 marks a work outside any series. The converter then uses id as the row
         * title, leaves seriesId empty and files the work as TANPEN.
         */
        int series_id;
        String series_name;
        int author_id;
        String author_name;
        /**
         * date is a text timestamp that FormatHelper.parseDateTime turns into updatedAt, which
         * also feeds the converter's newest-date tracking.
         */
        String date;
        String info;
        String url;

        Novel(int id, String name, int series_id, String series_name, int author_id, String author_name, String date, String info, String url) {
            this.id = id; this.name = name; this.series_id = series_id; this.series_name = series_name; this.author_id = author_id; this.author_name = author_name; this.date = date; this.info = info; this.url = url;
        }
    }

    static class Author {
        int id;
        String name;
        String date;

        Author(int id, String name, String date) {
            this.id = id; this.name = name; this.date = date;
        }
    }

    static class Genre {
        int id;
        String name;

        Genre(int id, String name) { this.id = id; this.name = name; }
    }

    static class Novels {
        Base base;
        ArrayList<Novel> novels;

        Novels(Base base, ArrayList<Novel> novels) { this.base = base; this.novels = novels; }
    }

    static class Authors {
        Base base;
        ArrayList<Author> authors;

        Authors(Base base, ArrayList<Author> authors) { this.base = base; this.authors = authors; }
    }

    static class Genres {
        Base base;
        /**
         * ndcs holds the genre rows that jsonGenres2itemlist reads, and each Genre id becomes both
         * the row title and its genre value.
         */
        ArrayList<Genre> ndcs;

        Genres(Base base, ArrayList<Genre> ndcs) { this.base = base; this.ndcs = ndcs; }
    }
}
