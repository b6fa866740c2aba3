/*
 * Shows a paged list of records fetched with the getSZFinanceList request, with refresh and
 * load-more driven by AutoListView. loadData starts a worker thread that posts the request for the
 * current page and keeps the reply and its error fields in activity fields. The thread hands the
 * data array to mHandler, which runs on the main thread, turns each entry into an SZBean and
 * either replaces or extends the list. page advances only after a successful reply, so a failed
 * load-more asks for the same page again. Tapping a row opens SZRegActivity with type 1 and the
 * record; the add button opens it with type 0.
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

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.CustomerListViewAdapter;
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
 * 社长资料
 */
public class CustomerListActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{

	private static final int SUCCESS = 0;
	private static final int ERROR = -1;

	private Context mcContext;
	/**
	 * Written by the worker thread; errstr is set before the message is sent, so mHandler shows
	 * the text for that reply.
	 */
	private String responseMsg="";
	private String errcode="";
	private String errstr="";

	private ImageView customer_img_back,customer_img_add;
	private AutoListView lstv;
	private CustomerListViewAdapter adapter;

	private Dialog progressDialog;

	private List<SZBean> list = new ArrayList<SZBean>();
	/**
	 * Next page to request, counting from 1. Example: onResume requests page 1, and on success
	 * page becomes 2, so the next load-more asks for page 2 with rows 15.
	 */
	private int page = 1;
	private int rows = 15;//每页显示条数

	// arg1: 0 = refresh, 1 = load more
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Dismissed before branching, so both success and error close the dialog that loadData
			// opened.
			cancelProgressDialog();
			switch (msg.what) {
			case ERROR:
				ToastUtils.show(CustomerListActivity.this, errstr,1);
				break;
			case SUCCESS:
				List<SZBean> l = new ArrayList<SZBean>();
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject)jsonArray.get(i);
						SZBean szBean = new SZBean();
						szBean.setUser(jsonObject.getString("account"));
						szBean.setName(jsonObject.getString("name"));
						szBean.setMobile(jsonObject.getString("mobile"));
						// A missing key or a count that is not an integer throws here. Parsing
						// stops at that entry, but the entries already built are still added
						// below.
						szBean.setCount(Integer.valueOf(jsonObject.getString("count")));
						szBean.setAmounts(jsonObject.getString("amounts"));
						szBean.setAddr(jsonObject.getString("addr"));
						l.add(szBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// arg1 carries the loadData argument. 0 ends the refresh and replaces the list
				// contents; any other value ends the load and appends.
				if (msg.arg1 == 0) {
					lstv.onRefreshComplete();
					list.clear();
				} else {
					lstv.onLoadComplete();
				}
				list.addAll(l);
				lstv.setResultSize(l.size());
				// The adapter was constructed with this list object, and the list is changed in
				// place rather than replaced.
				adapter.notifyDataSetChanged();
				page++;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_layout);
		mcContext = this;
		initViews();
		initEvent();
	}

	@Override
	protected void onResume() {
		// Page 1 is fetched again each time the screen comes to the front, including on return
		// from SZRegActivity.
		loadData(0);
		super.onResume();
	}

	private void initViews(){
		customer_img_back = (ImageView)findViewById(R.id.customer_img_back);
		customer_img_add = (ImageView)findViewById(R.id.customer_img_add);
		lstv = (AutoListView)findViewById(R.id.listview_customer);

		lstv.setPageSize(rows);
		adapter = new CustomerListViewAdapter(mcContext, list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		//点击社长进入修改
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SZBean szBean = (SZBean) ((AutoListView) parent).getItemAtPosition(position);
				Intent intent = new Intent(mcContext, SZRegActivity.class);
				intent.putExtra("type", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("szBean", szBean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void initEvent(){
		MyClickListener listener = new MyClickListener();
		customer_img_back.setOnClickListener(listener);
		customer_img_add.setOnClickListener(listener);
	}

	private void showProgressDialog() {
		// Each call builds a new dialog and overwrites the field, so cancelProgressDialog
		// dismisses only the latest one.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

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

	public void loadData(int what){
		boolean isNet = YzwUtils.isOpenNetwork(this);
		// With no network only a toast appears: no dialog, no request, and page stays as it was.
		if(!isNet){
			ToastUtils.show(this, "网络未开启！");
		}else{
			showProgressDialog();
			if(what==0){
				// Reset on the main thread before the worker starts, so getData on that thread
				// reads page 1.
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
			boolean flag = getData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				// Only the exact string "success" in the first error field counts as success; any
				// other value shows errstr as an error toast.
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
				// Both a null reply and an exception in doPost end here with a fixed message.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	public boolean getData() {
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("username",PreferencesUtils.getString(this, "username"));
			// page and rows are read on the worker thread. page changes only on the main thread,
			// before a thread starts or after its reply is handled.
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
			case R.id.customer_img_back:
				// The no-argument form finishes the last activity in the application's list, which
				// is this screen while it is in front.
				MyApplication.getInstance().finishActivity();
				break;
			case R.id.customer_img_add://注册新社长
				Intent intent = new Intent(mcContext, SZRegActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			}
		}
	}
}
