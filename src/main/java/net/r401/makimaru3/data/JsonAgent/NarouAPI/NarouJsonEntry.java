/*
 * Holds one element of the novel API's JSON array response; both converters read the first element
 * only for allcount and treat every later one as a novel.
 */
package net.r401.makimaru3.data.JsonAgent.NarouAPI;

class NarouJsonEntry {
    /**
     * Fields are package-private and mutable except allcount; the constructor takes its arguments
     * in a different order from the field declarations, so callers must follow the parameter list.
     */
    static class Leaf {
        String title;
        String ncode;
        String userid;
        String writer;
        String story;
        int genre;
        String keyword;
        int noveltype;
        int end;
        int general_all_no;
        int length;
        int fav_novel_cnt;
        String general_lastup;
        final int allcount;

        Leaf(String title, String ncode, String userid, String writer, int genre, String story,
             String general_lastup, int noveltype, int general_all_no, int end,
             int length, int fav_novel_cnt, String keyword, int allcount) {
            this.title = title;
            this.ncode = ncode;
            this.userid = userid;
            this.writer = writer;
            this.story = story;
            this.genre = genre;
            this.keyword = keyword;
            this.noveltype = noveltype;
            this.end = end;
            this.general_all_no = general_all_no;
            this.length = length;
            this.fav_novel_cnt = fav_novel_cnt;
            this.general_lastup = general_lastup;
            this.allcount = allcount;
        }
    }
}
