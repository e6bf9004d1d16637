/*
 * Launches the app and checks two things it shows without any user step: a notification when the
 * update feed lists a newer version than the installed one, and an inline ad view in the list's
 * ads container.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.imobile.sdkads.android.ImobileInlineView;

/**
 * The app's update check against the update feed, and the inline ad of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void newerVersionInTheFeedPostsANotification() {
        MainActivity activity = UserSteps.launch().activity;
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The feed is read off the main thread, so waitFor polls until the notification manager
        // holds one.
        UserSteps.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title is the app name followed by the feed's version.
        assertEquals(activity.getString(R.string.app_name) + " 3.1", shadowOf(notification).getContentTitle());
        // The page the notification opens is the data of its content intent's saved intent.
        assertEquals("https://updates.example/app",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void listShowsTheInlineAd() {
        ViewGroup ads = UserSteps.launch().index().requireView().findViewById(R.id.ads);
        assertEquals(1, ads.getChildCount());
        // The ad view sits one level down, inside the ads container's only child.
        assertTrue(((ViewGroup) ads.getChildAt(0)).getChildAt(0) instanceof ImobileInlineView);
    }
}
