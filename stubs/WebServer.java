/*
 * Stand-in for the picture and cloud web servers that the app names (files.example,
 * www.images.example, www.cloudsave.example), which can't be had here. The app reaches it as its
 * HTTP proxy on 127.0.0.1 (http.proxyHost/http.proxyPort). It serves the picture list and the
 * pictures from stubs/cars, keeps what the cloud save uploads and serves it back to the cloud load.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebServer {
    private static WebServer running;
    public final Map<String, byte[]> saves = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    /** One server for the whole run, on the port that http.proxyPort names. */
    public static synchronized WebServer start() throws IOException {
        if (running == null) running = new WebServer(Integer.getInteger("http.proxyPort"));
        return running;
    }

    private WebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URI.create(exchange.getRequestURI().toString()).getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = null;
        if (path.startsWith("/carlight/cars/")) {
            Path file = Paths.get("stubs/cars", path.substring("/carlight/cars/".length())).normalize();
            if (file.startsWith("stubs/cars") && Files.isRegularFile(file)) answer = Files.readAllBytes(file);
        } else if (path.equals("/carlight/saves/_blub.asp") && exchange.getRequestMethod().equals("POST")) {
            answer = upload(body);
        } else if (path.startsWith("/carlight/saves/")) {
            answer = saves.get(path.substring("/carlight/saves/".length()));
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        exchange.close();
    }

    /** Stores the content of the multipart upload under its file name, ':' turned into '-'. */
    private byte[] upload(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", name);
        int end = text.lastIndexOf("\r\n--");
        if (name < 0 || start < 0 || end < start + 4) return null;
        String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
        saves.put(fileName.replace(':', '-'), Arrays.copyOfRange(body, start + 4, end));
        return "OK".getBytes();
    }
}
