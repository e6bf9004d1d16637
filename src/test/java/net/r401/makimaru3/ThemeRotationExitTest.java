/*
 * Launches MainActivity with theme and rotation preferences, checks how the activity applies them,
 * and times the two Back presses that exit. installed() starts an editor with the current version
 * code as the init version, so no notice covers the activity; each test adds its own keys and
 * commits before UserSteps.launch. Waiting is done by advancing the main looper's clock, not by
 * real sleeping.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import net.r401.android.common.Util;

/**
 * Rotation lock, theme and the two-press exit of MainBaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRotationExitTest {
    /** The app's night mode is process-wide; a new process starts following the system. */
    @Test
    public void darkThemeAndPortraitLockApplyAndTwoBackPressesExit() {
        // Both values are strings, as list settings store them; from the assertions, theme "1"
        // gives night mode and rotation "1" a portrait lock.
        installed().putString(UserConfigParam.SP_THEME_INDEX.name, "1")
                .putString(UserConfigParam.SP_ROTATE_DISPLAY.name, "1").commit();
        MainActivity activity = UserSteps.launch().activity;
        assertTrue(activity.nightMode);
        // The default night mode is process-wide, so this shows the activity set it for the whole
        // app, not only its own flag.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The first press only arms the exit; two seconds on the looper later, the second press
        // still falls inside the window and finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondBackPressAfterThreeSecondsAsksAgain() {
        installed().commit();
        MainActivity activity = UserSteps.launch().activity;
        activity.onBackPressed();
        // Four seconds is past the window, so the second press is handled again as a first press
        // and the activity stays.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /** Following the system, the app is rebuilt in the new theme when the system turns dark. */
    @Test
    public void followSystemThemeRecreatesOnANightModeChange() {
        // Theme "10" follows the system; the starting configuration is day, so nightMode starts
        // false.
        installed().putString(UserConfigParam.SP_THEME_INDEX.name, "10").commit();
        ActivityController<MainActivity> controller = UserSteps.launch().controller;
        MainActivity day = controller.get();
        assertFalse(day.nightMode);

        Configuration night = new Configuration(day.getResources().getConfiguration());
        // The mask clears only the night bits of uiMode, keeping the UI type bits, and then
        // NIGHT_YES is set.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        controller.configurationChange(night);
        ShadowLooper.idleMainLooper();
        // A different instance from the controller shows the activity was recreated rather than
        // updated in place.
        assertNotSame(day, controller.get());
        assertTrue(controller.get().nightMode);
    }

    /** The app as installed and started once before: the notice is not shown again. */
    private static android.content.SharedPreferences.Editor installed() {
        // Storing the running version code as the init version makes the launch look like an
        // earlier start of this same version.
        return UserSteps.prefs().edit().putInt(UserConfigParam.SP1_INIT_VERSION.name,
                Util.getVersionCode(RuntimeEnvironment.getApplication()));
    }
}
