/*
 * Screen that sends the typed phone entry to the agent endpoint as an "upgradeReq" request and
 * toasts the server's reply text. A submit click checks the length and the network, shows the
 * progress dialog and starts UpgradeSZInfo on a new thread. That thread calls setData, which
 * leaves the raw reply in responseMsg, then parses errcode and errstr into fields and posts
 * SUCCESS or ERROR to mHandler. The handler runs on the UI thread, dismisses the dialog and shows
 * errstr in both cases. The fields tel, responseMsg, errcode and errstr are written before the
 * message is sent.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交升级申请
 *
 */
public class UpgradeSZActivity extends Activity {

	private Context mContext;
	private ImageView upgradesz_img_back;
	private EditText upgradesz_up_tel;
	private Button upgradesz_up_btn;
	private Dialog progressDialog;
	private String responseMsg = "";
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private String errcode = "";
	private String errstr = "";

	/**
	 * Set on the UI thread before the worker starts; setData reads it on the worker thread.
	 */
	String tel = ""; // 电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgradesz);
		mContext = this;
		initViews();
		initEvent();
		initDatas();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		upgradesz_img_back = (ImageView) findViewById(R.id.upgradesz_img_back);
		upgradesz_up_tel = (EditText) findViewById(R.id.upgradesz_up_tel);
		upgradesz_up_btn = (Button) findViewById(R.id.upgradesz_up_btn);

	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		upgradesz_img_back.setOnClickListener(listener);
		upgradesz_up_btn.setOnClickListener(listener);

	}

	private void initDatas() {

	}

	/** 显示Dialog */
	private void showProgressDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message comes from a worker started after showProgressDialog, so
			// progressDialog is set when this runs.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(mContext, errstr);
				break;
			case ERROR:
				ToastUtils.show(mContext, errstr, 1);
				break;
			}
		};
	};

	/**
	 * 按钮监听响应
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upgradesz_img_back:
				finish();
				break;
			case R.id.upgradesz_up_btn:
				tel = upgradesz_up_tel.getText().toString().trim();
				// Only the length after trim is checked, not the characters, so "  13800000000 "
				// passes as 11 characters.
				if (tel.length() != 11) {
					ToastUtils.show(mContext, "电话格式不符合！");
					return;
				}
				upgradeSZ();
				break;


			}

		}
	}

	/**
	 * 提交升级申请
	 */
	private void upgradeSZ() {
		boolean isOpenNetwork = YzwUtils.isOpenNetwork(mContext);
		if (isOpenNetwork) {// 有网络
			showProgressDialog();
			Thread thread = new Thread(new UpgradeSZInfo());
			thread.start();
		} else {
			ToastUtils.show(mContext, "网络未开启！");
		}
	}

	class UpgradeSZInfo implements Runnable {

		public void run() {
			boolean isOut = setData();
			if (isOut == true) {
				// Indexes 1 and 2 of FormatData.getErr give the status code and the message text;
				// only the exact code "success" counts as success.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) { // 操作成功
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}

			} else {
				// Reached when doPost returned null or threw, so there is no server text and a
				// fixed message is shown instead.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}

		}
	}

	/**
	 * Returns true only when doPost returned a non-null reply without throwing. Exceptions are
	 * printed and swallowed. If the JSON put fails, the request is still sent without "tel".
	 */
	public boolean setData() {
		boolean isHttpPost = false;
		JSONObject jsond2 = new JSONObject();
		try {
			jsond2.put("tel", tel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://agent.example/cgi-bin/agent.pl";
		Map<String, String> map = FormatData.createAll(mContext, "upgradeReq",
				jsond2);
		try {
			responseMsg = CustomerHttpClient.doPost(url, map);
			if (responseMsg != null) {
				isHttpPost = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHttpPost;
	}

	

}
