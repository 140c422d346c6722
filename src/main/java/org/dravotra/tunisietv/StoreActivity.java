/*
 * Lists app entries fetched through AppHelper.fetchStores and drops any entry whose p equals this
 * app's own package name. It then starts the StartApp SDK with the id read from the shared
 * "newPrefs" preferences and binds the entries to a StoreAdapter. A tap opens either the Play
 * Store page for the entry or its link, depending on gof. Leaving with back shows a StartApp ad
 * and finishes. Each setup step runs in its own try block, so a failure in one is logged and the
 * later steps still run.
 */
package org.dravotra.tunisietv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;

public class StoreActivity extends AppCompatActivity {


    ListView listView;

    StoreAdapter adapter = null;
    /**
     * Starts as an empty list. If the fetch throws, the adapter is still built from this list.
     */
    ArrayList<Store> stores = new ArrayList<Store>();

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    String pendingUrl = "";

    String startAppId = "";
    String pendingPackage = "";

    String lastPackage = "";
    String savedPackage = "";

    public void initListView() {

        listView = findViewById(R.id.list);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        initListView();

        // Called before any fetch, with this activity as its context.
        AppHelper.checkNetworkConnection(StoreActivity.this);


        try {

            stores = AppHelper.fetchStores(StoreActivity.this);

            // hide this app from its own store list
            for (int i = 0; i < stores.size(); i++) {
                // An entry with no p is not this app and stays.
                if (StoreActivity.this.getPackageName().equals(stores.get(i).getP())) {
                    stores.remove(i);
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {

            // The package and StartApp id that SplashActivity stored, as the other screens read them.
            prefs = getSharedPreferences(
                    "newPrefs", Context.MODE_PRIVATE);

            prefsEditor = prefs.edit();

            savedPackage = prefs.getString("p", "");

            startAppId = prefs.getString("i", "");
            // The id comes from preferences and defaults to an empty string when "i" is missing.
            StartAppSDK.init(StoreActivity.this, startAppId, false);
            // Called right after init, so the SDK's own splash ad is not shown on this screen.
            StartAppAd.disableSplash();

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            // The adapter displays the stores list itself, so adapter.getItem(position) in the
            // click handler returns the same objects.
            adapter = new StoreAdapter(StoreActivity.this, R.layout.store_item, stores);
            adapter.notifyDataSetChanged();

            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {


                try {

                    // Any failure opening a link, including ActivityNotFoundException from openUrl
                    // or from the web fallback, is caught below, logged, and the tap has no
                    // effect.
                    if (adapter.getItem(position).getGof() == 0) {

                        openMarketPage(adapter.getItem(position).getP());

                    } else {

                        openUrl(adapter.getItem(position).getF());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });


    }

    /**
     * Has no fallback of its own. If no app can view the url, the exception goes to the caller.
     */
    public void openUrl(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void openMarketPage(String packageName) {


        // The market scheme opens the entry in an installed store app, if there is one.
        Uri uri = Uri.parse("market://details?id=" + packageName);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a task of its own.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {

            startActivity(browserIntent);

        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles the market uri. It opens the same package's page on
            // the Play Store website instead, and this second start has no catch of its own.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.rate) {
            AppHelper.rateApp(StoreActivity.this);
        } else if (id == R.id.share) {
            AppHelper.shareApp(StoreActivity.this);
        }

        // Returns the base result even for the two items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: an ad is requested, and the activity finishes
        // without calling super.
        StartAppAd.showAd(this);
        finish();
    }


}
