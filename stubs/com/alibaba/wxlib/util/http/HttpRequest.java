// Stands in for the IM library's HttpRequest (outside code that can't be had): a plain HTTP request
// over HttpURLConnection whose text answer goes to the callback.
package com.alibaba.wxlib.util.http;

import com.alibaba.wxlib.util.IWxCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class HttpRequest implements Runnable {

    private static String userAgent;
    private static int appType;

    protected String url;
    protected Map<String, String> params;
    protected IWxCallback jsonInterpret;

    public static void prepareHttpRequest(String agent, int type) {
        userAgent = agent;
        appType = type;
    }

    public static int getAppType() {
        return appType;
    }

    public abstract byte[] execute();

    @Override
    public void run() {
        execute();
    }

    protected static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return sb.toString();
    }

    /** Sends the request; returns the body of a 2xx answer, else null. */
    protected byte[] send(String method, String address, byte[] body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                if (jsonInterpret != null) {
                    jsonInterpret.onError(code, "");
                }
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            if (jsonInterpret != null) {
                jsonInterpret.onError(1, e.toString());
            }
            return null;
        } catch (RuntimeException e) {
            if (jsonInterpret != null) {
                jsonInterpret.onError(1, e.toString());
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected void answer(byte[] result) {
        if (result != null && jsonInterpret != null) {
            try {
                jsonInterpret.onSuccess(new String(result, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
