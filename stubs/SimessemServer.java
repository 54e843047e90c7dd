/*
 * Stand-in for the app's web server (the health office's SIMESSEM site), which can't be had here.
 * Only what the app calls: the messages page C_pesan, the unread count of C_notification, and a plain
 * page naming any other page the app's WebViews open. Run it alone: java stubs/SimessemServer.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SimessemServer {

    private static final String BASE = "/simessem/index.php/";

    private final List<String> messages = new ArrayList<>();
    private int read = 0;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
    }

    public static HttpServer start(int port) throws IOException {
        SimessemServer site = new SimessemServer();
        // Requests that come through a proxy setting carry the whole URL: dispatch on its path
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", site::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
        String type = "text/html; charset=utf-8";
        String body;
        if (page.equals("C_pesan") && exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("pesan=")) {
                    messages.add(URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8));
                }
            }
            body = messagesPage();
        } else if (page.equals("C_pesan")) {
            body = messagesPage();
            read = messages.size();
        } else if (page.equals("C_notification") || page.startsWith("C_notification/get_popup/")) {
            type = "text/plain";
            body = String.valueOf(messages.size() - read);
        } else {
            body = "<html><body><h1>" + page + "</h1></body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String messagesPage() {
        StringBuilder html = new StringBuilder("<html><body><h1>Pesan</h1><ul>");
        for (String message : messages) {
            html.append("<li>").append(message.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
        }
        return html.append("</ul><form method=\"post\"><input name=\"pesan\"><button>Kirim</button></form>")
                .append("</body></html>").toString();
    }
}
