/*
 * Exports marked items, and optionally the read history, to a JSON file and imports such a file
 * back into the database. The file holds an object with a "mark" array, a "history" array and a
 * version number, and each entry stores one Item under short keys, read back under the same keys.
 * Order types pass through orderTypeToString on the way out and stringToOrderType on the way in.
 * List types travel as their integer code. Both directions use the path given to the constructor
 * and turn I/O and JSON errors into a false result.
 */
package net.r401.makimaru3.mark;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import net.r401.android.common.Logger;
import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ItemList;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.OrderType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSONベースのバックアップ
public class BackupV3 {
    protected static final String TAG = BackupV3.class.getSimpleName();
    private final Context context;
    /**
     * One path serves both directions: exportBackup writes it and importBackup reads it.
     */
    private final String filePath;

    public BackupV3(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    /**
     * An empty key is written as NORMAL's key, so "aorder" from this method is never empty.
     */
    private String orderTypeToString(OrderType orderType) {
        String orderTypeStr = orderType.getKey();
        if (orderTypeStr.isEmpty()) orderTypeStr = OrderType.NORMAL.getKey();
        return orderTypeStr;
    }

    private OrderType stringToOrderType(String orderTypeStr) {
        // The literal "NORMAL" and the empty string both map to NORMAL without going through
        // fromKey; any other text is left to fromKey.
        if (orderTypeStr.equals("NORMAL") || orderTypeStr.isEmpty()) {
            return OrderType.NORMAL;
        } else {
            return OrderType.fromKey(orderTypeStr);
        }
    }

    public boolean exportBackup(boolean containsHistory) {

        DatabaseHelper db = DatabaseHelper.getInstance(context);

        ItemList items = db.getMarkedItems();
        ItemList historyItem = new ItemList();
        // Without history this list stays empty and "history" is written as an empty array, so the
        // key is always present for importBackup.
        if (containsHistory) {
            historyItem = db.getReadItems();
        }

        JSONObject bookJSON = new JSONObject();

        // <保存ファイル定義>
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonHistory = new JSONArray();
        try {

            for (Item item : items.items) {
                JSONObject jsonItem = new JSONObject();

                // Keys differ from field names: "jid" holds itemId, "id" the title and "name" the
                // link, and importBackup reads them back in the same pairing.
                jsonItem.put("jid", item.itemId);
                jsonItem.put("id", item.title);
                jsonItem.put("name", item.link);

                jsonItem.put("date", item.updatedAt);

                // The list type is stored as its integer code and rebuilt with ListType.fromCode
                // on import.
                jsonItem.put("type", item.listType.getCode());

                jsonItem.put("sid", item.seriesId);
                jsonItem.put("sname", item.seriesName);

                jsonItem.put("aid", item.authorId);
                jsonItem.put("aname", item.authorName);

                jsonItem.put("access_date", item.addedAt);

                jsonItem.put("aorder", orderTypeToString(item.orderType));

                jsonItem.put("page", item.page);
                jsonItem.put("mark", item.mark);
                jsonItem.put("read", item.checked);
                jsonItem.put("line", item.line);
                jsonItem.put("search", item.searchWord);

                // The URL is written for every item, but import reads it back only for
                // AOZORA_ARCHIVE, into item.url.
                jsonItem.put("url",  URLMaker.archiveUrl(item));

                jsonArray.put(jsonItem);

            }
            bookJSON.put("mark", jsonArray);

            // History entries carry the same keys as mark entries, so one reading pattern serves
            // both arrays.
            for (Item item : historyItem.items) {
                JSONObject jsonItem = new JSONObject();

                jsonItem.put("jid", item.itemId);
                jsonItem.put("id", item.title);
                jsonItem.put("name", item.link);
                jsonItem.put("date", item.updatedAt);
                jsonItem.put("type", item.listType.getCode());
                jsonItem.put("sid", item.seriesId);
                jsonItem.put("sname", item.seriesName);
                jsonItem.put("aid", item.authorId);
                jsonItem.put("aname", item.authorName);
                jsonItem.put("access_date", item.addedAt);
                jsonItem.put("aorder", orderTypeToString(item.orderType));
                jsonItem.put("aorder", item.orderType.getKey());
                jsonItem.put("page", item.page);
                jsonItem.put("mark", item.mark);
                jsonItem.put("read", item.checked);
                jsonItem.put("line", item.line);
                jsonItem.put("search", item.searchWord);

                jsonItem.put("url",  URLMaker.archiveUrl(item));

                jsonHistory.put(jsonItem);

            }
            bookJSON.put("history", jsonHistory);
            // Version 2 is written here, but importBackup does not read it.
            bookJSON.put("version", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        try {
            File file = new File(filePath);

            // A FileWriter opened on a File replaces any existing contents.
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            PrintWriter printWriter = new PrintWriter(bufferedWriter);

            // The whole document is built in memory and written as one string.
            String json = bookJSON.toString();
            printWriter.write(json);
            // Closing flushes the buffered text to the file. The writer keeps a failed write or
            // flush to itself, so it is asked afterwards.
            printWriter.close();
            if (printWriter.checkError()) return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean importBackup() {

        DatabaseHelper db = DatabaseHelper.getInstance(context);

        try {
            // ファイル読み込み
            File file = new File(filePath);
            // The storage state is only logged; reading goes ahead regardless.
            String storageState = Environment.getExternalStorageState(file);
            Logger.log(TAG, "QQF:" + storageState);
            InputStream inputStream = new FileInputStream(file);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            // The bytes are decoded with the platform's default charset.
            String json = new String(bytes);

            JSONObject jsonObject = new JSONObject(json);

            // getJSONArray throws if "mark" is absent, so such a file fails before anything is
            // saved.
            JSONArray jsonArray = jsonObject.getJSONArray("mark");

            int i;
            for (i = 0; i < jsonArray.length(); ++i) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                Item item = new Item();
                // Each key is read with a throwing getter, so a missing key or one that cannot be
                // converted ends the import at that entry. Entries saved before it stay in the
                // database.
                item.itemId = itemObject.getInt("jid");
                item.title = itemObject.getString("id");
                item.link = itemObject.getString("name");
                item.updatedAt = itemObject.getLong("date");
                item.listType = ListType.fromCode(itemObject.getInt("type"));
                item.seriesId = itemObject.getString("sid");
                item.seriesName = itemObject.getString("sname");
                item.authorId = itemObject.getString("aid");
                item.authorName = itemObject.getString("aname");
                item.addedAt = itemObject.getLong("access_date");
                item.orderType = stringToOrderType(itemObject.getString("aorder"));
                item.page = itemObject.getInt("page");
                item.mark = itemObject.getInt("mark");
                item.checked = itemObject.getBoolean("read");
                item.line = itemObject.getInt("line");
                item.searchWord = itemObject.getString("search");

                // For other list types item.url keeps whatever the new Item holds.
                if (item.listType == ListType.AOZORA_ARCHIVE) item.url = itemObject.getString("url");

                Logger.log(TAG, "NAME:" + item.link);
                // Marked entries go through saveItem with true; history entries below use
                // markAccessed instead.
                db.saveItem(item, true);
            }

            // A file from exportBackup always has "history", even if empty; a file without it
            // fails here after all marks are saved.
            jsonArray = jsonObject.getJSONArray("history");
            for (i = 0; i < jsonArray.length(); ++i) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                Item item = new Item();
                item.itemId = itemObject.getInt("jid");
                item.title = itemObject.getString("id");
                item.link = itemObject.getString("name");
                item.updatedAt = itemObject.getLong("date");
                item.listType = ListType.fromCode(itemObject.getInt("type"));
                item.seriesId = itemObject.getString("sid");
                item.seriesName = itemObject.getString("sname");
                item.authorId = itemObject.getString("aid");
                item.authorName = itemObject.getString("aname");
                item.addedAt = itemObject.getLong("access_date");
                item.orderType = stringToOrderType(itemObject.getString("aorder"));
                item.page = itemObject.getInt("page");
                item.mark = itemObject.getInt("mark");
                item.checked = itemObject.getBoolean("read");
                item.line = itemObject.getInt("line");
                item.searchWord = itemObject.getString("search");

                if (item.listType == ListType.AOZORA_ARCHIVE) item.url = itemObject.getString("url");

                Logger.log(TAG, "NAME:" + item.link);
                db.markAccessed(item);
            }


        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only after both arrays have been processed.
        return true;
    }
}
