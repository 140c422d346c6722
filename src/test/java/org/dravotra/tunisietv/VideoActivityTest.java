package org.dravotra.tunisietv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsTheUriAndOnBackDeletesTheUserAndReturnsToTheList() throws Exception {
        StubServers.start();
        String username = AppHelper.generateRandomCode(), password = AppHelper.generateRandomCode();
        AppHelper.registerUser(RuntimeEnvironment.getApplication(), username, password,
                RuntimeEnvironment.getApplication().getString(R.string.add_user));
        String uri = RuntimeEnvironment.getApplication().getString(R.string.stream_uri)
                + "/live/" + username + "/" + password + "/1.ts";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("uri", uri).putExtra("a", username).putExtra("b", password);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        assertEquals("play " + uri, ShadowLog.getLogsForTag("LibVLC").get(0).msg);

        video.onBackPressed();
        assertEquals(ListActivity.class.getName(),
                shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
        assertEquals(403, StubServers.awaitPlaylistStatus(403, username, password));
    }
}
