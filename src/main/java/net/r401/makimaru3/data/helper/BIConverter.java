/*
 * Fills the title, line1 and line2 display strings of list items from their model fields.
 * convertList is the only public entry point. It reads the list header's listType
 * (list.item.listType) and picks one formatter for the whole list, or one per entry in mark lists,
 * then runs it over list.items. Items are changed in place, and the same list is returned.
 * Formatters read type and site labels through Context and turn timestamps into text with
 * FormatHelper.
 */
package net.r401.makimaru3.data.helper;

import android.content.Context;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.SeriesType;
import net.r401.makimaru3.data.model.SiteType;
import net.r401.makimaru3.data.model.Style;

/**
 * Writes display text into each item's style fields. Branches that skip line1 or line2
 * leave whatever value the item already had.
 */
public class BIConverter {
    /**
     * Sets all three style fields, so nothing from an earlier pass survives. Example: rank 3,
     * seriesType RENSAI and episodeCount 12 give a title of "3 [<label>:全12編] " followed by the
     * link.
     */
    private static void formatArticleStyle(Item item, Context context) {
        // Argument order matters: formatSeriesPrefix takes (index, type, count), so rank is
        // passed as the index and episodeCount as the count.
        item.style.title = String.format("%s%s", formatSeriesPrefix(item.rank, item.seriesType, item.episodeCount, context), item.link);
        // updatedAt goes through formatDateTime, which has no zero case, unlike the "未アクセス"
        // fallback the list formatters use for addedAt.
        item.style.line1 = String.format("作: %s    %s\n公開日: %s",
                item.authorName,
                item.label,
                FormatHelper.formatDateTime(item.updatedAt, context));
        item.style.line2 = item.summary;
    }

    /**
     * Labels an entry by its own listType rather than the list's. Branch order decides the layout:
     * SERIES is tested first and the title/seriesId match second, so an ARCHIVE entry whose title
     * equals its seriesId gets the [短編] layout, not the ARCHIVE one. Only the SERIES, short and
     * ARCHIVE branches set line1, and line2 is never touched here.
     */
    private static void formatListStyle(Item item, Context context) {
        // The base type drives the choice of branch, while the labels below are still read from
        // the full listType.
        ListType t = item.listType.getBaseType();

        if (t == ListType.SERIES) {
            item.style.title = "[連載] " + item.link;
            item.style.line1 = String.format(
                    "作: %s   サイト:%s\nアクセス日: %s",
                    item.authorName,
                    item.listType.getSiteLabel(context),
                    FormatHelper.formatDateTimeOrUnaccessed(item.addedAt, context));

        } else if (!item.title.isEmpty() && item.title.equals(item.seriesId)) {
            // Reached when title is non-empty and equals seriesId, for any non-series type. The
            // empty check keeps two empty fields from counting as a match.
            item.style.title = "[短編] " + item.link;
            item.style.line1 = String.format(
                    "作: %s   サイト:%s\nアクセス日: %s",
                    item.authorName,
                    item.listType.getSiteLabel(context),
                    FormatHelper.formatDateTimeOrUnaccessed(item.addedAt, context));

        } else if (t == ListType.ARCHIVES && !item.searchWord.isEmpty()) {
            // ARCHIVES with a searchWord shows it as a search term. ARCHIVES without one falls
            // through to the default branch.
            item.style.title = String.format("[検索: %s] %s", item.searchWord, item.listType.getSiteLabel(context));

        } else if (t == ListType.TAG || t == ListType.GENRE || t == ListType.AUTHOR) {
            // The type label and the link go inside the brackets, followed by the site label.
            item.style.title = String.format("[%s: %s] %s", item.listType.getLabel(context), item.link, item.listType.getSiteLabel(context));

        } else if (t == ListType.RANKINGS || t == ListType.RANKING || t == ListType.EXLIST) {
            // These types put only the link in brackets, with no type label.
            item.style.title = String.format("[%s] %s", item.link, item.listType.getSiteLabel(context));

        } else if (t == ListType.ARCHIVE) {
            item.style.title = item.link;
            // Only ARCHIVE puts the seriesName on an extra first line.
            item.style.line1 = String.format(
                    "%s\n作: %s   サイト:%s\nアクセス日: %s",
                    item.seriesName,
                    item.authorName,
                    item.listType.getSiteLabel(context),
                    FormatHelper.formatDateTimeOrUnaccessed(item.addedAt, context));

        } else {
            // Uses only the type and site labels, so the item's link does not appear.
            item.style.title = String.format("[%s] %s", item.listType.getLabel(context), item.listType.getSiteLabel(context));
        }

        // Runs after every branch. A page of 0 or 1 appends nothing, and page 3 appends "
        // [3]".
        if(item.page > 1) {
            item.style.title += String.format(" [%s]", item.page);
        }
    }

