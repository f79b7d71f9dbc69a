// Stands in for the feedback service's API (api.feedback-service.example), as FeedbackLoader uses it:
// POST /v2/auth {"app_id", "app_secret"} hands a token to an app listed with that secret in
// stubs/standin/feedback-apps.properties; POST /v2/feedback is taken with "Authorization: Bearer
// <token>" of a token handed out, and kept. Anything else is refused with {"error": {...}}.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** POST handler for /v2/auth and /v2/feedback; the feedback it took is kept for tests to read. */
public final class FeedbackHandler implements StandInServer.Handler {
    /** app id = app secret, one line each. */
    public static final Path APPS = Paths.get("stubs", "standin", "feedback-apps.properties");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<StandInServer.Request> received = new CopyOnWriteArrayList<>();

    public List<StandInServer.Request> received() {
        return new ArrayList<>(received);
    }

    @Override
    public String handle(StandInServer.Request request) throws IOException {
        if (request.path.endsWith("/v2/auth")) {
            Properties apps = new Properties();
            try (Reader in = Files.newBufferedReader(APPS)) {
                apps.load(in);
            }
            String id = field(request.body, "app_id");
            String secret = field(request.body, "app_secret");
            if (id == null || secret == null || !secret.equals(apps.getProperty(id))) {
                throw new StandInServer.Refusal(401, "unknown app id or secret");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return "{\"data\":{\"access_token\":\"" + token + "\"}}";
        }
        if (request.path.endsWith("/v2/feedback")) {
            String authorization = request.headers.getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")
                    || !tokens.contains(authorization.substring("Bearer ".length()))) {
                throw new StandInServer.Refusal(401, "no valid token");
            }
            received.add(request);
            return "{\"data\":{\"id\":" + received.size() + "}}";
        }
        return null;
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"([^\"\\\\]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
