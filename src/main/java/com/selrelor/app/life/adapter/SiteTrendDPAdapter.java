/*
 * Feeds a RecyclerView with a growing list of images and places a native ad row at every fifth
 * position after the first. Binding the last image row fires one Volley GET for the batch after
 * that image's id. The reply's "data" entries become HDImage objects appended to the shared list,
 * followed by a full refresh that can bind the new last row and so fetch the next batch. The
 * loading flag keeps one request in flight at a time. Native ads are cached in the order they are
 * first bound and reused on later binds, and an interstitial is kept loading so showAd can display
 * it.
 */
package com.selrelor.app.life.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.selrelor.app.life.activity.FullImageActivity;
import com.selrelor.app.life.fragment.AttitudeHindiStatusFragment;
import com.selrelor.app.life.model.HDImage;
import com.selrelor.app.life.utility.ShareImage;
import com.selrelor.app.life.views.NativeAdViewHolder;
import com.selrelor.app.life.views.TuJaneNaImageViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteTrendDPAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * The caller's list itself, not a copy: fetched batches are appended to it, so the caller
         * sees the new images too, and every position is computed against its current size.
         */
        private final List<HDImage> imageList;
        private static final int POST_TYPE = 0;
        private static final int AD_TYPE = 1;
        /**
         * Ad rows fall at positions 5, 10, 15. The cache slot is position / 5 - 1, so position 10
         * reads slot 1.
         */
        private static final int AD_DISPLAY_FREQUENCY = 5;
        /**
         * Full-screen ad that starts loading in the constructor; showAd displays it only once
         * isAdLoaded is true.
         */
        private InterstitialAd interstitialAd;

        /**
         * Ads already shown, in the order they were first bound; slot k is read for position 5 *
         * (k + 1), e.g. slot 0 for position 5.
         */
        private List<NativeAd> mAdItems;
        /**
         * Source of fresh ads when the cache has no entry for an ad position.
         */
        private NativeAdsManager nativeAdsManager;
        // Set while a batch request runs, so binding the last image again asks for no second copy.
        private boolean loading;
        // One queue for all the batches, so its threads are started once.
        private RequestQueue queue;
        private static final String TAG = SiteTrendDPAdapter.class.getName();

        /**
         * The interstitial is created and starts loading here, so the first showAd call may
         * already find it ready.
         */
        public SiteTrendDPAdapter(Context context, List<HDImage> list, NativeAdsManager nativeAdsManager) {
                this.context = context;
                imageList = list;
                this.nativeAdsManager = nativeAdsManager;
                mAdItems = new ArrayList<>();
                initializeInterstitailAd();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Ad rows get an inflated NativeAdLayout wrapped in NativeAdViewHolder, and every
                // other type gets the image row layout, so onBindViewHolder can cast by view type.
                if (AD_TYPE == viewType) {
                        NativeAdLayout layout = (NativeAdLayout)LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.native_ad_layout, parent, false);
                        return new NativeAdViewHolder( layout);
                    }
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
                return new TuJaneNaImageViewHolder(view);
            }

        /**
         * A non-ad position shows its image less the ad rows before it, e.g. position 6 shows
         * image 5. Past the last image it only attempts an interstitial and binds nothing.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if(AD_TYPE == holder.getItemViewType()) {
                        bindNativeAd(holder, position);
                    } else if (position - position / AD_DISPLAY_FREQUENCY >= imageList.size()){
                        showAd();
                        return;
                    }else {
                        // The cast holds because getItemViewType returned POST_TYPE for this
                        // position, which made onCreateViewHolder build a TuJaneNaImageViewHolder.
                        bindImage((TuJaneNaImageViewHolder)holder, position - position / AD_DISPLAY_FREQUENCY);
                    }
            }
        /**
         * A cached ad is reused when the cache holds more than position / AD_DISPLAY_FREQUENCY - 1
         * entries. Otherwise one is pulled from the manager.
         */
        private void bindNativeAd(RecyclerView.ViewHolder viewHolder, int position) {
                NativeAd ad = null;
                /**
                 * Set native ad items to the ad position that you would like the ad to appear in the RecyclerView.
                 * In this case, the ad will be placed every AD_DISPLAY_FREQUENCY positions.
                 */
                if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
                        // Position 5 reads slot 0 and position 15 reads slot 2; the division is
                        // exact because only multiples of AD_DISPLAY_FREQUENCY are ad rows.
                        ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
                    } else {
                        ad = nativeAdsManager.nextNativeAd();
                        // Only non-null ads that are not invalidated are cached.
                        if (null != ad && !ad.isAdInvalidated()) {
                                mAdItems.add(ad);
                            } else {
                                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
                            }
                    }

                NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;

                // Remove native ad for recycled views
                holder.adChoicesContainer.removeAllViews();
                if (ad != null) {
                        // Bind data into the native ad view
                        holder.tvAdTitle.setText(ad.getAdvertiserName());
                        holder.tvAdBody.setText(ad.getAdBodyText());
                        holder.tvAdSocialContext.setText(ad.getAdSocialContext());
                        holder.tvAdSponsoredLabel.setText(R.string.sponsored);
                        holder.btnAdCallToAction.setText(ad.getAdCallToAction());
                        // INVISIBLE keeps the button's space in the layout, so the row keeps its
                        // size between ads with and without a call to action.
                        holder.btnAdCallToAction.setVisibility(
                                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                        // Adding the Ad Choices icon
                        AdOptionsView adOptionsView = new AdOptionsView(context, ad, holder.nativeAdLayout);
                        // Index 0 puts the options view first in the container, which was emptied
                        // above, so a recycled holder shows only this ad's options icon.
                        holder.adChoicesContainer.addView(adOptionsView, 0);

                        /**
                         * Register the clickable views from the native ad object so that they respond to user actions.
                         */
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(holder.ivAdIcon);
                        clickableViews.add(holder.mvAdMedia);
                        clickableViews.add(holder.btnAdCallToAction);
                        // Only the icon, the media view and the call-to-action button become
                        // clickable; the title and body texts are not in clickableViews.
                        ad.registerViewForInteraction(
                                    holder.nativeAdLayout, holder.mvAdMedia,
                                    holder.ivAdIcon, clickableViews);
                    }
            }
        /**
         * The interstitial is created once per adapter; later loads reuse the same object through
         * loadInterstitialAd.
         */
        private void initializeInterstitailAd() {
                interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
                loadInterstitialAd();
            }
        private void bindImage(@NonNull final TuJaneNaImageViewHolder holder, int position) {
                final HDImage image = imageList.get(position);

                // Picasso shows the placeholder drawable until the URL loads; both callbacks are
                // empty, so neither success nor failure leads to further work here.
                Picasso.get().load(image.getUrl())
                            .placeholder(R.drawable.default_imageview)

                            .into(holder.imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            }

                                        @Override
                                        public void onError(Exception e) {
                                            }
                                    });
                // Set on every bind, so a recycled holder opens the image it now shows; the URL
                // travels under the extra key "image".
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    Intent intent = new Intent(context, FullImageActivity.class);
                                    intent.putExtra("image", image.getUrl());
                                    context.startActivity(intent);
                                }
                        });
                // The share buttons are rewired on each bind for the same reason as the click
                // listener above.
                share(holder, image);

                // A bind of the last image starts another request, unless one is running.
                if( position == imageList.size()-1 && !loading) {
                        callService(position);
                    }
            }
        /**
         * The flag is raised before the request starts and lowered only in the Volley callbacks,
         * so rebinds of the last row until then start nothing. If the last image has id 40, the
         * request asks for 41.
         */
        private void callService(int position) {
                loading = true;
                addData(imageList.get(position).getId()+1);
            }
        /**
         * The queue is built on first use and kept in the field, so later batches reuse it.
         */
        private void addData(int currentId) {
                if (queue == null) {
                        queue = Volley.newRequestQueue(context);
                    }
                // The URL is the site_trend_dp string resource with "/" and the id appended, e.g.
                // ending in "/41" for id 41.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, context.getString(R.string.site_trend_dp) + "/" + currentId,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                        // Volley delivers responses on the main thread, so the
                                        // flag, the list and the refresh all change on the UI
                                        // thread. Clearing the flag before parsing means a
                                        // malformed reply still lets a later bind of the last row
                                        // try again.
                                        loading = false;
                                        try {
                                                parseData(response, context);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                    }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                        // A failed request also clears the flag, so the next bind
                                        // of the last image asks for the same id again.
                                        loading = false;
                                        Log.e(AttitudeHindiStatusFragment.class.getName(), String.valueOf(error.getMessage()));
                                    }
                            }){
                            // Each request sends Content-Type application/json as its only custom
                            // header.
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("Content-Type","application/json");
                                    return params;


                                }

                        };
                // Add the request to the RequestQueue.
                queue.add(stringRequest);

            }
        /**
         * A reply that is not a JSON object with a "data" array throws before anything is added,
         * and addData only prints the exception.
         */
        private void parseData(String response,final Context context) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i =0; i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each array element is passed as a JSONObject to the HDImage constructor;
                        // new images go to the end, so existing positions keep their rows.
                        imageList.add(new HDImage(object));
                    }
                // One notification after the whole batch is appended; an empty batch changes
                // nothing, and rebinding the last row would ask for it again.
                if (jsonArray.length() > 0) {
                        setNotifyOnChange();
                    }
            }

        /**
         * A full refresh rather than a range insert: RecyclerView rebinds the visible rows,
         * including ad rows, which then read their cached ads.
         */
        private void setNotifyOnChange() {
                this.notifyDataSetChanged();
            }
        /**
         * Each button builds a ShareImage from the image URL, a one-letter code and the context;
         * the object is only constructed and is neither kept nor called further.
         */
        private void share(final TuJaneNaImageViewHolder holder, final HDImage image) {
                holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    new ShareImage(image.getUrl(), 'W' , context);
                                }
                        });
                holder.facebookButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    new ShareImage(image.getUrl(), 'F' , context);
                                }
                        });
                holder.saveAppButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    new ShareImage(image.getUrl(), 'D' , context);
                                }
                        });

            }

        /**
         * Called after every showAd, whether or not an ad was shown, so a fresh interstitial is
         * requested each time.
         */
        private void loadInterstitialAd() {
                interstitialAd.loadAd();
            }
        /**
         * Reached only from onBindViewHolder, when a position lies past the last image.
         */
        private void showAd() {
                if(interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                loadInterstitialAd();
            }
        /**
         * Further checks: 10 images give 10 + 8 / 4 = 12 rows with ads at 5 and 10; 5 images give
         * 5 + 3 / 4 = 5, so no ad row appears until there are 6; an empty list gives 0.
         */
        @Override
        public int getItemCount() {
                // Images plus the ad rows between them: 6 images take 7 rows, the ad at position 5.
                return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
            }

        /**
         * Position 0 is excluded so the list starts with an image; e.g. 0, 4 and 6 are image rows,
         * while 5 and 10 are ad rows.
         */
        @Override
        public int getItemViewType(int position) {
                return position % AD_DISPLAY_FREQUENCY == 0 && position !=0
                            ? AD_TYPE
                            : POST_TYPE;
            }
}
