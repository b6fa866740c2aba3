/*
 * Shows a paged, pull-to-refresh list of settlement records for one account, opens a record's
 * detail, and links to the order list. onCreate finds the account and puts it in szBean, wires the
 * views, then asks for the first page. Each request runs on a new thread, and that thread posts
 * the server reply to mHandler. mHandler parses the reply into ChildSettleBean objects and hands
 * them to handler, which updates the list. The code 0 means refresh and 1 means load more; it
 * travels as msg.arg1 and comes back as the what of the second message. The fields page,
 * responseMsg, errcode and errstr are shared between the worker thread and the main thread.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.SZCWChildCWListViewAdapter;
import com.braberio.ehomeagent.bean.ChildSettleBean;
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
 * 结算应答详情
 */
public class SZCWChildCWActivity extends Activity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

	private SZCWChildCWListViewAdapter adapter;

	private ImageView id_szcw_child_cw_img_back;
	private TextView id_szcw_child_cw_title, id_szcw_child_cw_ydd;
	private Button id_btn_szcw_child_cw_ydd;
	private Dialog progressDialog;

	private Context mContext;

	/**
	 * Written by the worker thread before it messages mHandler; errstr is the text the ERROR
	 * branch shows in a toast.
	 */
	private String responseMsg = "", errcode = "", errstr = "";
	private static final int SUCCESS = 0;
	private static final int ERROR = -1;
	/**
	 * page is the next page to request and starts at 1; rows is sent as the page size in every
	 * request.
	 */
	private int page = 1, rows = 10;

	/**
	 * Backing list handed to the adapter; it is changed only inside handler, on the main thread.
	 */
	private List<ChildSettleBean> list = new ArrayList<ChildSettleBean>();
	private AutoListView lstv;
	private SZBean szBean;
	/**
	 * where picks the source of szBean, and 1 is the default; isSettle is passed on to the detail
	 * screen for records whose jstype is 0.
	 */
	private int where, isSettle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_szcwchild_cw);
		MyApplication.getInstance().addActivity(this);

		mContext = this;

		Intent intent = getIntent();
		where = intent.getIntExtra("where", 1);
		isSettle = intent.getIntExtra("isSettle", 0);
		// With where 1, the account and display name come from stored preferences; any other value
		// expects a serialized SZBean under the key szBean.
		if (where == 1) {
			szBean = new SZBean();
			szBean.setUser(PreferencesUtils.getString(mContext, "username"));
			szBean.setName(PreferencesUtils.getString(mContext, "cname"));
		} else {
			szBean = (SZBean) intent.getSerializableExtra("szBean");
		}

		initViews();
		initEvent();
		initDatas();
	}

	private void initViews() {
		id_szcw_child_cw_img_back = (ImageView) this.findViewById(R.id.id_szcw_child_cw_img_back);

		id_szcw_child_cw_title = (TextView) this.findViewById(R.id.id_szcw_child_cw_title);

		id_szcw_child_cw_ydd = (TextView) this.findViewById(R.id.id_szcw_child_cw_ydd);
		id_btn_szcw_child_cw_ydd = (Button) this.findViewById(R.id.id_btn_szcw_child_cw_ydd);

		lstv = (AutoListView) this.findViewById(R.id.listview_szcw_child_cw);
		// The adapter gets this same list object, so later changes to list appear after
		// notifyDataSetChanged.
		adapter = new SZCWChildCWListViewAdapter(mContext, list, new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AutoListView listView = (AutoListView) parent;
				ChildSettleBean data = (ChildSettleBean) listView.getItemAtPosition(position);
				// A record with jstype 0 passes along this screen's own isSettle; any other jstype
				// sends isSettle 2 to the detail screen.
				if (data.getJstype() == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, SZCWChildDDDetialActivity.class);
					intent.putExtra("account", szBean.getUser());
					intent.putExtra("time", data.getTime());
					intent.putExtra("isSettle", isSettle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, SZCWChildDDDetialActivity.class);
					intent.putExtra("account", szBean.getUser());
					intent.putExtra("time", data.getTime());
					intent.putExtra("isSettle", 2);
					startActivity(intent);
				}

			}
		});
	}

	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		id_szcw_child_cw_img_back.setOnClickListener(listener);
		id_szcw_child_cw_ydd.setOnClickListener(listener);
		id_btn_szcw_child_cw_ydd.setOnClickListener(listener);
	}

	private void initDatas() {
		if (szBean != null) {
			id_szcw_child_cw_title.setText("【" + szBean.getName() + "】");
		}
		String username = PreferencesUtils.getString(mContext, "username");
		// The order-list text and button show only when the bean's account equals the stored
		// username, as it does when where is 1 and that preference is set.
		if (szBean.getUser().equals(username)) {
			id_szcw_child_cw_ydd.setVisibility(View.VISIBLE);
			id_btn_szcw_child_cw_ydd.setVisibility(View.VISIBLE);
		} else {
			id_szcw_child_cw_ydd.setVisibility(View.GONE);
			id_btn_szcw_child_cw_ydd.setVisibility(View.GONE);
		}
		// The first load uses code 1 (append) while page is still 1, so page 1 fills the empty
		// list.
		loadData(1);
	}

	public void loadData(int what) {
		getSettles(what);
	}

	/**
	 * Builds a new dialog on each call and keeps it in progressDialog, so cancelProgressDialog
	 * closes the most recent one.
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
	 * Pull-to-refresh: code 0 resets page to 1 and replaces the rows.
	 */
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Reaching the end of the list: code 1 asks for the page held in page and appends it.
	 */
	public void onLoad() {
		loadData(1);
	}

	class ListItemClick implements SZCWChildCWListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {

		}
	}

	class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			case R.id.id_szcw_child_cw_img_back:
				MyApplication.getInstance().finishActivity();
				break;
			// Both the text and the button open the order list for the same szBean, stored under
			// the key SZCWChildDDActivity reads.
			case R.id.id_szcw_child_cw_ydd:
				intent.setClass(SZCWChildCWActivity.this, SZCWChildDDActivity.class);
				bundle.putSerializable("szBean", szBean);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.id_btn_szcw_child_cw_ydd:
				intent.setClass(SZCWChildCWActivity.this, SZCWChildDDActivity.class);
				bundle.putSerializable("szBean", szBean);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Created while the activity is built, so it runs on the main thread. Code 0 ends the refresh
	 * and replaces list; code 1 ends the load and appends. page then grows by one, so a refresh
	 * (page reset to 1) followed by one load asks for page 1 and then page 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			@SuppressWarnings("unchecked")
			List<ChildSettleBean> result = (List<ChildSettleBean>) msg.obj;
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
	 * Closes the progress dialog, then either forwards the parsed beans to handler with the
	 * original code or shows errstr. On ERROR, handler is not called, so page stays the same and
	 * the next load asks for that page again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			switch (msg.what) {
			case SUCCESS:
				List<ChildSettleBean> results = json2SettleLists(msg);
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
	 * Maps each JSON object to a ChildSettleBean. If an entry lacks a field or has the wrong type,
	 * the JSONException is logged and the beans parsed before it are returned.
	 */
	private List<ChildSettleBean> json2SettleLists(Message msg) {
		List<ChildSettleBean> list = new ArrayList<ChildSettleBean>();
		try {
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ChildSettleBean data = new ChildSettleBean();
				data.setTime(jsonObject.getString("time"));
				data.setAmount(jsonObject.getString("amount"));
				data.setReamount(jsonObject.getString("reamount"));
				data.setBtime(jsonObject.getString("btime"));
				data.setEtime(jsonObject.getString("etime"));
				data.setState(jsonObject.getString("state"));
				data.setJstype(jsonObject.getInt("jstype"));
				list.add(data);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 从服务器获取结算应答列表
	 */
	private void getSettles(int what) {
		// Without a network only a toast appears: no dialog, no thread, and page is left as it is.
		// A refresh resets page before the thread starts, because the worker reads page when it
		// builds the request.
		if (!YzwUtils.isOpenNetwork(mContext)) {
			ToastUtils.show(mContext, "网络未开启！");
		} else {
			showProgressDialog();
			if (what == 0) {
				page = 1;
			}
			new Thread(new GetSettles(what)).start();
		}
	}

	class GetSettles implements Runnable {
		int what;

		GetSettles(int what) {
			this.what = what;
		}

		/**
		 * A null reply or a failed HTTP call becomes ERROR with a fixed message. A reply whose
		 * error code is not success also becomes ERROR and shows the server's own text from
		 * errstr.
		 */
		public void run() {
			boolean flag = getSettleData();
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
	 * 请求结算应答数据，有响应时返回 true
	 */
	public boolean getSettleData() {
		// Builds the body from page, rows and the account, then posts it under the action
		// getFinSettleInfo. Returns true only when doPost gives a non-null string; any exception
		// is logged and gives false. The reply stays in responseMsg for run to parse.
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			jsonBody.put("account", szBean.getUser());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Map<String, String> map = FormatData.createAll(mContext, "getFinSettleInfo", jsonBody);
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
