/*
 * Stand-in for AppUpdater (not served by the package registries here), written from
 * ApplicationUpdateChecker's call. start() fetches the JSON feed on OkHttp's own threads:
 *   {"latestVersion":"1.2","latestVersionCode":3,"url":"https://...","releaseNotes":["..."]}
 * and, when latestVersionCode is above the app's versionCode, posts a notification with the
 * given icon, titled with latestVersion, that opens url. A failed fetch or a bad feed shows
 * nothing.
 */
package com.github.javiersantos.appupdater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUpdater {
    private static final String CHANNEL = "app_updater";
    private final Context context;
    private String jsonUrl;
    private int icon;

    public AppUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    /** JSON is the only source this stand-in knows. */
    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        // The argument is ignored in this stub, unlike AppUpdater, which takes the update source
        // from it; here the feed is always read as JSON.
        return this;
    }

    /** NOTIFICATION is the only display this stand-in knows. */
    public AppUpdater setDisplay(Display display) {
        // The argument is ignored in this stub, unlike AppUpdater, which can also show an update
        // as a dialog or a snackbar; here an update is always a notification.
        return this;
    }

    public AppUpdater setUpdateJSON(String jsonUrl) {
        this.jsonUrl = jsonUrl;
        return this;
    }

    public AppUpdater setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public void start() {
        new OkHttpClient().newCall(new Request.Builder().url(jsonUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) notifyIfNewer(new JSONObject(r.body().string()));
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyIfNewer(JSONObject feed) throws JSONException, PackageManager.NameNotFoundException {
        int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        if (feed.getInt("latestVersionCode") <= installed) return;

        List<String> notes = new ArrayList<>();
        JSONArray releaseNotes = feed.optJSONArray("releaseNotes");
        for (int i = 0; releaseNotes != null && i < releaseNotes.length(); i++) notes.add(releaseNotes.getString(i));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Updates", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getString("url")));
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())
                        + " " + feed.getString("latestVersion"))
                .setContentText(TextUtils.join("\n", notes))
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(CHANNEL.hashCode(), notification);
    }
}
