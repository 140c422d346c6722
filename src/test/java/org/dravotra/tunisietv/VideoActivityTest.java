/*
 * Tests VideoActivity with a user it registers itself on the stub panel. It checks that the player
 * starts on the given uri, that the screen survives a stop after the ad, that the user is still
 * registered, and that back returns to ListActivity and deletes the user. It ends by checking that
 * destroy releases the player.
 */
package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsTheUriAndOnBackDeletesTheUserAndReturnsToTheList() throws Exception {
        StubServers.start();
        String username = AppHelper.generateRandomCode(), password = AppHelper.generateRandomCode();
        // The add_user url resource is used, as the lists do, and the request runs in the
        // background.
        AppHelper.registerUser(RuntimeEnvironment.getApplication(), username, password,
                RuntimeEnvironment.getApplication().getString(R.string.add_user));
        // The stream url holds the credentials in its path, so the panel can tell whose stream is
        // asked for.
        String uri = RuntimeEnvironment.getApplication().getString(R.string.stream_uri)
                + "/live/" + username + "/" + password + "/1.ts";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("uri", uri).putExtra("a", username).putExtra("b", password);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();

        // The first LibVLC log line must be the play of exactly this uri.
        assertEquals("play " + uri, ShadowLog.getLogsForTag("LibVLC").get(0).msg);

        // The ad shown at 1000 ms covers the screen; the video goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.pause().stop();
        // A stop after the ad must not finish the screen or delete the user.
        assertFalse(video.isFinishing());
        controller.restart().resume();
        // Waiting for 200 also covers registration still running on the background queue.
        assertEquals(200, StubServers.awaitPlaylistStatus(200, username, password));

        video.onBackPressed();
        assertEquals(ListActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
        // Back deletes the user in the background, so the test waits for the panel's 403.
        assertEquals(403, StubServers.awaitPlaylistStatus(403, username, password));

        controller.pause().stop().destroy();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        // The player's last logged action after destroy must be release.
        assertEquals("release", logs.get(logs.size() - 1).msg);
    }
}
