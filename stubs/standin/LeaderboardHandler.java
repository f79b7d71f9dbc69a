// Stands in for the leaderboard service (leaderboard.example): the game posts {"<level key>": score, ...}
// and reads back {"<level key>": best score, ...}, the best score the board holds for each posted key.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** POST handler: keeps the best score posted for each key and answers with it for the keys posted. */
public final class LeaderboardHandler implements StandInServer.Handler {
    /** One {@code "key": score} pair of the posted flat JSON object. */
    private static final Pattern ENTRY = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*(-?\\d+)");
    private final Map<String, Integer> best = new ConcurrentHashMap<>();

    @Override
    public String handle(StandInServer.Request request) {
        StringBuilder answer = new StringBuilder();
        for (Matcher entry = ENTRY.matcher(request.body); entry.find(); ) {
            int score = best.merge(entry.group(1), Integer.parseInt(entry.group(2)), Math::max);
            answer.append(answer.length() == 0 ? "" : ",").append('"').append(entry.group(1)).append("\":").append(score);
        }
        return "{" + answer + "}";
    }
}
