/*
 * Checks the command interface of TCMSService. Each call builds the service with an intent that
 * holds an xpushnative command URI and a ResultReceiver, then reads back the answer's result code
 * and data string. Parameters travel as a JSON object in the query part, and a missing or empty
 * parameter is answered with code 2.
 */
package com.dorvavan.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.service.TCMSService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushActionsTest {

    /** Sends the push service a command; returns "resultCode data" of its answer. */
    private static String command(String name, String params) {
        // With a null handler, ResultReceiver calls onReceiveResult directly when the service
        // sends, so the array is filled by the time startCommand returns.
        final String[] answer = new String[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultCode + " " + resultData.getString("data");
            }
        };
        Intent intent = new Intent().putExtra("command", "xpushnative://xpush/" + name + "?" + params)
                .putExtra("receiver", receiver);
        Robolectric.buildService(TCMSService.class, intent).create().startCommand(0, 1);
        return answer[0];
    }

    @Test
    public void serviceRunsAliasAndTagActionsThroughPushManager() throws Exception {
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("bindAccount", "{\"appKey\":\"dorvavan_im\",\"str1\":\"doctor1\"}"));
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("setAlias", "{\"appKey\":\"dorvavan_im\",\"str1\":\"clinic101\"}"));
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("unbindAccount", "{\"appKey\":\"dorvavan_im\",\"str1\":\"clinic101\"}"));
        // Without str1 the answer has code 2; substring(3) drops the three-character result code
        // prefix, -1 and a space, before parsing.
        JSONObject missing = new JSONObject(command("bindAccount", "{\"appKey\":\"dorvavan_im\"}").substring(3));
        assertEquals(2, missing.getInt("code"));
    }

    @Test
    public void serviceGivesClientIdSwitchesPushAndUnbindsDevice() throws Exception {
        String query = "{\"appKey\":\"hE_push\"}";
        // substring(2) drops the 0 and space of a success answer, and a second query must return
        // the same client id.
        String clientId = new JSONObject(command("queryAccount", query).substring(2)).getString("data");
        assertEquals("0 {\"code\":0,\"data\":\"" + clientId + "\"}", command("queryAccount", query));
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("bindWithFlag", "{\"appKey\":\"hE_push\",\"bool1\":false}"));
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("removeAlias", "{\"appKey\":\"hE_push\",\"str1\":\"clinic102\"}"));
        // Unbinding the device drops its client id: the next query gets a new one.
        assertEquals("0 {\"code\":0,\"data\":\"true\"}", command("bindDevice", "hE_push"));
        assertNotEquals(clientId, new JSONObject(command("queryAccount", query).substring(2)).getString("data"));
        // An empty parameter string is refused with result code -1 and code 2.
        assertEquals("-1 {\"code\":2,\"msg\":\"参数非法或缺失\"}", command("bindDevice", ""));
    }
}
