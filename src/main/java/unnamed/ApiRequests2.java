/*
 * Builds form-encoded POST requests for a set of server endpoints, one static method per endpoint,
 * and hands each request to HttpUtils.postRequest together with the caller's JsonResponseHandler.
 * Most methods start from newBaseBuilder, which takes AppUtils.createCommonParams and adds userId
 * and sessionkey from AppConfig when they are set. login, findDepartmentList and findRecordTypes
 * use the common parameters alone. Optional arguments are left out of the form when they hold a
 * marker value such as zero, -1 or an empty string, and picture lists are flattened into indexed
 * picList[i].id and picList[i].link fields. uploadImage is the one multipart request: it writes
 * appVersion, osVersion, osType, screen size and the session fields as separate parts, followed by
 * the file.
 */
package unnamed;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.dorvavan.common.DorvavanApp;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own. Each method reads AppConfig.selectedIndex and AppConfig.token at call
 * time, so a request reflects the session as it is when the method runs.
 */
public class ApiRequests2 {

	/**
	 * Builds the form shared by session-aware requests: the common parameters first, then userId
	 * and sessionkey only when AppConfig holds them. The context argument is not read here. Each
	 * call returns a fresh builder, so fields added by one request never carry over into another.
	 */
	private static FormEncodingBuilder newBaseBuilder(Context context) {
		FormEncodingBuilder builder = AppUtils.createCommonParams();

		// Called before the two checks below read AppConfig.selectedIndex and AppConfig.token; its
		// return value is not kept.
		UserSession.getSessionParams();
		// A selectedIndex of zero or below adds no userId. For example, 0 adds nothing, while 42
		// adds userId=42.
		if (AppConfig.selectedIndex > 0) {
			builder.add("userId", AppConfig.selectedIndex + "");
		}
		// An empty token adds no sessionkey, so a request built without a token carries only the
		// common parameters and, at most, userId.
		if (!ValidateUtils.isEmpty(AppConfig.token)) {
			builder.add("sessionkey", AppConfig.token);
		}
		return builder;
	}

