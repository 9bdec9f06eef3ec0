/*
 * Draws each order JSON object as one row of the order list and handles the row buttons that
 * change the order. A row shows a group header, a time line and status text that depend on the
 * status code, the service, then a doctor or remark block for identity 2, the patient, and buttons
 * for scheduling, cancelling, finishing and contacting. Button listeners find their order through
 * the position stored in the button tag. They call OrdersApi, change the shared JSONObject in
 * place, move it between the cached order categories according to entry, and redraw. groupMap
 * holds, for each header label, the position that shows the header; it is cleared whenever the
 * data or list changes. The setters should run before rows are drawn, because getView reads those
 * flags on every bind.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;
import com.dorvavan.market.dialog.OrdersCancleDialog;
import com.dorvavan.market.dialog.OrdersTimePlanDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountCleaner;
import unnamed.AppUtils;
import unnamed.CalendarConstants;
import unnamed.ClickGuard;
import unnamed.ConsultRequest;
import unnamed.DateUtil;
import unnamed.DialogFactory;
import unnamed.GlideUtil;
import unnamed.JsonArrayUtils;
import unnamed.OrdersApi;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.ValidateUtils;

/**
 * 全部订单列表适配器
 */
public class DoctorOrdersListAdapter extends DorvavanBaseAdapter<JSONObject>{
	/**
	 * Role code. 2 shows the service block and allows scheduling, and the contact dialog gets
	 * different parameters for 1 and 2. A cancel lowers the doctor counter for 2 and the patient
	 * counter for any other value.
	 */
	private int identity;
	/**
	 * Entries 0, 1 and 4 move a changed order between OrdersApi categories. Scheduling changes
	 * this only for 0 and 1, and entry 1 also removes the row from this adapter.
	 */
	private int entry=0;//区分进入的入口
	/**
	 * Maps a group header label to the single position allowed to show that header.
	 */
	private HashMap<String,Integer> groupMap=new HashMap<String,Integer>();
	private boolean needGroup=true;//是否分组
	/**
	 * When it is 1, rows are grouped by the date of scheduleTime. Any other value groups by a date
	 * that depends on the status.
	 */
	private int scheduleFlag=-1;
	/**
	 * Together with status 4, this shows the schedule or cancel-schedule button.
	 */
	private boolean editSchedule=false;
	/**
	 * Groups rows by doctor name or remark title instead of by date.
	 */
	private boolean groupDoctorName=false;

	public DoctorOrdersListAdapter(Activity activity, Object target,
			int entry) {
		super(activity, target);
		this.entry=entry;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrdersListViewHolder holder;
		if (convertView==null) {
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.v_orders_list_item,null);
			holder=new OrdersListViewHolder();
			holder.groupTv = (TextView)convertView.findViewById(R.id.orders_group_layout_tv);
			holder.clinicAvatar=(ImageView)convertView.findViewById(R.id.orders_clinic_avatar_iv);
			holder.serviceName=(TextView)convertView.findViewById(R.id.orders_service_name_tv);
			holder.topButton = (Button) convertView.findViewById(R.id.orders_top_btn);

			holder.waiterLayout=convertView.findViewById(R.id.orders_waiter_main_ll);
			holder.timerPlanButton = (Button) convertView.findViewById(R.id.orders_timer_plan_btn);

			holder.doctorLayout=convertView.findViewById(R.id.orders_doctor_layout);
			holder.doctorAvatar=(ImageView)convertView.findViewById(R.id.doctor_item_avatar_iv);
			holder.doctorName= (TextView) convertView.findViewById(R.id.doctor_item_name_tv);
			holder.doctorPosition= (TextView) convertView.findViewById(R.id.doctor_item_position_tv);
			holder.doctorDepartment= (TextView) convertView.findViewById(R.id.doctor_item_department_tv);
			holder.doctorHospital= (TextView) convertView.findViewById(R.id.doctor_item_hospital_tv);
			holder.doctorClinic= (TextView) convertView.findViewById(R.id.doctor_item_clinic_tv);
			holder.doctorLevel= (TextView) convertView.findViewById(R.id.doctor_item_leve_tv);
			holder.doctorLevel.setVisibility(View.VISIBLE);
			holder.doctorProficiency = (TextView) convertView.findViewById(R.id.doctor_item_proficiency_tv);

			holder.remarkLayout=convertView.findViewById(R.id.orders_remark_layout);
			holder.remarkCover=(ImageView)convertView.findViewById(R.id.remark_cover_iv);
			holder.remarkTitle=(TextView)convertView.findViewById(R.id.remark_title_tv);
			holder.remarkContent=(TextView)convertView.findViewById(R.id.remark_content_tv);
			holder.remarkClinic=(TextView)convertView.findViewById(R.id.remark_clinic_tv);
			holder.remarkFlag=(TextView)convertView.findViewById(R.id.remark_flag_tv);

			holder.patientLayout=convertView.findViewById(R.id.orders_patient_layout_ll);
			holder.patientMainLayout=convertView.findViewById(R.id.orders_patient_layout_main_rl);
			holder.patientAvatar=(ImageView)convertView.findViewById(R.id.orders_patient_avatar_iv);
			holder.patientName=(TextView)convertView.findViewById(R.id.orders_patient_name_tv);
			holder.patientSex=(TextView)convertView.findViewById(R.id.orders_patient_sex_tv);
			holder.patientAge=(TextView)convertView.findViewById(R.id.orders_patient_age_tv);
			holder.submitTime = (TextView)convertView.findViewById(R.id.orders_submit_time_iv);
			holder.orderCode = (TextView)convertView.findViewById(R.id.orders_code_tv);
			holder.statusText = (TextView)convertView.findViewById(R.id.orders_status_tv);
			holder.bottomFirstButton = (Button) convertView.findViewById(R.id.orders_bottom_first_btn);
			holder.bottomSecondButton = (Button) convertView.findViewById(R.id.orders_bottom_second_btn);

			holder.price = (TextView)convertView.findViewById(R.id.orders_price_tv);
			convertView.setTag(holder);
		}else {
			holder=(OrdersListViewHolder) convertView.getTag();
		}

