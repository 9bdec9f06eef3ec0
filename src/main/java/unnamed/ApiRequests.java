/*
 * Builds form-encoded POST requests for a server API covering orders and follow-up scheduling,
 * patient groups, income reports, feedback, verification codes, password reset, clinic services,
 * remarks and sign records. Every method except modifyService, and sendLoginVoiceCode when type is
 * 3, starts from buildBaseParams, which adds common fields plus the userId and sessionkey read
 * from AppConfig at call time. Each method then appends its own fields, skipping optional numbers
 * that fail a sentinel check (some use > 0, others > -1), and passes the body, a URL from
 * AppUtils.buildUrl and the caller's handler to HttpUtils.postRequest. Results reach the caller
 * only through that handler.
 */
package unnamed;

import android.content.Context;

import com.squareup.okhttp.FormEncodingBuilder;
import com.dorvavan.common.DorvavanApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every request reads AppConfig when it is built, so a changed login
 * takes effect on the next call.
 */
public class ApiRequests {
	/**
	 * Returns a fresh builder per request, so fields never carry over between calls. userId is
	 * added only when AppConfig.selectedIndex is above 0, and sessionkey only when the token is
	 * non-empty. A caller that adds its own userId must check the same condition, because add
	 * appends rather than replaces and would send the key twice.
	 */
	private static FormEncodingBuilder buildBaseParams(Context context) {
		FormEncodingBuilder formBuilder = AppUtils.createCommonParams();
		UserSession.getSessionParams();
		if (AppConfig.selectedIndex > 0) {
			formBuilder.add("userId", AppConfig.selectedIndex + "");
		}
		if (!ValidateUtils.isEmpty(AppConfig.token)) {
			formBuilder.add("sessionkey", AppConfig.token);
		}
		return formBuilder;
	}

	//获取订单列表
	public static void findOrderList(Context context, int doctorId, int clinicId, int userId,
			String[] statusList, int scheduleFlag, int timeType, long maxTime, int maxId, int pageNum,
				int unreadFlag, int clinicServiceId, long scheduleTime, JsonResponseHandler handler) {
		// Ids and maxTime are sent only when above 0. scheduleFlag, maxId and clinicServiceId use
		// -1 as the skip value, so 0 is still sent for those. userId goes out under the key
		// patientId, and pgPageNum is sent unconditionally, even when it is 0.
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		if (doctorId > 0) {
			formBuilder.add("doctorId", doctorId + "");
		}
		if (clinicId > 0) {
			formBuilder.add("clinicId", clinicId + "");
		}
		if (userId > 0) {
			formBuilder.add("patientId", userId + "");
		}

		if (statusList != null) {
			for (int i = 0; i < statusList.length; i++) {
				// Builds indexed keys by replacing the single 0 in the template, e.g. i = 2 gives
				// statusList[2] and i = 10 gives statusList[10]. A null array or an empty one
				// sends no status filter.
				formBuilder.add("statusList[0]".replace("0", i + ""), statusList[i]);
			}
		}
		if (scheduleFlag > -1) {
			formBuilder.add("scheduleFlag", scheduleFlag + "");
		}

		// timeType picks which cursor key carries maxTime, e.g. timeType 2 with maxTime 1000 sends
		// maxPayTime=1000. A timeType outside 1 to 5 drops the cursor entirely, while descFlag
		// below is still sent.
		if (maxTime > 0) {
			switch (timeType) {
			case 1:
				formBuilder.add("maxCreateTime", maxTime + "");
				break;
			case 2:
				formBuilder.add("maxPayTime", maxTime + "");
				break;
			case 3:
				formBuilder.add("maxFinishTime", maxTime + "");
				break;
			case 4:
				formBuilder.add("maxCancelTime", maxTime + "");
				break;
			case 5:
				formBuilder.add("maxScheduleTime", maxTime + "");
				break;
			default:
				break;
			}

			// descFlag is nested inside the maxTime check, so unreadFlag has no effect on a
			// request without a time cursor.
			if (unreadFlag > -1) {
				formBuilder.add("descFlag", unreadFlag + "");
			}
		}
		if (maxId > -1) {
			formBuilder.add("maxId", maxId + "");
		}

		if (clinicServiceId > -1) {
			formBuilder.add("clinicServiceId", clinicServiceId + "");
		}

		if (scheduleTime > 0) {
			formBuilder.add("scheduleTime", scheduleTime + "");
		}

		formBuilder.add("pgPageNum", pageNum + "");

		HttpUtils.postRequest(AppUtils.buildUrl("order/findOrderListPg"), formBuilder.build(), handler);
	}

