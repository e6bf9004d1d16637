/*
 * Saves the stack trace of an uncaught exception in private preferences under the key "sp_trace"
 * so it can be sent on the next launch, then forwards the exception to the handler that was the
 * default when this object was created.
 */
package net.r401.android.activity;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured in the constructor, so the app's default handling still runs after the trace is
     * saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public CustomUncaughtExceptionHandler(Context context) {
        this.context = context;

        // 既存のハンドラを取得
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        // Throwableをテキストとして取得します。
        StringWriter error = new StringWriter();
        ex.printStackTrace(new PrintWriter(error));
        String errorReport = error.toString();

        // 次回起動時に送信できるようにスタックトレースを保存します。
        if (!errorReport.contains("IllegalStateException") && !errorReport.contains("RuntimeException") && !errorReport.equals("null")) {
            SharedPreferences prefs = context.getSharedPreferences("sp_trace", Context.MODE_PRIVATE);
            // apply() hands the write off asynchronously instead of blocking the crashing thread.
            prefs.edit().putString("sp_trace", errorReport).apply();
        }

        // 既存のハンドラを呼び出します。
        defaultHandler.uncaughtException(t, ex);
    }
}
