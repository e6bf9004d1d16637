package net.r401.makimaru3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.index.IndexFragment;

/**
 * MainActivity as a user drives it: the toolbar spinner, the list screen's buttons and rows, and
 * the notification the services post. Lists load on background threads; each step waits for them.
 */
final class AppScreen {
    static final Application app = RuntimeEnvironment.getApplication();
    final MainActivity activity;

    private AppScreen(MainActivity activity) {
        this.activity = activity;
        settle();
    }

    /** A first launch: the notice of a first install is closed. */
    static AppScreen open() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppScreen screen = new AppScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        screen.activity.closeOverlay();
        return screen;
    }

    /** The app as the tap on notification 1 opens it. */
    static AppScreen fromNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] intents = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntents();
        return new AppScreen(Robolectric.buildActivity(MainActivity.class, intents[intents.length - 1]).setup().get());
    }

    static String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return String.valueOf(shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    AppScreen spinner(ListType type) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ToolbarItem) spinner.getItemAtPosition(i)).item.listType == type) spinner.setSelection(i);
        }
        return settle();
    }

    /** A button of the list screen's bottom toolbar, or of the paging footer. */
    AppScreen tap(int id) {
        View button = index().requireView().findViewById(id);
        (button != null ? button : list().findViewById(id)).performClick();
        return settle();
    }

    AppScreen tapRow(int row) {
        ListView list = list();
        View view = row(row);
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** The row's "more" icon, which opens its context menu. */
    AppScreen more(int row) {
        row(row).findViewById(R.id.item_more).performClick();
        return this;
    }

    /** A row of the context menu or of another overlay. */
    AppScreen menu(int id) {
        activity.findViewById(id).performClick();
        return settle();
    }

    Item current() {
        return index().getCurrentItem();
    }

    List<Item> rows() {
        List<Item> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Item) rows.add((Item) adapter.getItem(i));
        }
        return rows;
    }

    List<String> codes() {
        List<String> codes = new ArrayList<>();
        for (Item item : rows()) codes.add(item.title);
        return codes;
    }

    int rowOf(String code) {
        return codes().indexOf(code);
    }

    String header() {
        return list().getHeaderViewsCount() == 0 ? ""
                : ((TextView) list().findViewById(R.id.series_description)).getText().toString();
    }

    boolean shows(int id) {
        View view = list().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    IndexFragment index() {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    ListView list() {
        return index().requireView().findViewById(R.id.list);
    }

    /** The row's view, scrolled into the list's window first. */
    private View row(int row) {
        ListView list = list();
        int position = row + list.getHeaderViewsCount();
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    AppScreen settle() {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 300 && activity.findViewById(R.id.main_progress).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        return this;
    }
}
