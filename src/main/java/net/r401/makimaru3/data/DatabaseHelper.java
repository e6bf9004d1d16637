/*
 * Stores and queries the app's local history in one SQLite database with three tables: cache
 * (browsed items with read state, mark bits, page and line), author, and queue. A single shared
 * instance opens one writable and one readable handle in its constructor, and every method runs
 * its SQL on those handles. Items are looked up by a six-column key built from the Item's own
 * fields. Save methods insert or update, then query again to return the row's jid. Read methods
 * turn cursor rows back into Item, Author or Queue objects by column position.
 */
package net.r401.makimaru3.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.r401.android.common.Logger;
import net.r401.makimaru3.data.model.Author;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;
import net.r401.makimaru3.data.model.OrderType;
import net.r401.makimaru3.data.model.SiteType;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

/**
 * Covers the String.format call in getItemPage, which builds the LIMIT clause without an explicit
 * Locale.
 */
@SuppressLint("DefaultLocale")
public class DatabaseHelper extends SQLiteOpenHelper {
    protected static final String TAG = "DatabaseHelper";
    /**
     * Created on the first getInstance call and reused after that; later calls ignore their
     * Context argument.
     */
    private static DatabaseHelper instance = null;

    /**
     * The readers below fetch cursor values by these positions, so inserting or reordering an
     * entry shifts every getInt/getString index in getReadItems, getItem, findItem, getItemPage,
     * getItems and getMarkedItems. Index 1 ("id") holds Item.title and index 2 ("name") holds
     * Item.link.
     */
    private static final String[] CACHE_COLUMNS = {
            "jid",//0
            "id",//1
            "name",//2
            "type",//3
            "date",//4
            "series_id",//5
            "series_name",//6
            "author_id",//7
            "author_name",//8
            "access_date",//9
            "aorder",//10
            "page",//11
            "mark",//12
            "read",//13
            "line",//14
            "search",//15
            "updated_at",//16
            "url",//17
    };
    /**
     * Positions match the reads in getAuthors and getAuthorIds: 0 is the autoincrement jid, 1 is
     * author.id, 2 is author.name and 3 is the site number.
     */
    private static final String[] AUTHOR_COLUMNS = {
            "jid",//0
            "id",//1
            "name",//2
            "site",//3
    };
    /**
     * date maps to Queue.createdTime, download_cache_jid to Queue.itemId and check_list_type to
     * Queue.listTypeCode. getQueue and getQueues read them by these positions.
     */
    private static final String[] QUEUE_COLUMNS = {
            "id",//0
            "date",//1
            "name",//2
            "type",//3
            "status",//4
            "download_cache_jid",//5
            "check_list_type",//6
            "path",//7
    };
    /**
     * Both handles are opened once in the constructor and never reopened, so every method here
     * shares them for the life of the instance.
     */
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

