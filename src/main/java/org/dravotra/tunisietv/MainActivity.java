/*
 * Runs on every start of the home screen: it warns when offline, then deletes any panel user that
 * was handed over, runs any rate or share request, and wires the three buttons. All of this
 * depends on the intent, so each time a list returns to this screen, the actions that list asked
 * for run again.
 */
package org.dravotra.tunisietv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home screen that opens the channel list, the list with the inline player and the other apps.
 * The lists come back here with the extras "a" and "b" (their panel user, which is deleted here)
 * and "c", which is "rate" or "share" when the user chose that menu item.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppHelper.checkNetworkConnection(this);

        // Only "a" is tested, so a user without "b" is still deleted with a null password.
        if (getIntent().getStringExtra("a") != null) {
            AppHelper.deleteUser(this, getIntent().getStringExtra("a"), getIntent().getStringExtra("b"));
        }

        String action = getIntent().getStringExtra("c");
        // Comparing the literal with action handles a missing extra, since equals(null) is false.
        if ("rate".equals(action)) {
            AppHelper.rateApp(this);
        } else if ("share".equals(action)) {
            AppHelper.shareApp(this);
        }

        openOnClick(R.id.open_list, ListActivity.class);
        openOnClick(R.id.open_list2, List2Activity.class);
        openOnClick(R.id.open_store, StoreActivity.class);
    }

    /**
     * screen is final so the anonymous listener can capture it, and each button keeps its own
     * target class.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