	/**
	 * 初始化请求
	 * 
	 * @param activity
	 * @param callback
	 */
	public static void initApp(Context activity, JsonResponseHandler callback) {
		// initApp goes through newBaseBuilder, so a start-up request made with a session already
		// carries userId and sessionkey.
		FormEncodingBuilder builder = newBaseBuilder(activity);
		String url = AppUtils.buildUrl("app/init3_3_0");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param mobile
	 * @param passwordAes
	 * @param callback
	 */
	public static void login(Context context, String mobile, String passwordAes, JsonResponseHandler callback) {
		// Uses only the common parameters: there is no session yet.
		FormEncodingBuilder builder = AppUtils.createCommonParams();

		// mobile and passwordAes are sent exactly as passed. Any encoding of the password has to
		// happen in the caller.
		builder.add("mobile", mobile);
		builder.add("passwordAes", passwordAes);

		HttpUtils.postRequest(AppUtils.buildUrl("user/login"), builder.build(), callback);
	}

	/**
	 * 查询评论列表
	 * 
	 * @param context
	 * @param refId
	 * @param type
	 * @param callback
	 */
	public static void findCommentPage(Context context, int refId, int type, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// refId and type are always sent, including zero or negative values.
		builder.add("refId", refId + "");
		builder.add("type", type + "");

		String url = AppUtils.buildUrl("comment/findCommentPg");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 新增或修改评论
	 * 
	 * @param id
	 * @param refId
	 * @param type
	 * @param content
	 * @param picList
	 * @param callback
	 */
	public static void saveComment(Context context, int id, int refId, int type, String content, JSONArray picList,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// refId, type and content are always sent. content goes through string concatenation, so a
		// null content becomes the text "null".
		builder.add("refId", refId + "");
		builder.add("type", type + "");
		builder.add("content", content + "");
		// Only a positive id is sent. addComment's -1 therefore produces a form with no id field,
		// while an existing comment's positive id is passed through.
		if (id > 0) {
			builder.add("id", id + "");
		}

		// A null picList adds no picture fields; this is the path addComment takes.
		if (picList != null) {
			for (int i = 0; i < picList.length(); i++) {
				// optJSONObject yields null for an element that is not a JSON object, so every
				// element must be an object for the optInt and optString calls below.
				JSONObject obj = picList.optJSONObject(i);
				// The template's single '0' is replaced by the index, so i = 2 yields
				// picList[2].id and picList[2].link. A missing id falls back to 0 and a missing
				// link to an empty string.
				builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
				builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
			}
		}

		String url = AppUtils.buildUrl("comment/addComment");
		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 新增评论
	 * 
	 * @param context
	 * @param refId
	 * @param type
	 * @param content
	 * @param callback
	 */
	public static void addComment(Context context, int refId, int type, String content, JsonResponseHandler callback) {
		// Delegates with id -1 and a null picList. The request goes to comment/addComment with
		// only refId, type and content beyond the base fields.
		saveComment(context, -1, refId, type, content, null, callback);
	}

	/**
	 * 删除评论
	 * 
	 * @param context
	 * @param id
	 * @param refId
	 * @param creator
	 * @param type
	 * @param callback
	 */
	public static void deleteComment(Context context, int id, int refId, int creator, int type,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("id", id + "");

		// refId is dropped when zero or negative, while id, creator and type are sent whatever
		// their value.
		if (refId > 0) {
			builder.add("refId", refId + "");
		}
		builder.add("creator", creator + "");
		builder.add("type", type + "");

		String url = AppUtils.buildUrl("comment/deleteComment");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 点赞
	 * 
	 * @param activity
	 * @param id
	 * @param type
	 * @param callback
	 */
	public static void addPraise(Context activity, int id, int type, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(activity);

		// The id parameter is sent under the field name refId, the same field cancelPraise uses.
		builder.add("refId", id + "");
		builder.add("type", type + "");

		String url = AppUtils.buildUrl("praise/addPraise");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	public static void cancelPraise(Context context, int id, int type, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// Mirrors addPraise field for field and differs only in the endpoint.
		builder.add("refId", id + "");
		builder.add("type", type + "");

		String url = AppUtils.buildUrl("praise/cancelPraise");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 评论点赞
	 * 
	 * @param activity
	 * @param commentId
	 * @param callback
	 */
	public static void addCommentPraise(Context activity, int commentId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(activity);

		// Sends only commentId beyond the base fields, with no type field, unlike addPraise.
		builder.add("commentId", commentId + "");

		String url = AppUtils.buildUrl("commentpraise/addCommentPraise");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 取消点赞
	 * 
	 * @param activity
	 * @param showId
	 * @param callback
	 */
	public static void cancelShowPraise(Context activity, int showId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(activity);

		// cancelShowPraise and addShowPraise send the same single showId field and differ only in
		// the endpoint.
		builder.add("showId", showId + "");

		String url = AppUtils.buildUrl("showpraise/cancelShowPraise");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 点赞
	 * 
	 * @param activity
	 * @param showId
	 * @param callback
	 */
	public static void addShowPraise(Context activity, int showId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(activity);

		builder.add("showId", showId + "");

		String url = AppUtils.buildUrl("showpraise/addShowPraise");

		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * @param context
	 * @param type
	 * @param refId
	 *            被评论的数据 ID
	 * @param callback
	 */
	public static void findPraiseReplies(Context context, int type, int refId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// Both fields are sent unconditionally, so a refId of 0 still reaches the server.
		builder.add("type", type + "");
		builder.add("refId", refId + "");

		String url = AppUtils.buildUrl("praiseReply/getPraiseReplyByParam");
		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 图片上传。请求地址：attach/ueditor?action=uploadimage，请求方法：post。
	 * 包体带上 appVersion、osVersion、osType、pxWidth、pxHeight，登录后还带上 userId 和 sessionkey。
	 * 
	 * @param context
	 * @param imageFile
	 * @param callback
	 */
	public static void uploadImage(Context context, File imageFile, JsonResponseHandler callback) {
		// Uses a multipart form because the body must carry a file, so newBaseBuilder cannot be
		// reused here. The common and session fields are added by hand below.
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);

		// Each text part is created with a null media type, which in OkHttp leaves that part
		// without its own Content-Type header.
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"appVersion\""),
				RequestBody.create(null, AppUtils.getAppVersion()));
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"osVersion\""),
				RequestBody.create(null, AppUtils.getOsVersion()));
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"osType\""), RequestBody.create(null,
				"1"));
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"pxWidth\""), RequestBody.create(null,
				DorvavanApp.dm.widthPixels + ""));
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"pxHeight\""), RequestBody.create(null,
				DorvavanApp.dm.heightPixels + ""));

