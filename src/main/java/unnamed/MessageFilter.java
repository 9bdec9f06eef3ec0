/*
 * Drops from a message list those whose JSON content header sets cstmMsgTrans to 1, keeping the
 * rest in their original order.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IMsg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFilter {

	/**
	 * 过滤出所有非自定义消息的消息列表
	 */
	public static List<IMsg> filterHiddenMessages(List<IMsg> msgList){
		List<IMsg> msgListToRemove = new ArrayList<IMsg>();
		for (IMsg msg : msgList) {
			if (isCustomTransMsg(msg)) {
				msgListToRemove.add(msg);
			}
		}
		// The result is a new list, and the input is not modified. Each match is removed by
		// equality; a duplicate appears in the removal list once per occurrence, so every copy
		// goes.
		List<IMsg> msgResult = new ArrayList<IMsg>();
		msgResult.addAll(msgList);
		if(msgListToRemove.size() > 0){
			for (IMsg msg : msgListToRemove) {
				msgResult.remove(msg);
			}
		}
		return msgResult;
	}
	
	public static boolean isCustomTransMsg(IMsg msg){
		boolean isCustom = false;
		// Only subtypes 66 and 17 are inspected. Empty content, malformed JSON, a missing header
		// or a missing key all leave the result false.
		if(msg.getSubType() == 66 || msg.getSubType() == 17 ){
			String content = msg.getContent();
			if(!TextUtils.isEmpty(content)){
				try {
					JSONObject entity = new JSONObject(content);
					if(entity.has("header")){
						JSONObject header = entity.getJSONObject("header");
						if(header.has("cstmMsgTrans")){
							// A non-numeric value throws NumberFormatException, which the catch
							// below treats as not custom.
							if(Integer.parseInt(header.getString("cstmMsgTrans")) == 1){
								isCustom = true;
							}
						}
					}
				} catch (JSONException e) {
				} catch (NumberFormatException e) {
				}
			}
		}
		return isCustom;
	}
	
}
