/*
 * Loads one appointment order from the server by the id passed in the intent and fills a detail
 * screen with it. The screen shows a progress bar, the hospital, the doctor or remark card, the
 * patient, the referral clinic, timestamps and comments. init reads the extras, wires the
 * listeners and calls loadData, and findOrder's success handler passes the response to buildView.
 * buildView caches recordId, patientId and patientContact in fields that the click listener later
 * reads. postLeave and the long-click delete handler both edit leaveMessageLayout and toggle
 * leaveLayout, so the comment list stays in step with the server. mode decides whether the
 * doctor/remark panel is filled and which enterMode and contact type are sent.
 */
package com.dorvavan.market.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.common.module.activity.record.RecordListActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.ApiRequests;
import unnamed.ApiRequests2;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.ConsultRequest;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;
import unnamed.LoginCallback;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.ValidateUtils;

/**
 * Every field below except the intent extras is filled by buildView, so click handlers act on
 * default values (0 or null) until the order has loaded.
 */
public class DoctorOrdersDetailActivity extends DorvaVanBaseActivity{
	
	/**
	 * Read from the "orderid" extra, with -1 when the extra is absent; it is cast to int when
	 * posting a comment.
	 */
	private long orderid;
	/**
	 * Read from the "mode" extra, defaulting to 0. Only 0 fills the doctor/remark panel and sends
	 * enterMode 3. Only 1 adds fromTel to the contact request.
	 */
	private int mode;
	
	private View mLayout;
	private View leaveLayout;
	private LinearLayout leaveMessageLayout;
	private EditText leaveEt;
	
	/**
	 * Holds the text of the last comment the server accepted; it is updated only when resCode is
	 * 0.
	 */
	private String oldLeave = "";
	
	/**
	 * Server order status. 8 lights the final progress step, and -1, 4, 6 and 8 choose which
	 * timestamp rows buildView shows.
	 */
	private int status;
	private int clinicid;
	private int recordId;   // 该字段大于0,即表示关联了病历
	private int patientId;
	private int referralClinicId;
	/**
	 * Passed as "toTel" when the patient row is tapped.
	 */
	private String patientContact;
	
