// Replacement for the app's content server, which can't be had here: it serves every endpoint the
// app calls from stubs/content.json and the files of stubs/media, filtering and paging for real.
// It listens on localhost; the JVM's http.proxyHost setting sends the literal images.example URL
// here too (a proxied request carries the whole URL, and only its path is read).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    /** Items per answer of every paged endpoint. */
    public static final int PAGE = 5;
    /** The couplepic feed holds the first this many of the pictures that site_trend_dp pages over. */
    static final int COUPLEPIC_POSTS = 13;
    private static final Path ROOT = Paths.get(System.getProperty("user.dir"), "stubs");
    private static HttpServer server;

    private final JSONObject content;

    private interface Filter {
        boolean test(JSONObject item) throws JSONException;
    }

    ContentServer(JSONObject content) {
        this.content = content;
    }

    /** Starts the server on the content.port setting, once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        ContentServer contentServer = new ContentServer(new JSONObject(
                new String(Files.readAllBytes(ROOT.resolve("content.json")), StandardCharsets.UTF_8)));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                    Integer.getInteger("content.port", 18765)), 50);
        } catch (BindException alreadyServing) {
            // another class loader of this JVM started it
            return;
        }
        server.createContext("/", contentServer::handle);
        server.start();
    }

    /**
     * For tests: while set, every request is taken as unreadable, and endpoints with an "error"
     * field answer {"error":1}.
     */
    public static void readNoRequests(boolean set) {
        System.setProperty("content.unreadable", String.valueOf(set));
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (Boolean.getBoolean("content.log")) {
            System.out.println("content server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path[0].equals("media") && path.length == 2 && !path[1].contains("..")) {
                Path file = ROOT.resolve("media").resolve(path[1]);
                body = Files.readAllBytes(file);
                type = path[1].endsWith(".png") ? "image/png" : "video/mp4";
            } else {
                byte[] request = Boolean.getBoolean("content.unreadable") ? new byte[0] : exchange.getRequestBody().readAllBytes();
                body = answer(path, new String(request, StandardCharsets.UTF_8)).toString()
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException | JSONException notFound) {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to /api/NAME[/ARG...]; IllegalArgumentException for an unknown path. */
    JSONObject answer(String[] path, String request) throws JSONException {
        String name = path.length > 1 ? path[1] : "";
        try {
            switch (name) {
                case "treanding_message":
                case "api_for_live_message":
                    return messages(new JSONObject(request));
                case "site_life_image_api":
                    return images(new JSONObject(request), false);
                case "api_for_images_category_wise":
                    return images(new JSONObject(request), true);
                case "couplepic":
                    return new JSONObject().put("posts", slice(content.getJSONArray("dp"), 0, COUPLEPIC_POSTS));
                case "site_trend_dp":
                    return new JSONObject().put("data", page(content.getJSONArray("dp"), "id",
                            Integer.parseInt(path[2]), item -> true));
                case "api_for_marathi_video": {
                    JSONObject query = new JSONObject(request);
                    int type = query.getInt("type");
                    return ok(page(content.getJSONArray("videos"), "id", query.getInt("id"),
                            video -> video.getInt("type") == type));
                }
                case "api_for_simple_video": {
                    int page = Integer.parseInt(path[2]);
                    return ok(slice(content.getJSONArray("videos"), page * PAGE, (page + 1) * PAGE));
                }
                case "get_hindi_status":
                    return new JSONObject().put("result", texts(Integer.parseInt(path[2]), "message",
                            item -> true));
                case "api_for_latest_jokes":
                    return new JSONObject().put("data", texts(new JSONObject(request).getInt("id"), "m",
                            item -> item.getInt("tid") == 1));
                case "search_message": {
                    // the app sends the last id + 1 where a page number would stand
                    String key = URLDecoder.decode(path[3], StandardCharsets.UTF_8);
                    return new JSONObject().put("data", texts(Integer.parseInt(path[2]), "message",
                            item -> item.getString("text").contains(key)));
                }
                default:
                    throw new IllegalArgumentException(name);
            }
        } catch (JSONException | NumberFormatException unreadable) {
            return new JSONObject().put("error", 1);
        }
    }

    /** {"did","l","tid"}: messages of that tid and language, ids from did on. */
    private JSONObject messages(JSONObject query) throws JSONException {
        int tid = query.getInt("tid");
        String language = query.getString("l");
        JSONArray data = new JSONArray();
        JSONArray found = page(content.getJSONArray("messages"), "id", query.getInt("did"),
                item -> item.getInt("tid") == tid && item.getString("l").equals(language));
        for (int i = 0; i < found.length(); i++) {
            JSONObject item = found.getJSONObject(i);
            data.put(new JSONObject().put("did", item.getInt("id")).put("text_msg", item.getString("text"))
                    .put("da", String.valueOf(item.getLong("da"))));
        }
        return ok(data);
    }

    /** {"messageId","categoryId","language"}: images of that category and language, ids from messageId on. */
    private JSONObject images(JSONObject query, boolean withError) throws JSONException {
        int category = query.getInt("categoryId");
        String language = query.getString("language");
        JSONArray data = new JSONArray();
        JSONArray found = page(content.getJSONArray("images"), "messageId", query.getInt("messageId"),
                item -> item.getInt("categoryId") == category && item.getString("language").equals(language));
        for (int i = 0; i < found.length(); i++) {
            JSONObject item = found.getJSONObject(i);
            data.put(new JSONObject().put("messageId", item.getInt("messageId")).put("url", item.getString("url")));
        }
        return withError ? ok(data) : new JSONObject().put("data", data);
    }

    /** Messages from id on, as {"id", textKey}. */
    private JSONArray texts(int from, String textKey, Filter filter) throws JSONException {
        JSONArray found = page(content.getJSONArray("messages"), "id", from, filter);
        JSONArray data = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            data.put(new JSONObject().put("id", found.getJSONObject(i).getInt("id"))
                    .put(textKey, found.getJSONObject(i).getString("text")));
        }
        return data;
    }

    /** Up to PAGE items that pass the filter, whose idKey is from on, in the file's order. */
    private static JSONArray page(JSONArray items, String idKey, int from, Filter filter) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = 0; i < items.length() && page.length() < PAGE; i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getInt(idKey) >= from && filter.test(item)) {
                page.put(item);
            }
        }
        return page;
    }

    /** The items from index from up to, not including, index to, as far as there are any. */
    private static JSONArray slice(JSONArray items, int from, int to) throws JSONException {
        JSONArray slice = new JSONArray();
        for (int i = from; i < Math.min(to, items.length()); i++) {
            slice.put(items.get(i));
        }
        return slice;
    }

    private static JSONObject ok(JSONArray data) throws JSONException {
        return new JSONObject().put("error", 0).put("data", data);
    }
}
