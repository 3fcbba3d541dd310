package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrelor.app.life.activity.SiteFrienshipMessageActivity;
import com.selrelor.app.life.activity.SiteJivaniMessageActivity;
import com.selrelor.app.life.activity.SiteJokesMessageActivity;
import com.selrelor.app.life.activity.SiteShayariMessageActivity;

import contentserver.ContentServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message screens, with the content server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest extends AppTest {

    @Test
    public void shayariShowsTid3RowsRefreshesPagesOnAndReportsAnUnreadAnswer() throws Exception {
        CountDownLatch hold = holdTasks();
        Activity screen = open(SiteShayariMessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle);
        // a pull while the first load runs: the two answers show one page, not two
        pullToRefresh(screen.findViewById(R.id.swipeRefresh));
        hold.countDown();
        finishTasks();
        assertEquals(5, rows(list));
        android.view.View first = bind(list, 0);
        assertEquals("शायरी 1", text(first, R.id.title_textview));
        assertEquals("शायरी 1\nदिल की बात लबों तक आ ही गई", text(first, R.id.message_textview));
        assertTrue(text(first, R.id.time).matches("\\d+ hr"));

        // the last row bound twice before its page comes asks once; 8 statuses, an ad row at 5
        bind(list, 4);
        bind(list, 4);
        finishTasks();
        assertEquals(9, rows(list));
        assertEquals("शायरी 6", text(bind(list, 6), R.id.title_textview));
        assertEquals("शायरी 8", text(bind(list, 8), R.id.title_textview));

        // shown, the last row asks for the page after it, and that empty page for no more
        list.scrollToPosition(8);
        assertNoMoreRequests();

        // a pull reloads the first page, with its one divider; a scroll before the answer still
        // finds the rows it shows
        pullToRefresh(screen.findViewById(R.id.swipeRefresh));
        assertEquals("शायरी 8", text(bind(list, 8), R.id.title_textview));
        finishTasks();
        assertEquals(5, rows(list));
        assertEquals("शायरी 1", text(bind(list, 0), R.id.title_textview));
        assertEquals(1, list.getItemDecorationCount());

        ContentServer.readNoRequests(true);
        bind(list, 4);
        waitFor("the toast", () -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(list));
    }

    @Test
    public void jivaniShowsTid7RowsThenPagesOnWithTid10() throws Exception {
        assertPages(SiteJivaniMessageActivity.class, "जीवनी 1\nमहात्मा गांधी: सत्य और अहिंसा",
                "जीवनी 1\nसरदार पटेल: लौह पुरुष", 12);
    }

    @Test
    public void friendshipShowsTid4RowsAndPagesOn() throws Exception {
        assertPages(SiteFrienshipMessageActivity.class, "दोस्ती 1\nदोस्ती वो है जो हर हाल में साथ दे #Dosti",
                "दोस्ती 6\nदोस्ती का रिश्ता सबसे अनमोल #Dosti", 8);
    }

    @Test
    public void jokesShowTid1RowsAndPageOn() throws Exception {
        assertPages(SiteJokesMessageActivity.class, "चुटकुला 1\nटीचर: होमवर्क कहाँ है? छात्र: कुत्ता खा गया",
                "चुटकुला 6\nसंता: बैंक में पैसे कैसे उगते हैं?", 8);
    }

    /** A first load the server can't read says so and ends its bar; a pull then loads the page. */
    @Test
    public void aFailedLoadIsShownAndAPullLoadsThePage() throws Exception {
        for (Activity screen : failedFirstLoads(SiteShayariMessageActivity.class, SiteJivaniMessageActivity.class,
                SiteFrienshipMessageActivity.class, SiteJokesMessageActivity.class)) {
            SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefresh);
            pullToRefresh(swipe);
            RecyclerView list = screen.findViewById(R.id.recycle);
            waitFor("the page", () -> rows(list) >= 5);
            assertFalse(screen.getLocalClassName(), swipe.isRefreshing());
        }
    }

    /**
     * The first row, then binding the last row of five, twice before the answer, brings the next
     * page once: an ad row at 5, the sixth status at 6.
     */
    private static void assertPages(Class<? extends Activity> screenClass, String firstRow, String sixthRow,
                                    int rowsAfter) throws Exception {
        Activity screen = open(screenClass);
        RecyclerView list = screen.findViewById(R.id.recycle);
        waitFor("the first page, on screen", () -> rows(list) == 5 && list.getChildCount() > 0);
        assertEquals(firstRow, text(list.getChildAt(0), R.id.message_textview));
        bind(list, 4);
        bind(list, 4);
        waitFor("the next page", () -> rows(list) > 5);
        finishTasks();
        assertEquals(rowsAfter, rows(list));
        assertEquals(sixthRow, text(bind(list, 6), R.id.message_textview));
    }
}