		// Recycled rows keep their old visibility, so every optional part is hidden first and
		// shown again below only when it applies.
		holder.groupTv.setVisibility(View.GONE);
		holder.waiterLayout.setVisibility(View.GONE);
		holder.timerPlanButton.setVisibility(View.GONE);
		holder.doctorLayout.setVisibility(View.GONE);
		holder.remarkLayout.setVisibility(View.GONE);
		holder.topButton.setVisibility(View.GONE);
		holder.bottomFirstButton.setVisibility(View.GONE);
		holder.bottomSecondButton.setVisibility(View.GONE);

		JSONObject orders = list.get(position);
		int status=orders.optInt("status");

		JSONObject service=orders.optJSONObject("clinicService");//服务
		JSONObject doctor=orders.optJSONObject("doctor");
		JSONObject remark=orders.optJSONObject("clinicRemark");
		JSONObject clinic=orders.optJSONObject("clinic");
		JSONObject patient=orders.optJSONObject("patient");

		if(needGroup){
			// Stays "#" in name mode when the order has neither a doctor nor a remark.
			String groupText="#";
			if(groupDoctorName){
				if(doctor!=null){
					groupText = doctor.optString("name");
				}else if(remark!=null){
					groupText = remark.optString("title");
				}
				holder.groupTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_anname, 0, 0, 0);
			}else{
				holder.groupTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_time, 0, 0, 0);

