/*
 * Passes the splash and checks what it leaves behind: the "newPrefs" preferences hold this package
 * under "p", the id the stub server gives under "i", a "cpt" of 0, and the intent that opens
 * MainActivity.
 */
package org.dravotra.tunisietv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void storesThisAppsStoreEntryAndOpensMain() throws Exception {
        Intent next = StubServers.passSplash();

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("newPrefs", 0);
        assertEquals("org.dravotra.tunisietv", prefs.getString("p", null));
        assertEquals("201234567", prefs.getString("i", null));
        assertEquals(0, prefs.getInt("cpt", -1));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
