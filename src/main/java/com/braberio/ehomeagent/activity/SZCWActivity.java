/*
 * Shows a paged list of finance rows fetched from the server, with pull-to-refresh and load-more
 * on an AutoListView. For each request getInfo starts a ChildSZInfo thread, which posts the raw
 * JSON array to mHandler. mHandler parses the array into SZBeans and forwards them to handler,
 * which replaces or appends to the shared list, notifies the adapter and advances page. The
 * request kind, 0 for refresh and 1 for load more, travels through the worker as arg1 and comes
 * back as handler's message code. Tapping a button on a row opens a detail activity with that
 * row's SZBean.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SZCWListViewAdapter;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市长财务
 */
public class SZCWActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{

	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	
	private Context mcContext;
	private String responseMsg="";
	private String errcode="";
	private String errstr="";
	
	private ImageView szcw_img_back;
	private AutoListView lstv;
	private SZCWListViewAdapter adapter;
	
	private Dialog progressDialog;
	
	/**
	 * This list is the one given to the adapter; it is only changed inside handler, on the main
	 * thread.
	 */
	private List<SZBean> list = new ArrayList<SZBean>();
	/**
	 * The next page to request: refresh resets it to 1, then each delivered batch adds one, so a
	 * refresh fetches page 1 and the following load fetches page 2.
	 */
	private int page = 1;
	private int rows = 15;//每页显示条数
	
	// what: 0 = refresh, 1 = load more
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Never null, because mHandler always forwards a new list, even when parsing failed.
			List<SZBean> result = (List<SZBean>) msg.obj;

			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;

			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}
			// Reports the batch's row count to the list view, which was given the page size in
			// initViews.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			// page advances even for an empty batch.
			page++;
		}

	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				ToastUtils.show(SZCWActivity.this, errstr,1);
				break;
			case SUCCESS:
				// If any entry lacks a key or has a non-numeric count, the exception ends the
				// loop; rows parsed before it are still shown.
				List<SZBean> l = new ArrayList<SZBean>();
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject)jsonArray.get(i);
						SZBean szBean = new SZBean();
						szBean.setUser(jsonObject.getString("account"));
						szBean.setName(jsonObject.getString("name"));
						szBean.setMobile(jsonObject.getString("mobile"));
						// The count arrives as a string, for example "3" becomes 3; a non-numeric
						// value throws NumberFormatException, which the catch below absorbs.
						szBean.setCount(Integer.valueOf(jsonObject.getString("count")));
						szBean.setAmounts(jsonObject.getString("amounts"));
						l.add(szBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message message = handler.obtainMessage();
				// Passes the original request kind on, so handler knows whether to replace or
				// append.
				message.what = msg.arg1;
				message.obj = l;
				handler.sendMessage(message);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_szcw);
		MyApplication.getInstance().addActivity(this);
		mcContext = this;
		initViews();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to the screen, including coming back from the detail activities,
		// and reloads from page 1.
		loadData(0);
		super.onResume();
	}

	private void initViews(){
		szcw_img_back = (ImageView)findViewById(R.id.szcw_img_back);
		lstv = (AutoListView)findViewById(R.id.listview_szcw);
		
		lstv.setPageSize(rows);
		adapter = new SZCWListViewAdapter(mcContext, list,new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}
	
	private void initEvent(){
		MyClickListener listener = new MyClickListener();
		szcw_img_back.setOnClickListener(listener);
	}
	
	private void showProgressDialog() {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}
	
	/**
	 * Dismisses without a null check; every path to mHandler starts in getInfo after
	 * showProgressDialog has set the field.
	 */
	private void cancelProgressDialog() { 
		progressDialog.dismiss();
	}

	@Override
	public void onRefresh() {
		loadData(0);	
	}

	@Override
	public void onLoad() {
		loadData(1);
	}
	
	private void initData(){
		loadData(1);
	}
	
	public void loadData(int what){  
		getInfo(what);
	}
	
    /**
     * Without a network both loading indicators are stopped and page stays unchanged.
     */
    private void getInfo(final int what){
		boolean isNet = YzwUtils.isOpenNetwork(this);
		if(!isNet){
			ToastUtils.show(this, "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		}else{
			showProgressDialog();
			if(what==0){
				// Reset before the thread starts, so getData reads page 1.
				page = 1;
			}
			new Thread(new ChildSZInfo(what)).start();
		}
		
	}

	class ChildSZInfo implements Runnable{
		private int what;
		ChildSZInfo(int what){
			this.what = what;
		}
		@Override
		public void run() {
			// getData fills the field responseMsg on this same thread, and it is read right after.
			boolean flag = getData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				}else {
					mHandler.sendEmptyMessage(ERROR);	
				}
			}else {
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}
	
	/**
	 * Sends the stored username, page and rows under the action "getSZFinanceList". It returns
	 * true only when doPost returned a non-null response.
	 */
	public boolean getData() {  
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();  
		try {
			jsonBody.put("username",PreferencesUtils.getString(this, "username"));
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(this,"getSZFinanceList", jsonBody);  
		try {
			responseMsg = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return flag;
	} 
	
	class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.szcw_img_back:
				MyApplication.getInstance().finishActivity();
				break;
			}
		}
	}
	
	class ListItemClick implements SZCWListViewAdapter.ListItemClickHelp{
		@Override
		public void onClick(View item, View widget, int position, int which) {
			Intent intent = new Intent();
			// position indexes the shared list directly, the same list the adapter shows.
			SZBean szBean = list.get(position);
			Bundle bundle = new Bundle();
			switch (which) {
			case R.id.id_szcw_item_btn_dd:
				intent.setClass(mcContext, SZCWChildDDActivity.class);
				bundle.putSerializable("szBean", szBean);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.id_szcw_item_btn_cw:
				intent.setClass(mcContext, SZCWChildCWActivity.class);
				bundle.putSerializable("szBean", szBean);
				intent.putExtras(bundle);
				// Only the finance detail screen gets the extras where = 0 and isSettle = 1.
				intent.putExtra("where", 0);
				intent.putExtra("isSettle", 1);
				startActivity(intent);
				break;
			}
		}
	}
}
