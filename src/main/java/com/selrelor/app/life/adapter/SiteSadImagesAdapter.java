/*
 * Shows one image per row from a shared list, loading each one with Picasso over a placeholder,
 * and pages in more images when the last row binds. The last image's id plus one is posted as JSON
 * on a background AsyncTask. The entries in the reply's data array are appended to the same list
 * and the adapter is refreshed, while the loading flag keeps one request in flight. Tapping an
 * image opens FullImageActivity with its URL, and the row buttons hand the URL to ShareImage with
 * a one-letter code.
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrelor.app.life.R;
import com.selrelor.app.life.activity.FullImageActivity;
import com.selrelor.app.life.model.HDImage;
import com.selrelor.app.life.utility.ShareImage;
import com.selrelor.app.life.views.TuJaneNaImageViewHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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

public class SiteSadImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SiteSadImagesAdapter.class.getCanonicalName();

    /**
     * The same list object the caller passed in; fetched pages are appended to it in place.
     */
    private final List<HDImage> imageList;
    private final Context context;
    // Set while a page request runs, so binding the last image again asks for no second copy.
    private boolean loading;

    public SiteSadImagesAdapter(Context context, List<HDImage> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Posts the JSON from setRequestParameter as a UTF-8 body and returns the whole reply as text.
     * After any exception it returns the empty string, which handleResponse then fails to parse
     * and ignores. It blocks on the network, so it runs in doInBackground.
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

            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(setRequestParameter(id).toString().getBytes(StandardCharsets.UTF_8));
            httpPost.setEntity(byteArrayEntity);

            HttpResponse response = httpClient.execute(httpPost);
            InputStream inputStream = response.getEntity().getContent();
            // A reply with no stream gives marker text that is not JSON, so that page is dropped.
            result = inputStream != null ? convertInputStreamToString(inputStream) : "Did not work!";
            Log.e("result", result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins the lines with their breaks removed, decoding with the platform default charset.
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
     * Only messageId varies between requests; the category and language are sent as fixed values.
     */
    private static JSONObject setRequestParameter(int id) throws JSONException {
        JSONObject requestParameter = new JSONObject();
        requestParameter.put("messageId", id);
        requestParameter.put("categoryId", 7);
        requestParameter.put("language", "hi");
        return requestParameter;
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // Here rows map one-to-one to list indexes, with no ad rows between them.
        HDImage image = imageList.get(position);
        TuJaneNaImageViewHolder holder = ((TuJaneNaImageViewHolder) viewHolder);
        // The placeholder shows while the image downloads; neither callback does anything.
        Picasso.get().load(image.getUrl())
                .placeholder(R.drawable.default_imageview)
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

        // Set on every bind, so a recycled row opens its current image; the URL goes under the
        // image extra.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullImageActivity.class);
                intent.putExtra("image", image.getUrl());
                context.startActivity(intent);
            }
        });

        share(holder, image);

        // Binding the last image starts the request for more, unless one is running.
        if (position == imageList.size() - 1 && !loading) {
            callService(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
        return new TuJaneNaImageViewHolder(view);
    }

    private void callService(int position) {
        HDImage image = imageList.get(position);
        // Asks for the images after the last one, as the message adapter does: id 8 sends 9.
        int lastId = image.getId() + 1;
        loading = true;
        addData(lastId);
    }

    private void addData(int id) {
        new HttpAsyncTask(context, id).execute(context.getString(R.string.site_life_image_api));
    }

    private void setNotifyOnChange() {
        notifyDataSetChanged();
    }

    /**
     * Each button passes the image URL to a new ShareImage with its own code; creating that object
     * is all a tap does here.
     */
    private void share(TuJaneNaImageViewHolder holder, final HDImage image) {
        holder.whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImage(image.getUrl(), 'W', context);
            }
        });

        holder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImage(image.getUrl(), 'F', context);
            }
        });

        holder.saveAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareImage(image.getUrl(), 'D', context);
            }
        });
    }

    /**
     * Fetches one page on a background thread, then appends it on the main thread, where the
     * adapter may be notified.
     */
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
            // Cleared before parsing, so a failed reply lets the next bind of the last row try
            // again.
            loading = false;
            handleResponse(apiResponse);
        }

        /**
         * No error field is checked here. A reply without data, or an entry missing messageId or
         * url, throws and is caught. Each entry becomes an HDImage built from its messageId and
         * url.
         */
        protected void handleResponse(String apiResponse) {
            try {
                JSONObject jsonObject = new JSONObject(apiResponse);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    imageList.add(new HDImage(data.getInt("messageId"), data.getString("url")));
                }
                // An empty page changes nothing: rebinding the last row would ask for it again.
                if (jsonArray.length() > 0) {
                    setNotifyOnChange();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
