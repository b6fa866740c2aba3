/*
 * Shows the delivery list, fetched page by page from the agent server and filtered by an optional
 * search text. A refresh, load-more or search calls loadData, which opens a progress dialog and
 * runs GetSendList on a worker thread. That thread calls getData and posts the outcome to
 * mHandler, which turns the JSON array into SendBean objects on the main thread and passes them to
 * handler. handler replaces the shared list on a refresh or appends to it on a load, then advances
 * page. Item buttons either dial the delivery's contact or open SendDetailActivity with the chosen
 * bean.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SendListViewAdapter;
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
 * 配送列表
 * 
 * */
public class SendListActivity extends BaseActivity implements
		AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	private ImageView send_btn_leftmenu;// 返回
	private Button send_selbtn;// 搜索
	private EditText send_seltext;// 搜索文字输入框

	private SendListViewAdapter adapter;// 适配器
	private List<SendBean> list = new ArrayList<SendBean>();// 向listview填充数据的list
	private AutoListView lstv;// 自定义控件listview

	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	private Dialog progressDialog;
	private String responseMsg = ""; // 响应内容
	private String errcode = "";// 错误码
	private String errstr = "";// 错误描述
	private int page = 1;// 分页，第几页
	private int rows = 10;// 分页，每页显示条数
	/**
	 * Search filter sent with every request; it stays empty until the search button is pressed,
	 * and it keeps applying to later loads and refreshes.
	 */
	private String seltext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_layout);

		initViews();
		initEvent();
		initData();
	}

	private void initViews() {
		send_btn_leftmenu = (ImageView) this.findViewById(R.id.send_btn_leftmenu);
		
		send_selbtn = (Button) this.findViewById(R.id.send_selbtn);
		send_seltext = (EditText) this.findViewById(R.id.send_seltext);
		

		lstv = (AutoListView) this.findViewById(R.id.listview_send);
		adapter = new SendListViewAdapter(this, list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}

	/* 控件事件监听 */
	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		send_btn_leftmenu.setOnClickListener(listener);
		send_selbtn.setOnClickListener(listener);
	}

	private void initData() {
		// The first page is requested as a load (1) and appended to the empty list.
		loadData(1);
	}

	/* 开启线程加载数据 */
	private void loadData(int what) {
		// Without a network, both list-view indicators are stopped at once, no request is made,
		// and page stays as it is.
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(SendListActivity.this, "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		} else {
			showProgressDialog();
			// what is 0 for refresh and 1 for load-more; only a refresh goes back to page 1.
			if (what == 0){// 刷新
				page = 1;// 使page等于1，page是页码
			}
			// Network work stays off the main thread; the result returns through mHandler.
			new Thread(new GetSendList(what)).start();
		}
	}

	/* 刷新 */
	public void onRefresh() {
		loadData(0);
	}

	/* 加载 */
	public void onLoad() {
		loadData(1);
	}

	public boolean getData() {

		// True only when doPost returns a non-null response without throwing; a failure while
		// building the body is just printed.
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			// Current search text, or an empty string when no search has been made.
			jsonBody.put("seltext", seltext);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(this, "getSendLists", jsonBody);
		try {
			responseMsg = CustomerHttpClient.doPost("http://server.example/cgi-bin/agent.pl", map);
			flag = responseMsg != null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	class GetSendList implements Runnable {
		private int what = 0;

		GetSendList(int w) {
			what = w;
		}

		@Override
		public void run() {
			boolean flag = getData();

			if (flag) {
				// errcode and errstr are shared fields, set here and read by mHandler when showing
				// an error.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = SUCCESS;
					// Carries the refresh/load code on to handler.
					msg.arg1 = what;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// Reached on a null response or an exception, with a fixed message for the toast.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	/**
	 * 处理列表数据的加载结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every outcome.
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				// 在这里解析从网络上返回的jsondata
				List<SendBean> list = new ArrayList<SendBean>();
				try {
					JSONArray jsonArray = (JSONArray) msg.obj;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						SendBean ag = new SendBean();

						// Serial is read as an int; SendDetailActivity later sends it as its
						// search key.
						ag.setSerial(jsonObject.getInt("Serial"));
						ag.setGHSCode(jsonObject.getString("GHSCode"));// 商家代码
						ag.setGHSName(jsonObject.getString("GHSName"));// 商家名称
						ag.setSendTime(jsonObject.getString("SendTime"));// 送达时间
						ag.setCounts(jsonObject.getString("Counts"));// 配送单数
						ag.setExpressName(jsonObject.getString("ExpressName"));// 快递单位名称
						ag.setExpressCode(jsonObject.getString("ExpressCode"));// 快递单位编号
						ag.setSendLine(jsonObject.getString("SendLine"));// 线路名称
						ag.setYZCode(jsonObject.getString("YZCode"));// 业主代码
						ag.setYZName(jsonObject.getString("YZName"));// 业主名称
						ag.setReciveTime(jsonObject.getString("ReciveTime"));// 收货时间
						ag.setRateTime(jsonObject.getString("RateTime"));// 评价时间
						ag.setRateMemo(jsonObject.getString("RateMemo"));// 评价备注
						ag.setUpdateTime(jsonObject.getString("UpdateTime"));// 更新时间
						ag.setOnCode(jsonObject.getString("OnCode"));// 订单号
						ag.setProductName(jsonObject.getString("ProductName"));// 产品名称
						// State comes back as text and is converted to an int.
						ag.setState(Integer.parseInt(jsonObject.getString("State")));// 状态
						ag.setDName(jsonObject.getString("DName"));// 快递员名称
						ag.setRperson(jsonObject.getString("Rperson"));// 联系人
						ag.setRTel(jsonObject.getString("RTel"));// 联系电话
						ag.setStorageAddr(jsonObject.getString("StorageAddr"));// 提货地点
						
						list.add(ag);
					}
				} catch (JSONException e) {
					// A missing key ends the loop, and the beans parsed before it are still
					// delivered.
					e.printStackTrace();
				}

				// 加载数据
				Message message = handler.obtainMessage();
				// The code from arg1 becomes handler's what: 0 replaces the list, 1 appends to it.
				message.what = msg.arg1;
				message.obj = list;
				handler.sendMessage(message);
				break;
			case ERROR:
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
				ToastUtils.show(SendListActivity.this, errstr);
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
			// Example: a search returns 3 items, so list holds 3 and page goes from 1 to 2; a
			// load-more then requests page 2 with the same seltext.
			final List<SendBean> result = (List<SendBean>) msg.obj;// 强制类型转换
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
			// Reports this page's item count to the list view.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();// 刷新界面
			// Incremented after both refresh and load, so the next load requests the following
			// page.
			page++;
		}
	};

	/* 自定义列表项里面的按钮的点击事件 */
	class ListItemClick implements SendListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position refers to the shared list, the same list the adapter shows.
			final SendBean sl = (SendBean) list.get(position);

			String inputStr = "";
			Intent phoneIntent = null;

			switch (which) {
			case R.id.yztel_send_item:

				// The contact number is dialled only if it has visible characters; the untrimmed
				// value goes into the tel: URI.
				inputStr = sl.getRTel();
				if (inputStr.trim().length() > 0) // 电话号码存在
				{
					// 拨打电话，CALL_PHONE 在安装时授予（targetSdk 22）
					phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + inputStr));
					startActivity(phoneIntent);
				}

				break;
			case R.id.view_send_item:

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole bean is passed under the key SendDetailActivity reads, so the detail
				// screen can request that delivery's orders by its serial.
				bundle.putSerializable("sendBean", sl);// 把配送实体类传过去
				intent.putExtras(bundle);
				intent.setClass(SendListActivity.this, SendDetailActivity.class);
				startActivity(intent);

				break;
			}
		}
	}

	/* 控件事件监听 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_btn_leftmenu:// 上面标题栏的返回按钮
				finish();
				break;
			case R.id.send_selbtn:// 搜索按钮
				// Stores the trimmed search text and reloads from page 1 as a refresh, so old
				// results are replaced and not appended.
				seltext = send_seltext.getText().toString().trim();
				loadData(0);
				break;
			}
		}
	}

	private void showProgressDialog() {
		// Each call makes a new dialog and overwrites the reference that cancelProgressDialog
		// dismisses.
		progressDialog = new Dialog(SendListActivity.this, R.style.progress_dialog);

		progressDialog.setContentView(R.layout.dialog_progressbar);
		// The user may close the dialog; the background request still completes and is delivered.
		progressDialog.setCancelable(true);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("努力加载中...");
		progressDialog.show();
	}

	private void cancelProgressDialog() {
		progressDialog.dismiss();
	}

}
