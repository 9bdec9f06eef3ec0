/*
 * Base class for request parameters, keeping two parallel forms: a string map posted as HTTP form
 * fields and a JSON object serialized by toJsonString. The constructor seeds both with fixed
 * defaults; most setters then write the same key into both forms, while a few write only one of
 * them. generateToken, encryptPassword and buildQpwd derive MD5-based credentials and store them
 * through setToken, setPwd and setQpwd, so subclass overrides of those setters decide which form
 * receives them.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CloudRequest的参数模板类
 *
 */
abstract class RequestParams {
	private static final String TAG = RequestParams.class.getSimpleName();
	private static String VERSION = "2";
	/**
	 * Form fields; every value is a string.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * JSON body; numbers keep their numeric types here.
	 */
	JSONObject jsonParams = new JSONObject();
	
	public RequestParams(){
		params.put("version", VERSION);
		params.put("appid", "wx_android");
		params.put("out", "mobile");
		params.put("charset", "UTF-8");
		
		try {
			jsonParams.put("actor", "");
			jsonParams.put("appid", IMChannel.f());
			jsonParams.put("device", WXType.WXDevType.androidphone.getValue());
			// A default of 0 that setOpType replaces; setOpTypeName leaves it unchanged.
			jsonParams.put("optype", 0);	
			jsonParams.put("out", "mobile");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	public void setToken(String token) {
		params.put("token", token);
		try {
			jsonParams.put("token", token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only the form map.
	 */
	@Deprecated
	public void setOpTypeName(String opType) {
		params.put("optype", opType);
	}
	
	/**
	 * Writes only the JSON object.
	 */
	public void setOpType(int opType) {
		try {
			jsonParams.put("optype", opType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setActor(String actor) {
		params.put("actor", actor);
		try {
			jsonParams.put("actor", actor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setKey(String key) {
		params.put("key", key);
		try {
			jsonParams.put("key", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setNow(long now) {
		params.put("now", String.valueOf(now));
		try {
			jsonParams.put("now", now);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the internal map itself, so later setter calls still change what the caller holds.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	public String toJsonString(){
		return jsonParams.toString();
	}
	
	protected void setPwd(String password) {
		params.put("pwd", password);
		try {
			jsonParams.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setQpwd(String qpwd) {
		params.put("qpwd", qpwd);
		try {
			jsonParams.put("qpwd", qpwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * token 为 盐+oToken+appid+now+key 拼接串的 MD5
	 */
	public void generateToken(String oToken, long now, String key) {
		StringBuilder token = new StringBuilder();
		token.append("TOKEN_SALT_PLACEHOLDER");
		token.append(oToken);
		token.append("wx_android");
		token.append(now);
		token.append(key);

        setToken(FileUtil.md5(token.toString()));
	}

	
	/**
	 * pwd 为 "_" + MD5(盐+userId+now+password)
	 */
	public void encryptPassword(String userId, long now, String password){
		// The hash input is the salt followed by userId, now and password. The digest is prefixed
		// with "_".
		String secretPassword = "_" + FileUtil.md5("PWD_SALT_PLACEHOLDER" + userId + now + password);
		setPwd(secretPassword);
	}
	
	/**
	 * qpwd 为 "_" + MD5(盐 + MD5(orgPassword)去掉首字符 + now + key)
	 */
	public void buildQpwd(long now, String key, String orgPassword) {
		StringBuilder qpwd = new StringBuilder();
		qpwd.append("PWD_SALT_PLACEHOLDER");

			// Drops the first character of the password digest before it is hashed a second time
			// with now and key.
			qpwd.append(FileUtil.md5(orgPassword).substring(1));

        qpwd.append(now);
		qpwd.append(key);
		String finalQPwd = "_"+FileUtil.md5(qpwd.toString());		
		setQpwd(finalQPwd);
	}
}
