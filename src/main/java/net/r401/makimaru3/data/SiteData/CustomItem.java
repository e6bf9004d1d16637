package net.r401.makimaru3.data.SiteData;

import android.content.Context;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;

/**
 * リストアイテムのデータに対して特殊事項を処理するやつ
 */
public class CustomItem {
    /**
     * caseによっては特殊処理が必要になるのでここで処理して帰す
     */
    public static Item normalizeItem(Item item, Context context) {
        switch (item.listType) {
            case HAMELN_ARCHIVES:
                //作者名を除去する
                if (!item.label.isEmpty()) {
                    item.label = "";
                }
                break;
            // These author cases have no break and fall through, so all five share the
            // AKATSUKI_AUTHOR handling below.
            case PIXIV_TAG:
                //Pixiv Tagビューの特殊処理
            case PIXIV_AUTHOR:
                //Pixiv Authorビューの特殊処理
            case KAKUYOMU_AUTHOR:
                //カクヨム作者ビューの特殊処理
            case ALPHAPOLIS_AUTHOR:
            case AKATSUKI_AUTHOR:
                // A non-empty searchWord makes the method return a new ARCHIVES item for the same site,
                // holding only the site label and the searchWord. The input item is dropped.
                if (!item.searchWord.isEmpty()) {
                    //URLがセットされているので、Allビューのアイテムとして転記する
                    Item newItem = new Item(ListType.withSiteCode(item.listType.getSiteCode(), ListType.ARCHIVES));
                    newItem.link = item.listType.getSiteLabel(context);
                    newItem.searchWord = item.searchWord;
                    return newItem;
                }
                break;
            default:
                break;
        }
        // In all other cases the caller gets back the same instance, changed in place for Hameln.
        return item;
    }
}
