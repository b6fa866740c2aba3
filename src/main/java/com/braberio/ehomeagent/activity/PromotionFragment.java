/*
 * Hosts PromotionListFragment in the main frame inside a drawer layout whose right drawer lists
 * regions fetched with the "getSSQInfo" call. isSSQ and pCode hold the current level and parent
 * code: level 1 with code "0" loads the top list. Picking an entry at level 1 whose code is not
 * "0" moves to level 2 and loads its children. Picking at level 2, or picking the "0" entry, hands
 * the code and name to the fragment, reloads it, toggles the right drawer and resets to level 1.
 * Loading runs on a worker thread that writes responseMsg, errcode and errstr, then posts to
 * mHandler, which rebuilds list on the main thread.
 */
package com.braberio.ehomeagent.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.PromotionTypeAdapter;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售窗口活动类
 */
public class PromotionFragment extends FragmentActivity {

	private static final int GETLISTSUCCESS = 0;//获取列表成功
	private static final int SETSHARECOUNTSUCCESS = 1;//分享令牌增加成功
	private static final int ERROR = -1;// 出错

	private PromotionListFragment promotionListFragment;
	public DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerbar;// 抽屉事件
	private RelativeLayout left_menu_layout;// 左侧布局
	private RelativeLayout right_xiaoxi_layout;// 右侧布局

	private TextView text;
	private Button sale_menu_sel_cancel;

	private ListView sale_protype;
	/**
	 * Shared by reference with the adapter; rebuilt only in mHandler on the main thread.
	 */
	private List<TypeInfo> list = new ArrayList<>();
	private PromotionTypeAdapter adapter;

	private String responseMsg = "";// 返回消息
	private String errcode = "";// 错误code
	private String errstr = "";// 错误信息

	/**
	 * Changed by the cancel button and by list clicks; mHandler reads it to decide whether a
	 * "CurrCode" entry updates the fragment.
	 */
	private int isSSQ=1;//省市区层级：1省，2市

	/**
	 * Sent as "PCode" by getData, with "0" requesting the top-level list.
	 */
	private String pCode="0";//省市区编号

	public int getIsSSQ() {
		return isSSQ;
	}

	public void setIsSSQ(int isSSQ) {
		this.isSSQ = isSSQ;
	}

	public String getpCode() {
		return pCode;
	}

