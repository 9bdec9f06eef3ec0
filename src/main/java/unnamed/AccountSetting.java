/*
 * Holds a profile account's settings: three flags that are set through setters and read back
 * through the interface getters, plus a raw JSON object that answers lookups by key. The keyed
 * lookups return 0 or null when no JSON has been set, or when the key is missing or its value
 * cannot be converted; in those cases the JSON error is logged.
 */
package unnamed;

import com.alibaba.mobileim.channel.account.IProfileAccountSetting;

import org.json.JSONException;
import org.json.JSONObject;

class AccountSetting implements IProfileAccountSetting {

	/**
	 * Stays null until setData is called, and every keyed lookup checks for that first.
	 */
	private JSONObject data;
	private int friendVerifyFlag;
	private int logisticsAlarmFlag;
	private int hotBuyAlarmFlag;

	protected AccountSetting() {

	}

	protected void setData(JSONObject data) {
		this.data = data;
	}

	public void setFriendVerifyFlag(int friendVerifyFlag) {
		this.friendVerifyFlag = friendVerifyFlag;
	}

	public void setLogisticsAlarmFlag(int logisticsAlarmFlag) {
		this.logisticsAlarmFlag = logisticsAlarmFlag;
	}

	public void setHotBuyAlarmFlag(int hotBuyAlarmFlag) {
		this.hotBuyAlarmFlag = hotBuyAlarmFlag;
	}

	@Override
	public int getFriendVerifyFlag() {
		return friendVerifyFlag;
	}

	@Override
	public int getLogisticsAlarmFlag() {
		return logisticsAlarmFlag;
	}

	@Override
	public int getIntValue(String key) {
		if (data != null) {
			try {
				// A missing key or a value that is not numeric throws here, and the method then
				// falls through to 0.
				return data.getInt(key);
			} catch (JSONException e) {
			    Logger.e("WxException", e.getMessage(), e);
			}
		}
		return 0;
	}

	@Override
	public String getStringValue(String key) {
		if (data != null) {
			try {
				return data.getString(key);
			} catch (JSONException e) {
			    Logger.e("WxException", e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public long getLongValue(String key) {
		if (data != null) {
			try {
				return data.getLong(key);
			} catch (JSONException e) {
			    Logger.e("WxException", e.getMessage(), e);
			}
		}
		return 0;
	}

	@Override
	public int getHotBuyAlarmFlag() {
		return hotBuyAlarmFlag;
	}
}
