/*
 * Lists a folder under the app's download base path as an ItemList. listDirectory works out which
 * folder to read and turns each child folder or file into an Item. It then sorts the list by the
 * request's orderType and filters it by the search word. Status 404 is set on the header item when
 * the requested folder was missing. hasError is per-instance state that is reset at the start of
 * each call and read at its end.
 */
package net.r401.makimaru3.data.FileAgent;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.helper.SearchWordHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

public class FileClient {

    private final File rootDirectory;
    /**
     * Set during listDirectory and checked before it returns.
     */
    boolean hasError = false;

    public FileClient(Context context) {
        this.context = context;
        this.rootDirectory = new File(PathFormat.getDownloadBasePath(context));
    }

    private final Context context;

    /**
     * The "U" comparators sort ascending and the "D" comparators sort descending. They compare by
     * link (the file name) or by updatedAt (the last-modified time).
     */
    private static class ItemNameUComparator implements Comparator<Item> {
        @Override
        public int compare(Item item, Item item2) {
            return ((item.link).compareTo(item2.link));
        }
    }

    private static class ItemNameDComparator implements Comparator<Item> {
        @Override
        public int compare(Item item, Item item2) {
            return ((item2.link).compareTo(item.link));
        }
    }

    private static class ItemDateUComparator implements Comparator<Item> {
        @Override
        public int compare(Item item, Item item2) {
            return ((item.updatedAt).compareTo(item2.updatedAt));
        }
    }

    private static class ItemDateDComparator implements Comparator<Item> {
        @Override
        public int compare(Item item, Item item2) {
            return ((item2.updatedAt).compareTo(item.updatedAt));
        }
    }

    /**
     * Returns a header for the root with an empty items list and no status. It also creates the
     * root if needed.
     */
    private ItemList getRootList() {
        ItemList itemList = new ItemList();
        itemList.item.setListType(ListType.DIRECTORY);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        itemList.item.title = rootDirectory.getAbsolutePath();
        itemList.item.link = rootDirectory.getName();

        return itemList;
    }

    public ItemList listDirectory(Item item) {
        ItemList itemList = new ItemList();
        itemList.item = item.copy();
        hasError = false;
        File targetDirectory;

        // An empty title means the root. The header link then shows a string resource instead of
        // the copied link.
        if (item.title.isEmpty()) {
            targetDirectory = rootDirectory;
            itemList.item.link = context.getString(R.string.directory);
        } else {
            targetDirectory = new File(item.title);
        }
        if (!targetDirectory.exists()) {
            hasError = true;
        }
        // Both a missing folder and an item that is not a DIRECTORY fall back to the root. Only
        // the missing case flags an error.
        if (!targetDirectory.exists() || item.listType != ListType.DIRECTORY) {
            targetDirectory = rootDirectory;
        }

        // 以下リストを取得出来た場合の処理
        File[] files = targetDirectory.listFiles();
        // When the folder cannot be listed, the result comes from getRootList. That list has no
        // entries and no status, so the 404 is not set on this path.
        if (files == null) {
            hasError = true;
            return getRootList();
        }

        for (File file : files) {
            Item entry = null;
            // An entry that is neither a directory nor a regular file stays null and is skipped.
            if (file.isDirectory()) {
                entry = new Item();
                entry.title = file.getAbsolutePath();
                entry.link = file.getName();
                entry.setListType(ListType.DIRECTORY);
            } else if (file.isFile()) {
                entry = new Item();
                entry.title = file.getAbsolutePath();
                entry.link = file.getName();
                entry.setListType(ListType.FILE);
                // Files carry the name of their containing folder as seriesName.
                entry.seriesName = targetDirectory.getName();
            }
            if (entry != null) {
                // Both timestamps come from lastModified, so date sorting uses the file's
                // modification time.
                entry.updatedAt = file.lastModified();
                entry.addedAt = file.lastModified();
                itemList.items.add(entry);
            }
        }

        // ソート
        switch(item.orderType) {
            case NAME_DESC:
                Collections.sort(itemList.items, new ItemNameDComparator());
                break;
            case DATE_ASC:
                Collections.sort(itemList.items, new ItemDateUComparator());
                break;
            case DATE_DESC:
                Collections.sort(itemList.items, new ItemDateDComparator());
                break;
            // NAME_ASC and any other order type use ascending name order.
            default:
                Collections.sort(itemList.items, new ItemNameUComparator());
                break;
        }

        //  検索
        itemList.items = SearchWordHelper.filterByTitle(item.searchWord, itemList.items);

        // The header is a copy of the request, so setting the status leaves the caller's item
        // unchanged.
        if (hasError) {
            itemList.item.status = 404;
        }

        return itemList;
    }
}
