/*
 * Fetches a JSON list of image entries and shows them in reverse order in a two-column staggered
 * grid with native ads and no banner. onCreate starts an HttpAsyncTask. Its background step runs
 * POST with the fixed body from setRequestParameter, and its UI-thread step calls parseResponse.
 * No ad manager is kept in a field: each successful parse calls getNativeAdManager, which builds
 * and loads a new one for the new adapter. Pulling to refresh repeats the request, and the spinner
 * and progress bar stop after every attempt.
 */
package com.selrelor.app.life.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SiteLifeImagesAdapter;
import com.selrelor.app.life.model.HDImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteLifeImagesActivity extends AppCompatActivity implements NativeAdsManager.Listener {

    /**
     * Each parse points this at a new list before that list reaches the new adapter.
     */
    private List<HDImage> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SiteLifeImagesAdapter siteLifeImagesAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;

    /**
     * Sends one JSON POST and returns the body as a single string. It never throws: any exception,
     * including a response without an entity, is logged and the initial empty string is returned.
     * It is called only from doInBackground because it does network I/O.
     */
    public static String POST(String requestUrl) {

        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            SchemeRegistry registry = httpclient.getConnectionManager()
                    .getSchemeRegistry();
            // Registers https on port 443 with the default SSL socket factory, so the https URL
            // from the string resource can be executed.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(requestUrl);
            // The body is the fixed JSON from setRequestParameter, sent as UTF-8 bytes.
            String json = setRequestParameter().toString();
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.setEntity(new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)));

            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins lines without separators, so a two-line body "{" and "\"data\":[]}" reads as
     * "{\"data\":[]}"; parsing does not depend on those line breaks.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);

        inputStream.close();
        return result.toString();
    }

    /**
     * Nothing reacts to ad callbacks; each adapter gets its manager directly.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * Builds a manager asking for 5 native ads and starts loading them. It is called once per
     * successful parse, so each refresh that succeeds starts a new ad load for the new adapter.
     */
    private NativeAdsManager getNativeAdManager() {
        NativeAdsManager nativeAdsManager = new NativeAdsManager(this, getString(R.string.nativeAd), 5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        return nativeAdsManager;
    }

    /**
     * Fixed body {"messageId":0,"categoryId":6,"language":"hi"}. It goes to the same URL resource
     * as SiteJokesImagesActivity, which sends categoryId 1.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("messageId", 0);
        object.put("categoryId", 6);
        object.put("language", "hi");
        return object;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);

        // First load. This screen adds no banner ad.
        new HttpAsyncTask(this).execute(getString(R.string.site_life_image_api));

        // parseResponse puts the next response in a new list, so it replaces the listed entries
        // instead of adding to them.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            new HttpAsyncTask(this).execute(getString(R.string.site_life_image_api));
        });
    }

    /**
     * A new task per load, because an AsyncTask executes only once. The activity it holds is the
     * context for the adapter and toasts.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private final Context context;

        HttpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {

            // Only the first URL is used.
            return POST(urls[0]);
        }

        protected void onPostExecute(String result) {
            parseResponse(result);
        }

        /**
         * Any failure, including the "" or "Did not work!" results from POST, is caught, logged
         * and shown in a toast. No adapter is set; the progress bar and spinner stop either way.
         */
        protected void parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray data = jsonObject.getJSONArray("data");
                // A new list for the new adapter, so an older adapter's late page never lands in it.
                messageList = new ArrayList<>();
                // Walks from the last entry down to index 0, so entries appear in reverse order.
                // For example, 4 entries give indices 3, 2, 1, 0.
                for (int i = data.length() - 1; i >= 0; i--) {
                    JSONObject status = data.getJSONObject(i);
                    // Each entry needs an int messageId and a string url. One missing field
                    // throws, the catch runs, and the adapter from the last good load stays on
                    // screen.
                    messageList.add(new HDImage(status.getInt("messageId"), status.getString("url")));
                }
                // Drops views cached for the old adapter before the new layout manager and adapter
                // are attached.
                recyclerView.getRecycledViewPool().clear();
                // Two vertical columns whose items may differ in height.
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(SiteLifeImagesActivity.this, DividerItemDecoration.VERTICAL);
                // One divider, however often the grid loads.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(mDividerItemDecoration);
                // Each new adapter gets a newly created and loading ad manager, not one shared
                // across refreshes.
                siteLifeImagesAdapter = new SiteLifeImagesAdapter(context, messageList, getNativeAdManager());
                recyclerView.setAdapter(siteLifeImagesAdapter);

                progressBar.setVisibility(View.GONE);

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
            } finally {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressBar.setVisibility(View.GONE);
            }

        }
    }

}
