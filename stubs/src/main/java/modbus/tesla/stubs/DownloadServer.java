/*
 * Stand-in for the maker's download servers (picture pack, demo project), which cannot be reached here.
 * It is not part of the app: a plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that
 * serves the files of one folder by name, e.g. GET /pictures.zip -> FOLDER/pictures.zip (404 otherwise).
 * Point the app at it with the system properties scada.pictures.url and scada.demo.url.
 * Run: java modbus.tesla.stubs.DownloadServer FOLDER [PORT]   (port 0 or none = any free port, printed)
 */
package modbus.tesla.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class DownloadServer {

    private final HttpServer server;

    public DownloadServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Base address, e.g. http://127.0.0.1:34567/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DownloadServer s = new DownloadServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + s.url());
    }
}
