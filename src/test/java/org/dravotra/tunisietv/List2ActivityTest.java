/*
 * Drives List2Activity under Robolectric against the stub panel started by StubServers. The player
 * is checked through the log lines the LibVLC stub writes under the tag LibVLC: "play <url>" when
 * a channel starts and "release" at the end. One test covers the whole path: opening with no wait
 * on the network, autoplay of the first channel, surviving a stop after the ad, moving by tap and
 * by the next and prev buttons, toggling pause, and releasing the player on destroy.
 */
package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class List2ActivityTest {

    private ListView listView;
    private ImageView pausePlay;

    @Test
    public void playsInlineAndMovesBetweenChannels() throws Exception {
        StubServers.passSplash();
        ActivityController<List2Activity> controller = Robolectric.buildActivity(List2Activity.class);
        // setup has to return in under a second while AsyncTask's queue is held, so the screen
        // must not wait on its network work on the main thread.
        assertTrue(StubServers.millisHeldOnSlowNetwork(() -> {
            controller.setup();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }) < 1000);
        List2Activity list = controller.get();
        listView = list.findViewById(R.id.grid);
        pausePlay = list.findViewById(R.id.pause_play);
        // The playlist arrives from a background task, so the adapter may only be set after the
        // main looper runs again.
        StubServers.awaitAdapter(listView);

        // The first channel starts by itself, and only its row shows the selection marker.
        assertPlaying(0);
        assertEquals(View.VISIBLE, marker(0));
        assertEquals(View.GONE, marker(1));

        // The ad shown at 1000 ms covers the screen; the channel goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        controller.pause().stop();
        // After the ad, stopping the screen must not finish it; on restart the same channel plays
        // again.
        assertFalse(list.isFinishing());
        controller.restart().resume();
        assertPlaying(0);

        // Position 2 is the third row; next and prev then move currentIndex by one each way.
        listView.performItemClick(null, 2, 2);
        assertPlaying(2);
        list.findViewById(R.id.next).performClick();
        assertPlaying(3);
        list.findViewById(R.id.prev).performClick();
        assertPlaying(2);
        assertEquals(View.VISIBLE, marker(2));

        pausePlay.performClick();
        shadowOf(getMainLooper()).idle();
        // getCreatedFromResId tells which drawable resource the button shows: ic_play while paused
        // and ic_pause while playing.
        assertEquals(R.drawable.ic_play, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        pausePlay.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_pause, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());

        controller.pause().stop().destroy();
        // Destroying the screen must release the player last.
        assertEquals("release", lastPlayerLog());
    }

    /**
     * The newest entry under LibVLC is the player's latest action.
     */
    private String lastPlayerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LibVLC");
        return logs.get(logs.size() - 1).msg;
    }

    private void assertPlaying(int position) {
        shadowOf(getMainLooper()).idle();
        Channel channel = (Channel) listView.getAdapter().getItem(position);
        assertEquals("play " + channel.getUrl(), lastPlayerLog());
        // currentIndex is static in List2Activity, so it is read from the class and not from the
        // instance.
        assertEquals(position, List2Activity.currentIndex);
        assertEquals(R.drawable.ic_pause, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
    }

    private int marker(int position) {
        ListAdapter adapter = listView.getAdapter();
        // A fresh row view is built for the position, and its slect_radio view shows whether that
        // row is the one selected.
        return adapter.getView(position, null, listView).findViewById(R.id.slect_radio).getVisibility();
    }
}
