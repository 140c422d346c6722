/*
 * Plays a downloaded channel list in an embedded LibVLC player, with a selectable list, next,
 * previous and pause controls, and shows StartApp interstitial ads between them. onCreate
 * registers a random username and password through AppHelper and reads the package name and ad id
 * stored in "newPrefs". It then sets up the player, fetches the playlist 200 ms later and starts
 * the first channel. Every channel change goes through playChannel, which swaps the media on the
 * one shared MediaPlayer. The skipPauseFlag field links the ad and navigation code to onPause and
 * onStop: while it is 0, leaving the screen stops playback, deletes the user and finishes.
 */
package org.dravotra.tunisietv;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Passing this activity to attachViews in initPlayer makes the VLC output report each new video
 * layout to onNewVideoLayout.
 */
public class List2Activity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {

    /**
     * Made fresh in onCreate, these credentials go into the playlist URL, are handed to deleteUser
     * on teardown, and are passed to MainActivity as extras "a" and "b".
     */
    String username, password;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    /**
     * Replaced as a whole by the playlist result, and empty until that arrives.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    /**
     * Stays null until the playlist task finishes, so taps on next or previous before then throw
     * inside their own catch blocks and do nothing.
     */
    SelectableChannelAdapter adapter = null;
    /**
     * Null unless the menu picked rate or share, and sent to MainActivity as extra "c".
     */
    String action = null;
    /**
     * Static, so it holds the last value across instances. Next and previous move it by one, with
     * no wrap, and stop at the first and the last channel.
     */
    public static int currentIndex;
    private final Handler handler = new Handler();
    /**
     * Built on the first playChannel call and reused by later calls.
     */
    private View.OnLayoutChangeListener layoutListener = null;

    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer;
    IVLCVout vlcOut = null;

    private FrameLayout videoFrame = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    /**
     * Points at the same view as videoSurface once initPlayer has inflated it.
     */
    private View primarySurface = null;

    /**
     * Written only by onNewVideoLayout; sarNum over sarDen is the sample aspect ratio LibVLC
     * reports.
     */
    int videoHeight = 0, videoWidth = 0, visibleHeight = 0, visibleWidth = 0, sarNum = 0, sarDen = 0;

    /**
     * storedPackage and startAppId are filled from prefs keys "p" and "i" in onCreate.
     */
    String spareText1 = "", startAppId = "", spareText2 = "", spareText3 = "", storedPackage = "";

    /**
     * skipPauseFlag 1 means the next onPause and onStop do not tear down, and onStop clears the
     * flag. It is set before ads and navigation. adClickCount triggers an ad on every fifth channel
     * change or navigation.
     */
    int adClickCount = 0,
            skipPauseFlag = 1;

