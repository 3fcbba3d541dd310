/*
 * Exercises the app's adapters, share helper and utility classes one by one, each built with the
 * arguments a screen would pass, against the local content server. Most tests seed a short list,
 * let a bind or a layout pass set off the adapter's next-page request, then check which ids and
 * rows arrived. The id ranges on the class tell which page each seed leads to: a seed ending at id
 * 3 in tid 3 makes the server return ids 4 to 8. All views, intents and toasts go through the one
 * activity held by the test instance. The last tests check small rules: hours since a time, colour
 * codes, backgrounds, shuffling and status parsing.
 */
package com.selrelor.app.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.NativeAdsManager;
import com.selrelor.app.life.adapter.HindiStatusAdapter;
import com.selrelor.app.life.adapter.ImagesAdapter;
import com.selrelor.app.life.adapter.SearchMessageAdapter;
import com.selrelor.app.life.adapter.SiteLoveImagesAdapter;
import com.selrelor.app.life.adapter.SiteMarathiTomaneMessageAdapter;
import com.selrelor.app.life.adapter.SiteMessageAdapter;
import com.selrelor.app.life.adapter.SiteStatusMessageAdapter;
import com.selrelor.app.life.adapter.TextAdapter;
import com.selrelor.app.life.model.HDImage;
import com.selrelor.app.life.model.HindiStatus;
import com.selrelor.app.life.model.Image;
import com.selrelor.app.life.model.Video;
import com.selrelor.app.life.utility.BackgroundUtility;
import com.selrelor.app.life.utility.Colors;
import com.selrelor.app.life.utility.DateUtil;
import com.selrelor.app.life.utility.FileReaderFromResource;
import com.selrelor.app.life.utility.RestServiceExcutor;
import com.selrelor.app.life.utility.ShareTextMessage;
import com.selrelor.app.life.utility.ShuffleJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The parts that callers use, each given what its caller would give,
 * with the content server of stubs/ (message ids by tid: 1-8 tid 3, 28-34 tid 1, 35-41 tid 0,
 * 42-48 tid 16, 49-55 tid 9 in Marathi; image ids: 36-42 category 2, 43-49 category 5 in Marathi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest extends AppTest {
    /**
     * The text the copy and share buttons add after a message; the clipboard and EXTRA_TEXT checks
     * compare against message text plus this string.
     */
    private static final String SUFFIX = "\n\n\n\n \u092f\u0939\u0940 \u0924\u094b \u0939\u0948 \u091c\u093f\u0902\u0926\u0917\u0940 - https://tinyurl.com/y97npv89";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, and
     * intents started in one test never show up in another test's queue of started activities.
     */
    private final Activity activity = open(AppCompatActivity.class);

    @Test
    public void shareTextMessageSendsTextToEachAppOrAChooserAndReportsAMissingApp() {
        // Each pair maps the one-letter code given to ShareTextMessage to the package its
        // ACTION_SEND intent must name; only the first char of the code is passed.
        String[][] targets = {{"W", "com.whatsapp"}, {"F", "com.facebook.katana"}, {"M", "com.facebook.orca"}};
        for (String[] target : targets) {
            new ShareTextMessage(activity, "नमस्ते", target[0].charAt(0)).share();
            assertTextSent(shadowOf(activity).getNextStartedActivity(), target[1], "नमस्ते");
        }
        // A code that matches none of the three, here 'A', names no package: the send intent
        // arrives wrapped in ACTION_CHOOSER, and the inner intent's package is null.
        new ShareTextMessage(activity, "नमस्ते", 'A').share();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTextSent(chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, "नमस्ते");

        // With checkActivities(true), Robolectric refuses an intent that no installed activity
        // resolves, so the 'M' share cannot start and ShareTextMessage must show its not-installed
        // toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ShareTextMessage(activity, "नमस्ते", 'M').share();
        assertEquals("Messenger is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textAdapterPagesOnFromEachSourceAndItsButtonsShare() throws Exception {
        // 8 statuses take 9 rows: the ad row at 5, then statuses 5 to 7
        RecyclerView status = shown(new TextAdapter(activity, statuses(1, 2, 3), 1, ads()));
        // With source 1 the adapter asks for statuses from the id after the last seed, 4; the
        // server sends 4 to 8, and eight statuses plus the ad row make nine rows.
        waitFor("get_hindi_status/4", () -> rows(status) == 9);
        assertEquals("शायरी 6", text(bind(status, 6), R.id.title_textview));
        // The time column is shown in hours, worked out from the time the server sends for that
        // row.
        assertEquals("3 hr", text(bind(status, 6), R.id.time));
        assertEquals("शायरी 8", text(bind(status, 8), R.id.title_textview));

        // Source 4 reads the jokes, ids 28 to 34: seeds 28 to 30, so the request starts at 31 and
        // brings 31 to 34, giving seven statuses plus the ad row, eight rows.
        RecyclerView jokes = shown(new TextAdapter(activity, statuses(28, 29, 30), 4, ads()));
        waitFor("the jokes from id 31", () -> rows(jokes) == 8);
        assertEquals("चुटकुला 7", text(bind(jokes, 7), R.id.title_textview));

        // Source 0 reads tid 0 with did set to the id after the last seed, 38; ids 38 to 41
        // arrive, again eight rows.
        RecyclerView live = shown(new TextAdapter(activity, statuses(35, 36, 37), 0, ads()));
        waitFor("tid 0 from did 38", () -> rows(live) == 8);
        View row = bind(live, 7);
        assertEquals("स्टेटस 7", text(row, R.id.title_textview));

        // The row's copy button puts the shown message plus SUFFIX on the clipboard; the send
        // button that follows must send that same string.
        row.findViewById(R.id.copy).performClick();
        assertEquals("Message Copied", ShadowToast.getTextOfLatestToast());
        assertEquals(text(row, R.id.message_textview) + SUFFIX, clipboard());
        row.findViewById(R.id.facebookMsgButton).performClick();
        assertTextSent(shadowOf(activity).getNextStartedActivity(), "com.facebook.orca", text(row, R.id.message_textview) + SUFFIX);
    }

    @Test
    public void hindiStatusAdapterPagesOnFromEachSourceInAListAndCopies() throws Exception {
        // the last row shown twice before the answer asks once, for the ids after its own
        List<HindiStatus> statuses = statuses(1, 2, 3);
        // The adapter adds fetched rows to the list it was given, which is why ids(statuses) below
        // shows the seeds followed by 4 to 8.
        HindiStatusAdapter status = listed(new HindiStatusAdapter(activity, 0, statuses, 1));
        // Position 2 is the last seeded row; it is bound here and again when the ListView lays
        // out, both before any answer; a count of 8 rather than 13 (3 + 5 + 5) shows a single
        // request went out.
        status.getView(2, null, new ListView(activity));
        waitFor("get_hindi_status/4", () -> status.getCount() == 8);
        // Lets any second request run to its end, so the ids check after it would catch a
        // duplicate page.
        finishTasks();
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), ids(statuses));
        HindiStatusAdapter jokes = listed(new HindiStatusAdapter(activity, 0, statuses(28, 29, 30), 4));
        waitFor("the jokes from id 31", () -> jokes.getCount() == 7);
        assertEquals("चुटकुला 7\nमास्टर जी: सबसे तेज़ क्या है?", jokes.getItem(6).getMessageText());
        HindiStatusAdapter live = listed(new HindiStatusAdapter(activity, 0, statuses(35, 36, 37), 0));
        waitFor("tid 0 from did 38", () -> live.getCount() == 7);
        // Id 41 is the last of the tid 0 range 35 to 41, so the page reached the end of that
        // range.
        assertEquals(41, live.getItem(6).getId());

        // This adapter copies in another form than TextAdapter: the seeded text "row 36", one
        // newline and a space before the tagline.
        View row = live.getView(1, null, new ListView(activity));
        row.findViewById(R.id.copy).performClick();
        assertEquals("Message Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("row 36\n यही तो है जिंदगी - https://tinyurl.com/y97npv89", clipboard());
        row.findViewById(R.id.whatsappButton).performClick();
        // The send button sends exactly what the copy button put on the clipboard.
        assertTextSent(shadowOf(activity).getNextStartedActivity(), "com.whatsapp", clipboard());
    }

    @Test
    public void imagesAdapterPagesOnInItsCategoryAndSharesTheImage() throws Exception {
        // Two category-5 images, ids 43 and 44, whose URLs point at the local server.
        List<Image> images = new ArrayList<>();
        for (int id = 43; id <= 44; id++) {
            images.add(new Image(new JSONObject().put("messageId", id).put("url", "http://localhost:18765/media/red.png?image=" + id)));
        }
        ImagesAdapter adapter = listed(new ImagesAdapter(activity, R.layout.images_single_row, images, 5));
        // Position 1 is the last row; binding it asks for category 5 from id 45, and the server
        // sends 45 to 49, seven images in all.
        adapter.getView(1, null, new ListView(activity));
        waitFor("category 5 from id 45", () -> adapter.getCount() == 7);
        // Any duplicate request would finish here, so the count of 7 that follows proves the page
        // came once.
        finishTasks();
        assertEquals(7, adapter.getCount());
        assertEquals(49, adapter.getItem(6).getId());
        // The URL differs from the seeds' red.png, so each fetched image keeps the URL the server
        // sent.
        assertEquals("http://localhost:18765/media/green.png?image=49", adapter.getItem(6).getUrl());

        // The share is polled for because the intent starts only after the image is written to a
        // file; the checks then require a non-empty file behind EXTRA_STREAM.
        adapter.getView(0, null, new ListView(activity)).findViewById(R.id.img_insta).performClick();
        Intent[] sent = new Intent[1];
        // A lambda may only capture effectively final locals, so the intent comes out through a
        // one-element array.
        waitFor("the share", () -> (sent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.instagram.android", sent[0].getPackage());
        assertEquals("image/*", sent[0].getType());
        assertTrue(new java.io.File(((android.net.Uri) sent[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void searchMessageAdapterPagesOnWithItsKey() throws Exception {
        List<HindiStatus> found = statuses(21);
        // Counted before the adapter exists, so the check at the end sees only the threads this
        // adapter's requests add.
        long volleyThreads = volleyThreads();
        // the key goes as one path segment, its "#" encoded
        RecyclerView list = shown(new SearchMessageAdapter(activity, found, "#Dosti", ads()));
        // The server sends 22 to 26 for the key; with seed 21 that is six statuses, and with the
        // ad row seven rows.
        waitFor("search_message/22/%23Dosti", () -> rows(list) == 7);
        assertEquals(Arrays.asList(21, 22, 23, 24, 25, 26), ids(found));
        assertTrue(text(bind(list, 6), R.id.message_textview).startsWith("दोस्ती 6"));
        // the next page, asked twice while it comes, comes once and through the same queue
        bind(list, 6);
        bind(list, 6);
        waitFor("search_message/27/%23Dosti", () -> found.size() > 6);
        // Running the main looper on for 300 ms gives a duplicate answer time to arrive, so the
        // ids check after it would catch one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(Arrays.asList(21, 22, 23, 24, 25, 26, 27), ids(found));
        // A second request queue would add another VOLLEY_THREADS_PER_QUEUE threads; exactly one
        // queue's worth means both pages shared it.
        assertEquals(volleyThreads + VOLLEY_THREADS_PER_QUEUE, volleyThreads());
    }

    @Test
    public void siteMessageAdaptersPageOnWithTheirTidAndLanguage() throws Exception {
        // each last status is bound here and again as the list lays out, and asks once
        List<HindiStatus> messages = statuses(35, 36);
        // SiteMessageAdapter reads tid 0: seeds 35 and 36, a request from did 37, and 37 to 41
        // back, seven statuses.
        RecyclerView list = shown(new SiteMessageAdapter(activity, messages, ads()));
        bind(list, 1);
        waitFor("tid 0 from did 37", () -> messages.size() >= 7);
        finishTasks();
        assertEquals(Arrays.asList(35, 36, 37, 38, 39, 40, 41), ids(messages));
        assertEquals("स्टेटस 6", text(bind(list, 6), R.id.title_textview));

        // six statuses: the last one sits behind the ad row, at 6, and still asks for the next
        List<HindiStatus> status = statuses(42, 43, 44, 45, 46, 47);
        // Six seeds put the ad row at 5 and the last status, id 47, at row 6; binding row 6 must
        // still ask from did 48.
        list = shown(new SiteStatusMessageAdapter(activity, status, ads()));
        bind(list, 6);
        waitFor("tid 16 from did 48", () -> status.size() >= 7);
        finishTasks();
        assertEquals(Arrays.asList(42, 43, 44, 45, 46, 47, 48), ids(status));

        List<HindiStatus> marathi = statuses(49, 50);
        // Tid 9 in Marathi: seeds 49 and 50, a request from did 51, ids 51 to 55 back, so seven
        // statuses and the ad row give eight rows.
        list = shown(new SiteMarathiTomaneMessageAdapter(activity, marathi, ads()));
        bind(list, 1);
        waitFor("tid 9 in Marathi from did 51", () -> marathi.size() >= 7);
        finishTasks();
        assertEquals(8, rows(list));
        assertEquals("तू माझा 6", text(bind(list, 6), R.id.title_textview));
        assertEquals("तू माझा 7", text(bind(list, 7), R.id.title_textview));
    }

    @Test
    public void siteLoveImagesAdapterPagesOnInCategory2() throws Exception {
        // A mutable ArrayList, because the adapter adds the fetched images to this list; the
        // fixed-size list from Arrays.asList alone would throw on add.
        List<HDImage> images = new ArrayList<>(Arrays.asList(new HDImage(36, "http://localhost:18765/media/red.png?image=36"),
                new HDImage(37, "http://localhost:18765/media/green.png?image=37")));
        RecyclerView grid = shown(new SiteLoveImagesAdapter(activity, images, ads()));
        bind(grid, 1);
        // Seven images plus the ad row make eight rows; the ad at 5 moves images 41 and 42 to rows
        // 6 and 7.
        waitFor("category 2 from id 38", () -> rows(grid) >= 8);
        finishTasks();
        assertEquals(7, images.size());
        assertEquals("http://localhost:18765/media/green.png?image=41", imageUrl(activity, bind(grid, 6)));
        assertEquals("http://localhost:18765/media/blue.png?image=42", imageUrl(activity, bind(grid, 7)));
    }

    @Test
    public void restServiceExcutorReadsTheFeedIntoItsStatusList() throws Exception {
        RestServiceExcutor excutor = new RestServiceExcutor();
        // execute runs the search URL away from the test thread, so the status list is polled
        // until the five results are in.
        excutor.execute(new String[]{"http://localhost:18765/api/search_message/1/शायरी"});
        waitFor("the statuses", () -> excutor.getStatusList().size() == 5);
        assertEquals("शायरी 5\nख़्वाबों में तेरा आना जाना", excutor.getStatusList().get(4).getMessageText());
    }

    @Test
    public void fileReaderListsTheVideosOfEachRawResource() {
        // Category 2 reads three videos from its raw resource; an unknown category, 99, gets the
        // list that starts at video 1, and category 6 the one that starts at video 16.
        List<Video> love = new FileReaderFromResource().getVideoLocalData(activity, 2);
        assertEquals(3, love.size());
        assertEquals("http://localhost:18765/media/clip.mp4?video=4", love.get(0).getVideoUrl());
        assertEquals("http://localhost:18765/media/red.png?thumb=4", love.get(0).getImageUrl());
        List<Video> unknown = new FileReaderFromResource().getVideoLocalData(activity, 99);
        assertEquals("http://localhost:18765/media/clip.mp4?video=1", unknown.get(0).getVideoUrl());
        assertEquals("http://localhost:18765/media/clip.mp4?video=16",
                new FileReaderFromResource().getVideoLocalData(activity, 6).get(0).getVideoUrl());
    }

    @Test
    public void rules() throws Exception {
        long now = System.currentTimeMillis();
        // Results are whole hours since the given time, rounded down, never below 1: 90 minutes
        // gives 1, five hours and a second give 5, now gives 1. Text that is not a number throws
        // while it is parsed.
        assertEquals("1", DateUtil.getDays(String.valueOf(now - 90 * 60_000)));
        assertEquals("5", DateUtil.getDays(String.valueOf(now - 5 * 3_600_000 - 1000)));
        assertEquals("1", DateUtil.getDays(String.valueOf(now)));
        assertThrows(NumberFormatException.class, () -> DateUtil.getDays("abc"));

        // Codes 1 to 23 are valid; 0 and 24 fall outside the table and throw.
        assertEquals("#000000", Colors.getColorCode(1));
        assertEquals("#FAFAD2", Colors.getColorCode(23));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Colors.getColorCode(0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Colors.getColorCode(24));

        Set<Integer> backgrounds = new HashSet<>();
        // 200 draws from five backgrounds miss one of them with odds of about 5 × 0.8^200, near
        // 2e-19, so the set must hold exactly those five.
        for (int i = 0; i < 200; i++) {
            backgrounds.add(BackgroundUtility.getBGColor());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.bg_shadow_textview_01, R.drawable.bg_shadow_textview_02,
                R.drawable.bg_shadow_textview_03, R.drawable.bg_shadow_textview_04, R.drawable.bg_shadow_textview_05)), backgrounds);

        JSONArray array = new JSONArray(Arrays.asList(1, 2, 3, 4, 5, 6));
        JSONArray shuffled = ShuffleJson.shuffleJsonArray(array);
        // The array is shuffled in place and returned; the set check then proves no item was lost
        // or added.
        assertTrue(shuffled == array);
        Set<Object> items = new HashSet<>();
        for (int i = 0; i < shuffled.length(); i++) {
            items.add(shuffled.get(i));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6)), items);

        // A status built from JSON keeps id and message and takes time "1" when the JSON has none;
        // JSON without a message throws JSONException.
        HindiStatus status = new HindiStatus(new JSONObject("{\"id\":7,\"message\":\"a\\nb\"}"));
        assertEquals(Arrays.asList(7, "a\nb", "1"), Arrays.asList(status.getId(), status.getMessageText(), status.getTime()));
        assertThrows(JSONException.class, () -> new HindiStatus(new JSONObject("{\"id\":7}")));
    }

    /**
     * The RecyclerView becomes the activity's content so that it lays out and binds rows; without
     * a layout manager it would lay out nothing.
     */
    private RecyclerView shown(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        return list;
    }

    /** A ListView shows the adapter; its rows bind as it lays out. */
    private <T extends BaseAdapter> T listed(T adapter) {
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(adapter);
        return adapter;
    }

    /**
     * Asks for 5 ads under the placement id "placement"; the adapters get this manager for their
     * ad rows.
     */
    private NativeAdsManager ads() {
        return new NativeAdsManager(activity, "placement", 5);
    }

    /**
     * Each seed gets the text "row <id>", the text the copy check for row 36 expects.
     */
    private static List<HindiStatus> statuses(int... ids) {
        List<HindiStatus> list = new ArrayList<>();
        for (int id : ids) {
            list.add(new HindiStatus(id, "row " + id));
        }
        return list;
    }

    private static List<Integer> ids(List<HindiStatus> statuses) {
        List<Integer> ids = new ArrayList<>();
        for (HindiStatus status : statuses) {
            ids.add(status.getId());
        }
        return ids;
    }

    /**
     * Reads the first item of the primary clip, where the copy buttons put their text.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * A null packageName is the case of an intent inside a chooser, which names no app.
     */
    private static void assertTextSent(Intent intent, String packageName, String text) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(packageName, intent.getPackage());
        assertEquals(text, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
