/*
 * Fetches a JSON list of text messages from the server and shows it as a vertical list with native
 * and banner ads. onCreate starts an HttpAsyncTask. Its background step sends the fixed body from
 * setRequestParameter through POST, and its UI-thread step passes the text to parseResponse.
 * parseResponse checks the error field, turns each data entry into a HindiStatus through
 * convertJsonToHindiStatus, and installs a new layout manager and adapter. Pulling to refresh
 * repeats the request, and the spinner and progress bar stop after every attempt.
 */
package com.selrelor.app.life.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SiteJokesMessageAdapter;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.utility.DateUtil;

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

public class SiteJokesMessageActivity extends AppCompatActivity implements NativeAdsManager.Listener {

    /**
     * Maps one data entry. did and text_msg are required: if either is missing, a JSONException is
     * thrown, and that fails the whole load in parseResponse. The optional da string is passed
     * through DateUtil.getDays, and the result is stored with setTime. Without da, setTime is
     * never called.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus status = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));
        if (jsonObject.has("da")) {
            status.setTime(DateUtil.getDays(jsonObject.getString("da")));
        }
        return status;
    }

    /**
     * Each successful parse points this at a new list before that list goes to the new adapter.
     */
    private List<HindiStatus> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SiteJokesMessageAdapter siteJokesMessageAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private NativeAdsManager nativeAdsManager;

    /**
     * Sends one JSON POST and returns the body as one string. It never throws: any exception,
     * including a response without an entity, is logged and leaves the initial empty string as the
     * result. That string then fails to parse in parseResponse and ends in the toast. It is called
     * from doInBackground because it does network I/O.
     */
    public static String POST(String requestUrl) {

        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();

            SchemeRegistry registry = httpclient.getConnectionManager()
                    .getSchemeRegistry();
            // Registers https on port 443 with the default SSL socket factory, so the https URL
            // from the resource can be executed.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(requestUrl);
            // The same fixed JSON goes out on every load and refresh, encoded as UTF-8 to match
            // the content type header.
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
     * Lines are appended with no separators, so "{" followed by "\"error\":0}" becomes
     * "{\"error\":0}". JSON parsing does not depend on those line breaks.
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
     * Ad callbacks do nothing; the adapter is given the manager directly.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * Adds a 50dp banner to banner_container. It is called after the first request starts, and
     * since that request runs in the background, the banner is not held up by it.
     */
    private void loadBannerAd() {
        AdView adView = new AdView(this, getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Fixed values for the did, l, id, appkey and tid fields. Nothing in this class changes them
     * between requests.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("did", 0);
        object.put("l", "hi");
        object.put("id", 0);
        object.put("appkey", "aa");
        object.put("tid", 1);
        return object;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);

        // Asks for 5 native ads once per activity. Every adapter built on refresh shares this same
        // manager.
        nativeAdsManager = new NativeAdsManager(this, getString(R.string.nativeAd), 5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);

        // First load, posted to the URL in the treanding_message resource.
        new HttpAsyncTask(this).execute(getString(R.string.treanding_message));

        // parseResponse puts the next response in a new list, so it replaces the listed messages
        // instead of adding to them.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            new HttpAsyncTask(this).execute(getString(R.string.treanding_message));
        });

        loadBannerAd();
    }

    /**
     * A new task is created for each load, because an AsyncTask instance runs only once. The
     * activity it holds supplies the context for the layout manager, the adapter and the toasts.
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

        protected void parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only an error value of 0 fills the list. Any other value shows a toast and
                // leaves the list and views as they were. A missing error field, or an unparsable
                // response, throws and is caught below. Either way the spinners stop.
                if (jsonObject.getInt("error") == 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A new list for the new adapter, so an older adapter's late page never lands in it.
                    messageList = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject status = data.getJSONObject(i);
                        // A bad entry throws from convertJsonToHindiStatus. The partly filled list
                        // is then never given to an adapter, and the earlier adapter stays on
                        // screen.
                        messageList.add(convertJsonToHindiStatus(status));
                    }

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // A new vertical LinearLayoutManager is installed on each successful load.
                    // Unlike the image screens, this one does not clear the recycled view pool
                    // first.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(SiteJokesMessageActivity.this, DividerItemDecoration.VERTICAL);
                    // One divider, however often the list loads.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(mDividerItemDecoration);
                    siteJokesMessageAdapter = new SiteJokesMessageAdapter(context, messageList, nativeAdsManager);
                    recyclerView.setAdapter(siteJokesMessageAdapter);

                    progressBar.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }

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
