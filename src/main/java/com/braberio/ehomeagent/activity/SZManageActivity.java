/*
 * Shows the club-manager menu, opens one sub-screen per tapped row, and checks the logged-in
 * user's account type on entry. onCreate starts getInfo, which sends a getBankInfo request for the
 * stored username on a worker thread (SZInfo) and posts the result to mHandler. On the main
 * thread, mHandler shows the error text, or reads PType from the first returned row. Any PType
 * other than 1 sends the user back to login and closes this screen and MainActivity. responseMsg,
 * errcode and errstr are written by the worker thread and read by the handler.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SZManageActivity extends BaseActivity{
	private static final int ERROR = -1;
	private static final int SUCCESS = 0;
	
	private ImageView szmanage_img_back;
	
	private RelativeLayout szmanage_szzl_rlayout;
	private RelativeLayout szmanage_szcw_rlayout;
	private RelativeLayout szmanage_szzc_rlayout;
	private RelativeLayout szmanage_xxts_rlayout;
	
	Context mContext;
	/**
	 * Used only inside mHandler to clear the notification when the user is sent back to login.
	 */
	Notice notice;
	private Dialog progressDialog;
	/**
	 * Written by the SZInfo thread before it posts a message and read on the main thread in
	 * mHandler.
	 */
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szmanage);
		// The activity is registered with the application object, which is what finishActivity
		// calls later use to close it.
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		
		initViews();
		initEvent();
		initDatas();
		// Created after the request has started. mHandler runs on the main thread only after
		// onCreate returns, so notice is set before the SUCCESS branch can use it.
		notice = new Notice(mContext);
    }

	private void initDatas() {
		getInfo();
	}

	private void initViews() {
		szmanage_img_back = (ImageView) findViewById(R.id.szmanage_img_back);
		
		szmanage_szzl_rlayout = (RelativeLayout) findViewById(R.id.szmanage_szzl_rlayout);
		szmanage_szcw_rlayout = (RelativeLayout) findViewById(R.id.szmanage_szcw_rlayout);
		szmanage_szzc_rlayout = (RelativeLayout) findViewById(R.id.szmanage_szzc_rlayout);
		szmanage_xxts_rlayout = (RelativeLayout) findViewById(R.id.szmanage_xxts_rlayout);

	}
	
	private void initEvent() {
		SZManageActivity.MyClickListener listener = new SZManageActivity.MyClickListener();
		szmanage_img_back.setOnClickListener(listener);
		
		szmanage_szzl_rlayout.setOnClickListener(listener);
		szmanage_szcw_rlayout.setOnClickListener(listener);
		szmanage_szzc_rlayout.setOnClickListener(listener);
		szmanage_xxts_rlayout.setOnClickListener(listener);
	}
	
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.szmanage_img_back:
					// Closes this screen through the application object rather than calling finish
					// directly.
					MyApplication.getInstance().finishActivity(SZManageActivity.this);
					break;
				case R.id.szmanage_szzl_rlayout:
					intent.setClass(mContext, CustomerListActivity.class);
					startActivity(intent);
					break;
				case R.id.szmanage_szcw_rlayout:
					intent.setClass(mContext, SZCWActivity.class);
					startActivity(intent);
					break;
				case R.id.szmanage_szzc_rlayout:
					intent.setClass(mContext, SZRegActivity.class);
					// Opens the registration screen with type 0.
					intent.putExtra("type", 0);
					startActivity(intent);
					break;
				case R.id.szmanage_xxts_rlayout:
					intent.setClass(mContext, SZMsgActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	 /** 
     * 显示Dialog 
     */  
    private void showProgressDialog() { 
    	progressDialog = new Dialog(SZManageActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
    }  
    
    /** 
     * 隐藏Dialog 
     */  
    private void cancelProgressDialog() { 
    	progressDialog.dismiss();
    }
	
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				// On error the text saved by the worker thread is shown, using the toast overload
				// that takes an extra int argument.
				ToastUtils.show(SZManageActivity.this, errstr,1);
				break;
			case SUCCESS:
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					// An empty result array causes no action, and the user stays on this screen.
					if(jsonArray.length() > 0){
						JSONObject row = jsonArray.getJSONObject(0);
						int PType = Integer.valueOf(row.getString("PType"));
						// Only PType 1 may stay here; any other parsed value ends the session flow
						// below.
						if(PType != 1){
							Intent i = new Intent();
							// Broadcasts cmd 0 to the message receiver action before the screen is
							// left.
							i.setAction("com.braberio.ehomeagent.receive.messagereceiver");
							i.putExtra("cmd", 0);
							sendBroadcast(i);
							notice.clearNotification();
							Intent intent = new Intent();
							intent.setClass(mContext,LoginActivity.class);
							startActivity(intent);
							// Both this screen and the MainActivity instance are closed so that
							// LoginActivity is what remains on screen.
							MyApplication.getInstance().finishActivity(SZManageActivity.this);
							MyApplication.getInstance().finishActivity(MainActivity.class);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private void getInfo(){
	    // Without a network only a toast is shown; no dialog is opened and no request is sent.
	    if (!YzwUtils.isOpenNetwork(SZManageActivity.this)) {
	    	ToastUtils.show(SZManageActivity.this, "网络未开启！");
		}else{
			showProgressDialog();
			new Thread(new SZInfo()).start();
		}
	}
	
	public boolean getData() {
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			// The request is keyed on the username saved in preferences.
			jsonBody.put("username", PreferencesUtils.getString(mContext, "username"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(mContext, "getBankInfo", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost(
					"http://cwx.service.example/cwx-bin/F8EHOMEAGENT.pl", map);
			// A non-null response counts as success; an exception from doPost leaves flag false.
			if (responseMsg != null)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	class SZInfo implements Runnable {
		@Override
		public void run() {
			boolean flag = getData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				// Only the error code "success" forwards the data array; any other code goes to
				// the ERROR case with the server's error text.
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// Used when no response arrived; the ERROR case shows this fixed text.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

}
