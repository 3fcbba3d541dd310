/*
 * Robolectric tests, run with native graphics, for showing, sharing and saving an image, and for
 * the download task. Share checks inspect the started ACTION_SEND intent: its package, and a
 * stream file that must begin with the PNG signature. Save checks diff the app folder listing
 * before and after, then compare the new file byte for byte with the file in stubs/media. A failed
 * save is forced by pointing the static Constant.FOLDER_LOCATION at a nested path, and the real
 * value is restored afterwards.
 */
package com.selrelor.app.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.selrelor.app.life.activity.FullImageActivity;
import com.selrelor.app.life.utility.Constant;
import com.selrelor.app.life.utility.DownloadTask;
import com.selrelor.app.life.utility.ShareImage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** FullImageActivity, ShareImage and DownloadTask, with the content server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShareAndDownloadTest extends AppTest {
    /**
     * Media path on the local content server that AppTest starts before each test.
     */
    private static final String MEDIA = "http://localhost:18765/media/";
    /**
     * Compared literally with the latest toast, so it must match the app's wording exactly.
     */
    private static final String SAVED = "Image downloaded in यही तो है जिंदगी Folder";

    @Test
    public void fullImageShowsTheImageSendsItToWhatsAppAndFacebookAndSavesIt() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class)
                .putExtra("image", MEDIA + "red.png?image=1");
        Activity screen = open(FullImageActivity.class, start);
        ImageView image = screen.findViewById(R.id.feedImage);
        // Waits for a decoded bitmap 64 pixels wide, the width expected of red.png, so the buttons
        // below act on the loaded image.
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);

        // The like view is the one that sends to WhatsApp, as the package check below asserts.
        screen.findViewById(R.id.like).performClick();
        assertPngSent(nextStarted(screen), "com.whatsapp");
        screen.findViewById(R.id.facebookButton).performClick();
        assertPngSent(nextStarted(screen), "com.facebook.katana");

        // Taken before the save so newFile can find the added file, whatever name it gets.
        File[] before = folderFiles();
        screen.findViewById(R.id.save).performClick();
        waitFor("the save", () -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(media("red.png"), Files.readAllBytes(newFile(before).toPath()));

        // Runs after the successful save, with the folder pointed where it cannot be made.
        assertSaveFailureIsTold(() -> screen.findViewById(R.id.save).performClick());
    }

    @Test
    public void shareImageSendsTheLoadedImageToEachTargetSavesItAndReportsAMissingApp() throws Exception {
        Activity activity = open(Activity.class);
        // A URL nothing loaded before: the share waits on its load, with collections running.
        String url = MEDIA + "blue.png?image=share";

        // The constructor alone starts the work; its results are seen only as started activities
        // and toasts.
        new ShareImage(url, 'A', activity);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent that names no package.
        assertPngSent(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
        new ShareImage(url, 'I', activity);
        Intent instagram = nextStarted(activity);
        assertPngSent(instagram, "com.instagram.android");
        assertTrue((instagram.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        File[] before = folderFiles();
        new ShareImage(url, 'D', activity);
        waitFor("the save", () -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(media("blue.png"), Files.readAllBytes(newFile(before).toPath()));
        assertSaveFailureIsTold(() -> new ShareImage(url, 'D', activity));

        // From here on, startActivity throws when no installed activity matches. The WhatsApp send
        // therefore fails with the not-installed toast, and this step must stay last.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ShareImage(url, 'W', activity);
        waitFor("the toast", () -> "whats-app is not installed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadTaskWritesTheResponseIntoTheCacheAndReportsAFailure() throws Exception {
        Activity activity = open(Activity.class);
        DownloadTask task = new DownloadTask(activity, MEDIA + "orange.png");
        // Checked before the looper runs, so the constructor shows this toast at once.
        assertEquals("download started", ShadowToast.getTextOfLatestToast());
        waitFor("the download", () -> "download completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new File(activity.getCacheDir(), "orange.png"), task.getOutputFile());
        assertArrayEquals(media("orange.png"), Files.readAllBytes(task.getOutputFile().toPath()));

        new DownloadTask(activity, MEDIA + "missing.png");
        waitFor("the failure", () -> "download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The "download again" toast comes only after a delay, which these 3 seconds of idle time
        // cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("download again", ShadowToast.getTextOfLatestToast());
    }

    /** A save into a folder that can't be made tells the user it failed. */
    private static void assertSaveFailureIsTold(Runnable save) throws Exception {
        String folder = Constant.FOLDER_LOCATION;
        // A nested path under the real folder, which the save is expected to be unable to create.
        Constant.FOLDER_LOCATION = new File(folder, "missing/folder").getPath();
        try {
            save.run();
            waitFor("the failure", () -> "Image download failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a timeout cannot leave later saves in this run pointed at the
            // bad folder.
            Constant.FOLDER_LOCATION = folder;
        }
    }

    private static void assertPngSent(Intent intent, String packageName) throws Exception {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(packageName, intent.getPackage());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] png = Files.readAllBytes(Paths.get(stream.getPath()));
        // Only the four-byte PNG signature is checked: the stream must be a PNG file, whatever its
        // other bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    private static File[] folderFiles() {
        File[] files = new File(Constant.FOLDER_LOCATION).listFiles();
        // listFiles returns null for a missing folder; an empty array keeps the contains check in
        // newFile working.
        return files == null ? new File[0] : files;
    }

    private static File newFile(File[] before) {
        File found = null;
        for (File file : folderFiles()) {
            if (!Arrays.asList(before).contains(file)) {
                // If more than one file is new, the last one listed is returned.
                found = file;
            }
        }
        assertNotNull("a new file in the app folder", found);
        return found;
    }

    private static byte[] media(String name) throws Exception {
        // Expected bytes are read from stubs/media, relative to the working directory of the test
        // run.
        return Files.readAllBytes(Paths.get("stubs/media", name));
    }
}
