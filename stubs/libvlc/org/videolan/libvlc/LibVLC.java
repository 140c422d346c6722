/*
 * Stand-in for LibVLC's LibVLC, a native media engine that cannot run on the JVM: it only keeps
 * the options it was made with.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = new ArrayList<>(options);
    }
}
