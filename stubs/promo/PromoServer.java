/*
 * Stand-in for the promotion server, an ad service that can't be had here. A small HTTP server on
 * this machine: the app reaches it through the JVM's http.proxyHost/http.proxyPort, with its URL
 * unchanged, and every GET to /services/service_prank_call.php is answered with the JSON
 * result/package/message the server was given.
 *
 * Run alone: java -cp target/classes promo.PromoServer PORT RESULT PACKAGE MESSAGE
 */
package promo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class PromoServer {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public PromoServer(int port, String result, String appPackage, String message) throws IOException {
        final byte[] body = ("{\"result\":" + quote(result) + ",\"package\":" + quote(appPackage)
                + ",\"message\":" + quote(message) + "}").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/service_prank_call.php", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The port it listens on, for http.proxyPort. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** How many requests it has answered. */
    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        PromoServer server = new PromoServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("promo stand-in on 127.0.0.1:" + server.port());
    }
}
