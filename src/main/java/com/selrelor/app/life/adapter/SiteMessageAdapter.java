/*
 * Feeds a RecyclerView with text statuses from a shared list, putting a native ad row at every
 * fifth position after the first and showing an interstitial on some binds. When the row for the
 * last status is bound, callService posts a JSON request for the ids after it on a background
 * AsyncTask. handleResponse appends the returned statuses to the same list and refreshes the
 * adapter, while the loading flag keeps one request in flight. Counting and binding share one
 * position-to-index rule, so getItemCount, getItemViewType and onBindViewHolder must change
 * together.
 */
package com.selrelor.app.life.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.R;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.utility.DateUtil;
import com.selrelor.app.life.utility.ShareTextMessage;
import com.selrelor.app.life.views.NativeAdViewHolder;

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

public class SiteMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteMessageAdapter.class.getCanonicalName();
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    /**
     * Every fifth row from position 5 on is an ad, and the same constant divides positions when
     * rows are mapped back to statuses.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private final Context context;
    /**
     * The same list object the caller passed in; fetched pages are appended to it in place.
     */
    private final List<HindiStatus> statusList;
    private ShareTextMessage shareTextMessage;
    /**
     * Native ads in the order they were first taken from the manager; entry k is read back by the
     * ad row at position 5 * (k + 1).
     */
    private List<NativeAd> mAdItems;
    /**
     * The one interstitial, loaded in the constructor and loaded again after every showAd call.
     */
    private InterstitialAd interstitialAd;
    private NativeAdsManager nativeAdsManager;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;


    /**
     * The interstitial starts loading here, so it may be ready by the first showAd call.
     */
    public SiteMessageAdapter(Context context, List<HindiStatus> statusList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.nativeAdsManager = nativeAdsManager;
        this.mAdItems = new ArrayList<>();
        initializeInterstitailAd();
    }

    /**
     * Posts the JSON from setRequestParameter as a UTF-8 body and returns the whole reply as one
     * string. Any exception is logged and gives the empty string, which then fails JSON parsing in
     * handleResponse, so a failed call adds no rows. It blocks on the network, so it is called
     * from doInBackground.
     */
    public static String POST(String hostUrl, int id) {
        String result = "";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Registers the https scheme on port 443 with the default SSL socket factory for this
            // client.
            httpClient.getConnectionManager().getSchemeRegistry().
                    register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(hostUrl);
            httpPost.addHeader("Content-Type", "application/json");

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(setRequestParameter(id).
                    toString().getBytes(StandardCharsets.UTF_8));
            httpPost.setEntity(byteArrayEntity);

            HttpResponse response = httpClient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            // A reply with no stream gives marker text that is not JSON, so the page is dropped
            // the same way.
            result = inputStream != null ? convertInputStreamToString(inputStream) : "Did not work!";
            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * did and text_msg are required; getInt or getString throws if either is missing, which ends
     * the loop in handleResponse. The optional da value becomes the status time through
     * DateUtil.getDays.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus status = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));

        if (jsonObject.has("da")) {
            String daysAgo = jsonObject.getString("da");
            status.setTime(DateUtil.getDays(daysAgo));
        }

        return status;
    }

    /**
     * readLine drops the line breaks, so the lines are joined with no separator. The reader
     * decodes with the platform default charset.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }

        inputStream.close();
        return result.toString();
    }

    /**
     * Only did varies between requests; every other key is sent with a fixed value.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject requestParameter = new JSONObject();
        requestParameter.put("did", id);
        requestParameter.put("l", "hi");
        requestParameter.put("id", 0);
        requestParameter.put("appkey", "aa");
        requestParameter.put("tid", 0);

        return requestParameter;
    }

    /**
     * Appends each entry of the data array with only its id and text, skipping the error check and
     * the time that handleResponse applies, then refreshes every row.
     */
    private void parseData(String response, Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject data = jsonArray.getJSONObject(i);
            statusList.add(new HindiStatus(data.getInt("did"), data.getString("text_msg")));
        }
        notifyDataSetChanged();
    }

    /**
     * The nth ad row needs 4n + 1 statuses before it and one after, so there are (size - 2) / 4 ad
     * rows. For example, 10 statuses give 10 + 8 / 4 = 12 rows, with ads at 5 and 10 and position
     * 11 showing status 9.
     */
    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    /**
     * Position 0 is always a post; positions 5, 10, 15 and so on are ads.
     */
    @Override
    public int getItemViewType(int position) {
        return position % AD_DISPLAY_FREQUENCY == 0 && position != 0 ? AD_TYPE : POST_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {
            // The ad rows before a post row shift its status, e.g. position 6 shows status 5. A
            // post-type position past the last status shows an interstitial instead of binding text.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= statusList.size()) {
                showAd();
                // Returning here skips the every-25 check below, so such a position triggers at
                // most one interstitial.
                return;
            }
            initializeTextView(holder, index);


        }

        // Fires for positions 0, 25, 50 and so on, whatever their row type. showAd shows nothing
        // unless the interstitial has loaded, but it still starts a new load.
        if (position % 25 == 0) {
            showAd();
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, so ad rows get the native ad layout and all other
        // rows get the status layout.
        if (AD_TYPE == viewType) {
            NativeAdLayout layout = (NativeAdLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.native_ad_layout, viewGroup, false);
            return new NativeAdViewHolder(layout);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hindi_status_single_row, viewGroup, false);
        return new TextViewHolder(view);
    }

    /**
     * Creates the single interstitial and starts its first load.
     */
    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    /**
     * The title is the first line of the trimmed text, the body is the full text, and the time
     * gets an hr suffix; for "Good morning\nHave a day" the title reads "Good morning".
     * setLineSpacing adds 2 pixels and doubles each line height.
     */
    private void addMessageToView(HindiStatus hindiStatus, TextView titleView, TextView messageTextView, TextView timeTextView) {
        messageTextView.setLineSpacing(2, 2);

        if (!hindiStatus.getMessageText().isEmpty()) {
            titleView.setText(getSingleLine(hindiStatus.getMessageText().trim()));
            messageTextView.setText(hindiStatus.getMessageText());
            timeTextView.setText(hindiStatus.getTime() + " hr");
        }
    }

    /**
     * The caller passes trimmed text, so the first piece is never an empty one left by a leading
     * break, and text with no break comes back whole.
     */
    private String getSingleLine(String line) {
        String[] finalLine = line.split("\n");

        return finalLine[0];
    }

    /**
     * position here is the list index, not the adapter position. Binding the last status starts a
     * request for the next page unless one is already running.
     */
    private void initializeTextView(RecyclerView.ViewHolder viewHolder, int position) {

        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        HindiStatus hindiStatus = statusList.get(position);
        addMessageToView(hindiStatus, textViewHolder.titleView, textViewHolder.messageView, textViewHolder.timeView);
        share(hindiStatus, textViewHolder);

        if (position == statusList.size() - 1 && !loading) {
            callService(position);
        }
    }

    /**
     * Asks for ids after the last loaded status, so a last id of 40 sends 41. The URL comes from a
     * string resource, and loading stays true until onPostExecute clears it.
     */
    private void callService(int position) {
        HindiStatus hindiStatus = statusList.get(position);
        int lastId = hindiStatus.getId() + 1;
        loading = true;
        new HttpAsyncTask(context, lastId).execute(context.getString(R.string.treanding_message));
    }

    /**
     * The listeners are set again on every bind, because a recycled holder would otherwise keep an
     * earlier status's message. The text gets a fixed sign-off line after four line breaks. Each
     * share button builds a ShareTextMessage with its own one-letter code, and copy puts the text
     * on the clipboard under an empty label.
     */
    private void share(final HindiStatus hindiStatus, TextViewHolder textViewHolder) {
        final String message = hindiStatus.getMessageText() + "\n\n\n\n यही तो है जिंदगी - https://share.example/app";

        textViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextMessage = new ShareTextMessage(context, message, 'W');
                shareTextMessage.share();
            }
        });

        textViewHolder.shareButton.setOnClickListener(v -> {
            shareTextMessage = new ShareTextMessage(context, message, 'A');
            shareTextMessage.share();
        });

        textViewHolder.copyButton.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", message);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        textViewHolder.facebookButton.setOnClickListener(v -> {
            shareTextMessage = new ShareTextMessage(context, message, 'F');
            shareTextMessage.share();
        });

        textViewHolder.facebookMsgButton.setOnClickListener(v -> {
            shareTextMessage = new ShareTextMessage(context, message, 'M');
            shareTextMessage.share();
        });
    }

    /**
     * The first bind of an ad row takes the manager's next ad, and later binds of that row read it
     * back from the cache.
     */
    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        NativeAd nativeAd;
        // Reuses the cached ad at index position / 5 - 1 once the cache is longer than that. For
        // example, position 10 reads index 1 when two ads are cached. Otherwise it takes the
        // manager's next ad.
        if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            nativeAd = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            NativeAd ad = nativeAdsManager.nextNativeAd();
            if (ad != null && !ad.isAdInvalidated()) {
                nativeAd = ad;
                mAdItems.add(ad);
            } else {
                nativeAd = ad;
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
        // A recycled holder may still hold the previous AdOptionsView, so the container is cleared
        // before one is added.
        viewHolder.adChoicesContainer.removeAllViews();

        if (nativeAd != null) {
            viewHolder.tvAdTitle.setText(nativeAd.getAdvertiserName());
            viewHolder.tvAdBody.setText(nativeAd.getAdBodyText());
            viewHolder.tvAdSocialContext.setText(nativeAd.getAdSocialContext());
            viewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            viewHolder.btnAdCallToAction.setText(nativeAd.getAdCallToAction());
            viewHolder.btnAdCallToAction.setVisibility(
                    nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, viewHolder.nativeAdLayout);
            viewHolder.adChoicesContainer.addView(adOptionsView, 0);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewHolder.ivAdIcon);
            clickableViews.add(viewHolder.mvAdMedia);
            clickableViews.add(viewHolder.btnAdCallToAction);

            // Registers the layout with the ad and makes only the icon, the media view and the
            // call-to-action button clickable.
            nativeAd.registerViewForInteraction(viewHolder.nativeAdLayout, viewHolder.mvAdMedia, viewHolder.ivAdIcon, clickableViews);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * The interstitial is shown only if it has loaded, and a new load starts on every call, so a
     * later call may find one ready.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private final Context context;
        private final int id;

        HttpAsyncTask(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        @Override
        protected String doInBackground(String... urls) {

            return POST(urls[0], id);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String apiResponse) {
            // Cleared before parsing, so a failed or empty reply still lets the next bind of the
            // last row ask again.
            loading = false;
            handleResponse(apiResponse);
        }

        /**
         * Appends only when error is 0. A missing error key or unparsable text throws
         * JSONException, which is caught and printed without a toast. New statuses go to the end
         * of the list, so getItemCount grows and the ad rows are recounted.
         */
        protected void handleResponse(String apiResponse) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                if (jsonObject.getInt("error") == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        statusList.add(convertJsonToHindiStatus(data));
                    }
                    // An empty page changes nothing: rebinding the last row would ask for it again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
