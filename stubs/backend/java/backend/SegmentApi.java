/*
 * Part of the event backend's stand-in (see Backend): Segment's API for the event's Segment source,
 * whose write key is the event's setting CONFIG_segment_write_key (schedule.json). The app's Segment
 * client reaches it under /segment (start.SegmentHosts points Segment's hosts here): the source's
 * project settings (the Segment.io destination) and the import of the client's batches, whose calls
 * (track, screen, identify, group...) it keeps in the order they came.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class SegmentApi {

    private final EventData data;

    SegmentApi(Backend backend) {
        data = backend.data;
        backend.route("GET", "/segment/v1/projects/([^/]+)/settings", (call, m) -> {
            if (!m.group(1).equals(writeKey())) return Backend.Reply.json(404, Json.of("error", "no such source"));
            return Json.of("integrations", Json.of("Segment.io", Json.of("apiKey", m.group(1), "apiHost", "api.segment.io/v1")),
                    "plan", Json.of("track", Json.of()));
        });
        backend.route("POST", "/segment/v1/import", (call, m) -> {
            String auth = String.valueOf(call.header("Authorization")).replaceFirst("^Basic ", "");
            if (!(writeKey() + ":").equals(new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8))) {
                return Backend.Reply.json(401, Json.of("error", "bad write key"));
            }
            byte[] body = "gzip".equals(call.header("Content-Encoding"))
                    ? new GZIPInputStream(new ByteArrayInputStream(call.bytes)).readAllBytes() : call.bytes;
            Map<String, Object> batch = Json.map(Backend.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class));
            Map<String, Object> kept = data.kept(writeKey(), "segment");
            synchronized (kept) {
                for (Object message : Json.list(batch.get("batch"))) kept.put(Json.text(Json.map(message).get("messageId")), message);
            }
            return Json.of("success", true);
        });
    }

    private String writeKey() throws IOException {
        Map<String, Object> rows = Json.map(Backend.GSON.fromJson(Files.readString(data.dir.resolve("schedule.json")), Object.class));
        for (Object kv : Json.list(rows.get("settings_kv"))) {
            if ("CONFIG_segment_write_key".equals(Json.map(kv).get("key"))) return Json.text(Json.map(kv).get("value"));
        }
        return null;
    }
}
