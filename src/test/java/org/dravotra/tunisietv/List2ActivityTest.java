package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        List2Activity list = Robolectric.setupActivity(List2Activity.class);
        listView = list.findViewById(R.id.grid);
        pausePlay = list.findViewById(R.id.pause_play);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        assertPlaying(0);
        assertEquals(View.VISIBLE, marker(0));
        assertEquals(View.GONE, marker(1));

        listView.performItemClick(null, 2, 2);
        assertPlaying(2);
        list.findViewById(R.id.next).performClick();
        assertPlaying(3);
        list.findViewById(R.id.prev).performClick();
        assertPlaying(2);
        assertEquals(View.VISIBLE, marker(2));

        pausePlay.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_play, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
        pausePlay.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_pause, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
    }

    private void assertPlaying(int position) {
        shadowOf(getMainLooper()).idle();
        List<ShadowLog.LogItem> plays = ShadowLog.getLogsForTag("LibVLC");
        Channel channel = (Channel) listView.getAdapter().getItem(position);
        assertEquals("play " + channel.getUrl(), plays.get(plays.size() - 1).msg);
        assertEquals(position, List2Activity.currentIndex);
        assertEquals(R.drawable.ic_pause, shadowOf(pausePlay.getDrawable()).getCreatedFromResId());
    }

    private int marker(int position) {
        ListAdapter adapter = listView.getAdapter();
        return adapter.getView(position, null, listView).findViewById(R.id.slect_radio).getVisibility();
    }
}
