/*
 * Part of the event backend's stand-in (see Backend): a session's live polls. The polls are
 * event.json's "live_polls"; the answers that signed-in attendees send are kept, one per attendee
 * and poll, and each poll's results (how many attendees chose each option) and number of voters
 * are counted from them. Path: /api/live_polls (ApiEndpoint.live_polls).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LivePollApi {

    private final EventData data;

    LivePollApi(Backend backend) {
        data = backend.data;
        backend.route("GET POST", "/api/live_polls", (call, m) -> polls(call));
    }

    /** {session_id, answers: [{id, answers: [option index...]}]} in; the session's polls with their results back. */
    private Object polls(Backend.Call call) {
        String me = Json.text(call.attendee().get("id"));
        String session = call.param("session_id");
        Map<String, Object> mine = data.kept(me, "live_poll_answers");
        synchronized (mine) {
            for (Object sent : Json.list(call.body.get("answers"))) {
                Map<String, Object> answer = Json.map(sent);
                mine.put(Json.text(answer.get("id")), Json.of("poll", Json.text(answer.get("id")), "answers", Json.list(answer.get("answers"))));
            }
        }
        List<Object> polls = new ArrayList<>();
        for (Object item : Json.list(data.content("live_polls"))) {
            Map<String, Object> poll = new LinkedHashMap<>(Json.map(item));
            if (!Json.text(poll.get("session_id")).equals(session)) continue;
            int[] results = new int[Json.list(poll.get("options")).size()];
            int users = 0;
            for (Object kept : data.keptByAll("live_poll_answers")) {
                Map<String, Object> answer = Json.map(kept);
                if (!Json.text(answer.get("poll")).equals(Json.text(poll.get("id")))) continue;
                users++;
                for (Object option : Json.list(answer.get("answers"))) {
                    int i = Integer.parseInt(Json.text(option));
                    if (i >= 0 && i < results.length) results[i]++;
                }
            }
            poll.put("results", results);
            poll.put("num_users", users);
            polls.add(poll);
        }
        return Json.of("error_code", 0, "polls", polls);
    }
}
