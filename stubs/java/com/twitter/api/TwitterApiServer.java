/* Stand-in for Twitter's API server: a JDK HttpServer on 127.0.0.1 (a free port) answering the request
 * token, access token, media upload and status update calls that twitter4j makes, checking no signature,
 * and keeping each tweet it was sent. pointTwitter4j() sets the twitter4j.* system properties to it. */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiServer {
    /** A posted tweet: its text and the bytes of each uploaded media it names. */
    public static class Tweet {
        public final String text;
        public final List<byte[]> media = new ArrayList<>();
        Tweet(String text) { this.text = text; }
    }

    public final List<Tweet> tweets = new CopyOnWriteArrayList<>();
    private final Set<String> requestTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final HttpServer server;

    public TwitterApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public TwitterApiServer pointTwitter4j() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
        System.setProperty("twitter4j.uploadBaseURL", base + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        // The OAuth header's and the form's parameters (the verifier and the status come in the form;
        // the media upload is multipart, not a form).
        Map<String, String> p = params(ex.getRequestHeaders().getFirst("Authorization"), "(\\w+)=\"([^\"]*)\"");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            p.putAll(params(new String(body, StandardCharsets.UTF_8), "([^&=\\s]+)=([^&]*)"));
        String path = ex.getRequestURI().getPath(), token = p.get("oauth_token");
        String answer = null;
        if (path.endsWith("/oauth/request_token")) {
            answer = "oauth_token=" + issue(requestTokens) + "&oauth_token_secret=s" + ids.incrementAndGet()
                    + "&oauth_callback_confirmed=true";
        } else if (path.endsWith("/oauth/access_token")) {
            if (token != null && p.get("oauth_verifier") != null && requestTokens.remove(token))
                answer = "oauth_token=" + issue(accessTokens) + "&oauth_token_secret=s" + ids.incrementAndGet()
                        + "&user_id=1&screen_name=player";
        } else if (accessTokens.contains(token) && path.endsWith("/media/upload.json")) {
            String id = String.valueOf(ids.incrementAndGet());
            media.put(id, filePart(type, body));
            // The reply always describes a 1×1 PNG, whatever bytes were uploaded; only the size
            // comes from the stored part. Twitter reports the uploaded image's real type and
            // dimensions.
            answer = "{\"media_id\":" + id + ",\"media_id_string\":\"" + id + "\",\"size\":" + media.get(id).length
                    + ",\"image\":{\"image_type\":\"image/png\",\"w\":1,\"h\":1}}";
        } else if (accessTokens.contains(token) && path.endsWith("/statuses/update.json")) {
            Tweet tweet = new Tweet(p.get("status"));
            if (p.get("media_ids") != null)
                for (String id : p.get("media_ids").split(",")) tweet.media.add(media.get(id));
            tweets.add(tweet);
            String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            // The reply's text is always empty and its user is always id 1, "player". Twitter
            // echoes the posted status and names the account that owns the access token.
            answer = "{\"id\":" + ids.incrementAndGet() + ",\"created_at\":\"" + date + "\",\"text\":\"\","
                    + "\"user\":{\"id\":1,\"screen_name\":\"player\",\"created_at\":\"" + date + "\"}}";
        }
        // Every request this stub does not recognise, including an unknown path, gets this 401
        // invalid-token error. Twitter answers an unknown endpoint differently.
        byte[] out = (answer != null ? answer : "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}")
                .getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer != null ? 200 : 401, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String issue(Set<String> tokens) {
        String token = "t" + ids.incrementAndGet();
        tokens.add(token);
        return token;
    }

    private static Map<String, String> params(String text, String pair) {
        Map<String, String> map = new HashMap<>();
        if (text != null)
            for (Matcher m = Pattern.compile(pair).matcher(text); m.find(); )
                map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        return map;
    }

    // The first part's content of a multipart/form-data body.
    private static byte[] filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }
}
