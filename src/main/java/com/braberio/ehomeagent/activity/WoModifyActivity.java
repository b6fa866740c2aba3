/*
 * Lets the user edit one profile field, picked by the SZBean passed in the launching intent, and
 * sends the new value to the server. onCreate binds the views, attaches one click listener and
 * fills in the current value. Submit calls updateSZ, which shows a progress dialog and starts
 * UpdateSZInfo on a new thread. That thread calls setData, parses the reply into errcode and
 * errstr, and posts SUCCESS or ERROR to mHandler. mHandler runs on the main thread, dismisses the
 * dialog and toasts errstr, and on success it also closes the screen.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.Map;

import org.json.JSONObject;

public class WoModifyActivity extends BaseActivity {
	
	private ImageView wo_modify_img_back,wo_modify_iv_del; 
	private TextView wo_modify_title,wo_modify_text; 
	private Button wo_modify_submit;
	private Dialog progressDialog;
	/**
	 * getCurrentItem picks both the prefilled field in initDatas and the JSON key in setData, so
	 * the two switches must stay in step.
	 */
	SZBean szBean=null;
	
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	/**
	 * Written on the worker thread in setData and read in run; errcode and errstr are also set
	 * there before a message is posted, so mHandler sees them.
	 */
	private String responseMsg="";
	private String errcode = "";
	private String errstr = "";
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// progressDialog is always set by this point, because updateSZ shows it before
			// starting the thread that posts these messages.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(WoModifyActivity.this, errstr);
				MyApplication.getInstance().finishActivity(WoModifyActivity.this);
				break;
			case ERROR:
				ToastUtils.show(WoModifyActivity.this, errstr,1);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wo_modify_layout);
		
		// initDatas reads this bean at once, so the launching intent must carry it under the
		// "szBean" key.
		szBean=(SZBean) getIntent().getSerializableExtra("szBean");
		
		initViews();
		initEvent();
		initDatas();
	}
	
	private void initViews() {
		wo_modify_img_back=(ImageView) findViewById(R.id.wo_modify_img_back);
		wo_modify_title=(TextView) findViewById(R.id.wo_modify_title);
		wo_modify_text=(TextView) findViewById(R.id.wo_modify_text);
		wo_modify_iv_del=(ImageView) findViewById(R.id.wo_modify_iv_del);
		wo_modify_submit=(Button) findViewById(R.id.wo_modify_submit);
	}
	
	private void initEvent() {
		//给返回、删除和提交按钮加监听
		MyClickListener listener=new MyClickListener();
		wo_modify_img_back.setOnClickListener(listener);
		wo_modify_iv_del.setOnClickListener(listener);
		wo_modify_submit.setOnClickListener(listener);
	}
	
	/*
	 *  初始化数据
	 */
	private void initDatas() {
		
		// Item 1 is the name, 2 the password (shown blank), 3 the mobile, 4 the address and 5 the
		// shop name; any other value leaves the layout's own title and text.
		switch(szBean.getCurrentItem()){
		case 1:
			wo_modify_title.setText("姓名");
			wo_modify_text.setText(szBean.getName());
			break;
		case 2:
			wo_modify_title.setText("密码");
			wo_modify_text.setText("");
			break;
		case 3:
			wo_modify_title.setText("电话");
			wo_modify_text.setText(szBean.getMobile());
			break;
		case 4:
			wo_modify_title.setText("地址");
			wo_modify_text.setText(szBean.getAddr());
			break;
		case 5:
			wo_modify_title.setText("小店名称");
			wo_modify_text.setText(szBean.getShopname());
			break;
			
		}
		
		//EditText 将光标移动内容输出文字最后面
		CharSequence text = wo_modify_text.getText();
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
			case R.id.wo_modify_img_back://返回
				MyApplication.getInstance().finishActivity(WoModifyActivity.this);
				break;
			case R.id.wo_modify_iv_del:
				wo_modify_text.setText("");
				break;
			case R.id.wo_modify_submit:
				// Trimmed before sending, so "  Tom " is submitted as "Tom".
				String value=wo_modify_text.getText().toString().trim();
				updateSZ(value);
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
	
	private void updateSZ(String value) {
		// With the network off, no dialog is shown and no thread starts, so the handler is never
		// reached.
		if(!YzwUtils.isOpenNetwork(WoModifyActivity.this)){
			ToastUtils.show(WoModifyActivity.this, "网络未开启！");
			return;
		}
		showProgressDialog();
		new Thread(new UpdateSZInfo(value)).start();
	}
	
	class UpdateSZInfo implements Runnable {

		private String value;

		public UpdateSZInfo(String value) {
			this.value = value;
		}

		@Override
		public void run() {

			boolean sent = setData(value);

			if (sent) {
				// Field 1 of the reply is the status and field 2 the message text; only the exact
				// string "success" counts as success.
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
				// Reached when the post threw or returned null; a fixed message is set so the
				// ERROR toast has text to show.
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
		public boolean setData(String value) {
			
			// Stays false if the post throws or returns null; any reply, even one with an error
			// status, yields true and is judged in run.
			boolean bTest = false;

			JSONObject jsonBody = new JSONObject();
			try {
				
				// Each item puts one key into the body; item 2 puts none, so an empty object is
				// sent.
				switch(szBean.getCurrentItem()){
				case 1:
					jsonBody.put("Name", value);
					break;
				case 2:
					break;
				case 3:
					jsonBody.put("Tel", value);
					break;
				case 4:
					jsonBody.put("Addr", value);
					break;
				case 5:
					jsonBody.put("ShopName", value);
					break;
					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The "upSZInfo" action name and the JSON body are passed to FormatData.createAll to
			// build the posted parameter map.
			Map<String, String> map = FormatData.createAll(WoModifyActivity.this,"upSZInfo", jsonBody);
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
