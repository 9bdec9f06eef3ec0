/*
 * Hosts a ContactsFragment built with the intent's "mode" extra, default 0, inside the empty
 * layout's container and forwards activity results to it.
 */
package com.dorvavan.market.activity.record;

import android.content.Intent;
import android.os.Bundle;

import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.fragment.ContactsFragment;

public class RecordContactsActivity extends DorvaVanBaseActivity {

    private int mode;

    private ContactsFragment contactsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_empty);

        Intent intent = getIntent();
        this.mode = intent.getIntExtra("mode", 0);
        contactsFragment = new ContactsFragment(mode);
        getSupportFragmentManager().beginTransaction().add(R.id.v_empty_layout_rl, contactsFragment).commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment directly, and super is not called.
        if (contactsFragment != null) {
            contactsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
