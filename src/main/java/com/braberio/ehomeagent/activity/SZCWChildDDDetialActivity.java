/*
 * Shows one page-by-page list of settlement order rows for the account and period passed in the
 * launching Intent, and lets the user open the same screen again for a row's own account. A
 * pull-down refresh or a load-more request goes through loadData and getOrderInfo, which starts a
 * GetOrderList thread. That thread posts the server's JSON array to mHandler on the main thread.
 * mHandler turns it into SettleOrderBean objects and passes them to handler, which either replaces
 * or extends the shared list. The page field is shared across these steps: it is reset on refresh
 * and advanced after each delivered page.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SZCWChildDDDetialListViewAdapter;
import com.braberio.ehomeagent.bean.SettleOrderBean;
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

public class SZCWChildDDDetialActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	private ImageView szcw_dd_child_detial_img_back;
	private TextView szcw_dd_child_detial_tv_title;
	private AutoListView lstv;
	/**
	 * The adapter is built on this same list object, so handler changes it in place and then calls
	 * notifyDataSetChanged; assigning a new list here would cut the adapter off from the data.
	 */
	private List<SettleOrderBean> list = new ArrayList<SettleOrderBean>();
	private Context mContext;
	private SZCWChildDDDetialListViewAdapter adapter;
	private String time;
	/**
	 * Picks the title text in initData and is sent as the isSettle request field, unless stype is
	 * 1.
	 */
	private int isSettle;
	private Dialog progressDialog;
	/**
	 * These three are written by the worker thread before it posts a message and read on the main
	 * thread when that message is handled.
	 */
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";
	private String account ;
	/**
	 * The server page number starts at 1 and is incremented after each page is shown; rows is both
	 * the request size and the AutoListView page size.
	 */
	private int page = 1;
	private int rows = 20;
	private static final int ERROR = -1;
	/**
	 * GETORDERSUCCESS is 0, the same value as the refresh mode, and getOrderInfo compares the load
	 * mode against it to decide when to reset page.
	 */
	private static final int GETORDERSUCCESS = 0;
	/**
	 * A value of 1 forces the fixed divided-orders title and sends isSettle 5 instead of the
	 * Intent's value.
	 */
	private int stype = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.szcw_dd_child_detial_layout);
		mContext = this;
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		time = intent.getStringExtra("time");
		isSettle = intent.getIntExtra("isSettle", 0);
		stype = intent.getIntExtra("stype", 0);
		
		initViews();
		initEvent();
		initData(); 
	}
	private void initViews() {
		szcw_dd_child_detial_img_back = (ImageView)findViewById(R.id.szcw_dd_child_detial_img_back);
		szcw_dd_child_detial_tv_title = (TextView)findViewById(R.id.szcw_dd_child_detial_tv_title);
		lstv = (AutoListView) findViewById(R.id.listview_szcw_dd_child_detial);
		lstv.setPageSize(rows);
		adapter = new SZCWChildDDDetialListViewAdapter(SZCWChildDDDetialActivity.this, list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AutoListView listView = (AutoListView) parent;
				SettleOrderBean data = (SettleOrderBean) listView
						.getItemAtPosition(position);
				
				// A drill-down happens only for rows with a non-empty acc; json2Lists uses
				// optString, which gives "" when the key is absent. The child screen gets isSettle
				// 3 and no stype, so its stype defaults to 0.
				if(data.getAcc() != null && !data.getAcc().equals("")){
					Intent intent = new Intent();
					intent.setClass(mContext, SZCWChildDDDetialActivity.class);
					intent.putExtra("account", data.getAcc());
					intent.putExtra("time", time);
					intent.putExtra("isSettle", 3);
					startActivity(intent);
				}
					
				
			}
		});
	}
	
	private void initEvent() {
		SZCWChildDDDetialActivity.MyClickListener listener = new SZCWChildDDDetialActivity.MyClickListener();
		szcw_dd_child_detial_img_back.setOnClickListener(listener);
	}
	
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.szcw_dd_child_detial_img_back:
					finish();
					break;
			}
		}
	}
	
	 /** 
     * 显示Dialog 
     */  
    private void showProgressDialog() { 
    	progressDialog = new Dialog(SZCWChildDDDetialActivity.this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
    }  
    
    /** 
     * 隐藏Dialog 
     */  
    private void cancelProgressDialog() { 
    	progressDialog.dismiss();
    }
    
    @SuppressLint("HandlerLeak")
   	private Handler mHandler = new Handler() {
   		@Override
   		public void handleMessage(Message msg) {
   			// The dialog is dismissed for both outcomes before the message code is checked.
   			cancelProgressDialog();
   			List<SettleOrderBean> mOrderList = new ArrayList<SettleOrderBean>();
   			switch (msg.what) {
   			case ERROR:
   				// Both completion calls are made because an error can end either a refresh or a
   				// load-more.
   				lstv.onRefreshComplete();
   				lstv.onLoadComplete();
   				ToastUtils.show(SZCWChildDDDetialActivity.this, errstr);
   				break;
   			case GETORDERSUCCESS:
   				mOrderList = json2Lists(msg);
   				// arg1 carries the original load mode (0 refresh, 1 load more) so that handler can
   				// choose between replacing and appending.
   				Message message = handler.obtainMessage();
   				message.what = msg.arg1;
   				message.obj = mOrderList;
   				handler.sendMessage(message);
   				break;
   			}
   		}
   	};
   	
   	class ListItemClick implements SZCWChildDDDetialListViewAdapter.ListItemClickHelp {
		public void onClick(View item, View widget, int position, int which){
		}
	}
	
    private void initData() {
    	if(isSettle == 0)
    		szcw_dd_child_detial_tv_title.setText(time + "订单列表");
    	else if(isSettle == 1)
    		szcw_dd_child_detial_tv_title.setText(time + "结算订单列表");
    	else if(isSettle == 2)
    		szcw_dd_child_detial_tv_title.setText(time + "社长分成列表");
    	else if(isSettle == 3)
    		szcw_dd_child_detial_tv_title.setText(time + "分成订单列表");
    	
    	// This check comes after the isSettle checks, so for stype 1 it overrides whatever title
    	// they set.
    	if(stype == 1)
    		szcw_dd_child_detial_tv_title.setText(time + "分成订单列表");
    	// The first load uses mode 1 (append) on the still-empty list, so page is not reset and
    	// stays at its starting value of 1.
    	loadData(1);
    }
   	
	/** 
     * 加载数据 
     * @param what 
     */  
     public void loadData(int what) {  
 		getOrderInfo(what);  
     }  
  
     /** 
     * 下拉刷新 
     */  
     public void onRefresh() {  
         loadData(0);  
     }  
  
     /** 
     * 加载更多 
      */  
    public void onLoad() {  
        loadData(1);  
    }
   	
   	/**
   	 * Gets the parsed beans on the main thread. For mode 0 it replaces the list and for mode 1 it
   	 * appends, then it reports the batch size and advances page.
   	 */
   	private Handler handler = new Handler() {  
  		@SuppressLint("HandlerLeak")  
  		public void handleMessage(Message msg) {  
  		    List<SettleOrderBean> result = (List<SettleOrderBean>) msg.obj;  
  		    switch (msg.what) {  
  		    case 0:  
  		    	lstv.onRefreshComplete();//下拉刷新完成  
  		    	list.clear();//更新数据之前,清空原数据  
  		    	list.addAll(result);  
  		      	break;  
  		    case 1:  
  		        lstv.onLoadComplete();//加载完成  
  		        list.addAll(result);  
  		        break;  
  		    }  
  		   
  		   	// The number of rows in this batch, not the total, is passed to the list view.
  		   	lstv.setResultSize(result.size());  
  		    adapter.notifyDataSetChanged();//不要忘记更新数据   
  		   	// Worked example: the first load requests page 1 and leaves page at 2; onLoad then
  		   	// requests page 2 and leaves 3; a pull-down refresh resets page to 1 and leaves it at
  		   	// 2.
  		   	page++;//页码自增加1  
  		 
  		}  
  	};
   	
   	/**
   	 * Builds one bean per array element. time, name, amount and state are read with getString,
   	 * which throws if one is missing; the catch then returns the beans parsed before that element.
   	 */
   	private List<SettleOrderBean> json2Lists(Message msg){
   	 	List<SettleOrderBean> list = new ArrayList<SettleOrderBean>();
   	 	try {
			JSONArray jsonArray = (JSONArray) msg.obj;
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				SettleOrderBean settleDetailBean = new SettleOrderBean();
	    	 	settleDetailBean.setCreatetime(jsonObject.getString("time"));
	    	 	settleDetailBean.setProductname(jsonObject.getString("name"));
	    	 	settleDetailBean.setPamount(jsonObject.getString("amount"));
	    	 	settleDetailBean.setState(jsonObject.getString("state"));
	    	 	settleDetailBean.setAcc(jsonObject.optString("acc"));
	    	 	list.add(settleDetailBean);
			}
   	 		return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	 	return list;
   	}
   	
	private void getOrderInfo(int what){
	    if (!YzwUtils.isOpenNetwork(SZCWChildDDDetialActivity.this)) {
	    	ToastUtils.show(SZCWChildDDDetialActivity.this, "网络未开启！");
	    	lstv.onRefreshComplete();
	    	lstv.onLoadComplete();
		}else{
			showProgressDialog();
			//初始页
			if(what == GETORDERSUCCESS)
				page = 1;
			// The HTTP call runs off the main thread; results come back only through mHandler.
			new Thread(new GetOrderList(what)).start();
		}
	}
	
	public boolean getData() {
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			jsonBody.put("account", account);
			jsonBody.put("time", time);
			// For stype 1 the fixed isSettle value 5 is sent instead of the Intent value.
			if(stype == 1)
				jsonBody.put("isSettle", 5);
			else
				jsonBody.put("isSettle", isSettle);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON body becomes the form fields of a getFinanceDetailInfo call.
		Map<String, String> map = FormatData.createAll(SZCWChildDDDetialActivity.this, "getFinanceDetailInfo", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://cwx.service.example/cwx-bin/F8EHOMEAGENT.pl",map);
			// Success here only means a non-null response; any exception from doPost leaves flag
			// false.
			if (responseMsg != null)
				flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	class GetOrderList implements Runnable{
		private int what;
		
		GetOrderList(int what){
			this.what = what;
		}
			
		@Override
		public void run() {
			boolean flag = getData();
			if (flag) {
				// The error code and error text are both taken from the response; only the code
				// "success" counts as a good reply, and errstr is what the ERROR case shows.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETORDERSUCCESS;
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// Used when no response came back at all; the ERROR handler then shows this text.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	} 
}
