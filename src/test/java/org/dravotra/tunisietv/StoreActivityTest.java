/*
 * Tests StoreActivity against the stub server's store list: the two entries, the link each tap
 * opens and the rate and share menu items. Only the server is started here; the splash is not
 * passed.
 */
package org.dravotra.tunisietv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private StoreActivity store;
    private ListView list;

    @Before
    public void openStore() throws Exception {
        StubServers.start();
        store = Robolectric.setupActivity(StoreActivity.class);
        list = store.findViewById(R.id.list);
    }

    @Test
    public void listsTheOtherAppsAndOpensTheirPages() {
        assertEquals(2, list.getAdapter().getCount());
        // The order of the entries follows the stub server's data.
        assertEquals("Recettes", ((Store) list.getAdapter().getItem(0)).getN());
        assertEquals("Radio Tunis", ((Store) list.getAdapter().getItem(1)).getN());

        list.performItemClick(null, 0, 0);
        Intent link = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // An entry with a web link opens it in a plain VIEW intent.
        assertEquals("https://example.org/recettes", link.getDataString());

        list.performItemClick(null, 1, 1);
        // An entry that gives a package opens its market page.
        assertEquals("market://details?id=org.example.radiotunis",
                shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateAndShareMenuItems() {
        // The menu items call the same helpers as MainActivity, so the rate link names this app's
        // package.
        store.onOptionsItemSelected(new RoboMenuItem(R.id.rate));
        assertEquals("market://details?id=org.dravotra.tunisietv",
                shadowOf(store).getNextStartedActivity().getDataString());

        store.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(store).getNextStartedActivity().getAction());
    }
}
