/*
 * Stand-in for LibVLC's Media: the uri to play; it takes options but opens and decodes nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
    }

    /**
     * Frees nothing here, while LibVLC's Media releases its native media object.
     */
    public void release() {
    }
}
