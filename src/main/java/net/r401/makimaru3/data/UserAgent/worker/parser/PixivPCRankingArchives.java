/*
 * Reads a ranking page's HTML into items, one per div.novel-contents. A novel with a series link
 * becomes a series entry keyed by the series id, and any other novel becomes an archive entry
 * keyed by its own id. The page count is fixed at 2. The presence of a.ui-button is recorded and
 * later shown through status in getItemList. When flag is set, the highest-id entry is looked up
 * through ArticleManager to get the list's update time.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.article.ArticleManager;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PixivPCRankingArchives extends ItemParser {
    /**
     * Set by parse when the page has an a.ui-button. getItemList then reports status 8403.
     */
    private boolean hasNextPage = false;

    public PixivPCRankingArchives(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        Item archiveItem = new Item();
        ArrayList<Item> items = new ArrayList<>();
        Elements archiveElms = document.select("div.novel-contents");
        for(Element elm : archiveElms) {
            Elements titleElms = elm.select("h1 a");
            if(titleElms == null) {
                continue;
            }
            Item tmpArchiveItem = new Item();
            // The novel id is the digits captured from id=... in the title link's href; for
            // example, "...?id=12345" gives "12345".
            tmpArchiveItem.title = ParserHelper.extractHrefGroupFromElements("id=([0-9]+)", titleElms);
            Elements seriesElms = elm.select("a.series-title");
            // The condition assigns seriesId as a side effect. When the id is "0", the else branch
            // runs with seriesId already set to "0".
            if(seriesElms != null
                    && !seriesElms.text().isEmpty()
                    // 0だとシリーズではない
                    && !(tmpArchiveItem.seriesId = ParserHelper.extractHrefGroupFromElements(
                            "/novel/series/([0-9]+)", seriesElms)
            ).equals("0")) {
                // In the series case the key becomes the series id. Every novel from the same
                // series in the ranking then has the same title.
                tmpArchiveItem.link = titleElms.text();
                tmpArchiveItem.seriesName = seriesElms.text();
                tmpArchiveItem.seriesId = ParserHelper.extractHrefGroupFromElements(
                        "/novel/series/([0-9]+)", seriesElms);
                tmpArchiveItem.setListType(ListType.PIXIV_SERIES);
                tmpArchiveItem.seriesType = SeriesType.RENSAI;
                tmpArchiveItem.title = tmpArchiveItem.seriesId;
            } else {
                tmpArchiveItem.link = titleElms.text();
                tmpArchiveItem.setListType(ListType.PIXIV_ARCHIVE);
                tmpArchiveItem.seriesType = SeriesType.TANPEN;
                tmpArchiveItem.seriesName = "00_pixiv";
            }

            Elements authorElms = elm.select("a.user");
            if(authorElms != null) {
                // The author id comes from the data-user_id attribute of the a.user link, and the
                // name from its text.
                tmpArchiveItem.authorId = authorElms.attr("data-user_id");
                tmpArchiveItem.authorName = authorElms.text();
            }
            Elements tagsElms = elm.select("ul.tags>li>a");
            if(tagsElms != null) {
                // Each tag is preceded by a space, so with tags a and b the field reads "タグ:  a
                // b". With no tag links it is just the prefix.
                tmpArchiveItem.tags = "タグ: ";
                for(Element telm : tagsElms) {
                    tmpArchiveItem.tags += " "+telm.text();
                }
            }
            tmpArchiveItem.summary = elm.select("p.novel-caption").text();
            // The pattern captures the digits and commas before 文字. When there is no match the
            // line is left out of the summary.
            String tmpStr = ParserHelper.extractTextGroup("([0-9,]+)文字", elm.select("div.chars"));
            if(!tmpStr.isEmpty())
            tmpArchiveItem.summary += String.format("\n\n文字数: %s", tmpStr);
            tmpStr = elm.select("a.bookmark-count").text();
            // The bookmark line is added only when the bookmark text is non-empty.
            if(!tmpStr.isEmpty())
            tmpArchiveItem.summary += String.format("\nお気に入り: %s", tmpStr);

            // IDが最大のものを代表として保持する
            // Ids are compared as numbers, so "10" ranks above "9".
            if(ParserHelper.isIdBelow(archiveItem.title, tmpArchiveItem.title)) {
                archiveItem = tmpArchiveItem;
            }
            items.add(tmpArchiveItem);
        }

        this.itemList.items = items;
        // Any ranking list reports exactly two pages, whatever the page contains.
        this.itemList.item.maxPage = 2;

        if(document.select("a.ui-button").size() > 0) {
            hasNextPage = true;
        }

        // 最終更新日時を設定
        if(this.flag) {
            // The lookup is blocking and runs only when flag is set. Otherwise updatedAt keeps the
            // value it had before parse.
            ArticleManager mgr = new ArticleManager(context);
            Item tmpItem = archiveItem.copyReset();
            // The copy is given the archive list type before the lookup. The update time comes
            // from that lookup, not from the page.
            tmpItem.setListType(ListType.PIXIV_ARCHIVE);
            this.itemList.item.updatedAt = mgr.fetchArticle(tmpItem);
        }

        return this;
    }

    @Override
    public ItemList getItemList() {
        // Status 8403 is set on each call once parse has found the a.ui-button. Any status set
        // earlier is then overwritten.
        if(hasNextPage) this.itemList.item.status = 8403;
        return itemList;
    }
}
