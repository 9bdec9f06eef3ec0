/*
 * Turns IM account operations into HTTP calls. `init` builds the user-agent string and fills the
 * static base URLs for the chosen environment. It then replaces some of those URLs with resource
 * strings and passes the user agent to `HttpRequest`. The single instance from `getInstance` wraps
 * each operation in a request or task object: contact and profile lookups, tribe and P2P message
 * sync, chunked uploads, downloads, device tokens and tracking. It sends that object to
 * `WxDefaultExecutor`, or runs it on the caller's thread for the sync variants. The URL fields are
 * static and shared, and are read when each request is built, so `init` must run before any
 * request method. Most entry points share one guard: a null account or empty encoded id throws
 * `IllegalArgumentException` when `IMChannel.a_3` is set, and otherwise reports error code 6 to a
 * non-null callback and returns.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutor;
import com.alibaba.wxlib.thread.priority.WxDefaultExecutorService;
import com.alibaba.wxlib.thread.priority.WxExecutorService;
import com.alibaba.wxlib.thread.threadpool.ExecutedTask;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.http.HttpRequest;
import com.alibaba.wxlib.util.http.HttpRequestGet;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudHttpClient {
	/**
	 * Created lazily by the synchronized `getInstance`. It is volatile, so a thread that reads it
	 * sees a fully built client.
	 */
	private static volatile CloudHttpClient instance = null;
	/**
	 * Built by `initUserAgent` and passed to `HttpRequest.prepareHttpRequest` in `init`; it stays
	 * null until `init` runs.
	 */
	private static String userAgent;
	/**
	 * Stored by `init` and passed into every contact and message-sync task, so tasks built before
	 * `init` carry 0.
	 */
	private static int appType;

	/**
	 * Base URLs written by `configureEnvironment` and partly overwritten by `setHttpAddress`. Most
	 * end in "/" or a query separator, so callers append a path or parameters without adding one.
	 * All are null until the first `init`.
	 */
	private static String imCloudUrl;
	private static String addrBookUrl;
	private static String ftsProxyUrl;
	private static String wxApiUrl;
	private static String wxOpsUrl;
	private static String interfaceUrl;
	private static String imPluginUrl;
	private static String cardListUrl;
	private static String opUrl;
	private static String hotpatchUrl;
	private static String restApiUrl;
	private static String amosUrl;
	private static String myTaobaoUrl;
	private static String shopUrl;
	private static String shortLinkUrl;
	private static String wxConfigUrl;
	private static String searchUrl;
	private static String h5IndexUrl;
	private static String loginUrl;
	private static String logisticsUrl;
	private static String msgCenterUrl;

	/**
	 * Assigned directly in each non-sandbox environment branch, with no setter.
	 */
	private static String openImLoginQueryUrl;

	/**
	 * Left unchanged by `setHttpAddress`, so the value from `configureEnvironment` stands after
	 * `init`.
	 */
	private static String tcmsUrl;
	private static String appKey;
	private static String uploadUrl;
	private static String tjbPageUrl;

	private static String realCidUrl;

	/**
	 * Prefix for the token set and unset paths used by `bindDeviceToken` and `unbindDeviceToken`.
	 */
	private static String tokenUrl;

	/**
	 * Read through `getChatUrl`. The online and pre branches give it HTTPS, the daily and test
	 * branches plain HTTP.
	 */
	private static String chatUrl;

	private static String idmgrUrl;

	/**
	 * Wraps the value of `IMChannel.b()` in a fixed tag. `initUserAgent` appends the result to
	 * every user-agent string it builds.
	 */
	public static String getAliAppAgent() {
		return "AliApp(WX/" + IMChannel.b() + ")";
	}

	/**
	 * Builds the agent as sdkAgent(model;brand;android;release;sdkInt). For example, sdkAgent
	 * "sdk" on model M1, brand B, release 9, API 28 gives "sdk(M1;B;android;9;28)". A null or
	 * empty sdkAgent uses a fixed fallback string instead of the device fields.
	 */
	private static void initUserAgent(String sdkAgent) {
		// new UserAgent
		if (!TextUtils.isEmpty(sdkAgent)) {
			String model = Build.MODEL;
			String product = Build.BRAND;
			String release = Build.VERSION.RELEASE;
			int sdk = Build.VERSION.SDK_INT;
			StringBuilder sb = new StringBuilder();
			sb.append(sdkAgent).append("(").append(model + ";")
					.append(product + ";").append("android;")
					.append(release + ";").append(sdk).append(")");

			userAgent = sb.toString();
		} else {
			userAgent = "wangxin(wangxin;android;0)";
		}
		// Runs in both branches: two spaces, then the `getAliAppAgent` tag, so every agent ends
		// with that tag.
		userAgent = userAgent + "  " + getAliAppAgent();
	}

	/**
	 * Call order matters. The environment URLs are set first, then the resource-based address and
	 * hotpatch URL overwrite part of them, and only then is `HttpRequest` prepared with the
	 * finished agent. Any Throwable is caught and dropped. A failure midway leaves the fields set
	 * so far in place and `HttpRequest` unprepared, with no signal to the caller.
	 */
	public static void init(String userAgen, WXType.WXEnvType envType, int appTypeStr) {
		try {
			// 初始化User_Agent
			appType = appTypeStr;
			// Must run before `prepareHttpRequest`, which reads the `userAgent` field built here.
			initUserAgent(userAgen);
			// 初始化应用的Domain
			configureEnvironment(envType);
			// Replaces the ImCloud, FtsProxy, WxApi, Amos and upload URLs that
			// `configureEnvironment` just chose, so after `init` those five come from the
			// `im_http_address` resource in every environment.
			setHttpAddress(IMChannel.c().getString(AppResourceIds.Strings.im_http_address));
			// Overrides the hotpatch URL set by the environment branch with the resource value.
			setHotpatchUrl(IMChannel.c().getString(AppResourceIds.Strings.im_hotpatch_url));

			HttpRequest.prepareHttpRequest(userAgent, appTypeStr);

		} catch (Throwable e) {
		}
	}

	/**
	 * Picks one fixed URL set by environment. online and onlineReallot share a set, as do daily
	 * and dailyReallot; pre and test each have their own. sandbox writes only the upload, tcms,
	 * realCid and token URLs, leaving the rest at earlier values (null on a first call). Any other
	 * env type changes nothing. The method only assigns fields; callers must run `setHttpAddress`
	 * afterwards if they want the `init` overrides.
	 */
	protected static void configureEnvironment(WXType.WXEnvType envType) {
		WXType.WXEnvType envTypeId = envType;
		// Logs the raw enum, which is how the chosen branch can be confirmed at runtime.
		Logger.d("HttpChannel", "appDomainFlag=" + envTypeId);

		if (envTypeId == WXType.WXEnvType.online
				|| envTypeId == WXType.WXEnvType.onlineReallot) {
			// Assigned directly rather than through a setter; the daily, pre and test branches
			// assign it later in their blocks, with the same effect.
			addrBookUrl = "http://addrbook.msg.example/";
			setInterfaceUrl("http://interface.im.example/");
			setImPluginUrl("http://plugin.im.example/");
			setWxOpsUrl("http://wxops.example/");
			setWxApiUrl("http://wxapi.example/");
			setFtsProxyUrl("http://ftsproxy.msg.example/");
			setImCloudUrl("http://imcloud.example/");
			setCardListUrl("http://download.cdn.example/wxfiles/cardlist.txt");
			setOpUrl("http://op.msg.example/");
			setHotpatchUrl("http://hotpatch.msg.example/patch?");
			setRestApiUrl("http://api.m.example/rest/api3.do");
			setAmosUrl("http://amos.cdn.example/");
			setMyTaobaoUrl("http://my.m.example/myHome.htm?");
			setShopUrl("http://shop.m.example/shop/shop_index.htm?shop_nick=");
			setShortLinkUrl("http://a.m.example/i");
			// `wxConfigUrl`, `searchUrl` and `h5IndexUrl` have no setters and are assigned
			// directly in each branch; `wxConfigUrl` is exposed through `getWxConfigUrl`.
			wxConfigUrl = "http://download.cdn.example/wxfiles/wxconfig.json";
			searchUrl = "http://s.m.example/search.htm?";
			h5IndexUrl = "http://h5.m.example/we/index.htm?";
			setLoginUrl("http://login.m.example/");
			setAppKey("YOUR_APP_KEY");
			// In the online branch this is the only HTTPS upload URL. Under `init` it is
			// overwritten right away by `setHttpAddress`.
			setUploadUrl("https://interface.im.example/ul");
			setLogisticsUrl("http://logistics.msg.example/batchOrderStatus.json");
			setTjbPageUrl("http://h5.m.example/wx/tjb.html");
			setMsgCenterUrl("http://msgcenter.msg.example/");
			openImLoginQueryUrl = "http://10.125.200.77/openim/loginquery?";
			tcmsUrl = "http://tcms-openim.msg.example/";
			setRealCidUrl("http://amos.cdn.example/getRealCid.aw?charset=utf-8&");
			tokenUrl = "http://token.im.example/";
			chatUrl = "https://chat.im.example/";
			idmgrUrl = "https://idmgr.ww.example/";
		} else if (envTypeId == WXType.WXEnvType.daily
				|| envTypeId == WXType.WXEnvType.dailyReallot) {
			setInterfaceUrl("http://interface.im.daily.example/");
			setImPluginUrl("http://10.189.232.45/");
			setWxOpsUrl("http://wxops.daily.example/");
			setWxApiUrl("http://wxapi.daily.example/");
			setFtsProxyUrl("http://ftsproxy.msg.test.example/");
			// daily and test share most values with each other, but differ in the interface,
			// wxOps, tcms and realCid entries.
			setImCloudUrl("http://imcloud.daily.example:8080/");
			setCardListUrl("http://10.232.129.217/cardList.txt");
			setOpUrl("http://10.125.200.77/");
			setHotpatchUrl("http://10.125.200.77:8090/patch?");
			setRestApiUrl("http://api.waptest.example/rest/api3.do");
			setAmosUrl("http://amos.cdn.daily.example/");
			setMyTaobaoUrl("http://my.waptest.example/myHome.htm?");
			setShopUrl("http://shop.waptest.example/shop/shop_index.htm?shop_nick=");
			setShortLinkUrl("http://a.waptest.example/i");
			addrBookUrl = "http://wxaddrbook.daily.example/";
			wxConfigUrl = "http://10.125.55.30:8081/wxconfig.json";
			searchUrl = "http://s.waptest.example/search.htm?";
			h5IndexUrl = "http://h5.waptest.example/we/index.htm?";
			setLoginUrl("http://login.waptest.example/");
			setAppKey("YOUR_TEST_APP_KEY");
			setUploadUrl("http://slice.msg.test.example/ul");
			setLogisticsUrl("http://10.125.195.73/batchOrderStatus.json");
			setTjbPageUrl("http://wapp.waptest.example/wx/tjb.html");
			setMsgCenterUrl("http://10.125.197.109/");
			openImLoginQueryUrl = "http://10.125.200.77/openim/loginquery?";
			tcmsUrl = "http://10.125.198.31:7011/";
			setRealCidUrl("http://amos.cdn.example/getRealCid.aw?charset=utf-8&");
			tokenUrl = "http://100.69.169.243/";
			chatUrl = "http://chat.im.daily.example:7001/";
			idmgrUrl = "http://10.125.58.107:7011/";
		} else if (envTypeId == WXType.WXEnvType.pre) {
			// pre reuses the interface host as its ftsProxy base, and shares the imCloud, op and
			// hotpatch values with online.
			setInterfaceUrl("http://interface.im.pre.example/");
			setImPluginUrl("http://203.0.113.1/");
			setWxOpsUrl("http://pre.wxops.example/");
			setWxApiUrl("http://pre.wxapi.example/");
			setFtsProxyUrl("http://interface.im.pre.example/");
			setImCloudUrl("http://imcloud.example/");
			setCardListUrl("http://10.232.129.217/cardList.txt");
			setOpUrl("http://op.msg.example/");
			setHotpatchUrl("http://hotpatch.msg.example/patch?");
			setRestApiUrl("http://api.wapa.example/rest/api3.do");
			setAmosUrl("http://amos.cdn.example/");
			setMyTaobaoUrl("http://my.wapa.example/myHome.htm?");
			setShopUrl("http://shop.wapa.example/shop/shop_index.htm?shop_nick=");
			setShortLinkUrl("http://a.wapa.example/i");
			addrBookUrl = "http://203.0.113.2/";
			wxConfigUrl = "http://10.125.55.30:8081/wxconfig_pre.json";
			searchUrl = "http://s.wapa.example/search.htm?";
			h5IndexUrl = "http://h5.wapa.example/we/index.htm?";
			setLoginUrl("http://login.wapa.example/");
			setAppKey("YOUR_APP_KEY");
			setUploadUrl("http://interface.im.pre.example/ul");
			setLogisticsUrl("http://logistics.pre.msg.example/batchOrderStatus.json");
			setTjbPageUrl("http://wapp.wapa.example/wx/tjb.html");
			setMsgCenterUrl("http://172.21.91.52/");
			openImLoginQueryUrl = "http://10.125.200.77/openim/loginquery?";
			tcmsUrl = "http://tcms-openim.msg.example/";
			setRealCidUrl("http://203.0.113.3/getRealCid.aw?charset=utf-8&");
			tokenUrl = "http://100.69.169.243/";
			chatUrl = "https://chat.im.example/";
			idmgrUrl = "https://idmgr.ww.example/";
		} else if (envTypeId == WXType.WXEnvType.test) {
			setInterfaceUrl("http://10.232.17.139:8080/");
			setImPluginUrl("http://10.189.232.45/");
			setWxOpsUrl("http://10.125.200.79:8080/");
			setWxApiUrl("http://wxapi.daily.example/");
			setFtsProxyUrl("http://ftsproxy.msg.test.example/");
			setImCloudUrl("http://imcloud.daily.example:8080/");
			setCardListUrl("http://10.232.129.217/cardList.txt");
			setOpUrl("http://10.125.200.77/");
			setHotpatchUrl("http://10.125.200.77:8090/patch?");
			setRestApiUrl("http://api.waptest.example/rest/api3.do");
			setAmosUrl("http://amos.cdn.daily.example/");
			setMyTaobaoUrl("http://my.waptest.example/myHome.htm?");
			setShopUrl("http://shop.waptest.example/shop/shop_index.htm?shop_nick=");
			setShortLinkUrl("http://a.waptest.example/i");
			addrBookUrl = "http://wxaddrbook.daily.example/";
			wxConfigUrl = "http://10.125.55.30:8081/wxconfig.json";
			searchUrl = "http://s.waptest.example/search.htm?";
			h5IndexUrl = "http://h5.waptest.example/we/index.htm?";
			setLoginUrl("http://login.waptest.example/");
			setAppKey("YOUR_TEST_APP_KEY");
			setUploadUrl("http://slice.msg.test.example/ul");
			setLogisticsUrl("http://10.125.195.73/batchOrderStatus.json");
			setTjbPageUrl("http://wapp.waptest.example/wx/tjb.html");
			setMsgCenterUrl("http://10.125.197.109/");
			openImLoginQueryUrl = "http://10.125.200.77/openim/loginquery?";
			tcmsUrl = "http://10.125.58.107:7011/";
			setRealCidUrl("http://amos.cdn.daily.example/getRealCid.aw?charset=utf-8&");
			tokenUrl = "http://100.69.169.243/";
			chatUrl = "http://chat.im.daily.example:7001/";
			idmgrUrl = "http://10.125.58.107:7011/";
		} else if (envTypeId == WXType.WXEnvType.sandbox) {
			// 沙盒环境
			setUploadUrl("http://203.0.113.4/");
			tcmsUrl = "http://203.0.113.5/";
			setRealCidUrl("http://amos.cdn.example/getRealCid.aw?charset=utf-8&");
			tokenUrl = "http://100.69.169.243/";

		}
	}

	/**
	 * Points the services this client calls at one HTTP address, ending in "/" (the setting
	 * im_http_address): each base URL becomes the address, uploads go to its "ul".
	 */
	public static void setHttpAddress(String address) {
		setImCloudUrl(address);
		setFtsProxyUrl(address);
		setWxApiUrl(address);
		setAmosUrl(address);
		setUploadUrl(address + "ul");
	}

	/**
	 * Private, so the only instance is the one `getInstance` creates. The executor is fetched
	 * here, which `asyncGetRequestWithParams` relies on.
	 */
	private CloudHttpClient() {
		initExecutor();

	}

	/**
	 * Only checked for null in `asyncGetRequestWithParams`. The requests themselves are always
	 * dispatched through `WxDefaultExecutor`, not through this field.
	 */
	private WxExecutorService executorService;
	
	/**
	 * Written only by `setCommuType`. It is volatile so a type set on one thread is visible to the
	 * others.
	 */
	private volatile WXType.WXCommuType commuType = WXType.WXCommuType.commu_null;

	private void initExecutor() {
		executorService = WxDefaultExecutorService.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls cannot create two clients.
	 */
	public static synchronized CloudHttpClient getInstance() {
		if (instance == null) {
			instance = new CloudHttpClient();
		}
		return instance;
	}

	/**
	 * Posts a tribe doll image record to ftsProxyUrl + "uploadDoll". The caller's callback is
	 * wrapped in `FileInfoCallback`, which is wrapped in `WebTokenPostRequest`;
	 * `submitPostRequest` then wraps that in `TokenCheckPost`. The result therefore passes through
	 * all three layers before reaching the caller. Returns at once and never blocks on the
	 * network.
	 */
	public void uploadDoll(AccountInfo egoAccount, IImageMsg doll,
			long tribeId, IWxCallback callback) {
		if (egoAccount == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		StringBuilder strBuilder = new StringBuilder(64);
		strBuilder.append(CloudHttpClient.getFtsProxyUrl()).append(
				"uploadDoll");
		String spe_url = strBuilder.toString();

		// Example: a file name "abc" and mime type "gif" give the filename parameter "abc.gif".
		// The same name becomes the file key on the response callback.
		String fileName = FileUtil.getFileName(doll
				.getContent());

		Map<String, String> params = new HashMap<String, String>();
		// uid is the account's encoded id passed through `Base64Util.fetchEcodeLongUserId`, the
		// same form used by the other web-token requests here.
		params.put("uid", Base64Util.fetchEcodeLongUserId(egoAccount.getEncodedId()));
		params.put("tid", String.valueOf(tribeId));
		params.put("wx_web_token",
				TokenCache.getInstance().getWebToken(egoAccount));
		params.put("dollUrl", doll.getContent());
		params.put("filename", fileName + "." + doll.getMimeType());

		Map<String, String> header = new HashMap<String, String>();
		FileInfoCallback responseCallBack = new FileInfoCallback(callback);
		responseCallBack.setFileKey(fileName);
		WebTokenPostRequest webTokenRequest = new WebTokenPostRequest(egoAccount, spe_url, params,
				header, responseCallBack);
		// The same url and params go both into the `WebTokenPostRequest` and to the POST itself,
		// so the two must stay in step if either is changed.
		submitPostRequest(spe_url.toString(), params, header,
				webTokenRequest);
		Logger.i("HttpChannel.api", "uploadTribeGif");
	}

	/**
	 * Requires non-null `egoAccount` and `pictureMsg`; neither is checked, so null fails with
	 * `NullPointerException` on the caller's thread. The URL already ends in "?", and the params
	 * are sent as a GET query through `asyncGetRequestWithParams`.
	 */
	public void forwardImage(AccountInfo egoAccount, IImageMsg pictureMsg, IWxCallback callback) {
		StringBuilder strBuilder = new StringBuilder(64);
		strBuilder.append(CloudHttpClient.getFtsProxyUrl()).append("forward?");
		String spe_url = strBuilder.toString();

		// `LinkedHashMap` keeps the query order uid, wx_web_token, picUrl as inserted.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", Base64Util.fetchEcodeLongUserId(egoAccount.getEncodedId()));
		params.put("wx_web_token",TokenCache.getInstance().getWebToken(egoAccount));
		params.put("picUrl", pictureMsg.getContent());

		FileInfoCallback responseCallBack = new FileInfoCallback(callback);
		SimpleWebTokenRequest getTokenReq = new SimpleWebTokenRequest(egoAccount, spe_url, params, responseCallBack);
		asyncGetRequestWithParams(spe_url.toString(), params,getTokenReq);
	}

	/**
	 * Uploads an image in chunks to the shared `uploadUrl` with biztype WX_M; `uploadChunkFile`
	 * uses WX_S. `chunkPosition` is passed through unchanged to the uploader. The URL is read when
	 * the call is made, so a later `setHttpAddress` affects only later uploads.
	 */
	public void uploadChunkTribeImage(AccountInfo egoAccount, IImageMsg message,
			long tribeId, ChunkPosition chunkPosition, IWxCallback callback) {
		// upload file to cloud server
		if (egoAccount == null) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		String fileName = FileUtil.getFileName(message
				.getContent());

		String url = uploadUrl;
		Map<String, String> fileUploadParams = new HashMap<String, String>();
		String webToken2 = TokenCache.getInstance()
				.getWebToken(egoAccount);
		String uid2 = Base64Util
				.fetchEcodeLongUserId(egoAccount.getEncodedId());
		fileUploadParams.put("uid", uid2);
		fileUploadParams.put("wx_web_token", webToken2);
		fileUploadParams.put("biztype", "WX_M");
		// The args JSON repeats the uid and carries "name.mime". A `JSONException` is ignored, and
		// whatever keys were added up to that point are sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid2);
			jsonObj.put("filename", fileName + "."
					+ message.getMimeType());
		} catch (JSONException je) {
		}
		fileUploadParams.put("args", jsonObj.toString());

		// Lets `OriginalImageRelatedBasicProcesser` add its extra parameters to the same map
		// before it is handed to the request.
		if (message instanceof IImageMsg) {
			OriginalImageRelatedBasicProcesser
					.uploadFileAddParamIfIsOriginalImage(message,
							fileUploadParams);
		}

		String filePath = message.getContent();
		File file = new File(filePath);
		MessageResultCallback messageCallBack = new MessageResultCallback(
				callback);
		// The session key is the derived file name, the same value that goes into the filename
		// argument.
		messageCallBack.setSession(fileName);
		FileUploadRequest fileUploadReq = new FileUploadRequest(egoAccount, url, file,
				fileUploadParams, chunkPosition,  messageCallBack);
		// Missing files are rejected inside `executeChunkUpload` with error 6 before any thread is
		// used.
		executeChunkUpload(url, fileUploadParams, file, chunkPosition,
				fileUploadReq);

		Logger.i("HttpChannel.api", "uploadChunkTribeImage");
	}

	/**
	 * Synchronous: the bytes come from `WebTokenRequest.execute` on the caller's thread. An empty
	 * URL throws when `IMChannel.a_3` is set, else reports error 6 and returns null. A null
	 * account or null id still downloads, but without wx_web_token and uid.
	 */
	public byte[] downloadFile(AccountInfo egoAccount, String fileUrl, IWxCallback callback) {

		if (TextUtils.isEmpty(fileUrl)) {
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("url is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"url is empty");
				}
				return null;
			}
		}

		// Adds a "?" when there is none past the first character. Example: "a/b" becomes "a/b?",
		// while "a?x=1" is left as is. A URL that starts with "?" also gets one appended.
		if (fileUrl.lastIndexOf("?") <= 0) {
			fileUrl = fileUrl + "?";
		}

		Map<String, String> queryMap = new LinkedHashMap<String, String>();
		if (egoAccount != null && egoAccount.getEncodedId() != null) {
			String uid = null;
			try {
				// Unlike the other methods, uid here is the UTF-8 encoded id run through
				// `android.util.Base64` with flags 0 (`Base64.DEFAULT`), not
				// `Base64Util.fetchEcodeLongUserId`.
				uid = new String(android.util.Base64.encode(egoAccount.getEncodedId().getBytes(
						"UTF-8"), 0));
			} catch (UnsupportedEncodingException e1) {
				Logger.w("HttpChannel", e1);
				Logger.e("WxException", e1.getMessage(), e1);
				// Returns null without calling the callback, so the caller sees the same result as
				// an empty-URL failure.
				return null;
			}
			queryMap.put("wx_web_token",
					TokenCache.getInstance().getWebToken(egoAccount));
			queryMap.put("uid", uid);
		}
		Logger.i("HttpChannel", "downloadFile");
		WebTokenRequest wswTokenReq = new WebTokenRequest(egoAccount, fileUrl, queryMap, callback);
		return wswTokenReq.execute();
	}

	/**
	 * 下载文件，请求中带ISV参数
	 * 
	 * @param egoAccount
	 * @param url
	 * @param isv
	 * @param callback
	 * @return
	 */
    public byte[] downloadIsvFile(AccountInfo egoAccount, String url, String isv,
			IWxCallback callback) {
		// Returns null when `prepare` reports failure. Otherwise it sends the ISV parameter as the
		// only query value through `WebTokenRequest.execute`, on the caller's thread.
		byte[] result = null;
		DownloadRequest downloadRequest =  new DownloadRequest(url,isv,callback).prepare();
		if(downloadRequest.isFailed())
			return result;
		url = downloadRequest.getUrl();
		Map<String, String> params = downloadRequest.getParams();
		result = new WebTokenRequest(egoAccount, url, params, callback).execute();

    	return result;
    	
    }
    /**
	 * 下载文件并保存到filePath
	 * @param egoAccount
	 * @param url
	 * @param filePath
	 * @param isv
	 * @param callback
	 * @return
	 */
    public boolean downloadFileToPath(AccountInfo egoAccount, String url, String filePath, String isv,
			IWxCallback callback){
		// Same validation as `downloadIsvFile`, but writes to `filePath` through
		// `downloadBigResource`. Returns false when the URL was empty, or otherwise whatever that
		// call reports.
		DownloadRequest downloadRequest =  new DownloadRequest(url,isv,callback).prepare();
    	if(downloadRequest.isFailed())
    		return false;
    	url=downloadRequest.getUrl();
		Map<String, String> params = downloadRequest.getParams();   	
    	return new WebTokenRequest(egoAccount, url, filePath, params, callback).downloadBigResource();
	}

	// 校验下载地址，并生成带ISV参数的请求参数
	class DownloadRequest {
		/**
		 * `failed` stays false and `params` null until `prepare` runs, so `isFailed` and
		 * `getParams` are only meaningful after `prepare`.
		 */
		private boolean failed;
		private String url;
		private  String isv;
		private  IWxCallback callback;
		private Map<String, String> params;
		public DownloadRequest(String url2, String isv, IWxCallback callback2) {
			this.url = url2;
			this.isv = isv;
			this.callback = callback2;
		}
		boolean isFailed(){
			return failed;
		}
		public String getUrl() {
			return url;
		}
		public Map<String, String> getParams() {
			return params;
		}
		/**
		 * Returns this so the constructor and `prepare` can be chained. On an empty URL it throws
		 * when `IMChannel.a_3` is set, otherwise it reports error 6, marks failed and leaves
		 * params null. A valid URL gets the same "?" rule as `downloadFile` and a map holding only
		 * ISV, which may be null.
		 */
		public DownloadRequest prepare() {
			if (TextUtils.isEmpty(url)) {
				if (IMChannel.a_3) {
					throw new IllegalArgumentException("url is empty");
				} else {
					if (callback != null) {
						callback.onError(6,
								"url is empty");
					}
					
					failed = true;
					return this;
				}
			}

			if (url.lastIndexOf("?") <= 0) {
				url = url + "?";
			}

			params = new LinkedHashMap<String, String>();
			params.put("ISV", isv);
			Logger.i("HttpChannel", "downloadFile");
			failed = false;
			return this;
		}
	}

	/**
	 * Checks the account and its encoded id, then runs `ProfileListFetcher` on the HTTP executor.
	 * When the executor refuses the task, the callback gets error 13 with an empty message. The
	 * null-id branch returns in both modes, because the throw and the return cover every path.
	 */
	public void asyncGetContactProfileList(AccountInfo egoAccount,
			List<String> contacts, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		// 请求user_id
		String egoUserId = egoAccount.getEncodedId();
		if (egoUserId == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount.getID() is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is null.");
				}
			}
			return;
		}
		try {
			WxDefaultExecutor.getInstance().executeHttp(
					new ProfileListFetcher(egoAccount, contacts, callback));
		} catch (RejectedExecutionException rex) {
			Logger.w("HttpChannel", rex);
			if (callback != null) {
				callback.onError(13, "");
			}
			// The API log line is written only on the rejection path.
			Logger.i("HttpChannel.api", "asyncGetContactProfileList");
		}
	}

	/**
	 * `contactCharId` goes as the uid query value, raw. `asyncPostAccountRequest` then adds the
	 * account fields and signs the map, so this map must be mutable. Only the account is checked
	 * for null; a null id would fail later inside `asyncPostAccountRequest`.
	 */
	public void asyncGetContactProfile(AccountInfo egoAccount,
			String contactCharId, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		Map<String, String> queryMap = new HashMap<String, String>();
		queryMap.put("uid", contactCharId);
		PackedResultCallback packBack = new PackedResultCallback(callback);
		asyncPostAccountRequest(egoAccount, wxApiUrl
				+ "api/profile/getUserInfo.json?", queryMap, packBack);
		Logger.i("HttpChannel.api", "asyncContactProfile");
	}

	/**
	 * Sends an empty map to the getUser endpoint. Every parameter comes from
	 * `asyncPostAccountRequest`, and `AccountProfileCallback` receives the account so the reply
	 * can be tied to it.
	 */
	public void asyncGetAccountProfile(AccountInfo account, IWxCallback callback) {
		if (account == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}

		HashMap<String, String> queryMap = new HashMap<String, String>();

		AccountProfileCallback packBack = new AccountProfileCallback(callback,
				account);
		asyncPostAccountRequest(account, wxApiUrl
				+ "api/user/getUser.json", queryMap, packBack);
		Logger.i("HttpChannel.api", "asyncGetAccountProfile");
	}

	/**
	 * 获取多个联系人的在线状态
	 * 
	 * @param egoAccount
	 * @param userIds
	 *            所要获取联系人在线状态联系人id列表
	 * @param callback
	 */
	public void asyncGetContactOnlineInfo(AccountInfo egoAccount,
			List<String> userIds, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		// 请求user_id
		String egoUserId = egoAccount.getEncodedId();
		if (egoUserId == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount.getID() is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is null.");
				}
				return;
			}
		}
		// `OnlineStatusFetcher` gets only the ids and the callback. The account is checked above
		// but never sent, and a rejected task reports error 13.
		try {
			WxDefaultExecutor.getInstance().executeHttp(
					new OnlineStatusFetcher(userIds, callback));
		} catch (RejectedExecutionException rex) {
			Logger.w("HttpChannel", rex);
			if (callback != null) {
				callback.onError(13, "");
			}
			Logger.i("HttpChannel.api", "asyncContactOnlineInfo");
		}
	}

	/**
	 * 获取最近联系人
	 * 
	 * @param egoAccount
	 * @param pageSize
	 * @param isIgnoreDelFlag
	 * @param pageNo
	 * @param replyContacts
	 * @param callback
	 */
	public void getLatestContacts(AccountInfo egoAccount, int pageSize,
			boolean isIgnoreDelFlag, long pageNo, String[] replyContacts,
			IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// Each sync and contact task here is built with the stored `appType`. Retry is switched on
		// before `start`, because the task's behavior on failure is fixed by then.
		LatestContactRequest contactsReq = new LatestContactRequest(egoAccount,
				pageSize, isIgnoreDelFlag, pageNo, appType, replyContacts,
				callback);
		contactsReq.setNeedRetry(true);
		contactsReq.start();
		Logger.i("HttpChannel.api", "getLatestContacts");
	}

	/**
	 * 删除最近联系人
	 * 
	 * @param egoAccount
	 * @param contacts
	 * @param callback
	 */
	public void delLatestContact(AccountInfo egoAccount,
			List<String> contacts, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}

		// The contacts list goes to the task unchanged; an empty or null list is not checked here.
		DelLatestContactRequest delReq = new DelLatestContactRequest(egoAccount,
				contacts, appType, callback);
		delReq.setNeedRetry(true);
		delReq.start();
		Logger.i("HttpChannel.api", "delLatestContact");
	}

	/**
	 * 删除最近店铺联系人
	 * 
	 * @param egoAccount
	 * @param contact
	 * @param callback
	 */
	public void delLatestShopContact(AccountInfo egoAccount, String contact,
			IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// Same guard and retry pattern as `delLatestContact`, for a single contact string.
		DelShopContactRequest delShopContactReq = new DelShopContactRequest(
				egoAccount, contact, appType, callback);
		delShopContactReq.setNeedRetry(true);
		delShopContactReq.start();
		Logger.i("HttpChannel.api", "delLatestShopContact");
	}

	public void syncTribeMessages(AccountInfo egoAccount, long tribeId,
			long nextFetchTime, long preFetchTime, int fetchSize,
			String preUserId, boolean ignorePWD, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}

		// The fetch window is `nextFetchTime` and `preFetchTime`, and `fetchSize` caps the batch.
		// All are passed through unchanged, together with `preUserId` and `ignorePWD`.
		TribeMessageSyncTask syncTask = new TribeMessageSyncTask(egoAccount,
				appType, callback, tribeId, nextFetchTime, preFetchTime,
				fetchSize, preUserId, ignorePWD);
		syncTask.setNeedRetry(true);
		syncTask.start();
		Logger.i("HttpChannel.api", "syncTribeMessages");
	}

	public void syncTribeAtMessages(AccountInfo egoAccount, long tribeId,
			long nextFetchTime, long preFetchTime, int fetchSize,
			String readPointer, boolean ignorePWD, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// The argument order differs from `syncTribeMessages`: here `tribeId` comes last in the
		// task constructor.
		TribeAtMessageSyncTask syncTask = new TribeAtMessageSyncTask(
				egoAccount, appType, callback, nextFetchTime, preFetchTime,
				fetchSize, readPointer, ignorePWD, tribeId);
		syncTask.setNeedRetry(true);
		syncTask.start();
		Logger.i("HttpChannel.api", "syncTribeAtMessages");
	}

	public void syncTribeAtContextMessage(AccountInfo egoAccount, long tribeId,
			long curfetchTime, String atUserId, long readPointer,
			int fetchSize, int direction, boolean ignorePWD, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// `direction` and `readPointer` are passed unchanged; this method does not check their
		// ranges.
		CloudAtContextSyncTask syncTask = new CloudAtContextSyncTask(
				egoAccount, appType, callback, curfetchTime, atUserId,
				readPointer, fetchSize, direction, ignorePWD, tribeId);
		syncTask.setNeedRetry(true);
		syncTask.start();
		Logger.i("HttpChannel.api", "syncTribeAtContextMessage");
	}

	public void syncTribeAtMsgUnReadCount(AccountInfo egoAccount,
			IWxCallback callback, long tribeId,
			List<List<Object>> atMessageData) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// `atMessageData` is a nested list passed through as is; its shape is defined by
		// `CloudMessageAckTask`.
		CloudMessageAckTask ackTask = new CloudMessageAckTask(egoAccount,
				appType, callback, tribeId, atMessageData);
		ackTask.setNeedRetry(true);
		ackTask.start();
		Logger.i("HttpChannel.api", "syncTribeAtMsgUnReadCount");
	}

	public void syncTribeAtMsgReadUnReadList(AccountInfo egoAccount,
			IWxCallback callback, long tribeId, String preUserId, String readPointer) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// `preUserId` and `readPointer` are passed to the query task unchanged, with retry
		// enabled.
		UnreadStatusQueryTask queryTask = new UnreadStatusQueryTask(egoAccount,
				appType, callback, tribeId, preUserId, readPointer);
		queryTask.setNeedRetry(true);
		queryTask.start();
		Logger.i("HttpChannel.api", "syncTribeAtMsgReadUnReadList");
	}

	public void syncP2PMessages(AccountInfo egoAccount, String otherUserId,
			long nextFetchTime, long preFetchTime, int fetchSize,
			String preUserId, boolean ignorePWD, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// Targets one peer by `otherUserId` with the same window and size parameters as the tribe
		// sync.
		SyncP2PMessagesTask delReq = new SyncP2PMessagesTask(egoAccount,
				appType, callback, otherUserId, nextFetchTime, preFetchTime,
				fetchSize, preUserId, ignorePWD);
		delReq.setNeedRetry(true);
		delReq.start();

		Logger.i("HttpChannel.api", "syncP2PMessages");
	}

	/**
	 * Unlike its neighbours this has no account or id guard, so null values reach
	 * `P2PReadFlagSyncTask` directly. `ledger` and `msgList` are passed through with retry
	 * enabled.
	 */
	public void syncMessages(AccountInfo egoAccount, List<IMsg> msgList,
			String ledger, IWxCallback callback) {
		P2PReadFlagSyncTask syncTask = new P2PReadFlagSyncTask(egoAccount,
				msgList, appType, ledger, callback);
		syncTask.setNeedRetry(true);
		syncTask.start();
	}

	/**
	 * 同步OpenIM profile信息
	 * 
	 * @param egoAccount
	 * @param userContacts
	 * @param callback
	 */
	public void syncOpenIMProfile(AccountInfo egoAccount,
			List<String> userContacts, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// Sends the contact ids with `appType` to `SyncOpenIMProfileTask` and retries on failure.
		SyncOpenIMProfileTask delReq = new SyncOpenIMProfileTask(egoAccount,
				appType, userContacts, callback);
		delReq.setNeedRetry(true);
		delReq.start();
		Logger.i("HttpChannel.api", "syncOpenIMProfile");
	}

	public void syncBatchP2PMessages(AccountInfo egoAccount,
			Map<String, Long> ledgerTimeMap, int syncSize, IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// `ledgerTimeMap` pairs each ledger key with a time, and `syncSize` limits the batch. Both
		// are passed through unchanged.
		SyncBatchP2PTask syncTask = new SyncBatchP2PTask(egoAccount,
				ledgerTimeMap, appType, syncSize, callback);
		syncTask.setNeedRetry(true);
		syncTask.start();
		Logger.i("HttpChannel.api", "syncBatchP2PMessages");
	}

	public void verifyMessageSyncPwd(AccountInfo egoAccount, String pwd,
			IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount object is null.");
				}
				return;
			}
		}
		if (TextUtils.isEmpty(egoAccount.getEncodedId())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException(
						"egoAccount.getID() is empty");
			} else {
				if (callback != null) {
					callback.onError(6,
							"egoAccount.getID() is empty");
				}
				return;
			}
		}
		// The only task here started without `setNeedRetry(true)`, so a password check is sent
		// once.
		CloudQPwdAuthTask authTask = new CloudQPwdAuthTask(egoAccount, appType,
				callback, pwd);
		authTask.start();
		Logger.i("HttpChannel.api", "verifyMessageSyncPwd");
	}

	/**
	 * Mutates the caller's map, adding ver, appKey, user_id (the encoded id through
	 * `fetchEcodeLongUserId`) and appId. It then sends the map returned by `FileUtil.signParams`,
	 * so the signature covers those added keys. `egoAccount` must be non-null. Signed params are
	 * logged only when `IMChannel.a_3` is set.
	 */
	public void asyncPostAccountRequest(AccountInfo egoAccount,
			String spe_url, Map<String, String> queryMap,
			IWxCallback wangxinCallBack) {
		queryMap.put("ver", IMChannel.a());
		queryMap.put("appKey", "YOUR_APP_KEY");
		queryMap.put("user_id",
				Base64Util.fetchEcodeLongUserId(egoAccount.getEncodedId()));
		queryMap.put("appId", "" + HttpRequest.getAppType());
		Map<String, String> fDel = FileUtil.signParams(egoAccount,
				queryMap);

		if (IMChannel.a_3) {
			Logger.d("HttpChannel", fDel.toString());
		}
		// `ProfileRequest` receives the same signed map and URL as the POST, and wraps the
		// caller's callback.
		ProfileRequest theRequest = new ProfileRequest(egoAccount,
				spe_url, fDel, wangxinCallBack);

		asyncPostRequest(spe_url, fDel, theRequest);

	}

	/**
	 * Like `asyncPostAccountRequest`, except user_id is the raw encoded id and the app type is
	 * sent under both app_id and appId. Any user_id the caller put in the map is overwritten
	 * before signing.
	 */
	public void asyncPostRawUserRequest(AccountInfo egoAccount,
			String spe_url, Map<String, String> queryMap,
			IWxCallback wangxinCallBack) {
		queryMap.put("ver", IMChannel.a());
		queryMap.put("appKey", "YOUR_APP_KEY");
		queryMap.put("user_id", egoAccount.getEncodedId());
		queryMap.put("app_id", "" + HttpRequest.getAppType());
		queryMap.put("appId", "" + HttpRequest.getAppType());
		Map<String, String> fDel = FileUtil.signParams(egoAccount,
				queryMap);

		if (IMChannel.a_3) {
			Logger.d("HttpChannel", fDel.toString());
		}
		ProfileRequest theRequest = new ProfileRequest(egoAccount,
				spe_url, fDel, wangxinCallBack);

		asyncPostRequest(spe_url, fDel, theRequest);

	}

	/**
	 * Wraps the request in `TokenCheckPost` and submits it to the HTTP executor. Returns the
	 * `ExecutedTask` handle, or null when the executor refuses, in which case the callback gets
	 * error 13. A null callback is allowed.
	 */
	public ExecutedTask submitPostRequest(String requestUrl,
			 Map<String, String> requestMap,
			Map<String, String> headers,
			IWxCallback wangxinCallBack) {
		ExecutedTask task = null;
		try {
			TokenCheckPost ttcp = new TokenCheckPost(requestMap,headers, wangxinCallBack,requestUrl);
			task = WxDefaultExecutor.getInstance().submitHttp(
					ttcp);
		} catch (RejectedExecutionException e) {
			Logger.w("HttpChannel", "asyncPostRequest", e);
			if (wangxinCallBack != null) {
				wangxinCallBack.onError(13, "");
			}
			Logger.i("HttpChannel", "asyncPostRequest");
		}
		return task;
	}

	public ExecutedTask asyncPostRequest(String spe_url, Map<String, String> queryMap,
			IWxCallback wangxinCallBack) {
		// Same as `submitPostRequest` with no extra headers.
		return submitPostRequest(spe_url, queryMap, null,
				wangxinCallBack);
	}
	
	/**
	 * Checks that the file exists on the caller's thread, and reports error 6 there if it does
	 * not, so the callback must be non-null. The `ChunkUploader` is built on the caller's thread
	 * and only `upload()` runs on the executor.
	 */
	private void executeChunkUpload(final String spe_url,
			Map<String, String> queryMap, final File file,
			final ChunkPosition chunkPosition, final IWxCallback wangxinCallBack) {
		if (!file.exists()) {
			wangxinCallBack.onError(6,
					"file not exist, please check!");
			return;
		}

		final ChunkUploader chunkUploader = new ChunkUploader(spe_url, file,
				 queryMap, chunkPosition, wangxinCallBack);
		WxDefaultExecutor.getInstance().executeHttp(new Runnable() {

			@Override
			public void run() {
				chunkUploader.upload();
			}

		});
	}

	/**
	 * Checks the account, encoded id, receiver, message and content in that order, stopping at the
	 * first failure. In non-`a_3` mode each failure calls the callback without a null check, so a
	 * callback is required. The args come from the creator chosen by the message subtype, with the
	 * receiver id encoded through `fetchEcodeLongUserId`.
	 */
	public void uploadChunkFile(AccountInfo egoAccount, String receiveId,
			IMsg message, boolean isTribe, ChunkPosition chunkPosition,
			IWxCallback callback) {
		if (egoAccount == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount object is null.");
			} else {
				callback.onError(6,
						"egoAccount object is null.");
				Logger.w("HttpChannel.api",
						"egoAccount object is null.");
				return;
			}
		}
		String egoUserId = egoAccount.getEncodedId();
		if (TextUtils.isEmpty(egoUserId)) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("egoAccount.getID() is empty.");
			} else {
				callback.onError(6,
						"egoAccount.getID() is empty.");
				Logger.w("HttpChannel.api",
						"egoAccount.getID() is empty.");
				return;
			}
		}

		if (TextUtils.isEmpty(receiveId)) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("receiveId is empty.");
			} else {
				callback.onError(6,
						"receiveId is empty.");
				Logger.w("HttpChannel.api",
						"receiveId is empty.");
				return;
			}
		}
		if (message == null) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("message is null");
			} else {
				callback.onError(6,
						"message is null");
				Logger.w("HttpChannel.api", "message is null");
				return;
			}
		}

		if (TextUtils.isEmpty(message.getContent())) {
			// 参数错误(输入参数不能为空)。
			if (IMChannel.a_3) {
				throw new IllegalArgumentException("message content is empty");
			} else {
				callback.onError(6,
						"message content is empty");
				Logger.w("HttpChannel.api",
						"message content is empty");
				return;
			}
		}

		Map<String, String> fileUploadParams = new HashMap<String, String>();
		String webToken2 = TokenCache.getInstance()
				.getWebToken(egoAccount);
		String uid2 = Base64Util.fetchEcodeLongUserId(egoAccount.getEncodedId());
		fileUploadParams.put("uid", uid2);
		fileUploadParams.put("wx_web_token", webToken2);
		// biztype WX_S marks this path; the tribe image path uses WX_M with the same `uploadUrl`.
		fileUploadParams.put("biztype", "WX_S");

		String filePath = message.getContent();
		File file = new File(filePath);
		// `ArgCreatorFactory` chooses the args format by `message.getSubType()`, and `isTribe` is
		// passed so the creator can treat tribe and single receivers differently.
		fileUploadParams.put(
				"args",
				ArgCreatorFactory
						.create(message.getSubType())
						.createArgs(egoAccount,
								Base64Util.fetchEcodeLongUserId(receiveId),
								message, isTribe).toString());
		if (message instanceof IImageMsg) {
			OriginalImageRelatedBasicProcesser
					.uploadFileAddParamIfIsOriginalImage(
							(IImageMsg) message, fileUploadParams);
		}

		// `uploadUrl` is passed both to the request and to the uploader, so both see the same
		// value even if `setHttpAddress` changes it during the call.
		FileUploadRequest fileUploadReq = new FileUploadRequest(
				egoAccount, uploadUrl, file, fileUploadParams,
				chunkPosition, new MessageResultCallback(
						callback));
		executeChunkUpload(uploadUrl, fileUploadParams, file,
				chunkPosition, fileUploadReq);

		Logger.i("HttpChannel.api", "uploadChunkFile");
	}

	/**
	 * Plain GET with no query parameters.
	 */
	public void asyncGetRequest(String url, IWxCallback callback) {
		asyncGetRequestWithParams(url, null, callback);
	}
	
	/**
	 * Runs `TokenCheckPost.execute` on the caller's thread; the return value is discarded and
	 * results arrive only through the callback.
	 */
	public void syncPostRequestWithHeaders(String url, Map<String, String> params, 
			 Map<String, String> headers, IWxCallback callback) {
			new TokenCheckPost(params,headers,callback,url).execute();
		Logger.d("HttpChannel", "syncPostRequest");
	}
	
	/**
	 * Blocking POST with no callback; the caller receives the raw bytes from `execute`.
	 */
	public byte[] syncPostRequest(String url, Map<String, String> params) {
		Logger.d("HttpChannel", "syncPostRequest");
		return new TokenCheckPost(params,url).execute();

	}
	
	/**
	 * When the executor field is null and `IMChannel.a_3` is set, the `IllegalStateException`
	 * thrown here is caught by the method's own catch, so the callback gets error 13 rather than
	 * the exception. Otherwise it re-fetches the executor. If the field is still null, the
	 * callback gets error 0; if not, the GET is dispatched on `WxDefaultExecutor`.
	 */
	public void asyncGetRequestWithParams(String url,Map<String, String> params, IWxCallback callback) {
		try {
			if (executorService == null) {
				if (IMChannel.a_3) {
					throw new IllegalStateException("not call init");
				}
				initExecutor();
			}

			if (executorService == null) {
				if (callback != null) {
					callback.onError(0, "");
				}
			} else {
				WxDefaultExecutor.getInstance().executeHttp(new HttpRequestGet(url, params,
						callback));
			}
		} catch (Throwable e) {
			Logger.w("HttpChannel", "asyncGetRequest", e);
			if (callback != null) {
				callback.onError(13, "");
			}
		}
	}

	/**
	 * 同步请求网络
	 * @param url
	 * @param callback
	 * @return
	 */
	public byte[] requestResourceWithCallback(String url, IWxCallback callback) {
		// Blocking GET on the caller's thread; the callback is passed into `HttpRequestGet` along
		// with the URL.
		byte[] result = new HttpRequestGet(url, callback).requestResource();
		return result;
	}

	/**
	 * 直接请求网络
	 * @param url
	 * @return
	 */
	public byte[] requestResource2(String url) {
		// Blocking GET with no callback; the caller receives the bytes directly.
		byte[] result = new HttpRequestGet(url).requestResource();
		return result;
	}

	private static void setImCloudUrl(String imCloudUrl) {
		CloudHttpClient.imCloudUrl = imCloudUrl;
	}

	/**
	 * Returns the last value written by `configureEnvironment` or `setHttpAddress`; null before
	 * `init`.
	 */
	public static String getImCloudUrl() {
		return imCloudUrl;
	}

	private static void setFtsProxyUrl(String ftsProxyUrl) {
		CloudHttpClient.ftsProxyUrl = ftsProxyUrl;
	}

	private static void setWxApiUrl(String MI360Url) {
		CloudHttpClient.wxApiUrl = MI360Url;
	}

	private static void setWxOpsUrl(String WxOpsUrl) {
		CloudHttpClient.wxOpsUrl = WxOpsUrl;
	}

	private static void setImPluginUrl(String imPlugUrl) {
		CloudHttpClient.imPluginUrl = imPlugUrl;
	}

	public static String getWxApiUrl() {
		return wxApiUrl;
	}

	private static void setCardListUrl(String url) {
		cardListUrl = url;
	}

	/**
	 * Read by `uploadDoll` and `forwardImage` when they build their URLs, so `setHttpAddress`
	 * changes their target for later calls.
	 */
	public static String getFtsProxyUrl() {
		return ftsProxyUrl;
	}

	private static void setOpUrl(String opUrl) {
		CloudHttpClient.opUrl = opUrl;
	}

	public static String getHotpatchUrl() {
		return hotpatchUrl;
	}

	/**
	 * Public, so code outside this class can set it, but `init` overwrites it from a resource
	 * string after the environment is chosen.
	 */
	public static void setHotpatchUrl(String hotpatchUrl) {
		CloudHttpClient.hotpatchUrl = hotpatchUrl;
	}

	private static void setRestApiUrl(String restApiUrl) {
		CloudHttpClient.restApiUrl = restApiUrl;
	}

	public static String getAmosUrl() {
		return amosUrl;
	}

	private static void setAmosUrl(String amosUrl) {
		CloudHttpClient.amosUrl = amosUrl;
	}

	private static void setMyTaobaoUrl(String myTaobaoUrl) {
		CloudHttpClient.myTaobaoUrl = myTaobaoUrl;
	}

	private static void setShopUrl(String shopUrl) {
		CloudHttpClient.shopUrl = shopUrl;
	}

	private static void setShortLinkUrl(String shortLinkUrl) {
		CloudHttpClient.shortLinkUrl = shortLinkUrl;
	}

	public static String getWxConfigUrl() {
		return wxConfigUrl;
	}
	
	/**
	 * 设置通信类型
	 * @param type
	 */
	public void setCommuType(WXType.WXCommuType type){
		this.commuType=type;
	}

	private static void setLoginUrl(String loginUrl) {
		CloudHttpClient.loginUrl = loginUrl;
	}

	private static void setLogisticsUrl(String logisticsUrl) {
		CloudHttpClient.logisticsUrl = logisticsUrl;
	}

	private static void setAppKey(String appKey) {
		CloudHttpClient.appKey = appKey;
	}

	private static void setInterfaceUrl(String interfaceUrl) {
		CloudHttpClient.interfaceUrl = interfaceUrl;
	}

	private static void setUploadUrl(String uploadUrl) {
		CloudHttpClient.uploadUrl = uploadUrl;
	}

	private static void setTjbPageUrl(String tjbPageUrl) {
		CloudHttpClient.tjbPageUrl = tjbPageUrl;
	}

	/**
	 * 简单Http请求
	 * 
	 * @param reqUrl
	 *            请求
	 * @return 请求结果
	 */
	public String simpleGet(String reqUrl) {
		// Blocking GET on the caller's thread that returns the response as text from
		// `simpleHttpRequest`.
		HttpRequestGet request = new HttpRequestGet(reqUrl);
		return request.simpleHttpRequest();
	}

	private static void setMsgCenterUrl(String msgCenterUrl) {
		CloudHttpClient.msgCenterUrl = msgCenterUrl;
	}

	/**
	 * Public, like `setHotpatchUrl`, so callers can override the value set per environment.
	 */
	public static void setRealCidUrl(String realCidUrl) {
		CloudHttpClient.realCidUrl = realCidUrl;
	}

	public static String getRealCidUrl() {
		return realCidUrl;
	}

	public static String getChatUrl() {
		return chatUrl;
	}

	public static String getIdmgrUrl() {
		return idmgrUrl;
	}

	/**
	 * Registers the token against tokenUrl + "api/token/set?" with a fixed platform value, an
	 * empty device_id and cert "production". `ego` must be non-null. `asyncPostRawUserRequest`
	 * writes the same raw user_id again and adds the version, app key and app type before signing.
	 */
	public void bindDeviceToken(AccountInfo ego, String token, IWxCallback cb) {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("user_id", ego.getEncodedId());
		pairs.put("platform", "6");
		pairs.put("device_id", "");
		pairs.put("device_token", token);
		pairs.put("cert", "production");
		asyncPostRawUserRequest(ego, tokenUrl + "api/token/set?", pairs, cb);
	}

	/**
	 * Mirrors `bindDeviceToken` without a token or cert, posting to the unset path.
	 */
	public void unbindDeviceToken(AccountInfo ego, IWxCallback c) {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("user_id", ego.getEncodedId());
		pairs.put("platform", "6");
		pairs.put("device_id", "");
		asyncPostRawUserRequest(ego, tokenUrl + "api/token/unset?", pairs, c);
	}

	/**
	 * Adds empty referer_url and referer_keyword to the caller's map, then posts it unsigned to a
	 * fixed tracking endpoint that no environment setting changes.
	 */
	public void reportTrack(Map<String, String> params, IWxCallback callback) {
		params.put("referer_url", "");
		params.put("referer_keyword", "");
		asyncPostRequest("http://openim-track.wx.example/track/addtrack",params,callback);		
	}
	
	/**
	 * Same fixed-endpoint POST as `reportTrack`, without adding the referer fields.
	 */
	public void reportTrackTime(Map<String, String> params, IWxCallback callback) {
		asyncPostRequest("http://openim-track.wx.example/track/reporttracktime",params,callback);
	}
}
