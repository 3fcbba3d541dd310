package com.selrelor.app.life.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.selrelor.app.life.R;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.utility.DateUtil;
import com.selrelor.app.life.utility.ShareTextMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
 * List adapter for text statuses, backed by the caller's list. serviceType picks which endpoint
 * supplies further pages. Fetched rows are appended to statusList on the main thread.
 */
public class HindiStatusAdapter extends ArrayAdapter<HindiStatus> {

    private final List<HindiStatus> statusList;
    private final Context context;
    private ShareTextMessage shareTextMessage;
    private final int serviceType; // serviceType = 1 = fetch hindi status
    // serviceType = 4 = fetch data for jokes
    // any other value = fetch live messages
    // Set while a page request runs, so showing the last row again asks for no second copy.
    private boolean loading;

    public HindiStatusAdapter(@NonNull Context context, int resource, List<HindiStatus> statues, int serviceType) {
        // The list is not handed to ArrayAdapter. getCount, getItem and getItemId must therefore
        // read statusList directly, and ArrayAdapter's own add or remove would not change what is
        // shown.
        super(context, resource);
        this.context = context;
        this.statusList = statues;
        this.serviceType = serviceType;


    }

    /**
     * Posts a UTF-8 JSON body and returns the response body as one string. It blocks, so call it
     * only off the main thread. On any exception it returns "", and the caller's JSON parse then
     * fails and the page is dropped.
     */
    private static String POST(String url, int did) {
        String result = "";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // make a POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            // Set some headers to inform server about the type of the content
            httpPost.addHeader("Content-Type", "application/json");
            // Set the content of the request
            httpPost.setEntity(new ByteArrayEntity(setRequestParameter(did).toString().getBytes(StandardCharsets.UTF_8)));

            // make a POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert input stream to string
            if (inputStream != null) {
                result = jokesconvertInputStreamToString(inputStream);
            } else result = "Did not work!";

            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Same contract as POST(String, int), with the body built by setRequestParameter(did,
     * categoryId).
     */
    private static String POST(String url, int did, int categoryId) {
        String result = "";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // make a POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            // Set some headers to inform server about the type of the content
            httpPost.addHeader("Content-Type", "application/json");
            // Set the content of the request
            httpPost.setEntity(new ByteArrayEntity(setRequestParameter(did, categoryId).toString().getBytes(StandardCharsets.UTF_8)));

            // make a POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert input stream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else result = "Did not work!";

            Log.e("result", result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Asks for the page after the item at position and uses the id after that item's as the
     * cursor. Status appends it to the path, jokes send it as "id", and live messages send it as
     * "did". Each call starts a new task.
     */
    private void callService(int position) {
        loading = true;
        if (serviceType == 1) {
            new HttpAsyncTask().execute(new String[]{context.getResources().getString(R.string.get_hindi_status) + "/" + (statusList.get(position).getId() + 1)});
        } else if (serviceType == 4) {
            new HttpAsyncTaskJokes(statusList.get(position).getId() + 1).execute(new String[]{context.getResources().getString(R.string.api_for_latest_jokes)});
        } else {
            new HttpAsyncTaskShareMe(context, statusList.get(position).getId() + 1, this).execute(new String[]{context.getResources().getString(R.string.api_for_live_message)});
        }
    }

    /**
     * Reads to the end and joins lines with no separator, so newlines in the body are dropped.
     * JSON parsing does not depend on them.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);

        inputStream.close();

        return result.toString();

    }

    /**
     * Fetches the next page of statuses by GET and appends each element of "result" to statusList.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return GET(params[0]);
        }

        /**
         * Runs on the main thread, so statusList is changed only here and never from
         * doInBackground. A bad body or a missing "result" key ends in the catch, and nothing is
         * added.
         */
        protected void onPostExecute(String s) {
            loading = false;
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                Log.e("msg", jsonArray.toString());


                for (int i = 0; i < jsonArray.length(); i++) {
                    statusList.add(new HindiStatus(jsonArray.getJSONObject(i)));
                }
                // Goes through the override below, which always calls notifyDataSetChanged. An
                // empty page changes nothing: showing the last row again would ask for it again.
                if (jsonArray.length() > 0) {
                    setNotifyOnChange(true);
                }


            } catch (Exception e) {
            }
        }
    }

    /**
     * Same contract as POST: returns "" on any exception.
     */
    private static String GET(String url) {
        String result = "";
        try {
            // create HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // make GET request to the given URL
            HttpGet httpGet = new HttpGet(url);

            httpGet.addHeader("Content-Type", "application/json");
            HttpResponse res = httpClient.execute(httpGet);
            InputStream inputStream = res.getEntity().getContent();
            if (inputStream != null) result = convertInputStreamToString(inputStream);
            else result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Example: did = 42 gives {"id":42}.
     */
    private static JSONObject setRequestParameter(int did) throws JSONException {
        JSONObject jsonParam = new JSONObject();

        jsonParam.put("id", did);
        return jsonParam;
    }

    /**
     * Example: did = 42 gives {"did":42,"l":"hi","id":0,"appkey":"aa","tid":0}.
     */
    private static JSONObject setRequestParameter(int did, int categoryId) throws JSONException {

        JSONObject jsonParam = new JSONObject();

        jsonParam.put("did", did);
        jsonParam.put("l", "hi");
        jsonParam.put("id", 0);
        jsonParam.put("appkey", "aa");
        jsonParam.put("tid", 0);

        return jsonParam;
    }

    /**
     * "did" and "text_msg" are required. If either is missing, JSONException stops the caller's
     * loop, and the rest of that page is lost. "da" is optional; without it time stays "3", which
     * shows as "3 hours ago".
     */
    private static HindiStatus convertJsonToHindiStatus(JSONObject jsonObject) throws JSONException {
        HindiStatus hindiStatus = new HindiStatus(jsonObject.getInt("did"), jsonObject.getString("text_msg"));
        String time = "3";

        if (jsonObject.has("da"))
            time = DateUtil.getDays(jsonObject.getString("da"));


        hindiStatus.setTime(time);
        return hindiStatus;
    }


    @Override
    public int getCount() {
        // Reads statusList because the superclass holds no items.
        return statusList.size();
    }

    @Override
    public HindiStatus getItem(int position) {
        return statusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return statusList.get(position).getId();
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final HindiStatus hindiStatus = statusList.get(position);

        // Inflates a fresh row on every call rather than reusing convertView. Text and listeners
        // are therefore always set for this position only.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.hindi_status_single_row, null);
        msgView(convertView, hindiStatus);
        // All three buttons send this same string and differ only in the mode char passed to
        // ShareTextMessage.
        final String messageText = hindiStatus.getMessageText() + "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89";
        // whatsApp button
        convertView.findViewById(R.id.whatsappButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextMessage = new ShareTextMessage(context, messageText, 'W');
                shareTextMessage.share();

            }
        });

        //share button
        convertView.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextMessage = new ShareTextMessage(context, messageText, 'A');
                shareTextMessage.share();

            }
        });

        //copy
        convertView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextMessage = new ShareTextMessage(context, messageText, 'T');
                shareTextMessage.share();

            }
        });

        // load the next page when the last row is shown, unless it is already loading
        if (position == statusList.size() - 1 && !loading)
            callService(position);
        return convertView;
    }


    @Override
    public void setNotifyOnChange(boolean notifyOnChange) {
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void msgView(View singleItemView, final HindiStatus hindiStatus) {
        assert singleItemView != null;

        TextView title = singleItemView.findViewById(R.id.title_textview);
        TextView message = singleItemView.findViewById(R.id.message_textview);
        TextView time = singleItemView.findViewById(R.id.time);
        // Adds 2 px of extra spacing and a 2x multiplier, which is roughly double spacing.
        message.setLineSpacing(2, 2);
        // Trimming first keeps a leading newline from producing an empty title. Example: "
        // Hello\nWorld" gives the title "Hello".
        title.setText(getSingleLine(hindiStatus.getMessageText().trim()));
        message.setText(hindiStatus.getMessageText());
        time.setText(hindiStatus.getTime() + " hours ago");


    }

    /**
     * split always returns at least one element, so [0] exists even when there is no newline. An
     * empty message gives "".
     */
    private String getSingleLine(String messageText) {
        String[] all_msg = messageText.split("\n");
        return all_msg[0];
    }

    /**
     * Fetches the next page of jokes by POST. Each element of "data" needs "id" and "m".
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTaskJokes extends AsyncTask<String, Void, String> {

        private final int id;

        HttpAsyncTaskJokes(int id) {
            this.id = id;
        }

        @Override
        protected String doInBackground(String... urls) {
            return POST(urls[0], id);
        }

        @Override
        protected void onPostExecute(String message) {
            loading = false;
            try {
                JSONObject jsonObject = new JSONObject(message);

                JSONArray jsonArray = jsonObject.getJSONArray("data");


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    statusList.add(new HindiStatus(jsonObject1.getInt("id"), jsonObject1.getString("m")));
                }


                // Runs on the main thread after all rows are added, so the list redraws once per
                // page that brought rows.
                if (jsonArray.length() > 0) {
                    notifyDataSetChanged();
                }


            } catch (Exception e) {
            }
        }
    }

    /**
     * Same behaviour as convertInputStreamToString: lines are joined without separators and the
     * stream is closed.
     */
    private static String jokesconvertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null)
            result.append(line);

        inputStream.close();

        return result.toString();
    }


    /**
     * Fetches live messages. "data" is read only when "error" is 0; otherwise a toast is shown.
     */
    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTaskShareMe extends AsyncTask<String, Void, String> {
        private final Context context;
        private final int lastId;
        private HindiStatusAdapter statusAdapter = null;

        HttpAsyncTaskShareMe(Context context, int lastId, HindiStatusAdapter statusAdapter) {
            this.context = context;
            this.lastId = lastId;
            this.statusAdapter = statusAdapter;
        }

        @Override
        protected String doInBackground(String... params) {

            // serviceType is passed as categoryId.
            return POST(params[0], lastId, serviceType);
        }

        protected void onPostExecute(String s) {
            loading = false;
            try {
                JSONObject jsonObject = new JSONObject(s);


                // getInt throws if "error" is absent. Such a response is only logged, and no toast
                // is shown.
                if (jsonObject.getInt("error") == 0) {

                    JSONArray jsonArray = jsonObject.getJSONArray("data");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        statusList.add(convertJsonToHindiStatus(jsonArray.getJSONObject(i)));
                    }
                    if (jsonArray.length() > 0) {
                        statusAdapter.notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
