/*
 * Stand-in for the app's own server, which can't be had here: the server behind base_url that
 * NetworkClient, PalletXMLLoader and PalletImageData call. Plain JDK HTTP server on 127.0.0.1,
 * answering every request keyword with the XML the app's parsers read, the images by id, the
 * theme's image package and, standing in for the static map renderer, a placeholder map image.
 * The README gives the command that starts it alone; tests use start(port), getPort() and stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PalletServer {

    private final ServerState state;
    private final Map<String, String> routes;
    private final List<String> assets;
    private final Map<String, byte[]> packages = new HashMap<>();
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stub-server-relay");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket front;

    /** Seeds from stubs/server/seed under the working directory, or -Dstub.server.dir. */
    public PalletServer() throws IOException {
        this(Paths.get(System.getProperty("stub.server.dir", "stubs/server")));
    }

    public PalletServer(Path dir) throws IOException {
        state = new ServerState(dir.resolve("seed"));
        routes = state.all("routes").get(0);
        assets = Placeholder.assetPaths(dir.resolve("seed/assets.txt"));
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized void start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        SnsStandIn.register(http);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    relays.execute(() -> relay(client));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        front.close();
        http.stop(0);
        executor.shutdownNow();
        relays.shutdownNow();
    }

    /**
     * The app sends some URLs unquoted (the map's "markers=color:|label:|"), as device HTTP stacks
     * do and the JDK server refuses: quote them in the request line, then hand the connection on,
     * one request per connection.
     */
    private void relay(Socket client) {
        try (client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                boolean plain = b >= 0x20 && b < 0x7f && "|^{}\"<>\\`".indexOf(b) < 0 || b == '\r';
                line.append(plain ? String.valueOf((char) b) : String.format("%%%02X", b));
            }
            OutputStream out = inner.getOutputStream();
            out.write((line + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            relays.execute(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the client closed after its answer
                }
            });
            inner.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
            // a client that went away
        }
    }

    public static void main(String[] args) throws IOException {
        PalletServer server = new PalletServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(server.state.server.get("port")));
        System.out.println("app server stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("staticmap")) {
                // the map renderer is not rebuilt: a placeholder of the asked size
                String[] size = query(ex.getRequestURI().getRawQuery()).getOrDefault("size", "320x240").split("x");
                send(ex, 200, "image/png", Placeholder.png("map", Math.min(2048, ServerState.num(size[0], 320)),
                        Math.min(2048, ServerState.num(size.length > 1 ? size[1] : "", 240))));
            } else if (path.startsWith("files/assets/")) {
                send(ex, 200, "application/zip", themePackage(path.split("/")));
            } else {
                keyword(ex, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            xml(ex, state.fail("SERVER_ERROR"));
        } finally {
            ex.close();
        }
    }

    /** Routes on the longest path string; the rest of the path gives apps_id. */
    private void keyword(HttpExchange ex, String path, byte[] body) throws IOException {
        String keyword = null;
        for (Map.Entry<String, String> route : routes.entrySet()) {
            if ((path + "/").startsWith(route.getValue())
                    && (keyword == null || route.getValue().length() > routes.get(keyword).length())) {
                keyword = route.getKey();
            }
        }
        if (keyword == null) {
            xml(ex, state.fail("UNKNOWN_PATH"));
            return;
        }
        Map<String, String> server = state.server;
        String auth = "Basic " + Base64.getEncoder().encodeToString((server.get("user_id") + ":"
                + server.get("user_pass")).getBytes(StandardCharsets.UTF_8));
        if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            if (keyword.equals("IMAGE_REQUEST")) {
                send(ex, 401, "text/plain", new byte[0]);
            } else {
                xml(ex, state.fail("AUTH_FAILED"));
            }
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (keyword.equals("IMAGE_REGIST")) {
            xml(ex, state.imageRegist(upload(type == null ? "" : type, body)));
            return;
        }
        Map<String, String> p = query(ex.getRequestURI().getRawQuery());
        p.putAll(query(new String(body, StandardCharsets.UTF_8)));
        String[] rest = path.length() > routes.get(keyword).length()
                ? path.substring(routes.get(keyword).length()).split("/") : new String[0];
        for (int i = 0; i < rest.length; i += 2) {
            String key = i + 1 < rest.length ? rest[i] : "apps_id";
            p.putIfAbsent(key.equals("id") ? "apps_id" : key, rest[i + 1 < rest.length ? i + 1 : i]);
        }
        if (keyword.equals("IMAGE_REQUEST")) {
            byte[] image = state.image(ServerState.num(p.get("id"), -1));
            send(ex, image == null ? 404 : 200, image != null && image[0] == (byte) 0xff ? "image/jpeg" : "image/png",
                    image == null ? new byte[0] : image);
            return;
        }
        String language = ex.getRequestHeaders().getFirst("language");
        String host = ex.getRequestHeaders().getFirst("Host");
        xml(ex, state.answer(keyword, p, language == null ? "en" : language,
                host == null ? "127.0.0.1:" + getPort() : host));
    }

    /** The zip of /files/assets/<theme id>/<colour>.zip, built once per theme. */
    private byte[] themePackage(String[] path) throws IOException {
        synchronized (packages) {
            if (path.length < 4 || state.theme(ServerState.num(path[2], -1)) == null) {
                throw new IllegalArgumentException("no such package");
            }
            byte[] zip = packages.get(path[2]);
            if (zip == null) {
                zip = Placeholder.zip(assets);
                packages.put(path[2], zip);
            }
            return zip;
        }
    }

    /**
     * Form parameters as the app sends them, unencoded: pairs split on "&", then on the first "=",
     * valid %XX sequences decoded as UTF-8, "+" kept as it is.
     */
    static Map<String, String> query(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int high = i + 2 < bytes.length && bytes[i] == '%' ? Character.digit(bytes[i + 1], 16) : -1;
            int low = high >= 0 ? Character.digit(bytes[i + 2], 16) : -1;
            out.write(low >= 0 ? high * 16 + low : bytes[i]);
            i += low >= 0 ? 2 : 0;
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The uploaded file: the first file part of a multipart form, or the raw body. */
    private static byte[] upload(String type, byte[] body) {
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return body;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(at + 9).replace("\"", "").trim();
        for (String part : all.split(java.util.regex.Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split);
            if (head.contains("filename=") || head.matches("(?s).*name=\"(image|file|upfile)\".*")) {
                String content = part.substring(split + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }

    private static void xml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
