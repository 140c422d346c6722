/*
 * Holds the helpers the screens share, all static, with no state but the random source. The panel
 * user is made here: two generateRandomCode results become username and password, registerUser
 * adds them and deleteUser removes them. Both send the same PanelTask request, so one GET carries
 * the user as query parameters. fetchStores blocks until its background fetch ends, and gives an
 * empty list rather than null. rateApp and shareApp only start activities, so they need a Context
 * that can start one.
 */
package org.dravotra.tunisietv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * What every screen shares: the network check, the panel user, the store list, rate and share.
 * The panel and store urls are string resources.
 */
public class AppHelper {

    /**
     * 26 upper-case letters, 26 lower-case letters and 10 digits make 62 characters, so valid
     * indices run from 0 to 61.
     */
    private static final String CODE_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One generator is shared by every call, so it is seeded once and not each time a code is
     * made.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Tells the user in a dialog when no network is connected; says nothing otherwise.
     */
    public static void checkNetworkConnection(Activity activity) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active at all, so the null test below
        // covers airplane mode as well as a dropped link.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isConnected()) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.no_network)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * A fresh code of letters and digits on every call, used as panel username and password.
     */
    public static String generateRandomCode() {
        StringBuilder code = new StringBuilder();
        // Ten picks from 62 characters give 62^10 possible codes, about 8.4 × 10^17, so two codes
        // on one device are unlikely to clash.
        for (int i = 0; i < 10; i++) {
            // nextInt(62) gives 0 to 61 evenly, so each character has the same chance.
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        return code.toString();
    }

    /**
     * Calls the panel at url in the background. AsyncTask runs its tasks one after another, so the
     * playlist request that follows finds the user.
     */
    public static void registerUser(Context context, String username, String password, String url) {
        // The order url, username, password matches params[0], params[1] and params[2] in
        // PanelTask; execute returns at once and the status code is never read.
        new PanelTask().execute(url, username, password);
    }

    public static void deleteUser(Context context, String username, String password) {
        // Same request as registerUser, but sent to the delete_user url resource. A null password
        // would make URLEncoder throw inside the task, which then ends with -1 and deletes
        // nothing.
        new PanelTask().execute(context.getString(R.string.delete_user), username, password);
    }

    /**
     * The store list, or an empty list when nothing was fetched.
     */
    public static ArrayList<Store> fetchStores(Context context) {
        ArrayList<Store> stores = null;
        try {
            // get() holds the calling thread until StoreFetchTask finishes, because it waits
            // behind any queued AsyncTask on the serial executor.
            stores = new StoreFetchTask().execute(context.getString(R.string.store_uri)).get();
        } catch (Exception e) {
            // An interrupt or a failure inside the task ends here and leaves stores null.
            e.printStackTrace();
        }
        // Callers may iterate the result without a null check.
        return stores != null ? stores : new ArrayList<Store>();
    }

    /**
     * Opens this app's market page, or its web page when no store app handles market: links.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the market page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a task of its own.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // With no app for market: links, the same package id goes to the store's web page,
            // which a browser can open.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text)
                + " http://play.google.com/store/apps/details?id=" + context.getPackageName());
        // The chooser lets the user pick the app to send with, even when a default one is set.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_title)));
    }

    /**
     * Calls the panel url given as first parameter with the username and password that follow,
     * and returns the HTTP status, or -1 when the panel could not be reached.
     */
    private static class PanelTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Encoding keeps a username or password with & or = from breaking the query; codes
                // from generateRandomCode are letters and digits, so encoding leaves them
                // unchanged.
                URL url = new URL(params[0] + "?username=" + URLEncoder.encode(params[1], "UTF-8")
                        + "&password=" + URLEncoder.encode(params[2], "UTF-8"));
                // openConnection does not connect yet; getResponseCode sends the GET and reads the
                // status line.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    return urlConnection.getResponseCode();
                } finally {
                    // The finally block runs before a thrown exception reaches the catch below, so
                    // the connection is closed on failure too.
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                // Bad urls, unreachable hosts and timeouts all give -1.
                return -1;
            }
        }
    }
}
