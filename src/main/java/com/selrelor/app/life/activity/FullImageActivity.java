/*
 * Shows one image full screen and lets the user share or save it. The URL arrives in the intent's
 * "image" extra and is loaded with Picasso. Two buttons hand the URL to ShareImage with different
 * one-letter codes, and the save button runs DownloadImageTask, which copies the image into
 * Constant.FOLDER_LOCATION on a worker thread and reports the outcome in a toast. On destroy, an
 * interstitial is shown when it has loaded and when the minutes field of the time since
 * SplashScreen.AD_SHOW_TIME exceeds 3.
 */
package com.selrelor.app.life.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.selrelor.app.life.R;
import com.selrelor.app.life.utility.Constant;
import com.selrelor.app.life.utility.ShareImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

public class FullImageActivity extends AppCompatActivity {

    ImageView feedImage;
    String imageUrl;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_image);
        feedImage = findViewById(R.id.feedImage);

        initalizeInterstialAd();

        // Launchers must put the URL under the "image" key; the same value feeds the display and
        // every button.
        imageUrl = getIntent().getExtras().getString("image");
        setImage(imageUrl);
        shareImage(imageUrl);
    }

    @Override
    protected void onDestroy() {
        showAd();
        super.onDestroy();
    }

    private void setImage(String imageView) {


        Callback callback = new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception ex) {

            }
        };

        // The placeholder stays up until the image arrives. The callback bodies are empty and no
        // error image is set, so a failed load leaves the placeholder showing.
        Picasso.get()
                .load(imageView)
                .placeholder(R.drawable.default_imageview)
                .into(feedImage, callback);
    }


    private void shareImage(String imageUrl) {
        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ShareImage instance is not kept, so whatever it does starts in its
                // constructor. The two buttons differ only in the code they pass, 'W' or 'F'.
                new ShareImage(imageUrl, 'W', FullImageActivity.this);
            }
        });

        findViewById(R.id.facebookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ShareImage(imageUrl, 'F', FullImageActivity.this);
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DownloadImageTask().execute();


            }
        });

    }

    /**
     * The task reads imageUrl from the activity rather than from execute's arguments.
     */
    class DownloadImageTask extends AsyncTask<Void, Void, Void> {
        // Set in the background once the whole image is written, and read in onPostExecute.
        private boolean saved;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void downloadImage(Void... voids) {
            try {
                File dir = new File(Constant.FOLDER_LOCATION);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                URL url = new URL(imageUrl.trim());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                // Naming the file after the current time in milliseconds means repeated saves
                // create separate files instead of overwriting one.
                FileOutputStream outputStream = new FileOutputStream(new File(dir, Calendar.getInstance().getTimeInMillis() + ".jpg"));

                InputStream inputStream = connection.getInputStream();

                byte[] data = new byte[1024];
                int count;
                // A non-empty buffer makes read return at least one byte or -1, so the loop stops
                // only at the end of the stream.
                while ((count = inputStream.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }

                outputStream.close();
                // Set only after close succeeds, so any exception before this point leaves saved
                // false and shows the failure toast.
                saved = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            Toast.makeText(FullImageActivity.this, saved ? "Image downloaded in " + getString(R.string.app_name) + " Folder"
                    : "Image download failed", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void[] objects) {
            return downloadImage(objects);
        }

        @Override
        protected void onPostExecute(Void o) {
            showResult(o);
        }


    }

    private void initalizeInterstialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.google_interstital));
        loadInterstialAd();
    }

    private void loadInterstialAd() {
        if (interstitialAd != null)
            interstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * After a show, the shared timestamp in SplashScreen is reset, so the next check measures from
     * this show. When the ad is not shown, no new request is made here.
     */
    private void showAd() {

        if (interstitialAd.isLoaded() && addShowTime()) {
            interstitialAd.show();
            loadInterstialAd();
            SplashScreen.AD_SHOW_TIME = Calendar.getInstance().getTime();
        }

    }

    /**
     * SplashScreen.AD_SHOW_TIME must be set before this runs. The check uses the minutes field of
     * the elapsed time, not the total minutes. For 250000 ms that is 250 s and 4 minutes, so it
     * returns true. For 3720000 ms that is 62 minutes, and 62 % 60 = 2, so it returns false.
     */
    private boolean addShowTime() {

        long diff = Calendar.getInstance().getTime().getTime() - SplashScreen.AD_SHOW_TIME.getTime();
        long seconds = diff / 1000;
        long minutes = (seconds / 60) % 60;

        Log.e(FullImageActivity.class.getName(), "time : " + minutes);

        if (minutes > 3) {
            return true;
        }
        return false;
    }
}
