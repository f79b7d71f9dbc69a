// Stands in for the leaderboard service (leaderboard.example): the game posts {"<level key>": score, ...}
// and reads back {"<level key>": best score, ...}, the best score the board holds for each posted key.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** POST handler: keeps the best score posted for each key and answers with it for the keys posted. */
public final class LeaderboardHandler implements StandInServer.Handler {
    private final Map<String, Integer> best = new ConcurrentHashMap<>();

    @Override
    public String handle(StandInServer.Request request) {
        Map<String, Integer> posted = new Gson().fromJson(request.body,
                new TypeToken<LinkedHashMap<String, Integer>>() {}.getType());
        Map<String, Integer> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : posted.entrySet()) {
            answer.put(entry.getKey(), best.merge(entry.getKey(), entry.getValue(), Math::max));
        }
        return new Gson().toJson(answer);
    }
}
