/*
 * Feeds a RecyclerView with a growing list of images, putting a native ad row at every fifth
 * position after the first and trying a full-screen interstitial when rows at multiples of 25 are
 * bound. getItemViewType picks ad or image for each position. onBindViewHolder turns an adapter
 * position back into an image index by subtracting the ad slots before it, while bindNativeAd
 * keeps the ads it binds in adItems. Binding the last image sets the loading flag and starts an
 * AsyncTask that posts a JSON request carrying the next id. On the main thread the task parses the
 * returned data array, appends the images to the shared imageList and refreshes the list. The
 * interstitial is loaded in the constructor and loaded again after every showAd attempt.
 */
package com.selrelor.app.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteLoveImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteLoveImagesAdapter.class.getName();
    /**
     * Used to start the full-image screen, build ad views, run share actions and resolve the
     * endpoint string resource.
     */
    private final Context context;
    /**
     * Held by reference, so images appended by a page request also appear in the caller's list;
     * indexes into it are image indexes, not adapter positions.
     */
    private final List<HDImage> imageList;
    /**
     * Created and first loaded in the constructor; showAd loads it again after each attempt, so a
     * later attempt can find a ready ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    /**
     * Every fifth adapter position except 0 is an ad slot (5, 10, 15, ...). Ad slot indexes into
     * adItems are computed as position / AD_DISPLAY_FREQUENCY - 1.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    /**
     * Source of fresh native ads whenever an ad slot has no cached ad yet.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Caches native ads already bound, so scrolling back to a slot shows the same ad.
     */
    List<NativeAd> adItems;
    // Set while a page request runs, so binding the last image again asks for no second copy.
    private boolean loading;

    /**
     * The interstitial starts loading here, so it may be ready by the time position 0 is first
     * bound.
     */
    public SiteLoveImagesAdapter(Context context, List<HDImage> imageList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.imageList = imageList;
        this.nativeAdsManager = nativeAdsManager;
        initializeInterstitailAd();
        adItems = new ArrayList<>();
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is chosen by the view type from getItemViewType, so an ad holder is only ever
        // created for ad positions.
        if (AD_TYPE == viewType) {
            //inflate the NativeAdLayout, which is defined in native_ad_layout.xml
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(adLayout);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new TuJaneNaImageViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's view type is the one getItemViewType gave for this position, so the casts
        // in the two bind paths match the holders built in onCreateViewHolder.
        int viewType = holder.getItemViewType();
        if (AD_TYPE == viewType) {
            bindNativeAd(holder, position);
        } else {
            // The ad slots before an image row shift its image, e.g. position 6 shows image 5.
            if (position - position / AD_DISPLAY_FREQUENCY >= imageList.size()) {
                // If the computed image index falls outside the list, the row binds nothing and
                // only an interstitial attempt is made.
                showAd();
                return;
            }
            bindImage((TuJaneNaImageViewHolder) holder, position - position / AD_DISPLAY_FREQUENCY);
        }

        // Every row at a multiple of 25 (0, 25, 50, ...) also tries an interstitial; 25 and 50 are
        // ad slots too, so those rows bind a native ad and attempt the interstitial as well.
        if (position % 25 == 0) {
            showAd();
        }
    }

    private void bindImage(@NonNull TuJaneNaImageViewHolder holder, int position) {
        try {
            // Here position is already an image index, e.g. adapter position 6 arrives as 5.
            final HDImage image = imageList.get(position);
            // The default drawable shows while the URL loads; both callbacks take no action.
            Picasso.get().load(image.getUrl()).placeholder(R.drawable.default_imageview).into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });

            // Listeners are set again on every bind because holders are recycled; each captures
            // the image of the row being bound now.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullImageActivity.class);
                    // The full-image screen receives only the URL, under the "image" key.
                    intent.putExtra("image", image.getUrl());
                    context.startActivity(intent);
                }
            });

            share(holder, image);

            // Reaching the last image triggers the next page, unless its request is still
            // running.
            if (position == imageList.size() - 1 && !loading) {
                // With loading still true, later binds of the same last row start no request until
                // onPostExecute clears the flag.
                callService(position);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Position is the adapter position here, and its slot is position / 5 - 1, e.g. 5 maps to slot
     * 0. A slot the cache cannot cover takes the manager's next ad and appends it.
     */
    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        //get our item if it was already loaded, or get a new one from the NativeAdsManager.
        NativeAd ad;
        // Example: position 10 maps to slot 10 / 5 - 1 = 1. The cached ad is reused only if at
        // least two ads have been stored.
        if (adItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            ad = adItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            ad = nativeAdsManager.nextNativeAd();
            // A missing or invalidated ad is not cached, so the next bind of this slot asks the
            // manager again.
            if ((ad == null) || (ad.isAdInvalidated())) {
                Log.w(TextAdapter.class.getSimpleName(),
                        "Ad is invalidated!");
            } else {
                adItems.add(ad);
            }
        }

        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
        //Remove any existing children to keep the layout clean.
        nativeAdViewHolder.adChoicesContainer.removeAllViews();
        // With no ad, no ad data is bound and the only change is the AdChoices container emptied
        // above.
        if (ad != null) {
            //do data binding for a native ad
            nativeAdViewHolder.tvAdTitle.setText(ad.getAdvertiserName());
            nativeAdViewHolder.tvAdBody.setText(ad.getAdBodyText());
            nativeAdViewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdViewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            nativeAdViewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
            nativeAdViewHolder.btnAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            // Built on every bind because the container was cleared just before, which keeps a
            // recycled holder from collecting several option views.
            AdOptionsView adOptionsView = new AdOptionsView(context, ad, nativeAdViewHolder.nativeAdLayout);
            nativeAdViewHolder.adChoicesContainer.addView(adOptionsView, 0);
            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdViewHolder.ivAdIcon);
            clickableViews.add(nativeAdViewHolder.mvAdMedia);
            clickableViews.add(nativeAdViewHolder.btnAdCallToAction);
            //register all views with ad
            ad.registerViewForInteraction(nativeAdViewHolder.nativeAdLayout, nativeAdViewHolder.mvAdMedia, nativeAdViewHolder.ivAdIcon, clickableViews);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is excluded so the list opens with an image, e.g. positions 5, 10 and 15 are
        // ads and 4, 6 and 11 are images.
        return (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) ? AD_TYPE : POST_TYPE;
    }

    /**
     * Wires the three action buttons to the current image's URL, each passing its own one-letter
     * code to ShareImage.
     */
    private void share(TuJaneNaImageViewHolder holder, HDImage image) {
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImage(image.getUrl(), 'W', context);
            }
        });

        holder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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


    /**
     * The flag is set before the request starts. The next page is asked for by the id after the
     * last image's id, e.g. a last id of 40 requests 41.
     */
    private void callService(int position) {
        loading = true;
        addData(imageList.get(position).getId() + 1);
    }


    /**
     * A non-static inner class, so it reads and writes the adapter's loading flag and imageList
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final int id;

        HttpAsyncTask(Context context, int id) {
            this.context = context;
            this.id = id;
        }


        /**
         * Runs off the main thread and returns whatever body POST produced, or an empty string.
         */
        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], id);
        }

        /**
         * Runs on the main thread. The flag is cleared before parsing, so even a failed parse lets
         * the next bind of the last row retry.
         */
        @Override
        protected void onPostExecute(String result) {
            loading = false;
            parseResponse(result);
        }

        /**
         * Expects an object whose "data" array holds items with messageId and url. A malformed
         * element throws and ends the loop, leaving images already appended in the list with no
         * refresh sent.
         */
        protected void parseResponse(String result) {
            try {
                JSONObject json = new JSONObject(result);
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject messageObject = jsonArray.getJSONObject(i);
                    HDImage image = new HDImage(messageObject.getInt("messageId"), messageObject.getString("url"));
                    imageList.add(image);
                }
                // A single full refresh after all items are appended, instead of one notify per
                // item; an empty page changes nothing, and rebinding the last row would ask again.
                if (jsonArray.length() > 0) {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends one synchronous JSON POST and returns the response body as a string. Any exception
     * along the way is logged, and the empty initial result is returned.
     */
    public static String POST(String url, int id) {
        String result = "";

        try {
            // 1. create HttpClient//
            HttpClient httpclient = new DefaultHttpClient();
            // Registers HTTPS on port 443 with the default SSL socket factory on this client's
            // scheme registry.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sf, 443));
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
// 3. build jsonObject
            JSONObject jsonObject = setRequestParameter(id);

// 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();

// 5. set json to ByteArrayEntity
            ByteArrayEntity se = new ByteArrayEntity(json.getBytes(StandardCharsets.UTF_8));
            // 6. set httpPost Entity
            httpPost.setEntity(se);

// 9. receive response as inputStream
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // A null stream yields the text "Did not work!", which is not JSON, so parseResponse
            // fails on it and appends nothing.
            InputStream inputStream = httpResponse.getEntity().getContent();
// 10. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            // The whole body is logged at error level on every call.
            Log.e("result", result);

        } catch (Exception e) {
            // After an exception the result stays empty, and parsing an empty string also throws
            // in parseResponse.
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
// 11. return result
        return result;

    }


    /**
     * Lines are joined with no separator, so line breaks in the body are dropped, which leaves
     * JSON still parseable. The stream is closed once it has been read to the end.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Request body: the requested id as messageId, plus the fixed category and language values
     * below.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageId", id);
        jsonObject.put("categoryId", 2);
        jsonObject.put("language", "hi");
        return jsonObject;
    }

    /**
     * The endpoint URL comes from a string resource and becomes urls[0] in doInBackground.
     */
    private void addData(int id) {
        new HttpAsyncTask(context, id).execute(context.getString(R.string.site_life_image_api));
    }

    /**
     * Rebinds every row through a full data-set refresh.
     */
    private void setNotifyOnChange() {
        this.notifyDataSetChanged();
    }

    /**
     * Images plus the ad slots between them. The max keeps the count at the image count for fewer
     * than two images, e.g. 1 image gives 1 + 0 = 1 row and 10 images give 10 + 8 / 4 = 12 rows.
     */
    @Override
    public int getItemCount() {
        // Images plus the ad slots between them: 6 images take 7 rows, the ad at position 5.
        return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    /**
     * Creates the interstitial for its placement id and starts the first load.
     */
    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();

    }

    /**
     * Shows the ad only if a load has finished, then always starts a new load so a later call can
     * show a fresh ad.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }
}
