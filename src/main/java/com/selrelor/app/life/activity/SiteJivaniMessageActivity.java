/*
 * Shows a vertical list of text messages fetched from a server, with native ads handed to the
 * list's adapter. onCreate binds the views, starts HttpAsyncTask and sets a pull-to-refresh
 * listener that reruns it. The task's background step calls POST, which sends the fixed JSON body
 * from setRequestParameter and reads the reply through convertInputStreamToString. onPostExecute
 * accepts the reply only when "error" is 0. It then maps each "data" element through
 * convertJsonToHindiStatus and installs a new layout manager and adapter, with a native ad manager
 * built by getNativeAdManager for that load. Any failure shows a toast and keeps the current list.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SiteJivanMessageAdapter;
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

public class SiteJivaniMessageActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SiteJivanMessageAdapter siteJivanMessageAdapter;
    private ProgressBar progressBar;
    /**
     * Replaced with a new list on each successful load and handed to that load's adapter.
     */
    private List<HindiStatus> messageList = new ArrayList<>();

    /**
     * Inner and non-static because onPostExecute reads the activity's views and calls
     * getNativeAdManager directly.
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
                // POST returns "" on failure, which is not JSON, so this throws. The catch shows
                // a toast, and finally stops the progress bar and refresh spinner.
                JSONObject json = new JSONObject(result);
                // A missing "error" key also throws; any non-zero value shows the toast below and
                // keeps the list.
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
                    DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(SiteJivaniMessageActivity.this, DividerItemDecoration.VERTICAL);
                    // One divider, however often the list loads.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(mDividerItemDecoration);
                    // getNativeAdManager makes a new ad manager here, so each successful load and
                    // refresh starts its own ad request. Its ads begin loading only at this point,
                    // after the data has arrived.
                    siteJivanMessageAdapter = new SiteJivanMessageAdapter(context, messageList, getNativeAdManager());
                    recyclerView.setAdapter(siteJivanMessageAdapter);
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
     * example, a refused connection yields "", which onPostExecute then fails to parse.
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
     * Joins the lines with no separator, so line breaks in the reply are dropped. Decodes with the
     * platform default charset. An IOException propagates to POST's catch before the stream is
     * closed.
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
     * Builds a manager for up to 5 native ads, starts loading and sets this activity as listener
     * on every call. Nothing here keeps the returned manager except the adapter it is passed to.
     * The listener callbacks below are empty.
     */
    private NativeAdsManager getNativeAdManager(){
        NativeAdsManager nativeAdsManager = new NativeAdsManager(this,getString(R.string.nativeAd),5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        return nativeAdsManager;
    }

    /**
     * Sets no banner ad and creates no ad manager up front; the ads come only through
     * getNativeAdManager once a load succeeds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);
        new HttpAsyncTask(SiteJivaniMessageActivity.this).execute(getString(R.string.treanding_message));
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // onPostExecute puts the new results in a new list, so they are not appended
                    // to the old ones.
                    new HttpAsyncTask(SiteJivaniMessageActivity.this).execute(getString(R.string.treanding_message));
                }
        );
    }

    /**
     * The same body on every call, with did 0, l "hi", id 0, appkey "aa" and tid 7. A refresh
     * therefore requests the same data.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("did",0);
        params.put("l","hi");
        params.put("id",0);
        params.put("appkey","aa");
        params.put("tid",7);
        return params;
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }
}
