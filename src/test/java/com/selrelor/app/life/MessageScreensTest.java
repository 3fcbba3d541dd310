package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.activity.SiteFrienshipMessageActivity;
import com.selrelor.app.life.activity.SiteJivaniMessageActivity;
import com.selrelor.app.life.activity.SiteJokesMessageActivity;
import com.selrelor.app.life.activity.SiteShayariMessageActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J1-J4: the message screens, with the content server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest extends AppTest {

    @Test
    public void shayariShowsTid3RowsRefreshesPagesOnAndReportsAnUnreadAnswer() throws Exception {
        Activity screen = open(SiteShayariMessageActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle);
        waitFor("the first page", () -> rows(list) == 5);
        android.view.View first = bind(list, 0);
        assertEquals("शायरी 1", text(first, R.id.title_textview));
        assertEquals("शायरी 1\nदिल की बात लबों तक आ ही गई", text(first, R.id.message_textview));
        assertTrue(text(first, R.id.time).matches("\\d+ hr"));

        bind(list, 4);
        waitFor("the next page", () -> rows(list) == 8);
        assertEquals("शायरी 8", text(bind(list, 7), R.id.title_textview));

        pullToRefresh(screen.findViewById(R.id.swipeRefresh));
        waitFor("the reload", () -> rows(list) == 5);
        assertEquals("शायरी 1", text(bind(list, 0), R.id.title_textview));

        ContentServer.readNoRequests(true);
        bind(list, 4);
        waitFor("the toast", () -> "something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, rows(list));
    }

    @Test
    public void jivaniShowsTid7RowsThenPagesOnWithTid10() throws Exception {
        assertPages(SiteJivaniMessageActivity.class, "जीवनी 1\nमहात्मा गांधी: सत्य और अहिंसा",
                "जीवनी 2\nमदर टेरेसा: सेवा ही धर्म");
    }

    @Test
    public void friendshipShowsTid4RowsAndPagesOn() throws Exception {
        assertPages(SiteFrienshipMessageActivity.class, "दोस्ती 1\nदोस्ती वो है जो हर हाल में साथ दे #Dosti",
                "दोस्ती 7\nहँसी मज़ाक और दोस्तों की टोली #Dosti");
    }

    @Test
    public void jokesShowTid1RowsAndPageOn() throws Exception {
        assertPages(SiteJokesMessageActivity.class, "चुटकुला 1\nटीचर: होमवर्क कहाँ है? छात्र: कुत्ता खा गया",
                "चुटकुला 7\nमास्टर जी: सबसे तेज़ क्या है?");
    }

    /** The first row, then binding the last row of five brings the next page; its second row. */
    private static void assertPages(Class<? extends Activity> screenClass, String firstRow, String seventhRow)
            throws Exception {
        Activity screen = open(screenClass);
        RecyclerView list = screen.findViewById(R.id.recycle);
        waitFor("the first page, on screen", () -> rows(list) == 5 && list.getChildCount() > 0);
        assertEquals(firstRow, text(list.getChildAt(0), R.id.message_textview));
        bind(list, 4);
        waitFor("the next page", () -> rows(list) > 5);
        assertEquals(seventhRow, text(bind(list, 6), R.id.message_textview));
    }
}