    ListView listView;
    ImageView nextButton, prevButton, pausePlayButton;

    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated.
     */
    public void initViews() {
        listView = findViewById(R.id.grid);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        pausePlayButton = findViewById(R.id.pause_play);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before the window content exists, and keeps the screen awake while this window is
        // shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list2);

        initViews();

        AppHelper.checkNetworkConnection(this);

        //register user
        try {
            // A failure here leaves username or password null, and the playlist URL then carries
            // the text "null".
            username = fetchUsername();
            password = fetchPassword();
            AppHelper.registerUser(this, username, password, getString(R.string.add_userR));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //init package/startapp values
        try {

            prefs = getSharedPreferences("newPrefs", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // An empty default means a missing key never matches the package name, so the check
            // further down closes the screen.
            storedPackage = prefs.getString("p", "");
            startAppId = prefs.getString("i", "");

            // Splash and auto interstitials are turned off, so ads appear only through the
            // explicit showAd calls in this class.
            StartAppSDK.init(this, startAppId, false);
            StartAppAd.disableSplash();
            StartAppAd.disableAutoInterstitial();

            // The first ad comes at 1000 ms, while skipPauseFlag is still 1 from its initializer.
            // The pause and stop it causes are absorbed, and the flag is cleared at 1500 ms in any
            // case.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        StartAppAd.showAd(List2Activity.this);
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

            // finish only schedules closing, so the player setup, the playlist task and the
            // listeners below still run on this instance.
            if (!storedPackage.equals(getPackageName())) finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before the playlist is requested, so libVlc and mediaPlayer exist when playChannel
        // first runs from the task result.
        initPlayer();

        //get playlist
        try {
            // Starts after 200 ms. PlaylistTask downloads and parses in the background and hands
            // the channels to the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PlaylistTask() {
                        @Override
                        protected void onPostExecute(ArrayList<Channel> result) {
                            try {

                                // The adapter wraps this same list, and notifyDataSetChanged with
                                // setAdapter makes the list view draw it.
                                channels = result;

                                adapter = new SelectableChannelAdapter(getApplicationContext(), R.layout.list_item, channels);
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Resets the static index on every load, so an index left by an
                                // earlier instance is discarded and channel 0 plays.
                                currentIndex = 0;
                                playChannel(currentIndex);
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

        // Counts toward the ad, marks the tapped row as current, stops the old stream and plays
        // the tapped position, all inside one catch, so a tap before the playlist arrives does
        // nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    adClickCount++;
                    currentIndex = (int) adapter.getItemId(position);
                    adapter.notifyDataSetChanged();
                    mediaPlayer.stop();
                    playChannel(position);

                    // On the fifth count the flag is raised before the ad, so the pause and stop
                    // the ad causes do not tear the screen down, and the count starts again.
                    if(adClickCount == 5){
                        skipPauseFlag = 1;
                        StartAppAd.showAd(List2Activity.this);
                        adClickCount = 0;
                    }

                    // Clears the flag 1000 ms after every tap, whether or not an ad was shown.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                skipPauseFlag = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    adClickCount++;
                    // Clamped to the last row: with 10 channels and currentIndex 9, min(10, 9)
                    // keeps 9 and the same channel restarts. An empty list gives -1, and the item
                    // lookup in playChannel then fails inside its catch.
                    currentIndex = Math.min(currentIndex + 1, adapter.getCount() - 1);
                    adapter.notifyDataSetChanged();
                    mediaPlayer.stop();

                    playChannel(currentIndex);

                    if(adClickCount == 5){
                        skipPauseFlag = 1;
                        StartAppAd.showAd(List2Activity.this);
                        adClickCount = 0;
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                skipPauseFlag = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    adClickCount++;
                    // Clamped at 0, so from the first channel max(-1, 0) gives 0 and channel 0
                    // restarts.
                    currentIndex = Math.max(currentIndex - 1, 0);
                    adapter.notifyDataSetChanged();
                    mediaPlayer.stop();

                    playChannel(currentIndex);

                    if(adClickCount == 5){
                        skipPauseFlag = 1;
                        StartAppAd.showAd(List2Activity.this);
                        adClickCount = 0;
                    }

                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                skipPauseFlag = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        pausePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Decides from the player's own state, so the icon always shows the action the
                    // next tap will take; the event listener in playChannel also updates it.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausePlayButton.setImageResource(R.drawable.ic_play);
                    } else {
                        mediaPlayer.play();
                        pausePlayButton.setImageResource(R.drawable.ic_pause);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving without the flag stops the player, detaches its views, deletes the registered
        // user and closes. With the flag set, the pause leaves it for onStop.
        if (skipPauseFlag == 0) {
            // Stop player
            mediaPlayer.stop();

            // Detach views
            mediaPlayer.getVLCVout().detachViews();

            // Gets the same credentials that registerUser received in onCreate.
            AppHelper.deleteUser(this, username, password);

            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag that onPause left is used up here.
        if (skipPauseFlag == 0) {
            // Stop player
            mediaPlayer.stop();

            // Detach views
            mediaPlayer.getVLCVout().detachViews();

            AppHelper.deleteUser(this, username, password);

            finish();
        } else {
            // Uses up a pending flag, so the next time the screen is left it is torn down unless
            // something raises the flag again.
            skipPauseFlag = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released in the reverse order of creation in initPlayer: first the player, then the
        // library it was built on.
        mediaPlayer.release();
        libVlc.release();
    }

    @Override
    public void onBackPressed() {
        // Raising the flag keeps the pause and stop caused by moving to MainActivity from deleting
        // the user, because the credentials travel on in the intent instead.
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

        // action is set before openMainActivity so the intent carries it, and the flag is raised
        // first for the same reason as in onBackPressed.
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
     * Counts toward the ad like a channel change, then stops playback and detaches the views
     * before passing the credentials and action to MainActivity and finishing. It does not raise
     * skipPauseFlag itself; both callers raise it first.
     */
    public void openMainActivity() {
        try {
            adClickCount++;

            if (adClickCount == 5) {
                StartAppAd.showAd(List2Activity.this);
                adClickCount = 0;
            }

            // Stop player
            mediaPlayer.stop();

            // Detach views
            mediaPlayer.getVLCVout().detachViews();

            Intent configIntent = new Intent(List2Activity.this, MainActivity.class);
            configIntent.putExtra("a", username);
            configIntent.putExtra("b", password);
            configIntent.putExtra("c", action);
            startActivity(configIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both parts come from AppHelper.generateRandomCode, so every instance of this activity makes
     * its own pair.
     */
    public String fetchUsername() {
        return AppHelper.generateRandomCode();
    }

    public String fetchPassword() {
        return AppHelper.generateRandomCode();
    }

    /**
     * Builds LibVLC with verbose logging, autoscaling, OpenSL ES audio, time-stretched audio and
     * the android-display video output. It then binds the inflated surfaces to the player's
     * output. The subtitles surface is drawn above the video on a transparent format. attachViews
     * must come after the views are set, and any failure is caught and printed.
     */
    public void initPlayer() {
        try {

            ArrayList<String> options = new ArrayList<>();

            options.add("-vvv");
            options.add("--autoscale");
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("--vout=android-display");

            libVlc = new LibVLC(this, options);

            mediaPlayer = new MediaPlayer(libVlc);

            videoFrame = findViewById(R.id.video_surface_frame);
            // ViewStub.inflate replaces each stub with its layout and works once, so this method
            // is meant to run once per activity.
            videoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
            subtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();
            subtitlesSurface.setZOrderMediaOverlay(true);
            subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
            primarySurface = videoSurface;

            vlcOut = mediaPlayer.getVLCVout();

            // Set view
            if (videoSurface != null) {
                vlcOut.setVideoView(videoSurface);
                if (subtitlesSurface != null)
                    vlcOut.setSubtitlesView(subtitlesSurface);
            } else {
                vlcOut.setVideoView(textureView);
            }

            vlcOut.attachViews(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the stream URL up through the adapter, so the playlist must be loaded; an out-of-range
     * position throws inside the catch and nothing plays.
     */
    public void playChannel(int position) {
        try {

            Media media = new Media(libVlc, Uri.parse(adapter.getItem(position).getUrl()));
            // Asks for a 100 ms network buffer and turns off clock jitter and clock sync, which
            // keeps latency low on live streams.
            media.addOption(":network-caching=100");
            media.addOption(":clock-jitter=0");
            media.addOption(":clock-synchro=0");
            media.addOption(":fullscreen");
            mediaPlayer.setMedia(media);
            // The player holds its own reference after setMedia, so the local one is released at
            // once.
            media.release();
            mediaPlayer.play();

            // Set again on every channel change, replacing the earlier listener; events only
            // switch the play/pause icon.
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    handleEvent(event);
                }

                public void handleEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        // Playing shows the pause icon so the next tap pauses; Paused and
                        // EndReached show the play icon.
                        case MediaPlayer.Event.Playing:
                            pausePlayButton.setImageResource(R.drawable.ic_pause);
                            break;
                        case MediaPlayer.Event.EncounteredError:
                            pausePlayButton.setImageResource(R.drawable.ic_play);
                        case MediaPlayer.Event.Paused:
                        case MediaPlayer.Event.EndReached:
                            pausePlayButton.setImageResource(R.drawable.ic_play);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Removing any pending copy before posting means a burst of layout changes leads to
            // one run of the runnable.
            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    private final Runnable layoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            handler.removeCallbacks(layoutRunnable);
                            handler.post(layoutRunnable);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Stores the values LibVLC reports for the current video: the buffer size, the visible
        // part, and the sample aspect ratio.
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
    }
}
