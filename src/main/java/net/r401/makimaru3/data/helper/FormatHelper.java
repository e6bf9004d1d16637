/*
 * Turns epoch milliseconds into the device's long date plus time text, builds a "page/maxPage"
 * caption for a paged list item, and parses ISO-style timestamp text back into milliseconds. The
 * date formats come from Android's DateFormat helpers, so the output follows the user's locale and
 * 12/24-hour setting.
 */
package net.r401.makimaru3.data.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.r401.makimaru3.R;
import net.r401.makimaru3.data.model.Item;

public class FormatHelper {

    /**
     * Date and time are formatted separately from the same instant and joined with one space.
     */
    public static String formatDateTime(Long ms, Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date d = new Date(ms);
        return dateFormat.format(d) + " " + timeFormat.format(d);
    }

    /**
     * Only exactly 0 counts as never accessed; any other value, negative ones included, is
     * formatted as a date.
     */
    static String formatDateTimeOrUnaccessed(Long ms, Context context) {
        if(ms == 0L) {
            return ("未アクセス");
        } else {
            DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            Date d = new Date(ms);
            return dateFormat.format(d) + " " + timeFormat.format(d);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String formatItemProgress(Item original, Context context) {
        String authorLabel = context.getString(R.string.author_title);
        String searchLabel = context.getString(R.string.menu_search);
        // A maxPage of 0 shows only the link, with no counts.
        if (original.maxPage == 0) {
            return original.link;
        } else if (!original.seriesName.isEmpty()) {
            return String.format("%s %d/%d", original.seriesName, original.page, original.maxPage);
        } else if(!original.authorName.isEmpty()){
            if (original.searchWord.isEmpty()) {
                return String.format("[%s:%s] %d/%d", authorLabel, original.authorName, original.page, original.maxPage);
            } else {
                return String.format("[%s:%s] [%s:%s] %d/%d", authorLabel, original.authorName, searchLabel, original.searchWord, original.page, original.maxPage);
            }
        } else if(!original.label.isEmpty()){
            if (original.searchWord.isEmpty()) {
                return String.format("[%s] %d/%d", original.label, original.page, original.maxPage);
            } else {
                return String.format("[%s] [%s:%s] %d/%d", original.label, searchLabel, original.searchWord, original.page, original.maxPage);
            }
        } else if(!original.searchWord.isEmpty()){
            return String.format("[%s:%s] %d/%d", searchLabel, original.searchWord, original.page, original.maxPage);
        } else {
            return String.format("%s %d/%d", original.link, original.page, original.maxPage);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static Long parseDateTime(String raw){
        // 'T' becomes a space and 'Z' is dropped, then the text is parsed in UTC when it carried
        // 'Z' and in the default time zone otherwise. Null, empty or unparseable input returns the
        // current time.
        if (raw != null && !raw.equals("")) {
            // utc must be read before the replace below removes the 'Z'.
            boolean utc = raw.contains("Z");
            raw = raw.replaceAll("T", " ").replaceAll("Z", "");
            String format = "yyyy-MM-dd HH:mm:ss";
            DateFormat df = new SimpleDateFormat(format);
            if (utc) df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // parse(String) reads from the start and ignores any text after the pattern, so a
                // fraction such as ".123" is dropped.
                return df.parse(raw).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return System.currentTimeMillis();
    }
}
