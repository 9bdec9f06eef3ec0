// Stands in for the update center's hot-patch server (an outside server that can't be had), on
// 127.0.0.1. It answers from what was published on it:
//
// GET patchinfo?mainVersion=<client version>[&patchVersion=<patch the client has>] ->
// {"retcode":2} when patches of that client version were rolled back; {"retcode":1,"url","md5",
// "patchver"} when a patch newer than patchVersion (default 0) is published for it; else
// {"retcode":0}. GET patches/<name> serves a published patch's bytes.
package com.openim.updatecenter.hotpatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PatchServer {

    private final HttpServer server;
    /** The latest patch of each client version. */
    private final Map<String, Patch> patches = new HashMap<String, Patch>();
    /** Client versions whose patches were rolled back. */
    private final Set<String> rolledBack = new HashSet<String>();

    private static class Patch {
        final int version;
        final String name;
        final byte[] data;

        Patch(int version, String name, byte[] data) {
            this.version = version;
            this.name = name;
            this.data = data;
        }
    }

    private PatchServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 (port 0: a free port). */
    public static PatchServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final PatchServer patchServer = new PatchServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                patchServer.handle(exchange);
            }
        });
        http.start();
        return patchServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a patch for a client version; it replaces that version's earlier patch. */
    public synchronized void publish(String mainVersion, int patchVersion, byte[] data) {
        rolledBack.remove(mainVersion);
        patches.put(mainVersion, new Patch(patchVersion, mainVersion + "-" + patchVersion + ".apk", data));
    }

    /** Withdraws the patches of a client version: its clients are told to roll back. */
    public synchronized void rollback(String mainVersion) {
        patches.remove(mainVersion);
        rolledBack.add(mainVersion);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        try {
            synchronized (this) {
                if (path.equals("patchinfo")) {
                    answer = info(query(exchange.getRequestURI().getRawQuery())).toString().getBytes("UTF-8");
                } else {
                    answer = null;
                    for (Patch patch : patches.values()) {
                        if (path.equals("patches/" + patch.name)) {
                            answer = patch.data;
                        }
                    }
                }
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
            return;
        }
        if (answer == null) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, answer);
        }
    }

    private JSONObject info(Map<String, String> params) throws Exception {
        String mainVersion = String.valueOf(params.get("mainVersion"));
        int has = params.containsKey("patchVersion") ? Integer.parseInt(params.get("patchVersion")) : 0;
        JSONObject answer = new JSONObject();
        Patch patch = patches.get(mainVersion);
        if (rolledBack.contains(mainVersion)) {
            answer.put("retcode", 2);
        } else if (patch != null && patch.version > has) {
            answer.put("retcode", 1);
            answer.put("url", baseUrl() + "patches/" + patch.name);
            answer.put("md5", md5(patch.data));
            answer.put("patchver", patch.version);
        } else {
            answer.put("retcode", 0);
        }
        return answer;
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder(32);
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
