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

/**
 * Adapter that mixes status rows with native ad rows. Every position divisible by
 * AD_DISPLAY_FREQUENCY except 0 is an ad row, and binding the last status fetches more statuses
 * from the server.
 */
public class SiteStatusMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //A member variable to keep track of the adapter's ad items.

    List<NativeAd> adItems;
    private final Context context;
    private final List<HindiStatus> statusList;
    private NativeAdsManager nativeAdsManager;
    private ShareTextMessage shareTextMessage;
    private static final int POST_TYPE = 0;
    private static final int AD_TYPE = 1;

    private InterstitialAd interstitialAd;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;

    /**
     * Ad rows fall at positions 5, 10, 15 and so on. The same value maps an ad row to its cache
     * slot, so position 15 reads slot 2.
     */
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private static final String TAG = SiteStatusMessageAdapter.class.getName();
    /**
     * The interstitial starts loading at once, and adItems starts empty.
     */
    public SiteStatusMessageAdapter(Context context, List<HindiStatus> list, NativeAdsManager adsManager) {
        this.context = context;
        statusList = list;
        this.nativeAdsManager = adsManager;
        initializeInterstitailAd();
        adItems = new ArrayList<>();
    }

    /**
     * Blocking network call, so it must run off the main thread; HttpAsyncTask calls it from
     * doInBackground. It returns "" when anything throws and "Did not work!" when the entity has
     * no content.
     */
    public static String POST(String url, int id) {
        InputStream inputStream = null;
        String result = "";
        try {

            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // The body sent below is JSON, encoded as UTF-8 bytes.
            httpPost.addHeader("Content-Type", "application/json");

            // 3. build jsonObject
            JSONObject jsonObject = setRequestParameter(id);

            // 4. set json as UTF-8 bytes
            ByteArrayEntity se = new ByteArrayEntity(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            // 5. set httpPost Entity
            httpPost.setEntity(se);

            // 6. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 7. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();
            // 8. convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));

        }
        // The caller parses this as JSON, so "" or "Did not work!" ends in a caught JSONException.
        return result;
    }

    /*Convert InputStream to String*/
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        StringBuilder stringBuilder = new StringBuilder();
        // readLine strips line terminators and the lines are joined with nothing between them, so
        // "a\nb" becomes "ab".
        while((line = bufferedReader.readLine()) != null) {
            stringBuilder.append(line);
        }
        inputStream.close();
        result = stringBuilder.toString();

        return result;

    }
    /**
     * Only "did" varies; the other keys are fixed. For id 121 the body is
     * {"did":121,"l":"hi","id":0,"appkey":"aa","tid":16}.
     */
    private static JSONObject setRequestParameter(int currentId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("did", currentId);
        jsonObject.put("l", "hi");
        jsonObject.put("id",0);
        jsonObject.put("appkey", "aa");
        jsonObject.put("tid", 16);
        return jsonObject;
    }

    /**
     * "did" and "text_msg" are required and throw JSONException when absent. "da" is optional, and
     * the time is left unset without it.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject object) throws JSONException {
        HindiStatus hindiStatus = new HindiStatus(object.getInt("did"), object.getString("text_msg"));
        if(object.has("da")){
            hindiStatus.setTime(DateUtil.getDays(object.getString("da")));
        }
        return hindiStatus;
    }

    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }
    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (AD_TYPE == viewType) {
            NativeAdLayout layout = (NativeAdLayout)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder( layout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * A non-ad position shows its status less the ad rows before it, e.g. position 6 shows status
     * 5. A position past the last status only attempts an interstitial and returns early,
     * skipping the check below.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if(AD_TYPE == viewHolder.getItemViewType()) {
            bindNativeAd(viewHolder, position);
        } else if (position - position / AD_DISPLAY_FREQUENCY >= statusList.size()){
            showAd();
            return;
        }else {
            initializeTextView(viewHolder, position - position / AD_DISPLAY_FREQUENCY);
        }
        // Positions 0, 25, 50 and so on attempt an interstitial. They are multiples of 5, so ad
        // rows other than 0 trigger it too.
        if (position % 25 == 0) {
            showAd();
        }
    }
    /**
     * A cached ad is reused once more than position / AD_DISPLAY_FREQUENCY - 1 ads are cached.
     * Otherwise the next ad comes from the manager.
     */
    private void bindNativeAd(RecyclerView.ViewHolder viewHolder, int position) {
        NativeAd ad = null;
        /**
         * Set native ad items to the ad position that you would like the ad to appear in the RecyclerView.
         * In this case, the ad will be placed every AD_DISPLAY_FREQUENCY positions.
         */
        if (adItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            ad = adItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            ad = nativeAdsManager.nextNativeAd();
            // Only non-null ads that are not invalidated are cached.
            if (null != ad && !ad.isAdInvalidated()) {
                adItems.add(ad);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;

        // Remove native ad for recycled views
        holder.adChoicesContainer.removeAllViews();
        // With no ad, the row keeps only the cleared options container.
        if (ad != null) {
            // Bind data into the native ad view
            holder.tvAdTitle.setText(ad.getAdvertiserName());
            holder.tvAdBody.setText(ad.getAdBodyText());
            holder.tvAdSocialContext.setText(ad.getAdSocialContext());
            holder.tvAdSponsoredLabel.setText(R.string.sponsored);
            holder.btnAdCallToAction.setText(ad.getAdCallToAction());
            holder.btnAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

            // Adding the Ad Choices icon
            AdOptionsView adOptionsView = new AdOptionsView(context, ad, holder.nativeAdLayout);
            holder.adChoicesContainer.addView(adOptionsView, 0);

            /**
             * Register the clickable views from the native ad object so that they respond to user actions.
             */
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(holder.ivAdIcon);
            clickableViews.add(holder.mvAdMedia);
            clickableViews.add(holder.btnAdCallToAction);
            ad.registerViewForInteraction(
                    holder.nativeAdLayout, holder.mvAdMedia,
                    holder.ivAdIcon, clickableViews);
        }
    }

    /**
     * A bind of the last status starts a new request, unless one is still running.
     */
    private void initializeTextView(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        HindiStatus status = statusList.get(position);
        addMessageToView(status, textViewHolder.titleView, textViewHolder.messageView, textViewHolder.timeView);
        share(status, textViewHolder);
        if(position == statusList.size()-1 && !loading){
            callService(position);
        }
    }
    private void callService(int position) {
        // The request starts after the last shown id; a last id of 120 asks for 121.
        loading = true;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(context, statusList.get(position).getId() + 1);
        httpAsyncTask.execute(new String[]{context.getString(R.string.treanding_message)});
    }

    private void parseData(String response, Context context) throws JSONException {
        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            statusList.add(new HindiStatus(object.getInt("did"), object.getString("text_msg")));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position % AD_DISPLAY_FREQUENCY == 0 && position !=0
                ? AD_TYPE
                : POST_TYPE;
    }

    /**
     * Listeners are replaced on every bind, so a recycled row shares its current status. The char
     * passed to ShareTextMessage picks the share path.
     */
    private void share(HindiStatus status, TextViewHolder textViewHolder) {
        String shareMessage = status.getMessageText() + "\n\n\n\n \u092f\u0939\u0940 \u0924\u094b \u0939\u0948 \u091C\u093F\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89" ;
        textViewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextMessage = new ShareTextMessage(context, shareMessage, 'W');
                shareTextMessage.share();
            }
        });
        textViewHolder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'A');
            shareTextMessage.share();
        });

        textViewHolder.copyButton.setOnClickListener(view-> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", shareMessage);
            clipboard.setPrimaryClip(clip);
            
            Toast.makeText(context,"Message Copied",Toast.LENGTH_LONG).show();
        });

        textViewHolder.facebookButton.setOnClickListener( view-> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'F');
            shareTextMessage.share();
        });

        textViewHolder.facebookMsgButton.setOnClickListener(view-> {
            shareTextMessage = new ShareTextMessage(context, shareMessage, 'M');
            shareTextMessage.share();
        });

    }

    /**
     * The caller trims and checks that the text is non-empty, so lines[0] always exists. Text that
     * is only "\n" would split into an empty array.
     */
    private String getSingleLine(String str) {
        String[] lines = str.split("\n"); // strings to store temporary values when splitting

        return lines[0];
    }
    /**
     * Empty message text leaves the views holding whatever the recycled row showed before.
     */
    private void addMessageToView( HindiStatus status, TextView titleView, TextView messageView, TextView timeView) {
        // Adds 2 pixels of extra spacing and doubles the line height.
        messageView.setLineSpacing(2.0f,2.0f);
        String messageText = status.getMessageText();
        if (!messageText.isEmpty()) {
            String titleValue= getSingleLine(messageText.trim());
            titleView.setText(titleValue);
            messageView.setText(status.getMessageText());
            timeView.setText(status.getTime() + " hr");
        }
    }
    /**
     * A new load is requested after every attempt, whether or not an ad was shown.
     */
    private void showAd() {
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }

        loadInterstitialAd();
    }

    /**
     * Inner class holding a reference to the adapter. doInBackground runs the POST, and
     * onPostExecute applies the result on the main thread, where the list and notifyDataSetChanged
     * are touched.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final int id;
        HttpAsyncTask(Context context, int currentId){
            this.context = context;
            id = currentId;
        }

        // Adds the fetched statuses to the list, called from onPostExecute.
        protected void handleResponse(String result) {
            try {
                JSONObject rootObject = new JSONObject(result);
                // A missing "error" key throws and is caught, so no toast appears; the same
                // happens for an empty response.
                if (rootObject.getInt("error") == 0) {

                    JSONArray jsonArray = rootObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        statusList.add(convertJsonToHindiStatus(jsonArray.getJSONObject(i)));
                    }
                    // One notification after the whole batch is appended; an empty page changes
                    // nothing, and rebinding the last row would ask for it again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }


            }catch (Exception exception){
                exception.printStackTrace();
            }


        }

        @Override
        protected String doInBackground(String... urls) {
            return  postRequest(urls);
        }

        protected String postRequest(String... urls) {
            return POST(urls[0], id);
        }

        @Override
        protected void onPostExecute(String response) {
            loading = false;
            handleResponse(response);
        }
    }
}
