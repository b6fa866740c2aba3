/*
 * Shows the agent's message list in a pull-to-refresh, load-more list and fetches each page from
 * the server on a background thread. loadData shows a progress dialog, sets the page and starts
 * GetMessageList, which posts the request through getData and reports to mHandler. On the main
 * thread, mHandler dismisses the dialog, turns the JSON array into MessageBean objects and passes
 * them to handler. handler then either replaces the list (refresh) or appends to it (load more),
 * updates the adapter and moves page forward. responseMsg, errcode, errstr and page are fields
 * shared between the worker thread and these handlers.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.MessageListViewAdapter;
import com.braberio.ehomeagent.bean.MessageBean;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 *
 */
public class MessageListActivity extends BaseActivity implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {

	private ImageView message_img_back;

	private AutoListView lstv;
	private MessageListViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is changed only inside handler on the main thread,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private Dialog progressDialog;
	/**
	 * Written by the worker thread in GetMessageList and getData, then read on the main thread;
	 * errstr is the text the ERROR branch shows in a toast.
	 */
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";

	private static final int ERROR = -1;

	private static final int GETLISTSUCCESS = 0;
	/**
	 * Next page number to request. It starts at 1, refresh resets it to 1, and every delivered
	 * batch adds one. For example, the first load requests page 1 and leaves page at 2, so a later
	 * scroll-load requests page 2.
	 */
	private int page=1;
	private int rows=10;

	Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		initViews();
		initEvent();
		initData();
	}

	private void initViews() {
		notice = new Notice(this);
		// Opening the list clears the pending notice notification.
		notice.clearNotification(Notice.NOTIFICATION_NOTICE_ID);
		message_img_back = (ImageView) findViewById(R.id.message_img_back);
		lstv = (AutoListView) findViewById(R.id.listview_message);
		adapter = new MessageListViewAdapter(this, list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row's type label decides the target screen; rows whose type matches
				// none of the labels do nothing on tap.
				MessageBean bean = (MessageBean) parent.getItemAtPosition(position);
				//【新产品上线】
				if (bean.getType().equals("【新产品上线】")) {
					Intent intent = new Intent(MessageListActivity.this, PromotionFragment.class); 
					startActivity(intent);
				} else if (bean.getType().equals("【下单通知】") || bean.getType().equals("【退单】")) {
					Intent intent = new Intent(MessageListActivity.this, OrderFragment.class); 
					startActivity(intent);
				} 
			}
		});
	}

	private void initEvent() {
		MyClickListener clickListener = new MyClickListener();
		message_img_back.setOnClickListener(clickListener);
	}

	class ListItemClick implements MessageListViewAdapter.ListItemClickHelp {

		@Override
		public void onClick(View v, View item, int position, int which) {
			
		}

	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_img_back:
				finish();
				Intent intent = new Intent(MessageListActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// /////////////////
	// 菜单，返回键响应
	// ////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back image: it finishes this screen and starts
		// MainActivity. Returning false leaves the key event marked as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			finish();
			Intent intent = new Intent(MessageListActivity.this, MainActivity.class);
			startActivity(intent);
		}
		return false;

	}

	// //////////////////
	// 弹出进度框
	// /////////////////
	private void showProgressDialog() {
		// Each call builds a fresh dialog and stores it in progressDialog. Because it is
		// cancelable, the user can close it before the request ends.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog_progressbar);
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	// //////////////////
	// 取消进度框
	// /////////////////
	private void cancelProgressDialog() {
		// Dismisses only the dialog most recently stored by showProgressDialog.
		progressDialog.dismiss();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			final List<MessageBean> result = (List<MessageBean>) msg.obj;
			switch (msg.what) {
			case GETLISTSUCCESS:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			// This also runs after a refresh, so after refreshing to page 1 the next load-more
			// asks for page 2.
			page++;
		};
	};

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The first load uses the load-more code (1), so the first page is appended to the empty
		// list.
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	/**
	 * what is 0 for refresh and 1 for load more, and it travels with the request to select replace
	 * or append. With no network the method shows a toast and returns before any dialog or thread
	 * is created.
	 */
	public void loadData(final int what) {
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(this, "网络未开启！");
			return;
		}

		showProgressDialog();
		if (what == 0) {
			// Reset before the thread starts so that getData sends page 1.
			page = 1;
		}
		new Thread(new GetMessageList(what)).start();
	}




	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for both success and error results.
			cancelProgressDialog();
			switch (msg.what) {
			case 0:
				List<MessageBean> list = new ArrayList<MessageBean>();
				try {
					JSONArray arr = (JSONArray) msg.obj;
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						MessageBean tmpBean = new MessageBean();
						tmpBean.setId(obj.getInt("id"));
						tmpBean.setTitle(obj.getString("title"));
						tmpBean.setContent(obj.getString("content"));
						tmpBean.setTime(obj.getString("time"));
						tmpBean.setType(obj.getString("type"));
						list.add(tmpBean);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Message message = handler.obtainMessage();
				// arg1 carries the original what, so handler knows whether to replace or append.
				message.what = msg.arg1;
				message.obj = list;
				handler.sendMessage(message);
				break;
			case ERROR:
				// Both completion calls are made because a failed request may have been either a
				// refresh or a load.
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				ToastUtils.show(MessageListActivity.this, errstr);
				break;
			}

		}
	};
	
	class GetMessageList implements Runnable {

		private int what;

		GetMessageList(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			// Runs on the worker thread. A false result means no response came back, which gives
			// the network-error text.
			boolean success = getData();

			if (success) {
				// The result code and message are taken from the response by FormatData.getErr
				// with indexes 1 and 2. Only the code "success" leads to parsing the data array.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);

				if ("success".equals(errcode)) {
					// 发送查询成功且返回数据
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.arg1 = what;
					// 获得数据
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					// 发送查询成功但返回数据有误
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// 发送查询 未成功
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/**
	 * Builds a JSON body from the current page and rows, wraps it with FormatData.createAll for
	 * the "getMessages" call, and posts it. It stores the reply in responseMsg and returns true
	 * only for a non-null reply. Any exception returns false.
	 */
	public boolean getData() {
		boolean success = false;
		
		
		JSONObject jO = new JSONObject();
		try {
			jO.put("page", page);
			jO.put("rows", rows);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		Map<String, String> map = FormatData.createAll(this, "getMessages", jO);

		try {
			responseMsg = CustomerHttpClient.doPost("http://api.example/cgi-bin/agent.pl", map);

			if (responseMsg != null) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

}
