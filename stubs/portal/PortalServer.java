// Stand-in for the portal app.portal.example, which can't be had here: over HTTPS (key from
// -Djavax.net.ssl.keyStore) it serves what the app's own Java calls. Builds are given as APP:ABI:CODE:URL.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class PortalServer {
    public final List<String> markedRead = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public PortalServer(final int port, final String... builds) throws Exception {
        this.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        this.server.createContext("/api/app_version.php", exchange -> {
            final String query = "&" + exchange.getRequestURI().getQuery() + "&";
            String answer = "{}";
            for (final String line : builds) {
                final String[] build = line.split(":", 4);
                if (query.contains("&app=" + build[0] + "&") && query.contains("&abi=" + build[1] + "&")) {
                    answer = "{\"version_code\":" + Integer.parseInt(build[2]) + ",\"apk_url\":\"" + build[3] + "\"}";
                }
            }
            answer(exchange, answer.length() > 2 ? 200 : 404, answer);
        });
        this.server.createContext("/api/notif_mark_read.php", exchange -> {
            final String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            final String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            if (cookie != null) {
                this.markedRead.add(cookie + " " + body);
            }
            answer(exchange, cookie == null ? 401 : 200, "{\"ok\":" + (cookie != null) + "}");
        });
        this.server.start();
    }

    public void stop() {
        this.server.stop(0);
    }

    private static void answer(final HttpExchange exchange, final int status, final String json) throws IOException {
        exchange.sendResponseHeaders(status, json.length());
        exchange.getResponseBody().write(json.getBytes());
        exchange.close();
    }
}
