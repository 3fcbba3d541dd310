/*
 * Shares or saves an image given by URL. Creating a ShareImage starts the work at once: the
 * constructor clears the StrictMode VM policy, then shareItem asks Picasso to load the URL into a
 * Target held in the static LOADING set. When the bitmap arrives, the type letter picks the
 * action. 'A' writes the bitmap to a PNG and opens a chooser. 'W', 'F' and 'I' send the PNG plus a
 * caption to one app package each. 'D' starts DownloadImageTask, which fetches the URL again and
 * writes the raw bytes to a folder. Errors while sharing or downloading are caught and shown as a
 * toast or a printed stack trace.
 */
package com.selrelor.app.life.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.selrelor.app.life.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class ShareImage {
    // Picasso holds a Target only weakly: this keeps each one until Picasso calls it back.
    private static final Set<Target> LOADING = new HashSet<>();
    private final String url;
    private final Character type;
    private final Context context;

    public ShareImage(String url, Character type, Context context){
        this.url = url;
        this.type = type;
        this.context = context;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The constructor does all the work, so creating the object is the share call. The context
        // must stay usable until Picasso calls back, since the callback uses it later.
        shareItem();
    }

    /**
     * Saves the bitmap as a PNG file and returns its URI, or null on failure
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // Each call writes a new file named by the current millisecond in the app's external
            // Pictures folder, so repeated shares never overwrite each other.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");

            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void shareItem(){
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Released first so the set stops holding this target. Each branch below writes
                // its own new PNG file.
                LOADING.remove(this);
                if('A'==type){
                    Intent i;
                    i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/*");

                    i.putExtra(Intent.EXTRA_STREAM,getLocalBitmapUri(bitmap));
                    try {
                        context.startActivity(Intent.createChooser(i, "Share Image"));
                    } catch (Exception e) {
                        Toast.makeText(context, "Not Able Share Image", Toast.LENGTH_LONG).show();
                    }
                }
                if ('W' == type) {
                    /*FOR WHATSAPP*/
                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                    whatsappIntent.setType("image/*");
                    // Pinning the package makes startActivity throw when that app is absent, and
                    // the catch below turns that into the toast.
                    whatsappIntent.setPackage("com.whatsapp");

                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    String message = "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89";
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);

                    try {
                        context.startActivity(whatsappIntent);
                    } catch (Exception ex) {
                        Toast.makeText(context, "whats-app is not installed", Toast.LENGTH_LONG).show();
                    }
                }
                if ('F' == type) {
                    try{
                        // Here the whole intent is built inside the try, so any exception from
                        // building or starting it ends in the same toast.
                        Intent facebookIntent = new Intent();
                        facebookIntent.setPackage("com.facebook.katana");
                        facebookIntent.setAction(Intent.ACTION_SEND);
                        facebookIntent.setType("image/*");
                        facebookIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                        String message = "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89";
                        facebookIntent.putExtra(Intent.EXTRA_TEXT, message);
                        context.startActivity(facebookIntent);

                    }catch (Exception ex){
                        Toast.makeText(context, "Facebook is not installed", Toast.LENGTH_LONG).show();
                    }
                }
                if ('I' == type) {
                    try{
                        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                        instagramIntent.setType("image/*");
                        // Only this branch adds NEW_TASK, which lets startActivity work when
                        // context is not an Activity.
                        instagramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        instagramIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                        instagramIntent.setPackage("com.instagram.android");
                        String message = "\n यही तो है जिंदगी - https://tinyurl.com/y97npv89";
                        instagramIntent.putExtra(Intent.EXTRA_TEXT, message);
                        context.startActivity(instagramIntent);
                    }catch (Exception ex){
                        Toast.makeText(context, "Instagram is not installed", Toast.LENGTH_LONG).show();
                    }
                }
                if('D'==type){
                    // 'D' ignores the bitmap Picasso loaded and fetches the URL again on a
                    // background thread.
                    new DownloadImageTask().execute();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // A failed load shows nothing; the target is only released.
                LOADING.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before load because Picasso can call onBitmapLoaded synchronously on a
        // memory-cache hit. Adding afterwards would then put back a target that was already
        // removed, and it would stay in the set.
        LOADING.add(target);
        Picasso.get().load(url).into(target);
    }


    /**
     * Non-static, so it reads the outer url and context. It downloads on a worker thread and
     * reports on the main thread.
     */
    class DownloadImageTask extends AsyncTask<Void,Void,Void> {
        // Set in the background once the whole image is written, and read in onPostExecute.
        private boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Called from doInBackground, so blocking network and file I/O run off the main thread.
         */
        protected Void downloadImage(Void... arg0) {
            try {

                File folder = new File(Constant.FOLDER_LOCATION);

                if (!folder.exists()) {
                    // mkdir creates only the last folder level. If the parent is missing, the file
                    // open below throws and saved stays false.
                    folder.mkdir();
                }
                URL url = new URL(ShareImage.this.url.trim());
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();
                // Named by the current millisecond with a .jpg suffix, whatever format the server
                // returns.
                File file = new File(folder, Calendar.getInstance()
                        .getTimeInMillis() + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                InputStream ips = c.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                // read returns -1 at end of stream, which ends the copy. Each pass writes only the
                // bytes actually read, up to 1024.
                while ((len1 = ips.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
                fos.close();
                // Reached only after every byte is written and the file is closed; any exception
                // skips it.
                saved = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs after every download, including one that failed, and tells which it was.
         */
        protected void showDownloadMessage(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread through onPostExecute, so the Toast is allowed here.
            Toast.makeText(context, saved ? "Image downloaded in " + context.getString(R.string.app_name) + " Folder"
                    : "Image download failed", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return downloadImage(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showDownloadMessage(aVoid);
        }
    }
}
