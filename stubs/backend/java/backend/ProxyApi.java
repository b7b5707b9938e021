/*
 * Part of the event backend's stand-in (see Backend): the proxy services in front of the event's
 * registration system: sign-in (issues the SSO id and token the other calls carry), session
 * registrations with capacity and waitlist, favourites, recommendations, contact-me requests,
 * meetings, session status and web surveys. Paths as the app's ProxyService and
 * ProxyRequestFactory build them: /<version>/<service>/<event code or app id>[/<action>].
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ProxyApi {

    private final EventData data;
    private final Backend backend;
    private final Map<String, String> ssoTokens = new java.util.concurrent.ConcurrentHashMap<>();

    ProxyApi(Backend backend) {
        data = backend.data;
        this.backend = backend;
        backend.route("POST", "/[^/]+/auth/[^/]+", (call, m) -> authenticate(call));
        backend.route("GET PUT PATCH", "/[^/]+/registrations/[^/]+(?:/(register|cancel))?", (call, m) -> registrations(call, m.group(1)));
        backend.route("GET", "/[^/]+/recommendations/[^/]+", (call, m) -> recommendations(call));
        backend.route("GET", "/v1/weltera/[^/]+", (call, m) -> {
            owner(call);
            return ok(Json.of("surveys", data.content("web_surveys")));
        });
        backend.route("POST", "/v1/contact_me/[^/]+", (call, m) -> contactMe(call));
        backend.route("POST", "/[^/]+/favs/[^/]+", (call, m) -> favs(call));
        backend.route("GET", "/[^/]+/meetings/[^/]+", (call, m) -> meetings(call));
        backend.route("GET", "/[^/]+/session_status/[^/]+", (call, m) -> ok(Json.of("session_status", sessionStatus())));
    }

    private static Map<String, Object> ok(Object payload) {
        return Json.of("request_id", UUID.randomUUID().toString(), "msg", "success", "error_code", 0, "data", payload);
    }

    /** {username, password} of a seeded attendee, or no username and the SSO provider's access token
     * or id token (the Okta sign-in's) as the password (an OAuth sign-in): an SSO id (the e-mail) and
     * a new SSO token. */
    private Object authenticate(Backend.Call call) {
        String username = String.valueOf(call.param("username"));
        String byProvider = username.isEmpty() ? backend.oauth.signedInBy(call.param("password")) : null;
        Map<String, Object> a = data.attendeeByEmail(byProvider != null ? byProvider : username);
        if (a == null || byProvider == null && !Json.text(a.get("password")).equals(call.param("password"))) {
            return Backend.Reply.json(401, Json.of("error_code", 401, "msg", "wrong credentials"));
        }
        String token = UUID.randomUUID().toString();
        ssoTokens.put(token, Json.text(a.get("email")));
        return ok(Json.of("sso_token", token, "sso_id", a.get("email")));
    }

    /** Whose call this is: its SSO id (an attendee's e-mail) with the SSO token issued for it, else
     * the attendee of its X-EB-Token while signed in to the API. */
    private String owner(Backend.Call call) {
        String ssoId = call.param("sso_id");
        String ssoToken = call.param("sso_token");
        if (ssoId != null && !ssoId.isEmpty() && issued(ssoToken, ssoId)) return ssoId.toLowerCase();
        String bearer = call.header("X-EB-Token");
        Map<String, Object> a = bearer == null ? null : data.attendee(bearer.replace("Bearer ", ""));
        if (a == null || !data.signedIn(Json.text(a.get("id")))) throw new Backend.Call.Unauthorized("no valid SSO id and token");
        return Json.text(a.get("email")).toLowerCase();
    }

    /** Whether the proxy's sign-in issued this SSO token for this SSO id (an attendee's e-mail). */
    boolean issued(String ssoToken, String ssoId) {
        String issuedTo = ssoToken == null || ssoToken.isEmpty() ? null : ssoTokens.get(ssoToken);
        return issuedTo != null && issuedTo.equalsIgnoreCase(ssoId);
    }

    private int capacity(String objectId) {
        Object c = Json.map(data.event.get("capacities")).get(objectId);
        return c == null ? Integer.MAX_VALUE : ((Number) c).intValue();
    }

    private long registered(String objectId) {
        return data.keptByAll("registrations").stream()
                .filter(r -> objectId.equals(Json.map(r).get("object_id")) && "Registered".equals(Json.map(r).get("status"))).count();
    }

    private Object registrations(Backend.Call call, String action) {
        String owner = owner(call);
        Map<String, Object> mine = data.kept(owner, "registrations");
        synchronized (ProxyApi.class) {
            if (call.method.equals("GET")) {
                List<Object> active = new ArrayList<>();
                for (Object r : mine.values()) if (!"Cancelled".equals(Json.map(r).get("status"))) active.add(r);
                return registrationsReply(call, Json.of("registrations", active));
            }
            Map<String, Object> body = Json.map(call.body.get("data"));
            if (call.method.equals("PATCH")) {
                List<Object> added = new ArrayList<>();
                List<Object> removed = new ArrayList<>();
                for (Object item : Json.list(body.get("remove"))) removed.add(register(mine, Json.map(item), false));
                for (Object item : Json.list(body.get("add"))) added.add(register(mine, Json.map(item), true));
                return registrationsReply(call, Json.of("added", added, "removed", removed));
            }
            return registrationsReply(call, register(mine, body, !"cancel".equals(action)));
        }
    }

    /** The proxy's request API (its api path first, as ProxyRequestFactory builds it) tells success by
     * error_code 0; its service API (the version first, as ProxyService builds it) carries an
     * error_code only when a call fails. */
    private static Map<String, Object> registrationsReply(Backend.Call call, Object payload) {
        Map<String, Object> reply = ok(payload);
        if (call.path.matches("/v\\d+/registrations/.*")) reply.remove("error_code");
        return reply;
    }

    private Map<String, Object> register(Map<String, Object> mine, Map<String, Object> item, boolean add) {
        String objectId = Json.text(item.get("object_id"));
        Map<String, Object> current = Json.map(mine.get(objectId));
        String status;
        if (!add) {
            status = "Cancelled";
        } else if ("Registered".equals(current.get("status")) || "Waitlisted".equals(current.get("status"))) {
            status = (String) current.get("status");
        } else {
            status = registered(objectId) < capacity(objectId) ? "Registered" : "Waitlisted";
        }
        Map<String, Object> record = Json.of("object_id", objectId, "status", status,
                "type", Json.text(item.getOrDefault("type", "e")), "timestamp", Json.now(), "subtype", item.get("subtype"));
        mine.put(objectId, record);
        return record;
    }

    /** The event's recommendable items, less those the attendee registered for or favourited. */
    private Object recommendations(Backend.Call call) {
        String owner = owner(call);
        String type = call.param("type");
        String subtype = call.param("subtype");
        List<Object> list = new ArrayList<>();
        for (Object item : Json.list(data.event.get("recommendations"))) {
            Map<String, Object> r = Json.map(item);
            String id = Json.text(r.get("object_id"));
            if (type != null && !type.isEmpty() && !type.equals(r.get("type"))) continue;
            if (subtype != null && !subtype.isEmpty() && !subtype.equals(r.get("subtype"))) continue;
            Object registration = data.kept(owner, "registrations").get(id);
            Object fav = data.kept(owner, "favs").get(id);
            if (registration != null && !"Cancelled".equals(Json.map(registration).get("status"))) continue;
            if (fav != null && "1".equals(Json.text(Json.map(fav).get("value")))) continue;
            list.add(r);
        }
        // The app reads a recommendations reply that carries an error code as a failure.
        Map<String, Object> reply = ok(Json.of("recommendations", list));
        reply.remove("error_code");
        return reply;
    }

    private Object contactMe(Backend.Call call) {
        String owner = owner(call);
        Map<String, Object> body = Json.map(call.body.get("data"));
        Map<String, Object> request = Json.of("message", Json.text(Json.map(body.get("interest")).get("message")),
                "status", "submitted", "start_time", Json.now(), "end_time", null);
        data.kept(owner, "contact_me").put(Json.text(body.get("object_id")), request);
        // The app counts a contact-me request as taken only when msg reads "Success".
        return Json.of("msg", "Success", "data", request);
    }

    private Object favs(Backend.Call call) {
        String owner = owner(call);
        Map<String, Object> mine = data.kept(owner, "favs");
        synchronized (mine) {
            for (Object item : Json.list(call.body.get("data"))) {
                Map<String, Object> fav = new LinkedHashMap<>(Json.map(item));
                fav.put("object_id", Json.text(fav.get("object_id")));
                fav.put("value", Json.text(fav.get("value")));
                fav.put("error_code", 0);
                mine.put(Json.text(fav.get("object_id")), fav);
            }
            return Json.of("msg", "success", "data", new ArrayList<>(mine.values()), "error_code", 0);
        }
    }

    /** The meetings of the event that the attendee organises or takes part in. */
    private Object meetings(Backend.Call call) {
        String owner = owner(call);
        List<Object> list = new ArrayList<>();
        for (Object item : Json.list(data.content("meetings"))) {
            Map<String, Object> meeting = Json.map(item);
            List<Object> people = new ArrayList<>(Json.list(meeting.get("participants")));
            people.add(meeting.get("organizer"));
            if (people.stream().anyMatch(p -> owner.equalsIgnoreCase(Json.text(Json.map(p).get("email"))))) list.add(meeting);
        }
        // The meetings answer carries an error code only on failure (the app's meetings parser reads
        // any error_code as one).
        return Json.of("request_id", UUID.randomUUID().toString(), "msg", "success", "data", Json.of("meetings", list));
    }

    /** Each session with a capacity: "full" once its registrations reach it, else "available". */
    private List<Object> sessionStatus() {
        List<Object> list = new ArrayList<>();
        synchronized (ProxyApi.class) {
            for (String id : Json.map(data.event.get("capacities")).keySet()) {
                list.add(Json.of("object_id", id, "status", registered(id) >= capacity(id) ? "full" : "available"));
            }
        }
        return list;
    }
}
