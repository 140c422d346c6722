/*
 * Plays the stream whose url arrives in the "uri" intent extra, full screen, with LibVLC drawing
 * video and subtitles onto two surfaces inflated from ViewStubs. onCreate also starts the StartApp
 * SDK with the id saved in "newPrefs" and posts an interstitial ad to show one second later.
 * suppressExit links the lifecycle callbacks: when it is 0, onPause or onStop stops playback,
 * detaches the views, calls AppHelper.deleteUser with the "a" and "b" extras, and finishes. Back
 * goes to ListActivity through exitToList, and onDestroy releases the player and then the library.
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
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VideoActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {

    /**
     * Created along with the activity, so its posts run on the main thread.
     */
    private final Handler layoutHandler = new Handler();
    private View.OnLayoutChangeListener layoutListener = null;
    private LibVLC libVlc = null;
    IVLCVout vout = null;
    private MediaPlayer mediaPlayer;
    private FrameLayout videoFrame = null;
    private SurfaceView videoSurface = null;
    private SurfaceView subtitlesSurface = null;
    private TextureView textureView = null;
    private View activeSurface = null;
    /**
     * The size fields below are written only by onNewVideoLayout, which LibVLC calls after the
     * views are attached with this activity as the listener.
     */
    int videoHeight = 0;
    int videoWidth = 0;
    int visibleHeight = 0;
    int visibleWidth = 0;
    int sarNumerator = 0;
    int sarDenominator = 0;
    /**
     * Set from the "a" and "b" extras. Each exit path passes them to AppHelper.deleteUser.
     */
    String username = "";
    String password = "";
    String mediaUri = "";
    String backupUri = "";
    String startAppId = "";

    String lastUri = "";
    String lastTitle = "";
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    String savedPackage = "";


    // when set, the next onPause/onStop does not stop playback and close the activity
    int suppressExit = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate and setContentView, because window features cannot be
        // requested after content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);


        AppHelper.checkNetworkConnection(VideoActivity.this);

        try {
            Intent intent = getIntent();
            // getStringExtra returns null for a missing extra. A missing "uri" makes Uri.parse
            // fail later in the player setup block, where the error is caught.
            mediaUri = intent.getStringExtra("uri");
            username = intent.getStringExtra("a");
            password = intent.getStringExtra("b");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            prefs = getSharedPreferences(
                    "newPrefs", Context.MODE_PRIVATE);

            prefsEditor = prefs.edit();


            savedPackage = prefs.getString("p", "");

            startAppId = prefs.getString("i", "");
            StartAppSDK.init(VideoActivity.this, startAppId, false);
            StartAppAd.disableSplash();
            // Ads are shown only through the explicit showAd calls.
            StartAppAd.disableAutoInterstitial();


            // This is set before the ad is posted, so that the onPause and onStop that come when
            // the ad covers this screen do not end playback; onStop then clears the flag.
            suppressExit = 1;

            // The delay is one second. Posting from onCreate runs the ad on the main thread, after
            // the first frame has started.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        StartAppAd.showAd(VideoActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {


            ArrayList<String> options = new ArrayList<String>();
            // The "-vvv" option turns on LibVLC's most verbose logging.
            options.add("-vvv");
            libVlc = new LibVLC(VideoActivity.this, options);

            mediaPlayer = new MediaPlayer(libVlc);


            videoFrame = findViewById(R.id.video_surface_frame);

            // Inflating each ViewStub replaces it in the layout with the SurfaceView it declares.
            videoSurface = (SurfaceView) ((ViewStub) findViewById(R.id.surface_stub)).inflate();
            subtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_surface_stub)).inflate();
            // The subtitles surface sits above the video surface, and its translucent format lets
            // the video show through around the text.
            subtitlesSurface.setZOrderMediaOverlay(true);
            subtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            activeSurface = videoSurface;
            vout = mediaPlayer.getVLCVout();
            if (videoSurface != null) {
                vout.setVideoView(videoSurface);
                if (subtitlesSurface != null)
                    vout.setSubtitlesView(subtitlesSurface);
            } else
                vout.setVideoView(textureView);


            // Passing the activity registers it as the listener, so LibVLC reports size changes
            // through onNewVideoLayout.
            vout.attachViews(VideoActivity.this);

            Media m = new Media(libVlc, Uri.parse(mediaUri));


            mediaPlayer.setMedia(m);
            // After setMedia the player keeps its own reference, so this local reference can be
            // released before play.
            m.release();
            mediaPlayer.play();

            if (layoutListener == null) {
                layoutListener = new View.OnLayoutChangeListener() {
                    private final Runnable layoutRunnable = new Runnable() {
                        @Override
                        public void run() {


                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Compares all four edges, so a move without a resize also counts as a
                        // change.
                        boolean newSize = (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom);
                        if (newSize) {
                            // Removing any pending run before posting means several layout changes
                            // in one frame lead to a single run.
                            layoutHandler.removeCallbacks(layoutRunnable);
                            layoutHandler.post(layoutRunnable);
                        }
                    }
                };
            }

            videoFrame.addOnLayoutChangeListener(layoutListener);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Stops playback, detaches the surfaces, calls deleteUser, opens ListActivity and finishes, in
     * that order. An exception stops the remaining steps, and it is only logged.
     */
    public void exitToList() {


        try {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            AppHelper.deleteUser(VideoActivity.this, username, password);
            startActivity(new Intent(VideoActivity.this, ListActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unless the flag is set, going to the background ends the session the same way exitToList
     * does, except that no other screen is started.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // A nonzero flag skips this pause and the stop that follows, which clears it.
        if (suppressExit == 0) {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            AppHelper.deleteUser(VideoActivity.this, username, password);
            finish();
        }
    }

    /**
     * When the flag was set, this stop is the one it was meant to skip, so clearing it makes the
     * next pause or stop end playback again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Unlike onPause, this clears the flag.
        if (suppressExit == 0) {
            mediaPlayer.stop();
            mediaPlayer.getVLCVout().detachViews();
            AppHelper.deleteUser(VideoActivity.this, username, password);
            finish();
        } else {
            suppressExit = 0;
        }


    }

    /**
     * The player was created from libVlc, so it is released first and the library after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        libVlc.release();
    }


    /**
     * The flag is set before finish runs, so the pause and stop that follow skip the stop and
     * deleteUser calls that exitToList has already made. The super call is left out because
     * exitToList finishes the activity itself.
     */
    @Override
    public void onBackPressed() {

        suppressExit = 1;

        exitToList();

    }

    /**
     * Only records the size values LibVLC reports: frame size, visible size, and the sample aspect
     * ratio as a numerator and denominator.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vout, int width,
                                 int height,
                                 int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {

        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNumerator = sarNum;
        this.sarDenominator = sarDen;

    }


    /**
     * The system can clear these flags while the window is out of focus, so they are set again
     * each time focus returns. This happens only on KitKat and later, where immersive sticky mode
     * exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LOW_PROFILE);

    }


}
