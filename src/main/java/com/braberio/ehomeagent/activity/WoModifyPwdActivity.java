/*
 * Changes the user's password. The screen has fields for the old password, the new one and a
 * repeat of the new one. Submit runs checkPwd, which checks them against the stored "password"
 * preference and writes the new value into szBean. updateSZ then shows a progress dialog and
 * starts BindBlank on a worker thread. BindBlank sends the password through setData, parses
 * errcode and errstr, and posts SUCCESS or ERROR to mHandler. On success the handler broadcasts,
 * clears the notification, saves the new password locally, opens LoginActivity and closes both
 * this screen and MainActivity.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONObject;

public class WoModifyPwdActivity extends BaseActivity{
	
	private ImageView wo_modify_pwd_img_back,wo_modify_pwd_iv_del,wo_modify_pwd_iv_del1,wo_modify_pwd_iv_del2; 
	private TextView wo_modify_pwd_title,wo_modify_pwd_text,wo_modify_pwd_text1,wo_modify_pwd_text2; 
	private Button wo_modify_pwd_submit;
	private Dialog progressDialog;
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private String responseMsg="";
	private String errcode = "";
	private String errstr = "";
	SZBean szBean=null;
	/**
	 * Created in initViews; the success path needs it to clear the status bar notification.
	 */
	Notice notice;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Always safe to dismiss here, because updateSZ shows the dialog before the worker
			// thread that posts these messages is started.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(WoModifyPwdActivity.this, "操作成功！");
				//发送广播
				Intent intent = new Intent();
				Intent intent0 = new Intent();
				intent0.setAction("com.braberio.ehomeagent.receive.messagereceiver");
				intent0.putExtra("cmd",0);
				sendBroadcast(intent0);
				//清除状态栏通知
				notice.clearNotification();
				//重新保存本地密码
				PreferencesUtils.putString(WoModifyPwdActivity.this, "password", szBean.getPswd());
				//跳转到重新登录界面
				intent.setClass(WoModifyPwdActivity.this, LoginActivity.class);
				startActivity(intent);
				MyApplication.getInstance().finishActivity(WoModifyPwdActivity.this);
				MyApplication.getInstance().finishActivity(MainActivity.class);
				break;
			case ERROR:
				ToastUtils.show(WoModifyPwdActivity.this, errstr,1);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wo_modify_pwd_layout);
		
		szBean=(SZBean) getIntent().getSerializableExtra("szBean");
		
		initViews();
		initEvent();
		initDatas();
	}
	
	private void initViews() {
		wo_modify_pwd_img_back=(ImageView) findViewById(R.id.wo_modify_pwd_img_back);
		wo_modify_pwd_title=(TextView) findViewById(R.id.wo_modify_pwd_title);
		wo_modify_pwd_text=(TextView) findViewById(R.id.wo_modify_pwd_text);
		wo_modify_pwd_iv_del=(ImageView) findViewById(R.id.wo_modify_pwd_iv_del);
		wo_modify_pwd_text1=(TextView) findViewById(R.id.wo_modify_pwd_text1);
		wo_modify_pwd_iv_del1=(ImageView) findViewById(R.id.wo_modify_pwd_iv_del1);
		wo_modify_pwd_text2=(TextView) findViewById(R.id.wo_modify_pwd_text2);
		wo_modify_pwd_iv_del2=(ImageView) findViewById(R.id.wo_modify_pwd_iv_del2);
		wo_modify_pwd_submit=(Button) findViewById(R.id.wo_modify_pwd_submit);
		notice=new Notice(WoModifyPwdActivity.this);
	}
	
	private void initEvent() {
		//给返回、删除和提交按钮加监听
		MyClickListener listener=new MyClickListener();
		wo_modify_pwd_img_back.setOnClickListener(listener);
		wo_modify_pwd_iv_del.setOnClickListener(listener);
		wo_modify_pwd_iv_del1.setOnClickListener(listener);
		wo_modify_pwd_iv_del2.setOnClickListener(listener);
		wo_modify_pwd_submit.setOnClickListener(listener);
	}
	
	/*
	 *  初始化数据 
	 */
	private void initDatas() {
		// Items 1 to 4 are handled; item 2 titles the first field as the password and leaves it
		// blank, and any other item keeps the layout's text.
		switch(szBean.getCurrentItem()){
		case 1:
			wo_modify_pwd_title.setText("姓名");
			wo_modify_pwd_text.setText(szBean.getName());
			break;
		case 2:
			wo_modify_pwd_title.setText("密码");
			wo_modify_pwd_text.setText("");
			break;
		case 3:
			wo_modify_pwd_title.setText("电话");
			wo_modify_pwd_text.setText(szBean.getMobile());
			break;
		case 4:
			wo_modify_pwd_title.setText("地址");
			wo_modify_pwd_text.setText(szBean.getAddr());
			break;
		}
		
		//EditText 将光标移动内容输出文字最后面
		CharSequence text = wo_modify_pwd_text.getText();
        //确保文字是可编辑的Spannable
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
	}
	
	/*
	 * 自定义类实现OnClickListener接口
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wo_modify_pwd_img_back://返回
				MyApplication.getInstance().finishActivity(WoModifyPwdActivity.this);
				break;
			case R.id.wo_modify_pwd_iv_del:
				wo_modify_pwd_text.setText("");
				break;
			case R.id.wo_modify_pwd_iv_del1:
				wo_modify_pwd_text1.setText("");
				break;
			case R.id.wo_modify_pwd_iv_del2:
				wo_modify_pwd_text2.setText("");
				break;
			case R.id.wo_modify_pwd_submit://提交
				// changePwd runs only when every check passes; a failed check shows its own toast
				// and sends nothing.
				if(checkPwd()){
					changePwd();
				}
				break;
			}
		}
	}
	
	/*
	 *  进度框
	 */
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
	
	/*
	 *  取消进度框
	 */
	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}
	
	/*
	 * 校验密码框中的值
	 */
	private boolean checkPwd() {
		// pwd is the old password, pwd1 the new one and pwd2 the repeat; the checks run in order
		// and stop at the first failure.
		String pwd=wo_modify_pwd_text.getText().toString().trim();
		String pwd1=wo_modify_pwd_text1.getText().toString().trim();
		String pwd2=wo_modify_pwd_text2.getText().toString().trim();
		String p=PreferencesUtils.getString(this, "password");
		// With the right old password, a new "abc12" fails the length check (5 < 6), while
		// "abc123" typed twice passes every check.
		if(!p.equals(pwd)){
			ToastUtils.show(this, "原始密码不正确!");
			return false;
		}
		
		if(pwd1.equals("")){
			ToastUtils.show(this, "新密码不能为空!");
			return false;
		}
		if(pwd1.length()<6){
			ToastUtils.show(this, "密码长度至少为6位!");
			return false;
		}
		
		if(!pwd1.equals(pwd2)){
			ToastUtils.show(this, "两次密码不一致!");
			return false;
		}
		
		// Only the bean changes here; the preference is rewritten in the success handler, so a
		// failed request leaves the stored password as it was.
		szBean.setPswd(pwd2);
		return true;
	}
	
	private void changePwd() {
		updateSZ(szBean);
	}

	private void updateSZ(SZBean szBean) {
		if(!YzwUtils.isOpenNetwork(WoModifyPwdActivity.this)){
			ToastUtils.show(WoModifyPwdActivity.this, "网络未开启！");
			return;
		}
		showProgressDialog();
		// The worker gets the same bean that checkPwd just updated, so setData sends the new
		// password.
		new Thread(new BindBlank(szBean)).start();
	}
	
	class BindBlank implements Runnable {

		private SZBean szBean;

		public BindBlank(SZBean szBean) {
			this.szBean = szBean;
		}

		@Override
		public void run() {

			boolean sent = setData(szBean);

			if (sent) {
				// Field 1 of the reply is the status and field 2 the message; only "success" leads
				// to the relogin path.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// Reached on a null reply or an exception in setData, and sets a fixed message for
				// the ERROR toast.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}
	
		/*
		 *  修改信息
		 * @return boolean 返回 true 代表 数据发送成功  false 代表发送失败
		 * 
		 */
		public boolean setData(SZBean szBean) {
			
			// True once any non-null reply arrives; whether the change was accepted is decided
			// from errcode in run.
			boolean bTest = false;

			JSONObject jsonBody = new JSONObject();
			try {
				// Only the Password key is sent in the "upSZInfo" request, so no other field is
				// changed by this screen.
				jsonBody.put("Password", szBean.getPswd());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Map<String, String> map = FormatData.createAll(WoModifyPwdActivity.this,"upSZInfo", jsonBody);
			try {
				this.responseMsg = CustomerHttpClient
						.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl",map);
				bTest = responseMsg != null;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bTest;
		}


}
