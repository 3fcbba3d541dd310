/*
 * Checks the app's start-up under Robolectric: the splash screen must start MainActivity, whose
 * menu list holds one row per menu_titles entry. Clicking each row must do one of two things. The
 * "Marathi video" row must swap VideoFragment into the container and hide the list; every other
 * row must start an activity that opens without finishing. Three rows are then pinned to their
 * target classes.
 */
package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrelor.app.life.activity.ExoPlayerActivity;
import com.selrelor.app.life.activity.MainActivity;
import com.selrelor.app.life.activity.SiteShayariMessageActivity;
import com.selrelor.app.life.activity.SitePopularDpActivity;
import com.selrelor.app.life.activity.SplashScreen;
import com.selrelor.app.life.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** The start, as a user sees it: the splash opens the menu, and each entry opens its screen. */
    @Test
    public void splashOpensTheMenuAndEveryEntryOpensItsScreen() throws Exception {
        SplashScreen splash = open(SplashScreen.class);
        assertNotNull(SplashScreen.AD_SHOW_TIME);
        // getNextStartedActivity takes the intent off the shadow's queue of started activities, so
        // each later call sees only what was started since; it gives null when nothing was
        // started.
        Intent menuIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menuIntent.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, menuIntent);
        ListView list = main.findViewById(R.id.menu_list);
        String[] titles = main.getResources().getStringArray(R.array.menu_titles);
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            shadowOf(list).performItemClick(i);
            if ("Marathi video".equals(titles[i])) {
                // The fragment transaction runs through the main looper, so idling it lets the
                // transaction commit before the container is looked up.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
                assertEquals(VideoFragment.class, main.getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container).getClass());
                assertEquals(View.GONE, list.getVisibility());
                continue;
            }
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertNotNull(titles[i], screen);
            // asSubclass fails for a target that is not an Activity, and the cast fails for one
            // that is not an AppCompatActivity.
            AppCompatActivity opened = (AppCompatActivity) open(
                    Class.forName(screen.getComponent().getClassName()).asSubclass(android.app.Activity.class), screen);
            assertFalse(titles[i], opened.isFinishing());
        }
        assertEquals(SiteShayariMessageActivity.class.getName(), menuTarget(main, list, 0));
        assertEquals(SitePopularDpActivity.class.getName(), menuTarget(main, list, 9));
        assertEquals(ExoPlayerActivity.class.getName(), menuTarget(main, list, titles.length - 1));
    }

    /**
     * Clicks the row and returns the class name of the activity it started; with nothing started,
     * getNextStartedActivity gives null and this throws NullPointerException.
     */
    private static String menuTarget(MainActivity main, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
