// Stand-in for the client's portal (apps.mobile-portal.example), which can't be had here: a JDK HTTP server on
// this machine that serves the screen files kept beside it under clients/local1468/, checks logins against the
// members in members.txt and keeps what each device registers. start() points the quamelia.portal setting at it.
package stub;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Portal {

    private static final Path DIR = Paths.get("stubs/portal");

    /** What each device registered, by its device ID. */
    public static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    /** Screen files served in place of those kept beside the stand-in, by name. */
    public static final Map<String, String> files = new ConcurrentHashMap<>();

    private static HttpServer server;

    public static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/clients/local1468/", exchange -> handle(exchange, address));
        server.start();
        System.setProperty("quamelia.portal", address);
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        devices.clear();
        files.clear();
    }

    private static void handle(HttpExchange exchange, String address) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        String query = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Path file = DIR.resolve("clients/local1468/" + name);
        String answer;
        if (name.equals("register")) {
            devices.put(params.get("deviceId"), params);
            answer = "OK";
        } else if (name.equals("login")) {
            List<String> members = Files.readAllLines(DIR.resolve("members.txt"));
            answer = members.contains(params.get("username") + " " + params.get("password"))
                    ? "<html><body>Welcome, " + params.get("username") + "</body></html>"
                    : "<html><body><p class=\"errortext\"><b>Incorrect username or password.</b></p></body></html>";
        } else if (files.containsKey(name) || Files.isRegularFile(file)) {
            answer = (files.containsKey(name) ? files.get(name) : Files.readString(file)).replace("{portal}", address);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
