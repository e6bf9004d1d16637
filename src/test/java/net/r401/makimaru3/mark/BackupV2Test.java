/*
 * Writes a tab-separated backup into the cache directory, restores it through BackupV2, then reads
 * the mark lists back with DataManager to see where each record landed. restore() reports with its
 * boolean whether the file could be read, and the record from the third kind of site adds nothing.
 */
package net.r401.makimaru3.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupV2Test {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Display titles (Item.link) of the items DataManager loads for that mark slot.
     */
    private List<String> titlesIn(ListType mark) {
        List<String> titles = new ArrayList<>();
        for (Item item : new DataManager(context).loadItemList(new Item(mark)).items) titles.add(item.link);
        return titles;
    }

    @Test
    public void restoresEachSupportedRecordIntoItsMarkSlot() throws Exception {
        File file = new File(context.getCacheDir(), "backup2.txt");
        // Each record has seven tab-separated fields ending in a slot colour; from the assertions,
        // blue lands in MARK2 and red in MARK6.
        Files.write(file.toPath(), String.join("\n",
                "https://ncode.syosetu.com/n1234ab/\thttps://ncode.syosetu.com/n1234ab/\tなろう作品\tあらすじ\t作者A\thttps://mypage.syosetu.com/555/\tblue",
                "https://syosetu.org/novel/42/\thttps://syosetu.org/novel/42/\tハーメルン作品\t\t作者B\thttps://syosetu.org/?mode=user&uid=77\tred",
                "http://www.mai-net.net/bbs/sst/sst.php?act=dump&all=9\t\tArcadia作品\t\t作者C\t0\tgreen").getBytes(StandardCharsets.UTF_8));

        assertTrue(new BackupV2(context, file.getPath()).restore());

        assertEquals(List.of("なろう作品"), titlesIn(ListType.MARK2));
        // The author id is the number that ends the author page address in the record.
        assertEquals("555", new DataManager(context).loadItemList(new Item(ListType.MARK2)).items.get(0).authorId);
        assertEquals(List.of("ハーメルン作品"), titlesIn(ListType.MARK6));
        // The third record adds nothing, so MARK3 stays empty.
        assertTrue(titlesIn(ListType.MARK3).isEmpty());
        Item hameln = new DataManager(context).loadItemList(new Item(ListType.MARK6)).items.get(0);
        assertEquals("77", hameln.authorId);
        // A restored Hameln work is stored as HAMELN_SERIES, the type of a work's own list.
        assertEquals(ListType.HAMELN_SERIES, hameln.listType);
    }

    @Test
    public void missingFileGivesFalse() {
        // A file that does not exist gives false rather than an exception.
        assertFalse(new BackupV2(context, new File(context.getCacheDir(), "none.txt").getPath()).restore());
    }
}
