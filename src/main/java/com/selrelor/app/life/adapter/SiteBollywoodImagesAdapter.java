/*
 * Feeds a RecyclerView an endless list of images, with a native ad row at every fifth position
 * after the first. Binding the last image row sends a JSON POST for the next page on an AsyncTask.
 * The result comes back on the main thread, where the new images are appended to the shared list
 * and the adapter is refreshed. The loading flag spans from that call to the result, so page
 * requests run one at a time. Row count, view type and bind code all use AD_DISPLAY_FREQUENCY to
 * map positions to images and cached ads, and an interstitial is offered at positions 0, 25, 50
 * and so on, and for rows past the images.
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

public class SiteBollywoodImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "com.selrelor.app.life.adapter.SiteBollywoodImagesAdapter";

    /**
     * View type codes: getItemViewType returns them, and onCreateViewHolder and onBindViewHolder
     * branch on them to pick the ad holder or the image holder.
     */
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    /**
     * Every position divisible by 5, except 0, is an ad row. The same divisor turns a position
     * into an image index (position minus position / 5) and into an ad cache index (position / 5 -
     * 1).
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    /**
     * Source of fresh native ads; bindNativeAd asks it only when the cache has no ad for that row
     * yet.
     */
    private NativeAdsManager nativeAdsManager;

    /**
     * Ads already shown, in the order they were taken, so scrolling back to an ad row rebinds the
     * same ad instead of pulling a new one.
     */
    List<NativeAd> nativeAdList;

    /**
     * Created and loaded once in the constructor, then reloaded after every showAd call.
     */
    private InterstitialAd interstitialAd;

    private final Context context;
    /**
     * Kept by reference, not copied: fetched pages are appended to this same list, so the caller's
     * list grows along with the adapter.
     */
    private final List<HDImage> imageList;
    // Set while a page request runs, so binding the last image again asks for no second copy.
    private boolean loading;

    public SiteBollywoodImagesAdapter(Context context, List<HDImage> images, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.imageList = images;
        this.nativeAdsManager = nativeAdsManager;
        this.nativeAdList = new ArrayList<>();
        // Starts loading the interstitial at once, so it may be ready by the first showAd.
        initializeInterstitailAd();
    }

    /**
     * Blocking network call, run from HttpAsyncTask.doInBackground. It returns the response body
     * with line breaks removed, "Did not work!" when the entity has no content stream, or an empty
     * string when any step throws; parseImages cannot parse either of the last two and adds
     * nothing.
     */
    public static String POST(String url, int messageId) {
        InputStream inputStream ;
        String result = "";
        try {

            //create DefaultHttpClient object for sending request data to server

            HttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
            // Registers the default SSL socket factory for https on port 443 in this client's
            // scheme registry before the request is made.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Content-Type" , "application/json");


            // The body is the JSON from setRequestParameter, encoded as UTF-8 bytes to match the
            // JSON content type header.
            httppost.setEntity(new ByteArrayEntity(setRequestParameter(messageId).toString().getBytes(StandardCharsets.UTF_8)));

            HttpResponse httpResponse = httpClient.execute(httppost);

            //HttpEntity holds the response body sent by the server
            HttpEntity httpEntity = httpResponse.getEntity();

            // read content of Http_entity
            inputStream = httpEntity.getContent();

            // InputStream which contain content from server to string type
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        //return result which contain server data
        return result;
    }

    /**
     * Reads line by line and concatenates with no separator, so every line break in the body is
     * dropped, which the JSON it carries does not need. Decoding uses the platform default
     * charset, and the stream is closed after the last line.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * Builds the page request body: the message id passed from callService, plus a fixed category
     * and language.
     */
    private static JSONObject setRequestParameter(int messageId) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("messageId", messageId);
        object.put("categoryId", 11);
        object.put("language", "mr");

        return object;
    }

    /**
     * Starts a background request to the URL held in the string resource site_life_image_api; the
     * reply is handled in HttpAsyncTask.onPostExecute.
     */
    private void addData(int messageId) {
        new HttpAsyncTask(context, messageId).execute(new String[]{context.getString(R.string.site_life_image_api)});
    }

    /**
     * Asks for the page after the image at position; for example, a last image with id 40 sends
     * messageId 41. loading is set before the task starts, so rebinding that row in the meantime
     * does not queue a second request.
     */
    private void callService(int position) {
        HDImage image = imageList.get(position);
        loading = true;
        addData(image.getId() + 1);
    }

    /**
     * Runs POST off the main thread and hands the body to parseImages in onPostExecute, which runs
     * on the main thread, so imageList and loading change only on the thread that binds rows.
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
         * Runs on a worker thread.
         */
        @Override
        protected String doInBackground(String... urls) {
            return postRequest(urls);
        }

        protected String postRequest(String...strings) {
            return POST(strings[0], id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so that a failed or empty page still lets the next bind of
            // the last row retry.
            loading = false;
            parseImages(result);
        }

        protected void parseImages(String response) {
            try {
                // Expects a top-level object whose data array holds objects with an int messageId
                // and a string url. A malformed body, including POST's error results, throws and
                // is caught below.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray statusArray = jsonObject.getJSONArray("data");

                for(int i = 0; i < statusArray.length(); i++) {
                    JSONObject jsonObj= statusArray.getJSONObject(i);
                    // New images go at the end of imageList, so existing positions keep their
                    // images.
                    imageList.add(new HDImage(jsonObj.getInt("messageId"), jsonObj.getString("url")));
                }
                // An empty page changes nothing: rebinding the last row would ask for it again.
                if (statusArray.length() > 0) {
                    setNotifyOnChange();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Called once from the constructor; this single interstitial instance then serves the adapter
     * for its whole life.
     */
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
     * Shows the interstitial only if it has finished loading, then always starts a new load so a
     * later call may find one ready. A call made before loading ends just starts another load.
     */
    private void showAd() {
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    /**
     * Reuses a cached ad when the cache holds more than position / 5 - 1 entries. Otherwise it
     * takes the next ad from the manager and appends it to the end of the cache. For example,
     * position 15 needs at least 3 cached ads to reuse one.
     */
    private void bindNativeAd(@NonNull RecyclerView.ViewHolder holder, int position) {
        NativeAd nativeAd = null;
        if (nativeAdList.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            nativeAd = nativeAdList.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            nativeAd = nativeAdsManager.nextNativeAd();
            if (nativeAd != null && !nativeAd.isAdInvalidated()) {
                nativeAdList.add(nativeAd);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        // Clears any options view left by an earlier bind of this recycled holder, so at most one
        // is added below.
        adHolder.adChoicesContainer.removeAllViews();
        // With no usable ad, the holder only has its options container cleared.
        if (nativeAd != null) {

            adHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
            adHolder.tvAdBody.setText(nativeAd.getAdBodyText());
            adHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
            adHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            adHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
            adHolder.btnAdCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adHolder.nativeAdLayout);
            adHolder.adChoicesContainer.addView(adOptionsView, 0);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adHolder.ivAdIcon);
            clickableViews.add(adHolder.mvAdMedia);
            clickableViews.add(adHolder.btnAdCallToAction);
            // Registers the layout with the ad, using the media view and the icon, and makes the
            // icon, the media and the call-to-action button clickable.
            nativeAd.registerViewForInteraction(adHolder.nativeAdLayout, adHolder.mvAdMedia,
                    adHolder.ivAdIcon, clickableViews);
        }
    }

    /**
     * n images need max(n - 2, 0) / 4 ad rows. With 10 images that is 10 + 8 / 4 = 12 rows, with
     * ads at 5 and 10, and row 11 shows image 9.
     */
    @Override
    public int getItemCount() {
        // Images plus the ad rows between them: 6 images take 7 rows, the ad at position 5.
        return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = POST_TYPE;
        // Position 0 also divides by 5 but is excluded, so the list always opens with an image;
        // ads fall at 5, 10, 15 and so on.
        if (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) {
            viewType = AD_TYPE;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder's own view type, which onCreateViewHolder built from
        // getItemViewType for this position.
        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before an image row shift its image, e.g. position 6 shows image 5.
            if(position - position / AD_DISPLAY_FREQUENCY >= imageList.size()) {
                // A row past the last image binds nothing and only offers an interstitial.
                showAd();
                return;
            }
            bindImage((TuJaneNaImageViewHolder) holder, position - position / AD_DISPLAY_FREQUENCY);
        }
        // Positions 0, 25, 50 and so on also offer an interstitial after binding. 25 and 50 are ad
        // rows, so those binds bring a native ad and an interstitial attempt together.
        if(position % 25 == 0) {
            showAd();
        }


    }

    /**
     * position here is an index into imageList, already converted from the adapter position by
     * onBindViewHolder.
     */
    private void bindImage(@NonNull TuJaneNaImageViewHolder holder, int position) {
        HDImage image = imageList.get(position);
        // Picasso shows the placeholder until the download finishes; both callbacks do nothing.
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

        // The listener captures this image, so a recycled holder gets a fresh listener on each
        // bind and opens the image it now shows, passed by URL under the extra key image.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullImageActivity.class);
                intent.putExtra("image", image.getUrl());
                context.startActivity(intent);
            }
        });

        share(holder, image);

        // Binding the final row starts a fetch, unless the one it started before is still running.
        if (position == imageList.size() - 1 && !loading) {
            callService(position);
        }
    }

    /**
     * Each of the three buttons builds a ShareImage from the image URL, its own mode letter and
     * the context. Constructing it is the whole action, since nothing is called on the result.
     */
    private void share(TuJaneNaImageViewHolder holder, HDImage image) {
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                new ShareImage(image.getUrl(), 'D', context);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Ad rows inflate native_ad_layout, whose root must be a NativeAdLayout for the cast;
        // every other type inflates item_image.
        if (AD_TYPE == viewType) {
            NativeAdLayout nativeAdLayouts = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.native_ad_layout, parent, false);
            viewHolder = new NativeAdViewHolder(nativeAdLayouts);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            viewHolder = new TuJaneNaImageViewHolder(view);
        }
        return viewHolder;
    }
}
