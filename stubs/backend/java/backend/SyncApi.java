/*
 * Part of the event backend's stand-in (see Backend): the signed-in attendee's own data that the
 * app syncs: favourites and votes, notes, session feedback, direct messages and e-mails, the social
 * feed (messages, comments, likes), the game's actions and scores, and tag matches. What the app
 * sends is kept and handed back on its next read. Paths: /api/<ApiEndpoint name>[/<postfix>].
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the signed-in attendee's synced data: each handler takes the caller from call.attendee(),
 * stores what was sent in a map from EventData.kept (one per attendee, or the shared "all" maps
 * for direct messages and the social feed), holds that map's lock while changing it, and replies
 * with what is stored. Favourites, notes and feedback replies carry a version that moves on only
 * when something was sent, while direct messages go back only if their seq is above the caller's
 * version. The feed is seeded from the event's psn_messages whenever it is found empty, and
 * comments and likes change its stored messages in place. Game scores are worked out afresh on
 * each call by walking the game's sections for actions that have a value and adding up the points
 * of the attendee's kept actions. The leaderboard ranks only attendees with more than zero points,
 * and matches report items that share a tag with the attendee's own matchable entry.
 */
final class SyncApi {

    private final EventData data;

    SyncApi(Backend backend) {
        data = backend.data;
        backend.route("GET POST", "/api/favorite_sync", (call, m) -> lists(call, "favorites"));
        backend.route("GET POST", "/api/note_sync", (call, m) -> lists(call, "notes"));
        backend.route("GET POST", "/api/feedback_sync", (call, m) -> feedback(call));
        backend.route("GET POST", "/api/message_sync", (call, m) -> directMessages(call));
        backend.route("POST", "/api/message_email", (call, m) -> {
            Map<String, Object> me = call.attendee();
            String to = call.param("recipient_id");
            if (data.attendee(to) == null) return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such attendee"));
            data.kept(to, "emails").put(Json.now() + " " + me.get("id"), Json.of("sender_id", me.get("id"),
                    "subject", call.param("subject"), "message", call.param("message"), "timestamp", Json.now()));
            return Json.of("status", "sent");
        });
        backend.route("GET POST", "/api/psn_messages", (call, m) -> feed(call));
        backend.route("GET DELETE", "/api/psn_message_detail/?([^/]*)", (call, m) -> messageDetail(call, m.group(1)));
        backend.route("POST DELETE", "/api/psn_message_like/([^/]+)/likes/?", (call, m) -> like(call, m.group(1)));
        backend.route("GET", "/api/action_get_sections", (call, m) -> sections(call.attendee()));
        backend.route("POST", "/api/action_add_actions", (call, m) -> addActions(call));
        backend.route("GET", "/api/action_get_rank", (call, m) -> rank(call.attendee()));
        backend.route("GET", "/api/action_leaderboard", (call, m) -> leaderboard());
        backend.route("GET", "/api/matches", (call, m) -> matches(call));
    }

    /** Favourites or notes: {<kind>: {list: [{object_id, ...}]}} in, all of the attendee's back. */
    private Object lists(Backend.Call call, String kind) {
        String me = Json.text(call.attendee().get("id"));
        Map<String, Object> sent = Json.map(call.body.get(kind));
        Map<String, Object> lists = data.kept(me, kind);
        synchronized (lists) {
            sent.forEach((list, items) -> {
                Map<String, Object> kept = Json.map(lists.computeIfAbsent(list, k -> new LinkedHashMap<String, Object>()));
                for (Object item : Json.list(items)) {
                    Map<String, Object> entry = new LinkedHashMap<>(Json.map(item));
                    entry.put("object_id", Json.text(entry.get("object_id")));
                    kept.put(Json.text(entry.get("object_id")), entry);
                }
            });
            Map<String, Object> all = new LinkedHashMap<>();
            lists.forEach((list, items) -> all.put(list, new ArrayList<>(Json.map(items).values())));
            return Json.of("version", sent.isEmpty() ? data.version() : data.nextVersion(), kind, all);
        }
    }

