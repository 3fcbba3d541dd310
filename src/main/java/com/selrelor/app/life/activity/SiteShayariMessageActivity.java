/*
 * Fetches text messages by posting a fixed JSON body to the URL held in a string resource, and
 * shows them in a vertical list with native ads. onCreate starts an HttpAsyncTask. Its
 * doInBackground runs POST off the main thread, and its onPostExecute passes the text to
 * handleResponse on the main thread. handleResponse requires an "error" value of 0, converts each
 * item with convertJsonToHindiStatus, and installs a new list, adapter and native ad manager.
 * Pull-to-refresh repeats the same request.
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
import com.selrelor.app.life.adapter.SiteShayariMessageAdapter;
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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteShayariMessageActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    /**
     * Each load with error 0 replaces this list rather than clearing it, and the adapter built in
     * that load keeps the list it was given.
     */
    private List<HindiStatus> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    //ProgressBar as loading screen
    private ProgressBar progressBar;
    private SiteShayariMessageAdapter siteShayariMessageAdapter;

    /**
     * Runs on the task's background thread. Any exception is logged and leaves result as the empty
     * string; handleResponse cannot parse that, so it shows a toast.
     */
    public static String POST(String url) {
        InputStream inputStream;
        String result = "";
        try {

            HttpClient httpclient = new DefaultHttpClient();

            // Registers the https scheme on port 443 with this client's connection manager, so
            // https URLs can be executed.
            httpclient.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject
            JSONObject jsonObject = setRequestParameter();
            // 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();
            // 6. set httpPost Entity
            httpPost.addHeader("Content-Type", "application/json");
            // The body is setRequestParameter's object as JSON text, sent as UTF-8 bytes with a
            // JSON content type.
            httpPost.setEntity(new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8)));
            // 8. Execute POST request to the given URL

            HttpResponse response = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = response.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            Log.e("result", result);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        // 11. return result
        return result;
    }

    /**
     * Lines are joined without separators, which leaves JSON parseable because a line break in
     * valid JSON can only be whitespace between tokens. The reader uses the default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line;
        StringBuilder result = new StringBuilder();

        while ((line = bufferReader.readLine()) != null)
            result.append(line);

        inputStream.close();
        return result.toString();

    }

    /**
     * @param jsonObject text message data
     * @return HindiStatus object
     * @throws JSONException when a required field is missing
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus messageData = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));
        // "da" is optional. When it is present, its string goes through DateUtil.getDays and the
        // result is stored with setTime. When it is absent, the time stays as the constructor left
        // it.
        if (jsonObject.has("da"))
            messageData.setTime(DateUtil.getDays(jsonObject.getString("da")));
        return messageData;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);
        // The first load runs here. The refresh listener repeats it, and its answer replaces the
        // list.
        new HttpAsyncTask(this).execute(getString(R.string.treanding_message));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // handleResponse puts the answer in a new list and gives it to a new adapter, so the
            // shown list never changes under its adapter.
            new HttpAsyncTask(SiteShayariMessageActivity.this).execute(getString(R.string.treanding_message));
        });
    }

    /**
     * @return nativeAdsManager
     */
    private NativeAdsManager getNativeAdManager() {
        // Every call builds, loads and registers a new manager. handleResponse calls this once per
        // successful load, so each refresh starts a fresh ad load for its new adapter.
        NativeAdsManager nativeAdsManager = new NativeAdsManager(this, getString(R.string.nativeAd), 5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        return nativeAdsManager;
    }

    /**
     * The same body on every call: did 0, l "hi", id 0, appkey, and tid 3. A refresh asks for the
     * same data as the first load.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject favorite = new JSONObject();
        favorite.put("did", 0);
        favorite.put("l", "hi");
        favorite.put("id", 0);
        favorite.put("appkey", "aa");
        favorite.put("tid", 3);

        return favorite;
    }

    /**
     * The activity takes no action on ad events; the manager is only handed to the adapter.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * A task runs only once, so each load builds a new one. It keeps the activity as its context
     * for toasts, the layout manager and the adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;

        HttpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return POST(urls[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        private void handleResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing or non-integer "error" throws into the catch, as does the empty result
                // of a failed POST.
                int error = jsonObject.getInt("error");
                // Only 0 counts as success. Any other value shows a toast and leaves the shown
                // list and adapter as they were.
                if (error == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // A new list for the new adapter, so an older adapter's late page never lands in it.
                    messageList = new ArrayList<>();
                    // Server order is kept. One item without an integer "did" or a "text_msg"
                    // string throws, which abandons the rest before setAdapter, so the previous
                    // list stays on screen.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        messageList.add(convertJsonToHindiStatus(object));
                    }

                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);

                    // A new vertical LinearLayoutManager is set on each load.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(SiteShayariMessageActivity.this, DividerItemDecoration.VERTICAL);
                    // One divider, however often the list loads.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(dividerItemDecoration);
                    siteShayariMessageAdapter = new SiteShayariMessageAdapter(context, messageList, getNativeAdManager());
                    recyclerView.setAdapter(siteShayariMessageAdapter);
                    progressBar.setVisibility(View.GONE);
                } else
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Any parse or conversion failure ends here, and the previous adapter remains.
                e.printStackTrace();
                Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
            } finally {
                // A failed load ends the spinner and the bar too.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
