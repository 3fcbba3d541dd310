/*
 * Feeds a RecyclerView with text statuses and native ad rows, and fetches more statuses page by
 * page from a JSON POST endpoint. Every fifth position after 0 is an ad row. Every other position
 * maps back to a status index by subtracting the ad rows before it. Binding the last status starts
 * an HttpAsyncTask, which posts the last id plus one, appends the returned items to the shared
 * statusList on the main thread and refreshes the whole list. The loading flag is set before that
 * request and cleared when it returns, so one request runs at a time, and interstitial ads are
 * tried on some binds and reloaded after each try.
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
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's statusList reference and appends to it in place as pages arrive; the ad cache
 * grows as ad rows are first bound.
 */
public class SiteShayariMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteShayariMessageAdapter.class.getName();

    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    /**
     * Positions 5, 10, 15 and so on are ad rows; the same constant sets the row count, the status
     * index of a post row and the ad cache slot.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    private final Context context;
    private NativeAdsManager adsManager;

    private final List<HindiStatus> statusList;

    /**
     * Ads already shown, indexed by ad row number (position / 5 - 1), so scrolling back to an ad
     * row shows the same ad.
     */
    private List<NativeAd> adItems;

    private ShareTextMessage shareTextMessage;

    private InterstitialAd interstitialAd;

    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;

    /**
     * The interstitial starts loading here so it may be ready by the first showAd call.
     */
    public SiteShayariMessageAdapter(Context context, List<HindiStatus> statusList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.adsManager = nativeAdsManager;
        adItems = new ArrayList<>();
        initializeInterstitailAd();
    }

    /**
     * Blocks while it sends setRequestParameter's JSON as a UTF-8 body and returns the response
     * body with line breaks removed. Any exception, such as a failed connection or a response with
     * no entity, is logged and yields the empty string. A null content stream yields "Did not
     * work!". Neither result is valid JSON, so parseResponse adds nothing for them. It runs inside
     * doInBackground, off the main thread.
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
     * readLine strips each line terminator, so a body sent over several lines comes back as one
     * joined string; JSON still parses because line breaks between tokens are only whitespace. The
     * reader decodes with the platform default charset, and the stream is closed once end of
     * stream is reached.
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
     * Needs an int "did" and a string "text_msg", and a missing or wrongly typed key throws
     * JSONException. "da" is optional; when present it goes through DateUtil.getDays to set the
     * time that addMessageToView shows with " hr" appended.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject object) throws JSONException {
        HindiStatus status = new HindiStatus(object.getInt("did"), object.getString("text_msg"));
        if (object.has("da"))
            status.setTime(DateUtil.getDays(object.getString("da")));
        return status;
    }

    /**
     * Only "did" changes between requests, carrying the id the next page starts from; the other
     * four keys are the same on every call.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("did", id);
        object.put("l", "hi");
        object.put("id", 0);
        object.put("appkey", "aa");
        object.put("tid", 3);
        return object;
    }

    /**
     * The title is the first line of the trimmed message, e.g. "  Hello\nWorld" trims to
     * "Hello\nWorld" and gives "Hello". An empty message leaves all three views as they were.
     */
    private void addMessageToView(HindiStatus text, TextView titleView, TextView messageView, TextView timeView) {
        // Line height becomes twice the font spacing plus 2 extra pixels.
        messageView.setLineSpacing(2, 2);
        if (!text.getMessageText().isEmpty()) {
            titleView.setText(getSingleLine(text.getMessageText().trim()));
            messageView.setText(text.getMessageText());
            timeView.setText(text.getTime() + " hr");
        }
    }

    private void bindNativeAd(RecyclerView.ViewHolder holder, int index) {
        NativeAd ad;
        // The cache slot is position / 5 - 1, so position 10 reads adItems[1]. When that slot isn't
        // filled yet, the next ad is pulled from the manager and appended at the end of the list.
        if ((index / AD_DISPLAY_FREQUENCY - 1) < adItems.size()) {
            ad = adItems.get(index / AD_DISPLAY_FREQUENCY - 1);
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
        // this is the only change made to the row.
        viewHolder.adChoicesContainer.removeAllViews();
        if (null != ad) {
            viewHolder.tvAdTitle.setText(ad.getAdvertiserName());
            viewHolder.tvAdBody.setText(ad.getAdBodyText());
            viewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
            viewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            viewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
            viewHolder.btnAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Add adChoices icon
            AdOptionsView adChoicesView = new AdOptionsView(context, ad, viewHolder.nativeAdLayout);
            viewHolder.adChoicesContainer.addView(adChoicesView, 0);

            // Register the icon, media and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewHolder.ivAdIcon);
            clickableViews.add(viewHolder.mvAdMedia);
            clickableViews.add(viewHolder.btnAdCallToAction);

            ad.registerViewForInteraction(
                    viewHolder.nativeAdLayout,
                    viewHolder.mvAdMedia,
                    viewHolder.ivAdIcon,
                    clickableViews);
        }
    }

    /**
     * Sets loading before the task starts, so rebinding the last row during the request finds it
     * set. The id sent is the last status's id plus one, e.g. a last id of 40 requests from 41.
     * The URL comes from the treanding_message string resource.
     */
    private void callService(int index) {
        loading = true;
        new HttpAsyncTask(context, statusList.get(index).getId() + 1).execute(new String[]{context.getString(R.string.treanding_message)});
    }

    /**
     * Splits on "\n" only and returns the first piece; a string with no line break comes back
     * whole.
     */
    private String getSingleLine(String msg) {
        String[] split = msg.split("\n");
        return split[0];
    }

    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    /**
     * position is already a status index here, shifted past the ad rows by onBindViewHolder.
     */
    private void initializeTextView(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;

        HindiStatus text = statusList.get(position);

        addMessageToView(text, textViewHolder.titleView, textViewHolder.messageView, textViewHolder.timeView);

        // Listeners are set again on every bind so a reused row shares the status it now shows.
        share(text, textViewHolder);

        // load the next page when the last item is shown, unless it is already loading
        if (position == statusList.size() - 1 && !loading) {
            callService(position);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void parseData(String response, Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray array = jsonObject.getJSONArray("data");

        for (int count = 0; count < array.length(); count++) {
            JSONObject tempObject = array.getJSONObject(count);
            statusList.add(new HindiStatus(tempObject.getInt("did"), tempObject.getString("text_msg")));
        }

        notifyDataSetChanged();
    }

    /**
     * Every button uses the same text: the message, four line breaks and a fixed signature line.
     * Each share button builds a new ShareTextMessage with its own code character and stores it in
     * shareTextMessage, replacing the previous one.
     */
    private void share(final HindiStatus hindiStatus, final TextViewHolder holder) {
        final String message = hindiStatus.getMessageText() + "\n\n\n\n यही तो है जिंदगी - https://share.example/app";
        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextMessage = new ShareTextMessage(context, message, 'W');
                shareTextMessage.share();
            }
        });

        holder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'A');
            shareTextMessage.share();
        });


        holder.copyButton.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip has an empty label and the full share text, signature included.
            ClipData clip = ClipData.newPlainText("", message);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        holder.facebookButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'F');
            shareTextMessage.share();
        });

        holder.facebookMsgButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'M');
            shareTextMessage.share();
        });
    }

    /**
     * Shows the interstitial only when it has finished loading, then always starts another load so
     * a later call can have one ready; a call before loading completes shows nothing.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded())
            interstitialAd.show();
        loadInterstitialAd();
    }

    /**
     * Subtracting 2 keeps an ad from being the last row: 5 statuses give 5 + 3 / 4 = 5 rows with
     * no ad, 10 give 10 + 8 / 4 = 12 rows with ads at 5 and 10, and an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    /**
     * Position 0 is excluded, so the first row is a status.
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
            // The ad rows before a post slot shift its status, e.g. position 6 shows status 5. A
            // post slot beyond the end of the status list shows an interstitial instead of a
            // row. It returns before the every-25 check, so only one interstitial is attempted for
            // this bind.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= statusList.size()) {
                showAd();
                return;
            }
            initializeTextView(holder, index);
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
        // Every other view type gets a status row held by TextViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * Inner class, so its result writes straight into the adapter's statusList and loading flag.
     * The request runs in doInBackground off the main thread. onPostExecute runs on the main
     * thread, where the list is changed and notified.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        /**
         * The value sent as "did" in the request body.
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
            return SiteShayariMessageAdapter.POST(strings[0], id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so a failed or empty response still lets the next bind of
            // the last row try again.
            loading = false;
            parseResponse(result);
        }

        /**
         * The body must have "error" equal to 0 and a "data" array; any other error value shows a
         * toast and adds nothing. Malformed JSON, including the empty string POST returns on
         * failure, is caught and only printed.
         */
        protected void parseResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                if (0 == object.getInt("error")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        statusList.add(convertJsonToHindiStatus(jsonArray.getJSONObject(i)));
                    }
                    // An empty page changes nothing: rebinding the last row would ask for it again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