				//获取分组日期
				if(scheduleFlag==1){
					groupText = DateUtil.formatDate(orders.optLong("scheduleTime"));
				}else{
					// Date grouping by status: -1 uses cancelTime, 2 uses createTime, 4 uses
					// payTime, and anything else, such as 6 or 8, uses finishTime.
					if(status==-1){
						groupText = DateUtil.formatDate(orders.optLong("cancelTime"));
					}else if(status==2){
						groupText = DateUtil.formatDate(orders.optLong("createTime"));
					}else if(status==4){
						groupText = DateUtil.formatDate(orders.optLong("payTime"));
					}else{
						groupText = DateUtil.formatDate(orders.optLong("finishTime"));
					}
				}
			}

			int v=View.GONE;
			// The first row bound with a label claims the header. For example, if rows 3 and 4
			// share label X and row 3 is bound first, X maps to 3 and the header shows; row 4 then
			// finds 3, not 4, and hides it. Rebinding row 3 shows the header again.
			if(groupMap.containsKey(groupText)){
				if(groupMap.get(groupText)==position){
					v=View.VISIBLE;
				}
			}else{
				groupMap.put(groupText,position);
				v=View.VISIBLE;
			}

			if(v==View.VISIBLE){
				// Only the displayed text becomes 今天 when it equals today's formatIsoDate string;
				// groupMap keeps the raw label.
				if(DateUtil.formatIsoDate(new Date()).equals(groupText)){
					groupText="今天";
				}
				holder.groupTv.setText(groupText);
			}
			holder.groupTv.setVisibility(v);
		}

		//计算订单状态
		boolean flag=false;
		String scheduleTimeStr="";
		// A missing or zero time leaves the string empty, and the isEmpty checks below depend on
		// that.
		if(orders.optLong("scheduleTime")>0){
			scheduleTimeStr=DateUtil.formatDateMinute(orders.optLong("scheduleTime"));
		}
		String chooseTimeStr="";
		if(orders.optLong("chooseTime")>0){
			chooseTimeStr=DateUtil.formatDate(orders.optLong("chooseTime"));
		}
		// Default text for statuses that no branch matches; their statusStr stays empty.
		String submitTime="提交时间："+DateUtil.formatDateMinute(orders.optLong("createTime"));
		String statusStr="";
		if(status==-1){
			submitTime="取消时间："+DateUtil.formatDateMinute(orders.optLong("cancelTime"));
			statusStr="已取消";
		}else if (status==2) {
			submitTime="提交时间："+DateUtil.formatDateMinute(orders.optLong("createTime"));
			if (!ValidateUtils.isEmpty(chooseTimeStr)) {
				submitTime="预约时间: "+chooseTimeStr;
			}
			statusStr="等待付款";
		}else if (status==4) {
			submitTime="支付时间："+DateUtil.formatDateMinute(orders.optLong("payTime"));
			statusStr = "等待服务";
			// Status 4 prefers the confirmed schedule time, then the chosen appointment date, then
			// falls back to the pay time.
			if(!ValidateUtils.isEmpty(scheduleTimeStr)){
				submitTime="确认就诊时间："+scheduleTimeStr;
				flag=true;
			}else if (!ValidateUtils.isEmpty(chooseTimeStr)) {
				submitTime="预约时间: "+chooseTimeStr;
			}
		}else if(status==6||status==8){
			submitTime="完成时间："+DateUtil.formatDateMinute(orders.optLong("finishTime"));
			statusStr="已完成";
		}

		if(flag){
			holder.submitTime.setTextColor(AppUtils.getColor(R.color._0ec5ba));
		}else{
			holder.submitTime.setTextColor(AppUtils.getColor(R.color._a8a8a8));
		}

		// A missing clinicService means the service was removed, so a red notice replaces its
		// name.
		if(service!=null){
			holder.serviceName.setText(service.optString("name"));
			holder.serviceName.setTextColor(AppUtils.getColor(R.color._494949));
		}else{
			holder.serviceName.setText("该服务已删除");
			holder.serviceName.setTextColor(AppUtils.getColor(R.color._e87373));
		}

		String clinicName="";
		if(clinic!=null){
			clinicName=clinic.optString("name");
			GlideUtil.loadImage(target, clinic.optString("coverPicLink"),holder.clinicAvatar);
		}

		holder.price.setText("￥"+orders.optInt("productPrice"));
		holder.orderCode.setText("预约编号："+orders.optInt("id"));
		holder.submitTime.setText(submitTime);
		holder.statusText.setText(statusStr);

		//已付款状态 显示的按钮
		if(status==4&&editSchedule){
			if(ValidateUtils.isEmpty(scheduleTimeStr)){
				if(identity==2){
					//订单排班
					holder.timerPlanButton.setVisibility(View.VISIBLE);
					holder.timerPlanButton.setText("订单排班");
				}
			}else{
				holder.timerPlanButton.setVisibility(View.VISIBLE);
				holder.timerPlanButton.setText("取消排班");
			}
			holder.timerPlanButton.setOnClickListener(timeplanClickListener);
			holder.timerPlanButton.setTag(position);
		}
		// The tag is refreshed on every bind, so a recycled button always points at its current
		// position.
		holder.timerPlanButton.setTag(position);

		//显示 不同的 服务模块(医生或者心表)
		if(identity==2){//显示 3种服务 医生 心表 已删除
			holder.waiterLayout.setVisibility(View.VISIBLE);
			// With neither a doctor nor a remark, the remark block is reused as a red
			// deleted-service placeholder and its other fields are hidden.
			if(doctor==null&&remark==null){
				//已删除
				holder.remarkLayout.setVisibility(View.VISIBLE);
				holder.remarkTitle.setText("该服务已删除");
				holder.remarkTitle.setTextSize(18);
				holder.remarkTitle.setTextColor(AppUtils.getColor(R.color._e87373));
				holder.remarkContent.setText("");
				holder.remarkContent.setVisibility(View.GONE);
				holder.remarkClinic.setVisibility(View.GONE);
				holder.remarkFlag.setVisibility(View.GONE);
			}else{
				// A doctor takes precedence, so a remark shows only when there is no doctor.
				if(doctor!=null){
					holder.doctorLayout.setVisibility(View.VISIBLE);
					holder.doctorName.setText(doctor.optString("name"));
					holder.doctorPosition.setText(doctor.optString("jobTitle"));
					holder.doctorDepartment.setText(doctor.optString("departmentName"));
					holder.doctorHospital.setText(doctor.optString("hospitalName"));

					holder.doctorClinic.setText(clinicName);

					GlideUtil.loadThumbnail(target, doctor.optString("logoLink"),R.drawable.bg_photo_empty,holder.doctorAvatar,true);
					holder.doctorLevel.setText("预约医生");
					holder.doctorLevel.setBackgroundResource(R.drawable.tip_yuyueyisheng);
					holder.doctorLevel.setPadding(0, 0, 0, 0);

					//擅长疾病
					holder.doctorProficiency.setText(Html.fromHtml(String.format(AppUtils.getString(R.string.str_proficiency_html),JsonArrayUtils.joinField(doctor.optJSONArray("tagList"), "name", " "))));	
				}else if(remark!=null){
					holder.remarkLayout.setVisibility(View.VISIBLE);
					holder.remarkTitle.setText(remark.optString("title"));
					holder.remarkContent.setText(remark.optString("content"));
					holder.remarkClinic.setText(clinicName);
					holder.remarkClinic.setVisibility(View.VISIBLE);
					holder.remarkContent.setVisibility(View.VISIBLE);

					holder.remarkFlag.setVisibility(View.VISIBLE);
					holder.remarkFlag.setText("附加服务");
					holder.remarkFlag.setBackgroundResource(R.drawable.tip_yuyueyisheng);
					holder.remarkFlag.setPadding(0, 0, 0, 0);
				}
			}
		}

		String patientName="";
		String sex="";
		String age="";
		String avatarUrl="";
		if(patient!=null){
			// The display name falls back to nickName when name is empty. A gender of 0 shows 女
			// and any other value shows 男. A missing age reads as "0岁".
			patientName=ValidateUtils.isEmpty(patient.optString("name"))?patient.optString("nickName"):patient.optString("name");
			sex=patient.optInt("gender")==0?"女":"男";
			age=patient.optInt("age")+"岁";
			avatarUrl=patient.optString("logoLink");
		}

		holder.patientName.setText(patientName);
		holder.patientSex.setText(sex);
		holder.patientAge.setText(age);
		// With no patient the URL stays empty, and the empty-photo drawable is passed as the
		// placeholder.
		GlideUtil.loadThumbnail(target, avatarUrl,R.drawable.bg_photo_empty,holder.patientAvatar,true);

		// Status 2 and 4 can be cancelled, but only status 4 (paid) can be marked finished.
		if(status==2||status==4){
			holder.topButton.setText("取消订单");
			holder.topButton.setVisibility(View.VISIBLE);
			holder.topButton.setOnClickListener(cancleClickListener);

			if(status==4){
				holder.bottomSecondButton.setVisibility(View.VISIBLE);
				holder.bottomSecondButton.setText("完成咨询");
				holder.bottomSecondButton.setOnClickListener(doneClickListener);
			}
		}

		holder.topButton.setTag(position);
		holder.bottomSecondButton.setTag(position);

		// The contact button is shown on every row, and a new listener bound to this order
		// replaces the old one each time.
		linkOtherNew("联系患者",holder.bottomFirstButton,orders,identity);

		return convertView;
	}
	

	
	//订单排班
	private View.OnClickListener timeplanClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ClickGuard drops repeated taps. A scheduleTime of 0 opens the planning dialog; any
			// other value asks to cancel the schedule.
			if(ClickGuard.isClickAllowed()){
				final int position=(Integer) v.getTag();
				final JSONObject order=list.get(position);
				
				if(order.optLong("scheduleTime")==0){
					OrdersTimePlanDialog dialog=new OrdersTimePlanDialog(mActivity, new ResultCallback() {
						@Override
						public void onResult(Object... arg0) {
							// The dialog returns the planned time and a note; the request result
							// carries a code, 0 meaning success, and the new scheduleTime.
							String time=(String) arg0[0];
							String note=(String) arg0[1];
							// Sends the order id with the chosen time and note; a result code
							// other than 0 leaves the order and list untouched.
							OrdersApi.scheduleOrder(mActivity, order.optLong("id"), time, note, new ResultCallback() {
								@Override
								public void onResult(Object... arg0) {
									int res=(Integer) arg0[0];
									if(res==0){
										AppUtils.showToast("排班成功");
										try {
											// Stores the scheduleTime returned by the server in
											// the shared order, so the redraw shows the confirmed
											// time and the orange cancel button.
											order.put("scheduleTime", (Long)arg0[1]);
											if(entry==0||entry==1){
												OrdersApi.addToCategory("TimerPlan", order);
												OrdersApi.removeFromCategory("UnTimerPlan", order.optLong("id"));
												if(entry==1){
													delete(position);
												}
											}
											// This override also clears groupMap, so headers are
											// worked out again after a row is removed.
											notifyDataSetChanged();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					});
					dialog.show();
				}else{
					DialogFactory.showOkCancelDialog(mActivity, "取消医生排班？", "取消排班", "关闭", new ResultCallback() {
						
						@Override
						public void onResult(Object... arg0) {
							// Runs only after the confirm button. On success, scheduleTime goes
							// back to 0 and the order moves from TimerPlan back to UnTimerPlan.
							OrdersApi.cancelSchedule(mActivity, order.optLong("id"), new ResultCallback() {
								@Override
								public void onResult(Object... arg0) {
									int res=(Integer) arg0[0];
									if(res==0){
										AppUtils.showToast("已取消排班");
										try {
											order.put("scheduleTime", 0);
											if(entry==0||entry==1){
												OrdersApi.addToCategory("UnTimerPlan", order);
												OrdersApi.removeFromCategory("TimerPlan", order.optLong("id"));
												if(entry==1){
													delete(position);
												}
											}
											notifyDataSetChanged();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					}, null);
				}
			}
		}
	};
	
	//完成订单
	private View.OnClickListener doneClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(ClickGuard.isClickAllowed()){
				final int position=(Integer) v.getTag();
				final JSONObject order=list.get(position);
				
				// After confirmation, requests status 8 with no reason. On success, the order gets
				// status 8 and a finishTime from the device clock, which moves it into the
				// finish-date group.
				DialogFactory.showOkCancelDialog(mActivity, "确认完成该订单!", "确定", "取消", new ResultCallback() {
					
					@Override
					public void onResult(Object... arg0) {
						OrdersApi.updateStatus(mActivity, order.optInt("id"), 8, null,new ResultCallback() {
							@Override
							public void onResult(Object... arg0) {
								int res=(Integer) arg0[0];
								if(res==0){
									try {
										order.put("status", 8);
										order.put("finishTime", System.currentTimeMillis());
										// A finished order leaves Unfinish and both schedule
										// categories.
										if(entry==0||entry==1||entry==4){
											OrdersApi.addToCategory("Finish", order);
											OrdersApi.removeFromCategory("Unfinish", order.optLong("id"));
											
											OrdersApi.removeFromCategory("UnTimerPlan", order.optLong("id"));
											OrdersApi.removeFromCategory("TimerPlan", order.optLong("id"));
											
											if(entry==1){
												delete(position);
											}
										}
										notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				}, null);
			}
		}
	};
	
	//取消订单
	private View.OnClickListener cancleClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(ClickGuard.isClickAllowed()){
				final int position=(Integer) v.getTag();
				final JSONObject order=list.get(position);
				
				// The dialog returns the reason and itself. It is dismissed before the request, so
				// it closes even if the request fails.
				OrdersCancleDialog cancleDialog=new OrdersCancleDialog(mActivity, new ResultCallback() {
					
					@Override
					public void onResult(Object... arg0) {
						Dialog dialog=(Dialog) arg0[1];
						dialog.dismiss();
						String cancleReason=(String) arg0[0];
						// Status -1 with the reason. Only result code 0 updates the counters and
						// the order.
						OrdersApi.updateStatus(mActivity, order.optInt("id"), -1, cancleReason, new ResultCallback() {
							@Override
							public void onResult(Object... arg0) {
								int res=(Integer) arg0[0];
								if(res==0){
									AppUtils.showToast("订单取消成功");
									//更新订单数
									if(identity==2){
										// Keeps the shared order counters in step by lowering the
										// one that matches this identity.
										CalendarConstants.doctorOrderCount--;
									}else{
										CalendarConstants.patientOrderCount--;
									}

									try {
										order.put("status", -1);
										order.put("cancelTime", System.currentTimeMillis());
										// A cancelled order is removed from Unfinish, NonPayment
										// and both schedule categories.
										if(entry==0||entry==1||entry==4){
											OrdersApi.addToCategory("Cancel", order);
											OrdersApi.removeFromCategory("Unfinish", order.optLong("id"));

											OrdersApi.removeFromCategory("NonPayment", order.optLong("id"));
											OrdersApi.removeFromCategory("UnTimerPlan", order.optLong("id"));
											OrdersApi.removeFromCategory("TimerPlan", order.optLong("id"));

											if(entry==1){
												delete(position);
											}
										}
										notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
				});
				cancleDialog.show();
			}
		}
	};
	
	
	/**
	 * Clears groupMap before the rows are drawn again, so header ownership is worked out from the
	 * new data.
	 */
	@Override
	public void notifyDataSetChanged() {
		groupMap.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Builds the contact parameters at tap time. Identity 1 sends the saved phone as fromTel,
	 * identity 2 omits it, and any other identity sends an empty map. The string returned by the
	 * contact dialog is passed to AccountCleaner.openChat.
	 */
	private void linkOtherNew(String linkStr, Button button, final JSONObject order, final int identity) {
		button.setText(linkStr);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ClickGuard.isClickAllowed()){
					Map<String,Object> params=new HashMap<String,Object>();

					if(identity==1){
						params.put("type", identity);
						params.put("fromTel", UserSession.getSavedPhone());
						params.put("toTel", order.optString("patientContact"));
						params.put("userId", order.optInt("patientId"));
					}else if(identity==2){
						params.put("type", identity);
						params.put("toTel", order.optString("patientContact"));
						params.put("userId", order.optInt("patientId"));
					}

					ConsultRequest.showOrderContactDialog(mActivity, params, new ResultCallback() {
						@Override
						public void onResult(Object... arg0) {
							String res=(String) arg0[0];
							AccountCleaner.openChat(mActivity, res);
						}
					});
				}
			}
		});
	}

	/**
	 * New data makes the stored header positions meaningless, so the map is cleared first.
	 */
	@Override
	public void setList(List<JSONObject> list) {
		groupMap.clear();
		super.setList(list);
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setScheduleFlag(int scheduleFlag) {
		this.scheduleFlag = scheduleFlag;
	}

	public void setEditSchedule(boolean editSchedule) {
		this.editSchedule = editSchedule;
	}

	public void setGroupDoctorName(boolean groupDoctorName) {
		this.groupDoctorName = groupDoctorName;
	}

	//---------------------------------ViewHolder---------------------------------------
	class OrdersListViewHolder{
		/**
		 * Child views are looked up once per inflated row and reused on each later bind through
		 * the view tag.
		 */
		TextView groupTv;
		ImageView clinicAvatar;
		TextView serviceName;
		Button topButton;

		View waiterLayout;
		Button timerPlanButton;

		View doctorLayout;
		ImageView doctorAvatar;
		TextView doctorName;
		TextView doctorPosition;
		TextView doctorDepartment;
		TextView doctorHospital;
		TextView doctorClinic;
		TextView doctorProficiency;
		TextView doctorLevel;

		View remarkLayout;
		ImageView remarkCover;
		TextView remarkTitle;
		TextView remarkContent;
		TextView remarkClinic;
		TextView remarkFlag;

		View patientLayout;
		View patientMainLayout;
		ImageView patientAvatar;
		TextView patientName;
		TextView patientSex;
		TextView patientAge;
		TextView submitTime;
		TextView orderCode;
		TextView statusText;
		Button bottomFirstButton;
		Button bottomSecondButton;

		TextView price;
	}
	//---------------------------------ViewHolder---------------------------------------
}
