/*
 * A mutable, parcelable record for one list entry that carries both the entry's content (title,
 * link, series, author, counts) and the state of the list it belongs to (list type, order, page
 * range, search word, mark and check flags). Every constructor fills every field. The Parcel
 * constructor and writeToParcel must keep the same field order, so a change to one needs the same
 * change to the other. copy and copyReset give shallow copies, and setListType keeps orderType in
 * step with the list type.
 */
package net.r401.makimaru3.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * List item
 */
public final class Item implements Parcelable {

    /**
     * writeToParcel unboxes the boxed fields and calls listType, seriesType, orderType and style, so
     * none of these may be null when an item is parcelled.
     */
    public Integer itemId;
    public String title;
    public String link;
    public Long updatedAt;
    public ListType listType;
    public String seriesId;
    public String seriesName;
    public String authorId;
    public String label;
    public String summary;
    public String tags;
    public int pageCount;
    public int progress;
    public int rank;
    public int episodeCount;
    public Integer mark;
    public Boolean checked;
    public Integer line;
    public Style style;
    public OrderType orderType;
    public String searchWord;
    public Integer page;
    public Integer maxPage;
    public SeriesType seriesType;
    public String authorName;
    public Long addedAt;
    public int status;
    public int genre;
    public String url;


    /**
     * All constructors set every field to a non-null default. addedAt is the creation time in
     * milliseconds, orderType is the list type's default order, and page and maxPage both start
     * at 1.
     */
    public Item(ListType listType) {
        itemId = 0;
        title = "";
        link = "";
        updatedAt = 0L;
        this.listType = listType;
        seriesId = "";
        seriesName = "";
        authorId = "";
        authorName = "";
        genre = 0;
        label = "";
        summary = "";
        tags = "";
        pageCount = 0;
        progress = 0;
        rank = 0;
        episodeCount = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        orderType = Orders.defaultOrder(this.listType);
        page = maxPage = 1;
        searchWord = "";
        mark = 0;
        checked = false;
        line = 0;
        style = new Style();
        status = 0;
        url = "";
    }

    /**
     * Same defaults as Item(ListType), except that link comes from the caller.
     */
    public Item(ListType listType, String link) {
        this.link = link;
        this.listType = listType;
        orderType = Orders.defaultOrder(listType);

        itemId = 0;
        title = "";
        updatedAt = 0L;
        seriesId = "";
        seriesName = "";
        authorId = "";
        authorName = "";
        genre = 0;
        label = "";
        summary = "";
        tags = "";
        pageCount = 0;
        progress = 0;
        rank = 0;
        episodeCount = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        page = maxPage = 1;
        searchWord = "";
        mark = 0;
        checked = false;
        line = 0;
        style = new Style();
        status = 0;
        url = "";
    }

