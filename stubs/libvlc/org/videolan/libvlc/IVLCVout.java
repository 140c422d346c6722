/*
 * Stand-in for LibVLC's IVLCVout, the video output that LibVLC draws on: MediaPlayer hands out an
 * implementation that draws nothing.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

/**
 * LibVLC's IVLCVout also declares setWindowSize and areViewsAttached; this stub lacks both.
 */
public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height,
                              int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setSubtitlesView(SurfaceView subtitlesSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();
}