	//获取排班管理页数据
	public static void getScheduleManagerPage(Context context, int doctorId, int clinicId,     JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		
		// Unlike findOrderList, ids here are skipped only at -1 or below, so 0 is sent.
		if (doctorId > -1) {
			formBuilder.add("doctorId", doctorId + "");
		}

		if (clinicId > -1) {
			formBuilder.add("clinicId", clinicId + "");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("order/getScheduleManagerPage"), formBuilder.build(), handler);
	}

	//获取某门诊安排的就诊日期
	public static void findOrderScheduleList(Context context, int doctorId, int clinicId, long scheduleTime, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		
		if (doctorId > -1) {
			formBuilder.add("doctorId", doctorId + "");
		}

		if (clinicId > -1) {
			formBuilder.add("clinicId", clinicId + "");
		}

		// scheduleTime is always sent, even when it is 0 or negative.
		formBuilder.add("scheduleTime", scheduleTime + "");

		HttpUtils.postRequest(AppUtils.buildUrl("product/findOrderScheduleList"), formBuilder.build(), handler);
	}
	
	//模糊搜索订单
	public static void searchOrderList(Context context, String search, int clinicId, int doctorId, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		// Posts to the same order/findOrderListPg endpoint as findOrderList but sends no pgPageNum
		// and no status or time filters; search is added without an emptiness check.
		formBuilder.add("search", search);
		if (clinicId > -1) {
			formBuilder.add("clinicId", clinicId + "");
		}
		
		if (doctorId > -1) {
			formBuilder.add("doctorId", doctorId + "");
		}

		HttpUtils.postRequest(AppUtils.buildUrl("order/findOrderListPg"), formBuilder.build(), handler);
	}

	//根据订单ID，获取订单详情
	public static void findOrder(Context context, long orderId, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", orderId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("order/findOrder"), formBuilder.build(), handler);
	}

	//修改订单状态
	public static void updateOrderStatus(Context context, long orderId, int status, String message, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", orderId + "");
		formBuilder.add("status", status + "");
		// When ValidateUtils.isEmpty reports the message as empty, the field is left out instead
		// of being sent blank.
		if (!ValidateUtils.isEmpty(message)) {
			formBuilder.add("message", message);
		}

		HttpUtils.postRequest(AppUtils.buildUrl("order/updateOrderStatus"), formBuilder.build(), handler);
	}
	
	//提交复诊安排订单
	public static void addOrderSchedule(Context context, long orderId, String scheduleTime, String scheduleTip, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", orderId + "");
		// Here scheduleTime is a caller-formatted String sent as is, unlike the long values in the
		// list queries; scheduleTip likewise gets no empty check.
		formBuilder.add("scheduleTime", scheduleTime);
		formBuilder.add("scheduleTip", scheduleTip);
		HttpUtils.postRequest(AppUtils.buildUrl("order/addOrderSchedule"), formBuilder.build(), handler);
	}
	
	//取消预约订单
	public static void cancelOrderSchedule(Context context, long orderId, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", orderId + "");

		HttpUtils.postRequest(AppUtils.buildUrl("order/cancelOrderSchedule"), formBuilder.build(), handler);
	}
	