    /**
     * Used for PIXIV_SERIES lists and sets all three fields.
     */
    private static void formatSimpleStyle(Item item, Context context) {
        item.style.title = item.link;
        item.style.line1 = String.format("%s", item.tags);
        item.style.line2 = item.summary;
    }

    /**
     * Default formatter for PIXIV lists. NULL and TANPEN are tested before searchWord, so a search
     * label appears only for other series types. The NULL and search branches leave line1 as it
     * was, and line2 always gets the summary.
     */
    private static void formatSeriesItemStyle(Item item, Context context) {
        if(item.seriesType == SeriesType.NULL) {
            item.style.title = item.link;

        } else if(item.seriesType == SeriesType.TANPEN) {
            item.style.title = String.format("[%s] %s", item.seriesType.getLabel(context), item.link);
            item.style.line1 = String.format("作: %s\n%s", item.authorName, item.tags);

        } else if (!item.searchWord.isEmpty()) {
            // A searchWord turns the first line into a search label, replacing the link.
            item.style.title = String.format("[検索: %s] %s", item.searchWord, item.listType.getSiteLabel(context));

        } else {
            item.style.title = String.format("[%s] %s", item.seriesType.getLabel(context), item.link);
            // Three lines: series name, author, then tags.
            item.style.line1 = String.format("シリーズ: %s\n作: %s\n%s", item.seriesName, item.authorName, item.tags);
        }

        item.style.line2 = item.summary;
    }

    /**
     * Used for PIXIV_AUTHOR lists. Unlike formatSeriesItemStyle, it has no author line and no
     * search branch, so line1 holds only the tags whenever seriesType is not NULL.
     */
    private static void formatAuthorItemStyle(Item item, Context context) {
        if(item.seriesType == SeriesType.NULL) {
            item.style.title = item.link;

        } else if(item.seriesType == SeriesType.TANPEN) {
            item.style.title = String.format("[%s] %s", item.seriesType.getLabel(context), item.link);
            item.style.line1 = String.format("%s", item.tags);

        } else {
            // The seriesName in brackets goes on its own line above the link.
            item.style.title = String.format("[%s]\n%s", item.seriesName, item.link);
            item.style.line1 = String.format("%s", item.tags);
        }

        item.style.line2 = item.summary;
    }

