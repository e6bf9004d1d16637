/*
 * Checks the crash report round trip: a launch installs the app's uncaught-exception handler,
 * crash throws on a worker thread so that handler records the trace, and a later launch shows the
 * fragment tagged error_dialog, whose positive button starts a mail with the trace in its text.
 * Setup swaps the process-wide default handler for a no-op before any launch and puts the old one
 * back afterwards, so the crash handed on does not end the run.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A crash is kept by the app's uncaught-exception handler, and the next launch offers to mail it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * The default handler found before the run, restored in restoreHandler so the no-op does not
     * outlast this class.
     */
    private Thread.UncaughtExceptionHandler before;

    /** The platform's own handler, which the app's hands each crash on to, ends the process. */
    @Before
    public void platformHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void crashTraceIsOfferedByMailOnceOnTheNextLaunch() throws Exception {
        UserSteps.launch();
        crash(new IllegalArgumentException("章の番号がありません"));

        // The second launch stands for the next start and shows the offer for the trace recorded
        // above.
        MainActivity next = UserSteps.launch().activity;
        ((AlertDialog) errorDialog(next).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted so the mail intent is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalArgumentException: 章の番号がありません"));

        // A third launch finds nothing to offer, so a trace is offered only once.
        assertNull(errorDialog(UserSteps.launch().activity));
    }

    /** Turning the device while the offer shows rebuilds the dialog, which still mails the trace. */
    @Test
    public void crashTraceIsStillMailedAfterTheOfferIsRecreated() throws Exception {
        UserSteps.launch();
        crash(new IllegalArgumentException("章の番号がありません"));

        // recreate rebuilds the activity as a rotation would; get returns the new instance, whose
        // fragment manager holds the restored dialog.
        MainActivity next = UserSteps.launch().controller.recreate().get();
        ((AlertDialog) errorDialog(next).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalArgumentException: 章の番号がありません"));
    }

    /** Traces naming an IllegalStateException or a RuntimeException are not kept. */
    @Test
    public void stateErrorsAreNotOffered() throws Exception {
        UserSteps.launch();
        crash(new IllegalStateException("画面がありません"));
        // The relaunch after an IllegalStateException shows no offer.
        assertNull(errorDialog(UserSteps.launch().activity));
    }

    /**
     * Throwing on its own thread makes the exception reach the default uncaught handler instead of
     * failing the caller; join returns only after that handler has run.
     */
    private static void crash(RuntimeException error) throws InterruptedException {
        Thread worker = new Thread(() -> {
            throw error;
        });
        worker.start();
        worker.join();
    }

    private static DialogFragment errorDialog(MainActivity activity) {
        // Null when no offer is showing, which the assertNull checks rely on.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error_dialog");
    }
}
