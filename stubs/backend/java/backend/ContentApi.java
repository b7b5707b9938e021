/*
 * Part of the event backend's stand-in (see Backend): the event's content. The schedule database
 * (sessions, speakers, exhibitors, venues, settings...) and the attendee database as SQLite files
 * with their update checks, the cluster's event guide, surveys and their answers, the schedule
 * promos and today images, uploaded pictures, footfall records and the files the content links to
 * (documents, map overlays as zips of a folder).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ContentApi {

    private final EventData data;
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();

    ContentApi(Backend backend) {
        data = backend.data;
        backend.route("GET", "/v1/admin/product/database/get-updates/?", (call, m) -> scheduleUpdates(call));
        backend.route("GET", "/v1/admin/product/database/schedule\\.sqlite", (call, m) -> file(data.scheduleDatabase(call.param("pid")), "application/x-sqlite3"));
        backend.route("GET", "/v1/attendee-list/get-updates/?", (call, m) -> attendeeUpdates(call));
        backend.route("GET", "/v1/attendee-list/attendees\\.sqlite", (call, m) -> {
            call.attendee();
            return file(data.attendeeDatabase(), "application/x-sqlite3");
        });
        backend.route("GET", "/v1/admin/info/cluster/guides/?", (call, m) -> data.content("cluster_guide"));
        backend.route("GET", "/v1/surveys/sync", (call, m) -> surveys(call));
        backend.route("GET POST", "/v1/surveys/answers", (call, m) -> answers(call));
        backend.route("GET", "/v1/[^/]+/[^/]+/[^/]+/schedule/promo", (call, m) -> Json.of("msg", "success", "data", data.content("promo")));
        backend.route("GET", "/v1/[^/]+/[^/]+/[^/]+/today", (call, m) -> Json.of("msg", "success", "data", data.content("today")));
        backend.route("POST", "/upload/image", (call, m) -> upload(call));
        backend.route("POST", "/indoor/track", (call, m) -> {
            List<Object> records = Json.list(Backend.GSON.fromJson(call.rawBody, Object.class));
            for (Object r : records) data.kept("all", "footfall").put(Json.text(Json.map(r).get("uuid")), r);
            return Json.of("status", "ok", "count", records.size());
        });
        backend.route("GET", "/files/(.+)", (call, m) -> staticFile(m.group(1)));
    }

    private static Backend.Reply file(byte[] bytes, String type) {
        return new Backend.Reply(200, type, bytes, Map.of("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(bytes)) + "\""));
    }

    /** {type: sqlite, version, content: its URL, size} when the app's version is older, else nochange. */
    private Object scheduleUpdates(Backend.Call call) {
        long current = data.scheduleVersion();
        String sent = call.param("version");
        boolean upToDate = sent != null && !sent.isEmpty() && (long) Double.parseDouble(sent) >= current;
        if (upToDate) return Json.of("msg", "up to date", "version", current + ".0", "status", "ok", "type", "nochange");
        return Json.of("msg", "update", "version", current + ".0", "status", "ok", "type", "sqlite",
                "content", data.base() + "/v1/admin/product/database/schedule.sqlite?pid=" + call.param("pid"), "size", (long) data.scheduleDatabase(call.param("pid")).length);
    }

    /** The attendee database for a signed-in attendee: its URL when the app's version differs. */
    private Object attendeeUpdates(Backend.Call call) {
        call.attendee();
        String version = data.attendeeVersion();
        if (version.equals(call.param("version"))) return Json.of("msg", "up to date", "version", version);
        return Json.of("msg", "update", "version", version, "schema_version", "1",
                "content", data.base() + "/v1/attendee-list/attendees.sqlite", "size", (long) data.attendeeDatabase().length);
    }

    /** The event's surveys, none when the app already holds their version (its data_version). */
    private Object surveys(Backend.Call call) {
        Object version = data.info().get("surveys_version");
        boolean upToDate = String.valueOf(version).equals(call.param("data_version"));
        return Json.of("msg", "success", "error_code", null,
                "data", Json.of("data_version", version, "surveys", upToDate ? List.of() : data.content("surveys")));
    }

    /** Survey answers: the attendee's submitted surveys, each kept by survey and linked object, its answers with ids. */
    private Object answers(Backend.Call call) {
        String me = Json.text(call.attendee().get("id"));
        Map<String, Object> mine = data.kept(me, "survey_answers");
        synchronized (mine) {
            for (Object item : Json.list(call.body.get("surveys"))) {
                Map<String, Object> survey = new java.util.LinkedHashMap<>(Json.map(item));
                survey.put("is_submitted", true);
                // Each answer gets the server's id when it has none yet.
                for (Object question : Json.list(survey.get("questions"))) {
                    Map<String, Object> answer = Json.map(Json.map(question).get("answer"));
                    if (answer.get("id") == null) answer.put("id", UUID.randomUUID().toString());
                }
                mine.put(Json.text(survey.get("id")) + " " + Backend.GSON.toJson(survey.get("links")), survey);
            }
            String version = call.method.equals("POST") ? data.nextVersion() : data.version();
            return Json.of("msg", "success", "error_code", null, "data", Json.of("data_version", version, "surveys", new ArrayList<>(mine.values())));
        }
    }

    private Object upload(Backend.Call call) throws IOException {
        byte[] bytes = call.bytes;
        String name = "uploads/" + UUID.randomUUID() + ".png";
        uploads.put(name, bytes);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        Map<String, Object> picture = Json.of("url", data.base() + "/files/" + name,
                "width", image == null ? 0 : image.getWidth(), "height", image == null ? 0 : image.getHeight());
        return Json.of("picture", picture, "picture_big", picture);
    }

    /** A file under data/files; for x.zip with no such file, a zip of the folder x. */
    private Object staticFile(String name) throws IOException {
        if (uploads.containsKey(name)) return file(uploads.get(name), "image/png");
        Path root = data.dir.resolve("files").normalize();
        Path path = root.resolve(name).normalize();
        if (!path.startsWith(root)) return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such file"));
        if (Files.isRegularFile(path)) return file(Files.readAllBytes(path), type(name));
        Path folder = root.resolve(name.replaceAll("\\.zip$", "")).normalize();
        if (name.endsWith(".zip") && folder.startsWith(root) && Files.isDirectory(folder)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(folder)) {
                for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
                    zip.putNextEntry(new ZipEntry(folder.relativize(f).toString()));
                    zip.write(Files.readAllBytes(f));
                    zip.closeEntry();
                }
            }
            return file(out.toByteArray(), "application/zip");
        }
        if (name.startsWith("images/") && name.endsWith(".png")) return file(placeholder(name), "image/png");
        return Backend.Reply.json(404, Json.of("error_code", 404, "msg", "no such file"));
    }

    /** A picture the data names but doesn't ship: one solid colour, picked by its name. */
    private static byte[] placeholder(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String type(String name) {
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "text/plain; charset=utf-8";
    }
}
