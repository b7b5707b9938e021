/*
 * Stand-in for the event's backend, which can't be had here: one small HTTP server on loopback that
 * answers the app's calls (content and attendee database sync, login and tokens, favourites, notes,
 * feedback, messages, profile, the proxy services, surveys, promos, files) from the event's data
 * in stubs/backend/data and from what the app sends it. Started by the tests in-process, or by
 * hand with its main (see README, "The backend stand-in").
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {

    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** What a handler gives back when the answer is not a JSON body with status 200. */
    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Reply json(int status, Object body) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(body).getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }

    interface Handler {
        Object handle(Call call, Matcher path) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final EventData data;
    final OAuthApi oauth;
    final ProxyApi proxy;

    private Backend(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        data = new EventData(dataDir, this::url);
        new AccountApi(this);
        new SyncApi(this);
        proxy = new ProxyApi(this);
        new ContentApi(this);
        oauth = new OAuthApi(this);
        new LivePollApi(this);
        new SegmentApi(this);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free one. */
    public static Backend start(int port, Path dataDir) throws IOException {
        Backend backend = new Backend(port, dataDir);
        backend.server.start();
        return backend;
    }

    /** Starts it on a free port with the data shipped in stubs/backend/data. */
    public static Backend start() throws IOException {
        return start(0, defaultData());
    }

    static Path defaultData() {
        Path dir = Paths.get("stubs/backend/data");
        return Files.isDirectory(dir) ? dir : Paths.get("../stubs/backend/data");
    }

    /** The base URL of this server, e.g. http://127.0.0.1:43567 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the app sent of one kind, across owners (e.g. "segment": the Segment source's calls). */
    public List<Object> kept(String kind) {
        return data.keptByAll(kind);
    }

    public void stop() {
        server.stop(0);
    }

    void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, data);
            // A signed request ("auth" last, over the path and the query before it) must carry a
            // signature of an API key issued at sign-in.
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (call.query.containsKey("auth")) {
                int at = rawQuery.lastIndexOf("auth=");
                String signed = exchange.getRequestURI().getRawPath() + (at > 0 ? "?" + rawQuery.substring(0, at - 1) : "");
                if (!data.signedWithApiKey(signed, call.query.get("auth"))) throw new Call.Unauthorized("bad request signature");
            }
            reply = dispatch(call);
        } catch (Call.Unauthorized e) {
            reply = Reply.json(401, Map.of("error_code", 401, "msg", e.getMessage(), "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(400, Map.of("error_code", 400, "msg", String.valueOf(e), "message", String.valueOf(e)));
        }
        reply.headers().forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(reply.body());
        }
    }

    private Reply dispatch(Call call) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path().matcher(call.path);
            if (!m.matches()) continue;
            pathKnown = true;
            String method = "HEAD".equals(call.method) ? "GET" : call.method;
            if (!route.method().equals("*") && !route.method().contains(method)) continue;
            Object result = route.handler().handle(call, m);
            return result instanceof Reply r ? r : Reply.json(200, result);
        }
        return Reply.json(pathKnown ? 405 : 404, Map.of("error_code", pathKnown ? 405 : 404,
                "msg", "no such call: " + call.method + " " + call.path));
    }

    /** Runs the stand-in until stopped: args [port [dataDir]]; port 0 takes a free one. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dir = args.length > 1 ? Paths.get(args[1]) : defaultData();
        Backend backend = start(port, dir);
        System.out.println("Backend stand-in at " + backend.url());
    }

    /** One request: method, path, query, headers and the body's fields, whatever its encoding. */
    static final class Call {
        static final class Unauthorized extends RuntimeException {
            Unauthorized(String message) {
                super(message);
            }
        }

        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, Object> body = new LinkedHashMap<>();
        final byte[] bytes;
        final String rawBody;
        final HttpExchange exchange;
        private final EventData data;

        Call(HttpExchange exchange, EventData data) throws IOException {
            this.exchange = exchange;
            this.data = data;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), query);
            bytes = exchange.getRequestBody().readAllBytes();
            rawBody = new String(bytes, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String trimmed = rawBody.trim();
            if (trimmed.startsWith("{")) {
                body.putAll(Json.map(GSON.fromJson(trimmed, Object.class)));
            } else if (type.contains("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9), rawBody, body);
            } else if (type.contains("urlencoded")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(rawBody, form);
                body.putAll(form);
            }
        }

        /** A field from the query or else the body, or null. */
        String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            Object value = body.get(name);
            return value == null ? null : value instanceof String s ? s : Json.text(value);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The token the app sent (token field, Authorization: Bearer, Authorization-Token), if any. */
        String token() {
            String token = param("token");
            String auth = header("Authorization");
            if ((token == null || token.isEmpty()) && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7);
            if (token == null || token.isEmpty()) token = header("Authorization-Token");
            return token;
        }

        /** The signed-in attendee whose token this call carries; 401 without a valid one. */
        Map<String, Object> attendee() {
            Map<String, Object> attendee = data.attendeeForToken(token());
            if (attendee == null) throw new Unauthorized("invalid or expired token");
            return attendee;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static void parseMultipart(String boundary, String raw, Map<String, Object> into) {
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : raw.split(Pattern.quote("--" + boundary.replace("\"", "")))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                Matcher m = name.matcher(part.substring(0, split));
                if (!m.find()) continue;
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                into.put(m.group(1), value);
            }
        }
    }
}
