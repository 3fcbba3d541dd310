/*
 * Downloads one file from a URL into the app cache directory, named after the URL's last path
 * segment. The constructor itself starts the inner AsyncTask, so creating a DownloadTask begins
 * the transfer. The background step connects, creates the target file and copies the response body
 * into it. onPostExecute then shows a completion or failure toast, with a second toast three
 * seconds after a failure. getOutputFile reads a field written on the background thread.
 */
package com.selrelor.app.life.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadTask {

    private static final String TAG = "Download Task";
    private final Context context;
    private String downloadUrl = "";
    private String downloadFileName = "";
    /**
     * Set as soon as the target path is known, before the copy starts, and not reset if the copy
     * then fails; null until then.
     */
    private File finalFile;

    public DownloadTask(Context context,
                        String apkurl) {
        this.context = context;
        this.downloadUrl = apkurl;

        downloadFileName = fileName(downloadUrl);//Create file name by picking download file name from URL
        // Construct this object on the main thread, because the execute call below starts an
        // AsyncTask.
        Log.e(TAG, downloadFileName);

        //Start Downloading Task
        new DownloadingTask().execute();
    }

    /**
     * Keeps everything after the last "/": "a/b/clip.mp4" gives "clip.mp4" and a query string
     * stays in the name. Split drops a trailing empty segment, so "a/b/" gives "b".
     */
    private String fileName(String url) {
        String[] splitedByForward = url.split("/");
        return splitedByForward[splitedByForward.length - 1];
    }

    public File getOutputFile() {
        return finalFile;
    }

    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * targetFile doubles as the success flag read by onPostExecute; the catch block nulls it.
         */
        File cacheDirectory = null;
        File targetFile = null;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL downloadFileUrl = new URL(downloadUrl);
                // A URL whose connection is not an HttpURLConnection fails this cast and ends in
                // the failure path.
                HttpURLConnection httpconnection = (HttpURLConnection) downloadFileUrl.openConnection();
                httpconnection.setRequestMethod("GET");
                httpconnection.connect();

                // A non-200 status is logged here; reading the body below then throws, which ends
                // in the failure toast.
                if (httpconnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    //Connection Failed.
                    Log.e(TAG, "Server returned HTTP " + httpconnection.getResponseCode()
                            + " " + httpconnection.getResponseMessage());
                }

                // both branches use the app's cache directory
                if (new SaveFileIntoSDCard().isSDCardPresent()) {
                    cacheDirectory = context.getCacheDir();
                } else {
                    cacheDirectory = context.getCacheDir();
                }

                if (!cacheDirectory.exists()) {//If cache directory does not exist
                    //then create the directory
                    cacheDirectory.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                targetFile = new File(cacheDirectory, downloadFileName);//Create Output file in Main File

                //create a new file, to save the downloaded file
                Log.e("output file ", targetFile.getAbsolutePath());
                finalFile = targetFile;
                // REPLACE_EXISTING lets the copy below overwrite this empty new file or a
                // same-named earlier download.
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                    Log.e(TAG, "File Created");
                }
                // Try-with-resources closes the response stream even when the copy throws.
                try (InputStream body = httpconnection.getInputStream()) {
                    Files.copy(body, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Marks failure for onPostExecute; finalFile keeps the path set above.
                targetFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (targetFile != null) {

                    Toast.makeText(context, "download completed", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(context, "download failed", Toast.LENGTH_LONG).show();
                    // The no-argument Handler uses the current thread's looper, here the main one,
                    // for the delayed reminder.
                    Handler handler = new Handler();

                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "download again", Toast.LENGTH_LONG).show();
                                }
                            }, 3000
                    );
                    Log.e(TAG, "Download Failed");

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "download failed", Toast.LENGTH_LONG).show();
                Handler handler = new Handler();

                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "download again", Toast.LENGTH_LONG).show();
                            }
                        }, 3000
                );

                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            Toast.makeText(context, "download started", Toast.LENGTH_LONG).show();

        }

    }
}
