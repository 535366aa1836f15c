/*
 * Stand-in server (not the real hosts): the app-settings XML host, ProfilePassport's config and content hosts and the
 * context SDK's REST service can't be had here. It answers on 127.0.0.1 from the files under its root folder
 * (default stubs/server): a request for /a/b is answered with the file a/b (or a/b/index for a folder), with an ETag;
 * If-None-Match with the current ETag gets 304; a missing file gets 404. Every request is recorded, headers and body
 * included, so a caller can see what was sent. Settings (Java system properties) point the code's URLs at it.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** One request as it came in. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;
        public final Headers headers;

        Request(String method, String path, String query, byte[] body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final File root;
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    public StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(),
                exchange.getRequestBody().readAllBytes(), exchange.getRequestHeaders()));
        File file = new File(root, path);
        if (file.isDirectory()) {
            file = new File(file, "index");
        }
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String etag = "\"" + Integer.toHexString(java.util.Arrays.hashCode(data)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "application/xml"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream");
        send(exchange, 200, data);
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Runs it from the command line: java stubs.StubServer [root]; prints its URL. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs/server"));
        System.out.println(server.url());
        Thread.currentThread().join();
    }
}
