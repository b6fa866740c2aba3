/*
 * Shows an agent's commission for one month, split into a billed tab and an unbilled tab, each
 * holding sections of order lists with summary totals. onCreate resolves the user bean and the
 * month, binds the views, wires the clicks and then calls initData. initData starts five
 * background requests: getOrderInfo with codetype 2 and 4, and getWCZData with 0, 1 and 2. Each
 * worker thread posts its JSON array to mHandler under its own message code, and a matching
 * json2OrderLists* parser refills one list and its summary views on the main thread. The workers
 * read the shared fields page, rows and time when they build a request, and they write errcode and
 * errstr, which the ERROR branch reads. Choosing a month returns through onActivityResult, which
 * resets the sections and runs initData again.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.CommissionListViewAdapter;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.ui.FixedListView;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.L;
import com.braberio.ehomeagent.utils.PreferencesUtils;
import com.braberio.ehomeagent.utils.TimeUtil;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金列表
 */
public class CommissionListActivity extends BaseActivity{
	private ImageView commission_img_back;
	private TextView commission_tv_title;
	private LinearLayout commission_cz_llayout;
	private ScrollView commission_scrollview;
	
	private RelativeLayout commission_ycz_rlayout;
	private TextView commission_ycz_tv;
	private View commission_ycz_bottombg;
	private RelativeLayout commission_wcz_rlayout;
	private TextView commission_wcz_tv;
	private View commission_wcz_bottombg;
	
	/**已出账*/
	private LinearLayout commission_llayout;
	private RelativeLayout commission_zdyf_rlayout;
	private TextView commission_zdyf_val;
	
	private RelativeLayout commission_byyjsje_rlayout;
	private TextView commission_byyjsje_val;
	
	private TextView commission_syyjmonth_val;
	private TextView commission_syyj_val;
	
	private TextView commission_zhjkr;
	private TextView commission_byzdall;
	private TextView commission_byzdmore;
	private FixedListView lstv;
	private CommissionListViewAdapter adapter;
	private List<OrderBean> orderlist = new ArrayList<OrderBean>();
	private TextView commission_shouqi1;
	
	private TextView commission_byxjzdall;
	private TextView commission_byxjzdmore;
	private FixedListView lstv2;
	private CommissionListViewAdapter adapter2;
	private List<OrderBean> orderlist2 = new ArrayList<OrderBean>();
	private TextView commission_shouqi2;
	
	/**未出账*/
	private LinearLayout commission_llayout2;
	private TextView commission_wsyddall;
	private TextView commission_wsyddmore;
	private FixedListView lstv3;
	private CommissionListViewAdapter adapter3;
	private List<OrderBean> orderlist3 = new ArrayList<OrderBean>();
	private TextView commission_shouqi3;
	
	private TextView commission_ysyddall;
	private TextView commission_ysyddmore;
	private FixedListView lstv4;
	private CommissionListViewAdapter adapter4;
	private List<OrderBean> orderlist4 = new ArrayList<OrderBean>();
	/**
	 * Settled first-period money from the latest codetype 1 response; it is added to price5 to
	 * fill commission_syyj_val, so both must be reset or replaced on every reload.
	 */
	private double price4 = 0;
	private TextView commission_shouqi4;
	
	private TextView commission_ysyddallxj;
	private TextView commission_ysyddmorexj;
	private FixedListView lstv5;
	private CommissionListViewAdapter adapter5;
	private List<OrderBean> orderlist5 = new ArrayList<OrderBean>();
	private double price5 = 0;
	private TextView commission_shouqi5;
	Context mContext;
	private Dialog progressDialog;//加载进度条
	
