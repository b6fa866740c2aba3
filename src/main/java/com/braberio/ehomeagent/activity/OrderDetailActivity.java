/*
 * Displays one order's details from an OrderBean passed in the starting intent. It also hides or
 * shows the delivery and time rows according to the delivery type and the order state. initViews
 * must run before initDatas, which fills the views and then sets row visibility in two passes.
 * Tapping the phone number calls the customer; the back image and the cancel button both just
 * close the screen.
 */
package com.braberio.ehomeagent.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.utils.PubUtils;

/**
 * 订单详情
 * 
 *
 */
public class OrderDetailActivity extends BaseActivity {
	private static final String TAG = "OrderDetailActivity";
	
	private TextView orderdetail_tv_ordercode;// 订单编号
	private TextView orderdetail_tv_productname;// 产品型号
	private TextView orderdetail_tv_createtime;// 下单时间
	private TextView orderdetail_tv_state;// 订单状态
	private TextView orderdetail_tv_amount;// 产品数量
	private TextView orderdetail_tv_orderttotal;// 订单总价

	private TextView orderdetail_tv_sendtype;// 配送方式
	private TextView orderdetail_tv_sendtime;// 期望到达时间
	private TextView orderdetail_tv_sendyztime;// 预计到达时间
	private TextView orderdetail_tv_receiveyztime;//预计签收时间
	private TextView orderdetail_tv_sendrealtime;// 实际到达时间
	private TextView orderdetail_tv_receivetime;// 客户签收时间

	private TextView orderdetail_tv_memo;// 订单备注

	private TextView orderdetail_tv_prname;// 客户名称
	private TextView orderdetail_tv_tel;// 联系电话
	private TextView orderdetail_tv_addr;// 配送地址

	private ImageView orderdetail_img_back;

	private TextView orderdetail_tv_dname;//分销商名称
	private TextView orderdetail_tv_yzname;
	
	private Button orderdetail_btn_cancel;//取消
	
	private LinearLayout orderdetail_sendtype_layout;
	private LinearLayout orderdetail_yzname_layout;
	private LinearLayout orderdetail_sendyztime_layout;
	private LinearLayout orderdetail_receiveyztime_layout;
	private LinearLayout orderdetail_sendrealtime_layout;
	private LinearLayout orderdetail_receivetime_layout;
	
