/*
 * Lists the orders of one delivery, passed in from the delivery list, and fetches them page by
 * page from the agent server. Each refresh or load-more goes through loadData, which shows a
 * progress dialog and starts a GetOrderList thread. That thread posts the request through getData
 * and reports to mHandler, which parses the JSON array on the main thread and forwards a list of
 * OrderBean to handler. handler replaces or extends the shared list, notifies the adapter and
 * advances page. The phone button on an item dials the customer.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SendDetailListViewAdapter;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.bean.SendBean;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送信息明细
 * */
public class SendDetailActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

	private SendDetailListViewAdapter adapter;// 适配器
	private List<OrderBean> list = new ArrayList<OrderBean>();// 向listview填充数据的list

	private ImageView senddetail_btn_leftmenu;// 自定义标题栏的返回按钮

	// 自定义控件listview
	private AutoListView lstv;

	private static final String TAG = "SendDetailActivity";// 日志标签

	// 从配送列表传递过来的配送实体
	private SendBean sendBean;
	private Dialog progressDialog;
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private String responseMsg = ""; // 响应内容
	private String errcode = "";// 错误码
	private String errstr = "";// 错误描述
	/**
	 * Page of the next request. It is reset to 1 before a refresh and incremented after every
	 * delivered page, so after the first load it is 2.
	 */
	private int page = 1;// 分页，第几页
	private int rows = 10;// 分页，每页显示条数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_detail_layout);
		
		// Must be read before initData runs, because getData puts this bean's serial into the
		// request body.
		sendBean =(SendBean) this.getIntent().getSerializableExtra("sendBean");
		
		initViews();
		initEvent();
		initData();
	}
	
	private void initViews() {
		senddetail_btn_leftmenu = (ImageView) this.findViewById(R.id.senddetail_btn_leftmenu);
		
		lstv = (AutoListView) this.findViewById(R.id.listview_senddetail_order);
		adapter = new SendDetailListViewAdapter(this, list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}
	
	/* 控件事件监听 */
	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		senddetail_btn_leftmenu.setOnClickListener(listener);
	}
	
	/* 控件事件监听 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.senddetail_btn_leftmenu:// 自定义标题栏的返回按钮，点击事件
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onRefresh() {
		loadData(0);
	}
	
	@Override
	public void onLoad() {
		loadData(1);
	}

	/* 初始化数据 */
	private void initData() {
		// The first page is fetched as a load (1), so it is appended to the still empty list.
		loadData(1);
	}
	
	/* 开启线程加载数据 */
	private void loadData(int what) {
		// With no network, both list-view indicators are cleared so a pulled refresh or load
		// footer does not keep spinning; no dialog is shown and page is left unchanged.
		if (!YzwUtils.isOpenNetwork(this))
		{
			ToastUtils.show(this, "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		}
		else
		{
			showProgressDialog();
			// what is 0 for a refresh and 1 for a load-more; only a refresh restarts from page 1,
			// while a load asks for the current page.
			if (what == 0){// 刷新
				page = 1;// 使page等于1，page是页码
			}
			// The request runs off the main thread, and its result comes back through mHandler.
			new Thread(new GetOrderList(what)).start();
		}
	}
	
	class GetOrderList implements Runnable {
		private int what = 0;
		GetOrderList(int w) {
			what = w;
		}

		public void run() {
			
			boolean flag = getData();

			if (flag) {
				// errcode and errstr are written here on the worker thread and read later by
				// mHandler; errstr is the text shown when errcode is not "success".
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					// arg1 carries the refresh/load code through mHandler to handler, which reads
					// it as its own what.
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// A null response or an exception inside getData ends up here, with a fixed
				// message for the toast.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}
	
	/**
	 * Posts page, rows and the serial of sendBean as getSendOrderLists.
	 */
	public boolean getData() {

		// Stays false when the post throws or returns null; an error while building the body is
		// only printed, and the post still goes out.
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			jsonBody.put("seltext", sendBean.getSerial());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(this, "getSendOrderLists", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://server.example/cgi-bin/agent.pl", map);
			flag = responseMsg != null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every result, success or error, dismisses the dialog opened by loadData.
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				ToastUtils.show(SendDetailActivity.this, errstr);
				break;
			case SUCCESS:
				// This local list shadows the field; the field itself is changed only in handler.
				List<OrderBean> list = new ArrayList<OrderBean>();// 从服务器上查看到订单列表，然后放进这个list里面去
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						OrderBean ob = new OrderBean();
						ob.setOrderCode(jsonObject.get("OrderCode").toString());// 交易码
						ob.setOnCode(jsonObject.get("OnCode").toString());// 订单号
						ob.setProductName(jsonObject.get("ProductName")
								.toString());// 商品名称
						ob.setCreateTime(jsonObject.get("CreateTime")
								.toString());// 下单时间
						ob.setPrName(jsonObject.get("PrName").toString());// 经纪人名称
						ob.setOTel(jsonObject.get("OTel").toString());// 用户电话
						ob.setOAddr(jsonObject.get("OAddr").toString());// 用户地址
						ob.setState(Integer.parseInt(jsonObject.get("State").toString()));// 订单状态
						ob.setOMemo(jsonObject.get("OMemo").toString());// 订单备注
						ob.setAmount(jsonObject.get("Amount").toString());// 购买数量
						ob.setOrderTotal(jsonObject.get("OrderTotal").toString());// 订单合计金额
						ob.setSendTime(jsonObject.get("SendTime").toString());// 送货时间
						ob.setSendType(jsonObject.get("SendType").toString());// 送货方式
						ob.setDName(jsonObject.getString("DName"));
						ob.setYZName(jsonObject.getString("YZName"));
						list.add(ob);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The parsed list is handed to handler in a second message instead of being
				// applied here.
				Message message = handler.obtainMessage();
				message.what = msg.arg1;
				message.obj = list;
				handler.sendMessage(message);
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Example: a refresh returning 10 items leaves list with those 10 and moves page from
			// 1 to 2; a following load of 4 items appends them, giving 14 items and page 3.
			final List<OrderBean> result = (List<OrderBean>) msg.obj;// 强制类型转换
			switch (msg.what) {
			case 0:// 刷新
				lstv.onRefreshComplete();
				list.clear();// 把以前的数据清空
				list.addAll(result);
				break;
			case 1:// 加载
				lstv.onLoadComplete();
				list.addAll(result);// 把从服务器返回的该页的数据追加到adapter里面
				break;
			}
			// Tells the list view how many items this page returned.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();// 刷新界面
			// Runs after both refresh and load, so the next load asks for the following page.
			page++;
		}
	};
	
	/* 自定义列表项里面的电话按钮的点击事件 */
	class ListItemClick implements SendDetailListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position indexes the shared list that backs the adapter.
			final OrderBean ob = (OrderBean) list.get(position);

			switch (which) {
			case R.id.tel_order_item:// 自定义列表项里面的电话按钮的点击事件

				// 如果用intent拨打电话
				String inputStr = ob.getOTel();
				// A blank or whitespace-only number is skipped; otherwise the untrimmed text is
				// dialled.
				if (inputStr.trim().length() > 0) // 电话号码存在
				{
					// 拨打电话，CALL_PHONE 在安装时授予（targetSdk 22）
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + inputStr));
					startActivity(phoneIntent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void showProgressDialog() {
		// A new dialog is built on each call and replaces the reference, so cancelProgressDialog
		// dismisses the most recent one.
		progressDialog = new Dialog(this, R.style.progress_dialog);

		progressDialog.setContentView(R.layout.dialog_progressbar);
		// Cancelable, so the user can close the dialog while the request keeps running.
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

}
