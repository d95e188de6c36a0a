package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Stand-in for the config server and the game store, on 127.0.0.1. It listens on the port of the
 * "motionelf.server" setting (a system property, for example http://127.0.0.1:18080) and answers
 * GET /apiv2.php?action=NAME&data=JSON with {"err":0,"action":NAME,"result":...} computed by
 * ConfigApi (key configs) or StoreApi (game store) from the files under stubs/data, or
 * {"err":1,"action":NAME,"msg":...} when the action is unknown or its data is wrong. GET
 * /files/NAME serves stubs/data/files/NAME, with HTTP Range for resumed downloads.
 */
public class StubServer {
    public static final File DATA = new File(System.getProperty("motionelf.stubdata", "stubs/data"));
    private static HttpServer server;

    /** The base address the app is pointed at. */
    public static String base() {
        return System.getProperty("motionelf.server", "http://127.0.0.1:18080");
    }

    /** Starts the server once per process; later calls return at once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(base());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 16);
        server.createContext("/apiv2.php", StubServer::api);
        server.createContext("/files/", StubServer::file);
        server.start();
    }

    private static void api(HttpExchange exchange) throws IOException {
        String action = "";
        JSONObject reply = new JSONObject();
        try {
            String data = "{}";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (pair.startsWith("action=")) {
                    action = value;
                } else if (pair.startsWith("data=")) {
                    data = value;
                }
            }
            reply.put("action", action);
            JSONObject request = new JSONObject(data.isEmpty() ? "{}" : data);
            Object result = ConfigApi.handle(action, request);
            if (result == null) {
                result = StoreApi.handle(action, request);
            }
            if (result == null) {
                reply.put("err", 1).put("msg", "unknown action");
            } else {
                reply.put("err", 0).put("result", result);
            }
        } catch (Exception e) {
            try {
                reply.put("err", 1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        send(exchange, 200, reply.toString().getBytes("UTF-8"));
    }

    private static void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File f = new File(new File(DATA, "files"), name);
        if (name.contains("..") || !f.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        long length = f.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the range start is used, and the reply always runs to the end of the file: a
            // last-byte position is ignored and a suffix range such as bytes=-500 starts at 0,
            // where HTTP asks for the last 500 bytes.
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Long.parseLong(start);
        }
        if (from >= length && length > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(exchange, 416, new byte[0]);
            return;
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            // HttpServer sends no Content-Length for HEAD by itself; the downloader needs it.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        byte[] body = new byte[(int) (length - from)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(body);
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        send(exchange, range != null ? 206 : 200, body);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Reads a file under stubs/data as text. */
    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
    }
}
