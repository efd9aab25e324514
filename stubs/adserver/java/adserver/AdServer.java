// Stand-in for the SDK's ad server (settings/unit list at /sdk_app and events at /sdk_analytics),
// written for the tests; it is not the real service.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    private final HttpsServer server;
    private final Path unitsFile;
    private final Path eventsFile;
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private AdServer() throws Exception {
        unitsFile = Paths.get(System.getProperty("adserver.units", "stubs/adserver/units.json"));
        eventsFile = Paths.get(System.getProperty("adserver.events", "target/adserver-events.log"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/sdk_app", ex -> handle(ex, "application/json", sdkApp(form(ex))));
        server.createContext("/sdk_analytics", ex -> handle(ex, "text/plain", sdkAnalytics(form(ex))));
    }

    /** The server side of TLS with the stand-in's own key, which the SDK's JVM trusts. */
    public static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("adserver.password", "adserver").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("adserver.keystore", "target/adserver.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    public static AdServer start() {
        try {
            AdServer adServer = new AdServer();
            adServer.server.start();
            return adServer;
        } catch (Exception e) {
            throw new IllegalStateException("ad server did not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        AdServer adServer = start();
        System.out.println("ad server listening on https://" + adServer.server.getAddress().getHostString()
                + ":" + adServer.server.getAddress().getPort());
    }

    public List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        try {
            if (Files.exists(eventsFile)) {
                for (String line : Files.readAllLines(eventsFile, StandardCharsets.UTF_8)) {
                    events.add(new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return events;
    }

    public void clearEvents() {
        try {
            Files.deleteIfExists(eventsFile);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Counts the hit, then reads the posted UTF-8 form. */
    private Map<String, String> form(HttpExchange ex) throws IOException {
        hits.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private String sdkApp(Map<String, String> form) throws IOException {
        try {
            if (form.getOrDefault("appid", "").isEmpty()) {
                return new JSONObject().put("status", 0).put("msg", "missing appid").toString();
            }
            JSONArray units = new JSONArray(new String(Files.readAllBytes(unitsFile), StandardCharsets.UTF_8));
            String unitId = form.getOrDefault("unit_id", "");
            JSONArray ul = new JSONArray();
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                if (unitId.isEmpty() || unitId.equals(String.valueOf(unit.get("id")))) {
                    ul.put(unit);
                }
            }
            if (ul.length() == 0) {
                return new JSONObject().put("status", 0).put("msg", "unknown unit_id " + unitId).toString();
            }
            return new JSONObject().put("status", 1).put("data", new JSONObject().put("ul", ul)).toString();
        } catch (JSONException e) {
            throw new IOException("bad units file " + unitsFile, e);
        }
    }

    private synchronized String sdkAnalytics(Map<String, String> form) throws IOException {
        StringBuilder lines = new StringBuilder();
        try {
            JSONArray message = new JSONArray(form.getOrDefault("message", ""));
            for (int i = 0; i < message.length(); i++) {
                lines.append(message.getJSONObject(i)).append('\n');
            }
        } catch (JSONException e) {
            return "bad message";
        }
        if (eventsFile.getParent() != null) {
            Files.createDirectories(eventsFile.getParent());
        }
        Files.write(eventsFile, lines.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "ok";
    }
}
