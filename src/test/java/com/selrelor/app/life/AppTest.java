package com.selrelor.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.PicassoProvider;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Starts the content server of stubs/ and Picasso, and waits for the app's background work. */
public abstract class AppTest {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static final List<CountDownLatch> HELD = new ArrayList<>();
    /** Volley's default number of network threads in a request queue. */
    public static final int VOLLEY_THREADS_PER_QUEUE = 4;

    @Before
    public void startContentServer() throws Exception {
        ContentServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void readRequestsAgain() {
        ContentServer.readNoRequests(false);
    }

    /**
     * Destroys every activity the test opened, which takes its window away: an answer that comes
     * after the test then finds no window to lay out.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            screen.close();
        }
        OPENED.clear();
        // a test that ends early lets the tasks it held run, so the next test's tasks can
        for (CountDownLatch hold : HELD) {
            hold.countDown();
        }
        HELD.clear();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** Opens the activity with the intent, as it is started; it is closed when the test ends. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /**
     * Opens each screen while the server reads no request: each says so, once, and ends its
     * progress bar. The server then reads requests again.
     */
    @SafeVarargs
    public static List<Activity> failedFirstLoads(Class<? extends Activity>... screens) throws InterruptedException {
        ContentServer.readNoRequests(true);
        ShadowToast.reset();
        List<Activity> opened = new ArrayList<>();
        for (Class<? extends Activity> screen : screens) {
            opened.add(open(screen));
        }
        waitFor("a failure toast from each", () -> ShadowToast.shownToastCount() == screens.length);
        assertTrue(ShadowToast.showedToast("something went wrong"));
        for (Activity screen : opened) {
            assertEquals(screen.getLocalClassName(), View.GONE, screen.findViewById(R.id.progrss).getVisibility());
        }
        ContentServer.readNoRequests(false);
        return opened;
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Binds the row at position, as scrolling to it does, and returns its view. */
    @SuppressWarnings("unchecked")
    public static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh: shows the spinner and runs the listener the screen set on its layout. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Runs the main looper until every AsyncTask started so far has delivered its result: they run
     * one after another, so a task started now delivers after them.
     */
    public static void finishTasks() throws InterruptedException {
        boolean[] done = new boolean[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                done[0] = true;
            }
        }.execute();
        waitFor("the tasks started before", () -> done[0]);
    }

    /** Holds back every AsyncTask started from now on, until the latch is counted down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        HELD.add(hold);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        return hold;
    }

    /** Runs the looper for half a second, in which the open screens ask the server no more. */
    public static void assertNoMoreRequests() throws InterruptedException {
        finishTasks();
        int asked = ShadowLog.getLogsForTag("result").size();
        long end = System.currentTimeMillis() + 500;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
        finishTasks();
        assertEquals("requests after the last page", asked, ShadowLog.getLogsForTag("result").size());
    }

    /**
     * The Volley network threads running now: each request queue starts its own
     * VOLLEY_THREADS_PER_QUEUE.
     */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** Taps the row's image, which opens FullImageActivity, and returns the URL handed to it. */
    public static String imageUrl(Activity screen, View row) {
        row.findViewById(R.id.feedImage).performClick();
        return shadowOf(screen).getNextStartedActivity().getStringExtra("image");
    }

    /**
     * Waits for the next activity that was started, and returns its intent. Garbage is collected
     * while it waits, so work that only a weak reference keeps (Picasso's Targets) is lost here.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> {
            System.gc();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
