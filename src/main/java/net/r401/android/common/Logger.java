/*
 * log accepts a tag and a message, and its body is empty.
 */
package net.r401.android.common;

public final class Logger {

    public static void log(String tag, String message) {
    }
}
