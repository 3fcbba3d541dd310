/*
 * Feeds a RecyclerView with text messages fetched page by page, putting a native ad row at every
 * fifth position after the first and trying an interstitial when rows at multiples of 25 are
 * bound. Adapter positions become message indexes by subtracting the ad slots before them, and ad
 * slots reuse ads cached in mAdItems. Binding the last message sets the loading flag and starts an
 * AsyncTask that posts a JSON request with the next id. On the main thread the result is checked
 * for error 0, converted to HindiStatus objects, appended to the shared statusList and followed by
 * one refresh. Each message row gets its share, copy and time display wired when it is bound.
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

public class SiteMarathiTomaneMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteMarathiTomaneMessageAdapter.class.getName();
    /**
     * Used for share intents, the clipboard, toasts, ad views and the endpoint string resource.
     */
    private final Context context;
    /**
     * Held by reference, so messages appended after a page request also show up in the caller's
     * list.
     */
    private final List<HindiStatus> statusList;
    /**
     * Replaced on every share click; it holds only the most recent share action.
     */
    private ShareTextMessage shareTextMessage;
    /**
     * Loaded in the constructor and loaded again after each showAd attempt.
     */
    private InterstitialAd interstitialAd;

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    /**
     * Every fifth adapter position except 0 is an ad slot. Slot indexes into mAdItems are position
     * / AD_DISPLAY_FREQUENCY - 1.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;
    /**
     * Supplies a new native ad whenever a slot index lies past the end of mAdItems.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Native ads already bound, kept so each slot shows the same ad when it scrolls back in view.
     */
    private List<NativeAd> mAdItems;
    // Set while a page request runs, so binding the last message again asks for no second copy.
    private boolean loading;

    /**
     * The interstitial starts loading at construction, so an ad may be ready when position 0
     * binds.
     */
    public SiteMarathiTomaneMessageAdapter(Context context, List<HindiStatus> statusList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.nativeAdsManager = nativeAdsManager;
        mAdItems = new ArrayList<>();
        initializeInterstitailAd();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (AD_TYPE == viewType) {
            //inflate the NativeAdLayout, which is defined in native_ad_layout.xml
            NativeAdLayout adLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(adLayout);
        } else {
            // Message rows use the single-row status layout wrapped in a TextViewHolder.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type comes from getItemViewType, so the ad branch only ever receives a
        // NativeAdViewHolder.
        int viewType = holder.getItemViewType();
        if (AD_TYPE == viewType) {
            bindNativeAd(holder, position);
        } else {
            // The ad slots before a message row shift its message, e.g. position 6 shows message 5.
            initializeTextView(holder, position - position / AD_DISPLAY_FREQUENCY);
        }

        // Rows at 0, 25, 50 and so on also try an interstitial; 25 and 50 are ad slots, so those
        // rows attempt both kinds of ad.
        if (position % 25 == 0) {
            showAd();
        }
    }

    /**
     * The max keeps short lists from losing rows, e.g. 1 message gives 1 + 0 = 1 row and 10
     * messages give 10 + 8 / 4 = 12 rows.
     */
    @Override
    public int getItemCount() {
        // Messages plus the ad slots between them: 6 messages take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is never an ad, so the list starts with a message, e.g. 5 and 10 are ads and
        // 6 is a message.
        return (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) ? AD_TYPE : POST_TYPE;
    }

    /**
     * Works with adapter positions; slot position / 5 - 1 is read from the cache when the cache is
     * long enough, otherwise the manager's next ad is taken and appended.
     */
    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        //get our item if it was already loaded, or get a new one from the NativeAdsManager.
        NativeAd ad;
        // Example: position 15 uses slot 2, which needs three cached ads to be reused.
        if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            ad = nativeAdsManager.nextNativeAd();
            // A missing or invalidated ad is not cached, so this slot asks the manager again the
            // next time it binds.
            if ((ad == null) || (ad.isAdInvalidated())) {
                Log.w(TextAdapter.class.getSimpleName(),
                        "Ad is invalidated!");
            } else {
                mAdItems.add(ad);
            }
        }

        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) holder;
        //Remove any existing children to keep the layout clean.
        nativeAdViewHolder.adChoicesContainer.removeAllViews();
        // Without an ad no ad data is bound; only the AdChoices container, emptied above, changes.
        if (ad != null) {
            //do data binding for a native ad
            nativeAdViewHolder.tvAdTitle.setText(ad.getAdvertiserName());
            nativeAdViewHolder.tvAdBody.setText(ad.getAdBodyText());
            nativeAdViewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdViewHolder.tvAdSponsoredLabel.setText(R.string.sponsored);
            nativeAdViewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
            nativeAdViewHolder.btnAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            // A new options view is built on every bind because the container was cleared first,
            // so a recycled holder never stacks several.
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

    /**
     * Binds one message row and requests the next page when it is the last message, unless that
     * page is already on its way.
     */
    private void initializeTextView(RecyclerView.ViewHolder holder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        // Position is a message index here, already shifted past the ad slots.
        HindiStatus hindiStatus = statusList.get(position);
        // Fills the title, body and time views from this message; an empty message leaves them
        // untouched.
        addMessageToView(hindiStatus, textViewHolder.titleView, textViewHolder.messageView, textViewHolder.timeView);
        share(hindiStatus, textViewHolder);
        // While loading is true, rebinding this last row starts no second request; onPostExecute
        // clears the flag.
        if (position == statusList.size() - 1 && !loading) {
            callService(position);
        }

    }


    /**
     * Flags loading, then asks for the page after the last message's id, e.g. a last id of 120
     * requests 121 from the trending endpoint.
     */
    private void callService(int position) {
        loading = true;
        new HttpAsyncTask(context, statusList.get(position).getId() + 1).execute(context.getString(R.string.treanding_message));
    }

    /**
     * Builds the shared text once per bind, and every button captures it, so recycled holders
     * always act on the row currently bound.
     */
    private void share(HindiStatus messgeItem, TextViewHolder holder) {
        // The message is followed by blank lines and a fixed promotional line with a link.
        final String messageText = messgeItem.getMessageText() + "\n\n\n\n"
                + " यही तो है जिंदगी - https://share.example/app";
        // Each share button passes the same text with its own one-letter code to ShareTextMessage
        // and runs it at once.
        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextMessage = new ShareTextMessage(context, messageText, 'W');
                shareTextMessage.share();
            }
        });

        holder.shareButton.setOnClickListener(view -> {
                shareTextMessage = new ShareTextMessage(context, messageText, 'A');
                shareTextMessage.share();
        });


        // Copies the full shared text, suffix included, with an empty clip label, then confirms
        // with a long toast.
        holder.copyButton.setOnClickListener(view -> {

                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText("", messageText));
                Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        holder.facebookButton.setOnClickListener(view -> {

                shareTextMessage = new ShareTextMessage(context, messageText, 'F');
                shareTextMessage.share();
        });

        holder.facebookMsgButton.setOnClickListener(view -> {

                shareTextMessage = new ShareTextMessage(context, messageText, 'M');
                shareTextMessage.share();
        });

    }


    /**
     * Sends one synchronous JSON POST on the calling thread and returns the body as a string.
     * After any exception it returns the empty string it started with.
     */
    public static String POST(String url, int id) {

        String result = "";

        try {
            // 1. create HttpClient//
            HttpClient httpclient = new DefaultHttpClient();
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // HTTPS on port 443 is registered with the default SSL socket factory on this client
            // only.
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
            // A null stream gives the non-JSON text "Did not work!", which then fails to parse, so
            // nothing is appended.
            InputStream inputStream = httpResponse.getEntity().getContent();
// 10. convert inputstream to string
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            // Every response body is logged at error level.
            Log.e("result", result);

        } catch (Exception e) {
            // On failure the empty result is returned; parsing it throws, and parseResponse
            // catches that.
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
// 11. return result
        return result;

    }

    /**
     * Reads the body line by line and joins the lines with no separator, which drops line breaks
     * while leaving JSON parseable.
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
     * The request carries the next message id under "did", followed by fixed values for the
     * remaining keys.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("did", id);
        jsonObject.put("l", "mr");
        jsonObject.put("id", 0);
        jsonObject.put("appkey", "aa");
        jsonObject.put("tid", 9);
        return jsonObject;
    }

    /**
     * Takes the id from "did" and the text from "text_msg". The time is set only when "da" is
     * present, through DateUtil.getDays, so messages without it keep the model's default time.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject messageObject) throws JSONException {
        HindiStatus hindiStatus = new HindiStatus(messageObject.getInt("did"), messageObject.getString("text_msg"));
        if (messageObject.has("da"))
            hindiStatus.setTime(DateUtil.getDays(messageObject.getString("da")));
        return hindiStatus;
    }

    /**
     * A non-static inner class, so it updates the adapter's loading flag and statusList directly.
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
         * Runs off the main thread and passes on POST's body, or an empty string on failure.
         */
        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], id);
        }

        /**
         * Runs on the main thread. Loading is cleared before parsing, so a failed page can be
         * asked for again when the last row rebinds.
         */
        @Override
        protected void onPostExecute(String result) {
            loading = false;
            parseResponse(result);
        }

        /**
         * A missing "error" key or an unparseable body throws and is only printed. A malformed
         * element ends the loop without the refresh, though messages already appended stay in the
         * list.
         */
        protected void parseResponse(String response) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.getInt("error") == 0) {
                    JSONArray jsonArray = responseObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject messageObject = jsonArray.getJSONObject(i);
                        statusList.add(convertJsonToHindiStatus(messageObject));
                    }
                    // One full refresh after every message is appended; an empty page changes
                    // nothing, and rebinding the last row would ask for it again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    // A nonzero error code adds nothing and shows a long toast instead.
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs on every bind. The title is the first line of the trimmed text, so leading blank lines
     * never produce an empty title.
     */
    private void addMessageToView(HindiStatus status, TextView titleView, TextView messageView, TextView timeView) {
        // Adds 2 pixels to the line spacing and doubles the spacing multiplier for the message
        // body.
        messageView.setLineSpacing(2, 2);
        if (!status.getMessageText().isEmpty()) {
            titleView.setText(getSingleLine(status.getMessageText().trim()));
            messageView.setText(status.getMessageText());
            // The time value is shown with an " hr" suffix.
            timeView.setText(status.getTime() + " hr");
        }
    }

    /**
     * Returns the text up to the first newline, e.g. "a\nb" gives "a"; text without a newline
     * comes back whole.
     */
    private String getSingleLine(String text) {
        return text.split("\n")[0];
    }

    /**
     * Appends messages from a raw "data" array with no error-code check and no time field, and
     * refreshes even when the array is empty.
     */
    private void parseData(String result, Context context) throws JSONException {
        JSONObject json = new JSONObject(result);
        JSONArray jsonArray = json.getJSONArray("data");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject messageObject = jsonArray.getJSONObject(i);
            HindiStatus hindiStatus = new HindiStatus(messageObject.getInt("did"), messageObject.getString("text_msg"));
            statusList.add(hindiStatus);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the interstitial for its placement id and starts loading it at once.
     */
    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();

    }

    /**
     * Shows the interstitial only if a load has completed, then always starts another load for the
     * next attempt.
     */
    private void showAd() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }
}
