/*
 * Shows a paged list of settlement records fetched from the agent server, with pull-to-refresh and
 * load-more. A request runs through loadData and getSettleInfo, which checks the network, shows a
 * progress dialog, resets the page on refresh and starts a GetOrderList worker thread. The worker
 * posts page and rows, stores the reply and its error code and text in shared fields, and messages
 * mHandler. mHandler closes the dialog, parses the JSON into SettleBean objects and forwards them
 * to handler, which replaces or appends the list and advances page. Tapping a row opens
 * CommissionListActivity for that row's time.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SettlementListViewAdapter;
import com.braberio.ehomeagent.bean.SettleBean;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.ui.TextDialog;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算记录页面
 *
 */
public class SettlementListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private AutoListView lstv;
	/**
	 * Backing list shared with the adapter; it is changed in place so the adapter sees the new
	 * rows.
	 */
	private List<SettleBean> list = new ArrayList<SettleBean>();
	private SettlementListViewAdapter adapter;
	private Dialog progressDialog;//进度对话框
	/**
	 * 1-based page number for the next request. handler increments it after every successful
	 * reply, and a refresh resets it to 1 first.
	 */
	private int page = 1;
	/**
	 * Rows per page, sent to the server and given to the list view as its page size.
	 */
	private int rows = 15;
	/**
	 * Written by worker threads and read on the same thread right after. errcode and errstr are
	 * also set there and read later by mHandler, on the main thread.
	 */
	private String responseMsg = "";
	private String errcode = "";// 提示错误码
	private String errstr = "";// 提示错误信息

	private ImageView settlement_btn_right;
	private ImageView settlement_img_back;

	private static final int GETSETTLESUCCESS = 0;// 收到结算记录返回结果
	
	private static final int ERROR = -1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The cast assumes obj is the parsed list that mHandler puts there.
			List<SettleBean> result = (List<SettleBean>) msg.obj;
			switch (msg.what) {
			// The mode is copied from the request's arg1: 0 means refresh, so the old rows are
			// dropped, and 1 means load-more, so rows are appended.
			case 0: // 刷新
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;
			case 1: // 载入
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			// Page advances on every success, refresh included. For example, a refresh sets page
			// to 1, fetches rows 1 to 15, then leaves page at 2 so the next load-more asks for
			// page 2.
			page++;
		}
	};	

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 执行关闭对话框
			cancelProgressDialog();
			switch (msg.what) {
			case -1:
				// Both completion calls are made because the failed request could have been either
				// a refresh or a load-more.
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				ToastUtils.show(SettlementListActivity.this, errstr);
				break;
			case 0:
				List<SettleBean> list = json2Lists(msg);
				// 通知界面更新UI
				Message message = handler.obtainMessage();
				// arg1 holds the refresh/load mode that GetOrderList carried from loadData. It
				// becomes what for the second handler.
				message.what = msg.arg1;
				message.obj = list;
				handler.sendMessage(message);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement_layout);

		initViews();
		initEvent();
		initData();
	}

	private void initViews() {
		settlement_img_back = (ImageView) findViewById(R.id.settlement_img_back);
		settlement_btn_right = (ImageView) findViewById(R.id.settlement_btn_right);
		lstv = (AutoListView) findViewById(R.id.listview_commission);
		lstv.setPageSize(rows);
		// Gets the same list instance that the handlers later fill, plus a row-click callback.
		adapter = new SettlementListViewAdapter(SettlementListActivity.this,list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		settlement_img_back.setOnClickListener(listener);
		settlement_btn_right.setOnClickListener(listener);
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.settlement_img_back:
				//执行返回，直接返回上个界面
				SettlementListActivity.this.finish();
				break;
				
			case R.id.settlement_btn_right:
				openWebView();
				break;
			}

		}

	}
	
	// 打开WebView
	private void openWebView(){
		TextDialog ad = new TextDialog(SettlementListActivity.this);
		ad.setUrl("http://agent.example/cwx/help/settle.html");
		ad.setTitle("结算说明");
		ad.initWebView();
	}

	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog() {		
		progressDialog = new Dialog(this,R.style.progress_dialog);		
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		id_tv_loadingmsg.setText("努力加载中...");
		progressDialog.show();				
	}

	/**
	 * 取消进度对话框
	 */
	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

	private void initData() {
		// Uses mode 1 (append) with page still at 1, so the first page fills the empty list.
		loadData(1); // 初次载入
	}

	public void loadData(int what) {
		getSettleInfo(what);
	}

	@Override
	public void onRefresh() {
		loadData(0); // 刷新
	}

	@Override
	public void onLoad() {
		loadData(1); // 载入
	}

	// 把解析好的数据放到list里
	private List<SettleBean> json2Lists(Message msg) {		
		// On a JSONException the loop stops and the records parsed up to that point are still
		// returned.
		List<SettleBean> list = new ArrayList<SettleBean>();
		JSONArray jsonArray;
		try {
			jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SettleBean settleBean = new SettleBean();
				// Each field is read with getString, so a missing key ends the parse at that
				// entry.
				settleBean.setYjsamount(jsonObject.getString("yjsamount"));
				settleBean.setSjjsamount(jsonObject.getString("sjjsamount"));
				settleBean.setWjsamount(jsonObject.getString("wjsamount"));
				settleBean.setTkamount(jsonObject.getString("tkamount"));				
				settleBean.setAmount(jsonObject.getString("amount"));
				settleBean.setTime(jsonObject.getString("time"));
				list.add(settleBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}	

	/**
	 * 获取结算记录
	 */
	private void getSettleInfo(int what) {			
		// Without a network, both list-view completion calls are made so any pull or load
		// indicator stops. No request is sent, and page stays unchanged.
		if (!YzwUtils.isOpenNetwork(SettlementListActivity.this)) {
			ToastUtils.show(SettlementListActivity.this, "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		} else {	
			showProgressDialog();		
			if (what == 0) {
				// Only a refresh restarts from the first page. A load-more keeps the page that the
				// last success left.
				page = 1;
			}
			new Thread(new GetOrderList(what)).start();
		}
	}

	class GetOrderList implements Runnable {
		private int what;

		GetOrderList(int what) {
			this.what = what;
		}

		public void run() {		
			boolean flag = getData();
			if(flag){
				// Indexes 1 and 2 of getErr are read here as the status code and the message text.
				// Only the code "success" counts as a good reply.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if("success".equals(errcode)){				
					Message msg = mHandler.obtainMessage();
					msg.what = GETSETTLESUCCESS;
					// Passes the mode through so handler knows whether to replace or append.
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				}else{					
					mHandler.sendEmptyMessage(ERROR);
				}
			}else{
				// A null reply or a thrown exception is reported as a network failure with a fixed
				// message.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}			
		}
	}

	public boolean getData(){
		// Returns true only if doPost returns without throwing and gives a non-null body. Parsing
		// the reply is left to the caller.
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// Builds the request parameters for the "getSettleInfo" action around the page and rows
		// body.
		Map<String,String> map = FormatData.createAll(SettlementListActivity.this, "getSettleInfo", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://agent.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if(responseMsg!=null)flag = true;
			L.i(responseMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	class ListItemClick implements SettlementListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position indexes the shared list, so it must match the adapter's current rows.
			SettleBean settleBean = list.get(position);
			String time = settleBean.getTime();
			Intent intent = new Intent();
			// The row's time is the only value handed to the commission screen, under the key
			// "time".
			intent.putExtra("time",time);
			intent.setClass(SettlementListActivity.this,CommissionListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 获取结算信息
	 */
	private void getSettleCount() {
		// Same network check as getSettleInfo, but with no progress dialog and no list-view
		// completion calls.
		if (!YzwUtils.isOpenNetwork(SettlementListActivity.this)) {
			ToastUtils.show(SettlementListActivity.this, "网络未开启！");
		} else {			
			new Thread(new SettleCount()).start();
		}
	}

	class SettleCount implements Runnable {
		public void run() {
			boolean flag = getSettleData();
			if(flag){
				// Uses the same shared reply and error fields and the same mHandler path as
				// GetOrderList, but sets no arg1.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if("success".equals(errcode)){				
					Message msg = mHandler.obtainMessage();
					msg.what = GETSETTLESUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				}else{					
					mHandler.sendEmptyMessage(ERROR);
				}
			}else{
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}			
		}
	}

	public boolean getSettleData(){
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			// The body has a single fixed "data" entry. The action name "getSettlementCount" picks
			// the server operation.
			jsonBody.put("data", "data");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		Map<String,String> map = FormatData.createAll(SettlementListActivity.this, "getSettlementCount", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://agent.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if(responseMsg!=null)flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
