/*
 * Runs a two-step password recovery against the agent server: first request an SMS code for an
 * account and phone number, then submit that code. The click listener validates the inputs and
 * stores them in the tel, yzm and acc fields. sendSMS or checkYZM then shows a progress dialog and
 * starts a worker thread. Each runnable posts to the server, writes errcode and errstr into shared
 * fields, and sends a message to mHandler, which updates the views on the main thread. A
 * successful SMS request starts a 60-second countdown driven by a Timer that posts to han; a
 * successful code check hides both input layouts and shows the password text and the
 * return-to-login button.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 *
 */
public class ForgetpwdActivity extends Activity {
	private Context mContext;
	private Dialog progressDialog;
	// 返回图标
	private ImageView forgetpwd_img_back;
	// 发送短信
	private EditText forgetpwd_acc, forgetpwd_tel;
	private Button forgetpwd_sendsms;
	/**
	 * Timer and task for the resend countdown; both are recreated for each countdown and cleared
	 * by clearTimer.
	 */
	private Timer t;
	private TimerTask tt;
	/**
	 * Milliseconds left in the countdown; initTimer resets it and each han tick lowers it.
	 */
	private long time;

	// 获取验证码
	private EditText forgetpwd_yzm;
	private Button forgetpwd_yzmok;
	// 显示密码
	private TextView forgetpwd_pwd;
	private Button forgetpwd_gologin;
	// 父布局
	private RelativeLayout forgetpwd_rl1, forgetpwd_rl2;

	// 手机号、验证码、用户名
	private String tel, yzm, acc;

	// 服务器返回的信息
	private String errcode = "", errstr = "";

	// 请求服务器的标志
	private static final int SUCCESS = 0, SUCCESSYZM = 1;
	/**
	 * Message code shared by both runnables for a server-reported failure or a missing response.
	 */
	private static final int ERROR = -1;

