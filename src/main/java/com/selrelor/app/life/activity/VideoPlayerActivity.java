/*
 * Plays one video, passed in by intent extras, in an ExoPlayer view, and offers buttons that save
 * the file or share it. onCreate reads the extras, builds the player and its media source through
 * setUp, sets up the ad and PRDownloader, and then wires the click handlers. Saving and sharing
 * run in two ways: PRDownloader, started on a new thread by the download and WhatsApp layouts, and
 * VideoDownloadTask, which runs downloadfile for the three image buttons in modes 0, 1 and 2. The
 * player is paused while a download runs and resumed on completion, on error or in onRestart. It
 * is released in onDestroy, which may then show an interstitial ad. VideoDownloadTask fills
 * downloadedPaths on a background thread, and the share methods read it afterwards.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the player's event listener in buildMediaSource, so the Player.EventListener
 * overrides below receive playback events.
 */
public class VideoPlayerActivity extends AppCompatActivity implements Player.EventListener {

    /**
     * videoPath holds the same extra as the URI read in shareAction. It is null when the intent
     * lacks that extra, and setUp then prepares no media source.
     */
    String videoPath, songName;
    SimpleExoPlayer player;
    PlayerView playerView;
    private static final String KEY_VIDEO_URI = "video_uri";
    private static final String SONG_NAME = "song_name";
    /**
     * Gets a new entry for each sharing download (modes 1 and 2), in order. The share methods read
     * the last entry right after the task that added it.
     */
    List<String> downloadedPaths = new ArrayList<>();
    InterstitialAd interstitialAd;
    Handler handler;
    Runnable pendingCallback;
    /**
     * Assigned in shareAction during onCreate and again in the download click handler, so the
     * listeners find it set before any download starts.
     */
    ProgressBar downloadProgress;
    /**
     * Set only in the WhatsApp layout's click handler, before its thread starts, so
     * shareToWhatsApp's progress listener can write to it.
     */
    TextView downloadText;
    private final static String TAG = VideoPlayerActivity.class.getName();

