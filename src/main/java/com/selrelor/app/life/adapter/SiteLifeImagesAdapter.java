/*
 * Shows a paged list of images with a native ad row after every four images, and fetches more
 * images from a web service as the user nears the end. getItemViewType, getItemCount and
 * onBindViewHolder agree that every fifth position past zero is an ad row. bindImage loads a
 * picture with Picasso, wires its tap and share buttons, and starts the next page three images
 * before the end. callService sets the loading flag and runs an HttpAsyncTask, whose background
 * POST sends the start id as JSON. Its onPostExecute clears the flag, appends the reply's images
 * and refreshes the list, while an interstitial ad is offered from onBindViewHolder.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteLifeImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int POST_TYPE = 0 ;
    private static final int AD_TYPE = 1 ;
    private static final String TAG = SiteLifeImagesAdapter.class.getName();



    // The number of elements to be displayed before an ad is displayed.
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private final Context context;
    /**
     * Held by reference: replies are appended to this same list.
     */
    private final List<HDImage> imageList;

    private NativeAdsManager nativeAdsManager;
    private InterstitialAd interstitialAd;
    /**
     * Native ads already shown, indexed by ad slot, so a row scrolled back into view keeps its ad.
     */
    private List<NativeAd> mAdItems;
    // Set while a page request runs, so binding that image again asks for no second copy.
    private boolean loading;

    public SiteLifeImagesAdapter(Context context, List<HDImage> imageList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.imageList = imageList;
        this.nativeAdsManager = nativeAdsManager;
        mAdItems  = new ArrayList<>();
        // Called here so interstitialAd exists before the first bind can call showAd.
        initializeInterstitailAd();
    }

    @Override
    public int getItemViewType(int position) {
        if(position % AD_DISPLAY_FREQUENCY == 0 && position!= 0) {
            return AD_TYPE;
        } else {
            return POST_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get a NativeAdLayout holder that bindNativeAd casts back; all other rows get the
        // image row.
        if(AD_TYPE == viewType) {
            NativeAdLayout itemView = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new TuJaneNaImageViewHolder(itemView);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else if (position - position / AD_DISPLAY_FREQUENCY >= imageList.size()) {
            // An image position past the list end binds nothing. Only the interstitial is offered,
            // and the 25-position check is skipped.
            showAd();
            return;
        }else {
            // The ad rows before an image row shift its image, e.g. position 6 shows image 5.
            bindImage((TuJaneNaImageViewHolder) holder, position - position / AD_DISPLAY_FREQUENCY);
        }
        // Positions 0, 25, 50 and so on also offer the interstitial; 25 and 50 are ad rows and are
        // bound first.
        if(position % 25  == 0) {
            showAd();
        }
    }

    /**
     * With 10 images this gives 12 rows, with ads at positions 5 and 10; with fewer than 3 images
     * no ad row is counted.
     */
    @Override
    public int getItemCount() {
        // Images plus the ad rows between them: 6 images take 7 rows, the ad at position 5.
        return imageList.size() + Math.max(imageList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }


    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        NativeAd adItem = null;
        // The cache slot is position / AD_DISPLAY_FREQUENCY - 1, so position 15 uses slot 2. If the
        // cache is shorter, the next ad from the manager is appended instead.
        int index = position/ AD_DISPLAY_FREQUENCY - 1;
        if(mAdItems.size()>index)
            adItem = mAdItems.get(index);
        else {
            adItem = nativeAdsManager.nextNativeAd();
            // Null or invalidated ads are not cached, so the slot asks the manager again next
            // time; a non-null invalidated ad is still bound below.
            if (adItem == null || adItem.isAdInvalidated()) {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            } else {
                mAdItems.add(adItem);
            }
        }
        NativeAdViewHolder h = (NativeAdViewHolder) holder;
        // Emptied on every bind so a recycled holder never holds more than one options view.
        h.adChoicesContainer.removeAllViews();

        // With no ad, the other views keep what the recycled holder showed before.
        if(adItem != null) {
            h.tvAdTitle.setText(adItem.getAdvertiserName());
            h.tvAdBody.setText(adItem.getAdBodyText());
            h.tvAdSocialContext.setText(adItem.getAdSocialContext());
            h.tvAdSponsoredLabel.setText(R.string.sponsored);
            h.btnAdCallToAction.setText(adItem.getAdCallToAction());
            h.btnAdCallToAction.setVisibility(adItem.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

// Add adChoices icon
            AdOptionsView adOptionsView = new AdOptionsView(context, adItem, h.nativeAdLayout);
            h.adChoicesContainer.addView(adOptionsView, 0);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(h.ivAdIcon);
            clickableViews.add(h.mvAdMedia);
            clickableViews.add(h.btnAdCallToAction);


            // Clicks on the icon, media and call-to-action views are handed to the ad.
            adItem.registerViewForInteraction(
                    h.nativeAdLayout,
                    h.mvAdMedia,
                    h.ivAdIcon,
                    clickableViews);
        }
    }

    private void setNotifyOnChange() {
        notifyDataSetChanged();
    }

    private void bindImage(@NonNull TuJaneNaImageViewHolder holder, int position) {


        final HDImage image = imageList.get(position);
        // Picasso shows the placeholder until the image arrives; both methods of the callback do
        // nothing.
        Picasso.get()
                .load(image.getUrl())
                .placeholder(R.drawable.default_imageview)
                .into(holder.imageView,new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        // Opens the full-screen activity with the image URL under the "image" extra. The listener
        // is replaced on each bind.
        holder.imageView.setOnClickListener((view)->{
            Intent intent = new Intent(context, FullImageActivity.class);
            intent.putExtra("image", image.getUrl());
            context.startActivity(intent);
        });

        share(holder, image);

        // Loading starts three images before the end, so with 20 images it fires at index 17. The
        // request starts from that image's id, not from the last one's. No second request starts
        // while one runs.
        if(position == imageList.size() -3 && !loading){
            // With fewer than 3 images no index equals size - 3, so no page is ever requested from
            // here.
            callService(position);
        }


    }

    /**
     * Each tap creates a ShareImage for the image URL. The char differs per button and is read by
     * ShareImage.
     */
    private void share(TuJaneNaImageViewHolder viewHolder, HDImage image){

        viewHolder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImage(image.getUrl(), 'W' , context);
            }
        });
        viewHolder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImage(image.getUrl(), 'F', context);
            }
        });
        viewHolder.saveAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareImage(image.getUrl(), 'D', context);
            }
        });
    }

    /**
     * Shows the interstitial only when a load has finished, then always requests another load.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    private void initializeInterstitailAd(){
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void callService(int position) {
        loading = true;
        addData(imageList.get(position).getId());
    }

    /**
     * The endpoint URL comes from a string resource, and the task runs POST off the main thread.
     */
    private void addData(int id) {
        new HttpAsyncTask(context, id)
                .execute(new String[]{context.getString(R.string.site_life_image_api)});
    }

    /**
     * Non-static inner class, so its callbacks write the adapter's loading flag and imageList
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {


        private final Context context;
        /**
         * The start id for this request, fixed at creation.
         */
        private final int id;

        HttpAsyncTask(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        @Override
        protected String doInBackground(String... urls) {
            return postRequest(urls);
        }

        protected String postRequest(String... urls) {
            return POST(urls[0], id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so a parse failure still lets a later bind request again.
            loading = false;
            handleResponse(result);
        }

        protected void handleResponse(String result) {
            try {
                // An empty string from a failed POST makes this throw, and the catch then leaves
                // the list unchanged.
                JSONObject jObject = new JSONObject(result);
                JSONArray jsonArray = jObject.getJSONArray("data");

                // Elements are appended from the last down to index 1, so element 0 is never added
                // and the page lands in reverse order: a page of 4 adds elements 3, 2 and 1.
                for(int index=jsonArray.length()-1; index>=1; index--){
                    JSONObject object =  jsonArray.getJSONObject(index);
                    // Both "messageId" and "url" are required. A missing one ends the loop,
                    // keeping images already appended but skipping the refresh.
                    HDImage image = new HDImage(object.getInt("messageId"), object.getString("url"));
                    imageList.add(image);
                }

                // A page that adds nothing changes nothing: rebinding the row would ask again.
                if (jsonArray.length() > 1) {
                    notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until the reply is read; in this class only postRequest calls it, from the background
     * thread.
     */
    public static String POST(String url, int startId) {
        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Registers https on port 443 in this new client so the resource URL can be executed.
            httpClient.getConnectionManager().getSchemeRegistry().register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(url);

            httpPost.addHeader(HTTP.CONTENT_TYPE, "application/json");

            httpPost.setEntity(new ByteArrayEntity(setRequestParameter(startId).toString().getBytes(StandardCharsets.UTF_8)));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            // A null stream yields non-JSON text, which handleResponse fails to parse.
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            Log.e("result",result);
        } catch (Exception e) {
            // Any failure is logged, and the empty result is returned.
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * The start id goes under "messageId"; the category and language are fixed values.
     */
    private static JSONObject setRequestParameter(int startsFrom) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("messageId", startsFrom);
        jsonObject.put("categoryId", 6);
        jsonObject.put("language", "hi");
        return jsonObject;
    }

    /**
     * readLine drops line breaks, so "a\nb" comes back as "ab". The platform default charset is
     * used.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        // The stream is closed only when reading ends without an exception.
        inputStream.close();
        return result;

    }
}
