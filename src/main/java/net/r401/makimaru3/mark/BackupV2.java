package net.r401.makimaru3.mark;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.r401.makimaru3.data.DatabaseHelper;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.data.model.MaskMark;

import org.json.JSONException;
import org.json.JSONObject;

// 旧バージョンのバックアップ
public class BackupV2 {
    /**
     * Older backup file: one record per line, seven tab-separated fields in the order url, sid,
     * title, s, a, aid, mark, where mark is a colour name (blue, green, purple, orange, red).
     * Each record becomes an Item through V2URLConverter and is saved as BackupV3 saves marks;
     * records of unsupported pages are skipped.
     */
    private static final String[] FIELDS = {"url", "sid", "title", "s", "a", "aid", "mark"};
    private final Context context;
    private final String filePath;

    public BackupV2(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public boolean restore() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                String[] values = line.split("\t", -1);
                if (values.length != FIELDS.length) return false;
                JSONObject record = new JSONObject();
                for (int i = 0; i < FIELDS.length - 1; i++) record.put(FIELDS[i], values[i]);
                record.put("mark", MaskMark.toggleMark(V2URLConverter.listTypeForMark(values[6]), 0));

                Item item = V2URLConverter.parse(record);
                if (item.listType != ListType.NULL) db.saveItem(item, true);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
