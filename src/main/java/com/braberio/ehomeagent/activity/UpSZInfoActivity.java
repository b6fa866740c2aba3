/*
 * Shared base for BlankActivity and WoShopActivity. A subclass builds a JSON body and calls
 * upSZInfo, which checks the network, shows a progress dialog and posts the body on a new thread.
 * That thread sets errstr from the reply, or to a fixed message when there is no reply. It then
 * signals mHandler on the main thread, which dismisses the dialog and shows the toast.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import org.json.JSONObject;

/**
 * A screen that saves the agent's own data with upSZInfo (小店信息, 绑定收款账号): a progress
 * dialog while it is sent, then the server's errstr as a toast; on success the screen closes.
 */
public abstract class UpSZInfoActivity extends BaseActivity {

	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private Dialog progressDialog;
	/**
	 * Written by the worker before it sends a message and read by mHandler afterwards. Each upload
	 * overwrites it.
	 */
	private String errstr = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes; messages only come from a thread started after
			// showProgressDialog.
			progressDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(UpSZInfoActivity.this, errstr);
				// Finished through the application's list, so the screen is also removed from that
				// list.
				MyApplication.getInstance().finishActivity(UpSZInfoActivity.this);
				break;
			case ERROR:
				ToastUtils.show(UpSZInfoActivity.this, errstr, 1);
				break;
			}
		}
	};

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

	/** Posts the fields as upSZInfo on a worker thread. */
	protected void upSZInfo(final JSONObject jsonBody) {
		// Returns before the dialog and the thread, so nothing is sent and the screen stays open.
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(this, "网络未开启！");
			return;
		}
		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responseMsg = null;
				try {
					responseMsg = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl",
							FormatData.createAll(UpSZInfoActivity.this, "upSZInfo", jsonBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null reply, including one left null because doPost threw, is reported with the
				// fixed message.
				if (responseMsg != null) {
					errstr = FormatData.getErr(responseMsg, 2);
					// Only the exact string "success" in the first error field counts as success.
					// The second field is shown as the toast text either way.
					if ("success".equals(FormatData.getErr(responseMsg, 1))) {
						mHandler.sendEmptyMessage(SUCCESS);
					} else {
						mHandler.sendEmptyMessage(ERROR);
					}
				} else {
					errstr = "网速不给力呀，请重新打开！";
					mHandler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}
}
