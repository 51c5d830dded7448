// Stand-in for the Datafree VPN API server (https://vpn-api.example/api/v1) used by ee.datafree.connect:
// SMS-code registration, key verification, workspaces, WireGuard configs and notifications, served on loopback
// from the data file stubs/data.json (system property stub.data). OTP codes are printed to stdout.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final String PREFIX = "/api/v1";

    /** A status code with the text the stub puts in the error body. */
    private static final class HttpError extends Exception {
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    /** A device registered by /verify. */
    private static final class Device {
        final String phoneNumber, deviceHash;
        Device(String phoneNumber, String deviceHash) { this.phoneNumber = phoneNumber; this.deviceHash = deviceHash; }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final KeyPair serverKeys = new KeyPair();
    private final SecureRandom random = new SecureRandom();
    private final String addressPrefix;
    private final Map<Integer, JSONObject> workspaces = new LinkedHashMap<>();
    private final Map<Integer, List<JSONObject>> queues = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();       // phone number -> latest code
    private final Map<String, Device> devices = new HashMap<>();     // public key -> device
    private final Map<String, Integer> hostNumbers = new HashMap<>(); // public key -> interface host number
    private int nextHost = 2; // .1 is the server side of the tunnel

    private ApiServer(HttpServer server, JSONObject data) throws JSONException {
        this.server = server;
        this.addressPrefix = data.getString("addressPrefix");
        JSONArray list = data.getJSONArray("workspaces");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ws = list.getJSONObject(i);
            int id = ws.getInt("id");
            workspaces.put(id, ws);
            List<JSONObject> queue = new ArrayList<>();
            JSONArray messages = ws.optJSONArray("messages");
            for (int j = 0; messages != null && j < messages.length(); j++) {
                queue.add(messages.getJSONObject(j));
            }
            queues.put(id, queue);
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-api"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext(PREFIX + "/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        String dataPath = System.getProperty("stub.data", "stubs/data.json");
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try {
            ApiServer api = new ApiServer(http, new JSONObject(text));
            http.start();
            return api;
        } catch (JSONException e) {
            http.stop(0);
            throw new IOException("bad data file " + dataPath + ": " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The code last sent to this phone number, or null if none. */
    public synchronized String latestCode(String phoneNumber) {
        return codes.get(phoneNumber);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new HttpError(405, "POST only");
            JSONObject body;
            try (InputStream in = ex.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new HttpError(400, "bad JSON: " + e.getMessage());
            }
            answer = route(ex.getRequestURI().getPath().substring(PREFIX.length()), body).toString();
        } catch (HttpError e) {
            status = e.status;
            answer = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject route(String path, JSONObject body) throws HttpError, JSONException {
        switch (path) {
            case "/register": return register(body);
            case "/verify": return verify(body);
            case "/workspace": return workspaces(body);
            case "/config": return config(body);
            case "/notification": return notifications(body);
            default: throw new HttpError(404, "no route " + path);
        }
    }

    private JSONObject register(JSONObject body) throws HttpError, JSONException {
        String phone = required(body, "phoneNumber");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[stub api] OTP for " + phone + ": " + code);
        System.out.flush();
        return new JSONObject().put("message", "A code was sent to <b>" + phone + "</b>. ");
    }

    private JSONObject verify(JSONObject body) throws HttpError, JSONException {
        String phone = required(body, "phoneNumber");
        String otp = required(body, "otp");
        String publicKey = required(body, "publicKey");
        String expected = codes.get(phone);
        if (expected == null || !expected.equals(otp)) throw new HttpError(403, "wrong code for " + phone);
        try {
            Key.fromBase64(publicKey);
        } catch (Exception e) {
            throw new HttpError(400, "bad publicKey");
        }
        devices.put(publicKey, new Device(phone, body.optString("deviceHash")));
        return new JSONObject();
    }

    private JSONObject workspaces(JSONObject body) throws HttpError, JSONException {
        authorize(body);
        JSONArray list = new JSONArray();
        for (JSONObject ws : workspaces.values()) {
            list.put(new JSONObject().put("id", ws.getInt("id")).put("name", ws.getString("name"))
                    .put("logo", ws.optString("logo")).put("default", ws.optBoolean("default")));
        }
        return new JSONObject().put("workspaces", list);
    }

    private JSONObject config(JSONObject body) throws HttpError, JSONException {
        String publicKey = authorize(body);
        JSONObject ws = workspaces.get(body.optInt("workspaceId", -1));
        if (ws == null) throw new HttpError(404, "unknown workspace");
        Integer host = hostNumbers.get(publicKey);
        if (host == null) {
            if (nextHost > 254) throw new HttpError(503, "address pool exhausted");
            host = nextHost++;
            hostNumbers.put(publicKey, host);
        }
        JSONArray apps = ws.optJSONArray("includedApplications");
        JSONObject iface = new JSONObject().put("address", addressPrefix + host + "/32")
                .put("dnsServers", ws.getString("dnsServers"))
                .put("includedApplications", apps != null ? apps : new JSONArray());
        JSONObject peer = new JSONObject().put("endPoint", ws.getString("endPoint"))
                .put("allowedIPs", ws.getString("allowedIPs"))
                .put("publicKey", serverKeys.getPublicKey().toBase64());
        return new JSONObject().put("interface", iface).put("peer", peer)
                .put("notificationPollingIntervalMins", ws.optInt("pollingIntervalMins", 15))
                .put("helpText", ws.optString("helpText")).put("infoText", ws.optString("infoText"))
                .put("title", ws.getString("name")).put("image", ws.optString("image", ws.optString("logo")));
    }

    private JSONObject notifications(JSONObject body) throws JSONException {
        List<JSONObject> queue = queues.get(body.optInt("workspaceId", -1));
        JSONArray messages = new JSONArray();
        if (queue != null) {
            for (JSONObject m : queue) messages.put(m);
            queue.clear();
        }
        return new JSONObject().put("messages", messages);
    }

    /** Returns the request's public key if it belongs to a verified device, else 401. */
    private String authorize(JSONObject body) throws HttpError {
        String publicKey = body.optString("publicKey");
        if (!devices.containsKey(publicKey)) throw new HttpError(401, "unknown key");
        return publicKey;
    }

    private static String required(JSONObject body, String field) throws HttpError {
        String value = body.optString(field).trim();
        if (value.isEmpty()) throw new HttpError(400, "missing " + field);
        return value;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("[stub api] listening on " + api.url());
    }
}
