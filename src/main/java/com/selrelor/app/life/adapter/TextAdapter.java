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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a list of statuses with a native ad row at every fifth position and loads the next page
 * when the last status is bound. serviceType picks the source: 1 for the Volley GET, 4 for the
 * jokes POST, and any other value for the live message POST.
 */
public class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_DISPLAY_FREQUENCY = 5;
    private static final String TAG = TextAdapter.class.getName();
    private static final int AD_TYPE = 1;
    private static final int POST_TYPE = 0;
    private final List<HindiStatus> statusList;
    private final int serviceType;
    private ShareTextMessage shareTextMessage;
    private final Context context;
    private InterstitialAd interstitialAd;
    private NativeAdsManager nativeAdsManager;
    private List<NativeAd> mAdItems;
    // Set while a page request runs, so binding the last status again asks for no second copy.
    private boolean loading;
    // One queue for all the pages, so its threads are started once.
    private RequestQueue queue;


    public TextAdapter(Context context, List<HindiStatus> statuses, int serviceType, NativeAdsManager adsManager) {
        this.context = context;
        this.statusList = statuses;
        this.serviceType = serviceType;
        this.nativeAdsManager = adsManager;
        this.mAdItems = new ArrayList<>();
        // The interstitial starts loading at construction so it may already be ready by the first
        // showAd call.
        initializeInterstitailAd();
    }


    /**
     * Returns "" when the request throws and "Did not work!" when there is no stream. Callers
     * parse the result as JSON, so both cases end in a caught parse error.
     */
    private static String GET(String url) {
        String result = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            httpGet.addHeader("Content-Type", "application/json");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }


    /**
     * Sends the body {"id": id}. The response is read with line breaks dropped.
     */
    private static String POST(String url, int id) {
        InputStream inputStream;
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
            JSONObject jsonObject = setRequestParameter(id);

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            // set json as the request body
            httpPost.setEntity(byteArrayEntity);

            // execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null)
                result = jokesconvertInputStreamToString(inputStream);
            else
                result = "Did not work!";

            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return jsonObject;
    }


    /**
     * The body comes from the two-argument setRequestParameter, so the request carries only did
     * and fixed fields.
     */
    private static String POST(String url, int id, int serviceType) {
        InputStream inputStream;
        String result = "";
        try {
            // create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Content-Type", "application/json");
            JSONObject jsonObject = setRequestParameter(id, serviceType);
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            // set json as the request body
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
     * readLine strips line terminators, so "a\nb" becomes "ab". This is harmless for JSON but
     * loses breaks inside plain text.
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

    private static String jokesconvertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null)
            builder.append(line);

        inputStream.close();
        return builder.toString();
    }

    private void initializeInterstitailAd() {
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        loadInterstitialAd();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (AD_TYPE == viewType) {
            NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdViewHolder(nativeAdLayout);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hindi_status_single_row, parent, false);
            // Return a new holder instance
            return new TextViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on are ad rows. Position 0 is excluded, so the list always
        // opens with a status.
        return position % AD_DISPLAY_FREQUENCY == 0 && position != 0 ? AD_TYPE : POST_TYPE;
    }

    /**
     * did carries the next id to fetch. The other fields are sent with fixed values on every call.
     */
    private static JSONObject setRequestParameter(int did, int serviceType) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("did", did);
        jsonObject.put("l", "hi");
        jsonObject.put("id", 0);
        jsonObject.put("appkey", "YOUR_APP_KEY");
        jsonObject.put("tid", 0);

        return jsonObject;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (AD_TYPE == viewHolder.getItemViewType()) {
            bindNativeAd(viewHolder, position);
        } else {
            // The ad rows before a post row shift its status, e.g. position 6 shows status 5. A
            // position past the last status is left unbound and only the interstitial is tried.
            int index = position - position / AD_DISPLAY_FREQUENCY;
            if (index >= statusList.size()) {
                showAd();
                return;
            }
            initializeTextView(viewHolder, index);
        }

        // Every 25th position, including 0, tries the interstitial after the row is bound. This
        // applies to ad rows as well.
        if (position % 25 == 0) {
            showAd();
        }
    }

    @Override
    public int getItemCount() {
        // Statuses plus the ad rows between them: 6 statuses take 7 rows, the ad at position 5.
        return statusList.size() + Math.max(statusList.size() - 2, 0) / (AD_DISPLAY_FREQUENCY - 1);
    }


    /**
     * bind a single status to its row and load more when the last one is shown
     *
     * @param position - the index in statusList of the status to bind
     */
    private void initializeTextView(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder holder = (TextViewHolder) viewHolder;
        HindiStatus currentStatus = statusList.get(position);
        addMessageToView(currentStatus, holder.titleView, holder.messageView,
                holder.timeView);
        share(currentStatus, holder);
        // Binding the last status starts the next page load, unless one is running.
        if (position == statusList.size() - 1 && !loading) {
            callService(position);
        }
    }


    private void callService(int position) {
        loading = true;
        if (serviceType == 1) {
            // Each source is asked for ids after the last shown one. For example, a last id of 41
            // requests from 42.
            addData(statusList.get(position).getId() + 1);
        } else if (serviceType == 4) {
            new HttpAsyncTaskJokes(statusList.get(position).getId() + 1).execute(context.getResources().getString(R.string.api_for_latest_jokes));

        } else {
            new HttpAsyncTaskShareMe(context, statusList.get(position).getId() + 1, this).execute(context.getResources().getString(R.string.api_for_live_message));

        }


    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTaskJokes extends AsyncTask<String, Void, String> {
        private final int id;

        HttpAsyncTaskJokes(int id) {
            this.id = id;
        }


        @Override
        protected String doInBackground(String... urls) {
            return postJokesRequest(urls);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // This runs on the main thread, so statusList is only changed there. A parse error
            // keeps any items added before it but skips the refresh.
            loading = false;
            parseJokesResponse(result);
        }

        private String postJokesRequest(String... urls) {
            return POST(urls[0], this.id);
        }

        protected void parseJokesResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects a "data" array whose objects hold an int "id" and a string "m".
                JSONArray result_array = jsonObject.getJSONArray("data");
                for (int i = 0; i < result_array.length(); i++) {
                    JSONObject hindiStatusJson = result_array.getJSONObject(i);
                    statusList.add(new HindiStatus(hindiStatusJson.getInt("id"), hindiStatusJson.getString("m")));
                }
                // An empty page changes nothing: rebinding the last row would ask for it again.
                if (result_array.length() > 0) {
                    notifyDataSetChanged();
                }
            } catch (Exception e) {

            }

        }
    }


    // Asynchronous to fetch data

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return getStatusRequest(urls);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            parseStatusResponse(result);
        }


        private String getStatusRequest(String... urls) {
            return GET(urls[0]);
        }

        protected void parseStatusResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Expects a "result" array of objects that HindiStatus builds itself from.
                JSONArray result_array = jsonObject.getJSONArray("result");
                Log.e("msg", result_array.toString());
                for (int i = 0; i < result_array.length(); i++) {
                    JSONObject hindiStatusJson = result_array.getJSONObject(i);
                    statusList.add(new HindiStatus(hindiStatusJson));
                }
                setNotifyOnChange();
            } catch (Exception e) {

            }

        }
    }

    /**
     * set hindi status list to adapter
     *
     * @param result - the result of json
     * @throws JSONException - throws json parse problem
     */
    private void parseData(String result, Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        // Expects a "result" array of objects holding an int "id" and a string "message". A
        // missing key throws and stops the loop.
        JSONArray result_array = jsonObject.getJSONArray("result");
        for (int i = 0; i < result_array.length(); i++) {
            JSONObject hindiStatusJson = result_array.getJSONObject(i);
            statusList.add(new HindiStatus(hindiStatusJson.getInt("id"), hindiStatusJson.getString("message")));
        }
        // An empty page changes nothing: rebinding the last row would ask for it again.
        if (result_array.length() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * add data to adapter
     *
     * @param skipCount - the id of api to parse from
     */
    private void addData(int skipCount) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        // The next id is appended as a path segment. For example, skipCount 42 requests the
        // get_hindi_status address followed by "/42".
        StringRequest request = new StringRequest(Request.Method.GET, context.getString(R.string.get_hindi_status) + "/" + skipCount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading = false;
                        try {
                            parseData(response, context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception ignored) {

                        }
                    }
                }, new Response.ErrorListener() {
            // Failures are dropped, so the list just stops growing until the last row is bound
            // again.
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                return params;
            }
        };

        queue.add(request);
    }

    /**
     * shows the status text in its row
     *
     * @param status   - current status
     * @param titleV   - the first line of the message
     * @param messageV - the full message
     * @param timeV    - the time of the status
     */


    private void addMessageToView(HindiStatus status, TextView titleV, TextView messageV, TextView timeV) {

        // Spacing is set on every bind, so it is set even when the text is skipped below.
        messageV.setLineSpacing(2.0f, 2.0f);
        // An empty message leaves all three views untouched, so a recycled row keeps the text it
        // last showed.
        if (!status.getMessageText().isEmpty()) {
            titleV.setText(getSingleLine(status.getMessageText().trim()));
            messageV.setText(status.getMessageText());
            // The time from convertJsonToHindiStatus is shown with an " hr" suffix, for example "3
            // hr".
            timeV.setText(status.getTime() + " hr");
        }
    }

    private void setNotifyOnChange() {
        notifyDataSetChanged();
    }

    /**
     * share facility of current status message to whatsapp and some more platform
     *
     * @param status     - the message
     * @param viewHolder - the view holder
     */


    private void share(HindiStatus status, TextViewHolder viewHolder) {
        // Every share path, including copy, sends the message with this fixed suffix.
        String message = status.getMessageText() + "\n\n\n\n \u092F\u0939\u0940 \u0924\u094B \u0939\u0948 \u091C\u093F\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89";


        // Listeners are replaced on each bind so a recycled row always shares its current status.
        viewHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The character argument selects the target in ShareTextMessage.
                shareTextMessage = new ShareTextMessage(context, message, 'W');
                shareTextMessage.share();
            }
        });

        viewHolder.shareButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'A');
            shareTextMessage.share();
        });

        viewHolder.copyButton.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", message);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Message Copied", Toast.LENGTH_LONG).show();
        });

        viewHolder.facebookButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'F');
            shareTextMessage.share();
        });

        viewHolder.facebookMsgButton.setOnClickListener(view -> {
            shareTextMessage = new ShareTextMessage(context, message, 'M');
            shareTextMessage.share();
        });


    }

    /**
     * Callers pass trimmed, non-empty text. A whitespace-only message trims to "", which splits to
     * [""], so lines[0] always exists.
     */
    private String getSingleLine(String messageText) {
        String[] lines = messageText.split("\n");
        return lines[0];
    }


    /*
     * fetches more messages from the live message api
     *
     * */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTaskShareMe extends AsyncTask<String, Void, String> {
        private TextAdapter statusAdapter = null;
        private final Context context;
        private final int lastId;

        HttpAsyncTaskShareMe(Context ctx, int lastId, TextAdapter statusAdapter) {
            this.context = ctx;
            this.lastId = lastId;
            this.statusAdapter = statusAdapter;
        }

        @Override
        protected String doInBackground(String... urls) {
            return postShareRequest(urls);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            loading = false;
            parseShareResponse(result);
        }

        private String postShareRequest(String... urls) {
            return POST(urls[0], this.lastId, serviceType);
        }

        protected void parseShareResponse(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only error 0 is read as success. Any other value shows a toast and adds nothing.
                int error = jsonObject.getInt("error");
                if (error == 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        statusList.add(convertJsonToHindiStatus(data.getJSONObject(i)));
                    }
                    if (data.length() > 0) {
                        this.statusAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * convert the json to HindiStatus
     *
     * @param jsonObject - the original status
     * @return - the hindi status pojo
     * @throws JSONException - the exception for json
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus hindiStatus = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));
        // When "da" is absent the time defaults to "3".
        hindiStatus.setTime(jsonObject.has("da") ? DateUtil.getDays(jsonObject.getString("da")) : "3");

        return hindiStatus;
    }

    private void loadInterstitialAd() {
        interstitialAd.loadAd();
    }

    private void showAd() {
        // Show the ad if it's ready
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
        // A new load is requested after every attempt, whether or not an ad was shown.
        loadInterstitialAd();
    }

    private void bindNativeAd(RecyclerView.ViewHolder viewHolder, int position) {
        NativeAd ad;
        // The cache is read at index position / 5 - 1, for example 0 for position 5 and 1 for
        // position 10. A new ad is appended only when the list is shorter than that index.
        if (mAdItems.size() > position / AD_DISPLAY_FREQUENCY - 1) {
            ad = mAdItems.get(position / AD_DISPLAY_FREQUENCY - 1);
        } else {
            ad = nativeAdsManager.nextNativeAd();
            // Null or invalidated ads are not cached. A non-null invalidated ad is still bound
            // below.
            if (ad != null && !ad.isAdInvalidated()) {
                mAdItems.add(ad);
            } else {
                Log.w(TextAdapter.class.getSimpleName(), "Ad is invalidated!");
            }
        }

        NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;

        // Clearing first stops recycled holders from collecting one options view per bind.
        holder.adChoicesContainer.removeAllViews();

        // Create native UI using the ad metadata.

        // Set the Text.
        if (ad != null) {
            holder.tvAdTitle.setText(ad.getAdvertiserName());
            holder.tvAdBody.setText(ad.getAdBodyText());
            holder.tvAdSocialContext.setText(ad.getAdSocialContext());
            holder.tvAdSponsoredLabel.setText(R.string.sponsored);
            holder.btnAdCallToAction.setText(ad.getAdCallToAction());
            holder.btnAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            // Create a AdOptionsView
            AdOptionsView adOptionsView = new AdOptionsView(context, ad, holder.nativeAdLayout);
            holder.adChoicesContainer.addView(adOptionsView, 0);


            // Only the icon, media and button react to clicks. The title and body text do not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(holder.ivAdIcon);
            clickableViews.add(holder.mvAdMedia);
            clickableViews.add(holder.btnAdCallToAction);

            // Register the clickable views
            ad.registerViewForInteraction(holder.nativeAdLayout, holder.mvAdMedia, holder.ivAdIcon, clickableViews);
        }

    }


}
