package net.r401.makimaru3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.fragment.index.IndexFragment;

/**
 * Launches MainActivity as the launcher or a share does and reads what the user sees: the list
 * shown and its rows, once its loader is done.
 */
final class Launch {
    static ActivityController<MainActivity> app(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.main_progress).getVisibility() != View.VISIBLE);
        return controller;
    }

    static MainActivity app() {
        return app(new Intent(Intent.ACTION_MAIN)).get();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static IndexFragment index(MainActivity activity) {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    static ListView list(MainActivity activity) {
        return index(activity).requireView().findViewById(R.id.list);
    }

    static List<Item> rows(MainActivity activity) {
        List<Item> rows = new ArrayList<>();
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Item) rows.add((Item) adapter.getItem(i));
        }
        return rows;
    }

    /** Taps the row that shows this title, and waits for the list or chapter it opens. */
    static void tap(MainActivity activity, String title) {
        int row = 0;
        while (!rows(activity).get(row).link.equals(title)) row++;
        shadowOf(list(activity)).performItemClick(row + list(activity).getHeaderViewsCount());
        waitFor(() -> activity.findViewById(R.id.main_progress).getVisibility() != View.VISIBLE);
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
