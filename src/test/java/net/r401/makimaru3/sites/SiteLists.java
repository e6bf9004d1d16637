package net.r401.makimaru3.sites;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.article.model.ArticleData;
import net.r401.makimaru3.data.DataManager;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;

/** Loads lists and chapters from the site stand-in the way the list and reading screens do. */
final class SiteLists {
    static final Context context = RuntimeEnvironment.getApplication();

    static ItemList load(Item item) {
        return new DataManager(context).loadItemList(item);
    }

    static ArticleData read(Item item) {
        return new ArticleManager(context).loadArticle(item);
    }

    /** The work or chapter codes of a list, in its order. */
    static List<String> codes(ItemList list) {
        List<String> codes = new ArrayList<>();
        for (Item item : list.items) codes.add(item.title);
        return codes;
    }

    static Item find(ItemList list, String code) {
        for (Item item : list.items) if (item.title.equals(code)) return item;
        throw new AssertionError(code + " not in " + codes(list));
    }

    /** Another page of a loaded list, as the list screen's page buttons ask for it. */
    static Item page(ItemList list, int page) {
        Item item = list.item.copyReset();
        item.page = page;
        item.line = 0;
        return item;
    }

    /** A search on the list shown, as the search box asks for it. */
    static Item search(ItemList list, String word) {
        Item item = list.item.copyReset();
        item.searchWord = word;
        item.page = 1;
        return item;
    }

    /** The author's works, as the context menu's author entry opens them. */
    static Item author(Item work) {
        Item item = new Item();
        item.setListType(ListType.withSiteCode(work.listType.getSiteCode(), ListType.AUTHOR));
        item.title = item.authorId = work.authorId;
        item.link = item.authorName = work.authorName;
        return item;
    }
}
