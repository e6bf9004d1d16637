package net.r401.android.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public final class Emoji {

    public static String stripEmoji(String text) {

        String stripped = text;
        // BMP外の文字を含む場合はサロゲートペアを取り除く
        if (!Pattern.compile("[\\u0000-\\uFFFF]*").matcher(text).matches()) {
            stripped = "";
            int i = 0;
            while(text.length() > i) {
                if (containsSurrogate(text.substring(i, i+ 1))) {
                    i = i+1;
                } else {
                    stripped += text.charAt(i);
                }
                i++;
            }
        }
        if (stripped.isEmpty()) {
            try {
                stripped = URLEncoder.encode(text, "UTF-8").replaceAll("%", "");
            } catch (UnsupportedEncodingException ignored) {
                return "________________";
            }
        }
        return stripped;
    }

    private static boolean containsSurrogate(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= 0xD800 && text.charAt(i) < 0xE000) {
                return true;
            }
        }
        return false;
    }

}
