/* Stand-in for the rewards server, for the tests and the example only. Served under rewards/ (live)
 * and rewards-test/ (test), one shared state. Every call is a POST of a JSON object carrying
 * game_key and user_id (else 400); unknown campaigns, gifts or profiles answer 404.
 *   campaigns, campaigns/upcoming          -> {"campaigns":[{"campaign_id","title","type"}]}
 *   score {game_name, score, user_name, tag} -> {"status":"ok","best_score","rank"} (per game key)
 *   winner                                 -> {"is_winner","campaign_id"}: the first active
 *                                             leaderboard campaign the user wins, else the first one
 *   winner/campaign {campaign_id}          -> {"is_winner"}: the user's rank by best score is within
 *                                             the number of the campaign's rewards
 *   winner/level {campaign_id, gift_id, level} -> {"is_winner"}: level >= the gift's level
 *   rewards/leaderboard, rewards/level {campaign_id} -> {"rewards":[...]} (campaign of that type)
 *   winner/details {campaign_id, type_game, user_name, email, mobile} -> {"submitted", "details"}:
 *                                             stored when the user won the campaign and gave a
 *                                             name and an email or mobile
 *   profile/add {name, email, mobile}, profile/get -> {"name","email","mobile"}
 * Tests set up campaigns and rewards with addCampaign / addReward and read the request paths with
 * paths(); state is cleared when a server installs the routes.
 */
