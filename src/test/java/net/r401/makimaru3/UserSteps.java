package net.r401.makimaru3;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.r401.makimaru3.adapter.model.ToolbarItem;
import net.r401.makimaru3.data.model.Item;
import net.r401.makimaru3.data.model.ListType;
import net.r401.makimaru3.fragment.index.IndexFragment;

/**
 * What a user does in the app for the job tests: MainActivity as Robolectric hosts it, after a
 * first launch whose notice is closed, with the lists coming from the site stand-in.
 */
class UserSteps {
    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<MainActivity> controller;
    MainActivity activity;

    UserSteps() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.closeOverlay();
        waitFor(() -> !loading());
    }

    /** Picks the list from the toolbar spinner. */
    void open(ListType type) {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ToolbarItem) spinner.getItemAtPosition(i)).item.listType == type) spinner.setSelection(i);
        }
        waitFor(() -> current().listType == type && !loading());
    }

    /** A work's first tap shows its note, the second opens its table of contents. */
    void openWork(int row) {
        tap(row);
        tap(row);
    }

    List<String> spinner() {
        Spinner spinner = activity.findViewById(R.id.toolbar_spinner);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) labels.add(((ToolbarItem) spinner.getItemAtPosition(i)).label);
        return labels;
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

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Item row : rows()) titles.add(row.link);
        return titles;
    }

    View row(int row) {
        return list().getChildAt(list().getHeaderViewsCount() + row);
    }

    void tap(int row) {
        shadowOf(list()).performItemClick(list().getHeaderViewsCount() + row);
        waitFor(() -> !loading());
    }

    void longPress(int row) {
        ListView list = list();
        int position = list.getHeaderViewsCount() + row;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> !loading());
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (T) fragments.get(fragments.size() - 1);
    }

    PreferenceFragmentCompat settings() {
        shadowOf(activity).clickMenuItem(R.id.menu_main_settings);
        return top();
    }

    /** Picks a value in a list setting's dialog, or types it into a text setting's. */
    static void choose(PreferenceFragmentCompat screen, String key, String value) {
        DialogPreference preference = screen.findPreference(key);
        if (!preference.callChangeListener(value)) return;
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
        else ((EditTextPreference) preference).setText(value);
    }

    /** The positive button of the dialog shown. */
    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    void back() {
        activity.onBackPressed();
        waitFor(() -> !loading());
    }

    boolean shows(String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    boolean loading() {
        return activity.findViewById(R.id.main_progress).getVisibility() == View.VISIBLE;
    }

    private IndexFragment index() {
        return (IndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.index_container);
    }

    private ListView list() {
        return index().requireView().findViewById(R.id.list);
    }

    /** Lets the loaders' background threads work and runs what they post to the main thread. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
