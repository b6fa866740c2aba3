/*
 * Shows a paged, searchable list of orders and lets each row place a call, resend an SMS, request
 * or cancel a refund, or open its detail screen. Each server request runs on its own thread,
 * stores errcode/errstr in shared fields and posts a message to mHandler on the main thread.
 * mHandler dismisses the progress dialog and parses the order JSON, then re-posts the rows to
 * handler, which merges them into the adapter's list and advances page. Refresh (flag 0) restarts
 * at page 1 and replaces the rows, while load-more (flag 1) appends the next page.
 */
package com.braberio.ehomeagent.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.OrderListViewAdapter;
import com.braberio.ehomeagent.adapter.PromotionListViewAdapter;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.ui.AutoListView;
import com.braberio.ehomeagent.ui.EditDialog;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单列表
public class OrderListFragment extends Fragment implements AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener{
	
	/**
	 * Message codes that worker threads send to mHandler; ERROR (-1) is sent both for a
	 * non-success errcode and for a null reply, with the text to show in errstr.
	 */
	private static final int GETORDERSUCCESS = 0; //获取订单成功
	private static final int ERROR = -1;  //信息处理失败
	private static final int SENDSMSSUCCESS = 2; //补发短信成功
	private static final int BACKMONEYREQSUCCESS = 3; //申请退款成功
	private static final int BACKMONEYCALSUCCESS = 4; //取消退款成功
	
	private ImageView order_btn_leftmenu;
	private ImageView order_btn_rightmenu;
	private Button order_selbtn;
	private EditText order_seltext;
	private TextView order_title;
	
	private View view;
	private AutoListView lstv;
	private OrderListViewAdapter adapter;
	/**
	 * This same instance is given to the adapter in initViews, and the handler only clears and
	 * appends to it before notifyDataSetChanged, so the field should not be reassigned.
	 */
	private List<OrderBean> list=new ArrayList<OrderBean>();
	/**
	 * Raw reply of the last SMS resend; setSMSData writes it on a worker thread and SendSMSRunable
	 * reads it right after on the same thread.
	 */
	private String responseMsg = "";
	private Dialog progressDialog;
	/**
	 * Written by worker threads just before they post to mHandler, which shows errstr as the toast
	 * text for both success and error messages.
	 */
	private String errcode = "";
	private String errstr = "";
	/**
	 * 1-based page to request next: a refresh resets it to 1 and handler increments it after each
	 * delivered batch. Example: the first load asks for page 1 and leaves 2; load-more asks for 2
	 * and leaves 3; a refresh asks for 1 and leaves 2 again.
	 */
	private int page = 1;
	private int rows = 10;
	private String seltext="";
	/**
	 * Status filter sent with every order query; nothing in this class changes it.
	 */
	private String state="0,10";
	/**
	 * Set from outside by setTypeCode and cleared by the search button; if it is still null,
	 * JSONObject.put leaves the key out of the request.
	 */
	private String TypeCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before initEvent, which attaches listeners to the found views, and
		// initData starts the first load, which needs lstv and the adapter.
		view = inflater.inflate(R.layout.order_layout, null);
		initViews();
		initEvent();
		initData();
		return view;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// On a JSON error json2OrderLists still returns the rows read before it, so a partial
			// batch can arrive here.
			List<OrderBean> result = (List<OrderBean>) msg.obj;
			switch (msg.what) {
			case 0: //刷新数据
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;
			case 1:// 加载更多
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}
			// Passes the batch size to the list view; page advances for every batch, even an empty
			// one.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
			page++;
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                cancelProgressDialog();
                
