/*
 * Lists income details in one of two modes, chosen from intent extras. In clinic mode, when
 * isClinic is true and neither doctorId nor remarkId is positive, one request returns summary rows
 * per doctor and per remark. Tapping such a row opens another instance of this activity for that
 * doctor or remark. Otherwise a paged order list is loaded for the doctor or remark, and tapping a
 * row opens the order detail. Both modes draw a chart in the list header from reportList, and
 * statusList carries the single status taken from the extras into every request.
 */
package com.dorvavan.market.activity.uebaby;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.adapter.UebabyDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.IncomeChartHelper;
import unnamed.LoginCallback;

/**
 * 收入详情
 */

public class UebabyDetailActivity extends PullViewBaseActivity {

    private UebabyDetailAdapter mAdapter;

    
    private View headView;
    private int clinicId;
    private int doctorId;
    /**
     * Defaults to -1 when the extra is absent; together with doctorId it decides the mode.
     */
    private int remarkId;
    //上周:pw,本月：m，所有:空""，查询七天j7
    private String findType ="";
    private String title = "最近七日";
    private int status = 4;
    /**
     * Filled once in initDone with the status as a string, then sent with every request.
     */
    private ArrayList<String> statusList = new ArrayList<String>();
    
    private boolean isClinic = false;
    //true是展示七日图表
    private boolean flag = false;
    
    private IncomeChartHelper mChartUtil = new IncomeChartHelper();

	@Override
	protected boolean singleStack() {
		return false;
	}

	@Override
	protected int getViewResource() {
		return R.layout.act_common_title_listview;
	}

	@Override
	protected int getPullViewId() {
		return R.id.common_list_plv;
	}

