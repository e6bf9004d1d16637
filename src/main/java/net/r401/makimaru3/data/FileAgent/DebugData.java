/*
 * Writes debug text to files in a folder under the public Downloads directory, named by an app
 * string resource. saveDebugData builds the folder path, turns the given path into a single file
 * name, creates the folder if it is missing, then calls writeFile. A write failure is printed and
 * swallowed, so callers never see an exception.
 */
package net.r401.makimaru3.data.FileAgent;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.r401.makimaru3.R;

public class DebugData {

    private static String getDebugDirectory(Context context) {
        return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + context.getString(R.string.app_name_debug);
    }

    private static String sanitizeFileName(String str) {
        str = str.replaceAll("/", "_");
        // Slashes become "_" so the name stays inside the folder, and ':', '?' and '&' become "-".
        // For example, "a/b?c&d" becomes "a_b-c-d".
        return str.replaceAll("[:\\?&]", "-");
    }

    static public void saveDebugData(Context context, String path, String str) {
        String basePath = getDebugDirectory(context);
        String filePath = basePath + "/" + sanitizeFileName(path);

        File directory = new File(basePath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            writeFile(filePath, str);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(String path, String str) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            fileOutputStream.write(str.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }
}
