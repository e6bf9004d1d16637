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
    public String coverUrl;
    public String description;
    public String tagsText;
    public String authorName;
    public String siteName;
    public String seriesName;
    public int pageCount;
    public int progress;
    public int flags;
    public int sequence;
    public Integer mark;
    public Boolean checked;
    public Integer parentType;
    public Style style;
    public OrderType orderType;
    public String note;
    public Integer rateMin;
    public Integer rateMax;
    public SeriesType seriesType;
    public String imageUrl;
    public Long addedAt;
    public int sortIndex;
    public int rating;
    public String extra;


    /**
     * All constructors set every field to a non-null default. addedAt is the creation time in
     * milliseconds, orderType is the list type's default order, and rateMin and rateMax both start
     * at 1.
     */
    public Item(ListType listType) {
        itemId = 0;
        title = "";
        link = "";
        updatedAt = 0L;
        this.listType = listType;
        coverUrl = "";
        description = "";
        tagsText = "";
        imageUrl = "";
        rating = 0;
        authorName = "";
        siteName = "";
        seriesName = "";
        pageCount = 0;
        progress = 0;
        flags = 0;
        sequence = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        orderType = Orders.defaultOrder(this.listType);
        rateMin = rateMax = 1;
        note = "";
        mark = 0;
        checked = false;
        parentType = 0;
        style = new Style();
        sortIndex = 0;
        extra = "";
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
        coverUrl = "";
        description = "";
        tagsText = "";
        imageUrl = "";
        rating = 0;
        authorName = "";
        siteName = "";
        seriesName = "";
        pageCount = 0;
        progress = 0;
        flags = 0;
        sequence = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        rateMin = rateMax = 1;
        note = "";
        mark = 0;
        checked = false;
        parentType = 0;
        style = new Style();
        sortIndex = 0;
        extra = "";
    }

    /**
     * Without arguments the list type defaults to MARK1, and orderType follows it.
     */
    public Item() {
        itemId = 0;
        title = "";
        link = "";
        updatedAt = 0L;
        listType = ListType.MARK1;
        coverUrl = "";
        description = "";
        tagsText = "";
        imageUrl = "";
        rating = 0;
        authorName = "";
        siteName = "";
        seriesName = "";
        pageCount = 0;
        progress = 0;
        flags = 0;
        sequence = 0;
        seriesType = SeriesType.NULL;
        addedAt = System.currentTimeMillis();
        orderType = Orders.defaultOrder(listType);
        rateMin = rateMax = 1;
        note = "";
        mark = 0;
        checked = false;
        parentType = 0;
        style = new Style();
        sortIndex = 0;
        extra = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field means changing both methods, or every later field is read from the wrong slot.
     */
    protected Item(Parcel parcel) {
        itemId = parcel.readInt();
        title = parcel.readString();
        link = parcel.readString();
        updatedAt = parcel.readLong();
        // A code with no matching constant comes back as ListType.NULL.
        listType = ListType.fromCode(parcel.readInt());
        coverUrl = parcel.readString();
        description = parcel.readString();
        tagsText = parcel.readString();
        imageUrl = parcel.readString();
        rating = parcel.readInt();
        authorName = parcel.readString();
        siteName = parcel.readString();
        seriesName = parcel.readString();
        pageCount = parcel.readInt();
        progress = parcel.readInt();
        flags = parcel.readInt();
        sequence = parcel.readInt();
        seriesType = SeriesType.fromNum(parcel.readInt());
        addedAt = parcel.readLong();
        orderType = OrderType.fromKey(parcel.readString());
        note = parcel.readString();
        rateMin = parcel.readInt();
        rateMax = parcel.readInt();
        mark = parcel.readInt();
        // checked travels as an int; only 1 reads back as true.
        checked = parcel.readInt() == 1;
        parentType = parcel.readInt();
        sortIndex = parcel.readInt();
        extra = parcel.readString();
        style = new Style();
        style.title = parcel.readString();
        style.line1 = parcel.readString();
        style.line2 = parcel.readString();
    }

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
     * Field-by-field copy. addedAt is overwritten with this item's value rather than kept from new
     * Item(). The copy and the original share the same Style instance.
     */
    public Item copy() {
        Item item = new Item();
        item.itemId = this.itemId;
        item.title = this.title;
        item.link = this.link;
        item.updatedAt = this.updatedAt;
        item.listType = this.listType;
        item.coverUrl = this.coverUrl;
        item.description = this.description;
        item.tagsText = this.tagsText;
        item.imageUrl = this.imageUrl;
        item.rating = this.rating;
        item.authorName = this.authorName;
        item.siteName = this.siteName;
        item.seriesName = this.seriesName;
        item.pageCount = this.pageCount;
        item.progress = this.progress;
        item.flags = this.flags;
        item.sequence = this.sequence;
        item.seriesType = this.seriesType;
        item.addedAt = this.addedAt;
        item.orderType = this.orderType;
        item.note = this.note;
        item.rateMin = this.rateMin;
        item.rateMax = this.rateMax;
        item.mark = this.mark;
        item.checked = this.checked;
        item.parentType = this.parentType;
        item.style = this.style;
        item.sortIndex = this.sortIndex;
        item.extra = this.extra;
        return item;
    }

    /**
     * Switching list type also resets orderType to that type's default, dropping any order set
     * before.
     */
    public void setListType(ListType listType) {
        this.listType = listType;
        orderType = Orders.defaultOrder(listType);
    }

    public ListType getListType() { return listType; }
    public String getNote() { return note; }
    public void setTitle(String title) { this.title = title; }
    public void setLink(String link) { this.link = link; }
    public void setAuthorName(String authorName) { this.authorName = authorName; }
    public void setOrderType(OrderType orderType) { this.orderType = orderType; }
    public void setRateMin(int rateMin) { this.rateMin = rateMin; }
    public void setRateMax(int rateMax) { this.rateMax = rateMax; }

    /**
     * Copy with bookmark bits and check state cleared.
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
     * The write order here must stay identical to the read order in Item(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeLong(updatedAt);
        // listType goes out as its numeric code and orderType as its key string.
        dest.writeInt(listType.getCode());
        dest.writeString(coverUrl);
        dest.writeString(description);
        dest.writeString(tagsText);
        dest.writeString(imageUrl);
        dest.writeInt(rating);
        dest.writeString(authorName);
        dest.writeString(siteName);
        dest.writeString(seriesName);
        dest.writeInt(pageCount);
        dest.writeInt(progress);
        // this.flags is the item field, not the Parcelable flags parameter.
        dest.writeInt(this.flags);
        dest.writeInt(sequence);
        dest.writeInt(seriesType.getNum());
        dest.writeLong(addedAt);
        dest.writeString(orderType.getKey());
        dest.writeString(note);
        dest.writeInt(rateMin);
        dest.writeInt(rateMax);
        dest.writeInt(mark);
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(parentType);
        dest.writeInt(sortIndex);
        dest.writeString(extra);
        dest.writeString(style.title);
        dest.writeString(style.line1);
        dest.writeString(style.line2);
    }



}
