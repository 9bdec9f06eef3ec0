// Stand-in for the app's server, which cannot be had: a small HTTP server on 127.0.0.1 answering
// the app's POST /uehapi/<api> calls from in-memory state (BackendState), plus GET for uploaded
// files (/uehapi/files/<id>) and plain pages for the web links it hands out (/uehapi/pages/...).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.alibaba.mobileim.channel.service.InetIO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
    public interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** Endpoints answered without a session (app/init3_3_0 and user/forgetPwdcode use one when sent). */
    public static final Set<String> OPEN = new HashSet<>(Arrays.asList("app/init3_3_0", "user/login",
            "user/forgetPwdcode", "user/forgetPwd", "user/loginVoiceVerify", "department/findDepartmentList",
            "dossierRecord/findRecordType"));
    public static final String DEFAULT_AES_KEY = "dorvavan1234abcd";
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";

    private final HttpServer server;
    private final ExecutorService pool;
    private final BackendState state;
    private final Map<String, Handler> routes = new HashMap<>();

    private BackendServer(int port, String aesKey, String seedPath) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = BackendState.fromFile(seedPath, aesKey, "http://127.0.0.1:" + server.getAddress().getPort() + "/uehapi/");
        UserApi.register(routes, state);
        OrderApi.register(routes, state);
        ClinicApi.register(routes, state);
        ContentApi.register(routes, state);
        for (JSONObject user : state.table("users")) { // each user's IM profile: his name and head
            InetIO.getInstance().setProfile(String.valueOf(user.optLong("id")), user.optString("name"),
                    user.optString("logoLink"));
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the seed at stubs/backend/seed.json under the working directory. */
    public static BackendServer start(int port, String aesKey) throws IOException {
        return start(port, aesKey, DEFAULT_SEED);
    }

    public static BackendServer start(int port, String aesKey, String seedPath) throws IOException {
        return new BackendServer(port, aesKey, seedPath);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String key = args.length > 1 ? args[1] : DEFAULT_AES_KEY;
        BackendServer s = start(port, key, args.length > 2 ? args[2] : DEFAULT_SEED);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/uehapi/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String api = path.substring("/uehapi/".length());
            while (api.startsWith("/")) api = api.substring(1);
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, api);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Req r = parse(ex, api);
            JSONObject answer;
            synchronized (state) {
                answer = call(r);
            }
            send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject call(Req r) {
        Handler h = routes.get(r.api);
        if (h == null) return BackendState.obj("resCode", 404, "resMsg", "接口不存在: " + r.api);
        try {
            JSONObject u = state.sessionUser(r.str("sessionkey"));
            String uid = r.str("userId");
            if (u != null && uid != null && Req.toLong(uid, -1) != u.optLong("id")) u = null;
            if (u == null && !OPEN.contains(r.api))
                return BackendState.obj("resCode", BackendState.SESSION_LOST, "resMsg", "登录已失效，请重新登录");
            r.user = u;
            JSONObject out = h.handle(r);
            if (out == null) out = new JSONObject();
            if (!out.has("resCode")) BackendState.put(out, "resCode", 0);
            return out;
        } catch (ApiError e) {
            return BackendState.obj("resCode", e.code, "resMsg", e.getMessage());
        } catch (Exception e) {
            return BackendState.obj("resCode", 500, "resMsg", "服务器错误: " + e);
        }
    }

    private Req parse(HttpExchange ex, String api) throws Exception {
        Req r = new Req(api);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(r, query);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        if (r.has("json")) {
            // service/modifyService: every field, the session ones too, travels inside `json`
            r.json = new JSONObject(r.str("json"));
            for (Iterator<String> it = r.json.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = r.json.opt(k);
                if (!r.has(k) && !(v instanceof JSONObject) && !(v instanceof org.json.JSONArray)) r.add(k, String.valueOf(v));
            }
        }
        return r;
    }

    private static void form(Req r, String text) throws Exception {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.add(k, v);
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) {
                r.fileBytes = content;
                r.fileName = file;
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) r.fileType = line.substring(13).trim();
            } else if (name != null) {
                r.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void serveGet(HttpExchange ex, String api) throws IOException {
        if (api.startsWith("files/")) {
            String id = api.substring(6);
            byte[] data;
            String type;
            synchronized (state) {
                data = state.files.get(id);
                type = state.fileTypes.get(id);
            }
            if (data == null && id.startsWith("seed")) {
                data = id.endsWith(".mp3") ? new byte[0] : Pages.png(id);
                type = id.endsWith(".mp3") ? "audio/mpeg" : "image/png";
            }
            if (data == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, type == null ? "application/octet-stream" : type, data);
        } else if (api.startsWith("pages/")) {
            String html;
            synchronized (state) {
                html = Pages.html(state, api.substring(6));
            }
            if (html == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }
}
