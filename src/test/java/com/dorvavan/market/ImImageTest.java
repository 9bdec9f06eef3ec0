/*
 * Checks that a picture inside a template message row is fetched again after the first HTTP
 * attempt gets no answer. A raw loopback socket acts as the image host and counts connections in a
 * counter it shares with the test. The test builds one template message that points at it, has
 * TemplateMessageAdapter create and bind the row, then pumps the Robolectric main looper until the
 * row's ImageView holds a bitmap. Closing the host in finally also ends the serving thread.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.TemplateMessageAdapter;

/** A grid template message's picture loads through VolleyHelper's queue, retried after a dropped try. */
@RunWith(RobolectricTestRunner.class)
public class ImImageTest {

    @Test
    public void templateImageLoadsAfterRetry() throws Exception {
        // A real 40×30 PNG gives the loader a body it can decode into a bitmap.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        final byte[] body = png.toByteArray();
        // Counts accepted connections, so the test can tell a single dropped try from extra
        // requests.
        final AtomicInteger tries = new AtomicInteger();
        // An image host on this machine that drops the first connection unanswered.
        final ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Port 0 lets the system pick a free port, which is read back through getLocalPort for the
        // URL. The loop ends only when host.close() makes accept throw, and that exception is
        // swallowed.
        Thread serving = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = host.accept();
                        InputStream in = socket.getInputStream();
                        // One read of up to 4096 bytes takes the request, which is never
                        // inspected, so every path gets the same picture.
                        in.read(new byte[4096]);
                        // The first connection sees 1 here and is closed with no reply. Every
                        // later connection receives the PNG.
                        if (tries.incrementAndGet() > 1) {
                            OutputStream out = socket.getOutputStream();
                            // Content-Length and Connection: close let the client know where the
                            // body ends.
                            out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: "
                                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                            out.write(body);
                        }
                        socket.close();
                    }
                } catch (Exception closed) {
                }
            }
        };
        // As a daemon, a thread still blocked in accept cannot keep the JVM alive.
        serving.setDaemon(true);
        serving.start();
        try {
            TemplateMessage message = new TemplateMessage();
            message.setSubType(65);
            message.setTmpid(20014);
            message.setTmp("{\"view\":{\"type\":\"fix\",\"xSpan\":\"12\",\"ySpan\":\"6\",\"childrenItem\":[{\"type\":\"img\","
                    + "\"xSpan\":\"12\",\"ySpan\":\"6\",\"content\":\"http://127.0.0.1:" + host.getLocalPort() + "/p.png\"}]}}");
            List<YWMessage> messages = new ArrayList<YWMessage>();
            messages.add(message);
            Application app = RuntimeEnvironment.getApplication();
            TemplateMessageAdapter adapter = new TemplateMessageAdapter(app, messages, null, null, null);
            View row = adapter.createView();
            adapter.bindView(row, 0, null);
            ImageView image = findImage(row);
            // Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper so results
            // posted to it run, then sleeps to give the network thread time.
            for (int i = 0; i < 500 && !hasBitmap(image); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(hasBitmap(image));
            // Exactly 2 means one retry after the dropped try and no further request once the
            // image arrived.
            assertEquals(2, tries.get());
        } finally {
            host.close();
        }
    }

    /**
     * Returns false while the drawable is null, is not a BitmapDrawable, or has no bitmap.
     */
    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static ImageView findImage(View view) {
        // Searches depth-first and returns the first ImageView that has no id. Returns null if the
        // tree holds none.
        if (view instanceof ImageView && view.getId() == View.NO_ID) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
