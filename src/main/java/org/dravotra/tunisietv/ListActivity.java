/*
 * Shows the downloaded channel list and passes the chosen channel to VideoActivity, using the same
 * random credentials, prefs check and StartApp ad timing as the player screen. onCreate registers
 * the user, checks the stored package name, and 200 ms later loads the playlist into a
 * ChannelAdapter. A tap sets playerLaunched and either opens VideoActivity at once or, for two
 * named channels, shows a dialog first. skipPauseFlag and playerLaunched together decide whether
 * onPause and onStop delete the user and finish.
 */
package org.dravotra.tunisietv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

public class ListActivity extends AppCompatActivity {

    /**
     * Random credentials made in onCreate, used in the playlist URL and passed on to VideoActivity
     * or MainActivity as extras "a" and "b".
     */
    String username, password;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    ArrayList<Channel> channels = new ArrayList<>();

    ListView listView;
    ChannelAdapter gridAdapter = null;
    /**
     * Static, so it keeps the last tapped position across instances.
     */
    public static int selectedIndex;

    String action = null;
    /**
     * skipPauseFlag works as in the player screen: it starts at 1 and is cleared at 1500 ms or by
     * the next onStop. playerLaunched becomes 1 on any tap and goes back to 0 only through the
     * dialog's no button; while it is 1, leaving does not delete the user.
     */
    int skipPauseFlag = 1,
            playerLaunched = 0;

    private int spareCounter = 0;
    String spareText1 = "", startAppId = "", spareText2 = "", spareText3 = "", storedPackage = "";

    public void initViews() {
        listView = findViewById(R.id.grid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initViews();

        AppHelper.checkNetworkConnection(this);

        //register user
        try {
            username = fetchUsername();
            password = fetchPassword();
            AppHelper.registerUser(this, username, password, getString(R.string.add_user));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //init package/startapp values
        try {

            prefs = getSharedPreferences("newPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Empty defaults never match the package name, so missing keys lead to finish below.
            storedPackage = prefs.getString("p", "");
            startAppId = prefs.getString("i", "");

            // Auto ads are disabled, so only the timed showAd below runs here.
            StartAppSDK.init(this, startAppId, false);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();

            // An ad shows at 1000 ms. The initial flag of 1 absorbs the pause and stop it causes,
            // until it is cleared at 1500 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        StartAppAd.showAd(ListActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        skipPauseFlag = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);

            // finish only schedules closing, so the playlist request and the tap listener below
            // are still set up.
            if (!storedPackage.equals(getPackageName())) finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //get playlist
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // PlaylistTask downloads and parses in the background and hands the channels
                    // to the main thread. Taps before then fail on the null adapter inside the
                    // catch.
                    new PlaylistTask() {
                        @Override
                        protected void onPostExecute(ArrayList<Channel> result) {
                            try {

                                channels = result;

                                gridAdapter = new ChannelAdapter(getApplicationContext(), R.layout.grid_item, channels);
                                gridAdapter.notifyDataSetChanged();
                                listView.setAdapter(gridAdapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute(getString(R.string.stream_uri) +
                            "/get.php?username=" +
                            username + "&password=" + password + "&type=m3u_plus&output=mpegts");
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sets playerLaunched before anything else, so the pause caused by the dialog or by
        // leaving for VideoActivity does not delete the user.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    playerLaunched = 1;
                    selectedIndex = position;

                    // Exactly two channel names take the dialog route, and every other channel
                    // opens the player at once.
                    if (gridAdapter.getItem(selectedIndex).getName().equals("AFLAM 7 TV") ||
                            gridAdapter.getItem(selectedIndex).getName().equals("AFLAM 7 TV TNT")) {
                        showPlayDialog(selectedIndex);
                    } else {
                        openVideoActivity(selectedIndex);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the stream URL and the credentials, then finishes; the user is not deleted because
     * playerLaunched is already 1 from the tap.
     */
    public void openVideoActivity(int index) {
        Intent videoIntent = new Intent(this, VideoActivity.class);
        videoIntent.putExtra("uri", gridAdapter.getItem(index).getUrl());
        videoIntent.putExtra("a", username);
        videoIntent.putExtra("b", password);
        startActivity(videoIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Deletes the user and closes only when no flag is pending and no player was opened. A
        // pending flag also covers the onStop that follows, which clears it.
        if (skipPauseFlag == 0) {
            if (playerLaunched == 0) {
                // Gets the same credentials that registerUser received in onCreate.
                AppHelper.deleteUser(this, username, password);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (skipPauseFlag == 0) {
            if (playerLaunched == 0) {
                AppHelper.deleteUser(this, username, password);
                finish();
            }
        } else {
            skipPauseFlag = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Raising the flag covers the pause and stop caused by moving to MainActivity.
        skipPauseFlag = 1;
        openMainActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.rate) {
            skipPauseFlag = 1;
            action = "rate";
            openMainActivity();
        } else if (id == R.id.share) {
            skipPauseFlag = 1;
            action = "share";
            openMainActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike the player screen this shows no ad and has no player to stop, and callers raise
     * skipPauseFlag first.
     */
    public void openMainActivity() {
        Intent configIntent = new Intent(ListActivity.this, MainActivity.class);
        configIntent.putExtra("a", username);
        configIntent.putExtra("b", password);
        configIntent.putExtra("c", action);
        startActivity(configIntent);
        finish();
    }

    public String fetchUsername() {
        return AppHelper.generateRandomCode();
    }

    public String fetchPassword() {
        return AppHelper.generateRandomCode();
    }

    /**
     * Builds a dialog from the dialog_ads layout with three buttons. The play button dismisses it
     * and opens the player for the index passed in. The no button cancels it and clears
     * playerLaunched, so leaving the screen will again delete the user.
     */
    public void showPlayDialog(final int selectedIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_ads, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        Button okButton = dialogView.findViewById(R.id.ok);
        Button noButton = dialogView.findViewById(R.id.no);
        Button playButton = dialogView.findViewById(R.id.play);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                playerLaunched = 0;
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openVideoActivity(selectedIndex);
            }
        });

        // Not cancelable, so back presses and outside taps leave it open and only the buttons can
        // close it.
        dialog.setCancelable(false);

        dialog.show();
    }
}