    private Object feedback(Backend.Call call) {
        String me = Json.text(call.attendee().get("id"));
        Map<String, Object> answers = data.kept(me, "feedback");
        synchronized (answers) {
            List<Object> sent = Json.list(call.body.get("feedback"));
            for (Object item : sent) {
                Map<String, Object> a = Json.map(item);
                answers.put(Json.text(a.get("object_id")) + "|" + a.get("type") + "|" + Json.text(a.get("question_set_id"))
                        + "|" + Json.text(a.get("question_id")), a);
            }
            return Json.of("version", sent.isEmpty() ? data.version() : data.nextVersion(), "feedback", new ArrayList<>(answers.values()));
        }
    }

    /** Direct messages between attendees; each read gives the attendee's messages newer than its version. */
    private Object directMessages(Backend.Call call) {
        String me = Json.text(call.attendee().get("id"));
        Map<String, Object> all = data.kept("all", "direct_messages");
        synchronized (all) {
            for (Object item : Json.list(call.body.get("messages"))) {
                Map<String, Object> message = new LinkedHashMap<>(Json.map(item));
                message.put("sender_id", Long.valueOf(me));
                message.put("seq", Long.valueOf(data.nextVersion()));
                all.putIfAbsent(Json.text(message.get("uuid")), message);
            }
            long since = number(call.param("version"));
            List<Object> mine = new ArrayList<>();
            for (Object item : all.values()) {
                Map<String, Object> message = Json.map(item);
                boolean ours = me.equals(Json.text(message.get("sender_id"))) || me.equals(Json.text(message.get("recipient_id")));
                if (ours && ((Number) message.get("seq")).longValue() > since) mine.add(message);
            }
            return Json.of("version", data.version(), "messages", mine);
        }
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // --- the social feed

    private Map<String, Object> feedStore() {
        Map<String, Object> feed = data.kept("all", "psn");
        synchronized (feed) {
            if (feed.isEmpty()) {
                for (Object seed : Json.list(data.event.get("psn_messages"))) {
                    Map<String, Object> m = new LinkedHashMap<>(Json.map(seed));
                    feed.put(Json.text(m.get("uuid")), m);
                }
            }
        }
        return feed;
    }

    private Object feed(Backend.Call call) {
        Map<String, Object> me = call.attendee();
        Map<String, Object> feed = feedStore();
        synchronized (feed) {
            if (call.method.equals("POST")) {
                List<Object> stored = new ArrayList<>();
                for (Object item : Json.list(call.body.get("messages"))) {
                    Map<String, Object> m = new LinkedHashMap<>(Json.map(item));
                    m.put("sender_id", me.get("id"));
                    m.put("visible", 1);
                    m.put("anonymous", 0);
                    Object parentId = m.get("parent_uuid");
                    if (parentId != null && !Json.text(parentId).isEmpty()) {
                        Map<String, Object> parent = Json.map(feed.get(Json.text(parentId)));
                        if (parent.isEmpty()) return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such message"));
                        m.put("status", "accepted");
                        List<Object> comments = new ArrayList<>(Json.list(parent.get("comments")));
                        comments.add(m);
                        parent.put("comments", comments);
                    } else {
                        List<String> tags = new ArrayList<>();
                        Matcher tag = Pattern.compile("#(\\w+)").matcher(Json.text(m.get("message")));
                        while (tag.find()) tags.add(tag.group(1));
                        m.put("hashtags", tags);
                        m.put("likes", new ArrayList<>());
                        m.put("comments", new ArrayList<>());
                        feed.put(Json.text(m.get("uuid")), m);
                    }
                    stored.add(m);
                }
                return Json.of("messages", stored);
            }
            List<Object> list = new ArrayList<>(feed.values());
            list.sort(Comparator.comparing((Object o) -> Json.text(Json.map(o).get("timestamp"))).reversed());
            String tags = call.param("hashtags");
            if (tags != null && !tags.isEmpty()) {
                List<String> wanted = List.of(tags.replace("#", "").split("\\s*,\\s*"));
                list.removeIf(o -> Json.list(Json.map(o).get("hashtags")).stream().noneMatch(t -> wanted.contains(Json.text(t))));
            }
            String since = call.param("since_message_uuid");
            if (since != null && feed.containsKey(since)) {
                list = new ArrayList<>(list.subList(list.indexOf(feed.get(since)) + 1, list.size()));
            }
            return Json.of("messages", list);
        }
    }

    private Object messageDetail(Backend.Call call, String uuid) {
        Map<String, Object> me = call.attendee();
        Map<String, Object> feed = feedStore();
        synchronized (feed) {
            if (call.method.equals("DELETE")) {
                String raw = call.rawBody.trim();
                uuid = raw.startsWith("{") ? Json.text(call.body.get("uuid")) : raw.isEmpty() ? uuid : raw;
            }
            Map<String, Object> message = Json.map(feed.get(uuid));
            if (message.isEmpty()) return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such message"));
            if (call.method.equals("DELETE")) {
                if (!Json.text(message.get("sender_id")).equals(Json.text(me.get("id")))) {
                    return Backend.Reply.json(409, Json.of("error_code", 409, "msg", "not the sender"));
                }
                feed.remove(uuid);
            }
            return Json.of("messages", List.of(message));
        }
    }

    private Object like(Backend.Call call, String uuid) {
        Map<String, Object> me = call.attendee();
        Map<String, Object> feed = feedStore();
        synchronized (feed) {
            Map<String, Object> message = Json.map(feed.get(uuid));
            if (message.isEmpty()) return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such message"));
            List<Object> likes = new ArrayList<>(Json.list(message.get("likes")));
            likes.removeIf(l -> Json.text(Json.map(l).get("attendee_id")).equals(Json.text(me.get("id"))));
            if (call.method.equals("POST")) {
                likes.add(Json.of("attendee_id", me.get("id"), "name", me.get("first_name") + " " + me.get("last_name")));
            }
            message.put("likes", likes);
            return Json.of("uuid", uuid, "likes", likes.size());
        }
    }

    // --- the game

    /** Every action of the game's sections, by key, with its points ("value"). */
    private Map<String, Map<String, Object>> actions() {
        Map<String, Map<String, Object>> actions = new LinkedHashMap<>();
        List<Object> todo = new ArrayList<>(Json.list(Json.map(data.event.get("game")).get("sections")));
        while (!todo.isEmpty()) {
            Map<String, Object> item = Json.map(todo.remove(0));
            todo.addAll(Json.list(item.get("actions")));
            todo.addAll(Json.list(item.get("children")));
            if (item.containsKey("value")) actions.put(Json.text(item.get("key")).toLowerCase(), item);
        }
        return actions;
    }

    private int score(String attendeeId) {
        Map<String, Map<String, Object>> actions = actions();
        int score = 0;
        for (Object done : data.kept(attendeeId, "actions").values()) {
            Map<String, Object> action = actions.get(Json.text(Json.map(done).get("key")));
            if (action != null) score += ((Number) action.get("value")).intValue();
        }
        return score;
    }

    private List<Object> sections(Map<String, Object> me) {
        String id = Json.text(me.get("id"));
        List<Object> sections = Json.list(Json.map(data.content("game")).get("sections"));
        List<Object> todo = new ArrayList<>(sections);
        while (!todo.isEmpty()) {
            Map<String, Object> item = Json.map(todo.remove(0));
            todo.addAll(Json.list(item.get("actions")));
            todo.addAll(Json.list(item.get("children")));
            if (!item.containsKey("value")) continue;
            String key = Json.text(item.get("key")).toLowerCase();
            List<Map<String, Object>> uses = new ArrayList<>();
            for (Object done : data.kept(id, "actions").values()) if (key.equals(Json.text(Json.map(done).get("key")))) uses.add(Json.map(done));
            int points = ((Number) item.get("value")).intValue();
            item.put("user", uses.isEmpty() ? Json.of("count", 0, "points", 0)
                    : Json.of("count", uses.size(), "points", uses.size() * points, "unlocked_timestamp", uses.get(0).get("timestamp")));
        }
        return sections;
    }

    private Object addActions(Backend.Call call) {
        Map<String, Object> me = call.attendee();
        String id = Json.text(me.get("id"));
        Map<String, Map<String, Object>> known = actions();
        List<Object> results = new ArrayList<>();
        Map<String, Object> done = data.kept(id, "actions");
        synchronized (done) {
            for (Object item : Json.list(call.body.get("actions"))) {
                Map<String, Object> action = Json.map(item);
                String key = Json.text(action.get("key")).toLowerCase();
                Map<String, Object> definition = known.get(key);
                long uses = done.values().stream().filter(d -> key.equals(Json.text(Json.map(d).get("key")))).count();
                Object max = definition == null ? null : definition.get("max_uses");
                if (definition == null) {
                    results.add(Json.of("key", key, "error", "unknown action"));
                } else if (max != null && uses >= ((Number) max).longValue()) {
                    results.add(Json.of("key", key, "error", "already done", "info", definition.get("label")));
                } else {
                    done.put(key + " " + uses, Json.of("key", key, "data", action.get("data"), "timestamp", action.get("timestamp")));
                    results.add(Json.of("key", key, "info", definition.get("label") + ": +" + Json.text(definition.get("value"))));
                }
            }
        }
        return Json.of("rank", rank(me), "request", results);
    }

    private Map<String, Object> rank(Map<String, Object> me) {
        List<Object> board = leaderboard();
        for (Object entry : board) {
            Map<String, Object> e = Json.map(entry);
            if (Json.text(e.get("id")).equals(Json.text(me.get("id")))) {
                return Json.of("rank", e.get("rank"), "players", board.size(), "score", e.get("points"));
            }
        }
        return Json.of("players", board.size(), "score", 0);
    }

    private List<Object> leaderboard() {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Map<String, Object> a : data.attendees) {
            int points = score(Json.text(a.get("id")));
            if (points > 0) entries.add(Json.of("id", a.get("id"), "name", a.get("first_name") + " " + a.get("last_name"), "points", points));
        }
        entries.sort(Comparator.comparing((Map<String, Object> e) -> (Integer) e.get("points")).reversed());
        for (int i = 0; i < entries.size(); i++) entries.get(i).put("rank", i + 1);
        return new ArrayList<>(entries);
    }

