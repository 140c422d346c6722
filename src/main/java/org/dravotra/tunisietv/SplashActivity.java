/*
 * Clears the shared "newPrefs" store, gets a store list from AppHelper, and after 1000 ms writes
 * the package name and ad id of each entry that matches this app's package, plus a counter of 0. A
 * separate thread opens MainActivity after 2000 ms, so the prefs write is scheduled to land first.
 * The list screens later read keys "p" and "i" and close if no match was stored.
 */
package org.dravotra.tunisietv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity {

    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    ArrayList<Store> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //pick enabled store
        try {

            prefs = getSharedPreferences("newPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Committing the clear first drops values from an earlier run, so a list with no match
            // leaves "p" missing.
            prefsEditor.clear(); //flush cache
            prefsEditor.commit();

            stores = AppHelper.fetchStores(this);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list is read only when the 1000 ms delay ends; if several entries match,
                    // the last one wins because each match overwrites the keys.
                    for (int j = 0; j < stores.size(); j++) {
                        if (getPackageName().equals(stores.get(j).getP())) {
                            prefsEditor.putString("p", stores.get(j).getP());
                            prefsEditor.putString("i", stores.get(j).getI());
                            prefsEditor.putInt("cpt", 0);
                            prefsEditor.commit();
                        }
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Sleeps on its own thread, so the main thread keeps running the 1000 ms prefs
                    // task meanwhile.
                    sleep(2000);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {

                    // Runs in finally, so MainActivity starts even if the sleep is interrupted;
                    // SplashActivity itself is not finished here.
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                }
            }
        };
        myThread.start();
    }
}
