/*
 * Turns a Kakuyomu work page into its episode list, taking the episodes from the embedded page
 * data rather than the visible HTML. parseEpisodes reads the title and author from the HTML and
 * the synopsis from the raw page source. It then walks the JSON in the __NEXT_DATA__ script in two
 * passes. The first pass indexes every Episode and Chapter entry by key. The second follows the
 * work's table of contents, emitting episodes in reading order with chapter titles prefixed. parse
 * reverses on request and slices 100 episodes per page, while afterParse keeps the whole list.
 */
package net.r401.makimaru3.data.UserAgent.worker.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.makimaru3.data.helper.ParserHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 「カクヨム」小説
 */
public class KakuyomuSeries extends ItemParser {

    public KakuyomuSeries(Context context) {
        super(context);
    }

    /**
     * Returns the episodes in table-of-contents order. On malformed JSON the stack trace is
     * printed and whatever was collected so far is returned.
     */
    private ArrayList<Item> parseEpisodes() {
        itemList.item.link = ParserHelper.elementsText(document.select("h1 a[title]"));
        itemList.item.seriesName = itemList.item.link;
        itemList.item.authorName = ParserHelper.elementsText(document.select("div.WorkAuthorBox_workAuthorBox__3Q7kk a"));
        itemList.item.authorId = ParserHelper.extractHrefGroupFromElements("/([^/]+)$", document.select("div.WorkAuthorBox_workAuthorBox__3Q7kk a"));

        // The synopsis is found by searching the serialized page data in the full page source, not
        // a page element.
        String body_text = document.html();

        // あらすじ
        // The text runs to the first quote that is not escaped; an escaped quote is kept as a quote.
        Pattern pattern_intro = Pattern.compile("\"introduction\":\"((?:[^\"\\\\]|\\\\.)*)\"");
        Matcher matcher_intro = pattern_intro.matcher(body_text);
        if(matcher_intro.find()) {
            // Turns a backslash followed by n into a newline and a backslash followed by a quote
            // into a quote. Other escape sequences stay as written.
            itemList.item.summary = matcher_intro.group(1).replaceAll("\\\\n", "\n").replace("\\\"", "\"");
        }

        final ArrayList<Item> items = new ArrayList<>();

        String json_text = document.select("script#__NEXT_DATA__").html();

        // 目次順に並び替え用のIDテーブル
        HashMap<String, Item> episode_hash = new HashMap<>();
        HashMap<String, String> chapterId_hash = new HashMap<>();

        try {
            JSONObject json = new JSONObject(json_text);

            JSONObject apolloState = json.getJSONObject("props")
                    .getJSONObject("pageProps")
                    .getJSONObject("__APOLLO_STATE__");
            final String workId = json.getJSONObject("query").getString("workId");

            // apolloState keys come in no set order, so this pass only indexes entries by key.
            // Reading order comes from the table of contents below.
            Iterator it = apolloState.keys();

            while(it.hasNext()) {
                String key = (String)it.next();
                if (key.matches("^Episode:.*")) {
                    final JSONObject episode_content = apolloState.getJSONObject(key);

                    final Item item = new Item();
                    item.seriesName = itemList.item.link;
                    // seriesId copies whatever title the list header already holds, since
                    // parseEpisodes does not set it.
                    item.seriesId = itemList.item.title;
                    item.authorId = itemList.item.authorId;
                    item.authorName = itemList.item.authorName;

                    item.setListType(ListType.KAKUYOMU_ARCHIVE);
                    item.title = episode_content.getString("id");
                    item.link = episode_content.getString("title");
                    // publishedAt is read as year-month-day, T, then hour:minute:second, in GMT.
                    item.updatedAt = ParserHelper.parseDateTimeInZone("(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+):(\\d+)", episode_content.getString("publishedAt"), "GMT+0000");

                    episode_hash.put(key, item);
                } else if (key.matches("^Chapter:.*")) {
                    JSONObject episode_content = apolloState.getJSONObject(key);
                    chapterId_hash.put(key, episode_content.getString("title"));
                }
            }

            // 目次順に行全部読み込み
            JSONObject tableOfContents = apolloState.getJSONObject("Work:" + workId);
            JSONArray episodeUnions = tableOfContents.getJSONArray("tableOfContents");

            String superTitle = "";
            String subTitle = "";
            for (int i = 0; i < episodeUnions.length(); i++) {
                final JSONObject episodeUnion = episodeUnions.getJSONObject(i);
                final JSONObject chapter = apolloState.getJSONObject(episodeUnion.getString("__ref"));

                final JSONArray episodes = chapter.getJSONArray("episodeUnions");
                final String _subTitle = chapterId_hash.get("Chapter:" + chapter.getString("id"));
                // A titled chapter with no episodes is a heading level, so its title becomes
                // superTitle. A titled chapter that has episodes sets subTitle instead. Both
                // persist until replaced, so a chapter without a title inherits the last ones.
                if (episodes.length() == 0 && _subTitle != null) {
                    // 外側
                    superTitle = _subTitle;
                } else if (_subTitle != null) {
                    // 内側
                    subTitle = _subTitle;
                }

                for (int j = 0; j < episodes.length(); j++) {
                    final JSONObject ep_pr = episodes.getJSONObject(j);

                    final Item item = episode_hash.get(ep_pr.getString("__ref"));
                    // Episode references that the first pass did not index are skipped.
                    if (item == null) {
                        continue;
                    }

                    if (!superTitle.isEmpty() || !subTitle.isEmpty()) {
                        // For example, superTitle "第一部", subTitle "序章" and link "始まり" give "第一部序章
                        // 始まり", with two spaces before the episode title.
                        item.link = superTitle + subTitle + "  " + item.link;
                    }
                    items.add(item);
                    maxDate = (item.updatedAt > maxDate) ? item.updatedAt : maxDate;
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
        }

        // Set even when the JSON failed, using whatever maxDate holds at that point.
        itemList.item.updatedAt = maxDate;

        return items;
    }

    @Override
    public ItemParser parse() {
        final ArrayList<Item> items = parseEpisodes();

        // ページング
        ArrayList<Item> selectedItems = new ArrayList<>();
        if (itemList.item.orderType == OrderType.REVERSE) {
            Collections.reverse(items);
        }

        int count = 0;
        for (Item item : items) {
            count++;

            // 100 per page, with page starting at 1. Page 2 keeps items 101 to 200. count still
            // runs over every item.
            if ((itemList.item.page - 1) * 100 > count - 1) {
                continue;
            }
            if (itemList.item.page * 100 < count) {
                continue;
            }

            selectedItems.add(item);
        }

        itemList.items = selectedItems;

        // Counts every episode, so 250 episodes give maxPage 3 whichever page was requested, and
        // an empty list gives 0.
        itemList.item.maxPage = (int)Math.ceil(count / 100.0);

        return this;
    }

    @Override
    public ItemParser afterParse() {
        itemList.items = parseEpisodes();
        // Returns every episode, unpaged and unreversed, but maxPage is computed the same way as
        // in parse.
        itemList.item.maxPage = (int)Math.ceil(itemList.items.size() / 100.0);
        return this;
    }

}
