package com.elnevex.snap.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the vendor's server, which cannot be had. It runs on this machine only
 * (127.0.0.1) and answers in plain text, one line:
 * <ul>
 * <li>GET /license?key=... : "refused" (every key)</li>
 * <li>GET /promo?package=... : "refused" (no promotion)</li>
 * <li>GET /ad?lang=... : "none", or the ad text it was started with</li>
 * <li>POST /upload?name=... : stores the raw request body as a file in its storage folder and
 * answers the URL where it is served back (GET /files/&lt;stored name&gt;)</li>
 * </ul>
 * Run: java stubs/server/com/elnevex/snap/server/VendorServer.java [port] [storage-dir] [ad-text]
 * (defaults: 8765, ./vendor-server-files, no ad). Tests use start(...) and stop().
 */
public class VendorServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String REFUSED = "refused";
    public static final String NO_AD = "none";

    private final HttpServer mServer;
    private final File mDir;
    private final String mAdText;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "vendor-server-files");
        start(port, dir, args.length > 2 ? args[2] : null);
        System.out.println("Vendor server stand-in on http://127.0.0.1:" + port + "/, uploads go to "
                + dir.getAbsolutePath());
    }

    /**
     * Starts the server on 127.0.0.1:port; uploads are stored in dir (created when missing);
     * adText is the ad it serves, or null for none.
     */
    public static VendorServer start(int port, File dir, String adText) throws IOException {
        return new VendorServer(port, dir, adText);
    }

    private VendorServer(int port, File dir, String adText) throws IOException {
        mDir = dir;
        mAdText = adText;
        mDir.mkdirs();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals("/license") || path.equals("/promo")) {
            sendText(exchange, REFUSED);
        } else if (path.equals("/ad")) {
            sendText(exchange, mAdText == null ? NO_AD : mAdText);
        } else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
            String name = query != null && query.startsWith("name=") ? query.substring(5) : "upload";
            // Only plain characters, so the name stays inside the storage folder and needs no encoding.
            String stored = System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            Files.copy(exchange.getRequestBody(), new File(mDir, stored).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            InetSocketAddress local = exchange.getLocalAddress();
            sendText(exchange, "http://" + local.getHostString() + ":" + local.getPort() + "/files/" + stored);
        } else if (path.startsWith("/files/") && new File(mDir, new File(path).getName()).isFile()) {
            byte[] bytes = Files.readAllBytes(new File(mDir, new File(path).getName()).toPath());
            send(exchange, 200, "application/octet-stream", bytes);
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
