/*
 * Lists the orders linked to one patient, service and clinic, using a single fragment under a
 * fixed title. onCreate reads mode, editSchedule and the three ids from the launch intent and
 * passes them to a RelatedOrdersFragment before adding it. Missing ids arrive as -1 and a missing
 * mode as 0. The search screen passes a patient and a service but no clinicId, so the clinic id is
 * -1 in that flow.
 */
package com.dorvavan.market.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.fragment.orders.OrdersListFragment;

import unnamed.ClickGuard;

/**
 * 相关订单列表
 * */
public class DoctorOrdersRelatedActivity extends DorvaVanBaseActivity {
	private OrdersListFragment mFragment;
	private int mode;
	private boolean editSchedule = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_title_empty);
		((TextView) findViewById(R.id.title_tv)).setText("相关订单");
		
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		editSchedule = intent.getBooleanExtra("editSchedule", false);
		int patientId = intent.getIntExtra("patientId", -1);
		int serviceId = intent.getIntExtra("serviceId", -1);
		int clinicId = intent.getIntExtra("clinicId", -1);
		
		// The fragment is set up before add() and commit(), so its ids are already set by the time
		// it is attached.
		mFragment = new RelatedOrdersFragment(mode, editSchedule);
		mFragment.setPatientId(patientId);
		mFragment.setServiceId(serviceId);
		mFragment.setClinicId(clinicId);
		getSupportFragmentManager().beginTransaction().add(R.id.v_empty_layout_rl, mFragment).commit();
		
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ClickGuard.isClickAllowed()) {
					return;
				}
				DoctorOrdersRelatedActivity.this.finish();
			}
		});
	}

	/**
	 * Null statuses and adapter entry 2 set this fragment up for related orders instead of the
	 * usual status-filtered lists. (A fragment the support library adds must be a public static
	 * class.)
	 */
	public static class RelatedOrdersFragment extends OrdersListFragment {
		/**
		 * The framework calls this no-argument constructor when it rebuilds the fragment; it
		 * delegates with mode 0 and editSchedule false.
		 */
		public RelatedOrdersFragment() {
			this(0, false);
		}

		public RelatedOrdersFragment(int mode, boolean editSchedule) {
			super(mode, editSchedule);
		}

		@Override
		protected String[] getStatus() {
			return null;
		}
		
		@Override
		protected int getAdapterEntry() {
			return 2;
		}
	}
}
