/*
 * Shows the qcode_layout screen with a back image, which closes the screen by passing this
 * activity to MyApplication.getInstance().finishActivity.
 */
package com.braberio.ehomeagent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;

/**
 * 展示二维码活动类
 * 功能：
 *   1.展示用户二维码
 */
public class QCodeActivity extends BaseActivity {
	private ImageView qcode_img_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qcode_layout);
		initViews();
		initEvent();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		qcode_img_back = (ImageView) findViewById(R.id.qcode_img_back);
	}

	/**
	 * 控件事件注册
	 */
	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		qcode_img_back.setOnClickListener(listener);
	}

	/**
	 * 按键监听事件
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.qcode_img_back :
					// The close goes through the application object with this activity instead of
					// calling finish directly.
					MyApplication.getInstance().finishActivity(QCodeActivity.this);
					break;
				default:
					break;
			}
		}
	}

}
