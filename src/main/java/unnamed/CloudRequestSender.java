/*
 * Sends a cloud request over the command channel, wrapping the callback in CommonCmdCallback so
 * the caller receives only the reply string.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class CloudRequestSender {

	public static void sendRequest(AccountInfo account, IWxCallback callback, int commandId, String param) {
		Logger.v("CloudTcpChannelSocket", "漫游请求参数：reqParam = " + param);
		CommonCmdCallback callback2 = new CommonCmdCallback(callback);
		BlacklistService.getInstance().sendCommonCmd(
				account,
				callback2,
				1,
				commandId, param);	
	}

}
