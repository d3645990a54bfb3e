package net.mivorio.dev354080.app396480;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the remote media servers the track arrays name: a small HTTP server on loopback
 * that tests and runs start. It serves the audio files under a root folder (the app's assets by
 * default) at /audio/..., the same slowly at /slow/..., an ASX playlist of one folder's files at
 * /playlist.asx?dir=..., a SHOUTcast v1 status page at /7.html whose body it is told, and a live
 * byte stream at /stream.
 */
public final class StubMediaServer {
    public static final int PORT = Integer.getInteger("stub.media.port", 8765);
    private static StubMediaServer running;

    private final HttpServer server;
    private final File root;
    private volatile String statusBody = "1,1,1,32,1,128,Live placeholder";

    private StubMediaServer(File root) throws IOException {
        this.root = root;
        HttpServer bound = null;
        // Another run may still hold the port for a moment, so binding is retried for a while.
        for (int i = 0; bound == null; i++) {
            try {
                bound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
            } catch (BindException e) {
                if (i == 600) throw e;
                try { Thread.sleep(200); } catch (InterruptedException ie) { throw e; }
            }
        }
        server = bound;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback port that the track arrays name, serving src/main/assets. */
    public static synchronized StubMediaServer start() throws IOException {
        if (running == null) running = new StubMediaServer(new File("src/main/assets"));
        return running;
    }

    public static synchronized void stopServer() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static String url(String path) {
        return "http://localhost:" + PORT + path;
    }

    /** The comma-separated body of /7.html: listeners, status, peak, max, unique, bitrate, song. */
    public void setStatusBody(String body) {
        statusBody = body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            if (path.equals("/7.html")) {
                // A SHOUTcast v1 server fills this page from its live state; here the body is only
                // what setStatusBody last gave, starting from a fixed line, whatever is playing on
                // /stream.
                send(exchange, HttpURLConnection.HTTP_OK, "text/html", ("<html><body>" + statusBody + "</body></html>").getBytes(StandardCharsets.UTF_8), 0);
            } else if (path.equals("/playlist.asx") && query != null && query.startsWith("dir=")) {
                send(exchange, HttpURLConnection.HTTP_OK, "video/x-ms-asf", playlist(query.substring(4)).getBytes(StandardCharsets.UTF_8), 0);
            } else if (path.equals("/stream")) {
                // A live SHOUTcast stream keeps sending until the client leaves; this one sends
                // the first sound found eight times over, with a set length, and then ends, so a
                // player reaches end of stream.
                byte[] sound = Files.readAllBytes(firstSound().toPath());
                byte[] stream = new byte[sound.length * 8];
                for (int i = 0; i < 8; i++) System.arraycopy(sound, 0, stream, i * sound.length, sound.length);
                // A SHOUTcast v1 server answers a stream request with an ICY 200 status line and
                // several icy headers; this one answers with plain HTTP 200 and only icy-name.
                exchange.getResponseHeaders().add("icy-name", "Stub stream");
                send(exchange, HttpURLConnection.HTTP_OK, "audio/mpeg", stream, 0);
            } else if (path.startsWith("/audio/") || path.startsWith("/slow/")) {
                File file = new File(root, path.substring(path.indexOf('/', 1) + 1));
                if (!file.isFile()) {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8), 0);
                } else {
                    send(exchange, HttpURLConnection.HTTP_OK, contentType(file.getName()), Files.readAllBytes(file.toPath()), path.startsWith("/slow/") ? 100 : 0);
                }
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8), 0);
            }
        } catch (IOException e) {
            // The client went away, for example a cancelled download.
        } finally {
            exchange.close();
        }
    }

    private String playlist(String dir) {
        StringBuilder asx = new StringBuilder("<ASX Version=\"3.0\">\n<Title>" + dir + "</Title>\n");
        String[] names = new File(root, dir).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                asx.append("<Entry><Title>").append(name).append("</Title><Ref HREF=\"")
                        .append(url("/audio/" + dir + "/" + name)).append("\"/></Entry>\n");
            }
        }
        return asx.append("</ASX>\n").toString();
    }

    private File firstSound() {
        for (File dir : root.listFiles()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) return files[0];
        }
        throw new IllegalStateException("no sounds under " + root);
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    /** Sends the body, in small pieces with the given pause between them when pauseMillis > 0. */
    private static void send(HttpExchange exchange, int code, String type, byte[] body, int pauseMillis) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        int step = pauseMillis > 0 ? 256 : body.length;
        for (int offset = 0; offset < body.length; offset += step) {
            out.write(body, offset, Math.min(step, body.length - offset));
            out.flush();
            if (pauseMillis > 0) {
                try { Thread.sleep(pauseMillis); } catch (InterruptedException e) { throw new IOException(e); }
            }
        }
        out.close();
    }
}