                switch (msg.what) {
                case GETORDERSUCCESS: //获取订单成功
                	List<OrderBean> result = json2OrderLists(msg);
        			Message message = handler.obtainMessage();
        			message.what = msg.arg1;
        			message.obj = result;
        			handler.sendMessage(message);
        			break;
                // This is ERROR; both completion calls are made so whichever indicator, refresh or
                // load-more, was running is stopped.
                case -1:
                	lstv.onRefreshComplete();
                	lstv.onLoadComplete();
                	ToastUtils.show(getActivity(), errstr);
                	break;
                case SENDSMSSUCCESS://补发短信成功
                	ToastUtils.show(getActivity(), errstr);
                	break;
                case BACKMONEYREQSUCCESS://申请退款成功
                	// After a refund request or cancel succeeds, the list is reloaded from page 1
                	// so the shown refund state matches the server.
                	loadData(0);
                	ToastUtils.show(getActivity(), errstr);
                	break;
                case BACKMONEYCALSUCCESS://取消退款成功
                	loadData(0);
                	ToastUtils.show(getActivity(), errstr);
                	break;
                }
                
        }
	};
	
	private void initViews() {
		order_btn_leftmenu = (ImageView) view.findViewById(R.id.order_btn_leftmenu);
		order_btn_rightmenu = (ImageView) view.findViewById(R.id.order_btn_rightmenu);
		order_title = (TextView) view.findViewById(R.id.order_title);
		order_selbtn = (Button) view.findViewById(R.id.order_selbtn);
		order_seltext = (EditText) view.findViewById(R.id.order_seltext);
				
		lstv = (AutoListView) view.findViewById(R.id.listview_order);
		// The adapter receives a ListItemClick so taps on row widgets come back here with the row
		// position and the id of the tapped view.
		adapter = new OrderListViewAdapter(
				getActivity(), list,new ListItemClick());
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
	}
	
	private void initEvent() {
		MyClickListener listener = new MyClickListener();
		order_btn_leftmenu.setOnClickListener(listener);
		order_btn_rightmenu.setOnClickListener(listener);
		order_selbtn.setOnClickListener(listener);
	}
	
	private void initData() {
		// The first load uses the append flag; the list is empty and page is already 1, so the
		// rows end up the same as after a refresh.
		loadData(1);
	}

	public void loadData(int what) {
        getOrderInfo(what);
    }
	
	@SuppressWarnings("deprecation")
	private void showProgressDialog() {
		// 创建对话框对象
		progressDialog = new Dialog(getActivity(),
				R.style.progress_dialog);

		// 导入布局
		progressDialog.setContentView(R.layout.dialog_progressbar);

		// 允许后退取消
		progressDialog.setCancelable(true);

		// 设置背景色
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		// 设置提示信息
		TextView tipTextView = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		// The dialog built above is kept in progressDialog so cancelProgressDialog can dismiss it
		// when mHandler receives the reply.
		tipTextView.setText("努力加载中...");
		// 显示对话框
		progressDialog.show();
	}

	// 取消对话框显示
	private void cancelProgressDialog() {
		// Dismisses the dialog most recently created by showProgressDialog; called at the start of
		// every mHandler message.
		progressDialog.dismiss();
	}
	
	/** 下拉刷新数据 */
	@Override
	public void onRefresh() {
		loadData(0);
	}
	/** 加载更多数据 */
	@Override
	public void onLoad() {
		loadData(1);
	}
	private void getOrderInfo(int what) {
		// Offline: only a toast, and both list indicators are stopped so neither stays spinning;
		// page is left unchanged and no request is made.
		if (!YzwUtils.isOpenNetwork(getActivity())) {
			ToastUtils.show(getActivity(), "网络未开启！");
			lstv.onRefreshComplete();
			lstv.onLoadComplete();
		} else {
			showProgressDialog();
			// The reset must come before the thread starts, because getData reads page on that
			// thread.
			if (what == 0) { //刷新获取订单初始化页数为1
				page = 1;
			}
			new Thread(
					new GetOrderList(what))
					.start();
		}
	}
	
	// 解析订单列表
	private List<OrderBean> json2OrderLists(
			Message msg) {
		// Local list that shadows the field; rows are collected here and the field is filled only
		// later by handler.
		List<OrderBean> list = new ArrayList<OrderBean>();
		try {
			// 服务端获取数据
			JSONArray jsonArray = (JSONArray) msg.obj;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.get("OrderCode").toString());
				orderBean.setOnCode(jsonObject.get("OnCode").toString());
				orderBean.setProductName(jsonObject.get("ProductName").toString());
				orderBean.setCreateTime(jsonObject.get("CreateTime").toString());
				orderBean.setPrName(jsonObject.get("PrName").toString());
				orderBean.setOTel(jsonObject.get("OTel").toString());
				orderBean.setOAddr(jsonObject.get("OAddr").toString());
				// State and PayState are read as text and must be whole numbers, since
				// Integer.parseInt turns them into ints.
				orderBean.setState(Integer.parseInt(jsonObject.get("State").toString()));
				orderBean.setOMemo(jsonObject.get("OMemo").toString());
				orderBean.setAmount(jsonObject.get("Amount").toString());
				orderBean.setOrderTotal(jsonObject.get("OrderTotal").toString());
				orderBean.setSendTime(jsonObject.get("SendTime").toString());
				orderBean.setSendType(jsonObject.get("SendType").toString());
				orderBean.setDName(jsonObject.getString("DName"));
				orderBean.setYZName(jsonObject.getString("YZName"));
				orderBean.setCID(jsonObject.getString("CID"));
				orderBean.setSendYZTime(jsonObject.getString("SendYZTime"));
				orderBean.setReceiveYZTime(jsonObject.getString("ReceiveYZTime"));
				orderBean.setSendKHTime(jsonObject.getString("SendKHTime"));
				orderBean.setReciveKHTime(jsonObject.getString("ReciveKHTime"));
				orderBean.setCName(jsonObject.getString("CName"));
				orderBean.setPayState(Integer.parseInt(jsonObject.get("PayState").toString()));//支付状态
				orderBean.setImgurl(jsonObject.getString("imgurl"));
				orderBean.setAttrNameS(jsonObject.getString("AttrNameS"));
				orderBean.setSendsms(jsonObject.getInt("sendsms"));//补发短信编号
				// This OrderCodeReal value, not OrderCode, is what setBackMoneyReqData sends as
				// the order number.
				orderBean.setOrderCodeReal(jsonObject.get("OrderCodeReal").toString());//用于退款、取消退款的订单编号
				orderBean.setBackMoneyState(jsonObject.getInt("BackMoneyState"));//申请退款状态
				//退款状态
				orderBean.setIsBackMoney(jsonObject.getInt("IsBackMoney")); 
				list.add(orderBean);
				// The total count in the title is read from the first row's allcount, so a batch
				// with no rows leaves the previous title in place.
				if(i==0){
					String title = "订单(共支付"+jsonObject.getString("allcount")+"单)";
					order_title.setText(title);
				}
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Runs on a worker thread: builds the query from the current page, rows, state, seltext and
	 * TypeCode, posts it as action getOrderLists, and returns the raw reply, or null if doPost
	 * throws.
	 */
	public String getData() {
		String flag = null;
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("page", page);
			jsonBody.put("rows", rows);
			jsonBody.put("state", state);
			jsonBody.put("seltext", seltext);
			jsonBody.put("TypeCode", TypeCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(getActivity(),
				"getOrderLists", jsonBody);
		try {
			flag = CustomerHttpClient.doPost("http://server.example/cgi-bin/agent.pl", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Only stores the value; it takes effect on the next load.
	 */
	public void setTypeCode(String TypeCode){
		this.TypeCode=TypeCode;
	}
	
	/**
	 * Needs order_seltext, so it must be called after onCreateView has run initViews.
	 */
	public void setSelText(String text){
		seltext=text;
		order_seltext.setText(text);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears PromotionListViewAdapter's static set of shown images and the ImageLoader
		// singleton's memory cache, then stops its tasks; that singleton is shared app-wide.
		PromotionListViewAdapter.AnimateFirstDisplayListener.displayedImages.clear();
		// 清理缓存
		ImageLoader.getInstance().clearMemoryCache();
		// 停止加载任务
		ImageLoader.getInstance().stop();
	}
	
	private class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The right button casts the host activity to OrderFragment, so this fragment must be
			// hosted by that class; the left button finishes the whole host activity.
			switch (v.getId()) {
			// 左侧菜单按钮
			case R.id.order_btn_leftmenu:
				getActivity().finish();
				break;
			// 右侧菜单按钮
			case R.id.order_btn_rightmenu:
				((OrderFragment)getActivity()).openRightLayout();
				break;
			// 搜索按钮
			case R.id.order_selbtn:
				// A search uses the trimmed text and clears TypeCode so it covers all types, then
				// refreshes from page 1.
				seltext = order_seltext.getText().toString().trim();
				TypeCode="";
				loadData(0);
				break;
			}
		}
	}
	
	// 获取订单列表
		class GetOrderList implements Runnable{
			
			/**
			 * 0 for refresh or 1 for load-more, handed back to mHandler as arg1.
			 */
			private int what;

			GetOrderList(int what) {
				this.what = what;
			}

			@Override
			public void run() {
				String flag = getData();
				if (flag != null) {
					errcode = FormatData.getErr(flag, 1);
					errstr = FormatData.getErr(flag, 2);
					// Only an errcode of "success" carries rows onward; any other code goes out as
					// ERROR with the server's errstr.
					if ("success".equals(errcode)) {
						Message msg = mHandler.obtainMessage();
						msg.what = GETORDERSUCCESS;
						msg.arg1 = what;
						// This JSONArray is what json2OrderLists casts msg.obj to.
						msg.obj = FormatData.getDataArray(flag);
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(ERROR);
				} else {
					errcode = "-1";
					errstr = "网速不给力呀，请重新打开！";
			    	mHandler.sendEmptyMessage(ERROR);
				}
			}
			
		}
		
		class ListItemClick implements OrderListViewAdapter.ListItemClickHelp {

			@Override
			public void onClick(View item, View widget, int position,
					int which) {
				// position indexes the field list directly, and which is the id of the tapped view
				// inside the row.
				OrderBean orderBean = list.get(position);
				switch (which) {
				case R.id.order_item_otel://点击拨打电话
					String inputStr = orderBean.getOTel();
					if(inputStr.trim().length()>0){
						// ACTION_CALL dials at once rather than opening the dialer, and the call
						// permission is needed; a blank number does nothing.
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + inputStr));
						startActivity(phoneIntent);
					}
					break;
				case R.id.order_item_btn_sendsms://补发短信
					editDialog(orderBean);
					break;
				case R.id.order_item_btn_backmoney://申请退款
					backMoneyDialog(orderBean,1);
					break;
				case R.id.order_item_btn_backmoneycel://取消退款
					backMoneyDialog(orderBean,2);
					break;
				case R.id.view_order_item://点击订单整个条目，转入该条订单详情
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The whole OrderBean is sent to OrderDetailActivity as a Serializable extra
					// under the key "orderBean".
					bundle.putSerializable("orderBean", orderBean);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), OrderDetailActivity.class);
					startActivity(intent);
					break;
				}
			}

		}
		
		private void editDialog(final OrderBean orderBean){
			final EditText inputServer = new EditText(getActivity());
			// Number-only input, filled with the current phone number and with the cursor placed
			// at its end.
			inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputServer.setText(orderBean.getOTel());
			inputServer.setSelection(orderBean.getOTel().length());
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("补发短信").setIcon(
					android.R.drawable.ic_dialog_info).setView(
					inputServer).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = inputServer.getText().toString();
					// The edited number is written into the bean in the shared list before
					// sending, so the row shows it on the next redraw even if the send fails.
					orderBean.setOTel(text);
					sendSMS(orderBean);
				}
			});
			builder.show();
		}
		
		@SuppressWarnings("static-access")
		private void backMoneyDialog(final OrderBean orderBean,final int dealstate){
			final EditDialog ad =new EditDialog(getActivity());
			ad.setTitle("申请退款");
			ad.setEditTextHint("退款理由...");
			StringBuffer sb = new StringBuffer();
			sb.append("客户姓名："+orderBean.getPrName());sb.append("\n");
			sb.append("客户电话："+orderBean.getOTel());sb.append("\n");
			sb.append("下单时间："+orderBean.getCreateTime());sb.append("\n");
			sb.append("产品名称："+orderBean.getProductName());sb.append("\n\n");
			sb.append("请如实填写退款理由，客服人员会在7个工作日内处理，节假日顺延，谢谢理解。");
			ad.setMessage(sb.toString());
			ad.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
			ad.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String str = ad.getEditText().trim();
					// An empty reason keeps the dialog open with a toast; only a non-empty reason
					// dismisses it and sends the request.
					if(str==null || str.equals("")){
						ToastUtils.show(getActivity(), "请输入你的退款理由!");
					}else{
						backMoney(orderBean,str,dealstate);
						ad.dismiss();
					}
				}
			});
		}
		
		//申请或取消退款
		class BackMoneyRunable implements Runnable{
			
			OrderBean orderBean;
			String backreason;
			int dealstate;
			
			BackMoneyRunable(OrderBean orderBean,String backreason,int dealstate){
				this.orderBean=orderBean;
				this.backreason=backreason;
				this.dealstate=dealstate;
			}

			@Override
			public void run() {
				// A success for either dealstate is posted as BACKMONEYREQSUCCESS, and its branch
				// reloads the list from page 1.
				String flag = setBackMoneyReqData(orderBean,backreason,dealstate);
				if (flag != null) {
					errcode = FormatData.getErr(flag, 1);
					errstr = FormatData.getErr(flag, 2);
					if ("success".equals(errcode)) {
						Message msg = mHandler.obtainMessage();
						msg.what = BACKMONEYREQSUCCESS;
						msg.obj = errstr;
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(ERROR);
				} else {
					errcode = "-1";
					errstr = "网速不给力呀，请重新打开！";
			    	mHandler.sendEmptyMessage(ERROR);
				}
			}
			
		}
		
		private void backMoney(final OrderBean orderBean,String backreason,int dealstate) {
			// Offline: only a toast, no request; no progress dialog is shown here, unlike
			// getOrderInfo.
			if (!YzwUtils.isOpenNetwork(getActivity())) {
				ToastUtils.show(getActivity(), "网络未开启！");
			} else {
				// 向服务器提交退款请求
				new Thread(new BackMoneyRunable(orderBean,backreason,dealstate)).start();
			}
		}
		
		/**
		 * Runs on a worker thread: sends the stored username, the order's OrderCodeReal, the
		 * reason and dealstate as action backmoney, and returns the raw reply, or null if doPost
		 * throws.
		 */
		public String setBackMoneyReqData(OrderBean orderBean,String backreason,int dealstate) {
			String flag = null;
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("Account", PreferencesUtils.getString(getActivity(), "username"));
				jsonBody.put("OrderCode", orderBean.getOrderCodeReal());
				jsonBody.put("backreason", backreason);
				jsonBody.put("dealstate", dealstate);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = FormatData.createAll(getActivity(),
					"backmoney", jsonBody);
			try {
				flag = CustomerHttpClient.doPost("http://server.example/cgi-bin/agent.pl", map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
		
		/**
		 * Offline: only a toast; otherwise the resend runs on a new thread and reports through
		 * mHandler.
		 */
		private void sendSMS(final OrderBean orderBean) {
			if (!YzwUtils.isOpenNetwork(getActivity())) {
				ToastUtils.show(getActivity(), "网络未开启！");
			} else {
				// 向服务器补发短信
				new Thread(new SendSMSRunable(orderBean)).start();
			}
		}
		
		class SendSMSRunable implements Runnable{
			
			OrderBean orderBean;
			
			SendSMSRunable(OrderBean orderBean){
				this.orderBean=orderBean;
			}

			@Override
			public void run() {
				// Unlike the other runnables, the reply is not returned; it is read from
				// responseMsg, which setSMSData has just set.
				boolean flag = setSMSData(orderBean);
				if (flag) {
					errcode = FormatData.getErr(responseMsg, 1);
					errstr = FormatData.getErr(responseMsg, 2);
					if ("success".equals(errcode)) {
						Message msg = mHandler.obtainMessage();
						msg.what = SENDSMSSUCCESS;
						// obj is filled with the reply data, but the SENDSMSSUCCESS branch only
						// shows errstr.
						msg.obj = FormatData.getDataArray(responseMsg);
						mHandler.sendMessage(msg);
					} else
						mHandler.sendEmptyMessage(ERROR);
				} else {
					errcode = "-1";
					errstr = "网速不给力呀，请重新打开！";
			    	mHandler.sendEmptyMessage(ERROR);
				}
			}
			
		}
		
		/**
		 * Returns true only when doPost returns a non-null reply without throwing; it sends the
		 * order's sendsms serial and the phone number, which may have just been edited.
		 */
		public boolean setSMSData(OrderBean orderBean) {
			boolean flag = false;
			JSONObject jsonBody = new JSONObject();
			try {
				jsonBody.put("Account", PreferencesUtils.getString(getActivity(), "username"));
				jsonBody.put("serial", orderBean.getSendsms());
				jsonBody.put("newtel", orderBean.getOTel());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = FormatData.createAll(getActivity(),
					"sendsms", jsonBody);
			try {
				responseMsg = CustomerHttpClient
						.doPost("http://server.example/cgi-bin/agent.pl", map);
				if (responseMsg != null)
					flag = true;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}
}
