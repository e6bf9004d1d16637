/*
 * Turns a Midnight ranking page into a paged list of works. parse walks every ranking row,
 * counting them to get each row's absolute rank and the page count. It builds Items only for rows
 * inside the requested page, with PagingHelper supplying the page size and page count. Each kept
 * row gets its title, author, synopsis, keywords, update time, status and episode count.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;

import net.r401.makimaru3.data.helper.PagingHelper;
import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;

import org.jsoup.nodes.Element;

public class MidnightRanking extends ItemParser {

    public MidnightRanking(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        itemList.item.listType = ListType.MIDNIGHT_RANKING;

        // 文章をリストに変換する
        ArrayList<Item> items = new ArrayList<>();
        int count = 0;
        int rank = 0;
        // rank counts every row, including skipped ones, so the field holds the absolute ranking
        // position.
        for (Element element : document.select("div.rankList")) {
            rank++;
            count++;
            // ページング対象外
            if ((itemList.item.page - 1) * PagingHelper.largePageSize() >= count) {
                continue;
            }
            if (itemList.item.page * PagingHelper.largePageSize() < count) {
                continue;
            }

            // The work id is the last path segment of the title link's href. A row with an empty
            // id is skipped but has already been counted.
            final String work_id = ParserHelper.extractPathSegment(ParserHelper.hrefOf(element.select("a.title")));
            if (work_id.isEmpty()){
                continue;
            }
            Item item = new Item();

            item.title = item.seriesId = work_id;
            item.seriesName = item.link = ParserHelper.elementsText(element.select("a.title"));
            // The author is the raw HTML between 作者： and the next <br in the second paragraph.
            item.authorName = ParserHelper.extractHtmlGroup("作者：(.*?)<br", element.select("p:eq(1)"));
            item.summary = ParserHelper.elementsText(element.select("p.ex"));
            // Keywords are the text between "キーワード： " and " 最終更新日". label is set only when
            // some are found.
            item.tags = ParserHelper.extractTextGroup("キーワード： (.*?) 最終更新日", element.select("p"));
            if (!item.tags.isEmpty()) {
                item.label = "キーワード: " + item.tags;
            }
            final String status = ParserHelper.elementsText(element.select("p:eq(3)"));
            // Expects a four-digit year and two-digit month, day, hour and minute, written as
            // year/month/day hour:minute.
            item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])/([01][0-9])/([0123][0-9]) ([012][0-9]):([0-9][0-9])", status);
            // 短編 maps to the archive list type, while 連載中 and 完結済 map to the series type. Other
            // texts leave the Item defaults.
            if (status.contains("連載中")) {
                item.setListType(ListType.MIDNIGHT_SERIES);
                item.seriesType = SeriesType.RENSAICHU;
            } else if (status.contains("完結済")) {
                item.setListType(ListType.MIDNIGHT_SERIES);
                item.seriesType = SeriesType.KANKETU;
            } else if (status.contains("短編")) {
                item.setListType(ListType.MIDNIGHT_ARCHIVE);
                item.seriesType = SeriesType.TANPEN;
            }

            // episodeCount reads the comma-grouped digits that follow 全.
            item.episodeCount = ParserHelper.parseCountFromElements("全([0-9,]+)", element.select("p:eq(3)"));
            item.rank = rank;

            items.add(item);
            maxDate = (item.updatedAt > maxDate) ? item.updatedAt : maxDate;
        }

        itemList.items = items;
        // The page count comes from every row counted, including rows skipped by the window or for
        // an empty id.
        itemList.item.maxPage = PagingHelper.pageCountPer100(count);

        return this;
    }

}
