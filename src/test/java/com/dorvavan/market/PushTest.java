/*
 * Exercises the push client directly under Robolectric: VConnManager asking TCMSService for a
 * channel number, PushManager starting push and keeping its client id, HeartFreqManager keeping
 * heartbeat frequencies per app, and HttpSocketRequest speaking HTTP over a raw socket. Work that
 * runs off the test thread is awaited by polling up to 500 times with 10 ms sleeps, about five
 * seconds.
 */
package com.dorvavan.market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.tcms.PushDataListener;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.util.SysUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import unnamed.AppRegistry;
import unnamed.HeartFreqManager;
import unnamed.HttpSocketRequest;
import unnamed.PushManager;
import unnamed.VConnManager;

/** The push client: registering with the push service, its answers parsed; the push channel; heartbeat; a socket request. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void clientRegistersAndReadsChannelNoFromService() throws Exception {
        Application app = SysUtil.sApp;
        VConnManager.getInstance().init(app, "hE_vconn", null, null);
        // fetchChannelNo waits for the service's answer, so it runs on its own thread while the
        // test acts as the system that delivers the command.
        FutureTask<String> fetch = new FutureTask<String>(() -> VConnManager.getInstance().fetchChannelNo());
        new Thread(fetch).start();
        Intent command = null;
        // Robolectric only records started services, so the test polls for the getChannelNo intent
        // and then runs TCMSService on it itself.
        for (int i = 0; i < 500 && command == null; i++) {
            Thread.sleep(10);
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getStringExtra("command").startsWith("xpushnative://xpush/getChannelNo")) {
                command = started;
            }
        }
        Robolectric.buildService(TCMSService.class, command).create().startCommand(0, 1);
        // The main looper is idled on each round, so work posted to it can run while the fetch
        // thread waits.
        for (int i = 0; i < 500 && !fetch.isDone(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("0", fetch.get());
        // Registering also recorded this package under the hE_vconn key.
        assertEquals(app.getPackageName(), AppRegistry.findPackageByKey(app, "hE_vconn"));
    }

    @Test
    public void startedPushKeepsClientIdOnceConnected() throws Exception {
        Application app = SysUtil.sApp;
        // onXpushStatus writes here, and -1 means no status was reported.
        final int[] status = {-1};
        // Both the stored and the in-memory client id are cleared, so any id seen later was
        // fetched by this start.
        PushManager.getInstance().clearClientId(app);
        PushManager.getInstance().clientId = null;
        PushManager.getInstance().setPushDataListener(new PushDataListener() {
            public void onPushData(long id, String clientId, String data, String wakeMode, boolean wakeUp) {
            }

            public void onStatus(int channel, String desc) {
            }

            public void onXpushStatus(int xpushStatus, String desc) {
                status[0] = xpushStatus;
            }
        });
        PushManager.getInstance().startPush(app);
        // startPush has already reported xpush status 0 when it returns, and it sets the TCMS
        // status to 1; stopPush sets it back to 0.
        assertEquals(0, status[0]);
        assertEquals(1, PushManager.getInstance().getTcmsStatus());
        // Once connected, the client id of this app is fetched and kept.
        for (int i = 0; i < 500 && PushManager.getInstance().clientId == null; i++) {
            Thread.sleep(10);
        }
        // getClientId answers with the same id that is held in memory and stored under
        // push_tcms_client_id_key.
        String clientId = PushManager.getInstance().getClientId("1", null).getData();
        assertEquals(clientId, PushManager.getInstance().clientId);
        assertEquals(clientId, PersistManager.getInstance().getString(app, "push_tcms_client_id_key", ""));
        PushManager.getInstance().stopPush();
        assertEquals(0, PushManager.getInstance().getTcmsStatus());
    }

    @Test
    public void loginRegistersTheAppAndKeepsTheServicesClientId() throws Exception {
        // Login through JobDriver.home needs the backend, which is stopped in finally so a failed
        // assertion does not leave it running.
        BackendServer backend = AppDriver.startBackend();
        try {
            PushManager.getInstance().clientId = null;
            JobDriver.home();
            Application app = SysUtil.sApp;
            for (int i = 0; i < 500 && PushManager.getInstance().clientId == null; i++) {
                Thread.sleep(10);
            }
            String clientId = PushManager.getInstance().getClientId("1", null).getData();
            assertEquals(clientId, PushManager.getInstance().clientId);
            assertEquals(clientId, PersistManager.getInstance().getString(app, "push_tcms_client_id_key", ""));
            // After login, the app key from resources maps to this package.
            assertEquals(app.getPackageName(), AppRegistry.findPackageByKey(app, app.getString(R.string.im_app_key)));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void heartbeatFrequencyIsKeptPerAppAcrossRestart() {
        Application app = SysUtil.sApp;
        // Clearing instance makes init build a new manager, which must read the stored 120 back.
        HeartFreqManager.init(app).setFreq("hE.clinic", 120);
        HeartFreqManager.instance = null;
        HeartFreqManager restarted = HeartFreqManager.init(app);
        assertEquals(120, (int) restarted.getFreq("hE.clinic"));
        // An app without a stored value gets 300.
        assertEquals(300, (int) restarted.getFreq("hE.other"));
    }

    @Test
    public void httpSocketRequestReadsLocalServersReply() throws Exception {
        // Port 0 takes any free port on the loopback address, and the backlog of 1 serves the
        // single connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StringBuilder seen = new StringBuilder();
        Thread serving = new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                // Request lines are recorded up to the first empty line or end of stream, and the
                // reply written afterwards has a CRLF inside its body.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    seen.append(line).append('\n');
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\nclient-7\r\nok".getBytes("UTF-8"));
            } catch (Exception e) {
                seen.append(e);
            }
        });
        serving.start();
        HttpSocketRequest request = new HttpSocketRequest("127.0.0.1", server.getLocalPort(),
                "GET /cid HTTP/1.1\r\nHost: 127.0.0.1");
        // request returns the whole body after the header block, including the inner CRLF, and
        // hasOkStatus reflects the 200 status line.
        assertEquals("client-7\r\nok", request.request());
        assertTrue(request.hasOkStatus());
        // Joining first makes sure the server thread has finished recording the lines it received.
        serving.join();
        server.close();
        assertEquals("GET /cid HTTP/1.1\nHost: 127.0.0.1\n", seen.toString());
    }
}
