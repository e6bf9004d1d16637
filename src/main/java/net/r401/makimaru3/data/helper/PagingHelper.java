/*
 * Page arithmetic by ceiling division: 101 records make 3 pages of 50 or 2 of 100.
 * clampedPageCount and offsetForPage cap the page number at 39.
 */
package net.r401.makimaru3.data.helper;

public class PagingHelper {
    public static int pageCount(double totalRecords, int perPage){
        return (int) Math.ceil(totalRecords / (double) perPage);
    }

    public static int clampedPageCount(int totalRecords){
        int result = (int) Math.ceil(totalRecords / (double) 50);
        return result > 39 ? 39 : result;
    }

    public static int pageCountPer100(int totalRecords){
        return (int) Math.ceil(totalRecords / (double) 100);
    }

    public static int pageSize() {
        return 50;
    }

    public static int largePageSize() {
        return 100;
    }

    /**
     * Page 0 counts as page 1, and page 45 counts as page 39, giving offsets 0 and 1900.
     */
    public static int offsetForPage(int page){
        if(page < 1) page = 1;

        int clampedPage = page > 39 ? 39 : page;
        return (clampedPage - 1) * 50;
    }
}