		// Applies the same session rules as newBaseBuilder: userId only when selectedIndex is
		// positive, and sessionkey only when the token is non-empty. A change to those rules has
		// to be made in both places.
		UserSession.getSessionParams();
		if (AppConfig.selectedIndex > 0) {
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"userId\""),
					RequestBody.create(null, AppConfig.selectedIndex + ""));
		}

		if (!ValidateUtils.isEmpty(AppConfig.token)) {
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"sessionkey\""),
					RequestBody.create(null, AppConfig.token));
		}

		// Only the last path segment is sent as the filename; the directory part of imageFile is
		// not included.
		String fileName = imageFile.getName();

		// The file part is named upload, and its media type is derived from the file name alone.
		// For example, photo.jpg is typed by its .jpg extension, and an unknown extension falls
		// back to application/octet-stream.
		builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"upload\"; " + "filename=\"" + fileName
				+ "\""), RequestBody.create(MediaType.parse(getMimeType(fileName)), imageFile));

		// The query string action=uploadimage is passed to buildUrl together with the path.
		String url = AppUtils.buildUrl("attach/ueditor?action=uploadimage");
		HttpUtils.postRequest(url, builder.build(), callback);
	}

	/**
	 * 根据文件名获取MIME类型
	 * 
	 * @param fileName
	 * @return
	 */
	private static String getMimeType(String fileName) {
		String mimetype = null;
		String retval = null;
		FileNameMap filemap = null;
		// The platform map looks up the type from the file name's extension; no file content is
		// read.
		filemap = URLConnection.getFileNameMap();
		retval = fileName;
		mimetype = filemap.getContentTypeFor(retval);
		// A name with no known extension, such as notes.xyz, yields null. The generic binary type
		// is returned instead, so MediaType.parse always receives a value.
		if (mimetype == null) {
			mimetype = "application/octet-stream";
		}
		return mimetype;
	}

	/**
	 * 查询事件列表
	 * 
	 * @param type
	 * @param clinicId
	 * @param callback
	 */
	public static void findEventList(Context context, int type, int clinicId, JsonResponseHandler callback) {
		// Any exception thrown while building or posting is printed and swallowed, so the caller
		// gets no error back from this method.
		try {
			FormEncodingBuilder builder = newBaseBuilder(context);

			// type and clinicId are left out when zero or negative, so passing 0 for both sends
			// neither field.
			if (type > 0) {
				builder.add("type", type + "");
			}
			if (clinicId > 0) {
				builder.add("clinicId", clinicId + "");
			}
			HttpUtils.postRequest(AppUtils.buildUrl("event/findEventList"), builder.build(), callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 查询电子档案列表
	 * 
	 * @param creator
	 * @param callback
	 */
	public static void findDossierList(Context context, int creator, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// creator is always sent and comes from the argument, not from the session.
		builder.add("creator", creator + "");
		HttpUtils.postRequest(AppUtils.buildUrl("dossier/findDossierList"), builder.build(), callback);
	}

	/**
	 * 获取电子档案详情
	 * 
	 * @param id
	 * @param callback
	 */
	public static void findDossierDetail(Context context, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("id", id + "");
		HttpUtils.postRequest(AppUtils.buildUrl("dossier/findDossierDetailById"), builder.build(), callback);
	}

	/**
	 * 新增电子档案
	 * 
	 * @param context
	 * @param title
	 * @param name
	 * @param gender
	 * @param departmentId
	 * @param birthday
	 * @param idcard
	 * @param patientCondition 病人病情
	 * @param diagnosisResults 诊断结果
	 * @param handleDay
	 * @param handleNumber
	 * @param picList
	 * @param callback
	 */
	public static void addDossier(Context context, String title, String name, int gender, int departmentId,
			long birthday, String idcard, String patientCondition, String diagnosisResults, long handleDay,
			String handleNumber, JSONArray picList, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// creator comes from AppConfig.selectedIndex and, unlike userId in newBaseBuilder, is sent
		// even when it is zero.
		builder.add("creator", AppConfig.selectedIndex + "");
		// title and idcard are added unconditionally, while name, patientCondition,
		// diagnosisResults and handleNumber are added only when non-empty.
		builder.add("title", title);
		if (!ValidateUtils.isEmpty(name)) {
			builder.add("name", name);
		}
		builder.add("gender", gender + "");
		if (departmentId > 0) {
			builder.add("departmentId", departmentId + "");
		}
		// birthday and handleDay are long values omitted when zero or negative, so 0 leaves either
		// one out of the form.
		if (birthday > 0) {
			builder.add("birthday", birthday + "");
		}
		builder.add("idcard", idcard);
		if (!ValidateUtils.isEmpty(patientCondition)) {
			builder.add("patientCondition", patientCondition);
		}
		if (!ValidateUtils.isEmpty(diagnosisResults)) {
			builder.add("diagnosisResults", diagnosisResults);
		}
		if (handleDay > 0) {
			builder.add("handleDay", handleDay + "");
		}
		if (!ValidateUtils.isEmpty(handleNumber)) {
			builder.add("handleNumber", handleNumber);
		}
		// picList must not be null here, because length() is called without the null check that
		// saveComment and addEvent make. An empty array adds no picture fields.
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("dossier/addDossier"), builder.build(), callback);
	}

	/**
	 * 编辑电子档案
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @param name
	 * @param gender
	 * @param departmentId
	 * @param birthday
	 * @param idcard
	 * @param patientCondition
	 * @param diagnosisResults
	 * @param handleDay
	 * @param handleNumber
	 * @param picList
	 * @param callback
	 */
	public static void updateDossier(Context context, int id, String title, String name, int gender, int departmentId,
			long birthday, String idcard, String patientCondition, String diagnosisResults, long handleDay,
			String handleNumber, JSONArray picList, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// Follows the same field rules as addDossier, plus an id that is always sent first. Fields
		// left empty here are omitted from the form rather than sent blank.
		builder.add("id", id + "");
		builder.add("creator", AppConfig.selectedIndex + "");
		builder.add("title", title);

		if (!ValidateUtils.isEmpty(name)) {
			builder.add("name", name);
		}

		builder.add("gender", gender + "");

		if (departmentId > 0) {
			builder.add("departmentId", departmentId + "");
		}
		if (birthday > 0) {
			builder.add("birthday", birthday + "");
		}
		builder.add("idcard", idcard);

		if (!ValidateUtils.isEmpty(patientCondition)) {
			builder.add("patientCondition", patientCondition);
		}
		if (!ValidateUtils.isEmpty(diagnosisResults)) {
			builder.add("diagnosisResults", diagnosisResults);
		}
		if (handleDay > 0) {
			builder.add("handleDay", handleDay + "");
		}
		if (!ValidateUtils.isEmpty(handleNumber)) {
			builder.add("handleNumber", handleNumber);
		}

		// picList is required as in addDossier; pass an empty array to send no pictures.
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("dossier/updateDossier"), builder.build(), callback);
	}

	/**
	 * 查询科室列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static void findDepartmentList(Context context, JsonResponseHandler callback) {
		// Uses only the common parameters, so no userId or sessionkey is sent even when a session
		// exists.
		FormEncodingBuilder builder = AppUtils.createCommonParams();

		HttpUtils.postRequest(AppUtils.buildUrl("department/findDepartmentList"), builder.build(), callback);
	}

	/**
	 * 获取电子档案检查记录类型
	 * 
	 * @param context
	 * @param callback
	 */
	public static void findRecordTypes(Context context, JsonResponseHandler callback) {
		// Like findDepartmentList, sends the common parameters alone.
		FormEncodingBuilder builder = AppUtils.createCommonParams();

		HttpUtils.postRequest(AppUtils.buildUrl("dossierRecord/findRecordType"), builder.build(), callback);
	}

	/**
	 * 删除电子档案记录
	 * 
	 * @param context
	 * @param id
	 * @param callback
	 */
	public static void deleteDossierRecord(Context context, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("id", id + "");
		HttpUtils.postRequest(AppUtils.buildUrl("dossierRecord/deleteDossierRecord"), builder.build(), callback);
	}

	/**
	 * 新增檢查記錄
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param dossierId
	 * @param doctorTime
	 * @param picList
	 * @param callback
	 */
	public static void addDossierRecord(Context context, String title, String content, int dossierId, long doctorTime,
			JSONArray picList, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("title", title);
		builder.add("content", content);
		builder.add("dossierId", dossierId + "");
		// doctorTime is omitted when zero or negative, while title, content and dossierId are
		// always sent.
		if (doctorTime > 0) {
			builder.add("doctorTime", doctorTime + "");
		}
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("dossierRecord/addDossierRecord"), builder.build(), callback);
	}

	/**
	 * 编辑检查记录
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @param content
	 * @param dossierId
	 * @param doctorTime
	 * @param picList
	 * @param callback
	 */
	public static void updateDossierRecord(Context context, int id, String title, String content, int dossierId,
			long doctorTime, JSONArray picList, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// Differs from addDossierRecord only by the leading id field and the endpoint.
		builder.add("id", id + "");
		builder.add("title", title);
		builder.add("content", content);
		builder.add("dossierId", dossierId + "");
		if (doctorTime > 0) {
			builder.add("doctorTime", doctorTime + "");
		}
		// picList must be non-null, as in addDossierRecord.
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("dossierRecord/updateDossierRecord"), builder.build(), callback);
	}

	/**
	 * 获取快捷回复
	 * 
	 * @param context
	 * @param callback
	 */
	public static void findQuickReplies(Context context, JsonResponseHandler callback) {
		// Sends only the fields produced by newBaseBuilder.
		FormEncodingBuilder builder = newBaseBuilder(context);

		HttpUtils.postRequest(AppUtils.buildUrl("quickreply/findQuickReplyList"), builder.build(), callback);
	}

	/**
	 * 新增快捷回复
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param picList
	 * @param callback
	 */
	public static void addQuickReply(Context context, String title, String content, JSONArray picList,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("title", title);
		builder.add("content", content);
		// type is fixed to "0" here, whereas updateQuickReply sends no type field at all.
		builder.add("type", "0");

		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}
		HttpUtils.postRequest(AppUtils.buildUrl("quickreply/addQuickReply"), builder.build(), callback);
	}

	/**
	 * 新增事件，userIdSet 为空时不发送请求
	 * 
	 * @param fromUserId
	 * @param type
	 * @param userIdSet
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param picList
	 * @param carePatientFlag
	 * @param fromType
	 * @param callback
	 */
	public static void addEvent(Context context, int fromUserId, int type, ArrayList<String> userIdSet, String title,
			String content, JSONArray picList, int carePatientFlag, int fromType, JsonResponseHandler callback) {
		// A null or empty recipient list returns before any request is built, so in that case the
		// callback is never handed to HttpUtils.
		if (userIdSet == null || userIdSet.size() <= 0) {
			return;
		}
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("fromUserId", fromUserId + "");
		builder.add("type", type + "");

		// Recipients become indexed fields. For example, a list of "7" and "9" yields
		// userIdSet[0]=7 and userIdSet[1]=9.
		for (int i = 0; i < userIdSet.size(); i++) {
			builder.add("userIdSet[0]".replace("0", i + ""), userIdSet.get(i));
		}
		builder.add("title", title);
		builder.add("content", content);

		// carePatientFlag and fromType treat any negative value as not set and drop the field,
		// while 0 is sent.
		if (carePatientFlag > -1) {
			builder.add("carePatientFlag", carePatientFlag + "");
		}
		if (fromType > -1) {
			builder.add("fromType", fromType + "");
		}
		// Unlike addShow and the dossier methods, picList may be null here.
		if (picList != null) {
			for (int i = 0; i < picList.length(); i++) {
				JSONObject obj = picList.optJSONObject(i);
				builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
				builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
			}
		}
		HttpUtils.postRequest(AppUtils.buildUrl("event/addEvent"), builder.build(), callback);
	}

	/**
	 * 更新快捷回复
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @param content
	 * @param picList
	 * @param callback
	 */
	public static void updateQuickReply(Context context, int id, String title, String content, JSONArray picList,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// An id of zero or below is omitted rather than sent.
		if (id > 0) {
			builder.add("id", id + "");
		}
		builder.add("title", title);
		builder.add("content", content);

		// picList must be non-null; an empty array sends no pictures.
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}
		HttpUtils.postRequest(AppUtils.buildUrl("quickreply/updateQuickReply"), builder.build(), callback);
	}

	/**
	 * 删除快捷回复
	 * 
	 * @param context
	 * @param id
	 * @param callback
	 */
	public static void deleteQuickReply(Context context, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("id", id + "");
		HttpUtils.postRequest(AppUtils.buildUrl("quickreply/deleteQuickReply"), builder.build(), callback);
	}

	/**
	 * 呼叫电话
	 * 
	 * @param context
	 * @param callback
	 */
	public static void callTelephone(Context context, String fromMobile, String toMobile, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// Both numbers are sent as given, with no formatting or checking here.
		builder.add("fromMobile", fromMobile);
		builder.add("toMobile", toMobile);

		HttpUtils.postRequest(AppUtils.buildUrl("chat/callTelphone"), builder.build(), callback);
	}

	/**
	 * 查询机构的新闻资讯列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static void findNewsByClinic(Context context, int pgPageNum, int clinicId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// pgPageNum and clinicId are always sent, whatever their value.
		builder.add("pgPageNum", pgPageNum + "");
		builder.add("clinicId", clinicId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("news/findListByClinic"), builder.build(), callback);
	}

	/**
	 * 查询机构详情
	 * 
	 * @param context
	 * @param id
	 * @param callback
	 */
	public static void findClinicDetail(Context context, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		builder.add("id", id + "");

		HttpUtils.postRequest(AppUtils.buildUrl("clinic/findClinicDetal"), builder.build(), callback);
	}

	/**
	 * 查询机构下的医生列表
	 * 
	 * @param context
	 * @param userId
	 * @param clinicId
	 * @param callback
	 */
	public static void findDoctorsByClinic(Context context, int userId, int clinicId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// userId is added when it is zero or above. With a session, newBaseBuilder has already put
		// the session userId in the form, so the body then holds two userId entries, the session
		// one first.
		if (userId > -1) {
			builder.add("userId", userId + "");
		}
		builder.add("clinicId", clinicId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("doctor/findDoctorByClinicId"), builder.build(), callback);
	}

	/**
	 * 查询机构医疗机构列表
	 * 
	 * @param context
	 * @param storeType
	 * @param tagId
	 * @param search
	 * @param pageNum
	 * @param creator
	 * @param doctorId
	 * @param employeeId
	 * @param callback
	 */
	public static void findClinicPage(Context context, int storeType, int tagId, String search, int pageNum,
			int creator, int doctorId, int employeeId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// Each numeric filter is dropped when not positive, and search is dropped when empty. For
		// example, storeType 2 with every other filter 0 and an empty search sends only
		// storeType=2 and pgPageNum beyond the base fields.
		if (storeType > 0) {
			builder.add("storeType", storeType + "");
		}
		if (tagId > 0) {
			builder.add("tagId", tagId + "");
		}
		if (!ValidateUtils.isEmpty(search)) {
			builder.add("search", search);
		}
		if (creator > 0) {
			builder.add("creator", creator + "");
		}
		if (doctorId > 0) {
			builder.add("doctorId", doctorId + "");
		}
		if (employeeId > 0) {
			builder.add("employeeId", employeeId + "");
		}
		// pgPageNum is always sent, so callers must pass a page number on every call.
		builder.add("pgPageNum", pageNum + "");

		HttpUtils.postRequest(AppUtils.buildUrl("clinic/findClinicPg"), builder.build(), callback);
	}

	/**
	 * 查询机构下的会诊安排
	 * 
	 * @param context
	 * @param hospitalId
	 * @param time
	 * @param callback
	 */
	public static void findProductSchedule(Context context, int hospitalId, long time, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// hospitalId is sent under the field name csdHandlerHospitalId, and time is a long sent as
		// decimal text.
		builder.add("csdHandlerHospitalId", hospitalId + "");
		builder.add("time", time + "");

		HttpUtils.postRequest(AppUtils.buildUrl("product/findProductSchedule"), builder.build(), callback);
	}

	/**
	 * 查询当前登陆用户角色列表
	 * 
	 * @param context
	 * @param creator
	 * @param callback
	 */
	public static void findRole(Context context, String creator, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// creator is a String here and is sent as passed, unlike the int creator fields elsewhere.
		builder.add("creator", creator);

		HttpUtils.postRequest(AppUtils.buildUrl("user/findRole"), builder.build(), callback);
	}

	/**
	 * 更新IM标志
	 * 
	 * @param context
	 * @param patientId
	 * @param doctorId
	 * @param imFlag
	 * @param callback
	 */
	public static void updateImFlag(Context context, String patientId, String doctorId, boolean imFlag,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("patientId", patientId);
		builder.add("doctorId", doctorId);
		// The boolean is encoded as 1 for true and 0 for false.
		builder.add("imFlag", (imFlag ? 1 : 0) + "");

		HttpUtils.postRequest(AppUtils.buildUrl("order/updateIMFlag"), builder.build(), callback);
	}

	/**
	 * 查询关注和非关注患者列表
	 * 
	 * @param context
	 * @param followType
	 * @param clinicId
	 * @param pageNum
	 * @param callback
	 */
	public static void findUserPage(Context context, int followType, int clinicId, int pageNum,
			JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("followType", followType + "");
		// A negative clinicId is treated as not set, so 0 is still sent. followType and pgPageNum
		// are always sent.
		if (clinicId > -1) {
			builder.add("clinicId", clinicId + "");
		}
		builder.add("pgPageNum", pageNum + "");

		HttpUtils.postRequest(AppUtils.buildUrl("user/findUserListPg"), builder.build(), callback);
	}

	/**
	 * 查询新闻资讯列表
	 * 
	 * @param context
	 * @param pageNum
	 * @param callback
	 */
	public static void findNewsPage(Context context, int pageNum, JsonResponseHandler callback) {
		// Exceptions are printed and swallowed, as in findEventList.
		try {
			FormEncodingBuilder builder = newBaseBuilder(context);

			builder.add("pgPageNum", pageNum + "");

			HttpUtils.postRequest(AppUtils.buildUrl("news/findListPg"), builder.build(), callback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 新增患者授权(关注)
	 * 
	 * @param context
	 * @param clinicId
	 * @param doctorId
	 * @param patientId
	 * @param authFlag
	 * @param patientGroupId
	 *            仅在 authFlag 为 0 时上传
	 * @param callback
	 */
	public static void addPatientAuthority(Context context, int clinicId, int doctorId, int patientId, int authFlag,
			int patientGroupId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// Each id is sent when it is zero or above and left out when negative.
		if (clinicId > -1) {
			builder.add("clinicId", clinicId + "");
		}
		if (doctorId > -1) {
			builder.add("doctorId", doctorId + "");
		}
		if (patientId > -1) {
			builder.add("patientId", patientId + "");
		}
		builder.add("authFlag", authFlag + "");
		// For example, authFlag 1 with patientGroupId 5 omits the group, authFlag 0 with 5 sends
		// it, and authFlag 0 with -1 omits it.
		if (patientGroupId > -1 && authFlag == 0) {
			builder.add("patientGroupId", patientGroupId + "");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("patientAuthorityDoctor/addPatientAuthorityDoctor"), builder.build(),
				callback);
	}

	/**
	 * 根据二维码扫描结果查询机构
	 * 
	 * @param context
	 * @param qrcodeContent
	 * @param callback
	 */
	public static void findClinicByQrcode(Context context, String qrcodeContent, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		builder.add("qrcodeContent", qrcodeContent);

		HttpUtils.postRequest(AppUtils.buildUrl("clinic/findSimple"), builder.build(), callback);
	}

	/**
	 * 
	 * 修改个人信息
	 * 
	 * @param context
	 * @param params
	 * @param callback
	 */
	public static void updateUser(Context context, HashMap<String, String> params, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// Only these five keys are copied from params, each only when present, and any other keys
		// in the map are ignored. params itself must not be null. For example, a map holding just
		// name and gender sends those two fields.
		if (params.containsKey("logoLink")) {
			builder.add("logoLink", params.get("logoLink"));
		}

		if (params.containsKey("name")) {
			builder.add("name", params.get("name"));
		}

		if (params.containsKey("gender")) {
			builder.add("gender", params.get("gender"));
		}

		if (params.containsKey("nickName")) {
			builder.add("nickName", params.get("nickName"));
		}

		if (params.containsKey("birthday")) {
			builder.add("birthday", params.get("birthday"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("user/updateUser"), builder.build(), callback);
	}

	/**
	 * 查询机构动态列表
	 * 
	 * @param context
	 * @param pgPageNum
	 * @param clinicId
	 * @param callback
	 */
	public static void findShowByClinic(Context context, int pgPageNum, int clinicId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		builder.add("pgPageNum", pgPageNum + "");
		builder.add("clinicId", clinicId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/findShowListByClinicId"), builder.build(), callback);
	}

	/**
	 * 查询动态列表
	 * 
	 * @param context
	 * @param type
	 * @param creator
	 * @param pgPageNum
	 * @param callback
	 */
	public static void findShows(Context context, int type, int creator, int pgPageNum, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// type and creator are dropped when not positive, while pgPageNum is always sent.
		if (type > 0) {
			builder.add("type", type + "");
		}
		if (creator > 0) {
			builder.add("creator", creator + "");
		}
		builder.add("pgPageNum", pgPageNum + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/findShowList"), builder.build(), callback);
	}

	/**
	 * 新增动态
	 * 
	 * @param context
	 * @param content
	 * @param advertFlag
	 * @param publicFlag
	 * @param picList
	 * @param clinicId
	 * @param callback
	 */
	public static void addShow(Context context, String content, int advertFlag, int publicFlag, JSONArray picList,
			int clinicId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		builder.add("content", content);
		// publicFlag and advertFlag are always sent, and clinicId only when it is zero or above.
		builder.add("publicFlag", publicFlag + "");
		builder.add("advertFlag", advertFlag + "");
		if (clinicId > -1) {
			builder.add("clinicId", clinicId + "");
		}

		// picList must be non-null here; pass an empty array for a post without pictures.
		for (int i = 0; i < picList.length(); i++) {
			JSONObject obj = picList.optJSONObject(i);
			builder.add("picList[0].id".replace("0", i + ""), obj.optInt("id") + "");
			builder.add("picList[0].link".replace("0", i + ""), obj.optString("link"));
		}

		HttpUtils.postRequest(AppUtils.buildUrl("show/addShow"), builder.build(), callback);
	}

	/**
	 * 删除动态
	 * 
	 * @param activity
	 * @param id
	 * @param callback
	 */
	public static void deleteShow(Context activity, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(activity);

		builder.add("id", id + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/delete"), builder.build(), callback);
	}

	/**
	 * 设置动态公开标志
	 * 
	 * @param context
	 * @param id
	 * @param publicFlag
	 * @param callback
	 */
	public static void setShowPublic(Context context, int id, int publicFlag, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// publicFlag is sent as given, with no range check.
		builder.add("id", id + "");
		builder.add("publicFlag", publicFlag + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/setPublicflag"), builder.build(), callback);
	}

	/**
	 * 设置动态置顶
	 * 
	 * @param context
	 * @param id
	 * @param clinicId
	 * @param callback
	 */
	public static void setShowSort(Context context, int id, int clinicId, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		// Both id and clinicId are always sent, whereas cancelShowSort sends id alone.
		builder.add("id", id + "");
		builder.add("clinicId", clinicId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/setSort"), builder.build(), callback);
	}

	/**
	 * 取消置顶
	 * 
	 * @param context
	 * @param id
	 * @param callback
	 */
	public static void cancelShowSort(Context context, int id, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);

		builder.add("id", id + "");

		HttpUtils.postRequest(AppUtils.buildUrl("show/cancelSort"), builder.build(), callback);
	}

	/*--------------------------------------------gesture--------------------------------------------*/

	/**
	 * description：设置手势密码
	 * 
	 * @param context
	 * @param gesturePassword
	 *            ：手势密码
	 * @param gestureCloseFlag
	 *            :是否关闭手势密码，小于 0 时不上传
	 */
	public static void updateGesturePassword(Context context, String gesturePassword, int gestureCloseFlag,
			JsonResponseHandler callback) {

		FormEncodingBuilder builder = newBaseBuilder(context);
		builder.add("gesturePassword", gesturePassword);
		// For example, passing -1 sends only the password, while passing 0 also sends
		// gestureCloseFlag=0.
		if (gestureCloseFlag > -1) {
			builder.add("gestureCloseFlag", gestureCloseFlag + "");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("user/updateGesturePassword"), builder.build(), callback);
	}

	/**
	 * description：设置密码验证标志
	 * 
	 * @param gestureMarkFlag
	 * @param callback
	 */
	public static void setGestureMarkFlag(Context context, int gestureMarkFlag, JsonResponseHandler callback) {
		FormEncodingBuilder builder = newBaseBuilder(context);
		// gestureMarkFlag is always sent, negative values included.
		builder.add("gestureMarkFlag", gestureMarkFlag + "");
		HttpUtils.postRequest(AppUtils.buildUrl("user/setGestureMarkFlag"), builder.build(), callback);
	}

}
