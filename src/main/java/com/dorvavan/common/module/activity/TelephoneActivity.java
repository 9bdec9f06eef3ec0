/*
 * Bottom-sheet style screen that offers to dial a phone number passed in the intent. The button
 * captions can be replaced through the "left" and "right" extras. Dialing, cancelling or tapping
 * the dimmed background all close the screen with the bottom-out animation.
 */
package com.dorvavan.common.module.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.AppResourceIds.Anim;
import unnamed.AppResourceIds.Id;
import unnamed.AppResourceIds.Layout;

public class TelephoneActivity extends UeGPBaseActivity implements View.OnClickListener {
	RelativeLayout main_rl;
	LinearLayout tel_ll;
	
	Button tel_btn, cancel_btn;
	TextView left_tv, right_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.act_telephone);
		// Fills the screen both ways, so a tap outside the sheet lands on main_rl and closes it.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		initControls();
	}

	private void initControls() {
		main_rl = (RelativeLayout) findViewById(Id.main_rl);
		main_rl.setOnClickListener(this);
		tel_ll = (LinearLayout) findViewById(Id.tel_ll);
		// This listener takes taps on the sheet itself, and onClick ignores its id, so those taps
		// do not fall through to main_rl and close the screen.
		tel_ll.setOnClickListener(this);
		
		main_rl = (RelativeLayout) findViewById(Id.main_rl);
		main_rl.setOnClickListener(this);
		
		tel_btn = (Button) findViewById(Id.tel_btn);
		tel_btn.setOnClickListener(this);
		cancel_btn = (Button) findViewById(Id.cancel_btn);
		cancel_btn.setOnClickListener(this);
		
		left_tv = (TextView)findViewById(Id.left_tv);
		// Without the extras, the captions from the layout stay.
		if(getIntent().hasExtra("left"))
		{
			left_tv.setText(getIntent().getStringExtra("left"));
		}
		right_tv = (TextView)findViewById(Id.right_tv);
		if(getIntent().hasExtra("right"))
		{
			right_tv.setText(getIntent().getStringExtra("right"));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Id.main_rl || id == Id.cancel_btn) {
			finish();
			// Called after finish so the exit uses the slide-down animation with no enter
			// animation.
			overridePendingTransition(0, Anim.dialog_bottom_out);
		} else if (id == Id.tel_btn) {
			String number = getIntent().getStringExtra("number");
		    // ACTION_DIAL opens the dialer with the number filled in; the user still has to place
		    // the call.
		    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		    
		    startActivity(callIntent);
		    
		    finish();
		    overridePendingTransition(0, Anim.dialog_bottom_out);
		}
	}

	
}