    /**
     * The count is checked before the index. Worked cases: count 0 with KANKETU gives "[label] ".
     * Count 5 and index 0 give "[label:全5編] ". Index 2 and count 5 give "2 [label:全5編] ". TANPEN
     * never shows the count. Any type outside the four listed returns an empty prefix, so the
     * title starts with the link.
     */
    private static String formatSeriesPrefix(int seriesIndex, SeriesType type, int seriesCount, Context context) {
        if(seriesCount == 0){
            switch (type) {
                case RENSAI:
                case KANKETU:
                case RENSAICHU:
                    return String.format("[%s] ", type.getLabel(context));
                case TANPEN:
                    return String.format("[%s] ", type.getLabel(context));

                default:
                    return "";
            }
        } else if(seriesIndex == 0){
            switch (type) {
                case RENSAI:
                case KANKETU:
                case RENSAICHU:
                    return String.format("[%s:全%s編] ", type.getLabel(context), seriesCount);
                case TANPEN:
                    return String.format("[%s] ", type.getLabel(context));

                default:
                    return "";
            }
        } else {
            switch (type) {
                case RENSAI:
                case KANKETU:
                case RENSAICHU:
                    return String.format("%s [%s:全%s編] ", seriesIndex, type.getLabel(context), seriesCount);
                case TANPEN:
                    return String.format("%s [%s] ", seriesIndex, type.getLabel(context));

                default:
                    return "";
            }
        }
    }

    /**
     * The header's listType is tested in a fixed order: mark lists, then the PIXIV site code, then
     * base types, then site support, with date style as the fallback. The first match wins, so a
     * PIXIV list never reaches the later base-type branches, whatever its base type. The returned
     * list is the argument itself.
     */
    public static ItemList convertList(ItemList list, Context context) {
        ListType t = list.item.listType.getBaseType();

        if(ListType.isMarkList(list.item.listType)) {
            // In mark lists each entry is styled by its own listType. DIRECTORY and FILE entries
            // show a date, other mark or directory entries show only their link, and the rest get
            // the full list layout.
            for (Item item : list.items) {
                if (item.listType == ListType.DIRECTORY || item.listType == ListType.FILE) {
                    applyDateStyle(item, context);
                } else if (item.listType.isMarkOrDirectory()) {
                    applyTitleStyle(item, context);
                } else {
                    formatListStyle(item, context);
                }
            }
        } else if (list.item.listType.getSiteCode() == SiteType.PIXIV.getNum()) {
            // RANKINGS is matched on the base type, while the other PIXIV cases are matched on the
            // exact listType.
            if(t == ListType.RANKINGS) {
                for (Item item : list.items) {
                    applyTitleStyle(item, context);
                }
            } else if (list.item.listType == ListType.PIXIV_EXLIST) {
                for (Item item : list.items) {
                    applySubtitleStyle(item, context);
                }
            } else if (list.item.listType == ListType.PIXIV_SERIES) {
                for (Item item : list.items) {
                    formatSimpleStyle(item, context);
                }
            } else if (list.item.listType == ListType.PIXIV_AUTHOR) {
                for (Item item : list.items) {
                    formatAuthorItemStyle(item, context);
                }
            } else {
                for (Item item : list.items) {
                    formatSeriesItemStyle(item, context);
                }
            }
        } else if (t == ListType.SERIES || list.item.listType == ListType.DIRECTORY) {
            for (Item item : list.items) {
                applyDateStyle(item, context);
            }
        } else if (t == ListType.EXLIST) {
            for (Item item : list.items) {
                applySubtitleStyle(item, context);
            }
        } else if (t == ListType.RANKINGS || t == ListType.AUTHORS) {
            for (Item item : list.items) {
                applyTitleStyle(item, context);
            }
        } else if (ListType.isSiteSupported(list.item.listType)) {
            for (Item item : list.items) {
                formatArticleStyle(item, context);
            }
        } else {
            for (Item item : list.items) {
                applyDateStyle(item, context);
            }
        }

        return list;
    }

    /**
     * Only the title changes; line1 and line2 keep their earlier values.
     */
    private static void applyTitleStyle(Item item, Context context) {
        item.style.title = item.link;
    }

    /**
     * Shows the label in place of the link.
     */
    private static void applySubtitleStyle(Item item, Context context) {
        item.style.title = item.label;
    }

    /**
     * updatedAt is formatted without a zero check, so every entry gets a date line.
     */
    private static void applyDateStyle(Item item, Context context) {
        item.style.title = item.link;
        item.style.line1 = FormatHelper.formatDateTime(item.updatedAt, context);
    }

}
