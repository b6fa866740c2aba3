package com.braberio.ehomeagent.activity;

import android.app.Activity;
import android.os.Bundle;

import com.braberio.ehomeagent.MyApplication;

/**
 * 界面基类，不设置内容视图
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}
}
