package com.selrelor.app.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrelor.app.life.R;
import com.selrelor.app.life.activity.FullImageActivity;
import com.selrelor.app.life.model.HDImage;
import com.selrelor.app.life.utility.ShareImage;
import com.selrelor.app.life.views.NativeAdViewHolder;
import com.selrelor.app.life.views.TuJaneNaImageViewHolder;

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

public class SiteJokesImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteJokesImagesAdapter.class.getName();
    private final List<HDImage> imageList;
    private final Context context;
    private InterstitialAd interstitialAd;
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;  // this defines the constant integer. Can be anything you want
    private static final int AD_DISPLAY_FREQUENCY = 5;  // Show an ad every 5 list items

    List<NativeAd> adItems;

    private NativeAdsManager nativeAdsManager;
    // Set while a page request runs, so binding the last image again asks for no second copy.
    private boolean loading;


    public SiteJokesImagesAdapter(Context context, List<HDImage> imageList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        // The list is not copied; fetched images are appended to the caller's list.
        this.imageList = imageList;
        this.nativeAdsManager = nativeAdsManager;
        initializeInterstitailAd();
        adItems = new ArrayList<>();
    }

    private void addData(int messageId) {
        new HttpAsyncTask(context, messageId).execute(context.getString(R.string.site_life_image_api));
    }

    private void bindImage(@NonNull TuJaneNaImageViewHolder holder, int position) {
        HDImage image = imageList.get(position);
        // The placeholder shows while loading; both callbacks are empty, so success and failure
        // need no handling here.
        Picasso.get().load(image.getUrl()).placeholder(R.drawable.default_imageview)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullImageActivity.class);
                // The full-image screen receives the URL under the "image" key.
                intent.putExtra("image", image.getUrl());
                context.startActivity(intent);
            }
        });

        share(holder, image);

        // Binding the last image fetches the next page, unless one is on its way; handleResponse
        // appends it and refreshes the list.
        if (position == imageList.size() - 1 && !loading) {
            callService(position);
        }
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        // Each ad row maps to cache slot position / 5 - 1, so position 15 uses slot 2; a cached ad
        // is reused whenever that row is bound again.
        NativeAd ad;
        // Here you get the position where the ad should be shown.
        // You can just fill the first ad in at this position or do something more creative
        // Like fill in carousel style
        // This array caches the ads so they're not reloaded every time this scrolls into view
        // NOTE: You should destroy your ads when you're done with them. That way they're not holding resources you aren't using
        if (adItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            // grab the ad from the list
            ad = adItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            // grab it from FAN
            ad = nativeAdsManager.nextNativeAd();
            // Only non-null ads that are not invalidated are cached, so a row without a cached ad
            // asks the manager again on its next bind.
            if (ad != null && !ad.isAdInvalidated()) {
                adItems.add(ad);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        // A view holder to manage recycling, just the default
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        // This line make sure all previous ads are wiped before we reuse the view.
        adHolder.adChoicesContainer.removeAllViews();

        // Make sure we have an ad from the server first
        // Ads come in async, so we can't guarantee FAN would actually have one already
        if (ad != null) {
            // show the ad! yay!
            TextView nativeAdTitle = adHolder.tvAdTitle;
            nativeAdTitle.setText(ad.getAdvertiserName());
            TextView nativeAdBody = adHolder.tvAdBody;
            nativeAdBody.setText(ad.getAdBodyText());
            TextView nativeAdSocialContext = adHolder.tvAdSocialContext;
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            TextView sponsoredLabel = adHolder.tvAdSponsoredLabel;
            sponsoredLabel.setText(R.string.sponsored);
            Button nativeAdCallToAction = adHolder.btnAdCallToAction;
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            // INVISIBLE keeps the button's space, so ads with and without a call to action share
            // one layout.
            nativeAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            // Add the ad choices view.
            AdOptionsView adOptionsView = new AdOptionsView(context, ad, adHolder.nativeAdLayout);
            adHolder.adChoicesContainer.addView(adOptionsView, 0);
            // Register the icon, media and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adHolder.ivAdIcon);
            clickableViews.add(adHolder.mvAdMedia);
            clickableViews.add(adHolder.btnAdCallToAction);
            ad.registerViewForInteraction(
                    adHolder.nativeAdLayout, adHolder.mvAdMedia, adHolder.ivAdIcon, clickableViews);
        }
    }

    private void callService(int position) {
        // The request asks for the id after the last one shown; a last id of 7 sends messageId 8.
        int messageId = imageList.get(position).getId() + 1;
        loading = true;
        addData(messageId);
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder inPutString = new StringBuilder();
        // readLine drops line breaks, so a multi-line body comes back joined into one line; the
        // reader uses the platform default charset.
        while ((line = bufferedReader.readLine()) != null) {
            inPutString.append(line);
        }
        inputStream.close();
        return inPutString.toString();
    }

    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void setNotifyOnChange() {
        notifyDataSetChanged();
    }

    private static JSONObject setRequestParameter(int messageId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only messageId varies between calls; categoryId and language are fixed.
        jsonObject.put("messageId", messageId);
        jsonObject.put("categoryId", 1);
        jsonObject.put("language", "hi");
        return jsonObject;
    }

    private void share(TuJaneNaImageViewHolder holder, HDImage image) {
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new ShareImage that is not kept; the three buttons differ only
                // in the char passed.
                new ShareImage(image.getUrl(), 'W', context);
            }
        });
        holder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImage(image.getUrl(), 'F', context);
            }
        });
        holder.saveAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImage(image.getUrl(), 'D', context);
            }
        });
    }

    private void showAd() {
        // Shows only an ad that has already loaded, then always starts a new load so a later call
        // can find one ready.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    @Override
    public int getItemCount() {
        // Images plus the ad rows between them: 6 images take 7 rows, the ad at position 5.
        return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ad rows; position 0 is always an image even though 0 %
        // 5 is 0.
        if ((position % AD_DISPLAY_FREQUENCY == 0 && position != 0)) {
            return AD_TYPE;
        }
        return POST_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before an image position shift its image, e.g. position 6 shows image 5.
            // Image positions beyond the list size bind nothing and only try to show the
            // interstitial.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= imageList.size()) {
                showAd();
                return;
            }
            bindImage((TuJaneNaImageViewHolder) holder, index);
        }
        // Positions 0, 25, 50 and so on try the interstitial; 25 is also an ad row, so this runs
        // for both row types.
        if (position % 25 == 0) {
            showAd();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (AD_TYPE == viewType) {
            // The root of native_ad_layout must be a NativeAdLayout or this cast fails.
            NativeAdLayout adView = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(adView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new TuJaneNaImageViewHolder(view);
    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final int messageId;

        HttpAsyncTask(Context context, int messageId) {
            this.context = context;
            this.messageId = messageId;
        }

        String requestPost(String... urls) {
            return POST(urls[0], messageId);
        }

        protected void handleResponse(String result) {

            JSONObject jsonObject;
            try {
                // No error field is checked here; the empty string POST returns on failure throws
                // and is only printed.
                jsonObject = new JSONObject(result);
                JSONArray array = jsonObject.getJSONArray("data");
                for (int index = 0; index < array.length(); index++) {
                    JSONObject response = array.getJSONObject(index);
                    // Each item needs messageId and url; a missing key stops the loop, leaving
                    // earlier items added but no refresh done.
                    HDImage image = new HDImage(response.getInt("messageId"), response.getString("url"));
                    imageList.add(image);
                }
                // An empty page changes nothing: rebinding the last row would ask for it again.
                if (array.length() > 0) {
                    setNotifyOnChange();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            return requestPost(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the list change and refresh happen there and not in
            // doInBackground.
            loading = false;
            handleResponse(result);
        }
    }

    /**
     * Returns an empty string when any exception occurs and "Did not work!" when the response has
     * no content stream; neither is JSON.
     */
    public static String POST(String url, int messageId) {

        InputStream inputStream;
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
            // Registers the https scheme on port 443 with the default SSL socket factory for this
            // client.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");

            JSONObject jsonObject = setRequestParameter(messageId);
            byte[] data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
            httpPost.setEntity(byteArrayEntity);

            //set url POST and json object with header

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }
}
