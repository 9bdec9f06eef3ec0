package com.dorvavan.market.activity;

import com.dorvavan.common.module.activity.UeGPBaseActivity;

/**
 * 继承的基类
 */
public class DorvaVanBaseActivity extends UeGPBaseActivity {



}
