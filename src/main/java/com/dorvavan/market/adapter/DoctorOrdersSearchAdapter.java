/*
 * Draws each order from a search result as a short row with the patient name, the service name,
 * the doctor name or remark title, and the order id. The service and doctor fields start with a
 * comma so they read on from the patient name. When the doctor, remark or service object is
 * missing, a deleted-service notice takes its place.
 */
package com.dorvavan.market.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.market.R;

import org.json.JSONObject;

/**
 * 搜索订单列表适配器
 */
public class DoctorOrdersSearchAdapter extends DorvavanBaseAdapter<JSONObject>{
	private int identity;

	public DoctorOrdersSearchAdapter(Activity activity, Object target) {
		super(activity, target);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrdersSearchViewHolder holder;
		if (convertView==null) {
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.v_orders_search_list_item,null);
			holder=new OrdersSearchViewHolder();
			holder.patientName = (TextView)convertView.findViewById(R.id.patient_name_tv);
			holder.serviceName = (TextView)convertView.findViewById(R.id.service_name_tv);
			holder.doctorName = (TextView)convertView.findViewById(R.id.doctor_name_tv);
			holder.orderCode = (TextView)convertView.findViewById(R.id.orders_code_tv);
			convertView.setTag(holder);
		}else {
			holder = (OrdersSearchViewHolder) convertView.getTag();
		}
		
		JSONObject orders = list.get(position);

		JSONObject patient=orders.optJSONObject("patient");
		JSONObject doctor=orders.optJSONObject("doctor");
		JSONObject remark=orders.optJSONObject("clinicRemark");
		JSONObject service=orders.optJSONObject("clinicService");//服务

		// A doctor takes precedence over a remark, and with neither the row shows the
		// deleted-service notice.
		if(doctor!=null){
			holder.doctorName.setText(","+doctor.optString("name"));
		}else if(remark!=null){
			holder.doctorName.setText(","+remark.optString("title"));
		}else{
			holder.doctorName.setText(",该服务已删除");
		}

		// The patient name is left blank when a search result carries no patient object.
		holder.patientName.setText(patient!=null?patient.optString("name"):"");
		if(service!=null){
			holder.serviceName.setText(","+service.optString("name"));
		}else{
			holder.serviceName.setText(",该服务已删除");
		}
		holder.orderCode.setText("订单号："+orders.optInt("id"));

		return convertView;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	/**
	 * Holds the four text views, found once per inflated row and reused through the view tag.
	 */
	class OrdersSearchViewHolder{
		TextView patientName;
		TextView doctorName;
		TextView serviceName;
		TextView orderCode;
	}
}
