/*
 * Runs VideoPlayerActivity and ExoPlayerActivity on clips from the local server, checking that the
 * player is prepared through the SimpleExoPlayer log tag. Downloads are checked byte for byte
 * against stubs/media/clip.mp4 in Constant.FOLDER_LOCATION, and shares by their ACTION_SEND
 * intents and file Uris. One helper covers the download, WhatsApp and share buttons both players
 * have; the last test points both at a file the server lacks and checks the failure toast, the
 * absent file and that nothing is started.
 */
package com.selrelor.app.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.selrelor.app.life.activity.ExoPlayerActivity;
import com.selrelor.app.life.activity.VideoPlayerActivity;
import com.selrelor.app.life.utility.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The two players, their downloads and shares, from the content server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTest {
    /**
     * The query string ends up in the saved file names, as the File paths below show.
     */
    private static final String CLIP = "http://localhost:18765/media/clip.mp4?video=3";
    private static final String STORED = "Video Stored In यही तो है जिंदगी folder";

    @Test
    public void videoPlayerPlaysShowsTheNameDownloadsAndShares() throws Exception {
        VideoPlayerActivity player = open(VideoPlayerActivity.class,
                VideoPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), CLIP, "clip.mp4?video=3"));
        assertEquals("clip.mp4?video=3", ((TextView) player.findViewById(R.id.songname)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("SimpleExoPlayer").stream().anyMatch(log -> log.msg.equals("prepare " + CLIP)));

        // VideoPlayerActivity saves under the exact name from its start intent, query string
        // included.
        File prd = new File(Constant.FOLDER_LOCATION, "clip.mp4?video=3");
        player.findViewById(R.id.btn_download).performClick();
        // The toast text is compared whole, trailing space included.
        waitFor("the download", () -> "video downloaded at यही तो है जिंदगी folder ".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(clip(), Files.readAllBytes(prd.toPath()));
        // paused while it downloads, then playing again
        List<ShadowLog.LogItem> played = ShadowLog.getLogsForTag("SimpleExoPlayer");
        // The last player log entry shows playback resumed after the download.
        assertEquals("playWhenReady true", played.get(played.size() - 1).msg);

        // The file is deleted first, so the WhatsApp button has to fetch the clip again into the
        // same path; "100%" in txt_download shows that download ran to its end.
        assertTrue(prd.delete());
        player.findViewById(R.id.btn_wtsp).performClick();
        Intent whatsapp = nextStarted(player);
        assertVideoSent(whatsapp, prd);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("100%", ((TextView) player.findViewById(R.id.txt_download)).getText().toString());

        assertSaveAndShares(player);
    }

    @Test
    public void exoPlayerPlaysSavesSharesAndExits() throws Exception {
        ExoPlayerActivity player = open(ExoPlayerActivity.class,
                ExoPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), CLIP));
        assertTrue(ShadowLog.getLogsForTag("SimpleExoPlayer").stream().anyMatch(log -> log.msg.equals("prepare " + CLIP)));
        assertSaveAndShares(player);
        player.findViewById(R.id.imageViewExit).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFailedDownloadIsToldLeavesNoFileAndSharesNothing() throws Exception {
        String missing = "http://localhost:18765/media/missing.mp4";
        // The saved name is "video" plus the URL's last path segment plus ".mp4": missing.mp4
        // becomes videomissing.mp4.mp4. Deleting it first means no earlier file can sit there.
        File saved = new File(Constant.FOLDER_LOCATION, "videomissing.mp4.mp4");
        saved.delete();
        for (Activity player : Arrays.asList(
                open(VideoPlayerActivity.class, VideoPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), missing, "missing.mp4")),
                open(ExoPlayerActivity.class, ExoPlayerActivity.getStartIntent(RuntimeEnvironment.getApplication(), missing)))) {
            for (int button : new int[]{R.id.downloadButton, R.id.whatsappButton, R.id.shareButton}) {
                // Resetting the toasts makes the wait below see this click's failure, not the one
                // left by the previous button.
                ShadowToast.reset();
                player.findViewById(button).performClick();
                waitFor("the failure", () -> "Video download failed".equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(saved.exists());
                assertNull(shadowOf(player).getNextStartedActivity());
            }
        }
    }

    /** shareAction's buttons: download saves "video<name>.mp4"; WhatsApp and share send it. */
    private static void assertSaveAndShares(Activity player) throws Exception {
        // Each of the three buttons below makes "video" + "clip.mp4?video=3" + ".mp4"; it is
        // deleted first so the file checked must come from this click.
        File saved = new File(Constant.FOLDER_LOCATION, "videoclip.mp4?video=3.mp4");
        saved.delete();
        ShadowToast.reset();
        player.findViewById(R.id.downloadButton).performClick();
        waitFor("the saved video", () -> STORED.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(clip(), Files.readAllBytes(saved.toPath()));

        // No delete before this, so WhatsApp and share find the file the download button just
        // wrote.
        player.findViewById(R.id.whatsappButton).performClick();
        Intent whatsapp = nextStarted(player);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertVideoSent(whatsapp, saved);

        player.findViewById(R.id.shareButton).performClick();
        Intent chooser = nextStarted(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertVideoSent(chooser.getParcelableExtra(Intent.EXTRA_INTENT), saved);
    }

    private static void assertVideoSent(Intent intent, File file) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        // The stream extra is a file Uri of the saved path, not a content Uri.
        assertEquals(Uri.fromFile(file), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static byte[] clip() throws Exception {
        // Read relative to the working directory, the same stubs/ folder the content server uses.
        return Files.readAllBytes(Paths.get("stubs/media/clip.mp4"));
    }
}
