package net.r401.makimaru3.data.model;

/**
 * Every field starts non-null: empty strings, jid 0, site SiteType.NULL.
 */
public class Author {
    public int jid = 0;
    public String id = "";
    public String name = "";
    public SiteType site = SiteType.NULL;
}
