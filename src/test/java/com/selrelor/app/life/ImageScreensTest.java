package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrelor.app.life.activity.SiteBollywoodImagesActivity;
import com.selrelor.app.life.activity.SiteJokesImagesActivity;
import com.selrelor.app.life.activity.SiteLifeImagesActivity;
import com.selrelor.app.life.activity.SitePopularDpActivity;
import com.selrelor.app.life.activity.SiteSadImagesActivity;
import com.selrelor.app.life.activity.SiteStatusImagesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image grids, with the content server of stubs/ (image ids in the URLs). */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest extends AppTest {
    @Test
    public void lifeShowsCategory6NewestFirstAndPagesOnFromTheThirdLastImage() throws Exception {
        // Pages are read from the last item down, the next ones down to the second, as written:
        // 5 4 3 2 1 of the first; showing image 3, the third last, asks from its id 3 on, which
        // adds 7 6 5 4.
        Activity screen = open(SiteLifeImagesActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the first page and the next", () -> rows(grid) >= 10);
        assertEquals("image=5", query(imageUrl(screen, bind(grid, 0))));
        assertEquals("image=1", query(imageUrl(screen, bind(grid, 4))));
        assertEquals("image=7", query(imageUrl(screen, bind(grid, 6))));
    }

    @Test
    public void sadShowsCategory7AndPagesOnAfterTheLastImageUntilAnEmptyPage() throws Exception {
        Activity screen = assertGrid(SiteSadImagesActivity.class, 8, 14, 7, 5);
        // shown, the last image asks for the page after it, and that empty page for no more
        ((RecyclerView) screen.findViewById(R.id.recycle)).scrollToPosition(6);
        assertNoMoreRequests();
        assertEquals(7, rows(screen.findViewById(R.id.recycle)));
    }

    @Test
    public void bollywoodShowsMarathiCategory11AndPagesOnAfterTheLastImage() throws Exception {
        assertGrid(SiteBollywoodImagesActivity.class, 15, 21, 8, 6);
    }

    @Test
    public void jokesShowCategory1AndPageOnAfterTheLastImage() throws Exception {
        assertGrid(SiteJokesImagesActivity.class, 22, 28, 8, 6);
    }

    @Test
    public void statusShowsCategory3AndPagesOnAfterTheLastImageAndOnceAfterOverlappingPulls() throws Exception {
        Activity screen = assertGrid(SiteStatusImagesActivity.class, 29, 35, 8, 6);
        // a second pull while the first runs: the answers show the grid once
        CountDownLatch hold = holdTasks();
        pullToRefresh(screen.findViewById(R.id.swipeRefresh));
        pullToRefresh(screen.findViewById(R.id.swipeRefresh));
        hold.countDown();
        finishTasks();
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the pages", () -> rows(grid) == 8);
        finishTasks();
        assertEquals(8, rows(grid));
        assertEquals("image=35", query(imageUrl(screen, bind(grid, 7))));
    }

    @Test
    public void popularDpShowsTheCouplepicPostsThenTrendPagesAfterTheLast() throws Exception {
        long volleyThreads = volleyThreads();
        Activity screen = open(SitePopularDpActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the couplepic posts", () -> rows(grid) == 15);
        List<String> posts = new ArrayList<>();
        for (int position = 0; position < 15; position++) {
            if (position == 5 || position == 10) {
                continue;
            }
            posts.add(query(imageUrl(screen, bind(grid, position))));
        }
        assertEquals(13, new HashSet<>(posts).size());
        int lastId = Integer.parseInt(posts.get(12).substring(3));
        bind(grid, 14);
        waitFor("the trend page", () -> rows(grid) == 22);
        // it was asked for twice, by the layout and by the bind, but comes once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(22, rows(grid));
        assertEquals("dp=" + (lastId + 5), query(imageUrl(screen, bind(grid, 21))));
        // the couplepic load goes through the screen's request queue, the trend pages through one
        // of the adapter's
        bind(grid, 21);
        waitFor("the next trend page", () -> rows(grid) > 22);
        assertEquals(volleyThreads + 2 * VOLLEY_THREADS_PER_QUEUE, volleyThreads());
    }

    /** A first load the server can't read says so and ends its bar; pulls then load the grid. */
    @Test
    public void aFailedLoadIsShownAndPullsLoadTheGridWithOneDivider() throws Exception {
        List<Activity> screens = failedFirstLoads(SiteLifeImagesActivity.class, SiteSadImagesActivity.class,
                SiteBollywoodImagesActivity.class, SiteJokesImagesActivity.class, SiteStatusImagesActivity.class);
        for (Activity screen : screens) {
            SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
            RecyclerView grid = screen.findViewById(R.id.recycle);
            pullToRefresh(swipe);
            waitFor("the grid", () -> rows(grid) > 0);
            pullToRefresh(swipe);
            finishTasks();
            assertFalse(screen.getLocalClassName(), swipe.isRefreshing());
            assertEquals(screen.getLocalClassName(), 1, grid.getItemDecorationCount());
        }
    }

    /**
     * The first page fills the screen down to its last image, whose row asks for the next page,
     * once though bound again before it comes: images first to last, the sixth at sixthPosition
     * (6 behind an ad row at 5).
     */
    private static Activity assertGrid(Class<? extends Activity> screenClass, int firstImage, int lastImage,
                                       int rows, int sixthPosition) throws Exception {
        CountDownLatch first = holdTasks();
        Activity screen = open(screenClass);
        // the first page comes, and the next page's request waits behind this hold
        CountDownLatch next = holdTasks();
        first.countDown();
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the first page", () -> rows(grid) == 5);
        bind(grid, 4);
        next.countDown();
        waitFor("the first page on screen, and the next", () -> rows(grid) == rows && grid.getChildCount() > 0);
        finishTasks();
        assertEquals(rows, rows(grid));
        assertEquals("image=" + firstImage, query(imageUrl(screen, grid.getChildAt(0))));
        assertEquals("image=" + (firstImage + 5), query(imageUrl(screen, bind(grid, sixthPosition))));
        assertEquals("image=" + lastImage, query(imageUrl(screen, bind(grid, rows - 1))));
        return screen;
    }

    private static String query(String url) {
        return url.substring(url.indexOf('?') + 1);
    }
}
