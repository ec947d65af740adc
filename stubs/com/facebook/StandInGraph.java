/*
 * Stand-in for Facebook's Graph API servers, which the stand-in RequestAsyncTask asks in place of the network: a small
 * in-memory graph of the signed-in user and friends, read from stubs/com/facebook/graph.json (relative to the working
 * directory, the project root), with their profile pictures at stubs/com/facebook/picture.png. What is posted (scores,
 * achievements, Open Graph actions, feed stories) is kept for the run and read back by later requests.
 *   GET  {user}                 the user's fields (those named by the "fields" parameter, with the id)
 *   GET  {user}/friends         the friends who use the app (needs user_friends)
 *   GET  {user}/scores          the user's score; GET {app}/scores: the user's and friends' scores, best first
 *   GET  {user}/achievements    the achievements posted
 *   POST me/scores, me/achievements, me/feed, {user}/{namespace}:{action}   (need publish_actions)
 * Every request needs an open session with a token; "me" is the graph's user. Not Facebook's code.
 */
package com.facebook;

import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StandInGraph {
    private static final String DATA = "stubs/com/facebook/graph.json";
    private static final String PICTURE = "stubs/com/facebook/picture.png";

    private static JSONObject users;
    private static String me;
    private static final Map<String, Integer> scores = new HashMap<String, Integer>();
    private static final Map<String, JSONArray> achievements = new HashMap<String, JSONArray>();
    private static final List<JSONObject> posts = new ArrayList<JSONObject>();

    private StandInGraph() {
    }

    static synchronized Response answer(Request request) {
        try {
            load();
            Session session = request.getSession();
            if (session == null || !session.isOpened() || session.getAccessToken() == null) {
                return error(190, "An active access token must be used.");
            }
            String[] path = request.getGraphPath().replaceFirst("^/", "").split("/");
            String id = path[0].equals("me") ? me : path[0];
            String edge = path.length > 1 ? path[1] : "";
            Bundle parameters = request.getParameters();
            List<String> granted = session.getPermissions();
            if (request.getHttpMethod() == HttpMethod.POST) {
                if (!granted.contains("publish_actions")) {
                    return error(200, "Requires extended permission: publish_actions");
                }
                if (!id.equals(me)) {
                    return error(200, "Permissions error");
                }
                return post(edge, parameters);
            }
            if (!users.has(id) && !edge.equals("scores")) {
                return error(803, "Some of the aliases you requested do not exist: " + id);
            }
            if (edge.isEmpty()) {
                System.out.println("stand-in facebook: " + id + " is " + users.getJSONObject(id).optString("name"));
                return answer(user(id, parameters.getString("fields")));
            } else if (edge.equals("friends")) {
                if (!granted.contains("user_friends")) {
                    return error(200, "Requires extended permission: user_friends");
                }
                JSONArray data = new JSONArray();
                JSONArray friends = users.getJSONObject(id).getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    if (users.getJSONObject(friends.getString(i)).getBoolean("installed")) {
                        data.put(user(friends.getString(i), parameters.getString("fields")));
                    }
                }
                return list(data);
            } else if (edge.equals("scores")) {
                return list(scores(users.has(id) ? new JSONArray().put(id) : players()));
            } else if (edge.equals("achievements")) {
                return list(achievements.containsKey(id) ? achievements.get(id) : new JSONArray());
            }
            return error(100, "Unknown path components: /" + edge);
        } catch (Exception e) {
            return error(1, e.toString());
        }
    }

    private static Response post(String edge, Bundle parameters) throws JSONException {
        if (edge.equals("scores")) {
            scores.put(me, Integer.parseInt(String.valueOf(parameters.get("score"))));
            return answer(new JSONObject().put("success", true));
        }
        if (edge.equals("achievements")) {
            if (!achievements.containsKey(me)) {
                achievements.put(me, new JSONArray());
            }
            achievements.get(me).put(new JSONObject().put("achievement",
                    new JSONObject().put("url", parameters.getString("achievement"))));
            return answer(new JSONObject().put("success", true));
        }
        if (!edge.equals("feed") && !edge.contains(":")) {
            return error(100, "Unknown path components: /" + edge);
        }
        JSONObject story = new JSONObject().put("id", me + "_" + (posts.size() + 1)).put("type", edge);
        for (String key : parameters.keySet()) {
            story.put(key, String.valueOf(parameters.get(key)));
        }
        posts.add(story);
        return answer(new JSONObject().put("id", story.getString("id")));
    }

    /** The user's fields, all or those asked for ("picture.width(50).height(50)" asks for the picture). */
    private static JSONObject user(String id, String fields) throws JSONException {
        JSONObject data = users.getJSONObject(id);
        JSONObject user = new JSONObject().put("id", id).put("picture", new JSONObject().put("data",
                new JSONObject().put("url", new File(PICTURE).getAbsoluteFile().toURI().toString())
                        .put("is_silhouette", false)));
        for (String key : new String[] {"name", "first_name", "middle_name", "last_name", "locale", "installed"}) {
            if (data.has(key)) {
                user.put(key, data.get(key));
            }
        }
        if (fields != null) {
            List<String> asked = new ArrayList<String>();
            for (String field : fields.split(",")) {
                asked.add(field.split("\\.")[0].trim());
            }
            JSONArray keys = user.names();
            for (int i = 0; i < keys.length(); i++) {
                if (!keys.getString(i).equals("id") && !asked.contains(keys.getString(i))) {
                    user.remove(keys.getString(i));
                }
            }
        }
        return user;
    }

    /** The graph's user and the friends who use the app. */
    private static JSONArray players() throws JSONException {
        JSONArray players = new JSONArray().put(me);
        JSONArray friends = users.getJSONObject(me).getJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            if (users.getJSONObject(friends.getString(i)).getBoolean("installed")) {
                players.put(friends.getString(i));
            }
        }
        return players;
    }

    /** The scores of those players who have one, best first. */
    private static JSONArray scores(JSONArray players) throws JSONException {
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (int i = 0; i < players.length(); i++) {
            String id = players.getString(i);
            if (scores.containsKey(id)) {
                entries.add(new JSONObject().put("score", (int) scores.get(id)).put("user",
                        new JSONObject().put("id", id).put("name", users.getJSONObject(id).getString("name"))));
            }
        }
        entries.sort((a, b) -> b.optInt("score") - a.optInt("score"));
        return new JSONArray(entries);
    }

    private static void load() throws Exception {
        if (users == null) {
            JSONObject graph = new JSONObject(new String(Files.readAllBytes(new File(DATA).toPath()), "UTF-8"));
            users = graph.getJSONObject("users");
            me = graph.getString("me");
            for (Iterator<String> ids = users.keys(); ids.hasNext(); ) {
                String id = ids.next();
                if (users.getJSONObject(id).has("score")) {
                    scores.put(id, users.getJSONObject(id).getInt("score"));
                }
            }
        }
    }

    private static Response answer(JSONObject body) {
        return new Response(body, null);
    }

    private static Response list(JSONArray data) throws JSONException {
        return answer(new JSONObject().put("data", data));
    }

    private static Response error(int code, String message) {
        return new Response(null, new FacebookRequestError(code, message));
    }
}
