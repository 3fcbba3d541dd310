/*
 * Plays one video URL full screen with ExoPlayer and lets the user save or share it. onCreate
 * reads the URL from the launch intent, builds the player and starts playback from a media source,
 * and player state events show or hide the buffering spinner. The three buttons each run
 * VideoDownloadTask, which writes the video into Constant.FOLDER_LOCATION on a worker thread. For
 * the two share targets it also appends the saved path to downloadedFiles, and the share methods
 * read the last entry back on the main thread. Lifecycle callbacks pause, resume and release the
 * player, and destruction shows a loaded interstitial ad.
 */
package com.selrelor.app.life.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selrelor.app.life.R;
import com.selrelor.app.life.utility.Constant;
import com.selrelor.app.life.utility.VideoPlayerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the player's listener in buildMediaSource; only onPlayerStateChanged does
 * any work.
 */
public class ExoPlayerActivity extends AppCompatActivity implements Player.EventListener {
    private static final String TAG = ExoPlayerActivity.class.getSimpleName();
    ProgressBar progressBar;
    ImageView exitImageView;
    SimpleExoPlayer player;
    PlayerView playerView;
    String videoUri;
    InterstitialAd interstitialAd;
    /**
     * Saved video paths in click order. Entries are appended only for share targets 1 and 2, and
     * an entry is null when that download failed. The share methods read only the last entry.
     */
    List<String> downloadedFiles = new ArrayList<>();

    /**
     * Key written by getStartIntent and read back in both onCreate and shareAction.
     */
    private static final String KEY_VIDEO_URI = "video_uri";

    /**
     * Start the activity with this intent so that onCreate and shareAction both find the URL under
     * KEY_VIDEO_URI.
     */
    public static Intent getStartIntent(Context context, String videoUrl) {
        Intent i = new Intent(context, ExoPlayerActivity.class);
        i.putExtra(KEY_VIDEO_URI, videoUrl);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // This must run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide statusbar of Android
        setContentView(R.layout.activity_exo_player);
        playerView = findViewById(R.id.videoFullScreenPlayer);
        progressBar = findViewById(R.id.spinnerVideoDetails);
        exitImageView = findViewById(R.id.imageViewExit);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        getSupportActionBar().hide();
        // Without the extra, videoUri stays null and setUp builds the player but loads no media.
        if (getIntent().hasExtra(KEY_VIDEO_URI)) {

            videoUri = getIntent().getStringExtra(KEY_VIDEO_URI);
        }

        exitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // setUp needs playerView and progressBar, so it has to run after the findViewById calls
        // above.
        setUp();
        initalizeInterstialAd();
        shareAction();

    }

    private void exit() {
        finish();
    }


    /**
     * The player is created even when there is no URI, so the view is still bound. The listener is
     * attached only in buildMediaSource, so with no URI the spinner never reacts to player state.
     */
    private void setUp() {
        initializePlayer();
        if (videoUri == null) {
            return;
        }
        buildMediaSource(Uri.parse(videoUri));
    }

    /**
     * Wraps the URI in an ExtractorMediaSource, which handles progressive single-file media such
     * as MP4. Data loads through a factory whose user agent is built from the app name. The player
     * must already exist, because it is dereferenced without a check.
     */
    private void buildMediaSource(Uri mUri) {
        // Measures bandwidth during playback. Can be null if not required.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)),
                bandwidthMeter);

        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource =
                new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(mUri);

