/*
 * Exercises DatabaseHelper and DataManager directly, without any screen: markAccessed records
 * history rows that loadItemList of a RECENT item reads back, filtered by its searchWord, and
 * saveQueue stores a queue that getQueue returns by the id it gave. Both tests share one
 * DatabaseHelper instance for the application context.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.service.model.Queue;
import net.r401.makimaru3.service.model.QueueStatus;
import net.r401.makimaru3.service.model.QueueType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance(context);

    /**
     * title holds the code and link the display name; the history search matches on the name,
     * which every row here contains as 履歴話.
     */
    private static Item work(ListType type, String code, String name) {
        Item item = new Item(type);
        item.title = code;
        item.link = name;
        item.authorName = "作者";
        return item;
    }

    @Test
    public void readChaptersAreListedInHistoryWithPages() {
        // Sixty chapters of one series plus one downloaded file make 61 history rows.
        for (int i = 1; i <= 60; i++) {
            Item chapter = work(ListType.NAROU_ARCHIVE, "" + i, "履歴話" + i);
            chapter.seriesId = "n0002hs";
            chapter.checked = true;
            db.markAccessed(chapter);
        }
        Item file = work(ListType.FILE, "/dl/n0002hs/0061.txt", "履歴話61");
        file.checked = true;
        db.markAccessed(file);
        Item recent = new Item(ListType.RECENT);
        recent.searchWord = "履歴話";
        ItemList list = new DataManager(context).loadItemList(recent);
        assertEquals(61, list.items.size());
        // 61 rows over two pages means a page holds between 31 and 60 rows.
        assertEquals(2, (int) list.item.maxPage);
    }

    @Test
    public void savedQueueIsReadBack() {
        Queue queue = new Queue("キューの作品", QueueType.DOWNLOAD_ARCHIVES, 42, ListType.NAROU_SERIES.getCode(), "/dl/n0003qu");
        int id = db.saveQueue(queue);
        Queue back = db.getQueue(id);
        assertEquals(id, back.id);
        assertEquals("キューの作品", back.name);
        assertEquals(QueueType.DOWNLOAD_ARCHIVES, back.type);
        // No status is passed to the constructor, yet the stored queue reads back as WAITING.
        assertEquals(QueueStatus.WAITING, back.status);
        assertEquals(42, back.itemId);
        assertEquals(ListType.NAROU_SERIES.getCode(), back.listTypeCode);
        assertEquals("/dl/n0003qu", back.path);
    }
}
