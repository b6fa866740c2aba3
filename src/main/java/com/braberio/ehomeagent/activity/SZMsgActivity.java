/*
 * Lets the user type a message and post it to a remote endpoint as a "sendMsgToChildSZ" request,
 * then reports the result. Tapping send trims the text, checks that it is non-empty and that the
 * network is open, shows a progress dialog and runs SendMSG on a new thread. That worker calls
 * setData, reads the error code and text from the response and signals mHandler. The handler, on
 * the main thread, dismisses the dialog, toasts the text and closes the screen only on success.
 * The fields context, responseMsg, errcode and errstr carry data between the two threads.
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

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送给手镯界面
 */
@SuppressWarnings("deprecation")
public class SZMsgActivity extends Activity {

	private Context mContext;

	// Handler 消息类型
	private static final int ERROR = -1;
	private static final int SUCCESS = 0;

	// 自定义对话框
	private Dialog progressDialog;
	/**
	 * Raw body of the latest post, written in setData and parsed afterwards by SendMSG on the same
	 * worker thread.
	 */
	private String responseMsg = "";

	/**
	 * Set by the worker before it messages mHandler; the handler shows errstr as the toast text
	 * for both outcomes.
	 */
	private String errcode = "";
	private String errstr = "";
	private ImageView id_tsxx_img_back;
	private EditText id_tsxx_et;
	private Button id_tsxx_btn;
	/**
	 * Trimmed user text captured on the UI thread before the worker starts; setData sends it as
	 * "msg".
	 */
	private String context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tsxx);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		id_tsxx_img_back = (ImageView) findViewById(R.id.id_tsxx_img_back);
		id_tsxx_et = (EditText) findViewById(R.id.id_tsxx_et);
		id_tsxx_btn = (Button) findViewById(R.id.id_tsxx_btn);

	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		id_tsxx_img_back.setOnClickListener(listener);
		id_tsxx_btn.setOnClickListener(listener);
	}

	private void initDatas() {

	}

	/**
	 * 自定义进度对话框
	 */
	private void showProgressDialog() {
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	/**
	 * 取消进度对话框
	 */
	private void cancelProgressDialog() {
		// Relies on showProgressDialog having run first, since every handler message follows a
		// send that created this dialog.
		progressDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				ToastUtils.show(SZMsgActivity.this.mContext, errstr, 1);
				break;
			case SUCCESS:
				ToastUtils.show(SZMsgActivity.this.mContext, errstr, 1);
				// Only success closes the screen; on error the typed text stays for another try.
				MyApplication.getInstance().finishActivity();
				break;

			default:
				break;
			}
		}
	};

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_tsxx_img_back:
				MyApplication.getInstance().finishActivity();
				break;
			case R.id.id_tsxx_btn:
				context = id_tsxx_et.getText().toString().trim();
				// Because of the trim, whitespace-only input counts as empty and nothing is sent.
				if (context.equals("")) {
					ToastUtils.show(mContext, "推送内容不能为空！");
				} else {
					sendmsg();
				}
				break;

			default:
				break;
			}
		}
	}

	public void sendmsg() {
		if (!YzwUtils.isOpenNetwork(mContext)) {
			ToastUtils.show(mContext, "网络未开启！");
		} else {
			showProgressDialog();
			// The post runs off the main thread, and the outcome returns through mHandler.
			new Thread(new SendMSG()).start();
		}
	}

	class SendMSG implements Runnable {
		@Override
		public void run() {
			boolean flag = setData();
			if (flag) {
				// Index 1 picks the code and index 2 the text; any code other than "success" goes
				// to ERROR with the server's text.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				// 操作失败时直接返回错误信息
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}

			} else {
				// A null response or a thrown exception gives no server text, so a local message
				// fills errstr for the toast.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);

			}

		}

	}

	/**
	 * 推送消息给手镯
	 * 
	 * @return 是否成功信息
	 */
	public boolean setData() {
		// Becomes true only when doPost returns non-null; exceptions are printed and leave it
		// false.
		boolean flag = false;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("msg", context);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// createAll builds the request parameters from the context, the action name and the JSON
		// body.
		Map<String, String> map = FormatData.createAll(mContext,
				"sendMsgToChildSZ", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost(
					"http://cwx.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
}
