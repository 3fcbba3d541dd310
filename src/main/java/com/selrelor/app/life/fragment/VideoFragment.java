/*
 * Shows a two-column grid of videos fetched from a server, with native ads handed to the adapter.
 * onViewCreated starts an HttpAsyncTask whose background step calls POST with a fixed JSON body to
 * the URL in a string resource. onPostExecute then parses the reply on the main thread, refills
 * mVideosList and builds a fresh layout manager and adapter. Each swipe-to-refresh runs the same
 * task again, and every run ends by stopping the refresh spinner. The ads listener callbacks do
 * nothing.
 */
package com.selrelor.app.life.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SimpleVideoAdapter;
import com.selrelor.app.life.model.Video;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends Fragment implements NativeAdsManager.Listener {

    /**
     * Reused across loads: each successful reply clears and refills this same list, which is then
     * handed to the new adapter.
     */
    private final List<Video> mVideosList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView = null;

    /**
     * Joins all lines with no separator, so a reply split over several lines still parses as one
     * JSON text; the reader uses the platform default charset.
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
     * Body sent with every request: {"id":0,"type":2}.
     */
    private static JSONObject setRequestParameter() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", 0);
        jsonObject.put("type", 2);

        return jsonObject;
    }

    /**
     * Load errors and completion are ignored; the adapter receives the manager itself.
     */
    @Override
    public void onAdError(AdError adError) {
    }

    @Override
    public void onAdsLoaded() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.rvMain);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMax(100);
        progressDialog.setMessage("Its loading....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The first load runs as soon as the view exists; the URL resource becomes urls[0] in
        // doInBackground.
        new HttpAsyncTask(getContext())
                .execute(getContext().getResources().getString(R.string.api_for_marathi_video));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // onPostExecute clears the list first, so the refreshed results replace the
                        // old ones instead of being appended after them.
                        new HttpAsyncTask(getContext())
                                .execute(getContext().getResources().getString(R.string.api_for_marathi_video));
                    }
                }
        );
    }

    /**
     * Runs on the background thread and returns the response body. It returns "Did not work!" when
     * the entity has no content stream, or "" when any exception is thrown, including a missing
     * entity. Either of those fails JSON parsing in onPostExecute, which then leaves the grid as
     * it was.
     */
    public String POST(String urlString) {
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(urlString);
            httpPost.addHeader("Content-Type", "application/json");

            ByteArrayEntity se = new ByteArrayEntity(VideoFragment.setRequestParameter().toString().getBytes(StandardCharsets.UTF_8));
            // set httpPost Entity
            httpPost.setEntity(se);
            org.apache.http.HttpResponse httpResponse;
            InputStream inputStream;

            // Execute POST request to the given URL
            httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            result = inputStream != null ? convertInputStreamToString(inputStream) : "Did not work!";
            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;

    }

    /**
     * An inner class, so it can reach the fragment's views, list and POST; the annotation only
     * silences the lint warning about holding that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Object, String> {

        private final Context context;

        HttpAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Expects {"error":0,"data":[{"id","url","image"},...]}. A nonzero error shows a toast
            // and keeps the list; any exception is printed and swallowed.
            try {
                JSONObject jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Cleared only once "data" was found, so a reply without it leaves the old
                    // videos in place. An element that is not an object throws midway, leaving the
                    // list part-filled with the old adapter still attached.
                    mVideosList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An entry missing a field becomes a null item rather than being skipped.
                        mVideosList.add(convertJsonToVideo(jsonArray.getJSONObject(i)));
                    }
                    // Dropping pooled views keeps holders from the previous adapter from being
                    // reused by the new one.
                    recyclerView.getRecycledViewPool().clear();

                    StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLayoutManager);

                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                    // One divider, however often the grid loads.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(dividerItemDecoration);
                    // Each load builds a new adapter and, through getNativeAdManager, starts a new
                    // ads request.
                    SimpleVideoAdapter adapter = new SimpleVideoAdapter(context,
                            mVideosList, 1, getNativeAdManager());
                    recyclerView.setAdapter(adapter);
                    // Dismissed only on the success path.
                    progressDialog.dismiss();
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every outcome, including the toast and exception paths, so the refresh
                // spinner stops either way.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Returns null instead of throwing when id, url or image is missing or of the wrong type.
     */
    private Video convertJsonToVideo(JSONObject object) {
        Video video;
        try {
            video = new Video(object.getInt("id"), object.getString("url"), object.getString("image"));
        } catch (Exception e) {
            video = null;
        }
        return video;
    }

    /**
     * Each call makes and loads a separate manager for the placement in the nativeAd string, with
     * 5 as the ad count; the listener is set after loadAds.
     */
    private NativeAdsManager getNativeAdManager() {
        NativeAdsManager nativeAdManager = new NativeAdsManager(getContext(), getString(R.string.nativeAd), 5);
        nativeAdManager.loadAds();
        nativeAdManager.setListener(this);
        return nativeAdManager;
    }
}
