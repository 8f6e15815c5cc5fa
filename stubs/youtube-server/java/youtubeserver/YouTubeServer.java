// Stand-in for the YouTube Data API server, which this machine cannot reach: a small working
// replacement that runs on 127.0.0.1 and does the calls the app makes (search, playlists
// list/insert/delete, playlistItems list/insert/delete, thumbnails); see README. Its videos and the
// playlists it starts with come from youtube-catalog.json; its state lives in memory while it runs.
// A request names its account with the sign-in stand-in's bearer token "account|scope ...".
package youtubeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class YouTubeServer {
    private static final String API = "/youtube/v3/";
    private static final List<String> WRITE_SCOPES = Arrays.asList(
            "https://www.googleapis.com/auth/youtube", "https://www.googleapis.com/auth/youtube.force-ssl");

    private final HttpServer server;
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, Playlist> playlists = new LinkedHashMap<>();
    private final byte[] thumbnail;
    private int lastId;

    private static class Playlist {
        String id, owner, title, privacy;
        final Map<String, String> items = new LinkedHashMap<>(); // playlist item id -> video id
    }

    private static class ApiError extends Exception {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    public YouTubeServer() throws IOException {
        try (InputStream in = YouTubeServer.class.getResourceAsStream("/youtube-catalog.json");
             InputStream image = YouTubeServer.class.getResourceAsStream("/thumbnail.jpg")) {
            JsonObject catalog = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement video : catalog.getAsJsonArray("videos")) {
                videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
            }
            for (JsonElement element : catalog.getAsJsonArray("playlists")) {
                JsonObject seed = element.getAsJsonObject();
                Playlist playlist = newPlaylist(seed.get("owner").getAsString(), seed.get("title").getAsString(), "private");
                for (JsonElement video : seed.getAsJsonArray("videos")) {
                    playlist.items.put(newId("PLI"), video.getAsString());
                }
            }
            thumbnail = image.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to give the app's YouTube clients. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/thumbnails/")) {
                send(exchange, 200, "image/jpeg", thumbnail);
                return;
            }
            if (!path.startsWith(API)) {
                throw new ApiError(404, "notFound", "Not Found");
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] token = token(exchange);
            String method = exchange.getRequestMethod();
            JsonObject answer;
            switch (method + " " + path.substring(API.length())) {
                case "GET search":
                    if (token == null && query.getOrDefault("key", "").isEmpty()) {
                        throw new ApiError(403, "forbidden", "The request is missing a valid API key.");
                    }
                    answer = search(query);
                    break;
                case "GET playlists":
                    answer = listPlaylists(account(token), query);
                    break;
                case "POST playlists":
                    answer = insertPlaylist(writer(token), body(exchange), query.get("part"));
                    break;
                case "GET playlistItems":
                    // Only playlistId filters items here; the API also accepts id.
                    answer = listItems(owned(account(token), query.get("playlistId")), query);
                    break;
                case "POST playlistItems":
                    answer = insertItem(writer(token), body(exchange));
                    break;
                case "DELETE playlists":
                    playlists.remove(owned(writer(token), query.get("id")).id);
                    answer = null;
                    break;
                case "DELETE playlistItems":
                    deleteItem(writer(token), query.get("id"));
                    answer = null;
                    break;
                default:
                    throw new ApiError(404, "notFound", "Not Found");
            }
            if (answer == null) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject detail = new JsonObject();
            detail.addProperty("reason", e.reason);
            detail.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(detail);
            error.add("errors", errors);
            JsonObject body = new JsonObject();
            body.add("error", error);
            send(exchange, e.code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject search(Map<String, String> query) {
        // Matching here is literal: every query word must appear in the title or channel title,
        // and an empty or blank q splits to one empty word that matches every video. The API ranks
        // by relevance instead.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray items = new JsonArray();
        for (JsonObject video : videos.values()) {
            String text = (video.get("title").getAsString() + " " + video.get("channelTitle").getAsString()).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                matches &= text.contains(word);
            }
            if (matches && items.size() < max(query)) {
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.addProperty("videoId", video.get("id").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                item.add("id", id);
                item.add("snippet", videoSnippet(video.get("id").getAsString()));
                items.add(item);
            }
        }
        return list("youtube#searchListResponse", items);
    }

    private JsonObject listPlaylists(String account, Map<String, String> query) throws ApiError {
        // Only mine=true is served; the API also filters by id or channelId, which get this 400
        // here as if no filter were sent.
        if (!"true".equals(query.get("mine"))) {
            throw new ApiError(400, "missingRequiredParameter", "No filter selected. Expected one of: mine, id, channelId");
        }
        JsonArray items = new JsonArray();
        for (Playlist playlist : playlists.values()) {
            if (playlist.owner.equals(account) && items.size() < max(query)) {
                items.add(playlistJson(playlist, query.get("part")));
            }
        }
        return list("youtube#playlistListResponse", items);
    }

    private JsonObject insertPlaylist(String account, JsonObject body, String part) throws ApiError {
        JsonObject snippet = body.getAsJsonObject("snippet");
        if (snippet == null || !snippet.has("title") || snippet.get("title").getAsString().trim().isEmpty()) {
            throw new ApiError(400, "playlistTitleRequired", "The playlist title is required.");
        }
        JsonObject status = body.getAsJsonObject("status");
        String privacy = status != null && status.has("privacyStatus") ? status.get("privacyStatus").getAsString() : "public";
        return playlistJson(newPlaylist(account, snippet.get("title").getAsString(), privacy), part);
    }

    private JsonObject listItems(Playlist playlist, Map<String, String> query) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> entry : playlist.items.entrySet()) {
            if (items.size() < max(query)) {
                items.add(itemJson(playlist, entry.getKey(), entry.getValue()));
            }
        }
        return list("youtube#playlistItemListResponse", items);
    }

    private JsonObject insertItem(String account, JsonObject body) throws ApiError {
        JsonObject snippet = body.getAsJsonObject("snippet");
        Playlist playlist = owned(account, snippet == null || !snippet.has("playlistId") ? null : snippet.get("playlistId").getAsString());
        JsonObject resource = snippet.getAsJsonObject("resourceId");
        String videoId = resource == null || !resource.has("videoId") ? null : resource.get("videoId").getAsString();
        if (!videos.containsKey(videoId)) {
            throw new ApiError(404, "videoNotFound", "Video not found.");
        }
        String itemId = newId("PLI");
        playlist.items.put(itemId, videoId);
        return itemJson(playlist, itemId, videoId);
    }

    private void deleteItem(String account, String itemId) throws ApiError {
        for (Playlist playlist : playlists.values()) {
            if (playlist.owner.equals(account) && playlist.items.remove(itemId) != null) {
                return;
            }
        }
        throw new ApiError(404, "playlistItemNotFound", "Playlist item not found.");
    }

    /**
     * Any playlist of another account gives 404 here, public or not; the API lets others list a
     * public playlist's items.
     */
    private Playlist owned(String account, String playlistId) throws ApiError {
        Playlist playlist = playlistId == null ? null : playlists.get(playlistId);
        // Another account's private playlist is answered as if it did not exist.
        if (playlist == null || !playlist.owner.equals(account)) {
            throw new ApiError(404, "playlistNotFound", "Playlist not found.");
        }
        return playlist;
    }

    private Playlist newPlaylist(String owner, String title, String privacy) {
        Playlist playlist = new Playlist();
        playlist.id = newId("PL");
        playlist.owner = owner;
        playlist.title = title;
        playlist.privacy = privacy;
        playlists.put(playlist.id, playlist);
        return playlist;
    }

    private String newId(String prefix) {
        return prefix + String.format(Locale.ROOT, "%06d", ++lastId);
    }

    private JsonObject playlistJson(Playlist playlist, String part) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "youtube#playlist");
        json.addProperty("id", playlist.id);
        String parts = part == null ? "" : part;
        if (parts.contains("snippet")) {
            Iterator<String> first = playlist.items.values().iterator();
            // The playlist snippet holds only title and thumbnails; the API's also has
            // description, channelId and publishedAt.
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", playlist.title);
            snippet.add("thumbnails", thumbnails(first.hasNext() ? first.next() : "default"));
            json.add("snippet", snippet);
        }
        if (parts.contains("status")) {
            JsonObject status = new JsonObject();
            status.addProperty("privacyStatus", playlist.privacy);
            json.add("status", status);
        }
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("itemCount", playlist.items.size());
            json.add("contentDetails", details);
        }
        return json;
    }

    /**
     * Item snippets lack the API's position field, which gives an item's place in its playlist.
     */
    private JsonObject itemJson(Playlist playlist, String itemId, String videoId) {
        JsonObject snippet = videoSnippet(videoId);
        snippet.addProperty("playlistId", playlist.id);
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", "youtube#video");
        resource.addProperty("videoId", videoId);
        snippet.add("resourceId", resource);
        JsonObject details = new JsonObject();
        details.addProperty("videoId", videoId);
        JsonObject json = new JsonObject();
        json.addProperty("kind", "youtube#playlistItem");
        json.addProperty("id", itemId);
        json.add("snippet", snippet);
        json.add("contentDetails", details);
        return json;
    }

    private JsonObject videoSnippet(String videoId) {
        JsonObject video = videos.get(videoId);
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", video.get("title").getAsString());
        snippet.addProperty("channelTitle", video.get("channelTitle").getAsString());
        snippet.add("thumbnails", thumbnails(videoId));
        return snippet;
    }

    /**
     * Only a medium size is given, and every thumbnail URL, whatever the video, serves the same
     * image; the API gives default, medium and high sizes per video.
     */
    private JsonObject thumbnails(String videoId) {
        JsonObject medium = new JsonObject();
        medium.addProperty("url", rootUrl() + "thumbnails/" + videoId + "/mqdefault.jpg");
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("medium", medium);
        return thumbnails;
    }

    /**
     * Responses carry only kind and items, with no pageInfo or nextPageToken, so anything past
     * maxResults is never returned; the API pages through it.
     */
    private static JsonObject list(String kind, JsonArray items) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", kind);
        json.add("items", items);
        return json;
    }

    /**
     * Defaults to 5 as the API does, but with no upper bound; the API accepts at most 50.
     */
    private static int max(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("maxResults", "5"));
    }

    /** The bearer token's account and scopes, or null when the request has none. */
    private static String[] token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ") || !header.contains("|")) {
            return null;
        }
        return header.substring("Bearer ".length()).split("\\|", 2);
    }

    private static String account(String[] token) throws ApiError {
        if (token == null) {
            throw new ApiError(401, "required", "Login Required.");
        }
        return token[0];
    }

    private static String writer(String[] token) throws ApiError {
        String account = account(token);
        for (String scope : token[1].split(" ")) {
            if (WRITE_SCOPES.contains(scope)) {
                return account;
            }
        }
        throw new ApiError(403, "insufficientPermissions", "Request had insufficient authentication scopes.");
    }

    private static JsonObject body(HttpExchange exchange) throws IOException, ApiError {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        JsonElement body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (!body.isJsonObject()) {
            throw new ApiError(400, "parseError", "Parse Error");
        }
        return body.getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
