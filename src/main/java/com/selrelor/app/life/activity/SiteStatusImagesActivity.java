/*
 * Fetches an image list by posting a fixed JSON body to the URL held in a string resource, and
 * shows it in a two-column staggered grid with native ads and a banner. onCreate creates one
 * NativeAdsManager, starts an HttpAsyncTask and loads the banner. The task runs POST off the main
 * thread and passes the text to handleResponse on the main thread. Each successful parse builds a
 * new list, layout manager and adapter, and every adapter shares that one ad manager.
 * Pull-to-refresh repeats the same request.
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
import com.selrelor.app.life.adapter.SiteStatusImagesAdapter;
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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteStatusImagesActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    /**
     * Each successful parse replaces this list, and that parse's adapter keeps the list it was
     * given.
     */
    private List<HDImage> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    //ProgressBar as loading screen
    private ProgressBar progressBar;
    private SiteStatusImagesAdapter siteStatusImagesAdapter;
    /**
     * Created once in onCreate and given to every adapter that handleResponse builds, so a refresh
     * starts no new ad load.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * Runs on the task's background thread. Any exception is logged and leaves result as the empty
     * string, which handleResponse fails to parse and answers with a toast.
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
     * Lines are joined without separators; valid JSON still parses because its line breaks can
     * only be whitespace between tokens. The reader uses the default charset.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);
        // Created and loading before the first request starts, so it exists by the time
        // onPostExecute reaches handleResponse and builds an adapter with it.
        nativeAdsManager = new NativeAdsManager(this, getString(R.string.nativeAd), 5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        new HttpAsyncTask(this).execute(getString(R.string.site_life_image_api));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // handleResponse fills a new list and hands it to a new adapter.
            new HttpAsyncTask(SiteStatusImagesActivity.this).execute(getString(R.string.site_life_image_api));
        });
        // The banner goes into banner_container after the request has started and loads on its
        // own.
        loadBannerAd();
    }

    /**
     * Load banner ad from facebook
     */
    private void loadBannerAd() {
        AdView adView = new AdView(this, getString(R.string.facebook_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * The same body on every call: messageId 0, categoryId 3 and language "hi". A refresh asks for
     * the same data.
     */
    private static JSONObject setRequestParameter() throws JSONException {
        JSONObject favorite = new JSONObject();
        favorite.put("messageId", 0);
        favorite.put("categoryId", 3);
        favorite.put("language", "hi");

        return favorite;
    }

    /**
     * The activity takes no action when ads load or fail.
     */
    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * A task runs only once, so the first load and each refresh build a new one. Its context
     * serves toasts and the adapter.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;

        HttpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            return POST(strings[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        private void handleResponse(String result) {
            try {
                // An empty or non-JSON result from a failed POST throws here and goes to the
                // catch.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // A new list for the new adapter, so an older adapter's late page never lands in it.
                messageList = new ArrayList<>();
                // Server order is kept. Each item needs an integer "messageId" and a string "url";
                // a bad item abandons the rest before setAdapter is reached.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    messageList.add(new HDImage(object.getInt("messageId"), object.getString("url")));
                }

                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                // Drops item views cached for the previous adapter before the layout manager and
                // adapter are replaced.
                recyclerView.getRecycledViewPool().clear();

                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(SiteStatusImagesActivity.this, DividerItemDecoration.VERTICAL);
                // One divider, however often the grid loads.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(dividerItemDecoration);
                // Every adapter receives the same ad manager that onCreate created.
                siteStatusImagesAdapter = new SiteStatusImagesAdapter(context, messageList, nativeAdsManager);
                recyclerView.setAdapter(siteStatusImagesAdapter);
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                // On failure setAdapter is not reached, so the grid keeps the adapter from the
                // last successful load.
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
