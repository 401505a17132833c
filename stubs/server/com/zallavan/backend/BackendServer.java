/*
 * Stand-in for the app's back end (the real one can't be had here): a small HTTP server on the JDK's
 * com.sun.net.httpserver that speaks the app's protocol (AES payloads made with the app's own CryptoUtils)
 * and does the work from stubs/server/backend-data.json. It also answers as the HTTP proxy for the hosts the
 * code names (app.example, playlist-api.example), serves the Xtream playlist proxy, an M3U playlist, a tiny
 * stream, images and the privacy page. As the HTTPS proxy it serves app.example, the Xtream playlist proxy
 * (playlist-api.example, which answers over HTTPS only) and the crash collector
 * (collector.tracepot.com, which keeps each report) over TLS with the certificate stubs/ejabberd/start.sh makes
 * beside the JVM's truststore. Activation (FG code) and coupons are licence/purchase checks: always refused.
 */
package com.zallavan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zallavan.livedramb.util.CryptoUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final String MARKER = "myWebDoubleRedirect_";
    private static final int PAGE_SIZE = 5;
    private static final Pattern VIDEO_SRC = Pattern.compile("\\bsrc=\"([^\"]+)\"");
    private static final List<String> TLS_HOSTS = Arrays.asList("app.example", "playlist-api.example", "collector.tracepot.com");
    private static final Pattern ANCHOR = Pattern.compile(
            "<a data-id=\"([^\"]*)\"(?: data-image=\"([^\"]*)\")? href=\"[^\"]*\">([^<]*)</a>");

    /**
     * JVM-wide state (java.* types only), so that every Robolectric sandbox's copy of this class sees one
     * server: its base URL, accounts, reset codes, mails, stored records and uploaded files.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> SHARED = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("backend.server.state", k -> new ConcurrentHashMap<String, Object>());

    private final String base;
    private final JSONObject data;

    private BackendServer(String base, JSONObject data) {
        this.base = base;
        this.data = data;
    }

    /** Starts the server once per JVM on port http.proxyPort (default 8480); returns http://127.0.0.1:port/ */
    public static String startOnce() {
        synchronized (SHARED) {
            if (!SHARED.containsKey("base")) {
                SHARED.put("base", start(Integer.getInteger("http.proxyPort", 8480)));
            }
            return (String) SHARED.get("base");
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 8480);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.out.println("Back-end stand-in listening on " + startOnce());
    }

    /** The text of the last mail the server "sent" to that address (password reset codes), or null. */
    public static String lastMail(String email) {
        return map("mail").get(email.toLowerCase(Locale.ROOT));
    }

    /**
     * The request JSONs stored by an endpoint that only records (reportLive, report, reportShow, logApp, sendChatMessage),
     * or the reports the "collector" received.
     */
    public static List<String> records(String endpoint) {
        synchronized (SHARED) {
            return new ArrayList<>(list(endpoint));
        }
    }

    private static String start(int port) {
        try {
            String base = "http://127.0.0.1:" + port + "/";
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/backend-data.json")), StandardCharsets.UTF_8);
            JSONObject data = new JSONObject(text.replace("{base}", base));
            BackendServer backend = new BackendServer(base, data);
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                // keyed by the id the app sends for an email (MiscUtils.toStorageKey)
                backend.storeAccount(a.getString("email").replace("@", "_") + "_dramalive3", a.getString("email"),
                        a.getString("name"), a.getString("password"), a.getString("gender"));
            }
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
            server.createContext("/", backend::handle);
            server.setExecutor(pool);
            server.start();
            ServerSocket front = new ServerSocket(port, 50, server.getAddress().getAddress());
            pool.execute(() -> {
                while (true) {
                    try {
                        Socket client = front.accept();
                        pool.execute(() -> proxy(client, server.getAddress().getPort(), pool));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            return base;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("back-end stand-in failed to start", e);
        }
    }

    /**
     * The port's front: a CONNECT to a host the code names gets TLS, whose requests then reach the HTTP server like
     * any other request, which is passed to it as is.
     */
    private static void proxy(Socket client, int httpPort, ExecutorService pool) {
        try {
            InputStream in = client.getInputStream();
            String line = line(in);
            String[] connect = line.split("[ :]");
            if (!connect[0].equals("CONNECT")) {
                relay(client, httpPort, line, pool);
                return;
            }
            while (!line(in).trim().isEmpty()) {
                // the CONNECT request's headers
            }
            if (!TLS_HOSTS.contains(connect[1])) {
                client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream file = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore"))
                    .resolveSibling("web.p12"))) {
                keys.load(file, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(client, connect[1], 443, true);
            socket.setUseClientMode(false);
            relay(socket, httpPort, "", pool);
        } catch (Exception e) {
            close(client);
        }
    }

    /** Copies both ways between the client and the HTTP server until either side ends, {@code first} sent first. */
    private static void relay(Socket client, int httpPort, String first, ExecutorService pool) throws IOException {
        Socket server = new Socket("127.0.0.1", httpPort);
        server.getOutputStream().write(first.getBytes(StandardCharsets.ISO_8859_1));
        pool.execute(() -> pipe(server, client));
        pipe(client, server);
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // either side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** One line of the request head, with its line end. */
    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            sb.append((char) c);
            if (c == '\n') break;
        }
        return sb.toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if ("collector.tracepot.com".equals(ex.getRequestHeaders().getFirst("Host"))) {
                record("collector", new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/android/androidApi.php")) {
                // HTTPS only: a request that came through the plain HTTP proxy (absolute URI) carried the login in clear
                if ("http".equals(uri.getScheme())) {
                    send(ex, 403, "text/plain", "use https".getBytes(StandardCharsets.UTF_8));
                } else {
                    xtream(ex, query(uri.getRawQuery()));
                }
            } else if (path.endsWith("/privacy.htm")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Privacy policy</h1><p>The app keeps your "
                        + "account, favourites and settings to run its services and shares them with no one.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/playlist.m3u")) {
                send(ex, 200, "audio/x-mpegurl", m3u(new JSONArray("[\"tv\",\"radio\"]")).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/stream/")) {
                stream(ex, name);
            } else if (path.contains("/live/img/")) {
                byte[] upload = (byte[]) files().get(path.substring(path.indexOf("/live/img/") + 1));
                send(ex, 200, "image/png", upload != null ? upload : png(name));
            } else if (path.contains("/img/")) {
                send(ex, 200, "image/png", png(name));
            } else if (path.contains("/page/") && data.getJSONObject("pages").has(name)) {
                send(ex, 200, "text/html; charset=utf-8", data.getJSONObject("pages").getString(name).getBytes(StandardCharsets.UTF_8));
            } else if (path.contains("/apps/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("uploadImage")) {
                upload(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else {
                String plain = body.length == 0 ? "{}" : CryptoUtils.decrypt(new String(body, StandardCharsets.UTF_8));
                JSONObject reply = api(name, new JSONObject(plain == null ? "{}" : plain));
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", CryptoUtils.encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String endpoint, JSONObject req) throws JSONException {
        switch (endpoint) {
            case "getSettings":
                // from the activation the app sends: an FG code is never active, as the licence check refuses every code
                return ok().put("settings", new JSONObject(data.getJSONObject("settings").toString()).put("fg_active",
                        Arrays.asList("M3uUrl", "Xtream", "KEY_ACTIVATED").contains(req.optString("KEY_ACTIVATED_TYPE"))));
            case "activate":
                return refuse("The activation code is not valid", "رمز التفعيل غير صالح");
            case "validateCoupon":
                return refuse("The coupon is not valid", "القسيمة غير صالحة");
            case "login":
                return login(req);
            case "register":
                return register(req);
            case "passwordResetRequest":
                return resetRequest(req);
            case "passwordResetResponse":
                return resetResponse(req);
            case "getliveTopics":
                return liveTopics(req.optString("type"));
            case "getLiveByTopic":
                return lives(ch -> ch.getString("type").equals(req.optString("type"))
                        && topicsOf(ch).contains(req.optString("topic")), req.optString("topic"));
            case "getLiveById": {
                JSONArray ids = req.optJSONArray("id") != null ? req.getJSONArray("id") : new JSONArray();
                List<String> wanted = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) wanted.add(ids.getString(i));
                return lives(ch -> wanted.contains(ch.getString("id_live")), null);
            }
            case "searchLive": {
                String word = req.optString("word").toLowerCase(Locale.ROOT);
                return lives(ch -> !word.isEmpty() && ch.getString("name").toLowerCase(Locale.ROOT).contains(word), null);
            }
            case "getLiveByRedirect":
                return redirect(req, false);
            case "getLiveByDoubleRedirect":
                return redirect(req, true);
            case "getMatches":
                return matches();
            case "getOurApps":
                return ok().put("data", data.getJSONArray("apps").toString());
            case "getShowsTopics":
                return ok().put("data", showList(data.getJSONArray("show_topics"), null).toString());
            case "getShowsPage":
                return showsPage(req.optString("id"), req.optInt("page", 1));
            case "getShowEpisodes":
                return children("episodes", req.optString("id"));
            case "analyzeSearchObject":
                return sources(req.optString("id"));
            case "getShowsByDoubleRedirect":
            case "getShowEpisodesByDoubleRedirect":
                return ok().put("data", anchors(req.optString("raw_data"), pageName(req.optString("id")), null).toString());
            case "analyzeSearchObjectByDoubleRedirect": {
                String link = videoSrc(req.optString("raw_data"));
                return link == null ? refuse("No links found", "لم يتم العثور على روابط")
                        : ok().put("data", new JSONArray().put(source(link, req.optString("id"))).toString());
            }
            case "searchShows":
                return searchShows(req.optString("word"));
            case "searchShowsByDoubleRedirect":
                return ok().put("data", anchors(req.optString("raw_data"), "", req.optString("word")).toString());
            case "reportLive":
            case "reportShow":
            case "report":
            case "logApp":
            case "sendChatMessage":
                record(endpoint, req.toString());
                return ok();
            default:
                return null;
        }
    }

    // ---- accounts ----

    private void storeAccount(String id, String email, String name, String password, String gender) throws JSONException {
        JSONObject info = new JSONObject().put("id", id).put("email", email).put("name", name).put("password", password)
                .put("gender", gender).put("api_key", Long.toHexString(new SecureRandom().nextLong()))
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        map("accounts").put(id, info.toString());
    }

    private JSONObject login(JSONObject req) throws JSONException {
        String account = map("accounts").get(req.optString("id"));
        if (account == null) {
            return refuse("No account with this email", "لا يوجد حساب بهذا البريد");
        }
        JSONObject info = new JSONObject(account);
        // a reset password signs in; the reply keeps the password the chat account was registered with
        if (!info.optString("reset_password", info.getString("password")).equals(req.optString("password"))) {
            return refuse("Wrong password", "كلمة المرور خاطئة");
        }
        return ok("Signed in", "تم تسجيل الدخول").put("data", account).put("code", "");
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String id = req.optString("id");
        if (id.isEmpty() || !req.optString("email").contains("@") || req.optString("password").length() < 6
                || req.optString("username").isEmpty()) {
            return refuse("Missing or invalid fields", "حقول ناقصة أو غير صالحة");
        }
        synchronized (SHARED) {
            if (map("accounts").containsKey(id)) {
                return refuse("This email is already registered", "هذا البريد مسجل مسبقا");
            }
            storeAccount(id, req.getString("email"), req.getString("username"), req.getString("password"), req.optString("gender"));
        }
        return ok("Account created", "تم إنشاء الحساب").put("data", map("accounts").get(id)).put("code", "");
    }

    private JSONObject resetRequest(JSONObject req) throws JSONException {
        String account = map("accounts").get(req.optString("id"));
        String email = req.optString("email");
        if (account == null || !new JSONObject(account).getString("email").equalsIgnoreCase(email)) {
            return refuse("No account with this email", "لا يوجد حساب بهذا البريد");
        }
        String code = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1_000_000));
        map("resetCodes").put(req.getString("id"), code);
        String mail = "Your password reset code is " + code;
        map("mail").put(email.toLowerCase(Locale.ROOT), mail);
        System.out.println("back-end stand-in: mail to " + email + ": " + mail);
        return ok("A reset code was sent to your email", "تم إرسال رمز إلى بريدك");
    }

    private JSONObject resetResponse(JSONObject req) throws JSONException {
        String id = req.optString("id");
        String code = map("resetCodes").get(id);
        String account = map("accounts").get(id);
        if (code == null || account == null || !code.equals(req.optString("code"))) {
            return refuse("The code is not valid", "الرمز غير صالح");
        }
        if (req.optString("password").length() < 6) {
            return refuse("The password is too short", "كلمة المرور قصيرة");
        }
        map("accounts").put(id, new JSONObject(account).put("reset_password", req.getString("password")).toString());
        map("resetCodes").remove(id);
        return ok("Password updated", "تم تحديث كلمة المرور");
    }

    // ---- channels ----

    private interface Filter {
        boolean test(JSONObject channel) throws JSONException;
    }

    private static List<String> topicsOf(JSONObject channel) throws JSONException {
        List<String> topics = new ArrayList<>();
        Collections.addAll(topics, channel.getString("id_topic").split(";"));
        return topics;
    }

    private JSONObject topic(String type, String id) throws JSONException {
        JSONArray topics = data.getJSONArray("live_topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (t.getString("type").equals(type) && t.getString("id_topic").equals(id)) return t;
        }
        return new JSONObject();
    }

    private JSONObject liveTopics(String type) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray topics = data.getJSONArray("live_topics");
        for (int i = 0; i < topics.length(); i++) {
            JSONObject t = topics.getJSONObject(i);
            if (t.getString("type").equals(type)) {
                out.put(t);
            }
        }
        return out.length() == 0 ? refuse("No channels of this kind", "لا توجد قنوات من هذا النوع")
                : ok().put("live_topics", out.toString());
    }

    /** The channel as the app's LiveModel reads it, topic name and image from the given (or first) topic. */
    private JSONObject live(JSONObject ch, String topicId) throws JSONException {
        JSONObject t = topic(ch.getString("type"), topicId != null ? topicId : topicsOf(ch).get(0));
        JSONObject out = new JSONObject(ch.toString());
        out.remove("redirect_to");
        return out.put("name_topic", t.optString("name_topic")).put("img_url_topic", t.optString("img_url_topic"));
    }

    private JSONObject lives(Filter filter, String topicId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray lives = data.getJSONArray("lives");
        for (int i = 0; i < lives.length(); i++) {
            if (filter.test(lives.getJSONObject(i))) out.put(live(lives.getJSONObject(i), topicId));
        }
        return out.length() == 0 ? refuse("No channels found", "لم يتم العثور على قنوات") : ok().put("live", out.toString());
    }

    private JSONObject redirect(JSONObject req, boolean twice) throws JSONException {
        JSONArray lives = data.getJSONArray("lives");
        for (int i = 0; i < lives.length(); i++) {
            JSONObject ch = lives.getJSONObject(i);
            if (!ch.getString("id_live").equals(req.optString("id")) || !ch.getString("url").equals(req.optString("url"))) continue;
            String link = twice ? videoSrc(req.optString("raw_data"))
                    : ch.has("redirect_to") ? ch.getJSONObject("redirect_to").getString("url") : null;
            if (link == null) break;
            return ok().put("data", live(ch, null).put("url", link).put("agent", agentFor(link)).toString());
        }
        return refuse("The channel is not available now", "القناة غير متاحة الآن");
    }

    private static String videoSrc(String html) {
        Matcher m = VIDEO_SRC.matcher(html == null ? "" : html);
        return m.find() ? m.group(1) : null;
    }

    private static String agentFor(String url) {
        return url.endsWith(".m3u8") ? "hls" : url.endsWith(".mpd") ? "dash" : "";
    }

    private JSONObject matches() throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        JSONArray out = new JSONArray();
        JSONArray matches = data.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            JSONObject m = new JSONObject(matches.getJSONObject(i).toString());
            out.put(m.put("date", today + " " + m.remove("time")));
        }
        return ok().put("data", out.toString());
    }

    // ---- shows ----

    private JSONArray showList(JSONArray items, String parentId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject s = items.getJSONObject(i);
            if (parentId == null || parentId.equals(s.optString("parent_id"))) {
                JSONObject copy = new JSONObject(s.toString());
                copy.remove("sources");
                out.put(copy);
            }
        }
        return out;
    }

    /** An id whose page stands on a web site is answered with the marker and the page to fetch (double redirect). */
    private JSONObject webPage(String id) throws JSONException {
        if (!data.getJSONObject("pages").has(id + ".htm")) return null;
        JSONObject spec = new JSONObject().put("url", base + "page/" + id + ".htm").put("data", "").put("headers", "")
                .put("returnFrom", "<body>").put("returnTo", "</body>");
        return ok().put("data", MARKER + spec);
    }

    private JSONObject showsPage(String topicId, int page) throws JSONException {
        JSONObject web = webPage(topicId);
        if (web != null) return web;
        if (!contains(data.getJSONArray("show_topics"), "id", topicId)) {
            return refuse("No shows found", "لم يتم العثور على مسلسلات");
        }
        JSONArray all = showList(data.getJSONArray("shows"), topicId);
        JSONArray out = new JSONArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < Math.min(all.length(), Math.max(page, 1) * PAGE_SIZE); i++) {
            out.put(all.get(i));
        }
        return ok().put("data", out.toString());
    }

    private JSONObject children(String kind, String parentId) throws JSONException {
        JSONObject web = webPage(parentId);
        if (web != null) return web;
        JSONArray out = showList(data.getJSONArray(kind), parentId);
        return out.length() == 0 ? refuse("No episodes found", "لم يتم العثور على حلقات") : ok().put("data", out.toString());
    }

    private static JSONObject source(String link, String parentId) throws JSONException {
        return new JSONObject().put("id", link).put("agent", agentFor(link)).put("parent_id", parentId);
    }

    private JSONObject sources(String episodeId) throws JSONException {
        JSONObject web = webPage(episodeId);
        if (web != null) return web;
        JSONArray episodes = data.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject e = episodes.getJSONObject(i);
            if (e.getString("id").equals(episodeId) && e.has("sources")) {
                JSONArray out = new JSONArray();
                JSONArray sources = e.getJSONArray("sources");
                for (int j = 0; j < sources.length(); j++) {
                    out.put(new JSONObject(sources.getJSONObject(j).toString()).put("name", e.getString("name"))
                            .put("parent_id", episodeId));
                }
                return ok().put("data", out.toString());
            }
        }
        return refuse("No links found", "لم يتم العثور على روابط");
    }

    private JSONObject searchShows(String word) throws JSONException {
        String w = word.toLowerCase(Locale.ROOT).trim();
        JSONArray out = new JSONArray();
        JSONArray shows = showList(data.getJSONArray("shows"), null);
        for (int i = 0; i < shows.length() && !w.isEmpty(); i++) {
            if (shows.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).contains(w)) out.put(shows.get(i));
        }
        JSONObject reply = out.length() == 0 ? refuse("No shows found", "لم يتم العثور على مسلسلات") : ok();
        return reply.put("data", out.toString());
    }

    private static String pageName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.endsWith(".htm") ? name.substring(0, name.length() - 4) : name;
    }

    /** The shows or episodes a fetched page lists (its links), optionally only those whose name holds a word. */
    private static JSONArray anchors(String html, String parentId, String word) throws JSONException {
        JSONArray out = new JSONArray();
        Matcher m = ANCHOR.matcher(html == null ? "" : html);
        while (m.find()) {
            if (word != null && !m.group(3).toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT).trim())) continue;
            out.put(new JSONObject().put("id", m.group(1)).put("name", m.group(3)).put("image", m.group(2) == null ? "" : m.group(2))
                    .put("agent", "").put("parent_id", parentId));
        }
        return out;
    }

    // ---- playlists, files, uploads ----

    private String m3u(JSONArray types) throws JSONException {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        JSONArray lives = data.getJSONArray("lives");
        for (int i = 0; i < lives.length(); i++) {
            JSONObject ch = lives.getJSONObject(i);
            if (!contains(types, null, ch.getString("type")) || ch.getString("agent").contains("redirect")) continue;
            sb.append("#EXTINF:-1 tvg-id=\"").append(ch.getString("id_live")).append("\" tvg-logo=\"")
                    .append(ch.getString("img_url")).append("\" group-title=\"")
                    .append(topic(ch.getString("type"), topicsOf(ch).get(0)).optString("name_topic")).append("\",")
                    .append(ch.getString("name")).append('\n').append(ch.getString("url")).append('\n');
        }
        return sb.toString();
    }

    private void xtream(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        JSONArray accounts = data.getJSONArray("xtream_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if ("live".equals(q.get("mode")) && a.getString("username").equals(q.get("username"))
                    && a.getString("password").equals(q.get("password")) && q.get("url") != null) {
                send(ex, 200, "audio/x-mpegurl", m3u(a.getJSONArray("types")).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 401, "text/plain", "invalid username or password".getBytes(StandardCharsets.UTF_8));
    }

    private static void stream(HttpExchange ex, String name) throws IOException {
        // A few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono): 417 bytes each, all-zero side info and data.
        byte[] mp3 = new byte[417 * 10];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xC0;
        }
        if (name.equals("sample.mp3")) {
            send(ex, 200, "audio/mpeg", mp3);
        } else if (name.equals("live.m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:0.261,\nsample.mp3\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 16x16 solid PNG whose colour comes from the name, so different images look different. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void upload(HttpExchange ex, JSONObject req) throws IOException, JSONException {
        String folder = "profile".equals(req.optString("type")) ? "profiles" : "post".equals(req.optString("type")) ? "posts" : null;
        String name = req.optString("name");
        if (folder == null || name.isEmpty() || name.contains("/") || req.optString("image").isEmpty()) {
            send(ex, 400, "application/json", "{\"result\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = "live/img/users/" + folder + "/" + name + ".jpg";
        files().put(path, Base64.getMimeDecoder().decode(req.getString("image")));
        send(ex, 200, "application/json", new JSONObject().put("result", 0).put("url", base + path).toString()
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    /** Whether the array holds the value (itself, or under the key of one of its objects). */
    private static boolean contains(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(key == null ? array.getString(i) : array.getJSONObject(i).optString(key))) return true;
        }
        return false;
    }

    private static JSONObject message(String en, String ar) throws JSONException {
        return new JSONObject().put("en", en).put("ar", ar);
    }

    private static JSONObject ok() throws JSONException {
        return ok("Done", "تم");
    }

    private static JSONObject ok(String en, String ar) throws JSONException {
        return new JSONObject().put("result", 0).put("message", message(en, ar));
    }

    private static JSONObject refuse(String en, String ar) throws JSONException {
        return new JSONObject().put("result", 1).put("message", message(en, ar));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(String name) {
        return (Map<String, String>) SHARED.computeIfAbsent(name, k -> new ConcurrentHashMap<String, String>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> files() {
        return (Map<String, Object>) SHARED.computeIfAbsent("files", k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(String endpoint) {
        return (List<String>) SHARED.computeIfAbsent("records." + endpoint, k -> new ArrayList<String>());
    }

    private static void record(String endpoint, String json) {
        synchronized (SHARED) {
            list(endpoint).add(json);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
