/*
 * Fetches and parses an M3U playlist on the background thread. The file is read line by line: each
 * #EXTINF line starts a pending Channel with its name and logo, and the next line that is not a
 * comment or blank gives that Channel its url and adds it to the list. An #EXTINF line with no url
 * after it is never added.
 */
package org.dravotra.tunisietv;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads an M3U playlist from the url given as first parameter and returns one Channel per
 * #EXTINF entry: its name, its tvg-logo and the url on the line that follows.
 * The result is null when anything fails.
 */
public class PlaylistTask extends AsyncTask<String, String, ArrayList<Channel>> {

    /**
     * The capture group accepts an empty value, so tvg-logo="" gives "", the same as a line with
     * no logo at all.
     */
    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

    @Override
    protected ArrayList<Channel> doInBackground(String... params) {
        return this.fetchChannels(params);
    }

    protected ArrayList<Channel> fetchChannels(String... params) {

        ArrayList<Channel> channelList = null;

        try {

            URL url = new URL(params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

            // The list is made only after the connection opened, so a failure before this point
            // also leaves null.
            channelList = new ArrayList<Channel>();
            // The entry whose #EXTINF line was read and whose url line is still to come.
            Channel pending = null;
            String line;

            while ((line = br.readLine()) != null) {
                // Trimming lets lines ending in "\r\n" and indented lines match the prefix tests.
                line = line.trim();

                if (line.startsWith("#EXTINF")) {
                    pending = new Channel();
                    // For #EXTINF:-1 tvg-logo="a,b.png",Watania 1 the comma inside the quotes is
                    // skipped, nameStart points just past the later comma, and the name is
                    // "Watania 1".
                    pending.setName(line.substring(nameStart(line)).trim());
                    Matcher logo = LOGO.matcher(line);
                    pending.setImage(logo.find() ? logo.group(1) : "");
                } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                    pending.setUrl(line);
                    channelList.add(pending);
                    pending = null;
                }
            }

            br.close();
            urlConnection.disconnect();

        } catch (Exception ex) {

            // could not fetch from url
            channelList = null;

        }

        // The result is null after any exception, or a list that may be empty when the playlist
        // has no complete entries.
        return channelList;
    }

    /**
     * The name follows the first comma outside the attributes' quotes.
     */
    private static int nameStart(String extinf) {
        // Each double quote toggles quoted, so commas inside attribute values are skipped.
        boolean quoted = false;
        for (int i = 0; i < extinf.length(); i++) {
            char c = extinf.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i + 1;
            }
        }
        // With no such comma the start is the end of the line, and the name is "".
        return extinf.length();
    }
}
