/*
 * Builds the download folder path and file path for an item under the app's Downloads folder. The
 * constructor fixes the folder path once, from the mode and the item's sanitized series, author
 * and site label. getFilePath then appends a file name chosen by siteType, which is derived from
 * the item's listType. initPath must run before siteFileName, because it is what sets siteType.
 */
package net.r401.makimaru3.data.FileAgent;

import android.content.Context;
import android.os.Environment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.r401.android.common.Emoji;
import net.r401.makimaru3.R;
import net.r401.makimaru3.data.SiteData.URLMaker;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.SiteType;

public class PathFormat {
    private String path;
    private SiteType siteType;
    private Context context;
    private int mode;
    private String basePath;

    public PathFormat(Context context, int mode, Item item) {
        this.context = context;
        this.mode = mode;
        this.basePath = PathFormat.getDownloadBasePath(context);
        initPath(item);
    }

    /**
     * Reads siteType, which initPath sets. Site types not listed here use the archive naming.
     */
    private String siteFileName(Item item) {
        switch (siteType) {
            case PIXIV:
                return URLMaker.longPaddedFileName(item);
            case KAKUYOMU:
                return URLMaker.workFileName(item);
            case ARCADIA:
                return URLMaker.paddedFileName(item);
            case ALPHAPOLIS:
                return URLMaker.titleFileName(item);
            case AKATSUKI:
                return URLMaker.textFileName(item);
            case AOZORA:
                return URLMaker.episodeFileName(item);
            default:
                return URLMaker.archiveFileName(item);
        }
    }

    static public String getDownloadBasePath(Context context) {
        return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getPath() + "/" + context.getString(R.string.app_name_short);
    }

    /**
     * Names longer than 240 bytes in the default charset are cut to 76 characters. When the name
     * contains "_txt", that text is removed before cutting and put back at the end. For example, a
     * 300-byte name containing "_txt" becomes 76 characters plus "_txt", which is 80 characters.
     */
    private String sanitizeName(String name) {
        int strLength = name.getBytes().length;
        if (strLength > 240) {
            if (name.contains("_txt")) {
                name = name.replace("_txt", "").substring(0, 76) + "_txt";
            } else {
                name = name.substring(0, 76);
            }
        }
        // After emoji are stripped, each of , . : ; < > " * ? / | \, the yen sign and control
        // characters becomes "_". For example, "a/b.c" becomes "a_b_c".
        String emojiStr = Emoji.stripEmoji(name);
        String patternStr = "[,.:;<>\"\\*\\?/\\|\\\\\u00a5\\p{Cntrl}]";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(emojiStr);
        if (matcher.find()) {
            emojiStr = matcher.replaceAll("_");
        }
        return emojiStr;
    }

    private void initPath(Item item) {
        // siteType is null only on the first call, so the path is computed once.
        if (siteType != null) {
            return;
        }
        siteType = SiteType.fromNum(item.listType.getSiteCode());
        StringBuilder str = new StringBuilder();
        str.append(basePath);
        String seriesName = sanitizeName(item.seriesName);
        String authorName = sanitizeName(item.authorName);
        // All three parts are sanitized, so a "/" inside a name cannot add an extra folder level.
        String siteLabel = sanitizeName(item.listType.getSiteLabel(context));
        // Mode 1 gives base/authorName/seriesName, 2 gives base/siteLabel/seriesName, 3 gives
        // base/siteLabel/authorName/seriesName, and anything else gives base/seriesName.
        switch (this.mode) {
            case 1:
                str.append("/");
                str.append(authorName);
                str.append("/");
                break;
            case 2:
                str.append("/");
                str.append(siteLabel);
                str.append("/");
                break;
            case 3:
                str.append("/");
                str.append(siteLabel);
                str.append("/");
                str.append(authorName);
                str.append("/");
                break;
            default:
                str.append("/");
                break;
        }
        str.append(seriesName);
        this.path = str.toString();
    }

    public String getDirectoryPath() {
        return this.path;
    }

    /**
     * Appends the site-specific name from siteFileName, sanitized like the path parts.
     */
    public String getFilePath(Item item) {
        return this.path + "/" + sanitizeName(siteFileName(item));
    }
}
