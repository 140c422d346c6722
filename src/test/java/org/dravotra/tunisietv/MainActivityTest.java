/*
 * Checks MainActivity on its own: the buttons open their screens, the "c" extra starts the rate or
 * share intent, and a missing network shows the warning dialog. Started intents are read from
 * Robolectric's shadow, which hands them out one at a time in order.
 */
package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        int[] buttons = {R.id.open_list, R.id.open_list2, R.id.open_store};
        // screens[i] is the activity that buttons[i] must open, so the two arrays keep the same
        // order.
        Class<?>[] screens = {ListActivity.class, List2Activity.class, StoreActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each click queues one intent, and getNextStartedActivity takes it off the queue, so
            // the next check sees only the next click.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateAndShareFromTheListsMenus() {
        Intent rate = startedBy("rate");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market link is built from the package name, here org.dravotra.tunisietv.
        assertEquals("market://details?id=org.dravotra.tunisietv", rate.getDataString());

        Intent chooser = startedBy("share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=org.dravotra.tunisietv"));
    }

    private Intent startedBy(String action) {
        // Each call builds a fresh activity from an intent with only "c" set, so no user is
        // deleted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("c", action);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void warnsWhenNoNetworkIsConnected() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkNetworkConnection must show the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper lets the dialog finish showing before it is inspected.
        shadowOf(getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_network), message.getText().toString());
    }
}
