// Stands in for the IM library's HTTP services (outside servers that can't be had): profiles,
// online status and file upload, on 127.0.0.1, answering from the IM server stand-in's state
// (InetIO: the tokens it issued, who is logged in, the profiles set through "setprofile"
// or by the app's server, InetIO.setProfile).
// The host's CloudHttpClient is pointed at baseUrl() (CloudHttpClient.setHttpAddress).
//
// POST api/profile/getUserInfo.json (uid), api/profile/getUserList.json (uids, comma-separated)
// and api/user/getUser.json (the caller's own profile) are signed: "sign_key" must be a uniqkey
// issued to "user_id" and "sign" the MD5 of the other parameters, sorted by name, each name
// followed by its value, then the token; else {"code":410}. They answer {"code":0,"data":profile}
// (a list for getUserList), a profile being {"user_nick": id} plus the keys set for the user.
// GET mullidstatus.aw?beginnum=&uids=a;b answers "s.user:<beginnum+i>]=<2 online, 1 offline>;"
// per id. POST ul takes multipart chunks ("Content-Range: bytes start-limit/total") with a web
// token ("wx_web_token") issued to "uid" (else {"code":410}); each chunk answers {"code":0}, the
// last {"code":0,"biztype","data":{"type":1,"url","thumbnail"}}; GET files/<name> serves the file.
package com.alibaba.mobileim.channel.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImHttpServer {

    private static final Pattern RANGE = Pattern.compile("bytes\\s*(\\d+)-(\\d+)/(\\d+)");

    private final HttpServer server;
    /** Uploaded files by name, growing chunk by chunk. */
    private final Map<String, ByteArrayOutputStream> files = new HashMap<String, ByteArrayOutputStream>();

    private ImHttpServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the services on 127.0.0.1 (port 0: a free port). */
    public static ImHttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final ImHttpServer im = new ImHttpServer(http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                im.handle(exchange);
            }
        });
        http.start();
        return im;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        byte[] answer;
        String type = "application/json;charset=utf-8";
        try {
            if (path.startsWith("files/")) {
                ByteArrayOutputStream file;
                synchronized (files) {
                    file = files.get(path.substring("files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, new byte[0], type);
                    return;
                }
                answer = file.toByteArray();
                type = "application/octet-stream";
            } else if (path.equals("mullidstatus.aw")) {
                answer = status(query(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
                type = "text/plain;charset=utf-8";
            } else if (path.equals("ul")) {
                answer = upload(exchange, body).toString().getBytes("UTF-8");
            } else if (path.startsWith("api/")) {
                answer = profiles(path, query(new String(body, "UTF-8"))).toString().getBytes("UTF-8");
            } else {
                send(exchange, 404, new byte[0], type);
                return;
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
            return;
        }
        send(exchange, 200, answer, type);
    }

    private JSONObject profiles(String path, Map<String, String> params) throws Exception {
        InetIO io = InetIO.getInstance();
        String caller = params.get("user_id");
        String token = caller == null ? null : io.uniqToken(caller, params.get("sign_key"));
        Map<String, String> signed = new TreeMap<String, String>(params);
        signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        JSONObject answer = new JSONObject();
        if (token == null || !md5(text.append(token).toString()).equals(params.get("sign"))) {
            answer.put("code", 410);
            answer.put("msg", "token check failed");
            return answer;
        }
        answer.put("code", 0);
        if (path.equals("api/profile/getUserInfo.json")) {
            answer.put("data", profile(params.get("uid")));
        } else if (path.equals("api/profile/getUserList.json")) {
            JSONArray list = new JSONArray();
            for (String uid : params.get("uids").split(",")) {
                if (!uid.isEmpty()) {
                    list.put(profile(uid));
                }
            }
            answer.put("data", list);
        } else if (path.equals("api/user/getUser.json")) {
            answer.put("data", profile(caller));
        } else {
            answer.put("code", 404);
        }
        return answer;
    }

    private static JSONObject profile(String id) throws Exception {
        JSONObject profile = InetIO.getInstance().profile(id);
        profile.put("user_nick", id);
        return profile;
    }

    private static String status(Map<String, String> params) {
        int begin = Integer.parseInt(params.containsKey("beginnum") ? params.get("beginnum") : "0");
        StringBuilder answer = new StringBuilder();
        String[] uids = params.containsKey("uids") ? params.get("uids").split(";") : new String[0];
        for (int i = 0; i < uids.length; i++) {
            boolean online = InetIO.getInstance().isOnline(uids[i]);
            answer.append("s.user:").append(begin + i).append("]=").append(online ? 2 : 1).append(';');
        }
        return answer.toString();
    }

    /** One chunk of a multipart upload. */
    private JSONObject upload(HttpExchange exchange, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<String, String>();
        byte[] content = null;
        String text = new String(body, "ISO-8859-1");
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = text.substring(at, headEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                String value = text.substring(headEnd + 4, next);
                if (head.contains("filename=")) {
                    content = value.getBytes("ISO-8859-1");
                } else {
                    fields.put(name.group(1), new String(value.getBytes("ISO-8859-1"), "UTF-8"));
                }
            }
            at = next + 2;
        }
        JSONObject answer = new JSONObject();
        if (fields.get("uid") == null || !InetIO.getInstance().isWebToken(fields.get("uid"), fields.get("wx_web_token"))) {
            answer.put("code", 410);
            return answer;
        }
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
        boolean ranged = range.find();
        boolean last = !ranged || Long.parseLong(range.group(2)) + 1 >= Long.parseLong(range.group(3));
        String name = String.valueOf(fields.get("filename")).replaceAll("[^A-Za-z0-9._-]", "_");
        ByteArrayOutputStream file;
        synchronized (files) {
            file = files.get(name);
            if (file == null || !ranged || Long.parseLong(range.group(1)) == 0) {
                file = new ByteArrayOutputStream();
                files.put(name, file);
            }
        }
        file.write(content == null ? new byte[0] : content);
        answer.put("code", 0);
        if (last) {
            String url = baseUrl() + "files/" + name;
            JSONObject data = new JSONObject();
            data.put("type", 1);
            data.put("url", url);
            data.put("thumbnail", url);
            answer.put("biztype", fields.get("biztype"));
            answer.put("data", data);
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

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder(32);
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
