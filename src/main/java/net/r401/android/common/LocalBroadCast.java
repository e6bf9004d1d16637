/*
 * Wraps LocalBroadcastManager so that an integer status sent with sendStatus reaches receivers
 * registered under the same action, all inside this process. Sender and receiver must use the same
 * action, and receivers read the number under the same extra key. The one-argument constructor
 * uses "LB_NAME" and "LB_STATUS".
 */
package net.r401.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadCast {

    private String action = "LB_NAME";
    private String extraKey = "LB_STATUS";
    private Context context = null;

    public LocalBroadCast(Context context) {
        this.context = context;
    }

    public LocalBroadCast(Context context, String action, String extraKey) {
        this.action = action;
        this.extraKey = extraKey;
        this.context = context;
    }

    public void sendStatus(int num) {

        Intent localIntent = new Intent(this.action)
                .putExtra(this.extraKey, num);

        // getInstance returns one manager per application, so instances built from different
        // contexts still reach each other.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(localIntent);
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // The filter matches on the action alone, so a receiver gets every status sent with it.
        manager.registerReceiver(receiver, new IntentFilter(this.action));
    }

    /**
     * Pass the same receiver instance that was given to registerReceiver.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.unregisterReceiver(receiver);
    }
}
