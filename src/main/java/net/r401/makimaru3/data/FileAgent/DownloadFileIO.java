/*
 * Wraps file operations for downloads. The static helpers check, rename, read and delete files by
 * path. An instance holds a folder and a target file and writes text into that target. Most
 * failures end as a boolean result, an empty string or a printed stack trace. Only writeToTarget
 * throws.
 */
package net.r401.makimaru3.data.FileAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DownloadFileIO {
    private File directory, targetFile;

    public DownloadFileIO(String directoryPath, String filePath) {
        this.directory = new File(directoryPath);
        this.targetFile = new File(filePath);
    }
    // ファイルが存在するかどうかを確認するメソッド
    static public boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    // 空ファイルならば削除するメソッド
    static public boolean deleteIfEmpty(String filePath) {
        File file = new File(filePath);
        // A missing file also reports length 0, so it takes this branch too. The result is true
        // only for an existing file that is not empty.
        if (file.length() == 0) { file.delete();return false; }
        return file.exists();
    }

    // ファイルをリネームするメソッド
    static public boolean renameFile(String fileFrom, String fileTo) {
        File file = new File(fileFrom);
        File newFile = new File(fileTo);
        return file.renameTo(newFile);
    }

    // ファイルの中身をテキストで読み込むメソッド
    static public String readFileText(String filePath) {
        try {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line gets "\n" appended, so the text always ends with a newline and any
                // line endings come back as "\n".
                stringBuilder.append(line).append("\n");
            }
            reader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure gives "", the same as an empty file.
            return "";
        }
    }

    // ファイルもしくはdirを再帰的に削除するメソッド
    static public void deleteRecursively(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child.toString());
            }
        }
        // Children are removed first, because a directory that still has entries cannot be
        // deleted.
        file.delete();
    }

    // テキストファイルとして保存するメソッド
    public void writeToTarget(String str) throws IOException {
        // The file's folder is created first.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (targetFile.length() == 0) {
            targetFile.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
            fileOutputStream.write(str.getBytes());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only FileNotFoundException is converted, into a plain IOException with no message.
            // Other write errors pass through as they are.
            throw new IOException();
        }
    }
}