	public void setpCode(String pCode) {
		this.pCode = pCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_mainfragment);
		initViews();
		initEvent();
		// Reset before the first load so that the top-level list is requested.
		isSSQ=1;
		pCode="0";
		loadData();
	}

	/**
	 * 初始化视图
	 */
	private void initViews(){
		promotionListFragment = new PromotionListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction f_transaction = fragmentManager.beginTransaction();
		f_transaction.replace(R.id.main_content_frame_parent, promotionListFragment);
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		f_transaction.commitAllowingStateLoss();
		// Must run before initEvent, which hands drawerLayout to the toggle.
		initLeftLayout();
		initRightLayout();
		sale_protype = (ListView) this.findViewById(R.id.sale_protype);
		adapter = new PromotionTypeAdapter(this,list,new ListItemClick());
		sale_protype.setAdapter(adapter);
	}

	/**
	 * 初始化左侧布局
	 */
	public void initLeftLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		// A fully transparent scrim keeps the content from being dimmed while a drawer is open.
		drawerLayout.setScrimColor(0x00000000);
		left_menu_layout = (RelativeLayout) findViewById(R.id.main_left_drawer_layout);
		View view = getLayoutInflater().inflate(R.layout.menu_layout, null);
		text = (TextView) view.findViewById(R.id.text);
		text.setText("e家社长");
		left_menu_layout.addView(view);
	}

	/**
	 * 初始化右侧布局
	 */
	public void initRightLayout() {
		right_xiaoxi_layout = (RelativeLayout) findViewById(R.id.main_right_drawer_layout);
		View otherView = getLayoutInflater().inflate(
				R.layout.sale_menu_layout, null);
		sale_menu_sel_cancel = (Button) otherView
				.findViewById(R.id.sale_menu_sel_cancel);
		sale_menu_sel_cancel
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// At level 1 the button only toggles the right drawer; at level 2 it
						// returns to level 1 and reloads the top list.
						if(isSSQ==1){
							pCode="0";
							openRightLayout();
						}else{
							isSSQ=1;
							pCode="0";
							loadData();
						}
					}
				});
		right_xiaoxi_layout.addView(otherView);
	}

	/**
	 * 控件事件注册
	 */
	private void initEvent() {
		drawerbar = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.logol, R.string.open, R.string.close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		// The toggle's overrides only call super, so it adds no behaviour beyond the default.
		drawerLayout.setDrawerListener(drawerbar);
	}

	/**
	 * 打开左侧栏
	 */
	public void openLeftLayout() {
		// Toggles the left drawer: it closes the drawer if open and opens it otherwise.
		if (drawerLayout.isDrawerOpen(left_menu_layout)) {
			drawerLayout.closeDrawer(left_menu_layout);
		} else {
			drawerLayout.openDrawer(left_menu_layout);
		}
	}

	/**
	 * 打开右侧栏
	 */
	public void openRightLayout() {
		// Same toggle for the right drawer; list clicks and the cancel button call it too.
		if (drawerLayout.isDrawerOpen(right_xiaoxi_layout)) {
			drawerLayout.closeDrawer(right_xiaoxi_layout);
		} else {
			drawerLayout.openDrawer(right_xiaoxi_layout);
		}
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// When offline only a toast is shown; there is no progress dialog and no retry.
		boolean flag = YzwUtils.isOpenNetwork(this);
		if (!flag) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			new Thread(new GetTypeInfo()).start();
		}
	}

	/**
	 * 获取数据
	 *
	 * @return
	 */
	public boolean getData() {
		boolean result = false;
		JSONObject ob = new JSONObject();
		try {
			ob.put("PCode", pCode);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Map<String, String> map = FormatData.createAll(PromotionFragment.this,
				"getSSQInfo", ob);
		try {
			// The response is kept in the shared field for GetTypeInfo to parse.
			responseMsg = CustomerHttpClient.doPost("http://api.example/cwx-bin/F8EHOMEAGENT.pl", map);
			if (responseMsg != null) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取记录线程
	 */
	class GetTypeInfo implements Runnable {
		@Override
		public void run() {
			boolean flag = getData();
			if (flag) {
				// Index 1 is read as the status code and index 2 as the message that is toasted on
				// error.
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETLISTSUCCESS;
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
	 * 结果处理Handler
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ERROR:
					ToastUtils.show(PromotionFragment.this, errstr);
					break;
				case GETLISTSUCCESS:
					// Cleared before parsing; if an exception occurs midway, the entries added so
					// far stay and are shown.
					list.clear();
					try {
						JSONArray jsonArray = (JSONArray) msg.obj;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							TypeInfo t = new TypeInfo();
							String tmpCode=jsonObject.getString("TypeCode");
							String tmpName=jsonObject.getString("TypeName");
							// The "CurrCode" entry is never listed: at level 1 its TypeName holds
							// a code and a name joined by "###", so "A###B" sets the fragment's
							// province code to "A" and its name to "B"; at level 2 it is ignored.
							if(tmpCode.equals("CurrCode")){
								if(isSSQ==1){
									tmpCode=tmpName.split("###")[0];
									tmpName=tmpName.split("###")[1];
									promotionListFragment.setProvCode(tmpCode);
									promotionListFragment.setProvName(tmpName);
								}
							}else{
								t.setTypeCode(tmpCode);
								t.setTypeName(tmpName);
								list.add(t);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

	};

	//类型列表控件事件监听
	class ListItemClick implements PromotionTypeAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position indexes the shared list the adapter displays.
			TypeInfo typeInfo = list.get(position);
			switch (which) {
				case R.id.sale_TypeCode:
					//判断提交
					pCode=typeInfo.getTypeCode();
					// For example, at level 1 picking code "X" sets isSSQ to 2 and loads the
					// children of "X"; at level 2 the pick is applied as the filter.
					if(!pCode.equals("0")&&isSSQ==1){
						isSSQ=2;
						loadData();
					}else{
						promotionListFragment.setProvCode(pCode);
						promotionListFragment.setProvName(typeInfo.getTypeName());
						// After setting the code and name, the fragment's loadData is called with
						// 0.
						promotionListFragment.loadData(0);
						openRightLayout();
						// Reset so that the next load starts again from the top-level list.
						isSSQ=1;
						pCode="0";
					}
					break;
				default:
					break;
			}
		}
	}

}
