/*
 * Binds a phone number to the logged-in account in two server round trips: the user first requests
 * an SMS code for the number, then submits the number with the received code for checking. Each
 * click validates the input on the UI thread and starts a new background thread for the HTTP
 * request. That thread writes the fields errcode and errstr before posting to mHandler, which
 * reads them back on the main thread. A successful send starts a Timer that ticks han once a
 * second to run a 60-second countdown on the send button. A successful check stores "isrenzhen" as
 * 1 and calls MyApplication's finishActivity.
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
import com.braberio.ehomeagent.utils.PreferencesUtils;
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
 * 绑定手机号
 */
public class RenzhenActivity extends Activity{

	/**
	 * Message codes posted to mHandler by the worker threads; ERROR covers both a non-"success"
	 * server code and a null response.
	 */
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private static final int SUCCESSYZM = 1;
	
	private Context mContext;
	
	private ImageView renzhen_img_back;
	private TextView renzhen_acc;
	private EditText renzhen_tel,renzhen_yzm;
	private Button renzhen_sendsms,renzhen_yzmok;
	
	private String errcode="";
	private String errstr="";
	private Dialog progressDialog;
	
	private String tel;
	private String yzm;
	
	/**
	 * Remaining countdown in milliseconds; initTimer resets it to length and each han tick
	 * subtracts 1000.
	 */
	private long time;
	/**
	 * 60 * 1000 = 60000 ms, so the send button stays disabled for about 60 seconds.
	 */
	private long length = 60 * 1000l;
	private Timer t;
	private TimerTask tt;
	/**
	 * Appended to the remaining seconds, giving for example "60秒后重新获取" on the button.
	 */
	private String textafter = "秒后重新获取";  
    private String textbefore = "点击获取验证码";
	
