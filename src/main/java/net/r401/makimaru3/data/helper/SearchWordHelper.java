/*
 * Splits a search string on whitespace into words to keep and words marked with a leading "-" to
 * exclude, returning each group as a space-joined string. It also filters items by a word.
 */
package net.r401.makimaru3.data.helper;

import java.util.ArrayList;

import net.r401.makimaru3.data.model.Item;

public class SearchWordHelper {

    //単語を含む項目で絞り込み
    public static ArrayList<Item> filterByTitle(String word, ArrayList<Item> base) {
        ArrayList<Item> out = new ArrayList<>();

        for (Item i: base) {
            if (i.link.contains(word)) {
                out.add(i);
            }
        }
        return out;
    }

    //除外指定単語の抽出
    public static String extractExcludedWords(String raw) {
        // Splitting on single whitespace characters yields empty tokens for repeated spaces. Here
        // those tokens are skipped because they lack "-".
        String[] words = raw.split("\\s");

        String out = "";

        for (String word : words) {
            // "-foo" adds "foo ", so a bare "-" adds just a space.
            if (word.startsWith("-")) {
                out = out.concat(word.substring(1)).concat(" ");
            }
        }
        return out;
    }

    //必須条件単語の抽出
    public static String extractIncludedWords(String raw) {
        String[] words = raw.split("\\s");

        String out = "";

        for (String word : words) {
            if (!word.startsWith("-")) {
                out = out.concat(word);
                // The space is added only once out is non-empty, so leading empty tokens add
                // nothing; the word "a" gives "a ".
                if (!out.isEmpty()) out = out.concat(" ");
            }
        }
        return out;
    }
}
