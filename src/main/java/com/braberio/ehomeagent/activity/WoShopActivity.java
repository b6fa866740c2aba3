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
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

/**
 * 小店信息
 */
public class WoShopActivity extends BaseActivity {

	private ImageView wo_shop_img_back, wo_shop_iv_del, wo_shopmemo_iv_del, wo_shoppic;
	private EditText wo_shop_text, wo_shopmemo_text;
	private Button wo_shop_submit;
	private Dialog progressDialog;
	SZBean szBean = null;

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
				ToastUtils.show(WoShopActivity.this, errstr);
				MyApplication.getInstance().finishActivity(WoShopActivity.this);
				break;
			case ERROR:
				ToastUtils.show(WoShopActivity.this, errstr, 1);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_shop_layout);

		szBean = (SZBean) getIntent().getSerializableExtra("szBean");

		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		wo_shop_img_back = (ImageView) findViewById(R.id.wo_shop_img_back);
		wo_shop_text = (EditText) findViewById(R.id.wo_shop_text);
		wo_shop_iv_del = (ImageView) findViewById(R.id.wo_shop_iv_del);
		wo_shopmemo_text = (EditText) findViewById(R.id.wo_shopmemo_text);
		wo_shopmemo_iv_del = (ImageView) findViewById(R.id.wo_shopmemo_iv_del);
		wo_shoppic = (ImageView) findViewById(R.id.wo_shoppic);
		wo_shop_submit = (Button) findViewById(R.id.wo_shop_submit);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		wo_shop_img_back.setOnClickListener(listener);
		wo_shop_iv_del.setOnClickListener(listener);
		wo_shopmemo_iv_del.setOnClickListener(listener);
		wo_shop_submit.setOnClickListener(listener);
	}

	private void initDatas() {
		wo_shop_text.setText(szBean.getShopname());
		wo_shopmemo_text.setText(szBean.getShopmemo());
		//光标移到文字最后
		wo_shop_text.setSelection(wo_shop_text.getText().length());
		if (szBean.getShoppic() != null && !szBean.getShoppic().equals("")) {
			ImageLoader.getInstance().displayImage(szBean.getShoppic(), wo_shoppic);
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wo_shop_img_back:
				MyApplication.getInstance().finishActivity(WoShopActivity.this);
				break;
			case R.id.wo_shop_iv_del:
				wo_shop_text.setText("");
				break;
			case R.id.wo_shopmemo_iv_del:
				wo_shopmemo_text.setText("");
				break;
			case R.id.wo_shop_submit:
				updateShop(wo_shop_text.getText().toString().trim(),
						wo_shopmemo_text.getText().toString().trim());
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

	private void updateShop(String name, String memo) {
		if (!YzwUtils.isOpenNetwork(WoShopActivity.this)) {
			ToastUtils.show(WoShopActivity.this, "网络未开启！");
			return;
		}
		showProgressDialog();
		new Thread(new UpdateShopInfo(name, memo)).start();
	}

	class UpdateShopInfo implements Runnable {

		private String name, memo;

		public UpdateShopInfo(String name, String memo) {
			this.name = name;
			this.memo = memo;
		}

		@Override
		public void run() {
			boolean sent = setData(name, memo);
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
	 *  修改小店名称和简介
	 * @return boolean 返回 true 代表 数据发送成功  false 代表发送失败
	 */
	public boolean setData(String name, String memo) {
		boolean bTest = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("ShopName", name);
			jsonBody.put("ShopMemo", memo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(WoShopActivity.this, "upSZInfo", jsonBody);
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
