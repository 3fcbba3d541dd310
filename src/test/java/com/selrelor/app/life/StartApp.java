/*
 * Runs the app by hand rather than checking it: builds SplashScreen, follows the intent it starts
 * into MainActivity and prints the menu. When the "screen" property matches an entry, ignoring
 * case, it clicks that entry, builds whatever activity the click starts, waits for the screen to
 * fill, prints every visible text and writes a PNG of the window. With no match it prints a hint
 * and returns without failing.
 */
package com.selrelor.app.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.app.life.activity.MainActivity;
import com.selrelor.app.life.activity.SplashScreen;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): runs the app in its host, Robolectric, with the content server.
 * It launches SplashScreen and prints the menu; with -Dscreen=TITLE it taps that entry, waits for
 * the screen to load, prints what it shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        // Set before any activity is built, so anything reading it during startup already sees it.
        System.setProperty("content.log", "true");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Building from the intent the splash started keeps whatever extras it put there.
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        ListView menu = main.findViewById(R.id.menu_list);
        String screen = System.getProperty("screen", "");
        int chosen = -1;
        System.out.println("== " + main.getTitle());
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("  " + menu.getItemAtPosition(i));
            // If several entries match, the last one wins.
            if (screen.equalsIgnoreCase(menu.getItemAtPosition(i).toString())) {
                chosen = i;
            }
        }
        if (chosen < 0) {
            System.out.println(screen.isEmpty() ? "(name an entry with -Dscreen=...)" : "no entry " + screen);
            return;
        }
        shadowOf(menu).performItemClick(chosen);
        Intent next = shadowOf(main).getNextStartedActivity();
        // If the click starts no activity, the menu screen itself is printed.
        Activity shown = next == null ? main
                : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Ready means a toast, a RecyclerView with rows, or ExoPlayerActivity, whose screen fits
        // neither test.
        waitFor("the screen to load", () -> ShadowToast.getLatestToast() != null || rows(shown.getWindow().getDecorView()) > 0
                || next != null && next.getComponent().getClassName().endsWith("ExoPlayerActivity"));
        long settle = System.currentTimeMillis() + 2000;
        // Used as a two-second pause, giving images time to load before the print and the
        // screenshot.
        waitFor("images", () -> System.currentTimeMillis() > settle);
        System.out.println("== " + screen + " (" + shown.getClass().getSimpleName() + ")");
        print(shown.getWindow().getDecorView(), "  ");
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = shown.getWindow().getDecorView();
        // Drawn at the decor view's size; the NATIVE graphics mode on the class is what makes the
        // bitmap hold real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Runs of non-word characters become one underscore, so "Hindi Status" is saved as
        // target/screen-Hindi_Status.png.
        String file = "target/screen-" + screen.replaceAll("\\W+", "_") + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /**
     * A RecyclerView counts its children; other groups add up the counts of their children, and a
     * plain view counts 0.
     */
    private static int rows(View view) {
        if (view instanceof RecyclerView) {
            return ((RecyclerView) view).getChildCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows += rows(((ViewGroup) view).getChildAt(i));
            }
        }
        return rows;
    }

    /** Prints the text of each shown TextView, and marks each row of a list. */
    private static void print(View view, String indent) {
        // A hidden or gone view is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and empty texts are left out; newlines print as " / " so each text stays on one
        // line.
        if (view instanceof TextView && !(view instanceof android.widget.Button)
                && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child of a RecyclerView gets a "row n" line counting from 1, and its texts
                // are indented beneath it.
                if (view instanceof RecyclerView) {
                    System.out.println(indent + "row " + (i + 1));
                }
                print(group.getChildAt(i), view instanceof RecyclerView ? indent + "  " : indent);
            }
        }
    }
}