	//根据refId ，获取分组信息成员
	public static void findGroupUser(Context context, int refId, int refType, int notContain, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("refId", refId + "");
		formBuilder.add("type", refType + "");
		// authFlag is left out for 0 or a negative notContain, so only positive values are sent.
		if (notContain > 0) {
			formBuilder.add("authFlag", notContain + "");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/findGroupUser"), formBuilder.build(), handler);
	}
	//删除患者权限
	public static void deletePatientAuthority(Context context, int id, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", id + "");
		HttpUtils.postRequest(AppUtils.buildUrl("patientAuthorityDoctor/delete"), formBuilder.build(), handler);
	}
	//根据id，获取分组信息
	public static void findGroup(Context context, int id, int groupType, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("refId", id + "");
		formBuilder.add("type", groupType + "");
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/findGroup"), formBuilder.build(), handler);
	}
	//患者分组排序
	public static void updateGroupSort(Context context, ArrayList<Integer> ids, JsonResponseHandler handler) {
		// A null list sends no request at all, so the handler is never called. An empty list still
		// posts, carrying only the base fields.
		if (null != ids) {
			FormEncodingBuilder formBuilder = buildBaseParams(context);
			for (int i = 0; i < ids.size(); i++) {
				// Each position becomes its own key, e.g. ids [8, 5] give sortList[0].id=8 and
				// sortList[1].id=5, so list order is the sort order sent.
				formBuilder.add("sortList[0].id".replace("0", i + ""), ids.get(i) + "");
			}
			HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/updateSort2"), formBuilder.build(), handler);
		} 
	}
	//新建患者分组
	public static void addGroup(Context context, int refId, int groupType, String groupName, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("refId", refId + "");
		formBuilder.add("type", groupType + "");
		formBuilder.add("name", groupName);
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/addGroup"), formBuilder.build(), handler);
	}
	//修改分组名称
	public static void updateGroupName(Context context, int groupId, String groupName, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", groupId + "");
		formBuilder.add("name", groupName);
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/updateName"), formBuilder.build(), handler);
	}
	//删除患者分组
	public static void deleteGroup(Context context, int groupId, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", groupId + "");
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/deleteGroup"), formBuilder.build(), handler);
	}
	//修改患者备注信息
	public static void updateAuthorityRemark(Context context, int id, String remark, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", id + "");
		// String concatenation turns a null remark into the text "null" rather than omitting the
		// field.
		formBuilder.add("remark", remark + "");
		HttpUtils.postRequest(AppUtils.buildUrl("patientAuthorityDoctor/updateRemarkById"), formBuilder.build(), handler);
	}
	//修改患者分组
	public static void updateAuthorityGroup(Context context, int id, int groupId, int refType, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("id", id + "");
		formBuilder.add("patientGroupId", groupId + "");
		formBuilder.add("authFlag", refType + "");
		HttpUtils.postRequest(AppUtils.buildUrl("patientAuthorityDoctor/updateGroupById"), formBuilder.build(), handler);
	}
		
	//报表接口 begin
	//获取工作台首页数据
	public static void findIncome(Context context, int clinicId, int doctorId, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		// Both filters are optional here and dropped at 0 or below, unlike findIncomeByClinic,
		// which always sends clinicId.
		if (clinicId > 0) {
			formBuilder.add("clinicId", clinicId + "");
		}
		if (doctorId > 0) {
			formBuilder.add("doctorId", doctorId + "");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("report/findIncome"), formBuilder.build(), handler);
	}
	//按门诊查询收入
	public static void findIncomeByClinic(Context context, int clinicId,  String findType, ArrayList<String> statusList,  JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("clinicId", clinicId + "");
		if (!ValidateUtils.isEmpty(findType)) {
			formBuilder.add("findType", findType);
		}
		if (null != statusList) {
			for (int i = 0; i < statusList.size(); i++) {
				// Uses the same indexed-key scheme as findOrderList, e.g. the third status goes
				// out as statusList[2].
				formBuilder.add("statusList[0]".replace("0", i + ""), statusList.get(i));
			}
		}
		HttpUtils.postRequest(AppUtils.buildUrl("report/findIncomeByClinic"), formBuilder.build(), handler);
	}
	//按医生分页查询收入
	public static void findIncomeByDoctor(Context context, int doctorId, int remarkId, int clinicId,  String findType, ArrayList<String> statusList, int pageNum, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		// doctorId and remarkId are dropped at 0 or below, while clinicId and pgPageNum are always
		// sent.
		if (doctorId > 0) {
			formBuilder.add("doctorId", doctorId + "");
		}
		if (remarkId > 0) {
			formBuilder.add("remarkId", remarkId + "");
		}
		formBuilder.add("clinicId", clinicId + "");
		if (!ValidateUtils.isEmpty(findType)) {
			formBuilder.add("findType", findType);
		}
		if (null != statusList) {
			for (int i = 0; i < statusList.size(); i++) {
				formBuilder.add("statusList[0]".replace("0", i + ""), statusList.get(i));
			}
		}
		formBuilder.add("pgPageNum", pageNum + "");
		HttpUtils.postRequest(AppUtils.buildUrl("report/findIncomeByDoctor"), formBuilder.build(), handler);
	}
	//报表接口 end
	
	//反馈问题
	public static void addFeedback(Context context, String content, JsonResponseHandler handler) {
		FormEncodingBuilder formBuilder = buildBaseParams(context);
		formBuilder.add("content", content);
		HttpUtils.postRequest(AppUtils.buildUrl("feedback/addFeedback"), formBuilder.build(), handler);
	}
	//获取录音验证码
	public static void sendLoginVoiceCode(Context context, String mobile, int type, int userId, JsonResponseHandler handler) {
		FormEncodingBuilder fb = null;
		// type 为 3 时不带登录参数
		if (type == 3) {
			fb = AppUtils.createCommonParams();
		} else {
			fb = buildBaseParams(context);
		}
		// Added only where buildBaseParams did not already add the logged-in userId.
		if (userId > 0 && (type == 3 || AppConfig.selectedIndex <= 0)) {
			// E.g. with selectedIndex 5 and type 1, the base already holds userId=5 and the
			// argument is not added. With type 3 and userId 9, userId=9 is the only user field
			// sent.
			fb.add("userId", userId + "");
		}
		if (!ValidateUtils.isEmpty(mobile)) {
			fb.add("mobile", mobile);
		}
		// smsValidType is always sent, so type reaches the server as a field as well as choosing
		// the parameter set above.
		fb.add("smsValidType", type + "");
		HttpUtils.postRequest(AppUtils.buildUrl("user/loginVoiceVerify"), fb.build(), handler);
	}
	
	//请求忘记密码验证码
	public static void requestForgetPwdCode(Context context, JsonResponseHandler handler) {
		FormEncodingBuilder fb = buildBaseParams(context);
		HttpUtils.postRequest(AppUtils.buildUrl("user/forgetPwdcode"), fb.build(), handler);
	}
	
	/*重置密码*/
	public static void resetPassword(Context context, String passwordAes,String validCodeId, String validCode, JsonResponseHandler handler) {
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("passwordAes", passwordAes);
		fb.add("validCodeId", validCodeId);
		fb.add("validCode", validCode);
		// deviceId from AppUtils is added here and in no other request in this class.
		fb.add("deviceId", AppUtils.getDeviceId());
		HttpUtils.postRequest(AppUtils.buildUrl("user/forgetPwd"), fb.build(), handler);
	}
	
	/**获取我的工作室
	 */
	public static void getMyStudio(Context context, JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		HttpUtils.postRequest(AppUtils.buildUrl("clinic/getMyStudio"), fb.build(), handler);
	}
	
	/**获取用户头像信息
	 */
	public static void getDoctorIcon(Context context,int clinicId, JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("clinicId", clinicId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("user/getDoctorIcon"), fb.build(), handler);
	}
	 
	/**获取患者分组及成员
	 */
	public static void findGroupDoctor(Context context, int refId, JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("refId", refId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("patientGroup/findGroupDoctor"), fb.build(), handler);
	}
	
	/**修改医生所在分组
	 */
	public static void updateDoctorGroup(Context context, int id,int groupId, JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("id", id+"");
		fb.add("groupId", groupId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("doctor/updateGroupById"), fb.build(), handler);
	} 
	
	/**服务类型接口
	 */
	public static void listServiceTypes(Context context,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		HttpUtils.postRequest(AppUtils.buildUrl("serviceType/list"), fb.build(), handler);
	}
	
	/**
	 * 保存服务信息
	 * @param serviceId 大于0时一并提交
	 */
	public static void saveService(Context context,int clinicId,String name,int type,int serviceId,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("clinicId", clinicId+"");
		fb.add("name", name);
		fb.add("type", type+""); 
		if(serviceId>0){
			fb.add("id", serviceId+"");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("service/save"), fb.build(), handler);
	}
	
	/**
	 * 修改服务信息，参数以 json 形式提交
	 */
	public static void modifyService(Context context,int serviceId,int clinicId,int type,String name,String descStr,JSONArray signDoctorList ,JSONArray clinicServiceRemark,JsonResponseHandler handler){
		// Starts from an empty builder instead of buildBaseParams and rebuilds the session and
		// device fields inside one JSON object, sent as the single form field json. Unlike
		// buildBaseParams, userId is put even when selectedIndex is 0 or below. org.json's put
		// with a null value removes the key, so a null token leaves sessionkey out.
		FormEncodingBuilder fb = new  FormEncodingBuilder();
		JSONObject json =new JSONObject();
		try{ 
			json.put("userId", AppConfig.selectedIndex+"");
			json.put("sessionkey", AppConfig.token);
			json.put("appVersion", AppUtils.getAppVersion());
			json.put("osVersion", AppUtils.getOsVersion());
			json.put("userType", DorvavanApp.APP_PLATFORM+"");
			json.put("osType", "1");
			json.put("pxWidth", DorvavanApp.dm.widthPixels+"");
			json.put("pxHeight", DorvavanApp.dm.heightPixels+"");
			
			// id, clinicId and type go in as JSON numbers, whereas userId, userType and the pixel
			// sizes above are converted to strings first.
			json.put("id", serviceId);
			json.put("clinicId", clinicId);
			json.put("type", type);
			json.put("name", name);
			json.put("desc", descStr);
			json.put("signDoctorList", signDoctorList); 
			json.put("clinicServiceRemark",clinicServiceRemark);
			
			fb.add("json", json.toString());
		}catch(JSONException e){
			e.printStackTrace();
			// A JSONException aborts before posting, so the handler receives no callback for this
			// call.
			return;
		} 
		HttpUtils.postRequest(AppUtils.buildUrl("service/modifyService"), fb.build(), handler);
	}
	
	/**删除服务信息
	 */
	public static void deleteService(Context context,int serviceId,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("id", serviceId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("service/delete"), fb.build(), handler);
	}
	
	/**查询服务详情
	 */
	public static void findClinicService(Context context,int serviceId,int clinicId,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("id", serviceId+"");
		fb.add("clinicId", clinicId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("service/findClinicServiceById"), fb.build(), handler);
	}
	public static void findRemarkList(Context context,int clinicId,JsonResponseHandler handler){
		// clinicId is sent as given, with no check for 0 or negative values.
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("clinicId", clinicId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("remark/findListByClinicId"), fb.build(), handler);
	}
	
	/**保存备注
	 */
	public static void saveRemark(Context context,String title,String content,int clinicId,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("content", content);
		fb.add("title", title);
		fb.add("clinicId", clinicId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("remark/save"), fb.build(), handler);
	}
	
	/**
	 * 删除备注
	 */
	public static void deleteRemark(Context context,int remarkId,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("id", remarkId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("remark/delete"), fb.build(), handler);
	}
	
	/**查询医院列表
	 */
	public static void findHospitalList(Context context,int countryId ,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("clinicId", countryId+"");
		HttpUtils.postRequest(AppUtils.buildUrl("hospital/findHospitalList"), fb.build(), handler);
	}
	
	/** 获取签约信息
	 */
	public static void findSignList(Context context,int findType,int id,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		// findType picks the filter. 0 sends requestType=0 with clinicId set to id; 1 sends
		// requestType=1 with doctorId taken from AppConfig.selectedIndex; any other value sends
		// only that doctorId, with no requestType. id is used only in the 0 case, and doctorId is
		// sent even when selectedIndex is 0 or below.
		if(findType==0){
			fb.add("requestType", findType+"");
			fb.add("clinicId", id+"");
		}else if(findType==1){
			fb.add("requestType", findType+"");
			fb.add("doctorId", AppConfig.selectedIndex+"");
		}else{
			fb.add("doctorId", AppConfig.selectedIndex+"");
		}
		HttpUtils.postRequest(AppUtils.buildUrl("doctor/findSignListByParam"), fb.build(), handler);
	}
	
	/**修改签署状态 
	 */
	public static void updateSignStatus(Context context,int signId,int status,JsonResponseHandler handler){
		FormEncodingBuilder fb = buildBaseParams(context);
		fb.add("id", signId+"");
		fb.add("status", status+"");
		HttpUtils.postRequest(AppUtils.buildUrl("doctor/updateSignStatus"), fb.build(), handler);
	}
}