	private String btime;
	private String etime;
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";
	/**
	 * Sent as "page" on every request and never changed in this class, so every response is the
	 * first page of size rows.
	 */
	private int page = 1;
	/**
	 * Page size sent with every request and shared by all five sections: 2 for the collapsed view,
	 * 1000 after a "more" link is tapped. Parsers use it to decide whether to show the "more"
	 * link, and the value 1000 always hides it.
	 */
	private int rows = 2;
	/**
	 * Month in "yyyy年MM月" form, taken from the "time" intent extra or else the current month; sent
	 * as "time" and parsed by currtimeaddmonth, so it must keep that pattern.
	 */
	private String time = null;
	/**
	 * Used as the request code for month selection, but onActivityResult switches on resultCode,
	 * so the picker must also return 99 as its result code for the reload to happen.
	 */
	public static final int MONTHRESULT = 99;
	/**
	 * What codes for mHandler: ERROR carries no payload, and each SUCCESS* code carries a
	 * JSONArray in msg.obj for one section.
	 */
	private static final int ERROR = -1;
	private static final int SUCCESS = 0;
	private static final int SUCCESSXJ = 1;
	private static final int SUCCESSWSY = 2;
	private static final int SUCCESSYSY = 3;
	private static final int SUCCESSYSYXJ = 4;
	SZBean szBean;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:  //首期  成功                	
                	json2OrderLists(msg);                	
                    break;
                case SUCCESSXJ:  //续期      	
                	json2OrderListsXJ(msg);                	
                    break;
                case SUCCESSWSY:  //未收佣      	
                	json2OrderListsWSY(msg);                	
                    break;
                case SUCCESSYSY:  //已收佣      	
                	json2OrderListsYSY(msg);                	
                    break;
                case SUCCESSYSYXJ:  //已收佣-续期      	
                	json2OrderListsYSYXJ(msg);                	
                    break;
                case ERROR:
    				// errstr was set by whichever worker thread last wrote it; several requests
    				// run at once and all share this one field.
    				ToastUtils.show(CommissionListActivity.this, errstr);
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commission_layout);
		mContext=this;
		Intent intent = getIntent();
    	// Falls back to a bean built from the stored "username" and "cname" preferences when the
    	// caller passed no "szbean" extra.
    	szBean = (SZBean)intent.getSerializableExtra("szbean");
		if(szBean == null){
			szBean = new SZBean();
			szBean.setUser(PreferencesUtils.getString(mContext, "username"));
			szBean.setName(PreferencesUtils.getString(mContext, "cname"));
		}
		L.i(szBean.toString());
		//如果不是当月
		String tm = intent.getStringExtra("time");
		if(tm==null)
			time = TimeUtil.getCurrentTime("yyyy年MM月");
		else
			time = tm;
		L.i("time = "+time);
		// Order matters: initEvent attaches listeners to views that initViews finds, and
		// initData's responses write into those views and adapters.
		initViews();
		initEvent();
		initData();
	}
	
	private void initViews(){
		commission_img_back = (ImageView) findViewById(R.id.commission_img_back);
		commission_tv_title = (TextView) findViewById(R.id.commission_tv_title);
		commission_cz_llayout = (LinearLayout) findViewById(R.id.commission_cz_llayout);
		commission_scrollview = (ScrollView) findViewById(R.id.commission_scrollview);
		commission_ycz_rlayout = (RelativeLayout) findViewById(R.id.commission_ycz_rlayout);
		commission_ycz_tv = (TextView) findViewById(R.id.commission_ycz_tv);
		commission_ycz_bottombg = (View) findViewById(R.id.commission_ycz_bottombg);
		commission_wcz_rlayout = (RelativeLayout) findViewById(R.id.commission_wcz_rlayout);
		commission_wcz_tv = (TextView) findViewById(R.id.commission_wcz_tv);
		commission_wcz_bottombg = (View) findViewById(R.id.commission_wcz_bottombg);
		
		commission_llayout = (LinearLayout) findViewById(R.id.commission_llayout);
		commission_llayout2 = (LinearLayout) findViewById(R.id.commission_llayout2);
		
		commission_zdyf_rlayout = (RelativeLayout) findViewById(R.id.commission_zdyf_rlayout);
		commission_zdyf_val = (TextView) findViewById(R.id.commission_zdyf_val);
		commission_byyjsje_rlayout = (RelativeLayout) findViewById(R.id.commission_byyjsje_rlayout);
		commission_byyjsje_val = (TextView) findViewById(R.id.commission_byyjsje_val);
		commission_syyjmonth_val = (TextView) findViewById(R.id.commission_syyjmonth_val);
		commission_syyj_val = (TextView) findViewById(R.id.commission_syyj_val);
		commission_zhjkr = (TextView) findViewById(R.id.commission_zhjkr);
		commission_byzdall = (TextView) findViewById(R.id.commission_byzdall);
		commission_byzdmore = (TextView) findViewById(R.id.commission_byzdmore);
		lstv = (FixedListView) findViewById(R.id.commission_order);
		// Each adapter is bound to its own list instance; the parsers clear and refill that same
		// instance and then notify, so replacing a list object would leave its adapter showing
		// stale rows.
		adapter = new CommissionListViewAdapter(CommissionListActivity.this, orderlist,new ListItemClick());
		lstv.setAdapter(adapter);
		commission_shouqi1 = (TextView) findViewById(R.id.commission_shouqi1);
		
		commission_byxjzdall = (TextView) findViewById(R.id.commission_byxjzdall);
		commission_byxjzdmore = (TextView) findViewById(R.id.commission_byxjzdmore);
		lstv2 = (FixedListView) findViewById(R.id.commission_order2);
		adapter2 = new CommissionListViewAdapter(CommissionListActivity.this, orderlist2,new ListItemClick());
		lstv2.setAdapter(adapter2);
		commission_shouqi2 = (TextView) findViewById(R.id.commission_shouqi2);
		
		commission_wsyddall = (TextView) findViewById(R.id.commission_wsyddall);
		commission_wsyddmore = (TextView) findViewById(R.id.commission_wsyddmore);
		lstv3 = (FixedListView) findViewById(R.id.commission_wsyorder);
		adapter3 = new CommissionListViewAdapter(CommissionListActivity.this, orderlist3,new ListItemClick());
		lstv3.setAdapter(adapter3);
		commission_shouqi3 = (TextView) findViewById(R.id.commission_shouqi3);
		
		commission_ysyddall = (TextView) findViewById(R.id.commission_ysyddall);
		commission_ysyddmore = (TextView) findViewById(R.id.commission_ysyddmore);
		lstv4 = (FixedListView) findViewById(R.id.commission_ysyorder);
		adapter4 = new CommissionListViewAdapter(CommissionListActivity.this, orderlist4,new ListItemClick());
		lstv4.setAdapter(adapter4);
		commission_shouqi4 = (TextView) findViewById(R.id.commission_shouqi4);
		
		commission_ysyddallxj = (TextView) findViewById(R.id.commission_ysyddallxj);
		commission_ysyddmorexj = (TextView) findViewById(R.id.commission_ysyddmorexj);
		lstv5 = (FixedListView) findViewById(R.id.commission_ysyorderxj);
		adapter5 = new CommissionListViewAdapter(CommissionListActivity.this, orderlist5,new ListItemClick());
		lstv5.setAdapter(adapter5);
		commission_shouqi5 = (TextView) findViewById(R.id.commission_shouqi5);
	}
	
	private void initEvent(){
		// One listener serves every clickable view and dispatches on the view id.
		MyClickListener listener = new MyClickListener();
		commission_img_back.setOnClickListener(listener);
		commission_ycz_rlayout.setOnClickListener(listener);
		commission_wcz_rlayout.setOnClickListener(listener);
		commission_zdyf_rlayout.setOnClickListener(listener);
		commission_byyjsje_rlayout.setOnClickListener(listener);
		commission_byzdmore.setOnClickListener(listener);
		commission_byxjzdmore.setOnClickListener(listener);
		commission_wsyddmore.setOnClickListener(listener);
		commission_ysyddmore.setOnClickListener(listener);
		commission_ysyddmorexj.setOnClickListener(listener);
		commission_shouqi1.setOnClickListener(listener);
		commission_shouqi2.setOnClickListener(listener);
		commission_shouqi3.setOnClickListener(listener);
		commission_shouqi4.setOnClickListener(listener);
		commission_shouqi5.setOnClickListener(listener);
	}
	
	//月份选择返回后按所选月份重新加载
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        switch (resultCode) {  
	        case MONTHRESULT:
	        	// The month picker must put the chosen month, in "yyyy年MM月" form, under "timestr";
	        	// a null value leaves the current month and the lists unchanged.
	        	String str = data.getExtras().getString("timestr");
	        	if(str != null){
		        	time=str;
		        	String ct = TimeUtil.getCurrentTime("yyyy年MM月");
		        	// The block in commission_cz_llayout is shown only when the chosen month
		        	// equals the current month.
		        	if(time.equals(ct))
		        		commission_cz_llayout.setVisibility(View.VISIBLE);
		        	else
		        		commission_cz_llayout.setVisibility(View.GONE);
		        	// Collapses every section before reloading: rows goes back to 2 and all
		        	// collapse links are hidden, so each parser decides again whether to show its
		        	// "more" link.
		        	rows = 2;
		        	commission_shouqi1.setVisibility(View.GONE);
		        	commission_shouqi2.setVisibility(View.GONE);
		        	commission_shouqi3.setVisibility(View.GONE);
		        	commission_shouqi4.setVisibility(View.GONE);
		        	commission_shouqi5.setVisibility(View.GONE);
		        	initData();
	        	}
		        break;  
        }  
    }
	
	/**显示进度条*/
	private void showProgressDialog() {
        // A new dialog is built on each call; cancelProgressDialog dismisses only the instance
        // most recently stored in progressDialog.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_progressbar);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("努力加载中...");
        progressDialog.show();
    }

    /**取消显示进度条*/
    private void cancelProgressDialog() {
        // Guarded so that a call with no dialog created, or one already dismissed, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
	
	private void initData(){
		// A ParseException from initTime is only logged; the requests below still go out for the
		// current time value.
		try {
			initTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Cleared before the requests because both the codetype 2 and codetype 4 responses write
		// this view, and whichever arrives last leaves its value there.
		commission_byyjsje_val.setText("0.00");
		// Billed sections: codetype 2 is answered as SUCCESS (first period) and 4 as SUCCESSXJ
		// (renewal).
		loadData(2);
		loadData(4);
		// Unbilled sections: 0 maps to SUCCESSWSY, 1 to SUCCESSYSY and 2 to SUCCESSYSYXJ; all five
		// requests run concurrently and finish in any order.
		getWCZData(0);
		getWCZData(1);
		getWCZData(2);
	}
	
	private void initTime() throws ParseException{
		// Labels the month, then derives the next month for the estimate label and the payment
		// day, which is always the 15th of that next month, shown as "M月15日".
		commission_zdyf_val.setText(time);
		String nexttime = currtimeaddmonth(time);
		commission_syyjmonth_val.setText(nexttime+" 预计结算金额");
		nexttime = TimeUtil.StrToStr(nexttime, "yyyy年MM月", "M月15日");
		commission_zhjkr.setText("最后结款日 "+nexttime);
	}
	
	private String currtimeaddmonth(String tm) {
		// Parses the month as day 1 of that month, reformats it to "yyyy-MM-dd HH:mm:ss" for
		// TimeUtil.addMonth, then reads the result back with "yyyy-MM-dd" and formats it as
		// "yyyy年MM月". On a ParseException it returns null.
		String s = null;
		try {
			// A new SimpleDateFormat is made on each call because instances hold mutable parse
			// state.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			s = TimeUtil.DateToStr(sdf.parse(tm),
					"yyyy-MM-dd HH:mm:ss");
			s = TimeUtil.addMonth(s);
			s = TimeUtil.DateToStr(TimeUtil.StrToDate(s, "yyyy-MM-dd"),
					"yyyy年MM月");
		} catch (ParseException e) {
			e.printStackTrace();
			s = null;
		}
		return s;
	}
	
	public void loadData(int codetype) {
		// The billed section chosen depends only on codetype; rows, page and time are read from
		// the fields when the worker thread builds its request.
		getOrderInfo(codetype);
	}
	
	/**首期  成功*/
    protected void json2OrderLists(Message msg) {
    	// msg.obj is the JSONArray from FormatData.getDataArray. Each row repeats the section
    	// totals, so the summary texts read OrderCount, AllJSPrice and OrderMoney from the first
    	// row only.
    	try {
    		// Cleared first so a reload replaces rows rather than appending. A JSONException part
    		// way through the loop leaves the list partly refilled without notifying the adapter.
    		orderlist.clear();
	    	JSONArray jsonArray = (JSONArray) msg.obj;
	 		for (int i = 0; i < jsonArray.length(); i++) {  
	 			JSONObject jsonObject = jsonArray.getJSONObject(i);  
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.getString("OrderCode"));
				orderBean.setProductName(jsonObject.getString("ProductName"));
				// The bean's create time is filled from the "UpdateTime" key.
				orderBean.setCreateTime(jsonObject.getString("UpdateTime"));
				orderBean.setPAmount(jsonObject.getString("PAmount"));
				orderBean.setCodeType(jsonObject.getInt("CodeType"));
				orderBean.setAllJSPrice(jsonObject.getString("AllJSPrice"));
				orderBean.setOrderCount(jsonObject.getInt("OrderCount"));
				orderBean.setOrderMoney(jsonObject.getString("OrderMoney"));
				orderlist.add(orderBean);
	 		}
	 		adapter.notifyDataSetChanged();
	 		if(orderlist.size()>0){
	 			String ss = getResources().getString(R.string.commission_byzdall);
		 		// The format string receives the order count as an int and the settled price as a
		 		// float; the values are parsed with Float.valueOf, which throws
		 		// NumberFormatException on a non-numeric string.
		 		String str=String.format(ss,orderlist.get(0).getOrderCount(),Float.valueOf(orderlist.get(0).getAllJSPrice()));
		 		commission_byzdall.setText(str);
		 		commission_byyjsje_val.setText(String.format("%.2f",Float.valueOf(orderlist.get(0).getOrderMoney())));
		 		// With rows 2, a reply of 2 rows shows the "more" link because more may exist,
		 		// while 1 row hides it. After expanding, rows is 1000, so the link is hidden
		 		// whatever the count.
		 		if(orderlist.size()>=rows && rows!=1000 )
		 			commission_byzdmore.setVisibility(View.VISIBLE);
		 		else
		 			commission_byzdmore.setVisibility(View.GONE);
	 		}else{
	 			String ss = getResources().getString(R.string.commission_byzdall);
		 		// Empty reply: the summary shows a count of 0 and 0.0, and the "more" link is
		 		// hidden.
		 		String str=String.format(ss,0,0.0f);
		 		commission_byzdall.setText(str);
	 			commission_byzdmore.setVisibility(View.GONE);
	 		}
 		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**续期  成功*/
    protected void json2OrderListsXJ(Message msg) {
    	try {
    		orderlist2.clear();
	    	JSONArray jsonArray = (JSONArray) msg.obj;
	 		for (int i = 0; i < jsonArray.length(); i++) {  
	 			JSONObject jsonObject = jsonArray.getJSONObject(i);  
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.getString("OrderCode"));
				orderBean.setProductName(jsonObject.getString("ProductName"));
				orderBean.setCreateTime(jsonObject.getString("UpdateTime"));
				orderBean.setPAmount(jsonObject.getString("PAmount"));
				orderBean.setCodeType(jsonObject.getInt("CodeType"));
				orderBean.setAllJSPrice(jsonObject.getString("AllJSPrice"));
				orderBean.setOrderCount(jsonObject.getInt("OrderCount"));
				orderBean.setOrderMoney(jsonObject.getString("OrderMoney"));
				orderlist2.add(orderBean);
	 		}
	 		adapter2.notifyDataSetChanged();
	 		if(orderlist2.size()>0){
	 			String ss = getResources().getString(R.string.commission_byxjzdall);
		 		String str=String.format(ss,orderlist2.get(0).getOrderCount(),Float.valueOf(orderlist2.get(0).getAllJSPrice()));
		 		commission_byxjzdall.setText(str);
		 		// Writes the same estimate view as the first-period parser, so the value shown
		 		// depends on which response arrives last.
		 		commission_byyjsje_val.setText(String.format("%.2f",Float.valueOf(orderlist2.get(0).getOrderMoney())));
		 		if(orderlist2.size()>=rows && rows!=1000 )
		 			commission_byxjzdmore.setVisibility(View.VISIBLE);
		 		else
		 			commission_byxjzdmore.setVisibility(View.GONE);
	 		}else{
	 			String ss = getResources().getString(R.string.commission_byxjzdall);
		 		String str=String.format(ss,0,0.0f);
		 		commission_byxjzdall.setText(str);
	 			commission_byxjzdmore.setVisibility(View.GONE);
	 		}
 		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**未收佣 首期  成功*/
    protected void json2OrderListsWSY(Message msg) {
    	try {
    		orderlist3.clear();
	    	JSONArray jsonArray = (JSONArray) msg.obj;
	 		for (int i = 0; i < jsonArray.length(); i++) {  
	 			JSONObject jsonObject = jsonArray.getJSONObject(i);  
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.getString("OrderCode"));
				orderBean.setProductName(jsonObject.getString("ProductName"));
				orderBean.setCreateTime(jsonObject.getString("UpdateTime"));
				orderBean.setPAmount(jsonObject.getString("PAmount"));
				orderBean.setOrderCount(jsonObject.getInt("OrderCount"));
				orderBean.setOrderMoney(jsonObject.getString("OrderMoney"));
				orderlist3.add(orderBean);
	 		}
	 		adapter3.notifyDataSetChanged();
	 		if(orderlist3.size()>0){
	 			String ss = getResources().getString(R.string.commission_wsyddall);
		 		String str=String.format(ss,orderlist3.get(0).getOrderCount());
		 		commission_wsyddall.setText(str);
		 		if(orderlist3.size()>=rows && rows!=1000 )
		 			commission_wsyddmore.setVisibility(View.VISIBLE);
		 		else
		 			commission_wsyddmore.setVisibility(View.GONE);
	 		}else{
	 			String ss = getResources().getString(R.string.commission_wsyddall);
		 		String str=String.format(ss,0);
		 		commission_wsyddall.setText(str);
	 			commission_wsyddmore.setVisibility(View.GONE);
	 		}
 		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**已收佣 首期  成功*/
    protected void json2OrderListsYSY(Message msg) {
    	try {
    		orderlist4.clear();
	    	JSONArray jsonArray = (JSONArray) msg.obj;
	 		for (int i = 0; i < jsonArray.length(); i++) {  
	 			JSONObject jsonObject = jsonArray.getJSONObject(i);  
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.getString("OrderCode"));
				orderBean.setProductName(jsonObject.getString("ProductName"));
				orderBean.setCreateTime(jsonObject.getString("UpdateTime"));
				orderBean.setPAmount(jsonObject.getString("PAmount"));
				orderBean.setOrderCount(jsonObject.getInt("OrderCount"));
				orderBean.setOrderMoney(jsonObject.getString("OrderMoney"));
				orderlist4.add(orderBean);
	 		}
	 		adapter4.notifyDataSetChanged();
	 		if(orderlist4.size()>0){
	 			String ss = getResources().getString(R.string.commission_ysyddall);
		 		// The summary shows the count and OrderMoney; the same OrderMoney is kept in
		 		// price4 for the combined total.
		 		String str=String.format(ss,orderlist4.get(0).getOrderCount(),Float.valueOf(orderlist4.get(0).getOrderMoney()));
		 		commission_ysyddall.setText(str);
		 		if(orderlist4.size()>=rows && rows!=1000 )
		 			commission_ysyddmore.setVisibility(View.VISIBLE);
		 		else
		 			commission_ysyddmore.setVisibility(View.GONE);
		 		// Float precision is kept when the value is widened into the double field.
		 		price4=Float.valueOf(orderlist4.get(0).getOrderMoney());
	 		}else{
	 			String ss = getResources().getString(R.string.commission_ysyddall);
		 		String str=String.format(ss,0,0.0f);
		 		commission_ysyddall.setText(str);
	 			commission_ysyddmore.setVisibility(View.GONE);
	 			price4 = 0;
	 			commission_syyj_val.setText(String.format("%.2f",0.0f));
	 		}
	 		// Combined settled total; for example, price4 120.5 and price5 30 give "150.50". Until
	 		// the renewal reply arrives, price5 holds its previous value, which is 0 on first load
	 		// or the last month's value after a reload.
	 		commission_syyj_val.setText(String.format("%.2f",(price4+price5)));
 		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**已收佣 续期  成功*/
    protected void json2OrderListsYSYXJ(Message msg) {
    	try {
    		orderlist5.clear();
	    	JSONArray jsonArray = (JSONArray) msg.obj;
	 		for (int i = 0; i < jsonArray.length(); i++) {  
	 			JSONObject jsonObject = jsonArray.getJSONObject(i);  
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderCode(jsonObject.getString("OrderCode"));
				orderBean.setProductName(jsonObject.getString("ProductName"));
				orderBean.setCreateTime(jsonObject.getString("UpdateTime"));
				orderBean.setPAmount(jsonObject.getString("PAmount"));
				orderBean.setOrderCount(jsonObject.getInt("OrderCount"));
				orderBean.setOrderMoney(jsonObject.getString("OrderMoney"));
				orderlist5.add(orderBean);
	 		}
	 		adapter5.notifyDataSetChanged();
	 		if(orderlist5.size()>0){
	 			String ss = getResources().getString(R.string.commission_ysyddallxj);
		 		String str=String.format(ss,orderlist5.get(0).getOrderCount(),Float.valueOf(orderlist5.get(0).getOrderMoney()));
		 		commission_ysyddallxj.setText(str);
		 		if(orderlist5.size()>=rows && rows!=1000 )
		 			commission_ysyddmorexj.setVisibility(View.VISIBLE);
		 		else
		 			commission_ysyddmorexj.setVisibility(View.GONE);
		 		price5=Float.valueOf(orderlist5.get(0).getOrderMoney());
	 		}else{
	 			String ss = getResources().getString(R.string.commission_ysyddallxj);
		 		String str=String.format(ss,0,0.0f);
		 		commission_ysyddallxj.setText(str);
	 			commission_ysyddmorexj.setVisibility(View.GONE);
	 			price5 = 0;
	 		}
	 		// Same sum as the first-period parser, so whichever of the two replies comes second
	 		// shows both current amounts.
	 		commission_syyj_val.setText(String.format("%.2f",(price4+price5)));
 		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
    
    /**
     * 获取已出账的数据
     */
    private void getOrderInfo(int codetype) {
    	// When the network is off, only a toast appears; no thread starts, no ERROR message is
    	// sent and the section keeps its old rows.
    	if(!YzwUtils.isOpenNetwork(CommissionListActivity.this)){
			ToastUtils.show(CommissionListActivity.this, "网络未开启！");
		}else{
			new Thread(new GetOrderList(codetype)).start();
		}
    }
    
    // 从网络上获取已出账的数据
  	class GetOrderList implements Runnable {
  		private int codetype;
  		
  		GetOrderList(int codetype){
  			this.codetype = codetype;
  		}

  		@Override
  		public void run() {
  			// A null flag means doPost threw or returned null, and it is reported with a fixed
  			// "slow network" text.
  			String flag = getData(codetype);
  			if (flag != null) {
  				// Field 1 of the reply is the status and field 2 is the message text; only the
  				// exact status "success" counts as success.
  				errcode = FormatData.getErr(flag, 1);
					errstr = FormatData.getErr(flag, 2);
  				if ("success".equals(errcode)) {
  					Message msg = mHandler.obtainMessage();
  					// codetype 2 becomes SUCCESS, and any other value becomes SUCCESSXJ; the only
  					// other value sent here is 4.
  					if(codetype == 2)
  						msg.what =SUCCESS;
  					else
  						msg.what =SUCCESSXJ;
  					// The handler casts this to JSONArray, so getDataArray must return one for
  					// success replies.
  					msg.obj = FormatData.getDataArray(flag);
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
  	
  	public String getData(int codetype) {
			// Builds the request body from page, rows, time and codetype as they are when the
			// thread runs. FormatData.createAll wraps the action and body into the form map that
			// is posted.
			String action = "getCommissionDetail";
			String url = "http://api.example/cgi-bin/agent.pl";
			String flag = null;
			JSONObject jsonBody = new JSONObject();
			try { 
				jsonBody.put("page", page);
				jsonBody.put("rows", rows);
				jsonBody.put("time", time);
				jsonBody.put("codetype", codetype);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = FormatData.createAll(
					CommissionListActivity.this, action, jsonBody);
			try {
				// Any exception from the post is only logged, leaving flag null, which the caller
				// treats as a network failure.
				flag = CustomerHttpClient.doPost(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
  	
  	/**
     * 获取未出账的数据
     */
    private void getWCZData(int codetype) {
    	// Same network check and silent skip as getOrderInfo, but for the unbilled sections.
    	if(!YzwUtils.isOpenNetwork(CommissionListActivity.this)){
			ToastUtils.show(CommissionListActivity.this, "网络未开启！");
		}else{
			new Thread(new GetWCZOrderList(codetype)).start();
		}
    }
    
    // 从网络上获取未出账的数据
  	class GetWCZOrderList implements Runnable {
  		private int codetype;
  		
  		GetWCZOrderList(int codetype){
  			this.codetype = codetype;
  		}

  		@Override
  		public void run() {
  			String flag = getDataWCZ(codetype);
  			if (flag != null) {
  				errcode = FormatData.getErr(flag, 1);
					errstr = FormatData.getErr(flag, 2);
  				if ("success".equals(errcode)) {
  					Message msg = mHandler.obtainMessage();
  					// Only codetypes 0, 1 and 2 are mapped to a section code, and those are the
  					// only values passed by the callers in this class.
  					if(codetype == 0)
  						msg.what =SUCCESSWSY;
  					else if(codetype == 1)
  						msg.what =SUCCESSYSY;
  					else if(codetype == 2)
  						msg.what =SUCCESSYSYXJ;
  					msg.obj = FormatData.getDataArray(flag);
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
  	 * 从网上获取未出账的订单数据
  	 */
  	public String getDataWCZ(int codetype) {
			// Same body and endpoint as getData; only the action name differs, which selects the
			// unbilled data.
			String action = "getCommissionWCZDetail";
			String url = "http://api.example/cgi-bin/agent.pl";
			String flag = null;
			JSONObject jsonBody = new JSONObject();
			try { 
				jsonBody.put("page", page);
				jsonBody.put("rows", rows);
				jsonBody.put("time", time);
				jsonBody.put("codetype", codetype);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Map<String, String> map = FormatData.createAll(
					CommissionListActivity.this, action, jsonBody);
			try {
				flag = CustomerHttpClient.doPost(url, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
  	
  	/**
  	 *自定义的ListView 按钮监听类
  	 *
  	 */
  	class ListItemClick implements CommissionListViewAdapter.ListItemClickHelp {
  		/**
  		 * Row button clicks from every list arrive here and are ignored.
  		 */
  		@Override
  		public void onClick(View item, View widget, int position, int which) {
  			
  		}

  	}
  	
  	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.commission_img_back://返回
					finish();
					break;
				// Switches tabs by swapping the text and underline colours and the panel
				// visibility, then scrolls back to the top; no data is reloaded.
				case R.id.commission_ycz_rlayout:	//已出账
					commission_ycz_tv.setTextColor(getResources().getColor(R.color.title_bg));
					commission_ycz_bottombg.setBackgroundColor(getResources().getColor(R.color.title_bg));
					commission_wcz_tv.setTextColor(getResources().getColor(R.color.black));
					commission_wcz_bottombg.setBackgroundColor(getResources().getColor(R.color.white));
					commission_llayout.setVisibility(View.VISIBLE);
					commission_llayout2.setVisibility(View.GONE);
					commission_scrollview.scrollTo(0, 0);
					break;
				case R.id.commission_wcz_rlayout:	//未出账
					commission_ycz_tv.setTextColor(getResources().getColor(R.color.black));
					commission_ycz_bottombg.setBackgroundColor(getResources().getColor(R.color.white));
					commission_wcz_tv.setTextColor(getResources().getColor(R.color.title_bg));
					commission_wcz_bottombg.setBackgroundColor(getResources().getColor(R.color.title_bg));
					commission_llayout.setVisibility(View.GONE);
					commission_llayout2.setVisibility(View.VISIBLE);
					commission_scrollview.scrollTo(0, 0);
					break;
				case R.id.commission_zdyf_rlayout:
					// Opens the month picker; the chosen month is handled in onActivityResult.
					Intent intent = new Intent();
					intent.setClass(mContext, MonthSelActivity.class);
					startActivityForResult(intent, MONTHRESULT);
					break;
				// Collapse: resets the shared page size to 2 and reloads only this section; the
				// other sections keep the rows they already show.
				case R.id.commission_shouqi1:
					rows = 2;
					loadData(2);
					commission_shouqi1.setVisibility(View.GONE);
					break;
				case R.id.commission_byzdmore:
					// Expand: requests up to 1000 rows. The parser then hides the "more" link
					// because rows is 1000, and this branch shows the collapse link.
					rows = 1000;
					loadData(2);
					commission_shouqi1.setVisibility(View.VISIBLE);
					break;
				case R.id.commission_shouqi2:
					rows = 2;
					loadData(4);
					commission_shouqi2.setVisibility(View.GONE);
					break;
				case R.id.commission_byxjzdmore:
					rows = 1000;
					loadData(4);
					commission_shouqi2.setVisibility(View.VISIBLE);
					break;
				case R.id.commission_shouqi3:
					rows = 2;
					getWCZData(0);
					commission_shouqi3.setVisibility(View.GONE);
					break;
				case R.id.commission_wsyddmore:
					rows = 1000;
					getWCZData(0);
					commission_shouqi3.setVisibility(View.VISIBLE);
					break;
				case R.id.commission_shouqi4:
					rows = 2;
					getWCZData(1);
					commission_shouqi4.setVisibility(View.GONE);
					break;
				case R.id.commission_ysyddmore:
					rows = 1000;
					getWCZData(1);
					commission_shouqi4.setVisibility(View.VISIBLE);
					break;
				case R.id.commission_shouqi5:
					rows = 2;
					getWCZData(2);
					commission_shouqi5.setVisibility(View.GONE);
					break;
				case R.id.commission_ysyddmorexj:
					rows = 1000;
					getWCZData(2);
					commission_shouqi5.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
}
