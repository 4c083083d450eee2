// Stand-in for the app's backend, which can't be had: the HTTP side, serving every app host as a proxy.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code java -cp <classes> stubserver.BackendServer <port> <seedFile> <filesDir> <outboxFile>}
 * binds the loopback address (port 0 = any free port) and prints {@code BackendServer listening on <port>}.
 * The app's JVM uses it as its HTTP proxy, so requests are routed by path whatever the host:
 * <ul>
 * <li>POST .../MainInterFace.php: the app's ActType calls (multipart ActType 6 = avatar upload);</li>
 * <li>POST .../senmsg.php: appends one line {@code phone<TAB>code<TAB>type} to the outbox file;</li>
 * <li>POST .../zfb.php: Alipay's notify (out_trade_no, trade_status, total_amount), answers success/fail;</li>
 * <li>GET the path of the seed's downUrl: the update file (version.size bytes), honouring {@code Range: bytes=N-};</li>
 * <li>GET /staticimage: the map placeholder www/map.png;</li>
 * <li>GET /stub/state?user=&lt;loginname&gt;: that user's record as JSON, read-only, for tests;</li>
 * <li>GET any other path: the file named by its last segment, from filesDir (uploads) or www/ beside the seed.</li>
 * </ul>
 */
public final class BackendServer {
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");

    private static Store store;
    private static Path files;
    private static Path www;
    private static Path outbox;

    private BackendServer() {
    }

    public static void main(String[] args) {
        if (args.length != 4) {
            System.err.println("usage: BackendServer <port> <seedFile> <filesDir> <outboxFile>");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        System.out.println("BackendServer listening on " + port);
        System.out.flush();
    }

    /** Loads the seed, starts serving and returns the bound port. */
    @SuppressWarnings("unchecked")
    public static synchronized int start(int port, Path seed, Path filesDir, Path outboxFile) {
        HttpServer server;
        try {
            store = new Store((Map<String, Object>) Json.parse(Files.readString(seed)));
            www = seed.toAbsolutePath().getParent().resolve("www");
            files = filesDir;
            outbox = outboxFile;
            Files.createDirectories(files);
            Files.createDirectories(outbox.toAbsolutePath().getParent());
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("POST")) {
                post(ex, path, ex.getRequestBody().readAllBytes());
            } else if (path.equals("/stub/state")) {
                Map<String, Object> state = store.state(form(ex.getRequestURI().getRawQuery()).get("user"));
                send(ex, state == null ? 404 : 200, "application/json; charset=utf-8",
                        Json.write(state == null ? Map.of("error", "no such user") : state));
            } else if (path.equals(store.downloadPath())) {
                download(ex);
            } else {
                file(ex, path.equals("/staticimage") ? "map.png" : path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
            } catch (IOException ignored) {
                // headers already sent, or the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void post(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> reply;
        if (path.endsWith("/MainInterFace.php")) {
            if (type.startsWith("multipart/form-data")) {
                reply = upload(body, type);
            } else {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                reply = store.call(form.get("ActType"), form.get("param"));
            }
        } else if (path.endsWith("/senmsg.php")) {
            reply = sms(form(new String(body, StandardCharsets.UTF_8)).getOrDefault("param", ""));
        } else if (path.endsWith("/zfb.php")) {
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            send(ex, 200, "text/plain; charset=utf-8",
                    store.payNotify(form.get("out_trade_no"), form.get("trade_status"), form.get("total_amount")));
            return;
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply));
    }

    /** senmsg.php: param = phone||code||type. The app made the code; we only log it. */
    private static Map<String, Object> sms(String param) throws IOException {
        String[] f = Store.fields(param, 3, 2);
        if (!f[0].matches("\\d{11}") || f[1].isEmpty()) {
            return Store.envelope("0", "手机号码或验证码有误", null);
        }
        synchronized (BackendServer.class) {
            Files.writeString(outbox, f[0] + "\t" + f[1] + "\t" + f[2] + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return Store.envelope("1", "验证码已发送", List.of());
    }

    /** ActType 6 as multipart: part "param" = user id, file part "upfile" = the image. */
    private static Map<String, Object> upload(byte[] body, String type) throws IOException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String userId = "";
        byte[] image = null;
        String extension = ".jpg";
        for (String part : raw.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || part.length() < headEnd + 6) {
                continue;
            }
            String head = part.substring(0, headEnd);
            byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            if (name.equals("param")) {
                userId = new String(content, StandardCharsets.UTF_8).trim();
            } else if (name.equals("upfile")) {
                image = content;
                extension = attribute(head, "filename").toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            }
        }
        if (!userId.matches("\\d+") || image == null || image.length == 0) {
            return Store.envelope("0", "头像上传失败", null);
        }
        String fileName = "avatar-" + userId + "-" + System.currentTimeMillis() + extension;
        Map<String, Object> reply = store.setAvatar(userId, fileName);
        if ("1".equals(reply.get("code"))) {
            Files.write(files.resolve(fileName), image);
        }
        return reply;
    }

    /** The update file: deterministic bytes, whole (200) or from a Range start (206). */
    private static void download(HttpExchange ex) throws IOException {
        int size = store.downloadSize();
        int from = 0;
        String range = String.valueOf(ex.getRequestHeaders().getFirst("Range"));
        boolean partial = range.matches("bytes=\\d{1,9}-");
        if (partial) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        byte[] bytes = new byte[size - from];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((from + i) * 31 + ((from + i) >>> 8));
        }
        send(ex, partial ? 206 : 200, "application/vnd.android.package-archive", bytes);
    }

    /** A file from filesDir (uploaded avatars) or else www/ (seed images, the exam page). */
    private static void file(HttpExchange ex, String name) throws IOException {
        Path file = files.resolve(name);
        if (!Files.isRegularFile(file)) {
            file = www.resolve(name);
        }
        if (!FILE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : "";
    }

    /** Decodes a urlencoded form or query (UTF-8). */
    private static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : String.valueOf(text).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
