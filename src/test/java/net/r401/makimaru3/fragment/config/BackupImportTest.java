package net.r401.makimaru3.fragment.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.r401.makimaru3.MainActivity;
import net.r401.makimaru3.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BackupImportTest {
    @After
    public void resetSchedulers() {
        RxJavaHooks.reset();
    }

    @Test
    public void importRunsInTheBackgroundAndReportsOnTheMainThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigFragment config = ConfigFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, config).commitNow();
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getString(R.string.backup_file3));
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), "{\"mark\":[],\"history\":[],\"version\":2}".getBytes());
        // work handed to the io scheduler waits here until the test runs it
        List<Runnable> io = new ArrayList<>();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io::add));

        config.findPreference("mark_import_button_v3").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(io.isEmpty());
        for (Runnable work : new ArrayList<>(io)) work.run();
        String succeeded = activity.getString(R.string.import_succeed);
        View screen = activity.getWindow().getDecorView();
        assertFalse(shows(screen, succeeded));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen, succeeded));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
