/*
 * Shows the installed app version and wires the back button and three text links. Each link opens
 * ProtocolViewActivity, passing a URL, a page title and a full flag as extras, and taps are
 * handled only when ClickGuard allows them.
 */
package com.dorvavan.market.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvavan.common.module.activity.ProtocolViewActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;

/**
 * 关于我们
 */
public class AboutUsActivity extends DorvaVanBaseActivity {
    
    /**
     * Every view listed here shares clickListener, so a new id also needs a matching case in
     * onClick or its taps do nothing.
     */
    private int[] ids = {R.id.back_iv, R.id.ab_grade_url_tv, R.id.ab_website_url_tv, R.id.ab_server_protocol_tv};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_abount);
        
        initControls();
        
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    private void initControls() {
        ((TextView) findViewById(R.id.ab_app_version_tv)).setText("版本: " + AppUtils.getAppVersion());
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Taps are ignored whenever ClickGuard.isClickAllowed() returns false, so such a tap
            // neither finishes nor launches anything.
            if (ClickGuard.isClickAllowed()) {
                switch (v.getId()) {
                case R.id.back_iv:	AboutUsActivity.this.finish();	break;
                case R.id.ab_grade_url_tv:
                    // The grade link reads ChatOrderLauncher.gradeUrl at tap time, so it uses
                    // whatever that static field holds at that moment.
                    Intent intent = new Intent(AboutUsActivity.this, ProtocolViewActivity.class);
                    intent.putExtra("http_url", ChatOrderLauncher.gradeUrl);
                    intent.putExtra("title", "康诊通");
                    intent.putExtra("full", true);
                    startActivity(intent);
                    break;
                case R.id.ab_website_url_tv:
                    Intent intent1 = new Intent(AboutUsActivity.this, ProtocolViewActivity.class);
                    // Unlike the other two links, the website address is a fixed string.
                    intent1.putExtra("http_url", "http://www.clinic.example");
                    intent1.putExtra("title", "康诊通");
                    intent1.putExtra("full", true);
                    startActivity(intent1);
                    break;
                case R.id.ab_server_protocol_tv:
                    Intent intent2 = new Intent(AboutUsActivity.this, ProtocolViewActivity.class);
                    // The service protocol link takes its URL from AppConfig.serviceProtocol and
                    // uses its own page title.
                    intent2.putExtra("http_url", AppConfig.serviceProtocol);
                    intent2.putExtra("title", "康诊通服务协议");
                    intent2.putExtra("full", true);
                    startActivity(intent2);
                    break;
                }

            }
        }
    };

}
