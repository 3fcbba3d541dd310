/*
 * Feeds a RecyclerView an endless list of text statuses, each with share and copy buttons, with a
 * native ad row at every fifth position after the first. When the last status is bound and no
 * request is running, a JSON POST for the next page runs on an AsyncTask. Back on the main thread,
 * an error field of 0 lets the data entries become HindiStatus objects appended to the shared
 * list, while any other value shows a toast. The loading flag spans from request to result, so
 * pages are fetched one at a time. Row count, view type and bind code share AD_DISPLAY_FREQUENCY
 * to map positions to statuses and cached ads, and interstitials are offered at positions 0, 25,
 * 50 and so on, and past the list's end.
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

public class SiteFriendshipMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;
    /**
     * Ad rows fall at positions divisible by 5, except 0. position - position / 5 gives the status
     * index, and position / 5 - 1 gives the ad cache index.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    /**
     * Holds only the most recently created sharer; each button click replaces it.
     */
    private ShareTextMessage shareTextMessage;

    private NativeAdsManager nativeAdsManager;

    /**
     * Ads in the order first shown, so rebinding an ad row shows the same ad rather than drawing a
     * new one from the manager.
     */
    List<NativeAd> nativeAdList;

    private final Context context;

    private InterstitialAd interstitialAd;
    /**
     * Stored by reference: fetched statuses are appended to the caller's own list.
     */
    private final List<HindiStatus> statusList;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;

    public SiteFriendshipMessageAdapter(Context context, List<HindiStatus> statusList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.nativeAdsManager = nativeAdsManager;
        this.nativeAdList = new ArrayList<>();
        initializeInterstitailAd();
    }

    /**
     * Blocking call used from HttpAsyncTask.doInBackground. It yields the body with line breaks
     * removed, the text "Did not work!" when there is no content stream, or an empty string if
     * anything throws; parseStatuses cannot parse either of the last two and adds nothing.
     */
    @SuppressLint("NewApi")
    public static String POST(String url, int did) {
        InputStream inputStream ;
        String result = "";
        try {

            //create DefaultHttpClient object for sending request data to server

            HttpClient httpClient = new DefaultHttpClient();
            SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
            // Adds the default SSL socket factory for https on port 443 to this client's registry
            // before executing.
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httppost = new HttpPost(url);
            httppost.addHeader("Content-Type" , "application/json");


            // Sends the setRequestParameter JSON as UTF-8 bytes, with did set by callService.
            httppost.setEntity(new ByteArrayEntity(setRequestParameter(did).toString().getBytes(StandardCharsets.UTF_8)));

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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Ad rows inflate native_ad_layout and cast its root to NativeAdLayout; all other rows
        // inflate hindi_status_single_row into a TextViewHolder.
        if (AD_TYPE == viewType) {
            NativeAdLayout nativeAdLayouts = (NativeAdLayout) LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.native_ad_layout, viewGroup, false);
           viewHolder = new NativeAdViewHolder(nativeAdLayouts);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hindi_status_single_row, viewGroup, false);
            viewHolder = new TextViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Requests the page after the status at position, sent to the URL in the string resource
     * treanding_message; for example, a last did of 120 sends did 121. loading is set first, so
     * binding that row again before the reply starts no second task.
     */
    private void callService(int position) {
        HindiStatus status = statusList.get(position);
        loading = true;
        new HttpAsyncTask(context, status.getId() + 1).execute(new String[]{context.getString(R.string.treanding_message)});
    }

    /**
     * Runs POST on a worker thread. onPostExecute runs on the main thread, so statusList, loading
     * and the toast are only touched there.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        private final Context context;
        private final int id;

        HttpAsyncTask(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        protected String postRequest(String ...url) {
            return POST(url[0], id);
        }

        /**
         * Runs on a worker thread.
         */
        @Override
        protected String doInBackground(String... urls) {
            return postRequest(urls);
        }

        protected void parseStatuses(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only an error value of 0 counts as success; any other value adds nothing and
                // shows a toast. A body without an error field throws and is caught below.
                if(jsonObject.getInt("error") == 0) {
                    JSONArray statusArray = jsonObject.getJSONArray("data");
                    for(int i = 0; i < statusArray.length(); i++) {
                        JSONObject jsonObj= statusArray.getJSONObject(i);
                        // Appending keeps existing statuses at their positions.
                        statusList.add(convertJsonToHindiStatus(jsonObj));
                    }
                    // An empty page changes nothing: rebinding the last row would ask for it again.
                    if (statusArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }

            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so a failed reply lets the next bind of the last row try
            // again.
            loading = false;
            parseStatuses(result);
        }
    }

    /**
     * Maps one entry: the int did becomes the id and the string text_msg becomes the message. The
     * optional da field is turned into the time text by DateUtil.getDays; without it, the time is
     * left as the constructor set it.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObj) throws JSONException {
        HindiStatus status =  new HindiStatus(jsonObj.getInt("did"), jsonObj.getString("text_msg"));
        if (jsonObj.has("da")) {
            String time =  DateUtil.getDays(jsonObj.getString("da"));
            status.setTime(time);
        }
        return status;
    }

    /**
     * Concatenates lines with no separator, dropping every line break, which the JSON parser does
     * not need. It decodes with the platform default charset and closes the stream after the last
     * line.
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
     * Body for a page request: the did from callService plus fixed l, id, appkey and tid values.
     */
    private static JSONObject setRequestParameter(int did) throws JSONException {

        JSONObject object = new JSONObject();
        object.put("did", did);
        object.put("l", "hi");
        object.put("id", 0);
        object.put("appkey", "aa");
        object.put("tid", 4);

        return object;
    }

    /**
     * Runs once from the constructor, so one interstitial instance serves the whole adapter.
     */
    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial only once it has loaded, then always starts another load so a later
     * call may have one ready.
     */
    private void showAd() {
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        loadInterstitialAd();
    }

    /**
     * position is already a statusList index, converted by onBindViewHolder.
     */
    private void initializeTextView(RecyclerView.ViewHolder holder, int position) {
        HindiStatus status = statusList.get(position);
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        addMessageToView(status, textViewHolder.titleView, textViewHolder.messageView, textViewHolder.timeView);
        share(status, textViewHolder);


        // Reaching the final status triggers the next page, unless its request is still running.
        if(position == statusList.size() - 1 && !loading) {
            callService(position);
        }
    }

    /**
     * Line spacing is set on every bind, but the texts are set only for a non-empty message. The
     * time view shows the stored time followed by " hr".
     */
    private void addMessageToView(HindiStatus status, TextView titleView, TextView messageView,  TextView timeView) {
        messageView.setLineSpacing(2.0f, 2.0f);
        if(!status.getMessageText().isEmpty()) {
            // The title is the first line of the trimmed text, so a message with a blank first
            // line, then Hello, then World gets the title Hello, while the message view keeps all
            // of it.
            titleView.setText(getSingleLine(status.getMessageText().trim()));
            messageView.setText(status.getMessageText());
            timeView.setText(status.getTime() + " hr");
        }
    }

    /**
     * Builds one share text per bind: the message, four line breaks, then a fixed tagline and app
     * link. Every button below sends or copies that same text.
     */
    private void share(HindiStatus status, TextViewHolder holder) {

        String sharableMessage = status.getMessageText()  +"\n\n\n\n यही तो है जिंदगी - " + "https://app-link.example/share";

        // Each sharer button builds a new ShareTextMessage with its own mode letter and calls
        // share() on it.
        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextMessage =  new ShareTextMessage(context, sharableMessage, 'W');
                shareTextMessage.share();
            }
        });

        holder.shareButton.setOnClickListener(view -> {
            shareTextMessage= new ShareTextMessage(context, sharableMessage, 'A');
            shareTextMessage.share();
        });

        holder.copyButton.setOnClickListener(view -> {
            // Copies the share text to the clipboard under an empty label and confirms with a
            // toast.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("",   sharableMessage);
           clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        holder.facebookButton.setOnClickListener(view -> {
            shareTextMessage= new ShareTextMessage(context, sharableMessage, 'F');
            shareTextMessage.share();
        });

        holder.facebookMsgButton.setOnClickListener(view -> {
            shareTextMessage= new ShareTextMessage(context, sharableMessage, 'M');
            shareTextMessage.share();
        });
    }

    /**
     * Returns the text before the first line feed, or the whole text when there is none.
     */
    private String getSingleLine(String message) {
        return message.split("\n")[0];
    }

    /**
     * Reuses a cached ad when the cache holds more than position / 5 - 1 entries. Otherwise it
     * appends the next ad from the manager to the end of the cache. For example, position 10 needs
     * at least 2 cached ads to reuse one.
     */
    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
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
        // Removes the options view left by an earlier bind of this recycled holder before one is
        // added below.
        adHolder.adChoicesContainer.removeAllViews();
        // If the manager had no valid ad, only the options container is cleared.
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
            // Lets the ad track the layout, media view and icon; the icon, the media and the
            // call-to-action button become clickable.
            nativeAd.registerViewForInteraction(adHolder.nativeAdLayout, adHolder.mvAdMedia,
                    adHolder.ivAdIcon, clickableViews);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = POST_TYPE;
        // 0 is excluded so the list opens with a status; ads fall at 5, 10, 15 and so on.
        if (position % AD_DISPLAY_FREQUENCY == 0 && position != 0) {
            viewType = AD_TYPE;
        }

        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Uses the type the holder was created with, which matches getItemViewType for this
        // position.
        if (AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else {

            // The ad rows before a position shift its status, e.g. position 6 shows status 5.
            // Positions past the end of the status list are not bound as text; they only try an
            // interstitial.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if(index >= statusList.size()) {
                showAd();
                return;
            }

            initializeTextView(holder, index);
        }
        // Positions 0, 25, 50 and so on offer an interstitial after binding. 25 and 50 are ad
        // rows, so a native ad and an interstitial attempt come together there.
        if(position % 25 == 0) {
            showAd();
        }
    }

    /**
     * Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
     */
    @Override
    public int getItemCount() {
        // Further examples: 10 statuses give 10 + 8 / 4 = 12 rows, with ads at 5 and 10 and row 11
        // showing status 9; 5 statuses give 5 + 3 / 4 = 5 rows and no ad.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }
}