	 /** 
     * 系统短信倒计时 
     * 定义一个hendle，执行的时候sendMegEmpty即可 
     */  
    Handler han = new Handler() {  
        // Each tick shows the seconds and then subtracts one second: starting at 60000 it shows
        // 60, 59 … 0, and after showing 0 time becomes -1000, so the 61st tick re-enables the
        // button, restores its text and stops the timer.
        @Override  
        public void handleMessage(Message msg) {  
            renzhen_sendsms.setText(time/1000+textafter);  
            time -= 1000;  
            if (time < 0) {  
            	renzhen_sendsms.setEnabled(true);  
            	renzhen_sendsms.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_green_selector));
            	renzhen_sendsms.setText(textbefore);  
                clearTimer();  
            }  
        }  
    }; 
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so it closes whatever the outcome.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(mContext, errstr,1);
				// A fresh Timer and TimerTask are needed because java.util.Timer refuses to
				// schedule a task that was already cancelled.
				initTimer();  
	            renzhen_sendsms.setText(time/1000+textafter);  
	            renzhen_sendsms.setEnabled(false);  
	            renzhen_sendsms.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_gray_selector));
	            // Delay 0 and period 1000 ms; the task runs on the Timer's own thread and only
	            // posts to han, so the button changes happen on the main thread.
	            t.schedule(tt, 0, 1000); 
				break;
			case SUCCESSYZM:
				ToastUtils.show(mContext, errstr,1);
				PreferencesUtils.putInt(mContext, "isrenzhen", 1);
				MyApplication.getInstance().finishActivity();
				break;
			case ERROR:
				ToastUtils.show(mContext, errstr,1);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renzhen);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initViews();
		initEvent();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the ticks so han no longer updates the button after the activity is destroyed.
		clearTimer();
		super.onDestroy();
	}
	
	private void initViews(){
		renzhen_img_back = (ImageView)findViewById(R.id.renzhen_img_back);
		renzhen_acc = (TextView)findViewById(R.id.renzhen_acc);
		renzhen_tel = (EditText)findViewById(R.id.renzhen_tel);
		renzhen_yzm = (EditText)findViewById(R.id.renzhen_yzm);
		renzhen_sendsms = (Button)findViewById(R.id.renzhen_sendsms);
		renzhen_yzmok = (Button)findViewById(R.id.renzhen_yzmok);
	}
	
	private void initEvent(){
		MyClickListener listener = new MyClickListener();
		renzhen_img_back.setOnClickListener(listener);
		renzhen_sendsms.setOnClickListener(listener);
		renzhen_yzmok.setOnClickListener(listener);
	}
	
	private void initData(){
		String acc = PreferencesUtils.getString(mContext, "username");
		renzhen_acc.setText("你正在认证的帐号为："+acc);
	}
	
	/**
	 * Each call creates a new Dialog and overwrites the reference, so cancelProgressDialog only
	 * dismisses the most recent one.
	 */
	private void showProgressDialog() {  
		progressDialog = new Dialog(mContext, R.style.progress_dialog);  
		progressDialog.setContentView(R.layout.dialog_progressbar);  
		progressDialog.setCancelable(true);  
		progressDialog.getWindow()  
				.setBackgroundDrawableResource(android.R.color.transparent);  
		TextView msg = (TextView) progressDialog  
				.findViewById(R.id.id_tv_loadingmsg);  
		msg.setText("努力加载中...");  
		progressDialog.show();  
	}  
	
	private void cancelProgressDialog() {  
		if (progressDialog != null && progressDialog.isShowing()) {  
			progressDialog.dismiss();  
		}  
	} 
	
	/** 
     * 初始化 
     */  
    private void initTimer() {  
        // Cancelling any earlier timer first keeps at most one countdown running.
        clearTimer();
        time = length;  
        t = new Timer();  
        tt = new TimerTask() {  
  
            @Override  
            public void run() {  
                han.sendEmptyMessage(1);  
            }  
        };  
    }  
  
    /** 
     * 销毁 Timer & TimerTask 
     */  
    private void clearTimer() {  
        // The null checks let this run before any timer exists or twice in a row, as both
        // onDestroy and the end of the countdown call it.
        if (tt != null) {  
            tt.cancel();  
            tt = null;  
        }  
        if (t != null) {  
            t.cancel();  
        }  
        t = null;  
    }  
	
	/**
	 * Without a network only a toast is shown; no dialog appears and no thread starts.
	 */
	private void sendSMS(){
		boolean isNet = YzwUtils.isOpenNetwork(mContext);
		if (!isNet) {
			ToastUtils.show(mContext, getResources().getString(R.string.neterr));
		}else {
			showProgressDialog();
			Thread thread = new Thread(new SendSMSRunnable());
			thread.start(); 
		}
	}
	
	class SendSMSRunnable implements Runnable{
		@Override
		public void run() {
			// A null result means doPost threw or returned nothing; it is turned into a fixed
			// ERROR message. Otherwise parts 1 and 2 read by FormatData.getErr become the code and
			// the text, and only the code "success" leads to SUCCESS.
			String flag = setData();
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					// mHandler shows the field errstr, not msg.obj.
					msg.obj = errstr;
					mHandler.sendMessage(msg);
				}else {
					mHandler.sendEmptyMessage(ERROR);	
				}
			}else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}
	
	/**
	 * Sends {"tel": tel} under the action "sendRenzhenSMS", packed by FormatData.createAll. It
	 * returns the response text, or null when doPost throws. tel is the field the click listener
	 * set before the thread started.
	 */
	public String setData() {  
		String flag = null;
		JSONObject jsonBody = new JSONObject();  
		try {
			jsonBody.put("tel", tel);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String, String> map = FormatData.createAll(mContext,"sendRenzhenSMS", jsonBody);  
		
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return flag;
	} 
	
	//验证是否是手机
	private boolean isChinaPhoneLegal(String str) {
		 // Accepts 11 digits: a three-digit prefix plus eight digits. "13912345678" passes through
		 // 13[0-9], and "14712345678" passes through 147. "15412345678" fails because 15[^4]
		 // excludes 154, and a 179 prefix fails because 17[0-8] stops at 8.
		 String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
		 Pattern p = Pattern.compile(regExp);
		 Matcher m = p.matcher(str);
		 return m.matches();
	}
	
	/**
	 * Same network check and thread start as sendSMS, but it runs the code check.
	 */
	private void checkYZM(){
		boolean isNet = YzwUtils.isOpenNetwork(mContext);
		if (!isNet) {
			ToastUtils.show(mContext, getResources().getString(R.string.neterr));
		}else {
			showProgressDialog();
			Thread thread = new Thread(new CheckYZMRunnable());
			thread.start();
		}
	}
	
	class CheckYZMRunnable implements Runnable{
		@Override
		public void run() {
			// Same result handling as SendSMSRunnable, except that success posts SUCCESSYZM.
			String flag = setYzmData();
			if (flag != null) {
				errcode = FormatData.getErr(flag, 1);
				errstr = FormatData.getErr(flag, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESSYZM;
					msg.obj = errstr;
					mHandler.sendMessage(msg);
				}else {
					mHandler.sendEmptyMessage(ERROR);	
				}
			}else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}
	/**
	 * Sends tel and yzm under the action "checkRenzhenYZM"; returns null on failure just as
	 * setData does.
	 */
	public String setYzmData() {  
		String flag = null;
		JSONObject jsonBody = new JSONObject();  
		try {
			jsonBody.put("tel", tel);
			jsonBody.put("yzm", yzm);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String, String> map = FormatData.createAll(mContext,"checkRenzhenYZM", jsonBody);  
		
		try {
			flag = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return flag;
	} 
	
	class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.renzhen_img_back:
				MyApplication.getInstance().finishActivity();
				break;
				
			case R.id.renzhen_sendsms:
				// The text is trimmed, so a field holding only spaces counts as empty.
				tel = renzhen_tel.getText().toString().trim();
				if (tel.equals("")) {
					ToastUtils.show(mContext, "请输入你的手机号码", 1);
				}else {
					if (isChinaPhoneLegal(tel)) {
						sendSMS();
					}else {
						ToastUtils.show(mContext, "请输入正确的手机号码", 1);
					}
				}

				break;
				
			case R.id.renzhen_yzmok:
				// The number is read and validated again here, so the check sends whatever the
				// field holds at this moment.
				tel = renzhen_tel.getText().toString().trim();
				if (tel.equals("")) {
					ToastUtils.show(mContext, "请输入你的手机号码", 1);
				}else {
					if (isChinaPhoneLegal(tel)) {
						// The code is read only after the phone number has passed the format
						// check.
						yzm = renzhen_yzm.getText().toString().trim();
						if (yzm.equals("")) {
							ToastUtils.show(mContext, "请输入收到的验证码", 1);
						}else {
							checkYZM();
						}
						
					}else {
						ToastUtils.show(mContext, "请输入正确的手机号码", 1);
					}
				}
				break;
			}
		}
	}

}
