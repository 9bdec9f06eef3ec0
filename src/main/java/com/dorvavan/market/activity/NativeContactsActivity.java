/*
 * Contacts screen with no behavior of its own: onCreate only defers to the base class and loadData
 * is empty.
 */
package com.dorvavan.market.activity;

import android.os.Bundle;

/**
 * 原生的联系人信息界面
 */
public class NativeContactsActivity extends DorvaVanBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void loadData(boolean showDialog) {

    }

}
