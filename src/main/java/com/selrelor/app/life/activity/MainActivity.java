/*
 * Shows a list of menu titles from a string resource and opens the screen for the tapped position.
 * Positions below SCREENS.length start the activity at that index. The position equal to
 * SCREENS.length swaps VideoFragment into the container on the back stack. Any later position
 * plays the default video URL. A back-stack listener shows the list only while no fragment entry
 * is stacked.
 */
package com.selrelor.app.life.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.selrelor.app.life.R;
import com.selrelor.app.life.fragment.VideoFragment;
import com.selrelor.app.life.utility.VideoPlayerConfig;

/**
 * The main menu: the screens by title, in the order of R.array.menu_titles. Tapping one opens it;
 * "Marathi video" shows VideoFragment in place of the list.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Indexed by list position: entry i must match the i-th title of R.array.menu_titles, so
     * reordering one without the other opens the wrong screen.
     */
    private static final Class<?>[] SCREENS = {
            SiteShayariMessageActivity.class,
            SiteJivaniMessageActivity.class,
            SiteFrienshipMessageActivity.class,
            SiteJokesMessageActivity.class,
            SiteLifeImagesActivity.class,
            SiteSadImagesActivity.class,
            SiteBollywoodImagesActivity.class,
            SiteJokesImagesActivity.class,
            SiteStatusImagesActivity.class,
            SitePopularDpActivity.class,
    };
    /**
     * The first position past the activities, e.g. 10 with ten screens; positions after it fall to
     * the player branch.
     */
    private static final int MARATHI_VIDEO = SCREENS.length;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView listView = findViewById(R.id.menu_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.menu_titles)));
        listView.setOnItemClickListener((parent, view, position, id) -> open(position));
        // Hides the list while any entry sits on the back stack, so VideoFragment is not drawn
        // under the menu; popping back to zero entries shows the list again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> listView.setVisibility(
                getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
    }

    private void open(int position) {
        if (position < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[position]));
        } else if (position == MARATHI_VIDEO) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new VideoFragment())
                    .addToBackStack(null)
                    .commit();
        } else {
            // Any position beyond MARATHI_VIDEO, e.g. 11 with ten screens, lands here.
            startActivity(ExoPlayerActivity.getStartIntent(this, VideoPlayerConfig.DEFAULT_VIDEO_URL));
        }
    }
}
