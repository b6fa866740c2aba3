package com.braberio.ehomeagent.activity;

import android.app.Activity;

/**
 * 界面基类，不设置内容视图；MyApplication的生命周期回调把它放入Activity栈
 */
public class BaseActivity extends Activity {
}
