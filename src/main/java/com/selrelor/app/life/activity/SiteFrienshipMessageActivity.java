/*
 * Shows a vertical list of text messages fetched from a server, with native ads handed to the
 * list's adapter and a banner ad below. onCreate binds the views and starts HttpAsyncTask, then
 * sets up the ads and the pull-to-refresh listener, which reruns the task. The task's background
 * step calls POST, which sends the fixed JSON body from setRequestParameter and reads the reply
 * through convertInputStreamToString. onPostExecute accepts the reply only when its "error" field
 * is 0. It then maps each "data" element through convertJsonToHindiStatus and installs a fresh
 * layout manager and adapter. Any other outcome shows a toast and leaves the current list in
 * place.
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
import com.selrelor.app.life.adapter.SiteFriendshipMessageAdapter;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.utility.DateUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class SiteFrienshipMessageActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SiteFriendshipMessageAdapter siteFriendshipMessageAdapter;
    private ProgressBar progressBar;
    /**
     * Assigned in onCreate after the first task starts, and passed to the adapter of every
     * successful load.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Replaced with a new list on each successful load and handed to that load's adapter.
     */
    private List<HindiStatus> messageList = new ArrayList<>();

    /**
     * Inner and non-static because onPostExecute reads the activity's views and nativeAdsManager
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The activity given at construction, used for the toasts, the layout manager and the
         * adapter.
         */
        private final Context context;

        public HttpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread and uses only the first URL, so execute must be given at
            // least one or urls[0] throws.
            return POST(urls[0]);
        }

        /**
         * Runs on the main thread after doInBackground returns, which is why the view changes
         * below are allowed here.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // POST returns "" on any failure, and that is not JSON. Parsing then throws, the
                // catch shows a toast, and finally stops the progress bar and any refresh spinner.
                JSONObject json = new JSONObject(result);
                // A missing "error" key also throws. Any non-zero value shows the toast, and the
                // list is kept.
                int error = json.getInt("error");
                if (error == 0) {
                    JSONArray arr = json.getJSONArray("data");
                    // A new list for the new adapter, so an older adapter's late page never lands in it.
                    messageList = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        // An element that fails conversion throws, so that whole reply falls into
                        // the catch and the previous adapter stays.
                        messageList.add(convertJsonToHindiStatus(arr.getJSONObject(i)));
                    }
                    if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                    // A new vertical layout manager on every successful load.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(SiteFrienshipMessageActivity.this, DividerItemDecoration.VERTICAL);
                    // One divider, however often the list loads.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(mDividerItemDecoration);
                    // A new adapter per load, given the shared nativeAdsManager. setAdapter below
                    // swaps out any earlier one.
                    siteFriendshipMessageAdapter = new SiteFriendshipMessageAdapter(context, messageList, nativeAdsManager);
                    recyclerView.setAdapter(siteFriendshipMessageAdapter);
                    progressBar.setVisibility(View.GONE);
                }else{
                    Toast.makeText(context,"something went wrong",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context,"something went wrong",Toast.LENGTH_LONG).show();
            } finally {
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one blocking JSON POST and returns the reply body as a string, so it must run off the
     * main thread, as HttpAsyncTask does. Any exception is logged and leaves result as "". For
     * example, a timeout inside execute yields "", which onPostExecute then fails to parse.
     */
    public static String POST(String url) {
        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            SchemeRegistry registry = httpclient.getConnectionManager().getSchemeRegistry();
            // Registers port 443 for the https scheme on this call's client; each call makes a new
            // client.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpPost httpPost = new HttpPost(url);
            String json = setRequestParameter().toString();
            httpPost.addHeader("Content-Type", "application/json");
            HttpEntity entity = new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8));
            // The body is the same fixed object on every call, encoded as UTF-8.
            httpPost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read whatever the HTTP status, so an error page reaches onPostExecute
            // and is rejected there at parsing or by the "error" check.
            inputStream = response.getEntity().getContent();
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }
            Log.e("result",result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins the lines with no separator, so line breaks in the reply are dropped; a JSON reply
     * does not need them. Decodes with the platform default charset. An IOException propagates to
     * POST's catch before the stream is closed.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();

    }

    /**
     * Requires an int "did" and a string "text_msg", or it throws JSONException. "da" is optional:
     * when present, its string goes through DateUtil.getDays and the result is stored with
     * setTime. When absent, setTime is not called.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus message = new HindiStatus(jsonObject.getInt("did"),jsonObject.getString("text_msg"));
        if (jsonObject.has("da")) {
            String time = jsonObject.getString("da");
            message.setTime(DateUtil.getDays(time));
        }
        return message;
    }
    /**
     * Adds a banner 50 high to banner_container and starts loading it. The container comes from
     * the layout, so this must run after setContentView.
     */
    private void loadBannerAd(){
        AdView adView = new AdView(SiteFrienshipMessageActivity.this, getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);
        // Starting the task before nativeAdsManager is assigned works because onPostExecute runs
        // on the main thread, so it can only run after onCreate has returned.
        new HttpAsyncTask(SiteFrienshipMessageActivity.this).execute(getString(R.string.treanding_message));
        // Asks for up to 5 native ads. Both listener callbacks below are empty, so readiness is
        // not acted on here.
        nativeAdsManager = new NativeAdsManager(this,getString(R.string.nativeAd),5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // onPostExecute puts the reload's results in a new list, so they are not
                    // appended to the previous ones.
                    new HttpAsyncTask(SiteFrienshipMessageActivity.this).execute(getString(R.string.treanding_message));
                }
        );
        loadBannerAd();
    }

    /**
     * The same body on every call, with did 0, l "hi", id 0, appkey "aa" and tid 4. A refresh
     * therefore requests the same data.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("did",0);
        params.put("l","hi");
        params.put("id",0);
        params.put("appkey","aa");
        params.put("tid",4);
        return params;
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }
}
