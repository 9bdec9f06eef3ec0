package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChunkUploader;
import unnamed.UploadPositionStore;

/** IM media: chunked uploads and their resume point. */
@RunWith(RobolectricTestRunner.class)
public class ImMediaTest {

    /** The upload host fails the second chunk once; the next upload goes on from it. */
    @Test
    public void uploadResumesFromTheStoredPosition() throws Exception {
        final List<String> ranges = new ArrayList<String>();
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        host.createContext("/ul", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getRequestBody().readAllBytes();
                String range = exchange.getRequestHeaders().getFirst("Content-Range").trim();
                boolean fail = range.startsWith("bytes 20460-") && !ranges.contains(range);
                ranges.add(range);
                byte[] answer = (fail ? "busy" : "{\"code\":0}").getBytes("UTF-8");
                exchange.sendResponseHeaders(fail ? 503 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        host.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = new File(app.getFilesDir(), "scan.jpg");
            byte[] data = new byte[50000];
            Arrays.fill(data, (byte) 7);
            Files.write(file.toPath(), data);
            UploadPositionStore positions = new UploadPositionStore(app, "cnhhupan1");
            String url = "http://127.0.0.1:" + host.getAddress().getPort() + "/ul";
            Map<String, String> params = new HashMap<String, String>();
            params.put("filename", "scan.jpg");

            Outcome first = new Outcome();
            new ChunkUploader(url, file, params, positions, first).upload();
            assertEquals(503, first.error);
            assertEquals(Long.valueOf(20460), positions.fetchPosition(file).offset);

            Outcome second = new Outcome();
            new ChunkUploader(url, file, params, positions, second).upload();
            assertEquals(Integer.valueOf(40), second.progress.get(0));
            assertEquals(1, second.successes);
            assertEquals(Arrays.asList("bytes 0-20459/50000", "bytes 20460-40919/50000",
                    "bytes 20460-40919/50000", "bytes 40920-49999/50000"), ranges);
            assertNull(positions.fetchPosition(file));
        } finally {
            host.stop(0);
        }
    }

    private static class Outcome implements IWxCallback {
        int error;
        int successes;
        final List<Integer> progress = new ArrayList<Integer>();

        @Override
        public void onSuccess(Object... result) {
            successes++;
        }

        @Override
        public void onError(int code, String info) {
            error = code;
        }

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }
    }
}