        // Prepare the player with the source.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        // Attaching the activity here is what lets onPlayerStateChanged drive the spinner for this
        // source.
        player.addListener(this);
    }

    private void initializePlayer() {
        // The null check makes repeated calls reuse one player. After releasePlayer clears the
        // field, the next call builds a fresh player.
        if (player == null) {


            // Buffer durations come from VideoPlayerConfig. The allocator trims its memory on
            // reset. The -1 leaves the target buffer size in bytes unset, so the library derives
            // it from the selected tracks, and true lets the time thresholds take precedence over
            // the byte limit.
            LoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16), VideoPlayerConfig.MIN_BUFFER_DURATION,
                    VideoPlayerConfig.MAX_BUFFER_DURATION, VideoPlayerConfig.MIN_PLAYBACK_START_BUFFER,
                    VideoPlayerConfig.MIN_PLAYBACK_RESUME_BUFFER, -1, true);

            // The bandwidth meter feeds adaptive track selection, which picks among a stream's
            // variants by measured throughput.
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // a factory to create an AdaptiveVideoTrackSelection
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            // Create the player
            player =
                    ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);
            // Bind the player to the view.
            playerView.setPlayer(player);
        }
    }

    /**
     * Clearing playWhenReady keeps the buffer and position, so resumePlayer continues from the
     * same spot.
     */
    private void pausePlayer() {
        if (player != null) {

            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * Called only from onRestart, so playback resumes after the activity was stopped and
     * restarted. It does not resume after a pause that left the activity visible.
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    /**
     * Frees decoders and buffers. Nulling the field makes the pause and resume guards skip the
     * released instance.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * This and the other listener callbacks below, apart from onPlayerStateChanged, have empty
     * bodies.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner and ready hides it. Idle and ended fall through to default
        // and leave the spinner as it was.
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);

                break;
            case ExoPlayer.STATE_READY:
                progressBar.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    Handler handler;
    Runnable updateRunnable;

    /**
     * Stops playback whenever the screen is left. The callback removal runs only if a runnable was
     * set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resumePlayer();
    }

    /**
     * Releases the player first, then shows an interstitial if one has finished loading, and
     * requests another.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        showAd();
    }

    /**
     * Wires three buttons, each of which starts VideoDownloadTask with the trimmed intent URL and
     * a target code. Code 0 only saves, 1 saves and then sends to one app package, and 2 saves and
     * then opens a chooser. The listeners capture urlToShare, so the URL is fixed when onCreate
     * runs, and a null URL makes every button do nothing.
     */
    private void shareAction() {

        String urlToShare = getIntent().getExtras().getString(KEY_VIDEO_URI);

        // share menu
        final ImageButton download = findViewById(R.id.downloadButton);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (urlToShare == null) {
                    return;
                }
                // Only the save button shows the spinner and pauses playback; showResult hides the
                // spinner again.
                progressBar.setVisibility(View.VISIBLE);


                pausePlayer();

                shareVideo(urlToShare.trim(), 0);

            }
        });

        final ImageButton whatsapp = findViewById(R.id.whatsappButton);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (urlToShare == null) {
                    return;
                }


                shareVideo(urlToShare.trim(), 1);
            }
        });

        final ImageButton share = findViewById(R.id.shareButton);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (urlToShare == null) {
                    return;
                }


                shareVideo(urlToShare.trim(), 2);
            }
        });

    }

    /**
     * The download runs on a worker thread, and the result is delivered on the main thread, where
     * views can be touched and activities started. The URL and the target come from the
     * constructor, not from execute's arguments.
     */
    private class VideoDownloadTask extends AsyncTask<String, Void, String> {

        final String url;
        final int shareTarget;

        VideoDownloadTask(String url, int shareTarget) {
            this.url = url;
            this.shareTarget = shareTarget;
        }

        protected String downloadVideo(String... strings) {
            // Only share targets record the path, because the share methods read the last entry.
            // That entry is null when downloadfile failed. The path is the task's result too.
            String path = downloadfile(url);
            if (shareTarget > 0) {
                downloadedFiles.add(path);
            }
            return path;
        }

        /**
         * result is the saved file's path, or null when the download failed. The file path
         * reaches the share step through downloadedFiles.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);


            if (progressBar.isAnimating()) {
                progressBar.setVisibility(View.GONE);


            }
            if (result == null) {
                Toast.makeText(ExoPlayerActivity.this, "Video download failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ExoPlayerActivity.this, "Video Stored In " + getString(R.string.app_name) + " folder", Toast.LENGTH_LONG).show();

            // Target 0 ends here after the toast. Targets 1 and 2 read the path that downloadVideo
            // has just appended.
            if (shareTarget == 1) {
                shareVideoWhatsApp();
            } else if (shareTarget == 2) {
                shareVideoAll();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The array is empty; the URL comes from the field.
            return downloadVideo(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Returns the absolute path of the saved file, or null when any exception is caught inside the
     * try.
     */
    private String downloadfile(String urlToShare) {
        int count;
        String name = "video" + Paths.get(videoUri).getFileName() + ".mp4";
        try {
            // mkdir creates only the last directory level. If the folder is still missing, opening
            // the output file throws and the method returns null.
            File dir = new File(Constant.FOLDER_LOCATION);
            if (!dir.exists()) {
                dir.mkdir();
            }

            URL url = new URL(urlToShare.trim());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            File file = new File(dir, name);
            // An existing file with this name is returned without reading the response, so sharing
            // the same video again skips the transfer.
            if (file.exists()) {
                return dir.getAbsolutePath() + "/" + name;
            }

            try (FileOutputStream outputStream = new FileOutputStream(new File(dir, name));
                 InputStream inputStream = connection.getInputStream()) {

                byte[] data = new byte[1024];

                // With a non-empty buffer, read blocks until at least one byte is available and
                // returns -1 at end of stream, so the loop ends only at the end of the data.
                while ((count = inputStream.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }
            } catch (IOException ex) {
                // A partial file would be found and passed off as the whole video next time.
                file.delete();
                // Rethrown so the outer handler logs it and the method returns null.
                throw ex;
            }

            return dir.getAbsolutePath() + "/" + name;
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d("Error....", ex.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void shareVideo(String url, int shareTarget) {
        // Each click starts a new task. AsyncTask's default serial executor runs the tasks one at
        // a time, so downloadedFiles grows in click order.
        new VideoDownloadTask(url, shareTarget).execute(new String[0]);
    }

    /**
     * Sends the last saved path to the single app package set on the intent. When no activity
     * handles it, startActivity throws ActivityNotFoundException, which the catch turns into a
     * toast. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the stream.
     */
    private void shareVideoWhatsApp() {

        try {
            Uri path = Uri.fromFile(new File(downloadedFiles.get(downloadedFiles.size() - 1)));
            Intent vShareIntent = new Intent(Intent.ACTION_SEND);
            vShareIntent.setType("video/mp4");
            vShareIntent.setPackage("com.whatsapp");
            vShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            vShareIntent.putExtra(Intent.EXTRA_STREAM, path);
            vShareIntent.putExtra(Intent.EXTRA_TEXT, "\n \u092f\u0939\u0940 \u0924\u094b \u0939\u0948 \u091c\u093f\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89");
            startActivity(vShareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ExoPlayerActivity.this, "whatsapp not installed", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the same share intent without a package and wraps it in a chooser, so the user picks
     * the receiving app.
     */
    private void shareVideoAll() {


        String lastFile = downloadedFiles.get(downloadedFiles.size() - 1);
        // the download failed, there is nothing to share
        if (lastFile == null) {
            return;
        }
        Uri path = Uri.fromFile(new File(lastFile));
        Intent vShareIntent = new Intent();
        vShareIntent.setAction(Intent.ACTION_SEND);
        vShareIntent.setType("video/mp4");
        vShareIntent.putExtra(Intent.EXTRA_STREAM, path);

        vShareIntent.putExtra(Intent.EXTRA_TEXT, "\n \u092f\u0939\u0940 \u0924\u094b \u0939\u0948 \u091c\u093f\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89");
        startActivity(Intent.createChooser(vShareIntent, "Share via"));

    }


    /**
     * A failure while creating the ad is swallowed and the activity continues. The field may then
     * stay null, which loadInterstialAd checks for.
     */
    private void initalizeInterstialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.google_interstital));
            loadInterstialAd();
        } catch (Exception e) {

        }

    }

    private void loadInterstialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Shows the ad only once it has finished loading, then requests a new one either way.
     */
    private void showAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        loadInterstialAd();
    }
}
