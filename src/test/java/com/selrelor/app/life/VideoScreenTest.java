/*
 * Opens the videos screen from menu row 10 and checks its paged grid against the content server.
 * The first load must fill 12 rows, and tapping a thumbnail must start VideoPlayerActivity with
 * that video's URL and name. Binding row 7 must load a further page, up to 17 rows, and the whole
 * run must add exactly one Volley queue's threads.
 */
package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.activity.MainActivity;
import com.selrelor.app.life.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Marathi videos of the menu, with the content server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest extends AppTest {
    /**
     * The port matches the content server's default content.port; a video's expected URL is this
     * prefix plus its id.
     */
    private static final String CLIP = "http://localhost:18765/media/clip.mp4?video=";

    @Test
    public void marathiVideosShowThumbnailsPageOnAndOpenThePlayer() throws Exception {
        // Taken before the activity opens, so that any queue the screen creates is counted.
        long volleyThreads = volleyThreads();
        MainActivity main = open(MainActivity.class);
        ListView menu = main.findViewById(R.id.menu_list);
        shadowOf(menu).performItemClick(10);
        waitFor("the fragment", () -> main.findViewById(R.id.rvMain) != null);
        RecyclerView grid = main.findViewById(R.id.rvMain);
        // type 2 videos from id 0; showing row 2, the third last, asks api_for_simple_video/1:
        // 10 videos in 12 rows, ad rows at 5 and 10
        waitFor("the first page and page 1", () -> rows(grid) == 12);
        // Ad rows shift positions: rows 0 to 4 hold videos 1 to 5, row 5 is an ad, rows 6 to 9
        // hold videos 6 to 9 and row 10 is an ad, so row 6 gives video 6 and row 11 video 10.
        assertEquals(CLIP + "1", played(main, grid, 0).getStringExtra("video_uri"));
        assertEquals(CLIP + "6", played(main, grid, 6).getStringExtra("video_uri"));
        Intent last = played(main, grid, 11);
        assertEquals(CLIP + "10", last.getStringExtra("video_uri"));
        assertEquals("clip.mp4?video=10", last.getStringExtra("song_name"));

        // page 2 goes through the same request queue as page 1
        bind(grid, 7);
        waitFor("page 2", () -> rows(grid) == 17);
        assertEquals(CLIP + "14", played(main, grid, 16).getStringExtra("video_uri"));
        assertEquals(volleyThreads + VOLLEY_THREADS_PER_QUEUE, volleyThreads());
    }

    private static Intent played(Activity main, RecyclerView grid, int position) {
        bind(grid, position).findViewById(R.id.imgThumbList).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
