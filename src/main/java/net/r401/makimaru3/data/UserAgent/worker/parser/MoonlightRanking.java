/*
 * Turns a Moonlight ranking page into a paged list of works. parse names the list after the
 * ranking heading, then walks every ranking row, counting rows for absolute rank and page count.
 * It builds Items only for rows inside the requested page, with PagingHelper supplying the page
 * size and page count. Each kept row gets its title, author, synopsis, keywords, update time,
 * status and episode count.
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
import org.jsoup.select.Elements;

public class MoonlightRanking extends ItemParser {

    public MoonlightRanking(Context context) {
        super(context);
    }

    @Override
    public ItemParser parse() {
        itemList.item.link = ParserHelper.elementsText(document.select("h3.h3_rank"));
        itemList.item.listType = ListType.MOONLIGHT_RANKING;

        // 文章をリストに変換する
        ArrayList<Item> items = new ArrayList<>();
        int count = 0;
        int rank = 0;
        for (Element element : document.select("ul.ranking")) {
            // rank counts every row, including skipped ones, so the field holds the absolute ranking
            // position.
            rank++;
            count++;
            // ページング対象外
            if ((itemList.item.page - 1) * PagingHelper.largePageSize() >= count) {
                continue;
            }
            if (itemList.item.page * PagingHelper.largePageSize() < count) {
                continue;
            }

            // The work id is the last path segment of the title link's href. An empty id skips the
            // row after it has been counted.
            final String work_id = ParserHelper.extractPathSegment(ParserHelper.hrefOf(element.select("li.title>a")));
            if (work_id.isEmpty()){
                continue;
            }
            final Item item = new Item();

            item.title = item.seriesId = work_id;
            item.seriesName = item.link = ParserHelper.elementsText(element.select("li.title>a"));

            Elements author = element.select("ul.ranking>li:eq(1)");
            if (author != null) {
                // Removes 作者： and then one leading and one trailing space, so " 作者：名前 " becomes
                // "名前".
                item.authorName = author.text().replace("作者：", "").replaceAll("^ | $", "");
            }
            item.summary = ParserHelper.elementsText(element.select("li.ex"));
            item.tags = ParserHelper.joinTexts(element.select("li.keyword a"));
            // label is set only when at least one keyword link was found.
            if (!item.tags.isEmpty()) {
                item.label = "キーワード: " + item.tags;
            }
            Elements date = element.select("li.date");
            if (date != null) {
                // Allows spaces before the month, day, hour and minute parts, and expects two
                // digits for each, ending in 時.
                item.updatedAt = ParserHelper.parseDateTime("([0-9][0-9][0-9][0-9])年 *([01][0-9])月 *([0123][0-9])日 *([012][0-9])時 *([0-9][0-9])", date.text());
            }
            final String status = ParserHelper.elementsText(element.select("ul.ranking>li:eq(2)"));
            // 短編 maps to the archive list type, while 連載中 and 完結済 map to the series type. Other
            // texts leave the Item defaults.
            if (status.contains("連載中")) {
                item.setListType(ListType.MOONLIGHT_SERIES);
                item.seriesType = SeriesType.RENSAICHU;
            } else if (status.contains("完結済")) {
                item.setListType(ListType.MOONLIGHT_SERIES);
                item.seriesType = SeriesType.KANKETU;
            } else if (status.contains("短編")) {
                item.setListType(ListType.MOONLIGHT_ARCHIVE);
                item.seriesType = SeriesType.TANPEN;
            }
            // episodeCount reads the comma-grouped digits after 全 in the status entry.
            item.episodeCount = ParserHelper.parseCountFromElements("全([0-9,]+)", element.select("ul.ranking>li:eq(2)"));
            item.rank = rank;

            items.add(item);
            maxDate = (item.updatedAt > maxDate) ? item.updatedAt : maxDate;
        }

        itemList.items = items;
        // The page count comes from every row counted, including rows outside the window or
        // without an id.
        itemList.item.maxPage = PagingHelper.pageCountPer100(count);

        return this;
    }

}
