package net.r401.makimaru3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;

import net.r401.makimaru3.data.DatabaseHelper;

/**
 * The app as Robolectric hosts it for each test: installed with a signing certificate as every
 * real install is (not the original one), with its own database and the system's day/night
 * theme, since Robolectric keeps static state such as DatabaseHelper's instance and AppCompat's
 * night mode from one test to the next. Set in robolectric.properties.
 */
public class SignedApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1})};
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        try {
            Field instance = DatabaseHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Set at once rather than cleared, so a load still running from the test before
            // cannot make its own app's database the instance again.
            instance.set(null, new DatabaseHelper(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