	/**
	 * Set from clinic.clinicName and reused as the clinic line of the doctor and remark cards; it
	 * keeps its previous value (null at first) when the order has no clinic object.
	 */
	private String clinicName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orders_detail);
		// Runs after setContentView, because every findViewById in init needs the inflated layout.
		init();
	}

	private void init(){
		// The -1 default lets the check below detect a missing extra.
		orderid = this.getIntent().getLongExtra("orderid", -1);
		mode = this.getIntent().getIntExtra("mode", 0);
		
		if(orderid == -1){
			AppUtils.showToast("订单不存在!");
			finish();
		}
		// This root is made visible only in buildView, once the order has loaded.
		mLayout = findViewById(R.id.orders_detail_main_ll);
		
		// 进度图标根据屏幕宽度分布
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.orders_detail_progress_iv).getLayoutParams();
		// Both side margins equal one eighth of the screen width plus dp3. On a 1080 px wide
		// screen that is 135 px plus the dp3 dimension on each side.
		layoutParams.leftMargin = layoutParams.rightMargin = DorvavanApp.dm.widthPixels / 8 + AppUtils.getDimen(R.dimen.dp3);
		
		leaveLayout = findViewById(R.id.orders_detail_leave_layout_ll);
		leaveMessageLayout = (LinearLayout) findViewById(R.id.orders_detail_leave_message_layout_ll);
		leaveEt = (EditText) findViewById(R.id.orders_detail_add_message_et);
		
		// The IME send action posts the typed text.
		leaveEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 发送按钮
				if(actionId == EditorInfo.IME_ACTION_SEND){
					final String leave = leaveEt.getText().toString();
					
					if(!ValidateUtils.isEmpty(leave)){
						
						// The keyboard is hidden before the request starts, so the loading
						// indicator is not covered.
						hideSoftKeyboard();
						
						postLeave(leave);
					}else{
						AppUtils.showToast("请输入您的留言！");
					}
				}
				// Returns true for every action, not only send, so the editor never runs its
				// default handling for any IME action.
				return true;
			}
		});
		
		// ids is an instance field initialised at construction, so it is already filled here even
		// though it is declared further down. Each id must exist in the layout, because the
		// findViewById result is dereferenced.
		for(int i = 0; i < ids.length; i ++){
			findViewById(ids[i]).setOnClickListener(clickListener);
		}

		// Starts the fetch; the screen stays hidden until findOrder succeeds and buildView runs.
		loadData(true);
	}

	// 填充界面
	private void buildView(JSONObject job){
		
		// optInt returns 0 for a missing key, so an order without "recordId" is treated as having
		// no linked record. The same applies to patientId.
		status = job.optInt("status");
		recordId = job.optInt("recordId");
		clinicid = job.optInt("clinicId");
		patientId = job.optInt("patientId");
		patientContact = job.optString("patientContact");
		
		
		// When "clinic" is absent, the avatar is not loaded and clinicName is left unchanged.
		JSONObject jobClinic = job.optJSONObject("clinic");
		if(jobClinic != null) {
			clinicName = jobClinic.optString("clinicName");
			GlideUtil.loadImage(this, jobClinic.optString("coverPicLink"), (ImageView) findViewById(R.id.orders_detail_clinic_avatar_iv));
		}
		
		// 0 when missing, which the checks below treat as no confirmed time.
		long scheduleTime = job.optLong("scheduleTime");
		
		mLayout.setVisibility(View.VISIBLE);
		
		ImageView progressImageLeft = (ImageView) findViewById(R.id.orders_detail_progress_pay_iv);
		TextView progressTvLeft = (TextView) findViewById(R.id.orders_detail_progress_pay_tv);
		// Each progress step is lit on its own condition: payTime > 0, recordId > 0, scheduleTime
		// > 0 and status == 8. An order with payTime set and status 8 but recordId 0 lights the
		// first and last steps only. There are no else branches, so a step lit in an earlier build
		// stays lit.
		if(job.optLong("payTime") > 0){
			progressImageLeft.setImageResource(R.drawable.bg_jinduwhite_circle);
			progressTvLeft.setTextColor(AppUtils.getColor(R.color._FFFFFF));
			progressTvLeft.setText("已支付");
		}
		
		ImageView progressImageCenter = (ImageView) findViewById(R.id.orders_detail_progress_record_iv);
		TextView progressTvCenter = (TextView) findViewById(R.id.orders_detail_progress_record_tv);
		if(recordId > 0){
			progressImageCenter.setImageResource(R.drawable.bg_jinduwhite_circle);
			progressTvCenter.setTextColor(AppUtils.getColor(R.color._FFFFFF));
			progressTvCenter.setText("已关联病历");
		}
		
		ImageView progressImageRight = (ImageView) findViewById(R.id.orders_detail_progress_confirm_iv);
		TextView progressTvRight = (TextView) findViewById(R.id.orders_detail_progress_confirm_tv);
		if(scheduleTime > 0){
			progressImageRight.setImageResource(R.drawable.bg_jinduwhite_circle);
			progressTvRight.setTextColor(AppUtils.getColor(R.color._FFFFFF));
			progressTvRight.setText("已确认就诊时间");
		}
		
		ImageView progressImageOther = (ImageView) findViewById(R.id.orders_detail_progress_done_iv);
		TextView progressTvOther = (TextView) findViewById(R.id.orders_detail_progress_done_tv);
		// The final step changes only its icon and colour; its text is left as in the layout.
		if(status == 8){
			progressImageOther.setImageResource(R.drawable.bg_jinduwhite_circle);
			progressTvOther.setTextColor(AppUtils.getColor(R.color._FFFFFF));
		}
		
		TextView tvConfirmTIme = (TextView) findViewById(R.id.orders_detail_confirm_time_tv);
		// The confirmed-time row is shown only when scheduleTime is positive, and hidden
		// otherwise.
		if(scheduleTime > 0){
			tvConfirmTIme.setVisibility(View.VISIBLE);
			tvConfirmTIme.setText("确认就诊时间:" + DateUtil.formatDateMinute(scheduleTime));
		}else{
			tvConfirmTIme.setVisibility(View.GONE);
		}
		
		JSONObject jobHopital = job.optJSONObject("hospital");
		TextView tvHospitalName = (TextView) findViewById(R.id.orders_detail_hospital_name_tv);
		TextView tvHospitalAddress = (TextView) findViewById(R.id.orders_detail_hospital_address_tv);
		
		
		StringBuffer builderName = new StringBuffer("就医地点：");
		StringBuffer builderAddress = new StringBuffer("详细地址：");
		
		// The hospital JSON is stored as the row's tag so the click listener can build the
		// hospital page URL. Without it the tag stays null, the tap does nothing, and both labels
		// show only their prefixes.
		if(jobHopital != null){
			findViewById(R.id.orders_detail_hospital_layout_rl).setTag(jobHopital);
			builderName.append(jobHopital.optString("name"));
			builderAddress.append(jobHopital.optString("address"));
		}
		
		tvHospitalName.setText(builderName.toString());
		tvHospitalAddress.setText(builderAddress.toString());

		TextView tvAppoinmentTime = (TextView) findViewById(R.id.orders_detail_appointment_time_tv);
		
		// A chooseTime that is missing or 0 leaves the text after the label empty.
		tvAppoinmentTime.setText("预约就诊时间：" 
				+ (job.optLong("chooseTime") > 0 ? DateUtil.formatDate(job.optLong("chooseTime")) : ""));
		TextView tvNotice = (TextView) findViewById(R.id.orders_detail_notice_tv);
		tvNotice.setText("注意事项：" + job.optString("scheduleTip"));
		
		JSONObject jobService = job.optJSONObject("clinicService");
		TextView tvServiceName = (TextView) findViewById(R.id.orders_detail_service_name_tv);
		// A missing clinicService object is shown in red as a deleted service.
		if(jobService != null){
			tvServiceName.setText(jobService.optString("name"));
			tvServiceName.setTextColor(AppUtils.getColor(R.color._494949));
		}else{
			tvServiceName.setText("该服务已删除");
			tvServiceName.setTextColor(AppUtils.getColor(R.color._e87373));
		}
		
		TextView topBtn = (TextView) findViewById(R.id.orders_detail_top_btn);
		// With a record, the button keeps its layout style. Without one it is greyed out on a
		// transparent background, and its click handler does nothing.
		if(recordId > 0){
			topBtn.setText("已关联病历");
		}else{
			topBtn.setText("未关联病历");
			topBtn.setTextColor(AppUtils.getColor(R.color._a8a8a8));
			topBtn.setBackgroundResource(R.color.transparent);			
		}
		
		TextView tvPrice = (TextView) findViewById(R.id.orders_detail_price_tv);
		// optInt truncates a fractional price, so 99.5 would display as ￥99.
		tvPrice.setText("￥" + job.optInt("productPrice"));
		
		// 订单归属的医生信息
		JSONObject jobDoctor = job.optJSONObject("doctor");
		JSONObject jobRemark = job.optJSONObject("clinicRemark");
		JSONObject patient = job.optJSONObject("patient");
		
		View waiterMainLayout = findViewById(R.id.orders_waiter_main_ll);
		
		// Only mode 0 shows and fills this panel; for any other mode, waiterMainLayout keeps its
		// layout visibility.
		if(mode == 0){
			waiterMainLayout.setVisibility(View.VISIBLE);
			View detailDoctorLayout = findViewById(R.id.orders_detail_doctor_layout);
			ImageView avatarIv = (ImageView) findViewById(R.id.doctor_item_avatar_iv);
			TextView nameTv = (TextView) findViewById(R.id.doctor_item_name_tv);
			TextView positionTv = (TextView) findViewById(R.id.doctor_item_position_tv);
			TextView departmentTv = (TextView) findViewById(R.id.doctor_item_department_tv);
			TextView hospitalTv = (TextView) findViewById(R.id.doctor_item_hospital_tv);
			TextView clinicTv = (TextView) findViewById(R.id.doctor_item_clinic_tv);
			TextView levelTv = (TextView) findViewById(R.id.doctor_item_leve_tv);
			TextView proficiencyTv = (TextView) findViewById(R.id.doctor_item_proficiency_tv);
			
			View detailRemarkLayout = findViewById(R.id.orders_detail_remark_layout);
			TextView remarkTitle = (TextView) findViewById(R.id.remark_title_tv);
			TextView remarkContent = (TextView) findViewById(R.id.remark_content_tv);
			TextView remarkClinic = (TextView) findViewById(R.id.remark_clinic_tv);
			TextView remarkFlag = (TextView) findViewById(R.id.remark_flag_tv);
			

			// There are three cases. Neither object means the service was deleted. A doctor object
			// wins even when a remark is also present. Otherwise the remark card is used.
			if(jobDoctor == null && jobRemark == null){
				// 此时是服务已经删除了
				detailRemarkLayout.setVisibility(View.VISIBLE);
				
				remarkTitle.setText("该服务已删除");
				remarkTitle.setTextSize(18.0f);
				remarkTitle.setTextColor(AppUtils.getColor(R.color._e87373));
				
				remarkContent.setVisibility(View.GONE);
				remarkClinic.setVisibility(View.GONE);
				remarkFlag.setVisibility(View.GONE);
			}else{
				if(jobDoctor != null){
					
					detailDoctorLayout.setVisibility(View.VISIBLE);
					
					nameTv.setText(jobDoctor.optString("name"));
					positionTv.setText(jobDoctor.optString("jobTitle"));
					departmentTv.setText(jobDoctor.optString("departmentName"));
					hospitalTv.setText(jobDoctor.optString("hospitalName"));
					clinicTv.setText(clinicName);
					
					GlideUtil.loadThumbnail(this, jobDoctor.optString("logoLink"), R.drawable.bg_photo_empty, avatarIv, true);
					
					// The tag list comes from the order root, not the doctor object. Its "name"
					// values are joined with spaces and placed into the HTML proficiency string.
					JSONArray tagList = job.optJSONArray("tagList");
					levelTv.setText("预约医生");
					levelTv.setBackgroundResource(R.drawable.tip_yuyueyisheng);
					levelTv.setPadding(0, 0, 0, 0);
					
					proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html), JsonArrayUtils.joinField(tagList, "name", " "))));
				}else if(jobRemark != null){
					// The clinic name is set and then hidden, so only the title, content and flag
					// are visible on the remark card.
					detailRemarkLayout.setVisibility(View.VISIBLE);
					remarkTitle.setText(jobRemark.optString("title"));
					remarkContent.setText(jobRemark.optString("content"));
					remarkClinic.setText(clinicName);
					
					remarkClinic.setVisibility(View.GONE);
					remarkContent.setVisibility(View.VISIBLE);
					remarkFlag.setVisibility(View.VISIBLE);
					
					remarkFlag.setText("附加服务");
					remarkFlag.setBackgroundResource(R.drawable.tip_yuyueyisheng);
					remarkFlag.setPadding(0, 0, 0, 0);
					
					
				}
			}
		}
		
		// 患者信息
		ImageView avatarIv = (ImageView) findViewById(R.id.orders_patient_avatar_iv);
		TextView nameTv = (TextView) findViewById(R.id.orders_patient_name_tv);
		TextView sexTv = (TextView) findViewById(R.id.orders_patient_sex_tv);
		TextView ageTv = (TextView) findViewById(R.id.orders_patient_age_tv);
		
		String name = "";
		String sex = "";
		String age = "";
		String logoLink = "";
		
		// The name falls back to nickName when empty. A gender of 0 maps to 女 and any other value
		// to 男. Without a patient object, every field stays blank and only the placeholder avatar
		// is loaded.
		if(patient != null){
			name = ValidateUtils.isEmpty(patient.optString("name")) ? patient.optString("nickName") : patient.optString("name");
			sex = patient.optInt("gender") == 0 ? "女" : "男";
			age = patient.optInt("age") + "岁";
			logoLink = patient.optString("logoLink");
		}
		
		nameTv.setText(name);
		sexTv.setText(sex);
		ageTv.setText(age);
		GlideUtil.loadThumbnail(this, logoLink, R.drawable.bg_photo_empty, avatarIv, true);
		
		referralClinicId = job.optInt("referralClinicId");
		JSONObject jobReferralClinic = job.optJSONObject("referralClinic");
		
		// The referral section is shown only when a referralClinic object is present, and the
		// doctor's advice is read only inside this branch.
		if(jobReferralClinic != null){
			
			findViewById(R.id.orders_referral_clinic_layout_ll).setVisibility(View.VISIBLE);
			
			View clinicItem = findViewById(R.id.orders_referral_clinic_item);
			ImageView coverIv = (ImageView) clinicItem.findViewById(R.id.clinic_item_cover_iv);
			// This local TextView shadows the clinicName field for the rest of the block.
			TextView clinicName = (TextView) clinicItem.findViewById(R.id.clinic_item_name_tv);
			TextView creatorTv = (TextView) clinicItem.findViewById(R.id.clinic_item_creator_tv);
			TextView doctorDetailHospitalizeTv = (TextView) clinicItem.findViewById(R.id.clinic_item_hospitalize_tv);
			TextView proficiencyTv = (TextView) clinicItem.findViewById(R.id.clinic_item_proficiency_tv);
			
			clinicItem.findViewById(R.id.clinic_item_arrow_iv).setVisibility(View.VISIBLE);
			
			JSONObject founder = jobReferralClinic.optJSONObject("founder");
			
			clinicName.setText(jobReferralClinic.optString("name"));
			
			String creator = "";
			String hospitalName = "";
			// Without a founder, the creator and hospital lines are left empty.
			if(founder != null){
				creator = founder.optString("name") + "团队";
				hospitalName = founder.optString("hospitalName");
			}
			
			creatorTv.setText(creator);
			doctorDetailHospitalizeTv.setText(hospitalName);
			
			JSONArray tagList = jobReferralClinic.optJSONArray("tagList");
			StringBuffer tagNames = new StringBuffer();
			if(tagList != null){
				// Each tag name is followed by a space, so tags A and B give "A B ". A null
				// tagList yields an empty string.
				for(int i = 0; i < tagList.length(); i++){
					JSONObject tagInfo = tagList.optJSONObject(i);
					tagNames.append(tagInfo.optString("name")).append(" ");
				}
			}
			
			proficiencyTv.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html), tagNames.toString())));
			
			GlideUtil.loadImage(this, jobReferralClinic.optString("coverPicLink"), coverIv);
			
			// 转诊医生建议
			String referralContent = job.optString("referralContent");
			if(!ValidateUtils.isEmpty(referralContent)){
				// The referral layout is already visible at this point, so only the advice text
				// changes here.
				findViewById(R.id.orders_referral_clinic_layout_ll).setVisibility(View.VISIBLE);
				TextView doctorAdiseTxtTv = (TextView) findViewById(R.id.orders_referral_clinic_advise_txt_tv);
				doctorAdiseTxtTv.setText(referralContent);
			}
		}
		
		// 病情描述
		View diseaseDescribeLayout = findViewById(R.id.orders_detail_disease_describe_layout_ll);
		String desc = job.optString("desc");
		
		// The description row is hidden when desc is empty and shown otherwise.
		if(ValidateUtils.isEmpty(desc)){
			diseaseDescribeLayout.setVisibility(View.GONE);
		}else{
			diseaseDescribeLayout.setVisibility(View.VISIBLE);
			TextView descTv = (TextView) findViewById(R.id.orders_detail_disease_describe_tv);
			descTv.setText(desc);
		}
		
		// 订单编号
		TextView noTv = (TextView) findViewById(R.id.orders_detail_no_tv);
		// The order id is read as a string from the "id" key of the response.
		noTv.setText("预约编号:" + job.optString("id"));
		
		// 创建时间
		TextView createTimeTv = (TextView) findViewById(R.id.orders_detail_create_time_tv);
		createTimeTv.setText("创建时间:" + DateUtil.formatDateMinute(job.optLong("createTime")));
		
		// 支付 取消 完成
		TextView payTimeTv = (TextView) findViewById(R.id.orders_detail_pay_time_tv);
		TextView cancleTimeTv = (TextView) findViewById(R.id.orders_detail_cancle_time_tv);
		TextView doneTimeTv = (TextView) findViewById(R.id.orders_detail_done_time_tv);
		
		// The status picks the timestamp rows. -1 shows the cancel time, 4 shows the pay time, and
		// 6 or 8 show the pay time and the consult time. Any other status shows none of them.
		if(status == -1){
			cancleTimeTv.setVisibility(View.VISIBLE);
			cancleTimeTv.setText("取消时间:" + DateUtil.formatDateMinute(job.optLong("cancelTime")));
		}else if(status == 4){
			payTimeTv.setVisibility(View.VISIBLE);
			payTimeTv.setText("支付时间:" + DateUtil.formatDateMinute(job.optLong("payTime")));
		}else if(status == 6 || status == 8){
			payTimeTv.setVisibility(View.VISIBLE);
			payTimeTv.setText("支付时间:" + DateUtil.formatDateMinute(job.optLong("payTime")));
			doneTimeTv.setVisibility(View.VISIBLE);
			doneTimeTv.setText("咨询时间:" + DateUtil.formatDateMinute(job.optLong("consultTime")));
		}
		
		// 留言列表
		JSONArray comments = job.optJSONArray("commentList");
		// Comments are appended in server order. Only the last one has its divider hidden, through
		// last = true, and pos -1 makes insertLeave append.
		if(comments != null && comments.length() > 0){
			leaveLayout.setVisibility(View.VISIBLE);
			final int size = comments.length();
			
			for(int i = 0; i < size; i++){
				JSONObject comment = comments.optJSONObject(i);
				
				JSONObject user = comment.optJSONObject("user");
				// For comments, the clinic name comes from the commenter's own clinic and is blank
				// when they have none.
				JSONObject clinic = user.optJSONObject("clinic");
				
				String nameStr = ValidateUtils.isEmpty(user.optString("name")) ? user.optString("nickName") : user.optString("name");
				// This local shadows the clinicName field inside the loop.
				String clinicName = clinic == null ? "" : clinic.optString("name");
				
				insertLeave(comment.optInt("id"),
							comment.optInt("creator"),
							user.optString("logoLink"), 
							nameStr,
							clinicName,
							DateUtil.formatShortDateTime(comment.optLong("createTime")), 
							comment.optString("content"), -1, i == size - 1);
			}
		}
		
	}

	
	/**
	 * Posts the text as a comment of type 3 on this order. On success, it puts the returned
	 * comment at the top of the list.
	 */
	private void postLeave(final String leave){
		// A text equal to the last one sent successfully is refused.
		if(!leave.equals(oldLeave)){
			// The loading dialog shown here is dismissed in onFinish, after success or failure.
			loading.showLoading(this);
			ApiRequests2.addComment(this, (int) orderid, 3, leave,new LoginCallback(this) {
				@Override
				public void onSuccess(Response response, JSONObject job) {
					super.onSuccess(response, job);
					int resCode = job.optInt("resCode");
					
					if(resCode == 0){
						// oldLeave changes only on success, so a failed send can be retried with
						// the same text.
						oldLeave = leave;
						leaveLayout.setVisibility(View.VISIBLE);
						leaveEt.setText("");
						leaveEt.clearFocus();
						
						JSONObject user = job.optJSONObject("user");
						
						String name = ValidateUtils.isEmpty(user.optString("name")) ? user.optString("nickName") : user.optString("name");
						
						// The new comment is inserted at index 0, above the older comments, with
						// last false so its divider stays visible.
						insertLeave(job.optInt("id"),
									job.optInt("creator"),
									user.optString("logoLink"), 
									name,
									"", 
									DateUtil.formatShortDateTime(job.optLong("createTime")), 
									job.optString("content"), 0, false);
						
						// When the new comment is the only child, its divider is hidden; otherwise
						// the divider separates it from the comment below.
						if(leaveMessageLayout.getChildCount() == 1){
							View childView = leaveMessageLayout.getChildAt(leaveMessageLayout.getChildCount() - 1);
							childView.findViewById(R.id.leave_doctor_divider_v).setVisibility(View.GONE);
						}
					
					}else{
						// Non-zero result codes are handed to the base class with the server
						// message.
						handleStatus(resCode, job.optString("resMsg"));
					}
				}
				
				@Override
				public void onFailure(Request request, IOException e) {
					super.onFailure(request, e);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					if(loading != null){
						loading.dismiss();
					}
				}
			});
		}else{
			AppUtils.showToast("请不要重复提交!");
		}
	}
	
	/**
	 * Inflates one comment row with no parent and adds it to leaveMessageLayout. pos > -1 inserts
	 * at that index and -1 appends. last hides the row's bottom divider.
	 */
	private void insertLeave(int id, int userid, String logoLink, String name, String clinicName, String time, String content, int pos, boolean last){
		View itemView = getLayoutInflater().inflate(R.layout.v_leave_item, null);
		
		ImageView avatarIv = (ImageView) itemView.findViewById(R.id.leave_doctor_avatar_iv);
		TextView nameTv = (TextView) itemView.findViewById(R.id.leave_docotor_name_tv);
		nameTv.setText(name);
		
		// Rows without a clinic name hide that line entirely.
		if(!ValidateUtils.isEmpty(clinicName)){
			TextView clinicNameTv = (TextView) itemView.findViewById(R.id.leave_docotor_clinic_tv);
			clinicNameTv.setText(clinicName);
		}else{
			itemView.findViewById(R.id.leave_docotor_clinic_tv).setVisibility(View.GONE);
		}
		
		
		TextView timeTv = (TextView) itemView.findViewById(R.id.leave_doctor_submint_time_tv);
		timeTv.setText(time);
		
		TextView contentTv = (TextView) itemView.findViewById(R.id.leave_doctor_message_tv);
		contentTv.setText(content);
		
		if(pos > -1){
			leaveMessageLayout.addView(itemView, pos);
		}else{
			leaveMessageLayout.addView(itemView);
		}
		
		if(last){
			itemView.findViewById(R.id.leave_doctor_divider_v).setVisibility(View.GONE);
		}
		
		// 创建者与当前用户一致时可长按删除留言
		if(AppConfig.selectedIndex == userid){
			// The comment id is kept as the row's tag for the long-click handler. Rows by other
			// users get neither a tag nor a listener, so they cannot be deleted.
			itemView.setTag(Integer.valueOf(id));
			itemView.setOnLongClickListener(remarkLongClickListener);
		}
		
		GlideUtil.loadThumbnail(this, logoLink, R.drawable.bg_photo_empty, avatarIv, true);
	}

	/**
	 * Shows the loading dialog and fetches the order. resCode 0 builds the screen, and any other
	 * code goes to handleStatus. onFinish dismisses the dialog in both cases.
	 */
	@Override
	protected void loadData(boolean refresh) {
		loading.showLoading(DoctorOrdersDetailActivity.this);
		ApiRequests.findOrder(this, orderid, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject job) {
				super.onSuccess(response, job);
				int resCode = job.optInt("resCode");
				
				if(resCode == 0){
					buildView(job);
				}else{
					handleStatus(resCode, job.optString("resMsg"));
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				if(loading != null){
					loading.dismiss();
				}
			}
		});
	}
	
	
	/**
	 * These views share clickListener, which dispatches on the view id.
	 */
	int[] ids = new int[]{R.id.back_iv, R.id.orders_detail_top_btn, R.id.orders_detail_hospital_layout_rl,
			R.id.orders_referral_clinic_item, R.id.orders_detail_clinic_layout_ll, R.id.orders_patient_layout_main_rl};
	
	/**
	 * A long press on one of the user's own rows asks for confirmation, then deletes the comment
	 * with type 3 and the current AppConfig.selectedIndex. Returning true consumes the long press.
	 */
	private View.OnLongClickListener remarkLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View itemView) {
			
			if(itemView.getTag() != null){
				final int id = (Integer) itemView.getTag();
				
				DialogFactory.showOkCancelDialog(DoctorOrdersDetailActivity.this, "是否删除该留言?", "删除", "取消", new ResultCallback() {
					@Override
					public void onResult(Object... params) {
						loading.showLoading(DoctorOrdersDetailActivity.this);
						// The arguments are the comment id from the tag, 0, the current user index
						// and the comment type 3.
						ApiRequests2.deleteComment(DoctorOrdersDetailActivity.this, id, 0, AppConfig.selectedIndex, 3, new LoginCallback(DoctorOrdersDetailActivity.this) {
							@Override
							public void onSuccess(Response response, JSONObject job) {
								int resCode = job.optInt("resCode");
								if(resCode == 0){
									// The row is removed only after the server accepts the
									// deletion.
									leaveMessageLayout.removeView(itemView);
									
									// After a removal, the new last row has its divider hidden.
									// When no rows remain, the whole comment section is hidden.
									if(leaveMessageLayout.getChildCount() > 0){
										View childrenView = leaveMessageLayout.getChildAt(leaveMessageLayout.getChildCount() - 1);
										childrenView.findViewById(R.id.leave_doctor_divider_v).setVisibility(View.GONE);
									}else{
										leaveLayout.setVisibility(View.GONE);
									}
								}else{
									handleStatus(resCode, job.optString("resMsg"));
								}
							}
							
							@Override
							public void onFinish() {
								if(loading != null){
									// Dismissed as in the other requests.
									loading.dismiss();
								}
							}
						});
					}
				}, null);
			}
			
			return true;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ClickGuard can reject a click, in which case nothing below runs.
			if(!ClickGuard.isClickAllowed()) return;
			int id = v.getId();

			if(id == R.id.back_iv){
				finish();
			}else if(id == R.id.orders_detail_top_btn){
				// 查看病例
				if(recordId > 0){
					Intent intent = new Intent(DoctorOrdersDetailActivity.this, RecordListActivity.class);
					intent.putExtra("recordId", recordId);
					intent.putExtra("createUser", patientId);
					// mode 0 opens the record list with enterMode 3, and any other mode uses 2.
					intent.putExtra("enterMode",  mode == 0 ? 3 : 2);
					startActivity(intent);
				}
			}else if(id == R.id.orders_detail_hospital_layout_rl){
				// 医院介绍
				if(v.getTag() != null){
					// The tag is set only by buildView when the order has a hospital, so this cast
					// always sees a JSONObject.
					JSONObject hospital =  (JSONObject) v.getTag();
					
					Intent intent = new Intent(DoctorOrdersDetailActivity.this, ProtocolViewActivity.class);
					// The hospital id is appended directly to AppConfig.hospitalUrl.
					intent.putExtra("http_url", AppConfig.hospitalUrl + hospital.optInt("id"));
					intent.putExtra("title", hospital.optString("name"));
					intent.putExtra("full", true);
					startActivity(intent);
				}
			}else if(id == R.id.orders_patient_layout_main_rl){
				// 联系患者
				Map<String, Object> params = new HashMap<>();
				
				// mode 1 sends type 1 with the saved phone as fromTel. Any other mode sends type 2
				// with no fromTel. toTel and userId are always included.
				if(mode == 1){
					params.put("type", 1);
					params.put("fromTel", UserSession.getSavedPhone());
				}else{
					params.put("type", 2);
				}
				
				params.put("toTel", patientContact);
				params.put("userId", patientId);
				
				// The dialog places the contact request; this callback runs when it asks to open a
				// chat.
				ConsultRequest.showOrderContactDialog(DoctorOrdersDetailActivity.this, params, new ResultCallback() {
					@Override
					public void onResult(Object... params) {
						// The callback's first parameter is the user id of the chat to open.
						AccountCleaner.openChat(DoctorOrdersDetailActivity.this, (String) params[0]);
					}
				});
			}
		}
	};
}
