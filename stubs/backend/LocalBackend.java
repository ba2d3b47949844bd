/*
 * Local replacement for the app's backends, which can't be had here: one small HTTP server on a
 * free loopback port, started by the start launcher and by the tests.
 * - Sign-in: a plain stand-in for the OAuth server as AppAuth uses it (authorization-code flow).
 *   GET /o/authorize/ redirects back to redirect_uri with a new code (the user is named by the
 *   login_hint parameter, pilot@example.com when there is none); POST /o/token/ exchanges that code
 *   for an access token.
 * - API (real work): GET api/user/me returns the user the bearer token belongs to; POST forms/submit
 *   stores that user's survey; GET forms/status says completed exactly when that user has submitted.
 * - Ads: a plain stand-in for an ad service: GET ads and GET ads/{id}/image serve ads.json and the
 *   images beside it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalBackend {

    public static final String DEFAULT_EMAIL = "pilot@example.com";

    private final HttpServer server;
    private final Path adsFolder;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonElement> surveys = new HashMap<>();

    public LocalBackend(Path adsFolder, int port) throws IOException {
        this.adsFolder = adsFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free port and points the app's settings at it. PilotClient and
     * SurveyClient read their setting once, so a later server in the same run takes the port of
     * the one before it.
     */
    public static LocalBackend start() throws IOException {
        String previous = System.getProperty("pilot.ads.url");
        int port = previous == null ? 0 : Math.max(URI.create(previous).getPort(), 0);
        LocalBackend backend;
        try {
            backend = new LocalBackend(Paths.get("stubs", "backend"), port);
        } catch (BindException e) {
            backend = new LocalBackend(Paths.get("stubs", "backend"), 0);
        }
        backend.server.start();
        System.setProperty("pilot.ads.url", backend.url());
        System.setProperty("pilot.web.url", backend.url());
        System.setProperty("pilot.auth.url", backend.url() + "o/");
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The survey stored for the user with this email, or null. */
    public synchronized JsonElement surveyOf(String email) {
        return surveys.get(email);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.equals("/o/authorize/")) {
                authorize(exchange);
            } else if (path.equals("/o/token/") && method.equals("POST")) {
                token(exchange);
            } else if (path.startsWith("/ads")) {
                ads(exchange, path);
            } else {
                JsonObject user = userOf(exchange);
                if (user == null) {
                    send(exchange, 401, "{\"detail\":\"not signed in\"}");
                } else if (path.equals("/api/user/me")) {
                    send(exchange, 200, user.toString());
                } else if (path.equals("/forms/status")) {
                    boolean completed = surveys.containsKey(user.get("email").getAsString());
                    send(exchange, 200, "{\"completed\":" + completed + "}");
                } else if (path.equals("/forms/submit") && method.equals("POST")) {
                    surveys.put(user.get("email").getAsString(), JsonParser.parseReader(body(exchange)));
                    send(exchange, 200, "{\"status\":\"stored\"}");
                } else {
                    send(exchange, 404, "{}");
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String email = query.getOrDefault("login_hint", DEFAULT_EMAIL);
        if (!users.containsKey(email)) {
            JsonObject user = new JsonObject();
            user.addProperty("id", users.size() + 1);
            user.addProperty("key", UUID.randomUUID().toString());
            user.addProperty("email", email);
            user.addProperty("name", email.substring(0, email.indexOf('@')));
            users.put(email, user);
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, email);
        String location = query.get("redirect_uri") + "?code=" + code;
        if (query.containsKey("state")) {
            location += "&state=" + query.get("state");
        }
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // In this stub the code alone is matched; grant_type, client, redirect_uri and any PKCE
        // verifier in the form are ignored. An OAuth server checks them.
        String email = codes.remove(form.get("code"));
        if (email == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, email);
        JsonObject response = new JsonObject();
        response.addProperty("access_token", accessToken);
        response.addProperty("token_type", "Bearer");
        response.addProperty("expires_in", 36000);
        send(exchange, 200, response.toString());
    }

    private void ads(HttpExchange exchange, String path) throws IOException {
        JsonArray ads = new Gson().fromJson(Files.readString(adsFolder.resolve("ads.json")), JsonArray.class);
        if (path.equals("/ads")) {
            send(exchange, 200, ads.toString());
            return;
        }
        for (JsonElement ad : ads) {
            String id = ad.getAsJsonObject().get("id").getAsString();
            if (path.equals("/ads/" + id + "/image")) {
                byte[] image = Files.readAllBytes(adsFolder.resolve("ad-" + id + ".png"));
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                return;
            }
        }
        send(exchange, 404, "{}");
    }

    private JsonObject userOf(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        // Tokens never expire in this stub: expires_in is sent but never enforced, whereas an
        // OAuth server refuses expired tokens.
        String email = tokens.get(authorization.substring("Bearer ".length()));
        return email == null ? null : users.get(email);
    }

    private static Reader body(HttpExchange exchange) {
        return new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
