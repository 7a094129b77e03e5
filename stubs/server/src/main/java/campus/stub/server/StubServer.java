// Stand-in for the learning site's web services: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson)
// that answers the app's calls the way a Moodle site does: login/token.php, webservice/rest/server.php,
// lib/ajax/service.php and webservice/pluginfile.php. Its data is the JSON seed that State loads. A second site, for
// single sign-on, answers under the path the seed's "ssosite" names: the same seed with "ssosite" as its site.
//
//   java -cp stub-server-1.0.jar:gson-2.8.9.jar campus.stub.server.StubServer [port (8765)] [seed.json]
//   in a test:  StubServer server = StubServer.start(0);  …server.url()…  server.stop();
package campus.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final WebServices services;
    private volatile boolean log;
    private final java.util.List<String> paths = new java.util.concurrent.CopyOnWriteArrayList<>();
    private StubServer sso;

    private StubServer(HttpServer http, ExecutorService executor, State state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.services = new WebServices(state);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the seed bundled in the jar. */
    public static StubServer start(int port) throws IOException {
        return start(port, (Path) null);
    }

    /** Starts on 127.0.0.1:port with the given seed file, or the bundled one when seed is null. */
    public static StubServer start(int port, Path seed) throws IOException {
        return start(port, seed == null ? State.bundledSeed() : Files.readString(seed, StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1:port with seed JSON given as text. */
    public static StubServer start(int port, String seedJson) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String site = "http://localhost:" + http.getAddress().getPort() + "/";
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, executor, new State(seedJson, site, System.currentTimeMillis() / 1000));
        http.createContext("/", server::handle);
        String ssoPath = Json.str(Json.child(server.state.root(), "ssosite"), "path", "sso/");
        server.sso = new StubServer(http, executor, new State(seedJson, site + ssoPath, server.state.now()));
        server.sso.state.root().add("site", server.sso.state.root().get("ssosite"));
        http.createContext("/" + ssoPath, server.sso::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** The base URL a school entry points at: http://localhost:port/ (ends in "/"). */
    public String url() { return state.siteUrl(); }

    public int port() { return http.getAddress().getPort(); }

    /** The single sign-on site on the same server (its url() ends in the seed's ssosite path). */
    public StubServer sso() { return sso; }

    /** The live data; tests may read it or change it (e.g. state().revokeTokens()). */
    public State state() { return state; }

    /** The wsfunctions webservice/rest/server.php answers. */
    public java.util.Set<String> functions() { return services.names(); }

    /** The path and query of every request so far, oldest first (e.g. to check the file URLs the app asks for). */
    public java.util.List<String> requests() { return paths; }

    /** Prints one line per request to stderr. */
    public StubServer logRequests(boolean on) {
        log = on;
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    @Override
    public void close() { stop(); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = start(port, args.length > 1 ? Path.of(args[1]) : null).logRequests(true);
        System.out.println("Stand-in learning site at " + server.url() + " (users: student/student123, newuser/newuser123)");
        System.out.println("Its single sign-on site at " + server.sso().url());
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { server.stop(); stopped.countDown(); }));
        stopped.await();
    }

    // ── HTTP ──────────────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length() - 1);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            Params p = new Params().add(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    || (type == null && !body.isBlank() && !body.trim().startsWith("[") && !body.trim().startsWith("{"));
            if (form) p.add(body.trim());
            paths.add(ex.getRequestURI().toString());
            if (log) System.err.println(ex.getRequestMethod() + " " + path + " " + p);
            synchronized (state) {
                switch (path) {
                    case "/login/token.php" -> json(ex, login(p));
                    case "/webservice/rest/server.php" -> json(ex, rest(p));
                    case "/lib/ajax/service.php" -> json(ex, ajax(body));
                    case "/webservice/upload.php" -> json(ex, upload(type, raw, p));
                    case "/admin/tool/mobile/launch.php" -> launch(ex, p);
                    default -> {
                        if (path.startsWith("/webservice/pluginfile.php/")) file(ex, path.substring(26), p, true);
                        else if (path.startsWith("/pluginfile.php/")) file(ex, path.substring(15), p, false);
                        else if (path.startsWith("/theme/image.php/")) send(ex, 200, "image/png", Png.solid(path));
                        else send(ex, 404, "text/plain", State.utf8("Not found: " + path));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    /** login/token.php: Moodle's {token, privatetoken} or its invalid-login error. */
    private JsonObject login(Params p) {
        if (p.get("service") == null || p.get("service").isEmpty()) {
            return error("Web service is not available (it doesn't exist or might be disabled)", "servicenotavailable");
        }
        JsonObject user = state.login(p.get("username"), p.get("password"));
        if (user == null) return error("Invalid login, please try again", "invalidlogin");
        String token = state.tokenFor(user.get("id").getAsLong());
        return Json.obj("token", token, "privatetoken", Integer.toHexString(token.hashCode()) + token.substring(0, 24));
    }

    /**
     * admin/tool/mobile/launch.php: the site's login form (posted back to the same address, query included). Good
     * credentials redirect to the app's URL scheme with base64(signature:::token), the signature hashing the site URL
     * with the app's passport; a wrong login shows the form again with the error.
     */
    private void launch(HttpExchange ex, Params p) throws IOException {
        boolean posted = "POST".equals(ex.getRequestMethod());
        JsonObject user = posted ? state.login(p.get("username"), p.get("password")) : null;
        if (user != null) {
            String signature = Integer.toHexString((state.siteUrl() + p.get("passport")).hashCode());
            String token = state.tokenFor(user.get("id").getAsLong());
            ex.getResponseHeaders().set("Location", p.get("urlscheme") + "://token="
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(State.utf8(signature + ":::" + token)));
            send(ex, 303, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", State.utf8("<html><body><h1>" + Json.str(state.site(), "sitename", "")
                + "</h1>" + (posted ? "<p class=\"error\">Invalid login, please try again</p>" : "")
                + "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>"));
    }

    /** webservice/upload.php: a multipart form (itemid, filearea, token and file parts) read into the user's drafts. */
    private JsonElement upload(String type, byte[] raw, Params query) {
        Map<String, String> fields = new HashMap<>();
        List<String[]> files = new ArrayList<>();
        List<byte[]> bodies = new ArrayList<>();
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            String d = new String(delimiter, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(d))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                java.util.regex.Matcher ctype = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                if (file.find()) {
                    files.add(new String[]{file.group(1), ctype.find() ? ctype.group(1) : "application/octet-stream"});
                    bodies.add(content.getBytes(StandardCharsets.ISO_8859_1));
                } else if (name.find()) {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (!fields.containsKey("token") && query.get("token") != null) fields.put("token", query.get("token"));
        return services.people.upload(fields, files, bodies.toArray(new byte[0][]));
    }

    private static JsonObject error(String message, String code) {
        return Json.obj("error", message, "errorcode", code, "stacktrace", JsonNull.INSTANCE, "debuginfo", JsonNull.INSTANCE,
                "reproductionlink", JsonNull.INSTANCE);
    }

    private JsonElement rest(Params p) {
        try {
            return services.rest(p);
        } catch (MoodleException e) {
            return e.toJson();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new MoodleException("coding_exception", "codingerror", "Coding error detected, it must be fixed by a programmer: "
                    + e, null).toJson();
        }
    }

    /** The body is the JSON request list; a JSON string holding that list (a double-encoded body) is accepted too. */
    private JsonElement ajax(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
            return services.ajax(e.isJsonArray() ? e.getAsJsonArray() : new JsonArray());
        } catch (RuntimeException e) {
            return Json.obj("error", "Invalid JSON in the request", "errorcode", "invalidjson");
        }
    }

    private void file(HttpExchange ex, String path, Params p, boolean needsToken) throws IOException {
        if (needsToken && state.userIdForToken(p.get("token")) == null) {
            send(ex, 403, "application/json", State.utf8(MoodleException.invalidToken().toJson().toString()));
            return;
        }
        State.FileBody f = services.people.uploaded(path);
        if (f == null) f = state.file(path);
        if (f == null) send(ex, 404, "text/plain", State.utf8("Sorry, the requested file could not be found"));
        else {
            String name = path.substring(path.lastIndexOf('/') + 1);
            ex.getResponseHeaders().set("Content-Disposition", ("1".equals(p.get("forcedownload")) ? "attachment" : "inline")
                    + "; filename=\"" + name + "\"");
            send(ex, 200, f.mimeType(), f.bytes());
        }
    }

    private static void json(HttpExchange ex, JsonElement answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", State.utf8(answer.toString()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