    /**
     * listType is set to MARK1 before orderType is computed, so the order is MARK1's default;
     * swapping those two steps would pass null to Orders.defaultOrder.
     */
    public Item() {
        itemId = 0;
        title = "";
        link = "";
        updatedAt = 0L;
        listType = ListType.MARK1;
        seriesId = "";
        seriesName = "";
        authorId = "";
        authorName = "";
        genre = 0;
        label = "";
        summary = "";
        tags = "";
        pageCount = 0;
        progress = 0;
        rank = 0;
        episodeCount = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        orderType = Orders.defaultOrder(listType);
        page = maxPage = 1;
        searchWord = "";
        mark = 0;
        checked = false;
        line = 0;
        style = new Style();
        status = 0;
        url = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field read out of step takes
     * the bytes of its neighbour.
     */
    protected Item(Parcel parcel) {
        itemId = parcel.readInt();
        title = parcel.readString();
        link = parcel.readString();
        updatedAt = parcel.readLong();
        // The list type travels as its int code; a code that matches no constant comes back as
        // ListType.NULL.
        listType = ListType.fromCode(parcel.readInt());
        seriesId = parcel.readString();
        seriesName = parcel.readString();
        authorId = parcel.readString();
        authorName = parcel.readString();
        genre = parcel.readInt();
        label = parcel.readString();
        summary = parcel.readString();
        tags = parcel.readString();
        pageCount = parcel.readInt();
        progress = parcel.readInt();
        rank = parcel.readInt();
        episodeCount = parcel.readInt();
        seriesType = SeriesType.fromNum(parcel.readInt());
        addedAt = parcel.readLong();
        orderType = OrderType.fromKey(parcel.readString());
        searchWord = parcel.readString();
        page = parcel.readInt();
        maxPage = parcel.readInt();
        mark = parcel.readInt();
        // checked is stored as 1 or 0, and any value other than 1 reads back as false.
        checked = parcel.readInt() == 1;
        line = parcel.readInt();
        status = parcel.readInt();
        url = parcel.readString();
        // Style is not parcelled as an object: only its title, line1 and line2 strings cross the
        // parcel, and a new Style is built to hold them.
        style = new Style();
        style.title = parcel.readString();
        style.line1 = parcel.readString();
        style.line2 = parcel.readString();
    }

    /**
     * Android uses this to rebuild items from a Parcel; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };


    /**
     * Shallow copy: it starts from new Item() and then overwrites every field, including addedAt
     * and orderType. The style object is shared with the original, so changing a style field on
     * the copy also changes it on the source.
     */
    public Item copy() {
        Item item = new Item();
        item.itemId = this.itemId;
        item.title = this.title;
        item.link = this.link;
        item.updatedAt = this.updatedAt;
        item.listType = this.listType;
        item.seriesId = this.seriesId;
        item.seriesName = this.seriesName;
        item.authorId = this.authorId;
        item.authorName = this.authorName;
        item.genre = this.genre;
        item.label = this.label;
        item.summary = this.summary;
        item.tags = this.tags;
        item.pageCount = this.pageCount;
        item.progress = this.progress;
        item.rank = this.rank;
        item.episodeCount = this.episodeCount;
        item.seriesType = this.seriesType;
        item.addedAt = this.addedAt;
        item.orderType = this.orderType;
        item.searchWord = this.searchWord;
        item.page = this.page;
        item.maxPage = this.maxPage;
        item.mark = this.mark;
        item.checked = this.checked;
        item.line = this.line;
        item.style = this.style;
        item.status = this.status;
        item.url = this.url;
        return item;
    }

    /**
     * Changing the list type also replaces orderType with that type's default order, which drops
     * any order set earlier. Call setOrderType afterwards to keep a custom order.
     */
    public void setListType(ListType listType) {
        this.listType = listType;
        orderType = Orders.defaultOrder(listType);
    }

    public ListType getListType() { return listType; }
    public String getSearchWord() { return searchWord; }
    public void setTitle(String title) { this.title = title; }
    public void setLink(String link) { this.link = link; }
    public void setLabel(String label) { this.label = label; }
    public void setOrderType(OrderType orderType) { this.orderType = orderType; }
    public void setPage(int page) { this.page = page; }
    public void setMaxPage(int maxPage) { this.maxPage = maxPage; }

    /**
     * A copy with mark reset to 0 and checked reset to false. It still shares style with the
     * source.
     */
    public Item copyReset() {
        Item item = this.copy();
        item.mark = 0;
        item.checked = false;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order that Item(Parcel) reads. The style strings go last, after url, to
     * match the reader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeLong(updatedAt);
        // The enums are written as their codes (the list type's int, seriesType's number and
        // orderType's key string) and are decoded with fromCode, fromNum and fromKey.
        dest.writeInt(listType.getCode());
        dest.writeString(seriesId);
        dest.writeString(seriesName);
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeInt(genre);
        dest.writeString(label);
        dest.writeString(summary);
        dest.writeString(tags);
        dest.writeInt(pageCount);
        dest.writeInt(progress);
        dest.writeInt(this.rank);
        dest.writeInt(episodeCount);
        dest.writeInt(seriesType.getNum());
        dest.writeLong(addedAt);
        dest.writeString(orderType.getKey());
        dest.writeString(searchWord);
        dest.writeInt(page);
        dest.writeInt(maxPage);
        dest.writeInt(mark);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(line);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(style.title);
        dest.writeString(style.line1);
        dest.writeString(style.line2);
    }



}
