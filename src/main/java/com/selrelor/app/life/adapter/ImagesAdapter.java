/*
 * Shows a growing list of images, each loaded by Picasso into its row, with four buttons that
 * share the row's image. When the last row is bound and no request is pending, a background task
 * posts a JSON body with the category, a language code and a cursor id to the images endpoint. It
 * then appends the returned "data" entries to the list on the main thread and redraws. The loading
 * flag is set before each request and cleared when its result arrives, so at most one page request
 * is outstanding from this adapter. Sharing reloads the image as a bitmap, writes it to a PNG file
 * and sends that file's uri in a send intent.
 */
package com.selrelor.app.life.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.selrelor.app.life.R;
import com.selrelor.app.life.model.Image;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImagesAdapter extends ArrayAdapter<Image> {
    // Picasso holds a Target only weakly: this keeps each share's one until Picasso calls it back.
    private static final Set<Target> LOADING = new HashSet<>();

    /**
     * The same list is handed to the superclass, and every read and append here goes through this
     * field, so rows added by the page task are what getCount and getItem report.
     */
    private final List<Image> images;
    private final Context context;
    /**
     * Sent as categoryId in every page request; it is not used for anything else here.
     */
    private final int type;
    // Set while a page request runs, so showing the last row again asks for no second copy.
    private boolean loading;

    public ImagesAdapter(@NonNull Context context, int resource, List<Image> images, int type) {
        super(context, resource, images);
        this.context = context;
        this.images = images;
        this.type = type;

        // default VM policy so file:// uris can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final int messageId;
        private final int type;

        /**
         * Inner, not static, so onPostExecute can clear the adapter's loading flag and append to
         * its list; messageId is the cursor computed by callService.
         */
        HttpAsyncTask(Context context, int messageId, int type) {
            this.context = context;
            this.messageId = messageId;
            this.type = type;
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; POST blocks on the network and returns an empty string if
            // anything throws.
            return POST(params[0], messageId, type);
        }

        protected void onPostExecute(String s) {
            // Cleared before parsing, so a failed or malformed response still lets the next bind
            // of the last row send a new request.
            loading = false;
            try {
                // An empty or non-JSON body throws here and is swallowed by the catch, so a
                // network failure adds nothing and shows no toast; the toast appears only when the
                // server answers with a non-zero "error".
                JSONObject jsonObject = new JSONObject(s);


                if (jsonObject.getInt("error") == 0) {

                    JSONArray jsonArray = jsonObject.getJSONArray("data");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Runs on the main thread, so appending cannot interleave with getView
                        // reading the same list.
                        images.add(new Image(jsonArray.getJSONObject(i)));
                    }
                    // An empty page changes nothing: showing the last row again would ask again.
                    if (jsonArray.length() > 0) {
                        notifyDataSetChanged();
                    }
                } else
                    Toast.makeText(context, "something went wrong", Toast.LENGTH_LONG).show();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a body such as {"categoryId":3,"language":"mr","messageId":42} for type 3 and a last
     * row id of 41. It returns the response text, "Did not work!" when the entity has no content
     * stream, or "" when any step throws.
     */
    private static String POST(String url, int messageId, int categoryId) {
        String result = "";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            // make a POST request to the given URL
            HttpPost httpPost = new HttpPost(url);
            // Set some headers to inform server about the type of the content
            httpPost.addHeader("Content-Type", "application/json");

            JSONObject jsonParam = new JSONObject();

            jsonParam.put("categoryId", categoryId);
            jsonParam.put("language", "mr");
            jsonParam.put("messageId", messageId);

            // Set the content of the request
            httpPost.setEntity(new ByteArrayEntity(jsonParam.toString().getBytes(StandardCharsets.UTF_8)));

            // make a POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert input stream to string
            if (inputStream != null) {
                // Reads the whole body before returning; line breaks are dropped, which JSON
                // parsing tolerates.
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
     * Uses the id of the item at position plus one as the next page's cursor, so a last row with
     * id 41 asks for messageId 42.
     */
    private void callService(int position) {

        // The id after the item at position is the cursor for the next page.
        loading = true;
        new HttpAsyncTask(context, getItem(position).getId() + 1, type).execute(new String[]{context.getResources().getString(R.string.api_for_images_category_wise)});
    }

    /**
     * Joins every line with no separator and closes the stream; the reader decodes with the
     * platform default charset, which is UTF-8 on Android.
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


    @Override
    public int getCount() {
        // Read straight from the list, so rows appended by the task are counted once
        // notifyDataSetChanged runs.
        return images.size();
    }

    @Override
    public Image getItem(int position) {
        return images.get(position);
    }

    @Override
    public int getPosition(Image item) {
        // Matches by Image.equals, returning -1 when the item is not in the list.
        return images.indexOf(item);
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final Image image = images.get(position);
        ViewHolder holder;
        // Only inflation depends on whether a view is reused; in both branches a fresh holder is
        // filled and Picasso is pointed at the current row's url.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.images_single_row, null);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.img_love);
            holder.progress = convertView.findViewById(R.id.progress_bar);
            // Loading into an ImageView makes Picasso cancel any earlier request for that view, so
            // a reused row is not overwritten by the previous row's late image. The progress bar
            // is hidden only on success and stays visible after an error.
            Picasso.get()
                    .load(image.getUrl())
                    .placeholder(R.drawable.default_imageview)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

        } else {
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.img_love);
            holder.progress = convertView.findViewById(R.id.progress_bar);
            Picasso.get()
                    .load(image.getUrl())
                    .placeholder(R.drawable.default_imageview)
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        // Listeners are set on every bind, so a reused view's buttons always share the url of the
        // row it now shows.
        convertView.findViewById(R.id.img_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(image.getUrl(), 'W');
            }
        });

        convertView.findViewById(R.id.img_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(image.getUrl(), 'F');
            }
        });

        convertView.findViewById(R.id.img_insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(image.getUrl(), 'I');
            }
        });

        convertView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(image.getUrl(), 'A');
            }
        });

        // load the next page when the last row is shown, unless it is already loading
        if (position == images.size() - 1 && !loading)
            callService(position);

        // Reached after the last-row check, so the page request may already be running when the
        // view is returned.
        return convertView;
    }


    /**
     * Loads the image at url as a bitmap, then sends it according to shareType: 'A' opens a
     * chooser, while 'W', 'F' and 'I' each target one named app package. Any other value only
     * loads the bitmap and sends nothing. Picasso delivers the callbacks on the main thread.
     */
    private void shareItem(String url, final char shareType) {
        Target target = new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bm, Picasso.LoadedFrom from) {
                        // Removed first, so the target is released whichever branch runs.
                        LOADING.remove(this);
                        if ('A' == shareType) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");
                            // getLocalBitmapUri writes a new file on each call, and a null uri is
                            // passed on unchanged if writing fails.
                            share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bm));
                            share.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89");
                            context.startActivity(Intent.createChooser(share, "Share Image"));
                        }
                        if ('W' == shareType) {
                            Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                            whatsAppIntent.setType("image/*");
                            // Limits the intent to one package; when no activity matches,
                            // startActivity throws ActivityNotFoundException and the toast is
                            // shown instead.
                            whatsAppIntent.setPackage("com.whatsapp");
                            whatsAppIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bm));
                            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89");
                            try {
                                context.startActivity(whatsAppIntent);
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(context, "whats-app is not installed", Toast.LENGTH_LONG).show();
                            }
                        }
                        if ('F' == shareType) {
                            // Catches every Exception, so any failure while building or starting
                            // the intent shows the same message.
                            try {
                                Intent fbIntent = new Intent();
                                fbIntent.setPackage("com.facebook.katana");
                                fbIntent.setAction(Intent.ACTION_SEND);
                                fbIntent.setType("image/*");
                                fbIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bm));
                                fbIntent.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89");
                                context.startActivity(fbIntent);
                            } catch (Exception ex) {
                                Toast.makeText(context, "Facebook is not installed", Toast.LENGTH_LONG).show();
                            }
                        }

                        if ('I' == shareType) {
                            try {
                                Intent instaIntent = new Intent(Intent.ACTION_SEND);
                                instaIntent.setType("image/*");
                                // This is the only share intent here that adds
                                // FLAG_ACTIVITY_NEW_TASK.
                                instaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                instaIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bm));
                                instaIntent.setPackage("com.instagram.android");
                                // This target gets a different extra text from the other three.
                                instaIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.selrelor.app.life"+ "\n\n");
                                context.startActivity(instaIntent);

                            } catch (Exception ex) {
                                Toast.makeText(context, "Instagram is not installed", Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // A failed load only releases the target; the user sees no message.
                        LOADING.remove(this);
                    }
                };
        // Added before into(): Picasso can call onBitmapLoaded at once from its memory cache, and
        // that callback's remove must find the target already in the set, or the set would keep
        // it.
        LOADING.add(target);
        Picasso.get()
                .load(url)
                .into(target);
    }

    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * Plain holder filled on every getView call; it is not stored on the view, so nothing carries
     * it between binds.
     */
    private static class ViewHolder {
        ImageView image;
        ProgressBar progress;
    }
}
