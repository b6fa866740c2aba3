/*
 * Shows a paged, pull-to-refresh list of order summaries for the account in the SZBean passed
 * under szBean, and opens the detail screen for a tapped row. getOrders starts a GetOrders thread,
 * whose reply goes to mHandler; mHandler parses it into ChildOrderBean objects and passes them to
 * handler to replace or extend list. Code 0 refreshes from page 1 and code 1 appends the page held
 * in page. The fields page, responseMsg and errstr are shared between the worker and the main
 * thread.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.braberio.ehomeagent.adapter.SZCWChildDDListViewAdapter;
import com.braberio.ehomeagent.bean.ChildOrderBean;
import com.braberio.ehomeagent.bean.SZBean;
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
 * 结算订单
 */
public class SZCWChildDDActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private SZCWChildDDListViewAdapter adapter;

	private ImageView id_szcw_child_dd_img_back;
	private TextView id_szcw_child_dd_title;
	private Dialog progressDialog;

	private Context mContext;

	private String responseMsg = "", errcode = "", errstr = "";
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	/**
	 * page is the next page to request and starts at 1; rows is both the request size and, through
	 * setPageSize, the list view's page size.
	 */
	private int page = 1, rows = 20;

	private List<ChildOrderBean> list = new ArrayList<ChildOrderBean>();
	private AutoListView lstv;
	private SZBean szBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_szcwchild_dd);
		MyApplication.getInstance().addActivity(this);

		mContext = this;

		// Supplied by the settlement screen's order-list controls, which put the bean into the
		// intent's extras.
		szBean = (SZBean) getIntent().getSerializableExtra("szBean");

		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		id_szcw_child_dd_img_back = (ImageView) this.findViewById(R.id.id_szcw_child_dd_img_back);

		id_szcw_child_dd_title = (TextView) this.findViewById(R.id.id_szcw_child_dd_title);

		lstv = (AutoListView) this.findViewById(R.id.listview_szcw_child_dd);
		adapter = new SZCWChildDDListViewAdapter(mContext, list, new ListItemClick());
		lstv.setPageSize(rows);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AutoListView listView = (AutoListView) parent;
				ChildOrderBean data = (ChildOrderBean) listView.getItemAtPosition(position);
				// Each row opens the detail screen with isSettle 0 and the row's stype, along with
				// the account and the row's time.
				Intent intent = new Intent();
				intent.setClass(mContext, SZCWChildDDDetialActivity.class);
				intent.putExtra("account", szBean.getUser());
				intent.putExtra("time", data.getTime());
				intent.putExtra("isSettle", 0);
				intent.putExtra("stype", data.getStype());
				startActivity(intent);
			}
		});
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		id_szcw_child_dd_img_back.setOnClickListener(listener);
	}

	private void initDatas() {
		if (szBean != null) {
			id_szcw_child_dd_title.setText("【" + szBean.getName() + "】");
		}
		// The first load appends page 1 to the empty list and then moves page to 2.
		loadData(1);
	}

	public void loadData(int what) {
		getOrders(what);
	}

	/**
	 * Builds a new dialog on each call; cancelProgressDialog dismisses whichever one was stored
	 * last.
	 */
	private void showProgressDialog() {
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * Refresh (code 0) resets page to 1 and replaces the rows; load (code 1) appends the page
	 * currently held in page.
	 */
	public void onRefresh() {
		loadData(0);
	}

	public void onLoad() {
		loadData(1);
	}

	class ListItemClick implements SZCWChildDDListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			ChildOrderBean bean = list.get(position);
		}
	}

	class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_szcw_child_dd_img_back:
				MyApplication.getInstance().finishActivity();
				break;
			}
		}
	}

	/**
	 * Bound to the main thread because it is created while the activity is built. Code 0 ends the
	 * refresh and clears list before adding the results; code 1 ends the load and appends. page
	 * then grows by one, so a refresh followed by one load asks for pages 1 and 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			@SuppressWarnings("unchecked")
			List<ChildOrderBean> result = (List<ChildOrderBean>) msg.obj;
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
			default:
				break;
			}
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			page++;
		}
	};

	/**
	 * Closes the dialog, then forwards the parsed beans to handler with the original code, or
	 * shows errstr as a toast. An ERROR leaves page as it is, so the next attempt asks for the
	 * same page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				List<ChildOrderBean> results = json2Lists(msg);
				Message message = handler.obtainMessage();
				message.what = msg.arg1;
				message.obj = results;
				handler.sendMessage(message);
				break;
			case ERROR:
				ToastUtils.show(mContext, errstr, 1);
				break;
			}
		}
	};

	/**
	 * For each entry, reads counts, amount, tkcount, tkamount and jsamount as strings and stype as
	 * an int. On a JSONException, the beans parsed so far are returned.
	 */
	private List<ChildOrderBean> json2Lists(Message msg) {
		List<ChildOrderBean> list = new ArrayList<ChildOrderBean>();
		try {
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChildOrderBean data = new ChildOrderBean();
				data.setTime(jsonObject.getString("time"));
				data.setOrderCount(jsonObject.getString("counts"));
				data.setOrderPrice(jsonObject.getString("amount"));
				data.setOrderBackCount(jsonObject.getString("tkcount"));
				data.setOrderBackPrice(jsonObject.getString("tkamount"));
				data.setOrderBackPrice(jsonObject.getString("tkamount"));
				data.setMaybePrice(jsonObject.getString("jsamount"));
				data.setStype(jsonObject.getInt("stype"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 从服务器获取订单列表
	 */
	private void getOrders(int what) {
		// Without a network only a toast is shown and nothing else changes. A refresh sets page to
		// 1 before the thread reads it.
		if (!YzwUtils.isOpenNetwork(mContext)) {
			ToastUtils.show(mContext, "网络未开启！");
		} else {
			showProgressDialog();
			if (what == 0) {
				page = 1;
			}
			new Thread(new GetOrders(what)).start();
		}
	}

	class GetOrders implements Runnable {
		int what;

		GetOrders(int what) {
			this.what = what;
		}

		/**
		 * A null reply or an HTTP exception becomes ERROR with a fixed message. A non-success
		 * error code becomes ERROR with the server's text.
		 */
		public void run() {
			boolean flag = getOrderData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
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

	/**
	 * 请求订单数据，有响应时返回 true
	 */
	public boolean getOrderData() {
		// Sends the same request shape as the settlement list, but with the action getFinanceInfo.
		// Returns true only for a non-null reply; exceptions are logged and give false.
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			jsonBody.put("account", szBean.getUser());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(mContext, "getFinanceInfo", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://service.example/cwx-bin/EHOMEAGENT.pl", map);
			if (responseMsg != null) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
