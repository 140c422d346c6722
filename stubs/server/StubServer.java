/*
 * Stand-in for the two servers that the app talks to and that cannot be had here: the store list
 * and the IPTV panel. It listens on loopback only, at the port that the app's string resources
 * name, and reads its data from a folder:
 *   stores.json   the store list, a JSON array served as it is at /stores.json
 *   channels.txt  one channel a line, "name|logo file", the logo file left out where there is none
 *   logos/        the logo images, served at /logos/NAME
 * The panel keeps its users in memory: /add_user.php and /add_userR.php register a username and
 * password, /delete_user.php deletes them, and /get.php gives a registered user, and no other, an
 * M3U playlist of the channels with a stream url made for that user.
 *
 * Run from the project folder: java stubs/server/StubServer.java [data folder] [port]
 * (defaults: stubs/server/data and 8089).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    private final Path data;
    // username -> password of the registered panel users
    private final Map<String, String> users = new ConcurrentHashMap<>();

    StubServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        StubServer stub = new StubServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ with data from " + data.toAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String username = query.getOrDefault("username", "");
        String password = query.getOrDefault("password", "");
        int status;
        try {
            switch (path) {
                case "/stores.json":
                    status = send(exchange, 200, "application/json", Files.readAllBytes(data.resolve("stores.json")));
                    break;
                case "/add_user.php":
                case "/add_userR.php":
                    if (username.isEmpty() || password.isEmpty()) {
                        status = sendText(exchange, 400, "username and password are required");
                    } else {
                        users.put(username, password);
                        status = sendText(exchange, 200, "user added");
                    }
                    break;
                case "/delete_user.php":
                    status = users.remove(username, password)
                            ? sendText(exchange, 200, "user deleted")
                            : sendText(exchange, 404, "no such user");
                    break;
                case "/get.php":
                    if (!password.equals(users.get(username))) {
                        status = sendText(exchange, 403, "unknown user");
                    } else if (!"m3u_plus".equals(query.get("type")) || !"mpegts".equals(query.get("output"))) {
                        status = sendText(exchange, 400, "type=m3u_plus and output=mpegts are required");
                    } else {
                        status = send(exchange, 200, "audio/x-mpegurl", playlist(exchange, username, password));
                    }
                    break;
                default:
                    String name = path.startsWith("/logos/") ? path.substring("/logos/".length()) : "";
                    Path logo = data.resolve("logos").resolve(name);
                    status = name.matches("[\\w.-]+") && Files.isRegularFile(logo)
                            ? send(exchange, 200, "image/png", Files.readAllBytes(logo))
                            : sendText(exchange, 404, "not found");
            }
        } catch (IOException | RuntimeException e) {
            status = sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
    }

    private byte[] playlist(HttpExchange exchange, String username, String password) throws IOException {
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        int id = 0;
        for (String line : Files.readAllLines(data.resolve("channels.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|", 2);
            String name = fields[0].trim();
            String logo = fields.length > 1 ? fields[1].trim() : "";
            id++;
            m3u.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(name).append('"');
            if (!logo.isEmpty()) m3u.append(" tvg-logo=\"").append(host).append("/logos/").append(logo).append('"');
            m3u.append(" group-title=\"TV\",").append(name).append('\n');
            m3u.append(host).append("/live/").append(username).append('/').append(password).append('/')
                    .append(id).append(".ts\n");
        }
        return m3u.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static int sendText(HttpExchange exchange, int status, String text) throws IOException {
        return send(exchange, status, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
