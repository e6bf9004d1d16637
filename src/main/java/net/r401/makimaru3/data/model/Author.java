package net.r401.makimaru3.data.model;

/**
 * Every field starts non-null: empty strings, number 0, site SiteType.NULL.
 */
public class Author {
    public int number = 0;
    public String name = "";
    public String url = "";
    public SiteType site = SiteType.NULL;
}
