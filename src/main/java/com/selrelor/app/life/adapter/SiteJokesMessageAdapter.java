/*
 * Shows a paged list of text statuses with a native ad row after every four statuses, and fetches
 * the next page from a web service when the last status is bound. getItemViewType, getItemCount
 * and onBindViewHolder share one position scheme: every fifth position past zero is an ad row, and
 * binding maps a post position back to its list index. Binding the last status calls callService,
 * which runs an HttpAsyncTask that posts a JSON body through POST. Its onPostExecute clears the
 * loading flag, appends the parsed statuses to statusList and refreshes the list. An interstitial
 * ad is loaded from the constructor, offered from onBindViewHolder and loaded again after each
 * offer.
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteJokesMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final String TAG = SiteJokesMessageAdapter.class.getName();


    private static final int POST_TYPE = 0 ;
    private static final int AD_TYPE = 1 ;

    /**
     * Native ads already shown, indexed by ad slot, so an ad row that scrolls back into view gets
     * the same ad rather than a new one from the manager.
     */
    List<NativeAd> nativeAds;

    // The number of text elements to be displayed before an ad is displayed.
    private static final int AD_DISPLAY_FREQUENCY = 5;

    private final Context context;
    /**
     * Held by reference: pages from the service are appended to this same list, so the caller's
     * list grows along with the adapter.
     */
    private final List<HindiStatus> statusList;

    private ShareTextMessage shareTextMessage;
    /**
     * Source of fresh ads for slots not yet in nativeAds; the code treats a null or invalidated ad
     * from it as no ad.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Created and first loaded from the constructor, so it exists before any bind can call showAd.
     */
    private InterstitialAd interstitialAd;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;

    public SiteJokesMessageAdapter(Context context, List<HindiStatus> statusList, NativeAdsManager nativeAdsManager) {
        this.context = context;
        this.statusList = statusList;
        this.nativeAdsManager = nativeAdsManager;
        initializeInterstitailAd();
        this.nativeAds = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ad rows, while position 0 is always a post. The ad and
        // post rows share one position space, so a post's list index is its position less the ad
        // rows before it.
        if(position % AD_DISPLAY_FREQUENCY == 0 && position !=0) {
            return AD_TYPE;
        } else {
            return POST_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows inflate a NativeAdLayout, and bindNativeAd casts the holder back to
        // NativeAdViewHolder; every other view type gets the status row.
        if(AD_TYPE == viewType) {
            NativeAdLayout itemView = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(itemView);

        } else {
            View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hindi_status_single_row, parent, false);
            return new TextViewHolder(textView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder's view type, which getItemViewType derived from this same
        // position.
        if(AD_TYPE == holder.getItemViewType()) {
            bindNativeAd(holder, position);
        } else if (position - position / AD_DISPLAY_FREQUENCY >= statusList.size()) {
            // A post position whose list index (position minus the ad rows before it) falls past
            // the list end binds nothing. Only the interstitial is offered, and the 25-position
            // check below is skipped.
            showAd();
            return;
        }else{
            // Position 6 binds status 5, and position 11 binds status 9.
            initializeTextView(holder, position - position / AD_DISPLAY_FREQUENCY);
        }
        // Positions 0, 25, 50 and so on also offer the interstitial. Position 25 is an ad row, so
        // it binds the native ad first.
        if(position % 25  == 0) {
            showAd();
        }
    }

    /**
     * With 10 statuses this gives 12 rows, with ads at positions 5 and 10. With fewer than 3
     * statuses no ad row is counted, and an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }


    private void bindNativeAd(RecyclerView.ViewHolder holder, int position) {
        NativeAd adItem = null;
        // The cache slot is position / AD_DISPLAY_FREQUENCY - 1, so position 10 uses slot 1. When
        // the cache is not that long yet, a fresh ad is pulled from the manager and appended to the
        // end.
        int index = position/ AD_DISPLAY_FREQUENCY - 1;
        if(nativeAds.size()>index)
            adItem = nativeAds.get(index);
        else {
            adItem = nativeAdsManager.nextNativeAd();
            // A null or invalidated ad is not cached, so the next bind of this slot asks the
            // manager again; a non-null invalidated ad is still bound below.
            if (adItem == null || adItem.isAdInvalidated()) {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            } else {
                nativeAds.add(adItem);
            }
        }
        NativeAdViewHolder h = (NativeAdViewHolder) holder;
        // Emptied on every bind because holders are recycled; otherwise each bind would stack
        // another options view in the container.
        h.adChoicesContainer.removeAllViews();

        // With no ad, only the options container is emptied, and the other views keep what the
        // recycled holder showed last.
        if(adItem != null) {
            h.tvAdTitle.setText(adItem.getAdvertiserName());
            h.tvAdBody.setText(adItem.getAdBodyText());
            h.tvAdSocialContext.setText(adItem.getAdSocialContext());
            h.tvAdSponsoredLabel.setText(R.string.sponsored);
            h.btnAdCallToAction.setText(adItem.getAdCallToAction());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            h.btnAdCallToAction.setVisibility(adItem.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

// Add adChoices icon
            AdOptionsView adOptionsView = new AdOptionsView(context, adItem, h.nativeAdLayout);
            h.adChoicesContainer.addView(adOptionsView, 0);

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(h.ivAdIcon);
            clickableViews.add(h.mvAdMedia);
            clickableViews.add(h.btnAdCallToAction);


            // Registers the layout with its media and icon views; clicks on the three listed views
            // are handed to the ad.
            adItem.registerViewForInteraction(
                    h.nativeAdLayout,
                    h.mvAdMedia,
                    h.ivAdIcon,
                    clickableViews);
        }
    }

    /**
     * The position argument is already the list index, not the adapter position.
     */
    private void initializeTextView(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextViewHolder viewHolder = (TextViewHolder) holder;

        final HindiStatus status = statusList.get(position);
        addMessageToView(status, viewHolder.titleView, viewHolder.messageView, viewHolder.timeView);
        // The button listeners are set anew on each bind, replacing those for the status this
        // recycled holder showed before.
        share(status, viewHolder);
        // Binding the last post starts loading the next page. The request asks for ids after the
        // last loaded one, so an id of 40 sends 41. No second request starts while one runs.
        if(position == statusList.size() -1 && !loading){
            callService(position);
        }
    }

    private void addMessageToView(HindiStatus status, TextView titleView, TextView messageView, TextView timeView){

        messageView.setLineSpacing(2F, 2F);
        // An empty message sets none of the three views.
        if(!status.getMessageText().isEmpty()) {
            // Trimming first keeps a leading newline from giving an empty title: "\nHi\nthere"
            // gives "Hi".
            titleView.setText(getSingleLine(status.getMessageText().trim()));
            messageView.setText(status.getMessageText());
            // Shows whatever time convertJsonToHindiStatus set, with a fixed hour suffix, or
            // whatever HindiStatus holds when the reply had no "da".
            timeView.setText(status.getTime() + " hr");
        }
    }

    /**
     * split returns the whole text when there is no newline, and one element even for an empty
     * string, so index 0 always exists.
     */
    private String getSingleLine(String messageText) {
        return messageText.split("\n")[0];
    }

    /**
     * Shows the interstitial only if a load has finished, then always requests another load so a
     * later call may find one ready.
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
        // Set before execute, so binds that happen before the reply arrives see it and start no
        // second request.
        loading = true;
        new HttpAsyncTask(context, statusList.get(position).getId() + 1)
                .execute(new String[]{context.getString(R.string.treanding_message)});
    }

    private void share(HindiStatus status, TextViewHolder viewHolder){
        // Every share button and the copy button use this same text: the message with a fixed
        // footer appended.
        final String message = status.getMessageText()+ "\n\n\n\n यही तो है जिंदगी - https://app.example/download";

        viewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new ShareTextMessage. The char passed differs per button and
                // is interpreted by ShareTextMessage.
                shareTextMessage = new ShareTextMessage(context, message, 'W');
                shareTextMessage.share();
            }
        });
        viewHolder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'A');
            shareTextMessage.share();
        });


        viewHolder.copyButton.setOnClickListener((view)->{
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip carries an empty label; only the text is pasted.
            ClipData clip = ClipData.newPlainText("", message);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        viewHolder.facebookButton.setOnClickListener(view->{
            shareTextMessage = new ShareTextMessage(context, message, 'F');
            shareTextMessage.share();
        });
        viewHolder.facebookMsgButton.setOnClickListener(view->{
            shareTextMessage = new ShareTextMessage(context, message, 'M');
            shareTextMessage.share();
        });


    }

    /**
     * Non-static inner class, so its callbacks write the adapter's loading flag and statusList
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {


        private final Context context;
        /**
         * The start id sent in the request body, fixed when the task is created.
         */
        private final int id;

        HttpAsyncTask(Context context, int id) {
            this.context = context;
            this.id = id;
        }

        /**
         * The request runs off the main thread. onPostExecute runs on the main thread, so
         * statusList is changed and notifyDataSetChanged is called there.
         */
        @Override
        protected String doInBackground(String... urls) {
            return postRequest(urls);
        }

        protected String postRequest(String... urls) {
            return POST(urls[0], id);
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before parsing, so an exception in handleResponse cannot leave it set and
            // block later pages.
            loading = false;
            handleResponse(result);
        }

        protected void handleResponse(String result) {
            try {
                // POST returns an empty string on a network error, which makes this constructor
                // throw. The catch below then drops the reply with nothing added.
                JSONObject jObject = new JSONObject(result);
                // getInt throws if "error" is absent, which lands in the catch rather than the
                // toast branch.
                if(jObject.getInt("error") == 0) {
                    JSONArray jsonArray = jObject.getJSONArray("data");

                    for (int index = 0; index < jsonArray.length(); index++) {
                        HindiStatus hindiStatus  = convertJsonToHindiStatus(jsonArray.getJSONObject(index));
                        // Appended in reply order after the existing statuses, so rows already
                        // shown keep their items.
                        statusList.add(hindiStatus);
                    }

                    // An empty page changes nothing: rebinding the last row would ask for it again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until the reply is read. In this class only postRequest calls it, from the background
     * thread.
     */
    public static String POST(String url, int startId) {
        InputStream inputStream;
        String result = "";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // Registers https on port 443 in this new client's scheme registry so that https URLs
            // can be executed.
            httpclient.getConnectionManager().getSchemeRegistry().register(
                    new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            HttpPost httpPost = new HttpPost(url);

            httpPost.addHeader(HTTP.CONTENT_TYPE, "application/json");

            // The body is the JSON from setRequestParameter, written as UTF-8 bytes.
            httpPost.setEntity(new ByteArrayEntity(setRequestParameter(startId).toString().getBytes(StandardCharsets.UTF_8)));

            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();

            // A null stream yields a fixed text that is not JSON, so handleResponse fails to parse
            // it and adds nothing.
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
            Log.e("result",result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Requires "did" and "text_msg" and throws if either is missing. That ends the page loop in
     * handleResponse before the refresh; "da" is optional.
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject object) throws JSONException {
        HindiStatus status =  new HindiStatus(object.getInt("did"), object.getString("text_msg"));
        if(object.has("da")){
            status.setTime(DateUtil.getDays(object.getString("da")));
        }
        return status;
    }

    /**
     * The start id goes under "did"; every other field is a fixed value.
     */
    private static JSONObject setRequestParameter(int startsFrom) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("did", startsFrom);
        jsonObject.put("l", "hi");
        jsonObject.put("id", 0);
        jsonObject.put("appkey", "YOUR_APP_KEY");
        jsonObject.put("tid", 1);
        return jsonObject;
    }

    /**
     * Parses a reply like handleResponse but without the error check or times. Statuses get only
     * an id and text, and the list is refreshed even for an empty page.
     */
    private void parseData(String result, Context context) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        JSONArray texts = jObject.getJSONArray("data");
        for(int index = 0; index<texts.length(); index++){
            JSONObject object = texts.getJSONObject(index);
            statusList.add(new HindiStatus(object.getInt("did"), object.getString("text_msg")));
        }
        notifyDataSetChanged();
    }

    /**
     * readLine drops line breaks, so lines are joined with nothing between them: "a\nb" comes back
     * as "ab". The reader uses the platform default charset.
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
