package com.selrelor.app.life.activity;

import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.adapter.SiteTrendDPAdapter;
import com.selrelor.app.life.fragment.AttitudeHindiStatusFragment;
import com.selrelor.app.life.model.HDImage;
import com.selrelor.app.life.utility.ShuffleJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists images from the couple-picture endpoint in a two-column staggered grid. Pull-to-refresh
 * loads the list again.
 */
public class SitePopularDpActivity extends AppCompatActivity implements NativeAdsManager.Listener {
    private List<HDImage> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    //ProgressBar as loading screen
    private ProgressBar progressBar;
    private SiteTrendDPAdapter siteTrendDPAdapter;
    // One queue for the first load and every refresh, so its threads are started once.
    private RequestQueue rq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_message_activity);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recycle);
        progressBar = findViewById(R.id.progrss);
        // The first load starts here. Later loads come only from the refresh listener below.
        addData();

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // parseData puts the new posts in a new list for the new adapter, so they do not
            // follow the old ones.
            addData();
        });
    }

    /**
     * Load the image list from the server
     */
    private void addData() {
        if (rq == null) {
            rq = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://images.example/api/couplepic/couplepic.php",
                response -> {
                    try {
                        // The spinner is stopped before parsing, so even a malformed response ends
                        // the refresh indicator.
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        parseData(response, SitePopularDpActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "something went wrong", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // Network failures are logged and shown. The list stays as it was, and the
                    // spinner and progress bar stop.
                    Log.e(AttitudeHindiStatusFragment.class.getName(), String.valueOf(error.getMessage()));
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "something went wrong", Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        rq.add(stringRequest);
    }

    /**
     * @param nativesString final response from URL
     * @param context       context for the adapter
     * @throws JSONException throw JSON exception when parsing JSON data
     */
    private void parseData(String nativesString, Context context) throws JSONException {
        // The response must be an object holding a "posts" array. Otherwise the JSONException
        // reaches the response listener, which only prints it.
        JSONObject object = new JSONObject(nativesString);
        JSONArray jsonArray = object.getJSONArray("posts");
        // A new list for the new adapter, so an older adapter's late page never lands in it.
        messageList = new ArrayList<>();
        // Items appear in a different order on every load.
        jsonArray = ShuffleJson.shuffleJsonArray(jsonArray);//Shuffle the json array
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Each post needs an integer "id" and a string "hdimg". A missing key stops the loop,
            // keeps the items already added and skips the view setup below.
            messageList.add(new HDImage(jsonObject.getInt("id"), jsonObject.getString("hdimg")));
        }

        // Drops view holders cached from the previous load before a new layout manager and adapter
        // replace them.
        recyclerView.getRecycledViewPool().clear();

        // Two vertical columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // One divider, however often the grid loads.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(dividerItemDecoration);

        // A new ad manager is built on every load, including each refresh.
        siteTrendDPAdapter = new SiteTrendDPAdapter(context, messageList, getNativeAdManager());
        recyclerView.setAdapter(siteTrendDPAdapter);

        // Reached only after the whole array parsed; a parse failure hides the bar in the
        // response listener.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * @return nativeAdsManager
     */
    private NativeAdsManager getNativeAdManager() {
        // Asks for up to 5 native ads. The listener callbacks below are empty, so attaching it
        // after loadAds changes nothing here.
        NativeAdsManager nativeAdsManager = new NativeAdsManager(this, getString(R.string.nativeAd), 5);
        nativeAdsManager.loadAds();
        nativeAdsManager.setListener(this);
        return nativeAdsManager;
    }

    @Override
    public void onAdsLoaded() {
    }

    @Override
    public void onAdError(AdError adError) {
    }
}
