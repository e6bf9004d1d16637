package net.r401.android.UserAgent.worker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache class to manage a cached text file.
 */

public class Cache {
    private File file;
    private String key;
    private Context context;

    /**
     * Instantiate a File object where the cache text file will be stored.
     * @param context Application context.
     * @param originKey The key for identifing an entry (eg. URL)
     */
    public Cache(Context context, String originKey) {
        this.context = context;
        // Files are named by the hash, not the raw key, so any key, URLs included, maps to a
        // fixed-length file name.
        this.key = hashKey(originKey);
        this.file = new File(getCacheDirectory(), this.key);
    }

    /**
     * Create a cache directory.
     * @return File object
     */
    private File getCacheDirectory() {
        File dir = new File(this.context.getCacheDir(), "ua_cache");
        if (!dir.isDirectory()){
            dir.mkdir();
        }
        return dir;
    }


    /**
     * Return a hashed String to avoid filename duplicates.
     * @param key the string to be hashed
     * @return a String digested by SHA
     */
    private static String hashKey(String key){
        // getBytes uses the platform default charset, so a key hashes the same only under the same
        // charset.
        byte[] data = key.getBytes();
        try {
            // "SHA" selects SHA-1. Its 20-byte digest becomes 40 hex characters in toHex.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(data);
            byte[] digest = md.digest();
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // On failure every key shares this one name. isFresh deletes it, so it is never served
            // as fresh.
            return "tmpfile";
        }
    }

    /**
     * Convert an array of byte data to a hexadecimal string.
     * @param data the byte array which was calculated as a digest
     * @return hexadecimal string
     */
    private static String toHex(byte[] data){
        StringBuilder sb = new StringBuilder();
        for(byte d:data){
            // Masking drops sign extension: byte -1 gives 255, written "ff" rather than
            // "ffffffff".
            int value = d & 0xFF;
            // Pads single digits so each byte takes two characters, e.g. 5 gives "05".
            if(value < 0x10){
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Clear cache directory.
     * @param days delete files older than n days
     */
    public void clearOlderThan(int days) {
        // The cast comes before the multiply so the product is a long. 30 days is 2,592,000,000
        // ms, which is over the int maximum of 2,147,483,647.
        long expires = System.currentTimeMillis() - ((long)days * 24 * 3600 * 1000);
        for (final File child : getCacheDirectory().listFiles()) {
            // lastModified returns 0 when the time can't be read, and such files are kept.
            if (child.lastModified() != 0 && child.lastModified() < expires) {
                child.delete();
            }
        }
    }

    /**
     * Check if the cache is available
     * @return true if the cache is exists
     */
    public Boolean isCached() {
        if (this.file.exists()) {
            // if the size of file is zero
            if (this.file.length() == 0) {
                // An empty file is removed and reported as a miss, so an empty write is never
                // served.
                this.file.delete();
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Check if there is a fresh cache within the TTL.
     * @param ttl TTL in minutes
     * @return true if the cache is still fresh
     */
    public Boolean isFresh (int ttl) {
        // For example, ttl 10 means only files modified within the last 600,000 ms count as fresh.
        long expires = System.currentTimeMillis() - ttl * 60L * 1000;

        // Destroy temporary file
        if (this.key.equals("tmpfile")) {
            this.file.delete();
        }

        // check if the file is valid within TTL
        if ((this.file.lastModified() != 0)
            && (this.file.lastModified() > expires)) {
            return true;

        // delete if it is older than TTL
        } else if (this.file.lastModified() != 0) {
            // A stale file is removed here, so isCached returns false afterwards.
            this.file.delete();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Read cache data
     * @return cached text
     */
    public String read() {
        try (FileInputStream fis = new FileInputStream(this.file)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                // Every line ends with \n, the last one included, and other line endings become
                // \n.
                builder.append(line).append("\n");
            }
            br.close();
            return builder.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure returns "", the same as empty content.
        return "";
    }

    /**
     * Delete cache data.
     * @return true if the file was deleted
     */
    public boolean delete() {
        return this.file.delete();
    }

    /**
     * Write data on a file.
     * @param data string data
     * @throws IOException any error
     */
    public void write(String data) throws IOException {
        // Delete already existing cache
        this.file.delete();

        try (FileOutputStream fos = new FileOutputStream(this.file)) {

            fos.write(data.getBytes());
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Callers see only a bare IOException. The original exception is printed, not chained.
            throw new IOException();
        }
    }
}
