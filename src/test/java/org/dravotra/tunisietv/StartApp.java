/*
 * Opens the home screen as a run of the app would and prints its title and the text of every text
 * view on it, so no assertions are made.
 */
package org.dravotra.tunisietv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, the Android host here, and prints the home screen: the server
 * stand-in, then SplashActivity, which opens MainActivity. Not part of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        Intent next = StubServers.passSplash();
        System.out.println("SplashActivity opened " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("MainActivity, titled \"" + main.getTitle() + "\", shows:");
        print(main.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first and prints each TextView, buttons included since Button is a
     * TextView; other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
