/*
 * Shows the orders of the product passed in as the intent extra "saleBean" in a paged list that
 * supports pull-to-refresh and pull-up loading. loadData checks the network, shows a progress
 * dialog and starts a GetOrderList thread. That thread posts the request through getData and
 * reports to mHandler. mHandler dismisses the dialog, turns the JSON array into OrderBean objects
 * and forwards them to handler, which replaces or extends the shared list and advances page. The
 * worker writes responseMsg, errcode and errstr before sending its message, so the main-thread
 * handlers read them afterwards.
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
import com.braberio.ehomeagent.adapter.SaleDetailListViewAdapter;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.bean.SaleBean;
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
 * 订单详情活动类
 * 功能：1.查看所有订单情况
 *        2.查看订单详情
 */
public class PromotionDetailActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private static final String TAG = "SaleDetailActivity";

	/**
	 * SUCCESS also doubles as the refresh mode in handler, because it equals the mode 0 that
	 * travels in msg.arg1.
	 */
	private static final int SUCCESS = 0;//查询成功
	private static final int ERROR = -1;// 出错

	private ImageView saledetail_btn_leftmenu;
	private TextView saledetail_btn_title;
	private AutoListView lstv;//订单信息列表
	private SaleDetailListViewAdapter adapter;//订单信息列表适配器
	/**
	 * Shared by reference with the adapter and changed only on the main thread in handler, which
	 * then calls notifyDataSetChanged.
	 */
	private List<OrderBean> list = new ArrayList<OrderBean>();//订单信息列表
	private Dialog progressDialog;

	private SaleBean saleBean;

	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";

	/**
	 * One-based page sent to the server: reset to 1 on refresh and incremented after every
	 * delivered batch, so after the first load it is 2 and the next pull-up requests page 2.
	 */
	private int page = 1;//请求页
	private int rows = 10;//每页行数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_detail_layout);
		// Must run before initViews, which reads the product name for the title; getData later
		// reads its OnCode.
		saleBean = (SaleBean) this.getIntent().getSerializableExtra("saleBean");//获取产品对象
		initViews();
		initEvent();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initViews(){
		saledetail_btn_leftmenu = (ImageView) this.findViewById(R.id.saledetail_btn_leftmenu);
		saledetail_btn_title = (TextView) this.findViewById(R.id.saledetail_btn_title);
		saledetail_btn_title.setText("【"+saleBean.getProductName()+"】的所有订单");
		//初始化列表
		lstv = (AutoListView) findViewById(R.id.listview_saledetail_order);
		adapter = new SaleDetailListViewAdapter(this,list,new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}

	/**
	 * 控件事件注册
	 */
	private void initEvent(){
		MyClickListener listener = new MyClickListener();
		saledetail_btn_leftmenu.setOnClickListener(listener);
	}

	/**
	 * listview 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Mode 0 means refresh: loadData resets page to 1 and handler replaces the list contents.
		loadData(0);
	}

	/**
	 * listview 上拉加载
	 */
	@Override
	public void onLoad() {
		// Mode 1 means append: page is kept as is and handler adds the batch to the end of the
		// list.
		loadData(1);
	}

	/**
	 * 初始加载
	 */
	private void initData(){
		// The first load uses append mode on the still empty list with page 1, so it simply fills
		// the first page.
		loadData(1);
	}

	/**
	 * 加载数据
	 */
	private void loadData(int what){
		boolean flag=YzwUtils.isOpenNetwork(PromotionDetailActivity.this);
		if(!flag){
			ToastUtils.show(PromotionDetailActivity.this,"网络未开启！");
			// Both list states are finished because this path does not know whether a refresh or a
			// load triggered it.
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		}else{
			showProgressDialog();
			// The reset happens on the main thread before the worker starts, so getData sends page
			// 1.
			if(what==0){
				page=1;
			}
			// The mode travels through GetOrderList and msg.arg1 to handler, where it selects
			// replace or append.
			new Thread(new GetOrderList(what)).start();
		}
	}

	/**
	 * 获取数据
	 * @return
	 */
	public boolean getData(){
		// True whenever the post returns any non-null body; the server's own error code is checked
		// by the caller, not here.
		boolean result = false;
		JSONObject ob=new JSONObject();
		try {
			ob.put("page",page);
			ob.put("rows",rows);
			ob.put("seltext","");
			ob.put("OnCode",saleBean.getOnCode());
		} catch (JSONException e1) {
			// A JSONException skips only the remaining puts; the request is still sent with the
			// fields added so far.
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(PromotionDetailActivity.this, "getSaleOrderLists", ob);
		try {
			responseMsg = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if(responseMsg!=null){
				result = true;
			}
		} catch (Exception e) {
			// Any exception leaves result false, which GetOrderList reports as a slow-network
			// error.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 显示进度加载dialog
	 */
	private void showProgressDialog(){
		// Each call builds a new dialog and stores it in progressDialog, so cancelProgressDialog
		// dismisses only the most recent one.
		progressDialog = new Dialog(PromotionDetailActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	private void cancelProgressDialog(){
		// Called by mHandler for every result message, success or error, which ends the loading
		// state.
		progressDialog.dismiss();
	}

	/**
	 * 获取记录线程
	 */
	class GetOrderList implements Runnable{
		/**
		 * Load mode, 0 for refresh and 1 for append, passed on unchanged as msg.arg1.
		 */
		private int what;
		GetOrderList(int what){
			this.what = what;
		}
		@Override
		public void run() {
			// Runs on the worker thread, so the network call stays off the main thread.
			boolean flag = getData();
			if(flag){
				// Index 1 is read as the status code and index 2 as the message that is toasted on
				// error.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if("success".equals(errcode)){
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.arg1 = what;
					// The raw data array is handed over in msg.obj and parsed later on the main
					// thread by mHandler.
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(ERROR);
				}
			}else{
				// Fallback message for the case where no response came back at all.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	//订单列表控件事件监听
	class ListItemClick implements SaleDetailListViewAdapter.ListItemClickHelp{
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position indexes the same shared list the adapter displays, and which identifies the
			// tapped widget in the row.
			OrderBean ob = list.get(position);
			switch (which) {
				case R.id.tel_saledetail_item:
					String inputStr = ob.getOTel();
					// Blank or empty numbers skip the call; ACTION_CALL dials directly and needs
					// the CALL_PHONE permission.
					if (inputStr.trim().length() > 0) {
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + inputStr));
						startActivity(phoneIntent);
					}
					break;
				case R.id.view_saledetail_item:
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					// The whole order is passed on as the serializable extra "orderBean".
					bundle.putSerializable("orderBean",ob);
					intent.putExtras(bundle);
					intent.setClass(PromotionDetailActivity.this,OrderDetailActivity.class);
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 控件监听
	 */
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.saledetail_btn_leftmenu :
					finish();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 接口回调事件
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Second stage: msg.obj is the list built by mHandler and msg.what carries the load
			// mode.
			List<OrderBean> result = (List<OrderBean>)msg.obj;
			switch(msg.what){
				case SUCCESS:
					// Mode 0 (refresh) replaces the contents; mode 1 (append) keeps them and adds
					// the batch.
					lstv.onRefreshComplete();
					list.clear();
					list.addAll(result);
					break;
				case 1:
					lstv.onLoadComplete();
					list.addAll(result);
					break;
				default:
					break;
			}
			// Only the size of this batch is reported to the list view, not the total.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			// Advanced after every batch, including a refresh: a refresh sets page to 1, and after
			// its result page becomes 2.
			page++;
		}
	};

	/**
	 * 结果处理Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so that both the error and the success branches end the loading
			// state.
			cancelProgressDialog();
			switch(msg.what){
				case ERROR:
					// Both completions are called because an error message carries no mode.
					lstv.onRefreshComplete();
					lstv.onLoadComplete();
					ToastUtils.show(PromotionDetailActivity.this,errstr);
					break;
				case SUCCESS:
					// Orders parsed before a JSONException are still forwarded, so a broken entry
					// truncates the batch instead of dropping it.
					List<OrderBean> rl = new ArrayList<>();
					try {
						JSONArray jsonArray=(JSONArray) msg.obj;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							OrderBean ob  = new OrderBean();
							ob.setOrderCode(jsonObject.get("OrderCode").toString());
							ob.setOnCode(jsonObject.get("OnCode").toString());
							ob.setProductName(jsonObject.get("ProductName").toString());
							ob.setCreateTime(jsonObject.get("CreateTime").toString());
							ob.setPrName(jsonObject.get("PrName").toString());
							ob.setOTel(jsonObject.get("OTel").toString());
							ob.setOAddr(jsonObject.get("OAddr").toString());
							// State and PayState are stored as integers parsed from their string
							// form; the other fields stay strings.
							ob.setState(Integer.parseInt(jsonObject.get("State").toString()));
							ob.setOMemo(jsonObject.get("OMemo").toString());
							ob.setAmount(jsonObject.get("Amount").toString());
							ob.setOrderTotal(jsonObject.get("OrderTotal").toString());
							ob.setSendTime(jsonObject.get("SendTime").toString());
							ob.setSendType(jsonObject.get("SendType").toString());
							ob.setDName(jsonObject.getString("DName"));
							ob.setYZName(jsonObject.getString("YZName"));
							ob.setPayState(Integer.parseInt(jsonObject.get("PayState").toString()));
							rl.add(ob);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// arg1 becomes what, so handler treats mode 0 as refresh and mode 1 as append.
					Message message = handler.obtainMessage();
					message.what= msg.arg1;
					message.obj=rl;
					handler.sendMessage(message);
					break;
				default:
					break;
			}
		}

	};

}
