package net.r401.makimaru3.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.r401.makimaru3.R;
import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arcadia (Shift_JIS pages on plain http) through DataManager and ArticleManager, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ArcadiaSiteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ItemList load(Item item) {
        return new DataManager(context).loadItemList(item);
    }

    static List<String> ids(ItemList list) {
        List<String> ids = new ArrayList<>();
        for (Item i : list.items) ids.add(i.title);
        return ids;
    }

    @Test
    public void threadListPagesBoardsAndSearch() {
        Item all = new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia));
        ItemList first = load(all);
        assertEquals(Arrays.asList("30002", "30001"), ids(first));
        assertEquals(2, (int) first.item.rateMax);
        assertEquals("魔法学園の落第生", first.items.get(1).link);
        assertEquals("名無しの書き手", first.items.get(1).imageUrl);
        all.rateMin = 2;
        assertEquals(Arrays.asList("30003"), ids(load(all)));

        // a board from the list of boards: チラシの裏 has its own columns
        Item boards = new Item(ListType.ARCADIA_EXLIST);
        Item tiraura = load(boards).items.get(0);
        ItemList tira = load(tiraura);
        assertEquals(Arrays.asList("30002"), ids(tira));
        assertEquals(2, tira.items.get(0).sequence);

        Item search = new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia));
        search.note = "騎士";
        assertEquals(Arrays.asList("30003"), ids(load(search)));
    }

    @Test
    public void threadPostsAndOnePostWithItsNeighbours() {
        Item thread = load(new Item(ListType.ARCADIA_ARCHIVES, context.getString(R.string.arcadia))).items.get(1);
        ItemList posts = load(thread);
        assertEquals("魔法学園の落第生", posts.item.link);
        assertEquals(Arrays.asList("0", "1", "2"), ids(posts));
        assertEquals("第一話", posts.items.get(1).link);

        ArticleData post = new ArticleManager(context).loadArticle(posts.items.get(1));
        assertTrue(post.body.contains("追試の課題は、火をつけずに蝋燭を灯すことだった。"));
        assertEquals("0", post.prevId);
        assertEquals("2", post.nextId);
    }
}
