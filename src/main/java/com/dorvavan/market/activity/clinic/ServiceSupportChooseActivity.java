/*
 * Lets the user pick doctors and remarks for one clinic on two tabs, each backed by a list
 * fragment in the same container, with one shown at a time. The clinic id, an optional remark list
 * and a doctor list come from the launching intent. The doctor fragment is added in onCreate, and
 * the remark fragment is created only on the first switch to its tab. newFragment tracks the
 * visible fragment, so a tab tap hides it, shows or adds the other, and restyles the tabs through
 * conditionControl. Save returns the checked lists with result code 6.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvavan.common.fragment.BaseFragment;
import com.dorvavan.common.module.entity.Doctor;
import com.dorvavan.common.module.entity.Remark;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.fragment.ClinicDoctorListFragment;
import com.dorvavan.market.fragment.ClinicRemarkListFragment;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ClickGuard;

public class ServiceSupportChooseActivity extends DorvaVanBaseActivity
{
    /**选中的Fragment*/
    private BaseFragment newFragment;
    
    private ClinicDoctorListFragment doctorListFragment;
    private ClinicRemarkListFragment remarkListFragment;
    
    /**
     * Tab layouts in order, index 0 being doctors; each must hold a TextView at child 0 and an
     * indicator view at child 1 for conditionControl.
     */
    private int[] ids = {R.id.sc_doctor_layout_ll, R.id.sc_remark_layout_ll};
    
    /**
     * Stays -1 when the intent carries no clinicId.
     */
    private int clinicId = -1;
    /**
     * The empty default is kept when the intent has no "remark" extra.
     */
    private ArrayList<Remark> remarks = new ArrayList<Remark>();
    private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_support_choose);
        Intent intent = getIntent();
        clinicId = intent.getIntExtra("clinicId", -1);
        if (intent.hasExtra("remark"))
        {
            remarks = intent.getParcelableArrayListExtra("remark");
        }
        // Unlike remarks, this read has no presence check, so doctors is null when the "doctor"
        // extra is absent and is passed to the fragment that way.
        doctors = intent.getParcelableArrayListExtra("doctor");
        doctorListFragment = new ClinicDoctorListFragment(clinicId, doctors);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.sc_main_layout_rl, doctorListFragment);
        transaction.commit();
        // Recording the doctor fragment as visible lets the first switch to remarks hide it.
        newFragment = doctorListFragment;
        init();
    }
    
    private void init()
    {
        findViewById(R.id.back_iv).setOnClickListener(clickListener);
        findViewById(R.id.sc_save_dcbtn).setOnClickListener(clickListener);
        findViewById(R.id.sc_doctor_layout_ll).setOnClickListener(clickListener);
        findViewById(R.id.sc_remark_layout_ll).setOnClickListener(clickListener);
        // Highlights the doctor tab to match the fragment added in onCreate.
        conditionControl(ids[0]);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (ClickGuard.isClickAllowed())
            {
                // Set only when a tab actually switches, so tab styling is redone only then; back
                // and save leave it false.
                boolean change = false;
                Intent intent;
                int id = v.getId();
                switch (id)
                {
                    case R.id.sc_doctor_layout_ll:
                        if (!(newFragment instanceof ClinicDoctorListFragment))
                        {
                            change = true;
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // onCreate already creates this fragment, so the add branch is reached
                            // only if the field is null here.
                            if (null == doctorListFragment)
                            {
                                doctorListFragment = new ClinicDoctorListFragment(clinicId, doctors);
                                
                                transaction.add(R.id.sc_main_layout_rl, doctorListFragment);
                            }
                            else
                            {
                                transaction.show(doctorListFragment);
                            }
                            // Hiding the old fragment in the same transaction commits the hide and
                            // the show as one change.
                            transaction.hide(newFragment).commit();
                            newFragment = doctorListFragment;
                        }
                        break;
                    case R.id.sc_remark_layout_ll:
                        if (!(newFragment instanceof ClinicRemarkListFragment))
                        {
                            change = true;
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // The remark fragment is created lazily on the first visit to its tab
                            // and receives the remarks from the intent.
                            if (null == remarkListFragment)
                            {
                                remarkListFragment = new ClinicRemarkListFragment(clinicId, remarks);
                                transaction.add(R.id.sc_main_layout_rl, remarkListFragment);
                            }
                            else
                            {
                                transaction.show(remarkListFragment);
                            }
                            transaction.hide(newFragment).commit();
                            newFragment = remarkListFragment;
                        }
                        break;
                    case R.id.back_iv:
                        finish();
                        break;
                    case R.id.sc_save_dcbtn:
                        intent = new Intent();
                        // A fragment that was never created returns the list received from the
                        // intent unchanged; for example, if the remark tab was never opened, the
                        // original remarks go back as they came.
                        intent.putExtra("doctor", doctorListFragment == null ? doctors : doctorListFragment.getCheckList());
                        intent.putExtra("remark", remarkListFragment == null ? remarks : remarkListFragment.getCheckList());
                        // The extras reuse the "doctor" and "remark" keys that onCreate read.
                        setResult(6, intent);
                        finish();
                        break;
                    default:
                        break;
                }
                if (change)
                {
                    conditionControl(id);
                }
            }
        }
    };
    
    /**
     * For each tab, the one whose id matches gets a transparent background, teal text and a
     * visible indicator, and every other tab gets the button background, grey text and a hidden
     * indicator. For example, with the remark id, i=0 is styled as unselected and i=1 as selected.
     */
    private void conditionControl(int id)
    {
        for (int i = 0; i < ids.length; i++)
        {
            int vi = View.GONE;
            int bg = R.drawable.btn_backgrund;
            int color = R.color._a8a8a8;
            if (id == ids[i])
            {
                vi = View.VISIBLE;
                bg = R.color.transparent;
                color = R.color._0ec5ba;
            }
            
            LinearLayout ll = (LinearLayout) findViewById(ids[i]);
            ll.setBackgroundResource(bg);
            ((TextView) ll.getChildAt(0)).setTextColor(AppUtils.getColor(color));
            ll.getChildAt(1).setVisibility(vi);
        }
    }
}
