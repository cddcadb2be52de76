/*
 * Records every request in a list and answers from a table of canned responses keyed by exact
 * path. Both structures are guarded by the server object's monitor, because the server's handler
 * thread and the test thread use them together. handle() stores each request and wakes await(),
 * which rescans the list until the path appears or time runs out. The constructor publishes the
 * bound port in the portal.port system property, which Redirect reads for each connection, so the
 * newest server's port replaces any earlier one. Use it in try-with-resources so close() stops it.
 */
package org.evbevex.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a small HTTP server on 127.0.0.1 that plays the portal's server. A URL stream
 * handler installed once for the test JVM sends https://www.teamportal.example/... to it; the
 * app's URLs stay as they are. Paths without a response answer 404.
 */
public final class PortalServer implements AutoCloseable {
    public static final class Request {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;

        Request(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final class Response {
        final int status;
        final byte[] body;
        final String[] headers;

        Response(int status, byte[] body, String[] headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    private final HttpServer server;
    private final Map<String, Response> responses = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();

    public PortalServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("portal.port", String.valueOf(server.getAddress().getPort()));
        try {
            // The JVM allows the factory to be set only once and throws an Error on later calls.
            // Returning null for any protocol but https leaves the others to the built-in
            // handlers.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect() : null);
        } catch (Error alreadySet) {
            // installed by an earlier test; it reads the port of the server running now
        }
    }

    /**
     * Answers path with status and body; headers come as name, value pairs.
     */
    public synchronized PortalServer respond(String path, int status, byte[] body, String... headers) {
        responses.put(path, new Response(status, body, headers));
        return this;
    }

    public PortalServer respond(String path, String body) {
        return respond(path, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Waits up to five seconds for a request to path, or returns null.
     */
    public synchronized Request await(String path) throws InterruptedException {
        // The deadline is computed once, so repeated wake-ups do not extend the five seconds.
        // wait() releases the monitor so handle() can add requests. Paths must match exactly, not
        // by prefix.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (true) {
            for (Request r : requests) {
                if (r.path.equals(path)) return r;
            }
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            // The check also covers the last sub-millisecond, where left rounds to 0 and wait(0)
            // would wait with no limit.
            if (left <= 0) return null;
            wait(left);
        }
    }

    /**
     * Returns a copy, so callers can stream over it while handle() keeps adding requests.
     */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The body is read outside the lock; only the list update, the wake-up and the response lookup
     * hold it.
     */
    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Response response;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray()));
            notifyAll();
            response = responses.getOrDefault(exchange.getRequestURI().getPath(), new Response(404, new byte[0], new String[0]));
        }
        // Headers are read in name, value pairs; an odd trailing name is ignored.
        for (int i = 0; i + 1 < response.headers.length; i += 2) {
            exchange.getResponseHeaders().add(response.headers[i], response.headers[i + 1]);
        }
        // An empty body is announced with length -1, which HttpServer treats as no body; 0 would
        // mean chunked.
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static final class Redirect extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Any other host fails with an IOException, so an https URL can reach only the local
            // server.
            if (!"www.teamportal.example".equals(url.getHost())) {
                throw new IOException("no network in tests: " + url);
            }
            // Keeps the path and query from getFile() and replaces the scheme, host and port;
            // portal.port is read on each connection, so the newest server gets the request.
            return new URL("http", "127.0.0.1", Integer.getInteger("portal.port"), url.getFile()).openConnection();
        }
    }
}
