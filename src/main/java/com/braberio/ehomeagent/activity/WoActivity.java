/*
 * Profile screen that loads the account's details on every resume, fills the text views and the
 * contact-service toggle, and opens edit screens with the loaded SZBean. It also posts toggle
 * changes back. Both requests follow the same path: a network check, the progress dialog, a worker
 * thread (SZInfo or SetSZInfo), getData or setSZData leaving the reply in responseMsg, parsed
 * errcode/errstr, then a SUCCESS, UPSUCCESS or ERROR message to mHandler on the UI thread. isCheck
 * is shared by the loader, the toggle listener and setSZData. szBean stays null until the first
 * load with data, and until then only the back button reacts.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class WoActivity extends BaseActivity {

	Context mContext;

	private RelativeLayout wo_rl_name, wo_rl_account, wo_rl_pwd, wo_rl_tel,
			wo_rl_addr, wo_rl_shopname;
	private TextView wo_tv_name, wo_tv_account, wo_tv_tel, wo_tv_pwd,
			wo_tv_addr, wo_tv_shopname;
	private ImageView wo_img_back; // 返回主界面
		private ToggleButton mTogBtn; // 开关
	private Dialog progressDialog;
	private String responseMsg = "";
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private static final int UPSUCCESS = 1;
	private String errcode = "";
	private String errstr = "";
	/**
	 * Mirrors the server's KF value: set from loaded data before the toggle is changed, and set by
	 * the listener before a save so the worker sends the new state.
	 */
	private boolean isCheck; // 是否开启联系客服
	/**
	 * Holds the last loaded profile. It is passed to edit screens with currentItem changed per
	 * row.
	 */
	SZBean szBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_layout);
		mContext = this;
		initViews();
		initEvent();
	}

	@Override
	protected void onResume() {
		// Fetched before super.onResume so the shown values are requested again each time the
		// screen returns to the front, including after an edit screen closes.
		initDatas();
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		wo_img_back = (ImageView) findViewById(R.id.wo_img_back);

		wo_rl_name = (RelativeLayout) findViewById(R.id.wo_rl_name);
		wo_rl_account = (RelativeLayout) findViewById(R.id.wo_rl_account);
		wo_rl_pwd = (RelativeLayout) findViewById(R.id.wo_rl_pwd);
		wo_rl_tel = (RelativeLayout) findViewById(R.id.wo_rl_tel);
		wo_rl_addr = (RelativeLayout) findViewById(R.id.wo_rl_addr);
		wo_rl_shopname = (RelativeLayout) findViewById(R.id.wo_rl_shopname);

		wo_tv_name = (TextView) findViewById(R.id.wo_tv_name);
		wo_tv_account = (TextView) findViewById(R.id.wo_tv_account);
		wo_tv_tel = (TextView) findViewById(R.id.wo_tv_tel);
		wo_tv_pwd = (TextView) findViewById(R.id.wo_tv_pwd);
		wo_tv_addr = (TextView) findViewById(R.id.wo_tv_addr);
		wo_tv_shopname = (TextView) findViewById(R.id.wo_tv_shopname);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		wo_img_back.setOnClickListener(listener);

		wo_rl_name.setOnClickListener(listener);
		wo_rl_account.setOnClickListener(listener);
		wo_rl_pwd.setOnClickListener(listener);
		wo_rl_tel.setOnClickListener(listener);
		wo_rl_addr.setOnClickListener(listener);
		wo_rl_shopname.setOnClickListener(listener);

		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton group, boolean checked) {
		
				if (checked == isCheck) // 加载资料时按已存状态设置开关，不再提交
					return;
				// Must be assigned before setInfo, because setSZData reads isCheck on the worker
				// thread to build the KF value.
				isCheck = checked;
				setInfo();
		
			}
		});

	}

	private void initDatas() {
		getInfo();
	}

	/** 显示Dialog */
	private void showProgressDialog() {
		if (progressDialog != null) // 上一次加载未结束时先关闭其加载框
			progressDialog.dismiss();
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
			cancelProgressDialog();
			// UPSUCCESS has no case, so after a toggle save succeeds the handler only dismisses
			// the dialog and leaves the views as they are.
			switch (msg.what) {
			case SUCCESS:

				try {
					JSONArray array = (JSONArray) msg.obj;
					// An empty array changes nothing, so on a first load szBean stays null and row
					// clicks stay ignored.
					if (array.length() > 0) {
						JSONObject object2 = array.getJSONObject(0);
						// szBean is replaced before the keys are read. If any key is missing,
						// getString throws, szBean is left partly filled and non-null, and the
						// views keep their old text.
						szBean = new SZBean();
						szBean.setName(object2.getString("Name"));
						szBean.setUser(object2.getString("Account"));
						szBean.setMobile(object2.getString("Tel"));
						szBean.setAddr(object2.getString("Addr"));
						szBean.setKf(object2.getInt("KF"));
						szBean.setShopname(object2.getString("ShopName"));
						szBean.setShopmemo(object2.getString("ShopMemo"));
						szBean.setShoppic(object2.getString("ShopPic"));
				
						wo_tv_name.setText(szBean.getName());
						wo_tv_account.setText(szBean.getUser());
						wo_tv_tel.setText(szBean.getMobile());
						wo_tv_addr.setText(szBean.getAddr());
						wo_tv_shopname.setText(szBean.getShopname());
						// KF 0 gives off and any other value gives on. Because isCheck is set
						// before setChecked, the listener sees checked == isCheck and does not
						// post it back; for example, KF=1 sets isCheck true, then setChecked(true)
						// returns early.
						isCheck = (szBean.getKf() == 0 ? false : true);
					
						mTogBtn.setChecked(isCheck);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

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
			Intent intent = new Intent();
			if (szBean == null && v.getId() != R.id.wo_img_back) // 个人信息尚未加载
				return;
			// The name and account rows have listeners but no case here, so tapping them does
			// nothing.
			switch (v.getId()) {
			case R.id.wo_img_back:
			MyApplication.getInstance().finishActivity(WoActivity.this);
				break;
			case R.id.wo_rl_pwd:
				intent.setClass(mContext, WoModifyPwdActivity.class);
				szBean.setCurrentItem(2);
				Bundle b = new Bundle();
				b.putSerializable("szBean", szBean);
				intent.putExtras(b);
				startActivity(intent);
				break;
			case R.id.wo_rl_tel:
				// The tel and addr rows open the same screen; only currentItem differs, 3 here and
				// 4 for addr.
				intent.setClass(mContext, WoModifyActivity.class);
				szBean.setCurrentItem(3);
				Bundle b1 = new Bundle();
				b1.putSerializable("szBean", szBean);
				intent.putExtras(b1);
				startActivity(intent);
				break;
			case R.id.wo_rl_shopname: // 店铺
		
				intent.setClass(mContext, WoShopActivity.class);
				szBean.setCurrentItem(5);
				Bundle b2 = new Bundle();
				b2.putSerializable("szBean", szBean);
				intent.putExtras(b2);
				startActivity(intent);
		
				break;
			case R.id.wo_rl_addr:
				intent.setClass(mContext, WoModifyActivity.class);
				szBean.setCurrentItem(4);
				Bundle b3 = new Bundle();
				b3.putSerializable("szBean", szBean);
				intent.putExtras(b3);
				startActivity(intent);
				break;

			}

		}
	}

	/**
	 * 获取个人信息
	 */
	private void getInfo() {
		boolean isOpenNetwork = YzwUtils.isOpenNetwork(this);
		if (isOpenNetwork) {// 有网络
			showProgressDialog();
			Thread thread = new Thread(new SZInfo());
			thread.start();
		} else {
			ToastUtils.show(this, "网络未开启！");
		}
	}

	/**
	 * Loader run off the UI thread; a reply with code "success" sends its data array as SUCCESS,
	 * and anything else sends ERROR with errstr already set.
	 */
	class SZInfo implements Runnable {

		public void run() {
			boolean isOut = getData();
			if (isOut == true) {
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
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}

		}
	}

	/**
	 * Asks for the profile with the action "getBankInfo" and the username stored in preferences.
	 * Like setSZData, it returns true only for a non-null reply from doPost that did not throw.
	 */
	public boolean getData() {
		boolean isHttpPost = false;
		JSONObject jsond2 = new JSONObject();
		try {
			jsond2.put("username", PreferencesUtils.getString(this, "username"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://agent.example/cgi-bin/agent.pl";
		Map<String, String> map = FormatData.createAll(mContext, "getBankInfo",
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
	
	/**
	 * 提交联系客服开关设置
	 */
	private void setInfo() {
		boolean isOpenNetwork = YzwUtils.isOpenNetwork(this);
		if (isOpenNetwork) {// 有网络
			showProgressDialog();
			Thread thread = new Thread(new SetSZInfo());
			thread.start();
		} else {
			ToastUtils.show(this, "网络未开启！");
		}
	}
	
	/**
	 * Same flow as SZInfo but tags success as UPSUCCESS, so the handler does not re-read profile
	 * data from the reply.
	 */
	class SetSZInfo implements Runnable {

		public void run() {
			boolean isOut = setSZData();
			if (isOut == true) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) { // 操作成功
					Message msg = mHandler.obtainMessage();
					msg.what = UPSUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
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

	/**
	 * Sends action "upSZInfo" with the stored username and the current isCheck as KF, 1 or 0.
	 */
	public boolean setSZData() {
		boolean isHttpPost = false;
		JSONObject jsond2 = new JSONObject();
		try {
			jsond2.put("username", PreferencesUtils.getString(this, "username"));
			jsond2.put("KF", isCheck ? 1 : 0); // 1 开放 0 不开放
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://agent.example/cgi-bin/agent.pl";
		Map<String, String> map = FormatData.createAll(mContext, "upSZInfo",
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
