package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.activity.SiteBollywoodImagesActivity;
import com.selrelor.app.life.activity.SiteJokesImagesActivity;
import com.selrelor.app.life.activity.SiteLifeImagesActivity;
import com.selrelor.app.life.activity.SitePopularDpActivity;
import com.selrelor.app.life.activity.SiteSadImagesActivity;
import com.selrelor.app.life.activity.SiteStatusImagesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5-J10: the image grids, with the content server of stubs/ (image ids in the URLs). */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest extends AppTest {
    @Test
    public void lifeShowsCategory6NewestFirstAndPagesOnFromTheThirdLastImage() throws Exception {
        // Both pages are read from the last item down to the second, as written: 5 4 3 2 of the
        // first; showing row 1, the third last, asks from its id 4 on, which adds 7 6 5.
        Activity screen = open(SiteLifeImagesActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the first page and the next", () -> rows(grid) == 7);
        assertEquals("image=5", query(imageUrl(screen, bind(grid, 0))));
        assertEquals("image=2", query(imageUrl(screen, bind(grid, 3))));
        assertEquals("image=7", query(imageUrl(screen, bind(grid, 4))));
    }

    @Test
    public void sadShowsCategory7AndPagesOnFromTheLastImage() throws Exception {
        assertGrid(SiteSadImagesActivity.class, "image=8", 8, "image=14");
    }

    @Test
    public void bollywoodShowsMarathiCategory11AndPagesOnAfterTheLastImage() throws Exception {
        assertGrid(SiteBollywoodImagesActivity.class, "image=15", 7, "image=21");
    }

    @Test
    public void jokesShowCategory1AndPageOnAfterTheLastImage() throws Exception {
        assertGrid(SiteJokesImagesActivity.class, "image=22", 7, "image=28");
    }

    @Test
    public void statusShowsCategory3AndPagesOnFromTheLastImage() throws Exception {
        assertGrid(SiteStatusImagesActivity.class, "image=29", 8, "image=35");
    }

    @Test
    public void popularDpShowsTheCouplepicPostsThenTrendPagesAfterTheLast() throws Exception {
        Activity screen = open(SitePopularDpActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the couplepic posts", () -> rows(grid) == 12);
        String last = imageUrl(screen, bind(grid, 11));
        int lastId = Integer.parseInt(query(last).substring(3));
        waitFor("the trend page", () -> rows(grid) == 17);
        assertEquals("dp=" + (lastId + 5), query(imageUrl(screen, bind(grid, 16))));
    }

    /** The first page fills the screen down to its last image, whose row asks for the next page. */
    private static void assertGrid(Class<? extends Activity> screenClass, String firstImage, int rowsAfter,
                                   String lastImage) throws Exception {
        Activity screen = open(screenClass);
        RecyclerView grid = screen.findViewById(R.id.recycle);
        waitFor("the first page on screen, and the next", () -> rows(grid) == rowsAfter && grid.getChildCount() > 0);
        assertEquals(firstImage, query(imageUrl(screen, grid.getChildAt(0))));
        assertEquals(lastImage, query(imageUrl(screen, bind(grid, rowsAfter - 1))));
    }

    private static String query(String url) {
        return url.substring(url.indexOf('?') + 1);
    }
}
