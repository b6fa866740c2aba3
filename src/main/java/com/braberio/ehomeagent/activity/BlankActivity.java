/*
 * Edits the payout account in one of three types and saves it through the inherited upSZInfo. The
 * screen expects an SZBean in the "szBean" extra and prefills the radio group and the three text
 * fields from it. The radio group listener keeps blanktype and the field labels in step with the
 * selection. On submit, bind builds the JSON body from blanktype and the trimmed fields, and the
 * base class closes the screen if the server reports success.
 */
package com.braberio.ehomeagent.activity;

import android.os.Bundle;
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

import org.json.JSONObject;

/**
 * 绑定收款账号
 */
public class BlankActivity extends UpSZInfoActivity {

	private ImageView blank_img_back;
	private RadioGroup blank_rgroup;
	private RelativeLayout blank_rlayout_blankaddr;
	private TextView blank_tv_payid, blank_tv_name;
	private EditText blank_et_payid, blank_et_name, blank_et_blankaddr;
	private Button blank_bind;
	/**
	 * Read from the intent in onCreate and dereferenced in initDatas, so a missing "szBean" extra
	 * throws NullPointerException there.
	 */
	SZBean szBean = null;
	// 1 银行卡 2 支付宝 3 微信
	private int blanktype = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blank_layout);

		szBean = (SZBean) getIntent().getSerializableExtra("szBean");

		initViews();
		// initEvent must run before initDatas. RadioGroup.check in initDatas fires the change
		// listener when the selection changes, and the listener's showType call sets blanktype and
		// the labels from the saved type.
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
				// Any id other than the two named buttons maps to type 1. This includes the first
				// button and -1 when the group is cleared.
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
		// Unknown saved types select the first button, and so type 1. This includes 0, the default
		// of a bean that never set one.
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
		// Stored because bind reads blanktype, not the radio group, when it builds the request.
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

	/*
	 *  绑定收款账号
	 */
	private void bind() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("BankType", blanktype);
			jsonBody.put("BankCode", blank_et_payid.getText().toString().trim());
			jsonBody.put("BankOpen", blank_et_name.getText().toString().trim());
			// The address is only sent for type 1. For example, with the second button selected
			// the body carries BankType 2 and an empty BankAddr, whatever the hidden field still
			// holds.
			jsonBody.put("BankAddr", blanktype == 1 ? blank_et_blankaddr.getText().toString().trim() : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		upSZInfo(jsonBody);
	}
}
