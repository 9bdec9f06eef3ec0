// Stands in for the IM library's Volley fork's HurlStack (outside code that can't be had): an
// HttpStack over HttpURLConnection.
package com.alibaba.android.volley.toolbox;

import com.alibaba.android.volley.AuthFailureError;
import com.alibaba.android.volley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HurlStack implements HttpStack {

    /** Rewrites a URL before it is opened. */
    public interface UrlRewriter {
        String rewriteUrl(String originalUrl);
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private final UrlRewriter rewriter;

    public HurlStack(UrlRewriter rewriter) {
        this.rewriter = rewriter;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String url = rewriter == null ? request.c() : rewriter.rewriteUrl(request.c());
        if (url == null) {
            throw new IOException("URL blocked by rewriter: " + request.c());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(request.s());
        conn.setReadTimeout(request.s());
        // Volley throws on an unknown method; this stub sends it as GET.
        conn.setRequestMethod(METHODS[request.a() >= 0 && request.a() < METHODS.length ? request.a() : 0]);
        // Volley merges both header maps, the additional ones winning; here both are added, so a
        // shared key is sent twice.
        for (Map.Entry<String, String> e : request.h().entrySet()) {
            conn.addRequestProperty(e.getKey(), e.getValue());
        }
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
                conn.addRequestProperty(e.getKey(), e.getValue());
            }
        }
        byte[] body = request.p();
        if (body != null) {
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-Type", request.o());
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = conn.getResponseCode();
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, code, conn.getResponseMessage()));
        BasicHttpEntity entity = new BasicHttpEntity();
        // Volley falls back to the error stream only when reading the input stream throws; this
        // stub picks by status code.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        entity.setContent(in);
        entity.setContentLength(conn.getContentLength());
        entity.setContentType(conn.getContentType());
        response.setEntity(entity);
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }
}
