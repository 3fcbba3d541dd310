/*
 * Feeds a RecyclerView with images and native ad rows, loading more images page by page from a
 * JSON POST endpoint. Every fifth position after 0 is an ad row. Every other position maps to an
 * image index by subtracting the ad rows before it. Binding the last image sets loading and starts
 * an HttpAsyncTask that posts the next id; its result is parsed on the main thread, appended to
 * the shared imageList and followed by a full refresh. Image rows open a full-screen activity on
 * tap and pass the image URL to ShareImage from their buttons, while an interstitial is tried on
 * some binds and reloaded after each try.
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
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's imageList reference and appends to it in place as pages arrive.
 */
public class SiteStatusImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteStatusImagesAdapter.class.getName();
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    /**
     * Positions 5, 10, 15 and so on are ad rows; the constant also sets the row count, the image
     * index and the ad cache slot.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    private final Context context;
    private NativeAdsManager adsManager;
    private final List<HDImage> imageList;
    /**
     * Package-visible cache of ads by ad row number (position / 5 - 1), so an ad row shows the
     * same ad when it is bound again.
     */
    List<NativeAd> adItems;
    private InterstitialAd interstitialAd;
    // Set while a page request runs, so binding the last image again asks for no second copy.
    private boolean loading;

    /**
     * The interstitial load starts here so it may be ready by the first showAd call.
     */
    public SiteStatusImagesAdapter(Context context, List<HDImage> imageList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.imageList = imageList;
        this.adsManager = nativeAdsManager;
        initializeInterstitailAd();
        adItems = new ArrayList<>();
    }

    /**
     * Blocks while it sends setRequestParameter's JSON as a UTF-8 body and returns the response
     * with line breaks removed. Any exception yields the empty string, and a null content stream
     * yields "Did not work!". parseResponse can parse neither, so no images are added. It runs
     * inside doInBackground.
     */
    public static String POST(String url, int id) {
        InputStream inputStream = null;
        String result = "";
        try {

            // instantiate HttpClient

            HttpClient httpclient = new DefaultHttpClient();
            SchemeRegistry registry = httpclient.getConnectionManager().getSchemeRegistry();
            // Adds https on port 443 to this client's scheme registry, using the default SSL
            // socket factory.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // build jsonObject

            JSONObject jsonObject = setRequestParameter(id);

            byte[] data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);

            // set httpPost Header

            httpPost.addHeader("Content-Type", "application/json");

            // set httpPost Entity

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);

            httpPost.setEntity(byteArrayEntity);

            // execute POST request to the given URL

            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream

            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins the lines read with the platform default charset and drops their terminators; the
     * stream is closed once end of stream is reached.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder result = new StringBuilder();

        while ((line = bufferedReader.readLine()) != null)

            result.append(line);

        inputStream.close();
        return result.toString();
    }

    /**
     * messageId carries the id the next page starts from; categoryId and language are the same on
     * every call.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageId", id);
        jsonObject.put("categoryId", 3);
        jsonObject.put("language", "hi");
        return jsonObject;
    }

    /**
     * Posts to the URL in the site_life_image_api string resource, with id sent as messageId.
     */
    private void addData(int id) {
        new HttpAsyncTask(context, id).execute(new String[]{context.getString(R.string.site_life_image_api)});
    }

    /**
     * index is an image index, already shifted past the ad rows by onBindViewHolder. Picasso shows
     * the placeholder until the URL loads. The callback does nothing on success or on error.
     */
    private void bindImage(@NonNull TuJaneNaImageViewHolder holder, int index) {
        final HDImage image = imageList.get(index);
        Picasso.get().load(image.getUrl()).placeholder(R.drawable.default_imageview)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        // The tap passes only the URL, under the extra key "image", to FullImageActivity.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FullImageActivity.class);
                intent.putExtra("image", image.getUrl());
                context.startActivity(intent);
            }
        });

        // Button listeners are set again on every bind so a reused row acts on the image it now
        // shows.
        share(holder, image);
        // load the next page when the last item is shown, unless it is already loading
        if (index == imageList.size() - 1 && !loading) {
            callService(index);
        }
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        NativeAd ad;
        // The cache slot is position / 5 - 1, so position 15 reads adItems[2]. An unfilled slot
        // pulls the next ad from the manager and appends it.
        if ((position / AD_DISPLAY_FREQUENCY - 1) < adItems.size()) {
            ad = adItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            ad = adsManager.nextNativeAd();
            // A null or invalidated ad is not cached, so this slot asks the manager again the next
            // time it binds.
            if (null == ad || ad.isAdInvalidated()) {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            } else {
                // Appended at the end, which is the slot just read only when every earlier slot
                // was already filled.
                adItems.add(ad);
            }
        }

        NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
        // Emptied on every bind so a reused holder carries at most one AdChoices view; with no ad
        // nothing else in the row is reset.
        viewHolder.adChoicesContainer.removeAllViews();

        if (null != ad) {
            viewHolder.tvAdTitle.setText(ad.getAdvertiserName());
            viewHolder.tvAdBody.setText(ad.getAdBodyText());
            viewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
            viewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            viewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
            viewHolder.btnAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Add adChoices icon
            AdOptionsView adChoicesView = new AdOptionsView(context, ad, viewHolder.nativeAdLayout);
            viewHolder.adChoicesContainer.addView(adChoicesView, 0);

            // Register the icon, media and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewHolder.ivAdIcon);
            clickableViews.add(viewHolder.mvAdMedia);
            clickableViews.add(viewHolder.btnAdCallToAction);

            ad.registerViewForInteraction(viewHolder.nativeAdLayout, viewHolder.mvAdMedia, viewHolder.ivAdIcon, clickableViews);
        }
    }

    private void callService(int index) {
        // The id after the last image's is sent as messageId, so the next page starts after it.
        loading = true;
        addData(imageList.get(index).getId() + 1);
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

    /**
     * Each button constructs a ShareImage from the URL and its own code character and keeps no
     * reference to it.
     */
    private void share(TuJaneNaImageViewHolder holder, final HDImage image) {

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
     * Shows the interstitial only once it has loaded, then always starts another load for a later
     * call.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    /**
     * Subtracting 2 keeps an ad from being the last row: 5 images give 5 rows with no ad, 10 give
     * 12 rows with ads at 5 and 10, and none give 0.
     */
    @Override
    public int getItemCount() {
        // Images plus the ad rows between them: 6 images take 7 rows, the ad at position 5.
        return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    /**
     * Position 0 is excluded, so the first row is an image.
     */
    @Override
    public int getItemViewType(int position) {
        // Check if an item at a given position is an ad.
        return position % AD_DISPLAY_FREQUENCY == 0 && position != 0 ? AD_TYPE : POST_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before a post slot shift its image, e.g. position 6 shows image 5. A
            // post slot past the last image shows an interstitial and returns before the
            // every-25 check.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= imageList.size()) {
                showAd();
                return;
            }
            bindImage((TuJaneNaImageViewHolder) holder, index);
        }
        // Fires at position 0, a post row, and at 25, 50 and so on, which are ad rows, after the
        // ad is bound.
        if (position % 25 == 0) {
            showAd();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (AD_TYPE == viewType) {
            // The ad layout's root view must be a NativeAdLayout for this cast.
            NativeAdLayout view = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(view);
        }
        // Every other view type uses item_image and a TuJaneNaImageViewHolder, which bindImage
        // casts the holder back to.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new TuJaneNaImageViewHolder(view);
    }

    /**
     * Inner class, so its result lands in the adapter's imageList and loading flag. The request
     * runs in doInBackground off the main thread. The list changes in onPostExecute on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        /**
         * The value sent as messageId in the request body.
         */
        private final int id;

        HttpAsyncTask(Context context, int did) {
            this.context = context;
            this.id = did;
        }

        @Override
        protected String doInBackground(String... s) {
            return post(s);
        }

        protected String post(String... strings) {
            return SiteStatusImagesAdapter.POST(strings[0], id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Reset before parsing, so a failed or empty request lets the last row try again on
            // its next bind.
            loading = false;
            parseResponse(result);
        }

        /**
         * No error field is checked: any body with a "data" array is read, and each item needs an
         * int "messageId" and a string "url". Unparseable bodies, such as POST's failure results,
         * are caught and only printed.
         */
        protected void parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray array = jsonObject.getJSONArray("data");

                for (int count = 0; count < array.length(); count++) {
                    JSONObject tempObject = array.getJSONObject(count);
                    imageList.add(new HDImage(tempObject.getInt("messageId"), tempObject.getString("url")));
                }
                // An empty page changes nothing: rebinding the last row would ask for it again.
                if (array.length() > 0) {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