package in.co.cc.nsdk.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RewardsRoutes {

    private static final Map<String, JSONObject> campaigns = new LinkedHashMap<>();
    private static final Map<String, String> campaignGame = new HashMap<>();
    private static final Set<String> upcoming = new HashSet<>();
    private static final Map<String, JSONArray> rewards = new HashMap<>();
    private static final Map<String, Map<String, Double>> bestScores = new HashMap<>();
    private static final Map<String, JSONObject> profiles = new HashMap<>();
    private static final Set<String> levelWins = new HashSet<>();
    private static final Map<String, JSONObject> winnerDetails = new HashMap<>();
    private static final List<String> paths = new ArrayList<>();

    private RewardsRoutes() {
    }

    static void install(HttpServer server, BackendServer backend) {
        synchronized (RewardsRoutes.class) {
            campaigns.clear();
            campaignGame.clear();
            upcoming.clear();
            rewards.clear();
            bestScores.clear();
            profiles.clear();
            levelWins.clear();
            winnerDetails.clear();
            paths.clear();
        }
        server.createContext("/rewards/", RewardsRoutes::handle);
        server.createContext("/rewards-test/", RewardsRoutes::handle);
    }

    /** Adds a campaign of the game; type is "leaderboard" or "level". */
    public static synchronized void addCampaign(String gameKey, String campaignId, String title, String type, boolean isUpcoming) {
        try {
            campaigns.put(campaignId, new JSONObject().put("campaign_id", campaignId).put("title", title).put("type", type));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        campaignGame.put(campaignId, gameKey);
        if (isUpcoming) upcoming.add(campaignId);
    }

    /**
     * Adds a reward to a campaign. Leaderboard rewards are ranked in the order added (the number
     * of rewards is the number of winners); level is the level a level-based gift needs.
     */
    public static synchronized void addReward(String campaignId, String giftId, String title, int level) {
        JSONArray list = rewards.computeIfAbsent(campaignId, c -> new JSONArray());
        try {
            list.put(new JSONObject().put("gift_id", giftId).put("title", title).put("rank", list.length() + 1).put("level", level));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The paths requested so far, with their rewards/ or rewards-test/ base. */
    public static synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** The winner details stored for the campaign, or null. */
    public static synchronized JSONObject winnerDetails(String gameKey, String userId, String campaignId) {
        return winnerDetails.get(gameKey + "|" + userId + "|" + campaignId);
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/rewards(-test)?/", "");
        try {
            JSONObject answer;
            synchronized (RewardsRoutes.class) {
                paths.add(ex.getRequestURI().getPath());
                answer = answer(path, new JSONObject(BackendServer.readBody(ex)));
            }
            BackendServer.reply(ex, 200, answer.toString());
        } catch (Failure f) {
            BackendServer.reply(ex, f.status, "{\"error\":" + JSONObject.quote(f.getMessage()) + "}");
        } catch (JSONException | NumberFormatException e) {
            BackendServer.reply(ex, 400, "{\"error\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private static JSONObject answer(String path, JSONObject body) throws JSONException, Failure {
        String game = body.optString("game_key");
        String user = body.optString("user_id");
        if (game.isEmpty() || user.isEmpty()) throw new Failure(400, "game_key and user_id are required");
        String key = game + "|" + user;
        switch (path) {
            case "campaigns":
            case "campaigns/upcoming":
                return new JSONObject().put("campaigns", campaignsOf(game, path.endsWith("upcoming")));
            case "score": {
                double score = Double.parseDouble(body.getString("score"));
                Map<String, Double> scores = bestScores.computeIfAbsent(game, g -> new HashMap<>());
                scores.merge(user, score, Math::max);
                return new JSONObject().put("status", "ok").put("best_score", scores.get(user)).put("rank", rank(game, user));
            }
            case "winner": {
                JSONArray active = campaignsOf(game, false);
                String first = active.length() > 0 ? active.getJSONObject(0).getString("campaign_id") : "";
                for (int i = 0; i < active.length(); i++) {
                    String id = active.getJSONObject(i).getString("campaign_id");
                    if (leaderboardWinner(game, user, id)) {
                        return new JSONObject().put("is_winner", true).put("campaign_id", id);
                    }
                }
                return new JSONObject().put("is_winner", false).put("campaign_id", first);
            }
            case "winner/campaign":
                return new JSONObject().put("is_winner", leaderboardWinner(game, user, campaign(game, body, null)));
            case "winner/level": {
                String id = campaign(game, body, "level");
                JSONObject gift = null;
                JSONArray list = rewards.getOrDefault(id, new JSONArray());
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("gift_id").equals(body.optString("gift_id"))) gift = list.getJSONObject(i);
                }
                if (gift == null) throw new Failure(404, "unknown gift " + body.optString("gift_id"));
                boolean won = Integer.parseInt(body.getString("level").trim()) >= gift.getInt("level");
                if (won) levelWins.add(key + "|" + id);
                return new JSONObject().put("is_winner", won);
            }
            case "rewards/leaderboard":
            case "rewards/level": {
                String id = campaign(game, body, path.substring("rewards/".length()));
                return new JSONObject().put("rewards", rewards.getOrDefault(id, new JSONArray()));
            }
            case "winner/details": {
                String id = campaign(game, body, null);
                boolean contact = !body.optString("user_name").isEmpty()
                        && !(body.optString("email").isEmpty() && body.optString("mobile").isEmpty());
                boolean submitted = contact && (levelWins.contains(key + "|" + id) || leaderboardWinner(game, user, id));
                if (submitted) winnerDetails.put(key + "|" + id, body);
                return new JSONObject().put("submitted", submitted).put("details", submitted ? body : JSONObject.NULL);
            }
            case "profile/add": {
                JSONObject profile = new JSONObject().put("name", body.optString("name"))
                        .put("email", body.optString("email")).put("mobile", body.optString("mobile"));
                profiles.put(key, profile);
                return profile;
            }
            case "profile/get":
                if (!profiles.containsKey(key)) throw new Failure(404, "no profile for " + user);
                return profiles.get(key);
            default:
                throw new Failure(404, "unknown path " + path);
        }
    }

    private static JSONArray campaignsOf(String game, boolean wantUpcoming) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> c : campaigns.entrySet()) {
            if (game.equals(campaignGame.get(c.getKey())) && upcoming.contains(c.getKey()) == wantUpcoming) {
                list.put(c.getValue());
            }
        }
        return list;
    }

    /** The campaign_id sent, which must be a campaign of the game (and of the type, if given). */
    private static String campaign(String game, JSONObject body, String type) throws Failure {
        String id = body.optString("campaign_id");
        JSONObject c = campaigns.get(id);
        if (c == null || !game.equals(campaignGame.get(id))) throw new Failure(404, "unknown campaign " + id);
        if (type != null && !type.equals(c.optString("type"))) throw new Failure(400, "campaign " + id + " is not " + type + " based");
        return id;
    }

    private static boolean leaderboardWinner(String game, String user, String campaignId) {
        JSONObject c = campaigns.get(campaignId);
        int winners = rewards.getOrDefault(campaignId, new JSONArray()).length();
        int rank = rank(game, user);
        return c != null && "leaderboard".equals(c.optString("type")) && rank > 0 && rank <= winners;
    }

    /** 1 + the number of players of the game with a higher best score; 0 without a score. */
    private static int rank(String game, String user) {
        Map<String, Double> scores = bestScores.get(game);
        if (scores == null || !scores.containsKey(user)) return 0;
        int rank = 1;
        for (double s : scores.values()) {
            if (s > scores.get(user)) rank++;
        }
        return rank;
    }
}