	/**
	 * Read from the "orderBean" intent extra in onCreate. The caller must supply it, because
	 * initDatas reads it with no null check.
	 */
	OrderBean orderBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_layout);
		orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		orderdetail_img_back = (ImageView) findViewById(R.id.orderdetail_img_back);

		orderdetail_tv_ordercode = (TextView) findViewById(R.id.orderdetail_tv_ordercode);
		orderdetail_tv_productname = (TextView) findViewById(R.id.orderdetail_tv_productname);
		orderdetail_tv_createtime = (TextView) findViewById(R.id.orderdetail_tv_createtime);
		orderdetail_tv_state = (TextView) findViewById(R.id.orderdetail_tv_state);
		orderdetail_tv_amount = (TextView) findViewById(R.id.orderdetail_tv_amount);
		orderdetail_tv_orderttotal = (TextView) findViewById(R.id.orderdetail_tv_orderttotal);

		orderdetail_tv_sendtype = (TextView) findViewById(R.id.orderdetail_tv_sendtype);
		orderdetail_tv_sendtime = (TextView) findViewById(R.id.orderdetail_tv_sendtime);
		orderdetail_tv_sendyztime = (TextView) findViewById(R.id.orderdetail_tv_sendyztime);
		orderdetail_tv_receiveyztime = (TextView) findViewById(R.id.orderdetail_tv_receiveyztime);
		orderdetail_tv_sendrealtime = (TextView) findViewById(R.id.orderdetail_tv_sendrealtime);
		orderdetail_tv_receivetime = (TextView) findViewById(R.id.orderdetail_tv_receivetime);

		orderdetail_tv_memo = (TextView) findViewById(R.id.orderdetail_tv_memo);

		orderdetail_tv_prname = (TextView) findViewById(R.id.orderdetail_tv_prname);
		orderdetail_tv_tel = (TextView) findViewById(R.id.orderdetail_tv_tel);
		// The underline marks the phone number as tappable; the click handler uses it to dial.
		orderdetail_tv_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		orderdetail_tv_addr = (TextView) findViewById(R.id.orderdetail_tv_addr);

		orderdetail_tv_dname = (TextView) findViewById(R.id.orderdetail_tv_dname);
		orderdetail_tv_yzname = (TextView) findViewById(R.id.orderdetail_tv_yzname);
	
		orderdetail_sendtype_layout = (LinearLayout) findViewById(R.id.orderdetail_sendtype_layout);
		orderdetail_yzname_layout = (LinearLayout) findViewById(R.id.orderdetail_yzname_layout);
		orderdetail_sendyztime_layout = (LinearLayout) findViewById(R.id.orderdetail_sendyztime_layout);
		orderdetail_receiveyztime_layout = (LinearLayout) findViewById(R.id.orderdetail_receiveyztime_layout);
		orderdetail_sendrealtime_layout = (LinearLayout) findViewById(R.id.orderdetail_sendrealtime_layout);
		orderdetail_receivetime_layout = (LinearLayout) findViewById(R.id.orderdetail_receivetime_layout);
		
		orderdetail_btn_cancel = (Button) findViewById(R.id.orderdetail_btn_cancel);
	}

	private void initEvent() {
		MyClickListener clickListener = new MyClickListener();
		orderdetail_img_back.setOnClickListener(clickListener);
		orderdetail_btn_cancel.setOnClickListener(clickListener);
		orderdetail_tv_tel.setOnClickListener(clickListener);
	}

	private void initDatas() {
		orderdetail_tv_ordercode.setText(orderBean.getOrderCode());
		orderdetail_tv_productname.setText(orderBean.getProductName());
		orderdetail_tv_createtime.setText(orderBean.getCreateTime());
		
		int state = orderBean.getState();
		orderdetail_tv_state.setText(PubUtils.orderState2Str(state));
		
		orderdetail_tv_amount.setText(orderBean.getAmount());
		// The total is shown with the yuan unit appended.
		orderdetail_tv_orderttotal.setText(orderBean.getOrderTotal() + "元");

		orderdetail_tv_sendtype.setText(orderBean.getSendType());
		orderdetail_tv_sendtime.setText(orderBean.getSendTime());
		orderdetail_tv_sendyztime.setText(orderBean.getSendYZTime());
		orderdetail_tv_receiveyztime.setText(orderBean.getReceiveYZTime());
		orderdetail_tv_sendrealtime.setText(orderBean.getSendKHTime());
		orderdetail_tv_receivetime.setText(orderBean.getReciveKHTime());

		orderdetail_tv_memo.setText(orderBean.getOMemo());

		orderdetail_tv_prname.setText(orderBean.getPrName());
		orderdetail_tv_tel.setText(orderBean.getOTel());
		orderdetail_tv_addr.setText(orderBean.getOAddr());

		orderdetail_tv_dname.setText(orderBean.getDName());
		orderdetail_tv_yzname.setText(orderBean.getYZName());

		// First pass: a self-pickup order hides the delivery-type row and all four time rows, and
		// any other delivery type shows them.
		if (orderBean.getSendType().equals("客户上门自取")) {
			orderdetail_sendtype_layout.setVisibility(View.GONE);
			orderdetail_sendyztime_layout.setVisibility(View.GONE);
			orderdetail_receiveyztime_layout.setVisibility(View.GONE);
			orderdetail_sendrealtime_layout.setVisibility(View.GONE);
			orderdetail_receivetime_layout.setVisibility(View.GONE);
		} else {
			orderdetail_sendtype_layout.setVisibility(View.VISIBLE);
			orderdetail_sendyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_receiveyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_sendrealtime_layout.setVisibility(View.VISIBLE);
			orderdetail_receivetime_layout.setVisibility(View.VISIBLE);
		}
		
		// Second pass: the order state overrides the four time rows but leaves the delivery-type
		// row as the first pass set it. For example, a self-pickup order in state 150 hides all
		// five rows in the first pass, then this branch shows the four time rows again, so only
		// the delivery-type row stays hidden.
		if (state == 0 || state == 10 ) {
			orderdetail_sendyztime_layout.setVisibility(View.GONE);
			orderdetail_receiveyztime_layout.setVisibility(View.GONE);
			orderdetail_sendrealtime_layout.setVisibility(View.GONE);
			orderdetail_receivetime_layout.setVisibility(View.GONE);
		} else if (state == 100) {
			orderdetail_sendyztime_layout.setVisibility(View.GONE);
			orderdetail_receiveyztime_layout.setVisibility(View.GONE);
			orderdetail_sendrealtime_layout.setVisibility(View.VISIBLE);
			orderdetail_receivetime_layout.setVisibility(View.VISIBLE);
		} else if (state == 110) {
			orderdetail_sendyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_receiveyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_sendrealtime_layout.setVisibility(View.GONE);
			orderdetail_receivetime_layout.setVisibility(View.GONE);
		} else if (state == 120) {
			orderdetail_sendyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_receiveyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_sendrealtime_layout.setVisibility(View.GONE);
			orderdetail_receivetime_layout.setVisibility(View.GONE);
		} else if (state == 150) {
			orderdetail_sendyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_receiveyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_sendrealtime_layout.setVisibility(View.VISIBLE);
			orderdetail_receivetime_layout.setVisibility(View.VISIBLE);
		} else {
			orderdetail_sendyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_receiveyztime_layout.setVisibility(View.VISIBLE);
			orderdetail_sendrealtime_layout.setVisibility(View.VISIBLE);
			orderdetail_receivetime_layout.setVisibility(View.VISIBLE);
		}
		
		
		
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.orderdetail_img_back:
				finish();
				break;
			case R.id.orderdetail_tv_tel:
				String inputStr = orderBean.getOTel();
				// A blank or whitespace-only number is ignored, so no call is started.
				if (inputStr.trim().length() > 0) {// 号码非空时拨号
					// ACTION_CALL places the call directly instead of opening the dialer.
					Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + inputStr));
					startActivity(phoneIntent);
				}
				break;
			// Cancel only closes this screen; it sends no request.
			case R.id.orderdetail_btn_cancel:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