	public DatabaseHelper(Context context) {
		// Version 21 is the schema level. Opening the database below runs onCreate for a new file,
		// or onUpgrade for an older one, before any query method can be reached.
		super(context, "history2.db", null, 21);
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
	}
	/**
	 * Synchronized so that concurrent first calls cannot build two helpers with separate database
	 * handles.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

    /**
     * id is the table's primary key, so at most one row matches. When none does, the Queue is
     * returned without any column values set, and saveQueue reads its id to choose between insert
     * and update.
     */
    public Queue getQueue(int id) {
        String[] selectionArgs = {String.valueOf(id)};
        Cursor cursor = readableDb.query("queue", QUEUE_COLUMNS, "id = ?", selectionArgs, null, null, "name, id", null);
        boolean hasRow = cursor.moveToFirst();
        Queue queue = new Queue();
        while (hasRow) {
            queue.id = cursor.getInt(0);
            queue.createdTime = cursor.getLong(1);
            queue.name = cursor.getString(2);
            queue.type = QueueType.fromId(cursor.getInt(3));
            queue.status = QueueStatus.fromId(cursor.getInt(4));
            queue.itemId = cursor.getInt(5);
            queue.listTypeCode = cursor.getInt(6);
            queue.path = cursor.getString(7);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return queue;
    }
    public ArrayList<Queue> getQueues() {
        String[] selectionArgs = {};
        // An empty selection means no filter. Rows come newest first, and at most 100 are
        // returned.
        Cursor cursor = readableDb.query("queue", QUEUE_COLUMNS, "", selectionArgs, null, null, " date DESC ", "100");
        boolean hasRow = cursor.moveToFirst();
        ArrayList<Queue> queues = new ArrayList<>();
        while (hasRow) {
            Queue queue = new Queue();
            queue.id = cursor.getInt(0);
            queue.createdTime = cursor.getLong(1);
            queue.name = cursor.getString(2);
            queue.type = QueueType.fromId(cursor.getInt(3));
            queue.status = QueueStatus.fromId(cursor.getInt(4));
            queue.itemId = cursor.getInt(5);
            queue.listTypeCode = cursor.getInt(6);
            queue.path = cursor.getString(7);
            queues.add(queue);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return queues;
    }
    /**
     * Selects read rows whose type passes the two bit tests below. Rows are ordered by access_date
     * ascending, so the longest-unvisited item comes first.
     */
    public ItemList getReadItems() {
        String where = " read = 1 AND type & 63 = 1 AND type & 1984 != 1984";

        String[] selectionArgs = {};
        Cursor cursor = readableDb.query("cache",
                CACHE_COLUMNS, where, selectionArgs, null, null, " access_date ", null);
        boolean hasRow = cursor.moveToFirst();

        ItemList itemList = new ItemList();
        while (hasRow) {
            Item anItem = new Item();

            // itemId takes the jid, title comes from the id column and link from the name column,
            // the same mapping that saveItem writes.
            anItem.itemId = cursor.getInt(0);
            anItem.title = cursor.getString(1);
            anItem.link = cursor.getString(2);
            anItem.listType = ListType.fromCode(cursor.getInt(3));
            anItem.updatedAt = cursor.getLong(4);

            anItem.seriesId = cursor.getString(5);
            anItem.seriesName = cursor.getString(6);
            anItem.authorId = cursor.getString(7);
            anItem.authorName = cursor.getString(8);
            anItem.addedAt = cursor.getLong(9);
            anItem.orderType = OrderType.fromKey(cursor.getString(10));
            anItem.page = cursor.getInt(11);
            anItem.mark = cursor.getInt(12);
            anItem.checked = cursor.getInt(13) == 1;
            anItem.line = cursor.getInt(14);
            anItem.searchWord = cursor.getString(15);
            // Rows written before the url column existed hold NULL there. Readers turn it into "",
            // so url is never null.
            String url = cursor.getString(17);
            if (url == null) url = "";
            anItem.url = url;

            itemList.items.add(anItem);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return itemList;
    }
    /**
     * Returns true when at least one cache row with type 4040 passes the mark filter.
     */
    public boolean hasItems(ListType markType) {
        String where;
        boolean found = false;
        String[] selectionArgs = {};
        // ListType.NULL stands for any mark, so every row with a nonzero mark passes. Other types
        // use the clause MaskMark builds for them.
        if (markType == ListType.NULL) {
            where = " mark != 0 ";
        } else {
            where = MaskMark.describeMark(markType);
        }
        where += " AND type = 4040";
        Cursor cursor = readableDb.query("cache",
                CACHE_COLUMNS, where, selectionArgs, null, null, null, null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            hasRow = cursor.moveToNext();
            // Runs on the first row, so any match at all gives true. The loop only walks the rest
            // of the cursor.
            found = true;
        }
        cursor.close();
        return found;
    }

    /**
     * Deletes by primary key, so a jid with no row changes nothing.
     */
    public void deleteAuthor(int jid) {
        SQLiteStatement m = writableDb.compileStatement("DELETE FROM author WHERE jid = ?");
        m.bindLong(1, jid);
        m.execute();
    }
    /**
     * Deletes queue rows with status below 4 whose date is older than keepDay days. hasActiveQueue
     * counts the same status range.
     */
    public void deleteOldQueues(int keepDay) {
        long now = System.currentTimeMillis();
        // The 24L literal makes the product a long, so large keepDay values do not overflow int.
        // For example, 30 days gives 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        long intervalMillis = keepDay * 24L * 3600L * 1000L;
        long boundary = now - intervalMillis;
        SQLiteStatement m = writableDb.compileStatement("DELETE FROM queue WHERE status < 4 AND date < ?");
        m.bindLong(1, boundary);
        m.execute();
    }

    /**
     * Removes every cache row that is neither read nor marked, whatever its age.
     */
    public void deleteUnmarkedUnread() {
        SQLiteStatement m = writableDb.compileStatement("DELETE FROM cache WHERE read = 0 AND mark = 0;");
        m.execute();
    }
    /**
     * Old read rows are handled by mark state: unmarked ones are deleted and marked ones are kept
     * but reset to unread. A keepDay of 0 puts the boundary at now, which catches every read row.
     */
    public void expireReadItems(int keepDay) {
        long now = System.currentTimeMillis();
        long intervalMillis = keepDay * 24L * 3600L * 1000L;
        long boundary = now - intervalMillis;

        // This delete must run before the UPDATE. If the order were reversed, the unmarked old
        // rows would already have read = 0, fail this WHERE clause, and stay in the table as
        // unread.
        SQLiteStatement s1 = writableDb.compileStatement("DELETE FROM cache WHERE read = 1 AND mark = 0 AND access_date < ?");
        s1.bindLong(1, boundary);
        s1.execute();
        // Only marked rows can still match here, because the delete above removed the unmarked
        // ones with the same boundary.
        s1 = writableDb.compileStatement("UPDATE cache SET read = 0 WHERE read = 1 AND access_date < ?");
        s1.bindLong(1, boundary);
        s1.execute();
    }

    /**
     * Inserts the author when no row has the same site, id and name, otherwise rewrites the
     * matched row. Either way it returns the row's jid.
     */
    public int saveAuthor(Author author) {
        SQLiteStatement m;

        // 0 means no match. SQLite autoincrement keys start at 1, so 0 cannot be a real jid.
        int authorJid = findAuthorJid(author);

        if (authorJid == 0) {
            m = writableDb.compileStatement("INSERT INTO author(site, id, name) VALUES(?,?,?)");
        } else {
            // The lookup matched on site, id and name, so this update writes back the values it
            // matched on and the jid does not change.
            m = writableDb.compileStatement("UPDATE author SET site = ?, id = ?, name = ? WHERE jid = ? ");
            m.bindLong(4, authorJid);
        }
        m.bindLong(1, author.site.getNum());
        // The author's id goes into the id column and its name into the name column.
        // findAuthorJid and getAuthors use the same mapping, so all three must change together.
        m.bindString(2, author.id);
        m.bindString(3, author.name);
        m.execute();

        // Looks the row up again, because INSERT through execute does not return the new key.
        return findAuthorJid(author);
    }

    /**
     * Sets the date column, which readers load into Item.updatedAt. An unknown jid changes
     * nothing.
     */
    public void updateItemDate(int jid, long date) {
        SQLiteStatement s = writableDb.compileStatement("UPDATE cache SET date = ? WHERE jid = ?");
        s.bindLong(1, date);
        s.bindLong(2, jid);
        s.execute();
    }

    /**
     * Upsert keyed by findItemJid. A new row is always inserted. An existing row is rewritten from
     * every field only when setRead is true, and left alone when it is false. setRead is a
     * Boolean, so a null value throws NullPointerException on unboxing, but only when a row
     * already exists.
     */
    public int saveItem(Item anItem, Boolean setRead) {
        SQLiteStatement m;

        int itemJid = findItemJid(anItem);
        if (itemJid == 0) {
            m = writableDb.compileStatement("INSERT INTO cache(id, name, type, date," +
                    " series_id, series_name, author_id, author_name, " +
                    " access_date, aorder, page, mark, read, line," +
                    " search, updated_at, url) " +
                    "VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?)");
        } else {
            if (setRead) {
                m = writableDb.compileStatement("UPDATE cache SET id = ?, name = ?, type = ?, date = ?, " +
                        " series_id = ?, series_name = ?, author_id = ?, author_name = ?, " +
                        " access_date = ?, aorder = ?, " +
                        " page = ?, " +
                        " mark = ?, read = ?, line = ? , " +
                        " search = ?, updated_at = ?, url = ? WHERE jid = ? ");
                m.bindLong(18, itemJid);
            } else {
                // Nothing is written, so updateItemLine uses this branch to make sure a row exists
                // without changing a stored one.
                return itemJid;
            }
        }
        // updated_at is always the write time, never a value from the Item.
        long now = System.currentTimeMillis();
        // Key fields are bound back into the same columns findItemJid searches, so the row found
        // below is the one just written. bindString rejects null, so every string field of the
        // Item must be set.
        m.bindString(1, anItem.title);
        m.bindString(2, anItem.link);
        m.bindLong(3, anItem.listType.getCode());
        m.bindLong(4, anItem.updatedAt);

        m.bindString(5, anItem.seriesId);
        m.bindString(6, anItem.seriesName);
        m.bindString(7, anItem.authorId);
        m.bindString(8, anItem.authorName);
        m.bindLong(9, anItem.addedAt);
        m.bindString(10, anItem.orderType.getKey());
        m.bindLong(11, anItem.page);
        m.bindLong(12, anItem.mark);
        m.bindLong(13, anItem.checked ? 1 : 0);
        m.bindLong(14, anItem.line);
        m.bindString(15, anItem.searchWord);
        m.bindLong(16, now);
        m.bindString(17, anItem.url);
        m.execute();

        // Returns the jid of the row just written or found. After an insert this is the new key.
        return findItemJid(anItem);
    }

    /**
     * Makes sure the row exists without rewriting an existing one, then sets only its line column.
     */
    public void updateItemLine(Item anItem, int line) {
        int itemJid = saveItem(anItem, false);
        SQLiteStatement m = writableDb.compileStatement("UPDATE cache SET line = ? WHERE jid = ?");
        m.bindLong(1, line);
        m.bindLong(2, itemJid);
        m.execute();
    }
    /**
     * Makes sure the row exists, flips the bits for markType in its stored mark, and returns the
     * new mark value.
     */
    public int updateItemMark(Item anItem, ListType markType) {
        int itemJid = findItemJid(anItem);
        if (itemJid == 0) {
            // setRead is true here, but since no row exists this call only inserts.
            itemJid = saveItem(anItem, true);
        }

        // The mark is taken from the stored row, not from anItem, so the toggle applies to what is
        // in the database.
        Item foundItem = findItem(anItem);
        // The bit arithmetic belongs to MaskMark. This method only stores the result and also
        // writes it back into foundItem.
        int mark = MaskMark.toggleMark(markType, foundItem.mark);
        foundItem.mark = mark;

        SQLiteStatement m;
        // authorName is stored in author_name. When it is empty, the stored value is kept rather
        // than blanked. authorName must not be null.
        if (anItem.authorName.isEmpty()) {
            // Also rewrites the name column from anItem.link, so the stored link follows the
            // caller's current value.
            m = writableDb.compileStatement("UPDATE cache SET mark = ?, name = ? WHERE jid = ?");
            m.bindLong(1, foundItem.mark);
            m.bindString(2, anItem.link);
            m.bindLong(3, itemJid);
        } else {
            m = writableDb.compileStatement("UPDATE cache SET mark = ?, name = ?, author_name = ? WHERE jid = ?");
            m.bindLong(1, foundItem.mark);
            m.bindString(2, anItem.link);
            m.bindString(3, anItem.authorName);
            m.bindLong(4, itemJid);
        }
        m.execute();
        return foundItem.mark;
    }
    /**
     * Insert-or-update keyed on queue.id. Both branches stamp date with the current time, so a
     * status change also refreshes the date used by getQueues ordering and deleteOldQueues.
     */
    public int saveQueue(Queue queue) throws SQLiteCantOpenDatabaseException {
        SQLiteStatement m;

        // getQueue returns a Queue without row values when the id has no row, and saveQueue takes
        // its id of 0 as the signal to insert.
        int jid = getQueue(queue.id).id;

        Logger.log(TAG, "SET QUEUE:" + queue.status);
        long now = System.currentTimeMillis();
        if (jid == 0) {
            m = writableDb.compileStatement(
                    "INSERT INTO queue(date, name, type, status, download_cache_jid, check_list_type, path) " +
                            " VALUES(?, ?, ?,  ?, ?, ?,  ?)");
            m.bindLong(1, now);
            m.bindString(2, queue.name);
            m.bindLong(3, queue.type.getId());
            m.bindLong(4, queue.status.getId());
            m.bindLong(5, queue.itemId);
            m.bindLong(6, queue.listTypeCode);
            m.bindString(7, queue.path);

            // The id column is autoincrement and is not bound here. executeInsert returns the new
            // rowid, or -1 if the insert fails, and that value is narrowed to int.
            return (int) m.executeInsert();
        } else {
            m = writableDb.compileStatement(
                    "UPDATE queue SET date = ?, name = ?, type = ?, status = ?, " +
                            " download_cache_jid = ?, check_list_type = ?, path = ? WHERE id = ? ");
            m.bindLong(1, now);
            m.bindString(2, queue.name);
            m.bindLong(3, queue.type.getId());
            m.bindLong(4, queue.status.getId());

            m.bindLong(5, queue.itemId);
            m.bindLong(6, queue.listTypeCode);
            m.bindString(7, queue.path);
            // Keyed on the caller's queue.id, which matched an existing row above, so the id that
            // is returned is the same value.
            m.bindLong(8, queue.id);
            m.execute();

            return jid;
        }
    }

    /**
     * Makes sure the row exists, then sets read from anItem.checked and stamps access_date with
     * now.
     */
    public int markAccessed(Item anItem) {
        int itemJid = findItemJid(anItem);
        if (itemJid == 0) {
            itemJid = saveItem(anItem, true);
        }

        SQLiteStatement m = writableDb.compileStatement("UPDATE cache SET read = ?, access_date = ? WHERE jid = ?");
        m.bindLong(1, anItem.checked ? 1 : 0);//setRead
        m.bindLong(2, System.currentTimeMillis());
        m.bindLong(3, itemJid);
        m.execute();

        Item foundItem = findItem(anItem);
        // itemId is filled from the jid column, so the return value is the row's jid.
        return foundItem.itemId;
    }
    /**
     * Records anItem as just visited. Depending on its list type, it first resets to unread the
     * read rows below it, then upserts the item and sets read, access_date and url. Returns the
     * row's jid.
     */
    public int setRecent(Item anItem) {
        if (anItem.listType == ListType.DIRECTORY) {
            // 本の中身へ
            SQLiteStatement s = writableDb.compileStatement(
                    "UPDATE cache SET read = ?, access_date = ? WHERE id like ? AND type = ? AND read = 1");
            s.bindLong(1, 0);//setRead
            s.bindLong(2, System.currentTimeMillis());
            // Two trailing % wildcards match the same as one. Any % or _ inside the title also act
            // as wildcards and widen the prefix match.
            s.bindString(3, anItem.title + "%%");
            s.bindLong(4, ListType.FILE.getCode());
            s.execute();

        } else if (anItem.listType.getSegment().equals(ListType.SERIES.getSegment())) {
            // 作者へ
            ListType archiveType = anItem.listType.getArchiveType();

            SQLiteStatement s = writableDb.compileStatement(
                    "UPDATE cache SET read = ?, access_date = ? WHERE series_id = ? AND type = ? AND read = 1");
            s.bindLong(1, 0);//setRead
            s.bindLong(2, System.currentTimeMillis());
            s.bindString(3, anItem.seriesId);
            s.bindLong(4, archiveType.getCode());
            s.execute();
        }

        // A full upsert, so an existing row is overwritten from every field of anItem before the
        // visit stamp below.
        int itemJid = saveItem(anItem, true);
        SQLiteStatement m = writableDb.compileStatement("UPDATE cache SET read = ?, access_date = ?, url = ? WHERE jid = ?");
        m.bindLong(1, anItem.checked ? 1 : 0);//setRead
        m.bindLong(2, System.currentTimeMillis());
        m.bindString(3, anItem.url);
        m.bindLong(4, itemJid);
        m.execute();

        Item foundItem = findItem(anItem);
        Logger.log(TAG, "setRecent:" + foundItem.addedAt);

        return foundItem.itemId;
    }

    /**
     * status > 3 is the complement of hasActiveQueue's status < 4 for integer statuses. The cursor
     * is closed right after the first-row check, because only existence matters.
     */
    public boolean hasFinishedQueue() {
        String[] selectionArgs = {};
        Cursor cursor = readableDb.query("queue", QUEUE_COLUMNS, "status > 3", selectionArgs, null, null, null, null);
        boolean hasRow = cursor.moveToFirst();
        cursor.close();

        if (hasRow) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the id column, which saveAuthor fills from author.id. The set drops duplicates. An
     * exception caught below yields an empty or partial set.
     */
    public Set<String> getAuthorIds(int site) throws SQLiteCantOpenDatabaseException {
        Set<String> result = new HashSet<>();

        String[] selectionArgs = {String.valueOf(site)};
        try {
            // An empty orderBy adds no ordering, which does not matter because the results go into
            // a HashSet.
            Cursor cursor = readableDb.query("author", AUTHOR_COLUMNS, "site = ?", selectionArgs, null, null, "", null);

            boolean hasRow = cursor.moveToFirst();
            while (hasRow) {
                result.add(cursor.getString(1));
                hasRow = cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteCantOpenDatabaseException|IllegalArgumentException e) {
            // do nothing
        }
        return result;
    }

    /**
     * Checks whether any queue row has a status below 4, the same range deleteOldQueues deletes
     * from.
     */
    public boolean hasActiveQueue() {
        String[] selectionArgs = {};
        Cursor cursor = readableDb.query("queue", QUEUE_COLUMNS, "status < 4", selectionArgs, null, null, null, null);
        boolean hasRow = cursor.moveToFirst();
        cursor.close();

        if (hasRow) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Exact match on site, id and name. The first matching jid is returned, or 0 when nothing
     * matches. saveAuthor relies on that 0.
     */
    public int findAuthorJid(Author author) {

        // author.id and author.name must be non-null to serve as selection arguments.
        String[] selectionArgs = {String.valueOf(author.site.getNum()), author.id, author.name};
        Cursor cursor = readableDb.query("author", AUTHOR_COLUMNS, "site = ? AND id = ? AND name = ?", selectionArgs, null, null, "site, name, id", null);

        if (cursor.moveToFirst()) {
            int authorJid = cursor.getInt(0);
            cursor.close();
            return authorJid;
        }
        cursor.close();
        return 0;
    }
    public ArrayList<Author> getAuthors() {
        ArrayList<Author> authors = new ArrayList<>();
        String[] selectionArgs = {};
        // Returns every author, ordered by site, then name, then id.
        Cursor cursor = readableDb.query("author", AUTHOR_COLUMNS, "", selectionArgs, null, null, "site, name, id", null);
        boolean hasRow = cursor.moveToFirst();
        while (hasRow) {
            Author author = new Author();
            author.jid = cursor.getInt(0);
            author.id = cursor.getString(1);
            author.name = cursor.getString(2);
            author.site = SiteType.fromNum(cursor.getInt(3));
            authors.add(author);

            hasRow = cursor.moveToNext();
        }
        cursor.close();

        return authors;
    }
    /**
     * Loads the cache row with this jid. When the jid has no row, a new Item without any column
     * values is returned.
     */
    public Item getItem(int itemJid) {
        String[] selectionArgs = {String.valueOf(itemJid)};
        Cursor cursor = readableDb.query("cache", CACHE_COLUMNS, "jid = ?", selectionArgs, null, null, null);
        boolean hasRow = cursor.moveToFirst();
        Item outItem = new Item();
        if (hasRow) {
            outItem.itemId = cursor.getInt(0);
            outItem.title = cursor.getString(1);
            outItem.link = cursor.getString(2);
            outItem.listType = ListType.fromCode(cursor.getInt(3));
            outItem.updatedAt = cursor.getLong(4);

            outItem.seriesId = cursor.getString(5);
            outItem.seriesName = cursor.getString(6);
            outItem.authorId = cursor.getString(7);
            outItem.authorName = cursor.getString(8);
            outItem.addedAt = cursor.getLong(9);
            outItem.orderType = OrderType.fromKey(cursor.getString(10));

            outItem.page = cursor.getInt(11);
            outItem.mark = cursor.getInt(12);
            outItem.checked = cursor.getInt(13) == 1;
            outItem.line = cursor.getInt(14);
            outItem.searchWord = cursor.getString(15);

            String url = cursor.getString(17);
            if (url == null) url = "";
            outItem.url = url;
        }
        cursor.close();
        return outItem;
    }
    /**
     * Uses the same six-column key as findItemJid and loads the first matching row. Callers first
     * make sure the row exists, so the returned Item reflects the stored values, including ones
     * that differ from anItem.
     */
    public Item findItem(Item anItem) {
        String[] selectionArgs = {
                anItem.title, anItem.listType.getCodeString(), anItem.seriesId,
                anItem.orderType.getKey(), anItem.searchWord, String.valueOf(anItem.page)};

        Cursor cursor = readableDb.query("cache", CACHE_COLUMNS,
                "id = ? AND type = ? AND series_id = ? AND aorder = ? AND search = ? AND page = ?",
                selectionArgs, null, null, null);
        boolean hasRow = cursor.moveToFirst();

        Item outItem = new Item();

        if (hasRow) {
            outItem.itemId = cursor.getInt(0);
            outItem.title = cursor.getString(1);
            outItem.link = cursor.getString(2);
            outItem.listType = ListType.fromCode(cursor.getInt(3));
            outItem.updatedAt = cursor.getLong(4);

            outItem.seriesId = cursor.getString(5);
            outItem.seriesName = cursor.getString(6);
            outItem.authorId = cursor.getString(7);
            outItem.authorName = cursor.getString(8);
            outItem.addedAt = cursor.getLong(9);
            outItem.orderType = OrderType.fromKey(cursor.getString(10));
            outItem.page = cursor.getInt(11);
            outItem.mark = cursor.getInt(12);
            outItem.checked = cursor.getInt(13) == 1;
            outItem.line = cursor.getInt(14);
            outItem.searchWord = cursor.getString(15);

            String url = cursor.getString(17);
            if (url == null) url = "";
            outItem.url = url;
        }

        while (hasRow) {
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        return outItem;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        Logger.log(TAG, "CreateDB 1");
        // url is part of the table from the start, so a database created at version 21 never needs
        // the ALTER in onUpgrade.
        db.execSQL("CREATE TABLE cache(jid INTEGER primary key autoincrement, " +
                " id TEXT, name TEXT, type INTEGER, date INTEGER, " +
                " series_id TEXT, series_name TEXT, " +
                " author_id TEXT, author_name TEXT, " +
                " access_date INTEGER, " +
                " aorder TEXT, page INTEGER, " +
                " mark INTEGER, " +
                " read INTEGER, line INTEGER, search TEXT, updated_at INTEGER, url TEXT)");
        Logger.log(TAG, "CreateDB 2");
        db.execSQL("CREATE TABLE author(jid INTEGER primary key autoincrement, site INTEGER, id TEXT, name TEXT)");
        Logger.log(TAG, "CreateDB 3");
        // Queue date holds milliseconds from System.currentTimeMillis, which is compared as a
        // number in deleteOldQueues.
        db.execSQL("CREATE TABLE queue(id INTEGER PRIMARY KEY AUTOINCREMENT, date LONG, name TEXT, type INTEGER, status INTEGER, " +
                "download_cache_jid INTEGER, check_list_type INTEGER, path TEXT) ");
    }
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Logger.log(TAG, "UpdateDB");
        // Only one step exists: adding url when moving from any older version to exactly 21. The
        // step runs only when the target version equals 21, and other tables are left unchanged.
        if (oldVersion < 21 && newVersion == 21) {
            db.execSQL("ALTER TABLE cache ADD url TEXT");
        }
	}

    /**
     * A cache row is identified by id, type, series_id, aorder, search and page, filled from id,
     * listType, seriesId, orderType, searchWord and page. findItem uses the same key, and the first
     * match wins. Every key field must be non-null, because null selection arguments are rejected.
     */
    public int findItemJid(Item anItem) {
        // Any null key field makes the query throw. searchWord and seriesId in particular must be
        // empty strings rather than null.
        String[] selectionArgs = {
                anItem.title, anItem.listType.getCodeString(), anItem.seriesId,
                anItem.orderType.getKey(), anItem.searchWord, String.valueOf(anItem.page)};

        Cursor cursor = readableDb.query("cache", CACHE_COLUMNS,
                "id = ? AND type = ? AND series_id = ? AND aorder = ? AND search = ? AND page = ?",
                selectionArgs, null, null, null);
        boolean hasRow = cursor.moveToFirst();

        if (hasRow) {
            int jid = cursor.getInt(0);
            cursor.close();
            return jid;
        }

        cursor.close();
        return 0;
    }

    /**
     * Returns one page of rows for anItem's list type, search word and order, and sets maxPage on
     * anItem itself through itemList.item. page must be 1 or more, because page 0 gives a negative
     * offset.
     */
    public ItemList getItemPage(Item anItem) {
        String[] whereArgs = {};
        String where;
        // RECENT uses a fixed read-and-type filter. Every other type uses its mark clause.
        // countPages builds the same WHERE, and both must stay in step for maxPage to match the
        // rows shown.
        if (anItem.listType != ListType.RECENT) {
            where = MaskMark.describeMark(anItem.listType);
        } else {
            where = " read = 1 AND ((type & 63 = 1 AND type & 1984 != 1984) OR (type = 4041))";
        }

        // searchWord is used as a LIKE substring filter, where "%" or "_" act as wildcards. An empty
        // searchWord adds no filter, and searchWord must not be null.
        if (!anItem.searchWord.isEmpty()) {
            where += " AND name like ? ";
            whereArgs = new String[]{"%" + anItem.searchWord + "%"};
        }
        String order;
        // The name column holds Item.link, so the name orders sort by link. Any orderType without
        // a case here, NAME_ASC among them, falls back to ascending name.
        switch (anItem.orderType) {
            case DATE_DESC:
                order = " access_date DESC";
                break;
            case DATE_ASC:
                order = " access_date ";
                break;
            case NAME_DESC:
                order = " name DESC";
                break;
            case PDATE_ASC:
                order = " date ";
                break;
            case PDATE_DESC:
                order = " date DESC";
                break;
            default:
                order = " name ";
                break;
        }
        // 60 rows per page; one extra row is fetched
        int first = (anItem.page - 1) * 60;
        // Page numbers in page are 1-based at 60 rows each. Page 3 gives offset 120 and LIMIT
        // "120, 61", which returns rows 121 to 181 in the chosen order.
        int max = 61;

        // first and max are ints, so the default Locale does not change the digits in normal use.
        String limit = String.format("%s, %s", first, max);
        Cursor cursor = readableDb.query("cache", CACHE_COLUMNS, where, whereArgs,
                null, null, order, limit);
        boolean hasRow = cursor.moveToFirst();

        // Create result from cursor
        ItemList itemList = new ItemList();

        // The returned list keeps the request Item, so the maxPage set below is also visible on
        // the caller's anItem.
        itemList.item = anItem;
        while (hasRow) {
            Item outItem = new Item();
            outItem.itemId = cursor.getInt(0);
            outItem.title = cursor.getString(1);
            outItem.link = cursor.getString(2);
            outItem.listType = ListType.fromCode(cursor.getInt(3));
            outItem.updatedAt = cursor.getLong(4);

            outItem.seriesId = cursor.getString(5);
            outItem.seriesName = cursor.getString(6);
            outItem.authorId = cursor.getString(7);
            outItem.authorName = cursor.getString(8);
            outItem.addedAt = cursor.getLong(9);
            outItem.orderType = OrderType.fromKey(cursor.getString(10));
            outItem.page = cursor.getInt(11);
            outItem.mark = cursor.getInt(12);
            outItem.checked = cursor.getInt(13) == 1;
            outItem.line = cursor.getInt(14);
            outItem.searchWord = cursor.getString(15);

            String url = cursor.getString(17);
            if (url == null) url = "";
            outItem.url = url;

            itemList.items.add(outItem);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        // maxPage is the total page count for the same filter, at 60 rows per page.
        itemList.item.maxPage = countPages(anItem);

        return itemList;
    }

    /**
     * Returns all rows that pass the mark filter and the type exclusions, with no paging. A failed
     * open or a bad query is swallowed and yields the items read so far.
     */
    public ItemList getItems(ListType markType) throws SQLiteCantOpenDatabaseException {
        String where;
        String[] selectionArgs = {};
        // ListType.NULL means any nonzero mark, the same convention as hasItems.
        if (markType == ListType.NULL) {
            where = " mark != 0 ";
        } else {
            where = MaskMark.describeMark(markType);
        }
        where += " AND type & 63 != 1 AND (type < 4033 OR type > 4039) ";

        ItemList itemList = new ItemList();
        itemList.item = new Item();
        itemList.item.listType = markType;
        try {
            Cursor cursor = readableDb.query("cache",
                    CACHE_COLUMNS, where, selectionArgs, null, null, null, null);
            boolean hasRow = cursor.moveToFirst();

            while (hasRow) {
                Item anItem = new Item();

                anItem.itemId = cursor.getInt(0);
                anItem.title = cursor.getString(1);
                anItem.link = cursor.getString(2);
                anItem.listType = ListType.fromCode(cursor.getInt(3));
                anItem.updatedAt = cursor.getLong(4);

                anItem.seriesId = cursor.getString(5);
                anItem.seriesName = cursor.getString(6);
                anItem.authorId = cursor.getString(7);
                anItem.authorName = cursor.getString(8);
                anItem.addedAt = cursor.getLong(9);
                anItem.orderType = OrderType.fromKey(cursor.getString(10));
                anItem.page = cursor.getInt(11);

                anItem.mark = cursor.getInt(12);
                anItem.checked = cursor.getInt(13) == 1;
                anItem.line = cursor.getInt(14);
                anItem.searchWord = cursor.getString(15);

                String url = cursor.getString(17);
                if (url == null) url = "";
                anItem.url = url;

                // FILE rows are dropped after the query, so they never reach the result even when
                // the SQL filter lets them through.
                if (anItem.listType != ListType.FILE) {
                    itemList.items.add(anItem);
                }

                hasRow = cursor.moveToNext();
            }
            cursor.close();
            // maxPage is set only when the query loop finishes. When an exception is caught, it
            // keeps whatever value a new Item holds.
            itemList.item.maxPage = 1;
        } catch (SQLiteCantOpenDatabaseException|IllegalArgumentException e) {
            // do nothing
        }
        return itemList;
    }
    /**
     * Every row with any mark bit set, in no set order, returned as a single page.
     */
    public ItemList getMarkedItems() {
        String where = " mark != 0 ";
        String[] selectionArgs = {};

        Cursor cursor = readableDb.query("cache", CACHE_COLUMNS, where, selectionArgs, null, null, null, null);
        boolean hasRow = cursor.moveToFirst();

        ItemList itemList = new ItemList();
        itemList.item = new Item();
        while (hasRow) {
            Item anItem = new Item();
            anItem.itemId = cursor.getInt(0);
            anItem.title = cursor.getString(1);
            anItem.link = cursor.getString(2);
            anItem.listType = ListType.fromCode(cursor.getInt(3));
            anItem.updatedAt = cursor.getLong(4);

            anItem.seriesId = cursor.getString(5);
            anItem.seriesName = cursor.getString(6);
            anItem.authorId = cursor.getString(7);
            anItem.authorName = cursor.getString(8);
            anItem.addedAt = cursor.getLong(9);
            anItem.orderType = OrderType.fromKey(cursor.getString(10));
            anItem.page = cursor.getInt(11);

            anItem.mark = cursor.getInt(12);
            anItem.checked = cursor.getInt(13) == 1;
            anItem.line = cursor.getInt(14);
            anItem.searchWord = cursor.getString(15);

            String url = cursor.getString(17);
            if (url == null) url = "";
            anItem.url = url;


            itemList.items.add(anItem);
            hasRow = cursor.moveToNext();
        }
        cursor.close();
        itemList.item.maxPage = 1;
        return itemList;
    }

    /**
     * Counts the rows matching the same filter as getItemPage and divides by 60, rounding up. Zero
     * rows give 0 pages.
     */
    public int countPages(Item anItem) {
        String where;
        String[] whereArgs = {};
        if (anItem.listType != ListType.RECENT) {
            where = MaskMark.describeMark(anItem.listType);
        } else {
            where = " read = 1 AND ((type & 63 = 1 AND type & 1984 != 1984) OR (type = 4041))";
        }
        if (!anItem.searchWord.isEmpty()) {
            where += " AND name like ? ";
            whereArgs = new String[]{"%" + anItem.searchWord + "%"};
        }
        // The division is by 60.0, so it is floating point before ceil. For example, 121 rows give
        // 2.016, which rounds up to 3 pages, and 120 rows give exactly 2.
        return (int) Math.ceil(DatabaseUtils.queryNumEntries(readableDb, "cache", where, whereArgs) / 60.0);
    }
}
