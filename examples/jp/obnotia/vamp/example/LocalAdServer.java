package jp.obnotia.vamp.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad server side for the player library's example and tests: an HTTP server on 127.0.0.1 at a
 * free port that serves VAST texts, a small media file (/media.mp4) and an end-card image
 * (/endcard.png); a path can answer any status (an unknown one answers 404). Every request is logged.
 */
public final class LocalAdServer {
    private final HttpServer server;
    private final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /** Path and query of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // Any bytes will do for the media: the player's video view does not decode them in tests.
        put("/media.mp4", 200, new byte[4096]);
        put("/endcard.png", 200, Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4Y2yMFTEMLQkACspMgdVP2G4AAAAASUVORK5CYII="));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves body at path with that status. */
    public void put(String path, int status, byte[] body) {
        routes.put(path, new Object[] {status, body});
    }

    public void put(String path, String text) {
        put(path, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    public boolean requested(String path) {
        for (String r : requests) {
            if (r.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        Object[] route = routes.get(ex.getRequestURI().getPath());
        int status = route == null ? 404 : (Integer) route[0];
        byte[] body = route == null ? new byte[0] : (byte[]) route[1];
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String mediaFile(String type, int width, int height, String url) {
        return "<MediaFile delivery=\"progressive\" type=\"" + type + "\" bitrate=\"500\" width=\"" + width
                + "\" height=\"" + height + "\">" + url + "</MediaFile>";
    }

    /**
     * An inline VAST ad with these MediaFile elements, an end card, and tracking URLs under /track/:
     * impression, error, click, each event by name, and progress at 1.5 s, 60 % and 9 s.
     */
    public String inline(String mediaFiles) {
        StringBuilder events = new StringBuilder();
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "pause", "resume"}) {
            events.append("<Tracking event=\"").append(event).append("\">").append(url("/track/" + event)).append("</Tracking>");
        }
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>local</AdSystem><AdTitle>Ad</AdTitle>"
                + "<Impression>" + url("/track/impression") + "</Impression><Error>" + url("/track/error") + "</Error>"
                + "<Creatives><Creative id=\"1\"><Linear><Duration>00:00:10</Duration><TrackingEvents>" + events
                + "<Tracking event=\"progress\" offset=\"00:00:01.500\">" + url("/track/progress/1.5s") + "</Tracking>"
                + "<Tracking event=\"progress\" offset=\"60%\">" + url("/track/progress/60") + "</Tracking>"
                + "<Tracking event=\"progress\" offset=\"00:00:09\">" + url("/track/progress/9s") + "</Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>" + url("/lp") + "</ClickThrough>"
                + "<ClickTracking>" + url("/track/click") + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>" + mediaFiles + "</MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<StaticResource creativeType=\"image/png\">" + url("/endcard.png") + "</StaticResource>"
                + "<CompanionClickThrough>" + url("/lp") + "</CompanionClickThrough></Companion></CompanionAds>"
                + "</Creative></Creatives></InLine></Ad></VAST>";
    }

    /** The usual inline ad: one mp4 at /media.mp4. */
    public String inline() {
        return inline(mediaFile("video/mp4", 320, 480, url("/media.mp4")));
    }

    public static String wrapper(String adTagUrl) {
        return "<VAST version=\"3.0\"><Ad id=\"2\"><Wrapper><AdSystem>local</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + adTagUrl + "]]></VASTAdTagURI></Wrapper></Ad></VAST>";
    }

    public static final String NO_AD = "<VAST version=\"3.0\"></VAST>";
}
