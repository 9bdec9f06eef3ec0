/*
 * Shows an income summary for the clinic or doctor whose ids arrive as intent extras: a today
 * figure, four square tiles for unfinished orders, last week, this month and all time, and a strip
 * of per-day rows. onCreate first wires up the views in init and then calls loadData, whose
 * callback fills every view from one response. Each tile's tag, and the strip's tag, holds its
 * order count. The shared click listener reads that tag and opens UebabyDetailActivity only when
 * the count is positive, so nothing opens before the data arrives or when a period has no orders.
 */
package com.dorvavan.market.activity.uebaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

/**
 * 收入概览
 */

public class UebabyActivity extends DorvaVanBaseActivity {

	/**
	 * Missing extras leave the ids at -1; they are sent unchanged to the request and passed on to
	 * the detail screen.
	 */
	private int clinicId;
	private int doctorId;
	private TextView todayTv;
	private LinearLayout incomeLl;
	// 未完成 ，上周 ，本月 ，所有
	private int[] ints = {R.id.undo_ll, R.id.week_ll,R.id.month_ll,R.id.all_ll};
	private boolean isClinic = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_uebaby);
		init();
		loadData(true);
	}

	private void init() {
		incomeLl = (LinearLayout) findViewById(R.id.income_ll);
		clinicId = getIntent().getIntExtra("clinicId", -1);
		doctorId = getIntent().getIntExtra("doctorId", -1);
		isClinic = getIntent().getBooleanExtra("isClinic", false);
		todayTv = (TextView) findViewById(R.id.today_tv);
		// Screen width less 20 dp of margin and one pixel, halved so two tiles fit per row; the
		// cast applies before the integer division, e.g. 1080 px at density 3 gives (int)(1080 -
		// 60 - 1) / 2 = 1019 / 2 = 509.
		int width = (int) (DorvavanApp.dm.widthPixels - 20 * DorvavanApp.dm.density - 1)/2;
		for (int i = 0; i < ints.length; i++) {
			// Setting both sides to the same value makes each tile square; this runs in onCreate,
			// before the first layout pass, so that pass uses the new size.
			findViewById(ints[i]).getLayoutParams().height = width;
			findViewById(ints[i]).getLayoutParams().width = width;
		}
		for (int i = 0; i < ints.length; i++) 
			findViewById(ints[i]).setOnClickListener(clickListener);
		// The per-day strip is clickable too and opens the seven-day detail; its tag is set from
		// j7Count.
		findViewById(R.id.income_ll).setOnClickListener(clickListener);
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickGuard.isClickAllowed()){
					finish();
				}	
			}
		});
	}
	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ClickGuard.isClickAllowed()) {
				int id = v.getId();
				Intent intent = new Intent(UebabyActivity.this, UebabyDetailActivity.class);
				// 数据未加载时没有订单数
				Object tag = v.getTag();
				// Before loadData succeeds, no tag is set, so size is 0 and the tap is ignored.
				int size = tag == null ? 0 : (Integer) tag;
			  
				// Unfinished orders use status 4 and every other view uses 8. findType is pw, m or
				// j7, and it is not set for the all-time tile. flag is set to true only for last
				// week and the seven-day strip.
				if (id == R.id.undo_ll) {
					intent.putExtra("status", 4);
					intent.putExtra("title", "未完成");
				} else if (id == R.id.week_ll) {
					intent.putExtra("findType", "pw");
					intent.putExtra("status", 8);
					intent.putExtra("title", "上周");
					intent.putExtra("flag", true);
				} else if (id == R.id.month_ll) {
					intent.putExtra("status", 8);
					intent.putExtra("findType", "m");
					intent.putExtra("title", "本月");
				} else if (id == R.id.all_ll) {
					intent.putExtra("status", 8);
					intent.putExtra("title", "所有");
				} else if (id == R.id.income_ll) {
					intent.putExtra("status", 8);
					intent.putExtra("findType", "j7");
					intent.putExtra("title", "最近七日");
					intent.putExtra("flag", true);
				}
				intent.putExtra("clinicId", clinicId);
				intent.putExtra("doctorId",doctorId);
				intent.putExtra("isClinic",isClinic);
				
				// The extras are built before this check, but the screen only opens when the
				// tapped view's count is above zero.
				if (size>0)
					startActivity(intent);
			}
		}
	};

	

	
	/**
	 * Adds one row per report entry to incomeLl, after any rows already in it. A time with three
	 * or more dash-separated parts shows only its second and third parts joined by a dash; any
	 * other time shows unchanged.
	 */
	private void initHSV(JSONArray reportList) {
		for (int i = 0; i < reportList.length(); i++) {
			try {
				JSONObject incomeItem = reportList.getJSONObject(i);
				String time = incomeItem.optString("time");
				View view = LayoutInflater.from(this).inflate(R.layout.v_uebaby_income_item, null);
				TextView dateTv = (TextView) view.findViewById(R.id.date_tv);
				dateTv.setText((time.split("-").length > 2) ? (time.split("-")[1] + "-" + time.split("-")[2]) : time);
				int income = incomeItem.optInt("income");
				TextView incomeTv = (TextView) view.findViewById(R.id.value_tv);
				incomeTv.setText(income+"");
				incomeLl.addView(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void loadData(boolean refrush) {
        loading.showLoading(this);
		ApiRequests.findIncome(UebabyActivity.this,clinicId,doctorId,new LoginCallback(this){

			@Override
			public void onSuccess(Response response, JSONObject resultJson) {
				super.onSuccess(response, resultJson);
				int resCode = resultJson.optInt("resCode");
				if(resCode == 0){
				    //今日收入
					int dayIncome = resultJson.optInt("dayIncome");
					// Amounts are integers shown with ".00" appended, e.g. 150 becomes "150.00";
					// zero shows the no-income text.
					todayTv.setText(dayIncome==0?"暂无收入":dayIncome+".00");
					
					int notFinishIncome = resultJson.optInt("notFinishIncome");
					int notFinishCount = resultJson.optInt("notFinishCount");
					LinearLayout linearLayout = (LinearLayout) findViewById(ints[0]);
					String count = "订单："+notFinishCount;
					String income = notFinishIncome>0?notFinishIncome+".00":"0.00";
					// With no unfinished orders, child 0 shows a centred all-done message in the
					// accent colour and children 1 and 2 are hidden. The code assumes the tile's
					// first three children are TextViews.
					if(notFinishCount==0){
						income = "订单已\n全部完成";
						((TextView)linearLayout.getChildAt(0)).setGravity(Gravity.CENTER);
						((TextView)linearLayout.getChildAt(0)).setTextColor(AppUtils.getColor(R.color._0ec5ba));
						((TextView)linearLayout.getChildAt(1)).setVisibility(View.GONE);
						((TextView)linearLayout.getChildAt(2)).setVisibility(View.GONE);
					}
					((TextView)linearLayout.getChildAt(0)).setText(income);
					((TextView)linearLayout.getChildAt(2)).setText(count);
					
					// The click listener reads this tag to decide whether the tile can open the
					// detail screen.
					linearLayout.setTag(notFinishCount);
					
					//上周收入
					int prevWeekIncome = resultJson.optInt("prevWeekIncome");
					// For each period, a nonzero income shows as "N.00", zero income with zero
					// orders shows the no-income text, and zero income with some orders shows
					// "0.00".
					int prevWeekCount = resultJson.optInt("prevWeekCount");
					LinearLayout weekLl = (LinearLayout) findViewById(ints[1]);
					((TextView)weekLl.getChildAt(0)).setText(prevWeekIncome==0?(prevWeekCount==0?"暂无收入":"0.00"):prevWeekIncome+".00");
					((TextView)weekLl.getChildAt(2)).setText("订单："+prevWeekCount);
					
					weekLl.setTag(prevWeekCount);
					//本月收入
					int monthIncome = resultJson.optInt("monthIncome");
					int monthCount = resultJson.optInt("monthCount");
					LinearLayout monthLl = (LinearLayout) findViewById(ints[2]);
					((TextView)monthLl.getChildAt(0)).setText(monthIncome==0?(monthCount==0?"暂无收入":"0.00"):monthIncome+".00");
					((TextView)monthLl.getChildAt(2)).setText("订单："+monthCount);
					
					monthLl.setTag(monthCount);
					
					//总收入
					int totalIncome = resultJson.optInt("totalIncome");
					int totalCount = resultJson.optInt("totalCount");
					LinearLayout allLl = (LinearLayout) findViewById(ints[3]);
					((TextView)allLl.getChildAt(0)).setText(totalIncome==0?(totalCount==0?"暂无收入":"0.00"):totalIncome+".00");
					((TextView)allLl.getChildAt(2)).setText("订单："+totalCount);
					
					allLl.setTag(totalCount);
					
					// reportList is optional, and the strip stays as it is when it is absent.
					JSONArray orderArr = resultJson.optJSONArray("reportList");
					if (orderArr != null) {
						initHSV(orderArr);
					}
					
					incomeLl.setTag(resultJson.optInt("j7Count"));
				}else{
					// Any nonzero resCode, together with the server's message, is passed to the
					// base class's handleStatus.
					String resMsg = resultJson.optString("resMsg");
					handleStatus(resCode,resMsg);
				}				
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The spinner is dismissed after both success and failure.
				if (loading != null)
				   loading.dismiss();
			}
        });
		
	}
	

}
