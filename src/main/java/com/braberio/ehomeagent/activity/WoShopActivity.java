/*
 * Edits the shop name and description and saves them with the inherited upSZInfo. The screen
 * expects an SZBean in the "szBean" extra. It fills the two text fields from it and loads the shop
 * image when one is set. Each clear icon empties its own field. Submit sends both trimmed texts,
 * and the base class closes the screen on success.
 */
package com.braberio.ehomeagent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 小店信息
 */
public class WoShopActivity extends UpSZInfoActivity {

	private ImageView wo_shop_img_back, wo_shop_iv_del, wo_shopmemo_iv_del, wo_shoppic;
	private EditText wo_shop_text, wo_shopmemo_text;
	private Button wo_shop_submit;
	/**
	 * Read in onCreate and dereferenced in initDatas, so the "szBean" extra must be present.
	 */
	SZBean szBean = null;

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
		// The image is requested only for a non-null, non-empty URL; otherwise the layout's own
		// image stays.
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
				// Both values are trimmed, and an empty name or memo is still sent, as an empty
				// string.
				updateShop(wo_shop_text.getText().toString().trim(),
						wo_shopmemo_text.getText().toString().trim());
				break;
			}
		}
	}

	/*
	 *  修改小店名称和简介
	 */
	private void updateShop(String name, String memo) {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("ShopName", name);
			jsonBody.put("ShopMemo", memo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		upSZInfo(jsonBody);
	}
}
