/*
 * Stand-in for an IP camera (IP camera object, type 49), which cannot be had here. It is not part of
 * the app: a plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers GET /video
 * with an MJPEG stream (multipart/x-mixed-replace, one JPEG part per frame, each with its
 * Content-Length): FRAMES frames, 50 ms apart, cycling through three generated frames of different
 * colours (written with javax.imageio); then the response ends. GET /private answers 401, as a
 * camera with user access control does.
 * Put its address (e.g. http://127.0.0.1:34567/video) into the object's URL field.
 * Run: java modbus.tesla.stubs.MjpegCameraServer [PORT]   (port 0 or none = any free port, printed)
 */
package modbus.tesla.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class MjpegCameraServer {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    public static final int FRAMES = 30;
    private static final Color[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    private final HttpServer server;
    private final List<byte[]> frames = new ArrayList<byte[]>();

    public MjpegCameraServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        for (Color color : COLORS) {
            BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            frames.add(jpeg.toByteArray());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mjpeg-camera");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/private", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.createContext("/video", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < FRAMES; i++) {
                    byte[] jpeg = frames.get(i % frames.size());
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(jpeg);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // client closed the stream
            }
            exchange.close();
        });
        server.start();
    }

    /** Address of the stream, e.g. http://127.0.0.1:34567/video */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MjpegCameraServer s = new MjpegCameraServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MJPEG camera at " + s.url());
    }
}
