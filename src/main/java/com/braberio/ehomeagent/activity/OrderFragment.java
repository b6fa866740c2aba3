/*
 * Shows an order list beside two slide-out drawers and fills the list of types from the server.
 * onCreate runs initViews, which puts OrderListFragment in the content frame and binds the adapter
 * to the shared list, then initEvent and loadData. loadData starts a GetTypeInfo thread; it posts
 * the request through getData and stores the raw reply, errcode and errstr in fields. It then
 * sends a message to mHandler on the main thread, which rebuilds list or shows errstr. Tapping a
 * type's code widget toggles the right drawer and makes orderListFragment reload for that type.
 */
package com.braberio.ehomeagent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.PromotionTypeAdapter;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.utils.CustomerHttpClient;
import com.braberio.ehomeagent.utils.FormatData;
import com.braberio.ehomeagent.utils.Notice;
import com.braberio.ehomeagent.utils.ToastUtils;
import com.braberio.ehomeagent.utils.YzwUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFragment extends FragmentActivity {

	public DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerbar;
	private RelativeLayout left_menu_layout;
	private RelativeLayout right_xiaoxi_layout;
	private ListView sale_protype;
	/**
	 * The adapter holds this same list object, so mHandler must clear and refill it rather than
	 * replace it, or notifyDataSetChanged would not show new entries.
	 */
	private List<TypeInfo> list = new ArrayList<TypeInfo>();
	private PromotionTypeAdapter adapter;
	private TextView text;
	private String responseMsg = "";
	private String errcode = "";
	private String errstr = "";
	
	/**
	 * mHandler's switch acts only on GETLISTSUCCESS and ERROR; any other code reaches its default
	 * branch and does nothing.
	 */
	private static final int GETLISTSUCCESS = 0;
	private static final int SETSHARECOUNTSUCCESS = 1;
	private static final int ERROR = -1;
	
	private OrderListFragment orderListFragment;
	
	Notice notice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_mainfragment);
		// initViews must run before initEvent, because initLeftLayout inside it is what assigns
		// drawerLayout, which initEvent uses.
		initViews();
		initEvent();
		loadData();
	}

	private void initViews() {
		
		notice = new Notice(this);
		notice.clearNotification(Notice.NOTIFICATION_ORDER_ID);
		
		orderListFragment = new OrderListFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction f_transaction = fragmentManager
				.beginTransaction();
		f_transaction.replace(R.id.order_main_content_frame_parent,
				orderListFragment);
		// commitAllowingStateLoss commits even if the activity state has already been saved, where
		// a plain commit would throw.
		f_transaction.commitAllowingStateLoss();

		initLeftLayout();
		initRightLayout();
		sale_protype = (ListView) findViewById(R.id.sale_protype);

		adapter = new PromotionTypeAdapter(this, list, new ListItemClick());
		sale_protype.setAdapter(adapter);
	}

	public void initLeftLayout() {
		drawerLayout = (DrawerLayout) findViewById(R.id.order_main_drawer_layout);

		// With a transparent scrim, the content behind an open drawer is not dimmed.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		left_menu_layout = (RelativeLayout) findViewById(R.id.order_main_left_drawer_layout);

		View view2 = getLayoutInflater().inflate(R.layout.menu_layout, null);
		text = (TextView) view2.findViewById(R.id.text);
		text.setText("e家社长");
		left_menu_layout.addView(view2);

	}

	public void initRightLayout() {
		right_xiaoxi_layout = (RelativeLayout) findViewById(R.id.order_main_right_drawer_layout);
		View view = getLayoutInflater().inflate(R.layout.sale_menu_layout, null);
		right_xiaoxi_layout.addView(view);

	}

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
		drawerLayout.setDrawerListener(drawerbar);

	}

	/**
	 * Toggles the drawer: it closes when open and opens when closed.
	 */
	public void openLeftLayout() {
		if (drawerLayout.isDrawerOpen(left_menu_layout)) {
			drawerLayout.closeDrawer(left_menu_layout);
		} else {
			drawerLayout.openDrawer(left_menu_layout);
		}
	}

	public void openRightLayout() {
		if (drawerLayout.isDrawerOpen(right_xiaoxi_layout)) {
			drawerLayout.closeDrawer(right_xiaoxi_layout);
		} else {
			drawerLayout.openDrawer(right_xiaoxi_layout);
		}
	}

	private void loadData() {
		if (!YzwUtils.isOpenNetwork(this)) {
			ToastUtils.show(this, "网络未开启！");
		} else {
			// The request runs off the main thread, and results come back only through mHandler.
			new Thread(new GetTypeInfo()).start();
		}
	}

	// Returns true when the server answered with a response body
	public boolean getData() {
		boolean flag = false;
		JSONObject jsonBody = new JSONObject();
		Map<String, String> map = FormatData.createAll(this, "getTypeInfo",
				jsonBody);
		try {

			responseMsg = CustomerHttpClient.doPost("http://cwx.example/cwx-bin/F8EHOMEAGENT.pl", map);

			if (responseMsg != null)
				flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	class GetTypeInfo implements Runnable {

		@Override
		public void run() {
			boolean flag = getData();
			if (flag) {
				errcode = FormatData.getErr(responseMsg, 1);
				errstr = FormatData.getErr(responseMsg, 2);

				// Only an exact "success" code is treated as a good reply; any other value,
				// including null, takes the ERROR path and shows errstr as the server returned it.
				if ("success".equals(errcode)) {
					Message msg = mHandler.obtainMessage();
					msg.what = GETLISTSUCCESS;
					msg.obj = FormatData.getDataArray(responseMsg);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(ERROR);
				}
			} else {
				// Without a response errstr would stay empty, so a local message is set for the
				// toast shown in the ERROR case.
				errcode = "-1";
				errstr = "网速不给力呀，请重新打开！";
				mHandler.sendEmptyMessage(ERROR);
			}
		}

	}

	/**
	 * The handler is created in a field initializer, so it is bound to the thread that builds the
	 * activity and handleMessage runs there, which makes touching the views safe.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONArray jsonArray;
			JSONObject jsonObject;
			TypeInfo t;
			switch (msg.what) {
			case GETLISTSUCCESS:
				list.clear();
				try {
					jsonArray = (JSONArray) msg.obj;
					// The catch sits outside the loop, so a bad element stops parsing but keeps
					// what came before: if element 2 of 5 lacks TypeName, only element 0 stays in
					// list, and the adapter is still refreshed.
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = jsonArray.getJSONObject(i);
						t = new TypeInfo();
						t.setTypeCode(jsonObject.getString("TypeCode"));
						t.setTypeName(jsonObject.getString("TypeName"));
						list.add(t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				break;
			case ERROR:
				ToastUtils.show(OrderFragment.this, errstr);
				break;
			default:
				break;
			}
		}
	};

	class ListItemClick implements PromotionTypeAdapter.ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			// position indexes list, the same list the adapter draws from.
			TypeInfo typeInfo = (TypeInfo) list.get(position);
			switch (which) {
			case R.id.sale_TypeCode:
				// Because openRightLayout toggles, a tap closes the right drawer if it is already
				// open and opens it otherwise.
				openRightLayout();
				orderListFragment.setTypeCode(typeInfo.getTypeCode());
				orderListFragment.setSelText(typeInfo.getTypeName());
				// The fragment receives the new type code and name before loadData(0) runs, so the
				// reload uses the selected type.
				orderListFragment.loadData(0);
				break;

			default:
				break;
			}

		}
	}
}
