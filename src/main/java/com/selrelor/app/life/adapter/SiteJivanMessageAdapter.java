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
import android.widget.Button;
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
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteJivanMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;  // this defines the constant integer. Can be anything you want
    private static final int AD_DISPLAY_FREQUENCY = 5;  // Show an ad every 5 list items
    private static final String TAG = SiteJivanMessageAdapter.class.getName();
    private ShareTextMessage shareTextMessage;

    private NativeAdsManager nativeAdsManager;

    /**
     * Returns an empty string when any exception occurs and "Did not work!" when the response has
     * no content stream; neither is JSON.
     */
    public static String POST(String url, int messageId) {

        InputStream inputStream;
        String result = "";
        try {
            //create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
            // Registers the https scheme on port 443 with the default SSL socket factory for this
            // client.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");

            JSONObject jsonObject = setRequestParameter(messageId);
            // The body is sent as UTF-8 bytes to match the application/json header.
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

    // convert inputstream to String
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

    private static JSONObject setRequestParameter(int messageId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only did varies between calls; the other fields are fixed.
        jsonObject.put("did", messageId);
        jsonObject.put("l", "hi");
        jsonObject.put("id", 0);
        jsonObject.put("appkey", "aa");
        jsonObject.put("tid", 10);
        return jsonObject;
    }

    private final List<HindiStatus> statusList;
    private final Context context;
    private InterstitialAd interstitialAd;
    private List<NativeAd> mAdItems;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;

    public SiteJivanMessageAdapter(Context context, List<HindiStatus> statusList,
                                   NativeAdsManager nativeAdsManager) {
        this.context = context;
        // The list is not copied; fetched items are appended to the caller's list.
        this.statusList = statusList;
        this.nativeAdsManager = nativeAdsManager;
        this.mAdItems = new ArrayList<>();
        initializeInterstitailAd();
    }

    private void addMessageToView(HindiStatus hindiStatus, TextView tvHeader, TextView tvBody, TextView tvDate) {
        tvBody.setLineSpacing(2.0f, 2.0f);
        // An empty message leaves all three views untouched, so a recycled row keeps its previous
        // text.
        if (!hindiStatus.getMessageText().isEmpty()) {
            // The header is the first line of the trimmed text, so leading blank lines never
            // produce an empty header.
            tvHeader.setText(getSingleLine(hindiStatus.getMessageText().trim()));
            tvBody.setText(hindiStatus.getMessageText());
            tvDate.setText(hindiStatus.getTime() + " hr");
        }
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {

        // Each ad row maps to cache slot position / 5 - 1, so position 10 uses slot 1; a cached ad
        // is reused whenever that row is bound again.
        NativeAd ad;
        // Here you get the position where the ad should be shown.
        // You can just fill the first ad in at this position or do something more creative
        // Like fill in carousel style
        // This array caches the ads so they're not reloaded every time this scrolls into view
        // NOTE: You should destroy your ads when you're done with them. That way they're not holding resources you aren't using
        if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            // grab the ad from the list
            ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            // grab it from FAN
            ad = nativeAdsManager.nextNativeAd();
            // Only non-null ads that are not invalidated are cached, so a row without a cached ad
            // asks the manager again on its next bind.
            if (ad != null && !ad.isAdInvalidated()) {
                mAdItems.add(ad);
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
            // The container was emptied above, so recycled rows never accumulate options views.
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
                // The empty string POST returns on failure, or a body missing error, throws here
                // and is only printed.
                jsonObject = new JSONObject(result);
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    // A bad item stops the loop; items added before it stay in the list, but no
                    // refresh happens.
                    for (int index = 0; index < array.length(); index++) {
                        HindiStatus hindiStatus = convertJsonToHindiStatus(array.getJSONObject(index));
                        statusList.add(hindiStatus);
                    }
                    // An empty page changes nothing: rebinding the last row would ask for it again.
                    if (array.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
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
            // Runs on the main thread, so the list change and notifyDataSetChanged happen there
            // and not in doInBackground.
            loading = false;
            handleResponse(result);
        }
    }

    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus hindiStatus = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));
        // da is optional; without it the item's time is left unset.
        if (jsonObject.has("da")) {
            hindiStatus.setTime(DateUtil.getDays(jsonObject.getString("da")));
        }
        return hindiStatus;
    }

    private void callService(int position) {
        // The request asks for the id after the last one shown; a last id of 41 sends did 42.
        int messageId = statusList.get(position).getId() + 1;
        loading = true;
        new HttpAsyncTask(context, messageId).execute(context.getString(R.string.treanding_message));
    }

    private String getSingleLine(String message) {
        // Returns the whole string when it has no newline.
        return message.split("\n")[0];
    }

    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void initializeTextView(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder viewHolder = (TextViewHolder) holder;
        HindiStatus hindiStatus = statusList.get(position);
        addMessageToView(hindiStatus, viewHolder.titleView, viewHolder.messageView, viewHolder.timeView);
        share(hindiStatus, viewHolder);

        // Binding the last post fetches the next page, unless one is on its way; handleResponse
        // appends it and refreshes the list.
        if (position == statusList.size() - 1 && !loading) {
            callService(position);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Unlike handleResponse, this skips the error check and does not read da.
     */
    private void parseData(String result, Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONArray array = jsonObject.getJSONArray("data");
        for (int index = 0; index < array.length(); index++) {
            JSONObject response = array.getJSONObject(index);
            HindiStatus hindiStatus = new HindiStatus(response.getInt("did"), response.getString("text_msg"));
            statusList.add(hindiStatus);
        }
        notifyDataSetChanged();
    }

    private void share(HindiStatus hindiStatus, TextViewHolder holder) {
        // Every share and copy action uses this text with the fixed suffix appended.
        String shareMessage = hindiStatus.getMessageText() + "\n\n\n\n यही तो है जिंदगी - https://tinyurl.com/y97npv89";

        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextMessage = new ShareTextMessage(context, shareMessage, 'W');
                shareTextMessage.share();
            }
        });
        holder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'A');
            shareTextMessage.share();
        });

        holder.copyButton.setOnClickListener(view -> {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("", shareMessage);
            manager.setPrimaryClip(data);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        holder.facebookButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'F');
            shareTextMessage.share();
        });

        holder.facebookMsgButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'M');
            shareTextMessage.share();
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
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ad rows; position 0 is always a post even though 0 % 5
        // is 0.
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
            // The ad rows before a post position shift its status, e.g. position 6 shows status 5.
            // Post positions beyond the list size bind no content and only try to show the
            // interstitial.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= statusList.size()) {
                showAd();
                return;
            }
            initializeTextView(holder, index);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
        return new TextViewHolder(view);
    }
}
