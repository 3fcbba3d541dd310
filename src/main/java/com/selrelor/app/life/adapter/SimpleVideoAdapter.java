/*
 * Shows a paged list of video thumbnails, with a native ad row at every fifth position after the
 * first, and opens a player screen when a thumbnail is tapped. onBindViewHolder drives paging:
 * binding the row three before the video count sends a GET for pageNo through addData, then
 * advances pageNo. parseData appends the returned videos to mVideos and refreshes the list when
 * the server reports no error. Positions map to video indexes and ad slots through
 * AD_DISPLAY_FREQUENCY in getItemViewType, getItemCount and onBindViewHolder. An interstitial is
 * loaded at construction and reloaded after each show attempt.
 */
package com.selrelor.app.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrelor.app.life.R;
import com.selrelor.app.life.activity.VideoPlayerActivity;
import com.selrelor.app.life.model.Video;
import com.selrelor.app.life.views.NativeAdViewHolder;
import com.selrelor.app.life.views.VidStatusVideoViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the reference the caller passed, so the videos parseData appends also appear in the
     * caller's list.
     */
    private final List<Video> mVideos;
    private final Context mContext;
    /**
     * Next page to request. It starts at the constructor's value and goes up by one for each
     * request sent, whether or not that request succeeds.
     */
    private int pageNo;
    private InterstitialAd interstitialAd;

    //for ad purpose
    private final static int AD_TYPE = 1;
    private final static int POST_TYPE = 0;
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private NativeAdsManager nativeAdsManager;
    /**
     * Ads already shown, indexed by ad slot. Only ads that are non-null and not invalidated are
     * stored.
     */
    private List<NativeAd> mAdItems;
    // One queue for all the pages, so its threads are started once.
    private RequestQueue queue;


    public SimpleVideoAdapter(Context context, List<Video> videos, int pageNo, NativeAdsManager nativeAdsManager) {
        this.mContext = context;
        this.mVideos = videos;
        this.pageNo = pageNo;
        this.nativeAdsManager = nativeAdsManager;
        mAdItems = new ArrayList<>();
        // Starts loading the interstitial at once, so the first showAd call may find it ready.
        initializeInterstitailAd();
    }


    private void addData(int pageNo) {
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }
        // The URL is the api_for_simple_video resource, a slash, then the page number, so page 3
        // gives ".../3".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, mContext.getString(R.string.api_for_simple_video) + "/" + pageNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse error is caught here, and the list keeps the rows it had.
                            parseData(response, mContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged. pageNo has already moved past the failed page, so the next trigger
                // asks for the page after it.
                Log.e(SimpleVideoAdapter.class.getName(), String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // Volley runs both listeners on the main thread, where the binds also run.
        queue.add(stringRequest);

    }

    private void callService(int pageNo) {
        addData(pageNo);
    }

    private void parseData(String json, Context context) throws JSONException {
        JSONObject object = new JSONObject(json);
        // An "error" value of 0 means the page came back. Any other value shows a toast and adds
        // nothing, and a missing key throws JSONException to addData's listener.
        if (object.getInt("error") == 0) {
            JSONArray jsonArray = object.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                mVideos.add(
                        new Video(jsonObject1.getInt("id"), jsonObject1.getString("url"), jsonObject1.getString("image"))
                );
            }
            // An empty page changes nothing: rebinding the rows would ask for the page after.
            if (jsonArray.length() > 0) {
                notifyDataSetChanged();
            }
        } else {
            Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ads. Position 0 is excluded, even though 0 % 5 is also
        // 0.
        if (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) {
            return AD_TYPE;
        }
        return POST_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (AD_TYPE == viewType) {
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);

            return new NativeAdViewHolder(adLayout);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            return new VidStatusVideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own view type, which onCreateViewHolder chose from
        // getItemViewType for this position.
        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before a video row shift its video, e.g. position 6 shows video 5.
            if (position - position / AD_DISPLAY_FREQUENCY >= mVideos.size()) {
                // no video left for this position: skip the video row and only show the interstitial
                showAd();
                return;
            }

            // Passes the video index, not the adapter position.
            bindVideoView(holder, position - position / AD_DISPLAY_FREQUENCY);
        }


        // This triggers at position size - 3, before the last video; with 20 videos, position 17. Ad
        // rows are checked too, and each hit queues a request and advances pageNo, so binding that
        // position again asks for the page after.
        if (position == mVideos.size() - 3) {
            callService(pageNo);
            pageNo++;
        }

        // Runs for ad and video rows alike, so binding positions 0, 25, 50 and so on tries to show
        // the interstitial.
        if (position % 25 == 0) {
            showAd();
        }
    }

    private void initializeInterstitailAd() {
        // Creates the interstitial for the given placement id and starts its first load.
        interstitialAd = new InterstitialAd(mContext, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        // Reloads after every attempt, whether or not an ad was shown.
        loadInterstitialAd();
    }

    @Override
    public int getItemCount() {
        // Videos plus the ad rows between them: 6 videos take 7 rows, the ad at position 5.
        return mVideos.size() + Math.max(mVideos.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        int size = mAdItems.size();
        // The ad row at position p uses slot p / 5 - 1, so position 10 maps to slot 1. A stored ad
        // is reused only when more than that many are stored; otherwise the manager's next ad is
        // appended.
        int adPos = position / AD_DISPLAY_FREQUENCY - 1;
        NativeAd nativeAd;
        if (size > adPos) {
            nativeAd = mAdItems.get(adPos);
        } else {
            // nextNativeAd may return null. In that case nothing is stored for this slot, so
            // binding the row again asks the manager again.
            nativeAd = nativeAdsManager.nextNativeAd();

            if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                mAdItems.add(nativeAd);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
        // Removes the options view added by an earlier bind of this holder, so it never holds two.
        adViewHolder.adChoicesContainer.removeAllViews();

        // With no ad, the texts and views keep whatever an earlier bind of this holder set.
        if (nativeAd != null) {

            // Set the Text.
            adViewHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
            adViewHolder.tvAdBody.setText(nativeAd.getAdBodyText());
            adViewHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
            adViewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            adViewHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
            adViewHolder.btnAdCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            AdOptionsView adOptionsView = new AdOptionsView(mContext, nativeAd, adViewHolder.nativeAdLayout);
            adViewHolder.adChoicesContainer.addView(adOptionsView, 0);

            // Register the icon, media and call-to-action button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adViewHolder.ivAdIcon);
            clickableViews.add(adViewHolder.mvAdMedia);
            clickableViews.add(adViewHolder.btnAdCallToAction);

            // Ties the ad to this layout so the SDK tracks the listed views for clicks and
            // impressions.
            nativeAd.registerViewForInteraction(adViewHolder.nativeAdLayout, adViewHolder.mvAdMedia, adViewHolder.ivAdIcon, clickableViews);
        }


    }


    /**
     * position here is the video index that onBindViewHolder derived, not the adapter position.
     */
    private void bindVideoView(RecyclerView.ViewHolder holder, int position) {
        final Video video = this.mVideos.get(position);
        VidStatusVideoViewHolder vidStatusVideoViewHolder = (VidStatusVideoViewHolder) holder;
        try {
            // Picasso loads the thumbnail in the background and shows the placeholder until it
            // arrives. Both callbacks do nothing.
            Picasso.get().load(video.getImageUrl())
                    .placeholder(R.drawable.default_imageview)
                    .into(vidStatusVideoViewHolder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
            // Replaced on every bind, so a recycled holder opens the video it now shows.
            vidStatusVideoViewHolder.imageView.setOnClickListener(view -> {
                // The player receives the trimmed video URL and the video's name.
                Intent videoIntent = VideoPlayerActivity.getStartIntent(mContext, video.getVideoUrl().trim(), video.getName());
                mContext.startActivity(videoIntent);

            });
        } catch (Exception e) {
            // Any exception thrown while starting the load or wiring the click is printed, and the
            // row keeps what it had.
            e.printStackTrace();
        }


    }
}
