/*
 * Turns a profile response into a ProfileAccount. unpackData reads the JSON object under "data"
 * and sets the background image. fillProfile then lets the superclass parse contact fields before
 * copying location, phone, shop, rank, identity and settings fields. Each optional field is read
 * in its own try block, so a field of the wrong type is logged and skipped while the rest still
 * load. The settings block also writes two push flags onto the AccountInfo given to the
 * constructor, so parsing changes that shared account object.
 */
package unnamed;

import android.text.Html;

import com.alibaba.mobileim.channel.itf.JsonPacker;

import org.json.JSONException;
import org.json.JSONObject;

class AccountProfileParser extends ContactInfoParser implements JsonPacker {
	private ProfileAccount profile;
	private static final String logTag = AccountProfileParser.class
			.getSimpleName();
	private AccountInfo account;

	protected AccountProfileParser(AccountInfo account) {
		this.account = account;
	}

	@Override
	public String packData() {

		return null;
	}

	/**
	 * Returns 0 on success and -1 when data is null, is not a JSON object or has no "data" object;
	 * a failure inside a single field does not change the result.
	 */
	@Override
	public int unpackData(String data) {
		try {
			if (data == null) {
				return -1;
			}
			JSONObject jsonObject = new JSONObject(data);
			JSONObject attrObj = jsonObject.getJSONObject("data");

			// A new profile is created on each call, so getProfile reflects only the latest unpack
			// and returns null until one has reached this point.
			profile = new ProfileAccount();

			try {
				if (attrObj.has("bg_image"))
					profile.setBgImg(attrObj.getString("bg_image"));
			} catch (JSONException e) {
				Logger.w(logTag, e);
			}
			fillProfile(profile, attrObj);

		} catch (JSONException e) {
			Logger.e("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}

	public ProfileAccount getProfile() {

		return profile;
	}

	/**
	 * The AccountSetting built here is attached to the profile at the end even when no
	 * settings-related key is present, so a completed fill leaves the profile with a settings
	 * object.
	 */
	private void fillProfile(ProfileAccount profile, JSONObject attrObj) {
		super.parseContact(profile, attrObj);
		AccountSetting settings = new AccountSetting();
		try {
			if (attrObj.has("country"))
				profile.setCountry(attrObj.getString("country"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("province"))
				profile.setProvince(attrObj.getString("province"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("city"))
				profile.setCity(attrObj.getString("city"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("district"))
				profile.setDistrict(attrObj.getString("district"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("phone_num"))
				profile.setPhoneNum(attrObj.getString("phone_num"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("md5_phone"))
				profile.setMd5Phone(attrObj.getString("md5_phone"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("verify_flag"))
				settings.setFriendVerifyFlag(attrObj.getInt("verify_flag"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		// Html.fromHtml unescapes markup in the shop name, so a value such as "A &amp; B" is
		// stored as "A & B".
		try {
			if (attrObj.has("shop_name"))
				profile.setShopName(Html.fromHtml(attrObj.getString("shop_name"))
						.toString());
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("shop_url"))
				profile.setShopUrl(attrObj.getString("shop_url"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("seller_rank"))
				profile.setSellerRank(attrObj.getLong("seller_rank"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("seller_rank_image"))
				profile.setSellerRankImg(attrObj.getString("seller_rank_image"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("buyer_rank"))
				profile.setBuyerRank(attrObj.getLong("buyer_rank"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("buyer_rank_image"))
				profile.setBuyerRankImg(attrObj.getString("buyer_rank_image"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		try {
			if (attrObj.has("identity"))
				profile.setUserIdentity(attrObj.getInt("identity"));
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
        try {
            if (attrObj.has("ali_clerk_flag"))
                profile.setAliEmployee(attrObj.getString("ali_clerk_flag"));
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
		try {
			if (attrObj.has("seller_channel"))
            {
                profile.setSellerChannel(attrObj.getInt("seller_channel"));
                Logger.d("devtag" , "get seller_Channel:"+attrObj.getInt("seller_channel"));
            }
		} catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
		}
		// The keys receiveWwPcOL, logis, pushWwPcOL and hotBuy must all be present as ints. If any
		// one is missing, the whole block is skipped, and the account flags and settings data are
		// left untouched.
		if (attrObj.has("settings")) {
			try {
                JSONObject settingJSON = attrObj.getJSONObject("settings");
                int receiveFlag = settingJSON.getInt("receiveWwPcOL");
                int alarm = settingJSON.getInt("logis");
                int pushFlag = settingJSON.getInt("pushWwPcOL");
				int hotbuyalarm = settingJSON.getInt("hotBuy");
                // Only the value 1 enables a flag; 0 or any other number disables it.
                account.setReceivePcOnlineFlag(receiveFlag==1?true:false);
                account.setPushPcOnlineFlag(pushFlag==1?true:false);
                settings.setLogisticsAlarmFlag(alarm);
                settings.setData(settingJSON);
				settings.setHotBuyAlarmFlag(hotbuyalarm);
			} catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
			}
		}
		profile.setSettings(settings);

	}
}
