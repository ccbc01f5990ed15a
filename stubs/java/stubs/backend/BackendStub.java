// Stands in for the app's backend servers, which can't be had: "conny" (PHP; R.string.connyUrl =
// http://127.0.0.1:8089/conny) and "fapi" (Java; R.string.fapiUrl = http://127.0.0.1:8089/), and
// the Computop Paygate the Miura reader's payments are authorised with (connyBaseUrl +
// /computop/). One com.sun.net.httpserver.HttpServer on 127.0.0.1 only answers all of them from
// the state in BackendState, loaded from the plain data file stubs/backend/data.json.
//
// Start it on its own (port and data file optional; defaults: system properties backend.port and
// backend.data, else 8089 and stubs/backend/data.json):
//   java -cp "target/classes:$(cat target/cp.txt)" stubs.backend.BackendStub [port] [data.json]
// or from a test or the app's start command:
//   BackendStub server = BackendStub.start(8089, new File("stubs/backend/data.json"));
//   ... server.state().transactions() ...
//   server.stop();
// BackendStub.shared() starts one server per JVM on the default port and hands it out again.
package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendStub {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";

    private static BackendStub shared;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataFile;
    private volatile BackendState state;
    private volatile ConnyApi conny;
    private volatile FapiApi fapi;
    private volatile ComputopApi computop;
    private volatile boolean logRequests;

    private BackendStub(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stub-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    private void load() throws IOException {
        BackendState fresh = new BackendState(dataFile);
        ConnyApi freshConny = new ConnyApi(fresh);
        fapi = new FapiApi(fresh, freshConny);
        computop = new ComputopApi(fresh);
        conny = freshConny;
        state = fresh;
    }

    // --- lifecycle -----------------------------------------------------------------------------

    /** Starts a server on 127.0.0.1:port with the state of the data file. */
    public static BackendStub start(int port, File dataFile) throws IOException {
        return new BackendStub(port, dataFile);
    }

    public static BackendStub start(int port, String dataFile) throws IOException {
        return start(port, new File(dataFile));
    }

    /** Port and data file from the system properties backend.port and backend.data, or the defaults. */
    public static BackendStub start() throws IOException {
        return start(defaultPort(), defaultDataFile());
    }

    /** One server per JVM on the default port, started on first use (tests, the start command). */
    public static synchronized BackendStub shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public static int defaultPort() {
        return Integer.parseInt(System.getProperty("backend.port", String.valueOf(DEFAULT_PORT)));
    }

    public static File defaultDataFile() {
        return new File(System.getProperty("backend.data", DEFAULT_DATA_FILE));
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (BackendStub.class) {
            if (shared == this) {
                shared = null;
            }
        }
    }

    /** Throws away everything that happened and reads the data file again. */
    public void reset() throws IOException {
        load();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public BackendState state() {
        return state;
    }

    /** Prints one line per request to stderr. */
    public BackendStub logRequests(boolean on) {
        logRequests = on;
        return this;
    }

    // --- serving -------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        BackendState current = state;
        Http.Response response;
        Http.Request request = null;
        String path = exchange.getRequestURI().getPath();
        try {
            request = Http.Request.read(exchange);
            String base = "http://" + (request.header("host") != null ? request.header("host")
                    : "127.0.0.1:" + port());
            synchronized (current) {
                response = route(current, request, path, base);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String message = "Internal error of the backend stand-in: " + e;
            if (path.startsWith("/conny/")) {
                response = ConnyApi.command(500, message, null);
                response = new Http.Response(500, response.contentType, response.body);
            } else {
                response = Http.Response.json(500, Json.obj("code", 500, "message", message));
            }
        }
        synchronized (current) {
            Model.RequestRecord record = new Model.RequestRecord();
            record.time = new Date();
            record.method = exchange.getRequestMethod();
            record.path = path;
            record.query = exchange.getRequestURI().getRawQuery();
            record.status = response.status;
            List<String> tokens = request == null ? null : request.talnetecTokens();
            record.token = tokens == null || tokens.isEmpty() ? null : tokens.get(0);
            current.requests.add(record);
        }
        if (logRequests) {
            System.err.println("backend stub: " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI() + " -> " + response.status);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length == 0 ? -1 : response.body.length);
        if (!head && response.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
            out.close();
        }
        exchange.close();
    }

    private Http.Response route(BackendState s, Http.Request r, String path, String base) {
        Http.Response refused = checkBasicAuth(s, r, path);
        if (refused != null) {
            return refused;
        }
        if (path.equals("/conny") || path.startsWith("/conny/")) {
            return conny.handle(r, path.substring("/conny".length()), base);
        } else if (path.startsWith("/fapi/")) {
            return fapi.handle(r, path, base);
        } else if (path.startsWith("/computop/")) {
            return computop.handle(r, path);
        } else if (path.equals("/") || path.equals("/status")) {
            return Http.Response.json(200, Json.obj("service", "talnetec backend stand-in",
                    "conny", base + "/conny", "fapi", base + "/fapi", "merchants", s.merchants.size(),
                    "transactions", s.transactions.size()));
        }
        return Http.Response.json(404, Json.obj("code", 404, "message", "Nothing at " + path));
    }

    /**
     * The app answers a basic-auth challenge only (its Apache client is not preemptive, and for
     * 127.0.0.1:8089 the credentials' scope does not even match), so basic auth is checked where it
     * arrives: credentials that are sent must be one of the data file's pairs. With
     * auth.requireBasicAuth, the tracking and API-key calls must carry them.
     */
    private Http.Response checkBasicAuth(BackendState s, Http.Request r, String path) {
        String[] credentials = r.basicCredentials();
        boolean needed = s.requireBasicAuth
                && (path.startsWith("/fapi/v1/logs") || path.startsWith("/fapi/v1/apikey/"));
        if (credentials == null && !needed) {
            return null;
        }
        if (credentials != null) {
            for (BackendState.BasicPair pair : s.basicPairs) {
                if (credentials[0].equals(pair.username) && credentials[1].equals(pair.password)) {
                    return null;
                }
            }
        }
        JsonObject body = path.startsWith("/conny/")
                ? Json.obj("status", ConnyApi.status(401, "Wrong basic-auth credentials."))
                : Json.obj("code", 401, "message", "Wrong basic-auth credentials.");
        return Http.Response.json(401, body).header("WWW-Authenticate", "Basic realm=\"Talnetec\"");
    }

    // --- command line --------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        File data = args.length > 1 ? new File(args[1]) : defaultDataFile();
        final BackendStub stub = start(port, data);
        stub.logRequests(true);
        System.out.println("Backend stand-in (conny, fapi, Computop) on " + stub.baseUrl()
                + " with " + data.getPath() + " — conny: " + stub.baseUrl() + "/conny, fapi: "
                + stub.baseUrl() + "/fapi/...");
        for (Model.Merchant merchant : stub.state().merchants()) {
            System.out.println("  " + merchant.id + "  " + merchant.email + " / " + merchant.password
                    + "  (" + merchant.accounts.size() + " staff)");
        }
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                stub.stop();
                stopped.countDown();
            }
        });
        stopped.await();
    }
}
