/*
 * Signs a user in to the agent server and records the session details locally. initViews pre-fills
 * the account and password fields from stored preferences. The click listener checks that both are
 * non-empty, and login then starts LoginRunnable on a worker thread. The runnable posts the
 * credentials, stores the response in responseMsg, and reports back to mHandler. On success,
 * mHandler saves the fields of the first returned record to preferences, opens MainActivity and
 * finishes this screen; on failure it shows errstr. The forgot-password link opens
 * ForgetpwdActivity with the typed account as its "acc" extra.
 */
package com.braberio.ehomeagent.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.ui.CustomDialog;
import com.braberio.ehomeagent.ui.LoadingDialog;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.TimeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends Activity {
	private Button login_btn;// 登录按钮
	private TextView login_forgetpwd;

	private EditText login_account;// 账号输入框
	private EditText login_password;// 密码输入框
	private ImageView login_account_img, login_password_img;

	String user;// 登录用户
	String pass;// 密码
	/**
	 * Raw response body; getRStrs writes it on the worker thread, and LoginRunnable reads it right
	 * after.
	 */
	private String responseMsg = "";// 服务端返回的信息
	private String errcode = "";// 返回的是否错误标志
	private String errstr = "";
	private static final int LOGIN_OK = 0;// 登录成功返回的状态码
	private static final int LOGIN_ERR = 1;// 登录失败返回的状态码

	/**
	 * Created anew on each login attempt; mHandler dismisses it for every result.
	 */
	LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
	}

	private void initViews() {
		login_btn = (Button) findViewById(R.id.login_btn);
		login_account = (EditText) findViewById(R.id.login_account);
		login_password = (EditText) findViewById(R.id.login_password);
		// Previously saved credentials; a field is filled in only when its stored value is
		// non-null.
		user = PreferencesUtils.getString(this, "username");
		pass = PreferencesUtils.getString(this, "password");
		if (user != null) {
			login_account.setText(user);
		}
		if (pass != null) {
			login_password.setText(pass);
		}
		login_account_img = (ImageView) findViewById(R.id.login_account_img);
		login_password_img = (ImageView) findViewById(R.id.login_password_img);
		login_account_img
				.setColorFilter(getResources().getColor(R.color.title_bg));
		login_password_img
				.setColorFilter(getResources().getColor(R.color.title_bg));
		login_forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
	}

	private void initEvents() {
		ClickListener listener = new ClickListener();
		login_btn.setOnClickListener(listener);
		login_forgetpwd.setOnClickListener(listener);
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_forgetpwd:
				// The account is passed on as typed, so the recovery screen starts with the same
				// account.
				user = login_account.getText().toString().trim();
				Intent intent = new Intent(LoginActivity.this,
						ForgetpwdActivity.class);
				intent.putExtra("acc", user);
				startActivity(intent);
				break;
			case R.id.login_btn:
				user = login_account.getText().toString().trim();
				pass = login_password.getText().toString().trim();
				if (user == null || user.equals("")) {
					ToastUtils.show(LoginActivity.this, "用户名不能为空！");
				} else {
					if (pass == null || pass.equals("")) {
						ToastUtils.show(LoginActivity.this, "密码不能为空！");
					} else {
						login();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	// 登录
	private void login() {
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			dialog = new LoadingDialog(LoginActivity.this, "提示", "正在登录...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			new Thread(new LoginRunnable()).start();
		}
	}

	class LoginRunnable implements Runnable {
		@Override
		public void run() {
			// False when no response came back; true does not mean the login succeeded, which the
			// errcode check decides.
			boolean flag = getRStrs();// 获取服务端数据
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);

				if ("success".equals(errcode)) {
					// 0 代表成功：返回的是个JSON数组
					Message msg = Message.obtain();
					msg.what = LOGIN_OK;
					// The data array from the response rides in msg.obj, because mHandler needs it
					// to save the account details.
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					// 1 - 代表不成功
					mHandler.sendEmptyMessage(LOGIN_ERR);
				}
			} else {
				// 连接失败
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(LOGIN_ERR);
			}
		}

	}

	// 服务器请求
	private Handler mHandler = new Handler() {
		// The dialog is dismissed first for every message, so a failed login leaves the screen
		// ready to use again.
		public void handleMessage(Message msg) {
			dialog.dismiss();
			// msg.obj is null for LOGIN_ERR, since that is sent as an empty message; the array is
			// used only in the LOGIN_OK branch.
			JSONArray bodyArray = (JSONArray) msg.obj;
			switch (msg.what) {
			case LOGIN_OK:
				try {
					String username = bodyArray.getJSONObject(0)
							.getString("username").toString();// 登录名
					String password = bodyArray.getJSONObject(0)
							.getString("password").toString();// 加密密码
					String cname = bodyArray.getJSONObject(0)
							.getString("cname").toString();// 平台名称
					String ptype = bodyArray.getJSONObject(0)
							.getString("ptype").toString();// 平台类型
					int isqz = bodyArray.getJSONObject(0).getInt("isqz");
					int isrenzhen = bodyArray.getJSONObject(0).getInt(
							"isrenzhen");// 是否需要认证
					int isblank = bodyArray.getJSONObject(0).getInt("isblank");// 默认是不是通用

					// Only the first element of the array is read. If a key is missing, the
					// JSONException skips the remaining puts but goHome still runs.
					PreferencesUtils.putString(LoginActivity.this, "username",
							username);
					// The password exactly as the user typed it is saved here, which initViews
					// uses to pre-fill the field; the value the server returned is kept separately
					// under "passwordencrypt".
					PreferencesUtils.putString(LoginActivity.this, "password",
							pass);
					PreferencesUtils.putString(LoginActivity.this,
							"passwordencrypt", password);
					PreferencesUtils.putString(LoginActivity.this, "cname",
							cname);
					PreferencesUtils.putString(LoginActivity.this, "ptype",
							ptype);
					PreferencesUtils.putInt(LoginActivity.this, "isqz", isqz);
					PreferencesUtils.putInt(LoginActivity.this, "isrenzhen",
							isrenzhen);
					PreferencesUtils.putInt(LoginActivity.this, "isblank",
							isblank);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Finishes the login screen after starting the main screen.
				goHome();
				break;
			case LOGIN_ERR:
				ToastUtils.show(LoginActivity.this, errstr);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds {"head": {...}, "body": {"login": "login"}} and sends it as a single form field,
	 * "requestStr". The result is true only when doPost returns a non-null body.
	 */
	private boolean getRStrs() {
		boolean flag = false;
		JSONObject jsonHead = new JSONObject();
		try {
			jsonHead.put("username", user);
			jsonHead.put("password", pass);
			jsonHead.put("action", "login");
			jsonHead.put("time", TimeUtil.getCurrentTime());
			jsonHead.put("ostype", 2);
			// The device model string from Build.MODEL is sent in the osver field.
			jsonHead.put("osver", Build.MODEL);
			jsonHead.put("ver", YzwUtils.getAppVersionName(this));
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("login", "login");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("head", jsonHead);
			jsonObject.put("body", jsonBody);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("requestStr", jsonObject.toString());
		try {
			// Any exception leaves flag false, so LoginRunnable reports it as a connection failure
			// with a fixed message.
			responseMsg = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	// 进入主界面
	private void goHome() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/** 弹出对话框 */
	public void showAlertDialog(String title, String msg) {
		// Both buttons only dismiss the dialog; neither one starts any other action.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
}