	@Override
	protected void initDone() {
		empty = (TextView) findViewById(R.id.empty_tv);
		clinicId = getIntent().getIntExtra("clinicId", -1);
		doctorId = getIntent().getIntExtra("doctorId", -1);
		remarkId = getIntent().getIntExtra("remarkId", -1);
		// getStringExtra returns null when the extra is absent, as from the all-time tile, so the
		// "" initializer does not survive that case.
		findType = getIntent().getStringExtra("findType");
		status = getIntent().getIntExtra("status", 4);
		title = getIntent().getStringExtra("title");
		flag = getIntent().getBooleanExtra("flag", false);
		isClinic = getIntent().getBooleanExtra("isClinic", false);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(title+"收入");
		statusList.add(status+"");
	
		
		mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e5e5e5)));
		mListView.setDividerHeight(1);	
        headView = getLayoutInflater().inflate(R.layout.v_uebaby_chart, null);
        // The chart header and the spacer footer are added as non-selectable views.
        mListView.addHeaderView(headView,null,false);
        mListView.addFooterView(AppUtils.createSpacer(this),null,false);
        
        mAdapter = new UebabyDetailAdapter(this, this);
        mListView.setAdapter(mAdapter);
        
        // The same clinic-mode test appears in the click handler and in loadData, so these three
        // places must stay in agreement.
        mAdapter.setClinic(isClinic && doctorId<1 && remarkId<1);
        mAdapter.setOrdersStatus(status);
        mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				JSONObject obj = mAdapter.getItem(position);
				if (isClinic && doctorId<1&&remarkId<1) {
					// A doctor or remark row with zero orders only shows a toast.
					if(obj.optInt("count")==0){
						AppUtils.showToast("暂无相关订单!");
					}else{
						Intent intent = new Intent(UebabyDetailActivity.this, UebabyDetailActivity.class);
						// Rows with a clinicDoctor object pass its doctorId; other rows pass
						// doctorId -1 and their remarkId. The new instance takes the per-doctor
						// branch of loadData as long as that id is positive.
						if(obj.has("clinicDoctor")){
							intent.putExtra("doctorId",obj.optJSONObject("clinicDoctor").optInt("doctorId"));
						}else{
							intent.putExtra("doctorId",-1);
						}
						if(!obj.has("clinicDoctor")){
							intent.putExtra("remarkId",obj.optInt("remarkId"));
						}
						intent.putExtra("status", status);	
						intent.putExtra("findType", findType);
						intent.putExtra("title", title);
						intent.putExtra("isClinic", isClinic);
						intent.putExtra("clinicId", clinicId);
						startActivity(intent);
					}
				} else {
					//跳到订单详情
					Intent intent = new Intent(UebabyDetailActivity.this, DoctorOrdersDetailActivity.class);
					intent.putExtra("orderid",obj.optLong("id"));
					// mode is 0 when opened from a clinic and 1 otherwise.
					intent.putExtra("mode",isClinic?0:1);
					startActivity(intent);
					
				}
				
			}
		});
        
        // Called only after the adapter is attached, because the callbacks write into mAdapter and
        // headView.
        loadData(true);
        
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ClickGuard.isClickAllowed()){
					finish();
				}	
			}
		});
        
	}


	@Override
	protected void loadData(final boolean refresh) {
		// The spinner shows only for a full reload, not for scroll-triggered page loads.
		if(refresh){
			loading.showLoading(this);
		}
		// Clinic mode has no paging, so each response replaces the whole list.
		if(isClinic&&doctorId<1&&remarkId<1){
        	//查詢收入
        	ApiRequests.findIncomeByClinic(UebabyDetailActivity.this, clinicId, findType, statusList, new LoginCallback(this) {
				
				@Override
				public void onSuccess(Response response, JSONObject resultJson) {
					super.onSuccess(response, resultJson);
					int resCode = resultJson.optInt("resCode");
					if(resCode == 0){
						int totalIncome = resultJson.optInt("totalIncome");
						JSONArray doctorList = resultJson.optJSONArray("doctorReportList");
						JSONArray remarkList = resultJson.optJSONArray("remarkReportList");
						JSONArray reportList = resultJson.optJSONArray("reportList");
						if(reportList!=null&&reportList.length()>0){
							mChartUtil.showIncomeChart(headView, reportList, title, flag);
						}
						// Doctor rows come first, then remark rows; a null array contributes
						// nothing.
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						if(doctorList!=null){
							for (int i = 0; i < doctorList.length(); i++) {
								list.add(doctorList.optJSONObject(i));
							}
						}
						if(remarkList!=null){
							for (int i = 0; i < remarkList.length(); i++) {
								list.add(remarkList.optJSONObject(i));
							}
						}
						mAdapter.setList(list);
						mAdapter.setTotalIncome(totalIncome);
						mAdapter.setTitle(title);
					}else{
						String resMsg = resultJson.optString("resMsg");
						handleStatus(resCode,resMsg);
					}				
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if(loading!=null){
						 loading.dismiss();
					}
					onRefreshComplete();
				}			
			});
        }else if (doctorId>0||remarkId>0){
        	if (refresh) {
    			// A refresh restarts at page 1; a scroll load asks for the next page, e.g. 2 then
    			// 3.
    			pageNumber = 1;
    		}else {
    			pageNumber ++;
    		}
        	
        	//医生（备注）收入
        	ApiRequests.findIncomeByDoctor(UebabyDetailActivity.this, doctorId,remarkId, clinicId, findType, statusList, pageNumber, new LoginCallback(this) {
				
				@Override
				public void onSuccess(Response response, JSONObject resultJson) {
					super.onSuccess(response, resultJson);
					
					int resCode = resultJson.optInt("resCode");
					if(resCode == 0){
						// Scroll loading stays on while pages remain, e.g. page 2 of 3 enables it
						// and page 3 of 3 disables it.
						if (pageNumber < resultJson.optInt("pgTotalPageNum")) {
							mPullToRefreshListView.setScrollLoadEnabled(true);
						}else {
							mPullToRefreshListView.setScrollLoadEnabled(false);
						}
						JSONArray orderlist = resultJson.optJSONArray("orderReportList");
						// The total, title, chart and report map come from the first page only;
						// later pages just append orders.
						if(refresh){
							int totalIncome = resultJson.optInt("totalIncome");
							mAdapter.setTotalIncome(totalIncome);
							mAdapter.setTitle(title);
							JSONArray reportList = resultJson.optJSONArray("reportList");
							if(reportList!=null&&reportList.length()>0){
								mChartUtil.showIncomeChart(headView, reportList, title, flag);
								// Maps each report time to its income for the adapter; if a time
								// repeats, the last entry wins.
								HashMap<String, Integer> reportMap = new HashMap<String, Integer>();
								for (int i = 0; i < reportList.length(); i++) {
									JSONObject reportItem = reportList.optJSONObject(i);
									reportMap.put(reportItem.optString("time"), reportItem.optInt("income"));
								}
								mAdapter.setReportMap(reportMap);
							}
						}
						
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						if(orderlist!=null){
							for (int i = 0; i < orderlist.length(); i++) {
								list.add(orderlist.optJSONObject(i));
							}
						}
						
						// A refresh replaces the adapter's rows, while a next-page load appends to
						// them.
						if(refresh){
							mAdapter.setList(list);
						}else{						
						    mAdapter.addAll(list);
						}
					}else{
						String resMsg = resultJson.optString("resMsg");
						handleStatus(resCode,resMsg);
					}				
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if(loading!=null){
						 loading.dismiss();
					}
					// Ends the pull-to-refresh or load-more state whether or not the request
					// succeeded.
					onRefreshComplete();
				}			
			});
        }
	
	}

}
