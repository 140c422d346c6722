/*
 * doInBackground runs fetchStores on a background thread with the task's parameters. onPostExecute
 * then runs on the main thread and hands the result to deliverStores, which here only calls the
 * base onPostExecute. A subclass can override deliverStores to receive the list, or null, on the
 * main thread.
 */
package org.dravotra.tunisietv;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a JSON array of store entries from the url given as first parameter.
 * The result is null when anything fails.
 */
public class StoreFetchTask extends AsyncTask<String, String, ArrayList<Store>> {


    @Override
    protected ArrayList<Store> doInBackground(String... params) {


        return this.fetchStores(params);
    } // doInBackground()

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<Store> storeHolder) {
        deliverStores(storeHolder);
    } // onPostExecute()

    /**
     * The base onPostExecute does nothing, so as written the fetched list is dropped unless a
     * subclass overrides this method.
     */
    protected void deliverStores(ArrayList<Store> s) {
        super.onPostExecute(s);
    }


    // GET a resource
    protected ArrayList<Store> fetchStores(String... params) {

        // Stays null if any step below throws.
        ArrayList<Store> storeList = null;

        try {

            // Only the first parameter is used. If execute is called with no parameters, this
            // throws, the error is caught, and the result is null.
            URL url = new URL(params[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String json;

            while ((json = br.readLine()) != null) {
                // readLine removes line breaks, so one is added back after each line. The trim
                // before parsing removes the final one.
                sb.append(json + "\n");
            }
            br.close();
            urlConnection.disconnect();

            Gson gson = new Gson();

            storeList = new ArrayList<Store>();

            // The whole body must be a JSON array. A top-level object or malformed text throws,
            // and the result becomes null.
            JSONArray jsonArray = new JSONArray(sb.toString().trim());

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each element is turned back into text and mapped by Gson onto the Store fields
                // with the same names. Keys that are missing leave those fields at 0 or null.
                Store store = gson.fromJson(jsonObject.toString(), Store.class);


                storeList.add(store);


            }


        } catch (Exception ex) {

            // could not fetch from url
            storeList = null;

        }


        // Returns a list with one Store per array element, or null after any failure. A failure
        // partway through throws away the entries already parsed. An empty array returns an empty
        // list, not null.
        return storeList;


    }


}
