/*
 * Stand-in for LibVLC's MediaPlayer, whose native renderer cannot run on the JVM. It keeps the
 * player's state (the media set; playing, paused or stopped), logs the uri it is asked to play
 * and its release, and sends Playing, Paused and Stopped events to the listener on the main
 * thread after the call returns, as LibVLC does. It decodes and draws nothing.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private int state = Event.Stopped;
    private EventListener listener;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || state == Event.Playing) return;
        Log.i("LibVLC", "play " + media.uri);
        changeState(Event.Playing);
    }

    public void pause() {
        if (state == Event.Playing) changeState(Event.Paused);
    }

    public void stop() {
        if (state != Event.Stopped) changeState(Event.Stopped);
    }

    // Stops, and lets go of the media and the listener.
    public void release() {
        stop();
        media = null;
        listener = null;
        Log.i("LibVLC", "release");
    }

    public boolean isPlaying() {
        return state == Event.Playing;
    }

    private void changeState(final int newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onEvent(new Event(newState));
            }
        });
    }

    // The video output: this stand-in draws nothing, so it takes the views and leaves them be.
    private static class VideoOutput implements IVLCVout {
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        }

        @Override
        public void detachViews() {
        }
    }
}
