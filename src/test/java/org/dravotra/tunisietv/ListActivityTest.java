/*
 * Tests ListActivity against the stub panel. Before each test, the splash is passed, the list
 * opens while the network queue is held, and the test waits for the adapter. The tests then check
 * the time the opening held the main thread, the channels parsed from the panel's playlist, the
 * life of the panel user, the intents a tap starts (with the dialog for AFLAM 7 TV), and the
 * return to MainActivity with the credentials.
 */
package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    private ActivityController<ListActivity> controller;
    private ListActivity list;
    private ListView listView;

    private long openingHeldMillis;

    @Before
    public void openList() throws Exception {
        StubServers.passSplash();
        // How long opening held the main thread is kept here and checked in a test of its own, so
        // every other test still gets an opened list.
        openingHeldMillis = StubServers.millisHeldOnSlowNetwork(() -> {
            controller = Robolectric.buildActivity(ListActivity.class).setup();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        });
        list = controller.get();
        listView = list.findViewById(R.id.grid);
        StubServers.awaitAdapter(listView);
    }

    @Test
    public void slowNetworkDoesNotHoldTheScreen() {
        assertTrue(openingHeldMillis < 1000);
    }

    @Test
    public void showsEachChannelOfThePanelsPlaylist() {
        ListAdapter adapter = listView.getAdapter();
        // These names, in this order, must match the playlist served from the stub server's data.
        String[] names = {"Watania 1", "Watania 2", "Hannibal TV", "AFLAM 7 TV", "Nessma"};
        assertEquals(names.length, adapter.getCount());
        for (int i = 0; i < names.length; i++) {
            TextView title = adapter.getView(i, null, listView).findViewById(R.id.text_view);
            assertEquals(names[i], title.getText().toString());
        }
        // The first entry carries a tvg-logo and the second has none, which PlaylistTask turns
        // into "".
        assertTrue(((Channel) adapter.getItem(0)).getImage().endsWith("/logos/watania1.png"));
        assertEquals("", ((Channel) adapter.getItem(1)).getImage());
    }

    @Test
    public void userIsKnownToThePanelUntilTheScreenIsLeft() throws Exception {
        // 200 while the user the screen made is registered on the panel.
        assertEquals(200, StubServers.playlistStatus(list.username, list.password));

        // Idling 1500 ms runs past the 1000 ms ad. Unlike List2Activity, stopping this screen
        // afterwards finishes it and removes its user.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        controller.pause().stop();

        // The delete runs on a background thread, so the status is polled until the panel answers
        // 403.
        assertEquals(403, StubServers.awaitPlaylistStatus(403, list.username, list.password));
        assertTrue(list.isFinishing());
    }

    @Test
    public void tapOpensThePlayerWithTheChannelAndCredentials() {
        // Positions are zero-based and the stub's stream names start at 1, so position 2 plays
        // "/3.ts".
        listView.performItemClick(null, 2, 2);

        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(((Channel) listView.getAdapter().getItem(2)).getUrl(), video.getStringExtra("uri"));
        assertTrue(video.getStringExtra("uri").endsWith("/3.ts"));
        assertEquals(list.username, video.getStringExtra("a"));
        assertEquals(list.password, video.getStringExtra("b"));
    }

    @Test
    public void aflamShowsTheDialogBeforeThePlayer() {
        // Position 3 is AFLAM 7 TV, which asks first: no activity starts until the dialog is
        // answered.
        listView.performItemClick(null, 3, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // "no" closes the dialog and starts nothing; a second tap shows it again, and "play"
        // starts the player with "/4.ts".
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());

        listView.performItemClick(null, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("uri").endsWith("/4.ts"));
    }

    @Test
    public void backAndRateGoToMainWithTheCredentials() throws Exception {
        list.onBackPressed();
        // The intent is queued when the screen stops, and it carries the user in "a" and "b" with
        // no "c".
        controller.pause().stop();
        Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(list.username, main.getStringExtra("a"));
        assertEquals(list.password, main.getStringExtra("b"));
        assertNull(main.getStringExtra("c"));

        // The user handed on is still there, and MainActivity deletes it.
        assertNotNull(new PlaylistTask().execute(StubServers.playlistUrl(list.username, list.password)).get());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(403, StubServers.awaitPlaylistStatus(403, list.username, list.password));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        // The rate item also goes through MainActivity, which runs rateApp because of "c".
        assertEquals("rate", shadowOf(list).getNextStartedActivity().getStringExtra("c"));
    }

    @Test
    public void unregisteredUserGetsNoPlaylist() throws Exception {
        // The panel refuses an unknown user, getInputStream throws on that error status, and
        // PlaylistTask gives null.
        assertNull(new PlaylistTask().execute(StubServers.playlistUrl("nobody", "nothing")).get());
    }
}
