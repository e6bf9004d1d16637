package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import net.r401.android.UserAgent.worker.Cache;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Author;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SiteType;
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

    private static Item work(ListType type, String code, String name) {
        Item item = new Item(type);
        item.title = code;
        item.link = name;
        item.imageUrl = "作者";
        return item;
    }

    private static ArrayList<String> names(ItemList list) {
        ArrayList<String> names = new ArrayList<>();
        for (Item item : list.items) names.add(item.link);
        return names;
    }

    @Test
    public void markedWorkIsListedInItsSlotOnly() {
        db.updateItemMark(work(ListType.NAROU_SERIES, "n0001mk", "しるしの作品"), ListType.MARK2);
        assertTrue(names(new DataManager(context).loadItemList(new Item(ListType.MARK2))).contains("しるしの作品"));
        assertFalse(names(new DataManager(context).loadItemList(new Item(ListType.MARK1))).contains("しるしの作品"));
    }

    @Test
    public void readChaptersAreListedInHistoryWithPages() {
        for (int i = 1; i <= 60; i++) {
            Item chapter = work(ListType.NAROU_ARCHIVE, "" + i, "履歴話" + i);
            chapter.coverUrl = "n0002hs";
            chapter.checked = true;
            db.markAccessed(chapter);
        }
        Item file = work(ListType.FILE, "/dl/n0002hs/0061.txt", "履歴話61");
        file.checked = true;
        db.markAccessed(file);
        Item recent = new Item(ListType.RECENT);
        recent.note = "履歴話";
        ItemList list = new DataManager(context).loadItemList(recent);
        assertEquals(61, list.items.size());
        assertEquals(2, (int) list.item.rateMax);
    }

    @Test
    public void blockedAuthorIsFilteredOutOfASiteList() throws Exception {
        Item limit = new Item(ListType.HAMELN_ARCHIVES);
        String html = "";
        for (String[] w : new String[][]{{"11", "9101", "消える作品"}, {"22", "9102", "残る作品"}}) {
            html += "<div class=section3><div class=blo_title_base><a href='https://syosetu.org/novel/" + w[0]
                    + "/'><b>" + w[2] + "</b></a></div><div class=blo_title_sak><a href='/user/" + w[1] + "/'>作者"
                    + w[1] + "</a></div><div class=blo_date>2024/01/02 10:00</div></div>\n";
        }
        new Cache(context, URLMaker.syosetuSearchUrl(limit)).write(html);
        Author author = new Author();
        author.name = "9101";
        author.url = "作者9101";
        author.site = SiteType.HAMELN;
        db.saveAuthor(author);

        ItemList list = new DataManager(context).loadItemList(limit);
        assertEquals("[残る作品]", names(list).toString());
        assertEquals(1, list.count);
    }

    @Test
    public void savedQueueIsReadBack() {
        Queue queue = new Queue("キューの作品", QueueType.DOWNLOAD_ARCHIVES, 42, ListType.NAROU_SERIES.getCode(), "/dl/n0003qu");
        int id = db.saveQueue(queue);
        Queue back = db.getQueue(id);
        assertEquals(id, back.sequence);
        assertEquals("キューの作品", back.target);
        assertEquals(QueueType.DOWNLOAD_ARCHIVES, back.type);
        assertEquals(QueueStatus.WAITING, back.status);
        assertEquals(42, back.mode);
        assertEquals(ListType.NAROU_SERIES.getCode(), back.step);
        assertEquals("/dl/n0003qu", back.itemId);
    }
}
