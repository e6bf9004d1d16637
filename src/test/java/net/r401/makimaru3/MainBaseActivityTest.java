/*
 * Turns volume-key scrolling on and off on a launched MainActivity and checks the ring and
 * notification streams' mute state through AudioManager, with notification-policy access granted
 * first through the shadow NotificationManager.
 */
package net.r401.makimaru3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainBaseActivityTest {
    @Test
    public void volumeKeyScrollingMutesTheRingAndUnmutesItWhenOff() {
        MainActivity activity = UserSteps.launch().activity;
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Turning it on mutes both the ring and the notification streams.
        activity.setVolumeButtonScroll(true);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        // Turning it off unmutes the ring stream.
        activity.setVolumeButtonScroll(false);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }
}
