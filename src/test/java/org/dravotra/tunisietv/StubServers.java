/*
 * Starts the stub HTTP server and lets the tests talk to it. start launches the server in a
 * separate JVM and then polls its port. The panel helpers request a user's playlist and read the
 * status code. passSplash runs SplashActivity, and the two waiting helpers poll for a status or an
 * adapter that background work sets later. All waits are bounded, so a broken server fails the
 * assertions and does not hang the run.
 */
package org.dravotra.tunisietv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts stubs/server/StubServer.java once for the whole run, on the address of the app's
 * stream_uri, and asks the panel about its users as the app does.
 */
final class StubServers {

    private StubServers() {
    }

    /**
     * synchronized keeps two callers from starting two servers on the same port.
     */
    static synchronized void start() throws Exception {
        URI base = URI.create(RuntimeEnvironment.getApplication().getString(R.string.stream_uri));
        // A server already listening, from an earlier test or class, is reused.
        if (isUp(base)) return;
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // java runs the .java file straight from source, with the data folder and the port as
        // arguments, and its output goes to target/stub-server.log.
        final Process server = new ProcessBuilder(java, "stubs/server/StubServer.java", "stubs/server/data",
                String.valueOf(base.getPort()))
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        // The server process ends with the test JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls for up to 150 × 200 ms = 30 s, then returns whether or not the port answered.
        for (int i = 0; i < 150 && !isUp(base); i++) Thread.sleep(200);
    }

    private static boolean isUp(URI base) {
        // A successful TCP connect is the only sign of life checked; no HTTP is sent.
        try (Socket socket = new Socket(base.getHost(), base.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static String playlistUrl(String username, String password) {
        // The values are not encoded, so this builds the same url as the app only for letters and
        // digits.
        return RuntimeEnvironment.getApplication().getString(R.string.stream_uri) + "/get.php?username="
                + username + "&password=" + password + "&type=m3u_plus&output=mpegts";
    }

    /** The panel's answer to this user's playlist request: 200 while the user is registered. */
    static int playlistStatus(String username, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(playlistUrl(username, password)).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** Waits, for a few seconds at most, until the panel gives the status that is expected. */
    static int awaitPlaylistStatus(int expected, String username, String password) throws Exception {
        int status = playlistStatus(username, password);
        // Up to 50 retries 100 ms apart, so about 5 s plus the time the requests take.
        for (int i = 0; i < 50 && status != expected; i++) {
            Thread.sleep(100);
            status = playlistStatus(username, password);
        }
        return status;
    }

    /**
     * Launches the app as a user does: SplashActivity stores this app's store entry, then opens
     * MainActivity. Returns the intent that it started.
     */
    static Intent passSplash() throws Exception {
        start();
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Idling one second lets the splash's delayed work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = null;
        // The next activity may start only after background work ends, so this polls for up to 5 s
        // and may return null.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Runs step while AsyncTask's background queue is held, as on a slow network, and returns how
     * many milliseconds it kept the calling thread. The queue goes on afterwards, or after 3 s.
     */
    static long millisHeldOnSlowNetwork(Runnable step) {
        final CountDownLatch network = new CountDownLatch(1);
        // This blocker occupies the serial executor, so every AsyncTask queued after it waits, as
        // if the network hung.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // The 3 s limit frees the queue even if step never returns.
                network.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        long start = System.nanoTime();
        step.run();
        network.countDown();
        // Nanoseconds to milliseconds, for example 250_000_000 ns is 250 ms.
        return (System.nanoTime() - start) / 1_000_000;
    }

    /** Runs the main looper until the list has its adapter, for a few seconds at most. */
    static void awaitAdapter(ListView listView) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, each followed by idling the main looper so a
        // posted setAdapter can run.
        for (int i = 0; i < 100 && listView.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
