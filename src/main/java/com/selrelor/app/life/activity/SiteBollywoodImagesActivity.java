/*
 * Shows a two-column staggered grid of images fetched from a server, with a banner ad and native
 * ads supplied to the grid's adapter. onCreate binds the views, starts the ad managers and runs
 * HttpAsyncTask with a URL from a string resource. The task's background step calls POST, which
 * sends the fixed JSON body from setRequestParameter and reads the reply through
 * convertInputStreamToString. onPostExecute, back on the main thread, parses the reply into
 * HDImage items and installs a new layout manager and adapter over them. A pull to refresh runs
 * the same task again, and each successful run rebuilds the grid rather than updating it.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SiteBollywoodImagesAdapter;
import com.selrelor.app.life.model.HDImage;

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

public class SiteBollywoodImagesActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private SiteBollywoodImagesAdapter siteBollywoodImagesAdapter;
    private ProgressBar progressBar;
    /**
     * Created once in onCreate and passed to the adapter of every load, so a refresh reuses this
     * manager.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Replaced with a new list on each successful load and handed to that load's adapter.
     */
    private List<HDImage> messageList = new ArrayList<>();

    /**
     * Inner and non-static because onPostExecute reads the activity's views and nativeAdsManager
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The activity given at construction, used for the toast and the adapter.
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
                // An empty or "Did not work!" result is not JSON, so this throws. The catch then
                // shows a toast, and finally stops the progress bar and any refresh spinner.
                JSONObject json = new JSONObject(result);
                JSONArray arr = json.getJSONArray("data");
                // A new list for the new adapter, so an older adapter's late page never lands in it.
                messageList = new ArrayList<>();
                for(int i=0;i<arr.length();i++){
                    JSONObject jsonObject = arr.getJSONObject(i);
                    // Each element needs an int messageId and a string url. A missing or mistyped
                    // key throws, so that whole reply falls into the catch and the previous
                    // adapter stays on screen.
                    messageList.add(new HDImage(jsonObject.getInt("messageId"),jsonObject.getString("url")));
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Drops view holders cached for the previous adapter before a new layout manager
                // and adapter are installed.
                recyclerView.getRecycledViewPool().clear();
                // Two columns scrolling vertically, rebuilt on every successful load.
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(staggeredGridLayoutManager);
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(SiteBollywoodImagesActivity.this,
                        DividerItemDecoration.VERTICAL);
                // One divider, however often the grid loads.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(mDividerItemDecoration);
                // setAdapter below swaps out any adapter from an earlier load.
                siteBollywoodImagesAdapter = new SiteBollywoodImagesAdapter(context,messageList,nativeAdsManager);
                recyclerView.setAdapter(siteBollywoodImagesAdapter);
                progressBar.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
            } finally {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends one blocking JSON POST and returns the reply body as a string, so it must run off the
     * main thread, as HttpAsyncTask does. Any exception is logged and leaves result as "". For
     * example, an unreachable host throws inside execute, and onPostExecute then receives "".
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
            // The body is the same fixed object on every call, encoded as UTF-8 below.
            String json = setRequestParameter().toString();
            httpPost.addHeader("Content-Type", "application/json");
            HttpEntity entity = new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8));
            httpPost.setEntity(entity);
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read whatever the HTTP status, so a non-JSON error page reaches
            // onPostExecute and fails there at parsing.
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
     * Joins the lines with no separator, so line breaks in the reply are dropped; the JSON parse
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
     * Adds a banner 50 high to banner_container and starts loading it. The container comes from
     * the layout, so this must run after setContentView.
     */
    private void loadBannerAd(){
        AdView adView = new AdView(SiteBollywoodImagesActivity.this, getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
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
        // Asks for up to 5 native ads.
        nativeAdsManager = new NativeAdsManager(this,getString(R.string.nativeAd),5);
        nativeAdsManager.loadAds();
        // Both listener callbacks below are empty, so this class does not act on ad readiness; the
        // adapter receives the manager itself.
        nativeAdsManager.setListener(this);
        loadBannerAd();
        // First load. The refresh listener below repeats it; onPostExecute puts the results in a
        // new list, so they are not appended to the old ones.
        new HttpAsyncTask(SiteBollywoodImagesActivity.this).execute(getString(R.string.site_life_image_api));
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    new HttpAsyncTask(SiteBollywoodImagesActivity.this).execute(getString(R.string.site_life_image_api));
                }
        );
    }

    /**
     * The same body on every call: messageId 0, categoryId 11, language "mr". Nothing varies with
     * a refresh, so each refresh requests the same data.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("messageId",0);
        params.put("categoryId",11);
        params.put("language","mr");
        return params;
    }

    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }
}