    /**
     * The event's items that match the attendee by the kinds of match that the app asks for
     * (criteria: the event's CONFIG_match_criteria, "tag", "category", "connection"): by "tag",
     * those sharing a tag with the attendee's own (its matchable entry), the attendee left out. An
     * item's type is its short code (e, a, et) when the app asks for short_codes.
     */
    private List<Object> matches(Backend.Call call) {
        String me = Json.text(call.attendee().get("id"));
        List<Object> criteria = Json.list(call.param("criteria"));
        List<Object> filters = Json.list(call.param("filters"));
        boolean shortCodes = "1".equals(call.param("short_codes"));
        List<Object> mine = new ArrayList<>();
        for (Object item : Json.list(data.event.get("matchable"))) {
            Map<String, Object> m = Json.map(item);
            if ("attendee".equals(m.get("type")) && me.equals(Json.text(m.get("serial")))) mine.addAll(Json.list(m.get("tags")));
        }
        List<Object> matches = new ArrayList<>();
        if (!criteria.contains("tag")) return matches;
        for (Object item : Json.list(data.event.get("matchable"))) {
            Map<String, Object> m = Json.map(item);
            String type = shortCodes ? SHORT_CODES.getOrDefault(Json.text(m.get("type")), Json.text(m.get("type"))) : Json.text(m.get("type"));
            if (!filters.isEmpty() && !filters.contains(type)) continue;
            if ("attendee".equals(m.get("type")) && me.equals(Json.text(m.get("serial")))) continue;
            List<Object> shared = new ArrayList<>(Json.list(m.get("tags")));
            shared.retainAll(mine);
            if (shared.isEmpty()) continue;
            matches.add(Json.of("serial", m.get("serial"), "type", type,
                    "match", Json.of("type", "tag", "phrase", "Shares " + String.join(", ", shared.stream().map(Json::text).toList()), "serials", shared)));
        }
        return matches;
    }

    private static final Map<String, String> SHORT_CODES = Map.of("event", "e", "attendee", "a", "event_type", "et");
}