    /**
     * Stores the URI and title under the keys that onCreate and shareAction read back.
     */
    public static Intent getStartIntent(Context context, String videoUri,String songName) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_URI, videoUri);
        intent.putExtra(SONG_NAME, songName);
        return intent;
    }

    /**
     * Takes the minutes since SplashScreen.AD_SHOW_TIME modulo 60. For example, 250,000 ms gives 4
     * minutes and returns true, while 62 minutes gives 2 and returns false.
     */
    private boolean addShowTime() {

        Date currentTime = Calendar.getInstance().getTime();
        long diff = currentTime.getTime() - SplashScreen.AD_SHOW_TIME.getTime();
        long minutes = diff / 60000;
        long time = (minutes % 60);
        Log.e(FullImageActivity.class.getName(), "time : " + time);
        return time > 3;
    }

    /**
     * Requires initializePlayer to have run first, because it calls prepare on the player field.
     * setUp keeps that order. The bandwidth meter also serves as the data source's transfer
     * listener, and the user agent is built from the app name.
     */
    private void buildMediaSource(Uri uri) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), (TransferListener<? super DataSource>) bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        // Prepare the player with the source.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
    }

    private void download() {

        String dirPath = Constant.FOLDER_LOCATION;


        PRDownloader.download(videoPath, dirPath, Paths.get(videoPath).getFileName().toString())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        downloadProgress.setVisibility(View.VISIBLE);
                        // Paused, not released, so resumePlayer can go on once the file is in.
                        pausePlayer();

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Hides the bar only while it is animating, so a cancel leaves other
                        // states alone.
                        if (downloadProgress.isAnimating()) {
                            downloadProgress.setVisibility(View.GONE);
                        }
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Only keeps the bar visible. Unlike shareToWhatsApp, this listener shows
                        // no percentage.
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        downloadProgress.setVisibility(View.GONE);
                        Toast.makeText(VideoPlayerActivity.this, "video downloaded at " + getString(R.string.app_name) + " folder ", Toast.LENGTH_LONG).show();
                        // Playback resumes both here and on error, so a download never leaves the
                        // video paused.
                        resumePlayer();

                    }

                    @Override
                    public void onError(Error error) {
                        Log.e(TAG, error.toString());
                        resumePlayer();
                    }

                });
    }

    /**
     * Each click starts a new thread that runs download(), so repeated clicks start separate
     * downloads.
     */
    private void downloadVideo() {
        RelativeLayout relativeLayout = findViewById(R.id.btn_download);
        relativeLayout.setOnClickListener(view -> {
            downloadProgress = findViewById(R.id.download_progress);
            new Thread(() -> {
                download();
            }).start();
        });
    }

    /**
     * Makes a blocking HTTP GET and must run off the main thread. doInBackground calls it. The
     * file is named from videoPath, not videoUrl, so "clip.mp4" becomes "videoclip.mp4". It
     * returns the absolute path, or null after any exception.
     */
    private String downloadfile(String videoUrl) {
        String fileName = "video" + Paths.get(videoPath).getFileName() + ".mp4";

        try {

            File file = new File(Constant.FOLDER_LOCATION);
            // mkdir creates only the last folder level, so the parent path must already exist.
            if (!file.exists()) {
                file.mkdir();
            }
            URL url = new URL(videoUrl.trim());
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);

            c.connect();
            File outputFile = new File(file, fileName);
            // If the file already exists, nothing is copied and its path is returned, so a
            // repeated share reuses the earlier download.
            if (!outputFile.exists()) {
                try (FileOutputStream fos = new FileOutputStream(new File(file, fileName));
                     InputStream is = c.getInputStream()) {
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    // Copies 1024-byte chunks until read reports the end of the stream with -1.
                    while ((len1 = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len1);
                    }
                } catch (IOException e) {
                    // A partial file would be taken for the whole video next time.
                    outputFile.delete();
                    throw e;
                }

            }
            c.disconnect();

            // Joins the path with "/", matching the way shareToWhatsApp builds its file path.
            return file.getAbsolutePath() + "/" + fileName;

        } catch (IOException e) {
            e.printStackTrace();


            Log.d("Error....", e.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }

        // A null return tells onPostExecute that the download failed, and no share follows.
        return null;
    }


    /**
     * Sets 30-second read and connect timeouts for all PRDownloader requests. It must run before
     * download() or shareToWhatsApp(); onCreate calls it before wiring the layouts that start
     * them.
     */
    private void initPRD() {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(false)
                .setReadTimeout(30_000)
                .setConnectTimeout(30_000)
                .build();
        PRDownloader.initialize(this, config);

    }

    private void initalizeInterstialAd() {
        // Any exception from ad setup is caught, so a failed ad doesn't stop the activity from
        // opening.
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.google_interstital));
            loadInterstialAd();
        } catch (Exception e) {

        }

    }

    /**
     * Builds the player only when none exists, so repeated calls keep the current instance. Buffer
     * durations come from VideoPlayerConfig, and an adaptive track selector is driven by its own
     * bandwidth meter.
     */
    private void initializePlayer() {
        if (player == null) {

            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16),
                    VideoPlayerConfig.MIN_BUFFER_DURATION,
                    VideoPlayerConfig.MAX_BUFFER_DURATION,
                    VideoPlayerConfig.MIN_PLAYBACK_START_BUFFER,
                    VideoPlayerConfig.MIN_PLAYBACK_RESUME_BUFFER,
                    -1,
                    true);

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector, loadControl);
            // Attaching the player to the view here means the view has a player even when setUp
            // returns before any source is set.
            playerView.setPlayer(player);

        }
    }

    private void loadInterstialAd() {
        // Guards against being called before initalizeInterstialAd has created the ad.
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }

    }

    /**
     * Clears play-when-ready but keeps the player and its position, so resumePlayer continues from
     * the same point.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }


    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Setting the field to null makes any later pause, resume or init call see that no
            // player exists.
            player = null;
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }


    }

    /**
     * Sets the title and creates the player before the null check, so the view stays bound even
     * when there is no video to play.
     */
    private void setUp() {

        TextView textView = findViewById(R.id.songname);
        textView.setText(songName);

        initializePlayer();


        if (videoPath == null) {
            return;
        }
        Uri videoUri = Uri.parse(videoPath);
        buildMediaSource(videoUri);
    }

    /**
     * Reads the URI once, so all three handlers share it. Only the download button shows the
     * progress bar and pauses playback. The WhatsApp and share buttons leave both as they are.
     */
    private void shareAction() {
        downloadProgress = findViewById(R.id.download_progress);
        Bundle extras = getIntent().getExtras();
        String videoUri = extras.getString(KEY_VIDEO_URI);

        ImageButton downloadBtn = findViewById(R.id.downloadButton);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoUri == null) {
                    return;
                }
                downloadProgress.setVisibility(View.VISIBLE);
                pausePlayer();
                shareVideo(videoUri.trim(), 0);


            }
        });


        ImageButton whtsapp = findViewById(R.id.whatsappButton);
        whtsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUri == null) {
                    return;
                }

                shareVideo(videoUri.trim(), 1);
            }
        });
        ImageButton ButtonShare = findViewById(R.id.shareButton);
        ButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoUri == null) {
                    return;
                }

                shareVideo(videoUri.trim(), 2);
            }
        });
    }


    /**
     * The PRDownloader route to WhatsApp. It writes to the same file name as download(). On
     * success, playback stays paused until onRestart after the user comes back from the share
     * target.
     */
    private void shareToWhatsApp() {

        String dirPath = Constant.FOLDER_LOCATION;

        PRDownloader.download(videoPath, dirPath, Paths.get(videoPath).getFileName().toString())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Paused, not released, so onRestart can go on playing after the share.
                        pausePlayer();
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                        // Multiplies before dividing so the long result stays exact: 2,500,000 of
                        // 10,000,000 bytes gives 25.
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                        downloadText.setText(progressPercent + "%");
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Rebuilds the saved file's path from the folder and the last segment of
                        // videoPath, the same name that download() uses.
                        Uri videoUri = Uri.fromFile(new File(Constant.FOLDER_LOCATION + "/" + Paths.get(videoPath).getFileName()));
                        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                        whatsappIntent.setType("video/mp4");
                        // Limiting the intent to the WhatsApp package skips the chooser. If that
                        // package is absent, startActivity throws, and no catch is set up here.
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - " + "https://app.example/share");
                        startActivity(whatsappIntent);

                    }

                    @Override
                    public void onError(Error error) {
                        Log.e(TAG, error.toString());
                        resumePlayer();
                    }

                });

    }

    /**
     * Creates a new task for each call, because an AsyncTask instance can be executed only once.
     */
    private void shareVideo(String videoUrl, int mode) {
        new VideoDownloadTask(videoUrl, mode).execute();

    }


    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Wraps the send intent in a chooser, so the user picks the target app, unlike the
     * WhatsApp-only variant.
     */
    private void shareVideoAll() {
        // The last entry is the one VideoDownloadTask just added for this share.
        String uriPath = downloadedPaths.get(downloadedPaths.size() - 1);
        Uri uri = Uri.fromFile(new File(uriPath));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - " + "https://app.example/share");
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * startActivity throws ActivityNotFoundException when no app with that package is installed.
     * The catch turns that into a toast.
     */
    private void shareVideoWhatsApp() {

        try {
            // The last entry is the one VideoDownloadTask just added for this share.
            String uriPath = downloadedPaths.get(downloadedPaths.size() - 1);
            Uri videoUri = Uri.fromFile(new File(uriPath));
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);

            whatsappIntent.setType("video/mp4");
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n यही तो है जिंदगी - " + "https://app.example/share");
            startActivity(whatsappIntent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "whatsapp not installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: the window feature and flags come before setContentView, and initPRD runs
     * before the handlers that start PRDownloader downloads are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_video_act);
        playerView = findViewById(R.id.videoplayer);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getSupportActionBar().hide();
        if (getIntent().hasExtra(KEY_VIDEO_URI)) {
            videoPath = getIntent().getStringExtra(KEY_VIDEO_URI);
        }
        if (getIntent().hasExtra(SONG_NAME)) {
            songName = getIntent().getStringExtra(SONG_NAME);
        }

        setUp();
        initalizeInterstialAd();
        initPRD();
        downloadVideo();
        shareWhatsapp();
        shareAction();

    }

    /**
     * Swaps the download icon for the percentage text before the thread starts, so the progress
     * listener has a visible view to update.
     */
    private void shareWhatsapp() {
        RelativeLayout relativeLayout = findViewById(R.id.btn_wtsp);
        relativeLayout.setOnClickListener(view -> {
            downloadText = findViewById(R.id.txt_download);
            ImageView imgDownload = findViewById(R.id.img_download);
            imgDownload.setVisibility(View.GONE);
            downloadText.setVisibility(View.VISIBLE);
            new Thread(() -> {
                shareToWhatsApp();
            }).start();
        });
    }


    /**
     * Shows the ad only when it has loaded and addShowTime allows it. It then stores the current
     * time in the shared timestamp and loads the next ad.
     */
    private void showAd() {
        if (interstitialAd.isLoaded() && addShowTime()) {
            interstitialAd.show();
            SplashScreen.AD_SHOW_TIME = Calendar.getInstance().getTime();
            loadInterstialAd();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released first, so the ad appears with no playback holding resources.
        releasePlayer();
        showAd();


    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing, so onRestart can resume the same player when the activity
        // returns.
        pausePlayer();
        if (pendingCallback != null) {
            handler.removeCallbacks(pendingCallback);
        }
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:

                break;

            case Player.STATE_ENDED:

                break;
            case Player.STATE_IDLE:

                break;
            case Player.STATE_READY:

                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from a share target or from the background, and continues
        // the paused video.
        super.onRestart();
        resumePlayer();
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    /**
     * Downloads the video with downloadfile on a background thread, then saves it only or shares
     * it, depending on shareMode.
     */
    private class VideoDownloadTask extends AsyncTask<String, String, String> {

        final String url;
        final int shareMode;

        /**
         * url is the trimmed URI from shareAction, and shareMode selects 0 (save only), 1
         * (WhatsApp) or 2 (chooser).
         */
        VideoDownloadTask(String url, int shareMode) {
            this.url = url;
            this.shareMode = shareMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... f_url) {
            // Mode 0 only saves the file, 1 shares it to WhatsApp and 2 opens a chooser. Only the
            // sharing modes record the path, because onPostExecute reads the newest entry. The
            // path, null when the download failed, goes to onPostExecute too.
            String path = downloadfile(url);
            if (shareMode > 0) {
                downloadedPaths.add(path);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The bar is shown only for mode 0, so it is hidden only when it is animating.
            if (downloadProgress.isAnimating()) {
                downloadProgress.setVisibility(View.GONE);
            }
            // null means downloadfile failed. The toast replaces any share, so the share methods
            // never read a null path.
            if (s == null) {
                Toast.makeText(VideoPlayerActivity.this, "Video download failed", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(VideoPlayerActivity.this, "Video Stored In " + getString(R.string.app_name) + " folder", Toast.LENGTH_LONG).show();

            // Mode 0 ends at the toast, while modes 1 and 2 share the path just added to
            // downloadedPaths.
            if (shareMode == 1) {
                shareVideoWhatsApp();
            } else if (shareMode == 2) {
                shareVideoAll();
            }

        }
    }
}
