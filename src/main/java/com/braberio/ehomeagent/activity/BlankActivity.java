package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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

/**
 * 绑定收款账号
 */
public class BlankActivity extends BaseActivity {

	private ImageView blank_img_back;
	private RadioGroup blank_rgroup;
	private RelativeLayout blank_rlayout_blankaddr;
	private TextView blank_tv_payid, blank_tv_name;
	private EditText blank_et_payid, blank_et_name, blank_et_blankaddr;
	private Button blank_bind;
	private Dialog progressDialog;
	SZBean szBean = null;
	// 1 银行卡 2 支付宝 3 微信
	private int blanktype = 1;

	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				ToastUtils.show(BlankActivity.this, errstr);
				MyApplication.getInstance().finishActivity(BlankActivity.this);
				break;
			case ERROR:
				ToastUtils.show(BlankActivity.this, errstr, 1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_layout);

		szBean = (SZBean) getIntent().getSerializableExtra("szBean");

		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		blank_img_back = (ImageView) findViewById(R.id.blank_img_back);
		blank_rgroup = (RadioGroup) findViewById(R.id.blank_rgroup);
		blank_rlayout_blankaddr = (RelativeLayout) findViewById(R.id.blank_rlayout_blankaddr);
		blank_tv_payid = (TextView) findViewById(R.id.blank_tv_payid);
		blank_tv_name = (TextView) findViewById(R.id.blank_tv_name);
		blank_et_payid = (EditText) findViewById(R.id.blank_et_payid);
		blank_et_name = (EditText) findViewById(R.id.blank_et_name);
		blank_et_blankaddr = (EditText) findViewById(R.id.blank_et_blankaddr);
		blank_bind = (Button) findViewById(R.id.blank_bind);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		blank_img_back.setOnClickListener(listener);
		blank_bind.setOnClickListener(listener);
		blank_rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.blank_rd_alipay:
					showType(2);
					break;
				case R.id.blank_rd_wxpay:
					showType(3);
					break;
				default:
					showType(1);
					break;
				}
			}
		});
	}

	/*
	 *  用已绑定的账号初始化
	 */
	private void initDatas() {
		switch (szBean.getBlanktype()) {
		case 2:
			blank_rgroup.check(R.id.blank_rd_alipay);
			break;
		case 3:
			blank_rgroup.check(R.id.blank_rd_wxpay);
			break;
		default:
			blank_rgroup.check(R.id.blank_rd_chainpay);
			break;
		}
		blank_et_payid.setText(szBean.getBlankcode());
		blank_et_name.setText(szBean.getBlankopen());
		blank_et_blankaddr.setText(szBean.getBlankaddr());
	}

	// 支付宝和微信不需要开户网点
	private void showType(int type) {
		blanktype = type;
		switch (type) {
		case 2:
			blank_tv_payid.setText("支付宝号");
			blank_tv_name.setText("真实姓名");
			blank_rlayout_blankaddr.setVisibility(View.GONE);
			break;
		case 3:
			blank_tv_payid.setText("微信号码");
			blank_tv_name.setText("真实姓名");
			blank_rlayout_blankaddr.setVisibility(View.GONE);
			break;
		default:
			blank_tv_payid.setText(R.string.blank_tv_payid);
			blank_tv_name.setText(R.string.blank_tv_name);
			blank_rlayout_blankaddr.setVisibility(View.VISIBLE);
			break;
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blank_img_back:
				MyApplication.getInstance().finishActivity(BlankActivity.this);
				break;
			case R.id.blank_bind:
				bind();
				break;
			}
		}
	}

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

	private void bind() {
		if (!YzwUtils.isOpenNetwork(BlankActivity.this)) {
			ToastUtils.show(BlankActivity.this, "网络未开启！");
			return;
		}
		showProgressDialog();
		new Thread(new UpdateBlankInfo(blanktype,
				blank_et_payid.getText().toString().trim(),
				blank_et_name.getText().toString().trim(),
				blanktype == 1 ? blank_et_blankaddr.getText().toString().trim() : "")).start();
	}

	class UpdateBlankInfo implements Runnable {

		private int type;
		private String code, open, addr;

		public UpdateBlankInfo(int type, String code, String open, String addr) {
			this.type = type;
			this.code = code;
			this.open = open;
			this.addr = addr;
		}

		@Override
		public void run() {
			boolean sent = setData(type, code, open, addr);
			if (sent) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if (errcode.equals("success")) {
					mHandler.sendEmptyMessage(SUCCESS);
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

	/*
	 *  绑定收款账号
	 * @return boolean 返回 true 代表 数据发送成功  false 代表发送失败
	 */
	public boolean setData(int type, String code, String open, String addr) {
		boolean bTest = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("BankType", type);
			jsonBody.put("BankCode", code);
			jsonBody.put("BankOpen", open);
			jsonBody.put("BankAddr", addr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(BlankActivity.this, "upSZInfo", jsonBody);
		try {
			this.responseMsg = CustomerHttpClient
					.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
			bTest = responseMsg != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bTest;
	}
}
