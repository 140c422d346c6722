/*
 * Stand-in for LibVLC's LibVLC, a native media engine that cannot run on the JVM: it takes its
 * options and starts nothing, so release has nothing to free.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}
