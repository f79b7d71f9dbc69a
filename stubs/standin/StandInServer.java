// Stands in for the outside services the program calls and that cannot be had here: the feedback
// service, the ad-card / native-ad config hosts, the stats host, the leaderboard and the level file
// host. Run alone or by a test, it answers the same: the leaderboard and the feedback service's API
// from their handlers, registered here. The program reaches it through com.zaldelia.utils.HostOverride
// (system property hosts.override=<base URL>), which turns https://host/path?q into <base>/host/path?q.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain HTTP server on 127.0.0.1. GET serves {@code stubs/standin/files/<host>/<path>} (relative to
 * the working directory) or 404. POST answers from the handler registered for the longest matching
 * path prefix, else from that file, else {@code {}} (a JSON reply with no error). Every request is
 * kept, in order, for tests to read. Needs nothing beyond the JDK, so it runs alone from target/classes.
 */
public final class StandInServer {
    /** One request as received: path is {@code /<host>/<path>}, query may be null. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Headers headers;

        Request(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** Answers a request; the returned text is sent with status 200, null sends 404. */
    public interface Handler {
        String handle(Request request) throws IOException;
    }

    /** Thrown by a handler to refuse a request: sent with its status as {"error":{"status","message"}}. */
    public static final class Refusal extends IOException {
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static final Path FILES = Paths.get("stubs", "standin", "files");

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    /** The feedback service's API, whose accepted feedback tests read. */
    public final FeedbackHandler feedback = new FeedbackHandler();

    public StandInServer() {
        handle("/leaderboard.example/", new LeaderboardHandler());
        handle("/api.feedback-service.example/v2/", feedback);
    }

    /** Starts on the given port (0 = any free one) and returns the base URL, e.g. http://127.0.0.1:18080. */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Registers a POST handler for paths starting with prefix (such as {@code /leaderboard.example/}). */
    public void handle(String prefix, Handler handler) {
        handlers.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(), body,
                    exchange.getRequestHeaders());
            requests.add(request);

            Path file = FILES.resolve(path.substring(1)).normalize();
            boolean hasFile = file.startsWith(FILES) && Files.isRegularFile(file);
            if ("POST".equals(method)) {
                Handler handler = handlerFor(path);
                if (handler != null) {
                    String answer;
                    try {
                        answer = handler.handle(request);
                    } catch (Refusal refusal) {
                        send(exchange, refusal.status, "application/json", ("{\"error\":{\"status\":" + refusal.status
                                + ",\"message\":\"" + refusal.getMessage() + "\"}}").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if (answer == null) send(exchange, 404, null, new byte[0]);
                    else send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
                } else if (hasFile) {
                    send(exchange, 200, contentType(file), Files.readAllBytes(file));
                } else {
                    send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                }
            } else if (hasFile) {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, null, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private Handler handlerFor(String path) {
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best == null ? null : handlers.get(best);
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) return "application/json";
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Runs the server until the process ends: {@code StandInServer [port]} (default 18080). */
    public static void main(String[] args) throws IOException {
        String base = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stand-in server at " + base + "; run the program with -D"
                + "hosts.override=" + base);
    }
}