	// 倒计时时长，毫秒数
	private long length = 60 * 1000;
	// 倒计时过程中显示的信息
	private String textafter = "秒后重新获取";
	// 倒计时结束后显示的信息
	private String textbefore = "点击获取验证码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// A missing "acc" extra becomes an empty string, so initData and the request bodies never
		// get a null account.
		String t = getIntent().getStringExtra("acc");
		acc = t == null ? "" : t;
		initViews();
		initEvent();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so timer ticks no longer post button updates after the activity is
		// gone.
		clearTimer();
		super.onDestroy();
	}

	private void initViews() {
		forgetpwd_img_back = (ImageView) findViewById(R.id.forgetpwd_img_back);

		forgetpwd_acc = (EditText) findViewById(R.id.forgetpwd_acc);
		forgetpwd_tel = (EditText) findViewById(R.id.forgetpwd_tel);
		forgetpwd_yzm = (EditText) findViewById(R.id.forgetpwd_yzm);

		forgetpwd_sendsms = (Button) findViewById(R.id.forgetpwd_sendsms);
		forgetpwd_yzmok = (Button) findViewById(R.id.forgetpwd_yzmok);

		forgetpwd_pwd = (TextView) findViewById(R.id.forgetpwd_pwd);
		forgetpwd_gologin = (Button) findViewById(R.id.forgetpwd_gologin);

		forgetpwd_rl1 = (RelativeLayout) findViewById(R.id.forgetpwd_rl1);
		forgetpwd_rl2 = (RelativeLayout) findViewById(R.id.forgetpwd_rl2);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		forgetpwd_img_back.setOnClickListener(listener);
		forgetpwd_sendsms.setOnClickListener(listener);
		forgetpwd_yzmok.setOnClickListener(listener);
		forgetpwd_gologin.setOnClickListener(listener);
	}

	private void initData() {
		forgetpwd_acc.setText(acc);
	}

	// 显示加载框
	private void showProgressDialog() {
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		// Cancelable means a back press can close the dialog while the worker thread keeps
		// running; cancelProgressDialog only dismisses a dialog that is still showing.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	// 关闭加载框
	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void initTimer() {
		// Cancels any running countdown first, so two timers never post ticks to han at the same
		// time.
		clearTimer();
		time = length;
		t = new Timer();
		tt = new TimerTask() {

			@Override
			public void run() {
				// Only posts a message, because the button may only be changed on the main thread;
				// han ignores the message code.
				han.sendEmptyMessage(1);
			}
		};
	}

	private void clearTimer() {
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null)
			t.cancel();
		t = null;
	}

	/**
	 * Each tick shows the current seconds and then subtracts one second. Starting at 60000 ms, the
	 * ticks show 60, 59, and so on down to 0. On the tick that shows 0, time drops to -1000, so
	 * the same call re-enables the button, restores its green background and label, and stops the
	 * timer. That is 61 ticks in all.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			forgetpwd_sendsms.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				forgetpwd_sendsms.setEnabled(true);
				forgetpwd_sendsms.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.common_btn_green_selector));
				forgetpwd_sendsms.setText(textbefore);
				clearTimer();
			}
		}
	};

	// 服务器请求返回结果----msg.obj可以传递参数
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every outcome, so the loading dialog closes before any toast appears.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(mContext, errstr, 1);
				// Must come before the label update, because initTimer resets time to the full
				// length, and before schedule, which needs the new t and tt.
				initTimer();
				forgetpwd_sendsms.setText(time / 1000 + textafter);
				forgetpwd_sendsms.setEnabled(false);
				forgetpwd_sendsms
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.common_btn_gray_selector));
				// A zero delay makes the first tick run at once; it shows 60 again, because the
				// tick decrements only after it sets the text.
				t.schedule(tt, 0, 1000);
				break;
			case SUCCESSYZM:
				ToastUtils.show(mContext, errstr, 1);
				forgetpwd_pwd.setVisibility(View.VISIBLE);
				forgetpwd_gologin.setVisibility(View.VISIBLE);

				// Hides the account, phone and code input areas, so no further request can be sent
				// from this screen.
				forgetpwd_rl1.setVisibility(View.GONE);
				forgetpwd_rl2.setVisibility(View.GONE);
				break;
			case ERROR:
				ToastUtils.show(mContext, errstr, 1);
				break;
			}
		}
	};

	// 向短信平台发送请求
	private void sendSMS() {
		if (!YzwUtils.isOpenNetwork(mContext)) {
			ToastUtils.show(mContext,
					getResources().getString(R.string.neterr));
		} else {
			showProgressDialog();
			// The network call runs off the main thread; its result returns only through mHandler.
			new Thread(new SendSMSRunnable()).start();
		}
	}

	// 向服务器请求
	class SendSMSRunnable implements Runnable {

		@Override
		public void run() {
			String flag = setData();
			if (flag != null) {
				// Reads the status and message out of the raw response with FormatData.getErr.
				// Only the status "success" counts as success; any other status shows the server's
				// errstr.
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = errstr;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// A null response means doPost threw or returned nothing, so a fixed
				// network-problem message is shown instead.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/** 发送短信 */
	public String setData() {
		// Returns the raw response body, or null if the post throws. The tel field must already
		// hold the validated phone number, which onClick sets first.
		String flag = null;

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("tel", tel);
			jsonBody.put("acc", acc);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// FormatData.createAll wraps the JSON body together with the action name into the form
		// fields the server expects.
		Map<String, String> map = FormatData.createAll(mContext,
				"sendForgetpwdSMS", jsonBody);
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	// 获取验证码--------------------------------------------
	// 验证手机合法性
	private boolean isChinaPhoneLegal(String str) {
		// Accepts exactly 11 digits with a listed prefix. For example, 13812345678 passes, because
		// 13 with any digit is followed by eight digits. 15412345678 fails, because 15 may not be
		// followed by 4.
		String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	// 对验证码进行核对
	private void checkYZM() {
		if (!YzwUtils.isOpenNetwork(mContext)) {
			ToastUtils.show(mContext,
					getResources().getString(R.string.neterr));
		} else {
			showProgressDialog();
			new Thread(new CheckYZMRunnable()).start();
		}
	}

	// 向服务器请求
	class CheckYZMRunnable implements Runnable {

		@Override
		public void run() {
			// Same status handling as SendSMSRunnable, but success is sent as SUCCESSYZM so the
			// handler switches the screen to the result views.
			String flag = setYzmData();
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESSYZM;
					msg.obj = errstr;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/** 核对验证码 */
	public String setYzmData() {
		String flag = null;

		JSONObject jsonBody = new JSONObject();
		try {
			// Sends tel and acc again with the code, so the server checks the code against the
			// same account and phone.
			jsonBody.put("tel", tel);
			jsonBody.put("yzm", yzm);
			jsonBody.put("acc", acc);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(mContext,
				"checkForgetpwdYZM", jsonBody);
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The account is re-read from the field on every click, so both requests use whatever
			// the user last typed rather than the intent extra.
			acc = forgetpwd_acc.getText().toString().trim();
			switch (v.getId()) {
			case R.id.forgetpwd_img_back:
				MyApplication.getInstance().finishActivity();
				break;
			case R.id.forgetpwd_sendsms:
				// The phone is re-read and re-validated here too, because the user may have edited
				// it after requesting the SMS.
				tel = forgetpwd_tel.getText().toString().trim();
				if (tel.equals("")) {
					ToastUtils.show(mContext, "请输入你的手机号码",
							1);
				} else if (!isChinaPhoneLegal(tel)) {
					ToastUtils.show(mContext, "请输入正确的手机号码",
							1);
				} else {
					sendSMS();
				}
				break;
			case R.id.forgetpwd_yzmok:
				tel = forgetpwd_tel.getText().toString().trim();
				if (tel.equals("")) {
					ToastUtils.show(mContext, "请输入你的手机号码",
							1);
				} else if (!isChinaPhoneLegal(tel)) {
					ToastUtils.show(mContext, "请输入正确的手机号码",
							1);
				} else {
					// The code is read only after the phone passes validation; an empty code shows
					// a toast and sends no request.
					yzm = forgetpwd_yzm.getText().toString().trim();
					if (yzm.equals("")) {
						ToastUtils.show(mContext, "请输入收到的验证码",
								1);
					} else {
						checkYZM();
					}
				}
				break;
			case R.id.forgetpwd_gologin:
				MyApplication.getInstance().finishActivity();
				break;
			default:
				break;
			}
		}
	}
}
