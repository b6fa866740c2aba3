/*
 * Lets the user pick a month from a list that runs back from the current month. On a tap, it
 * returns the chosen month label to the calling screen as a result. initData fills the list once
 * in onCreate, and the adapter renders it. The activity registers itself with MyApplication on
 * create and removes itself on destroy.
 */
package com.braberio.ehomeagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.MyApplication;
import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.adapter.MonthSelListViewAdapter;
import com.braberio.ehomeagent.bean.MonthBean;
import com.braberio.ehomeagent.ui.FixedListView;
import com.braberio.ehomeagent.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 月份选择
 * 
 *
 */
public class MonthSelActivity extends BaseActivity {
	private ImageView monthsel_img_back;
	private TextView monthsel_tv_title;
	private FixedListView lstv;
	private MonthSelListViewAdapter adapter;
	private List<MonthBean> list = new ArrayList<MonthBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthsel_layout);
		// Paired with finishActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		initViews();
		initEvent();
		initData();
	}

	private void initViews() {
		monthsel_img_back = (ImageView) findViewById(R.id.monthsel_img_back);
		monthsel_tv_title = (TextView) findViewById(R.id.monthsel_tv_title);

		lstv = (FixedListView) findViewById(R.id.monthsel_listview);
		adapter = new MonthSelListViewAdapter(this, list, new ListItemClick());
		lstv.setAdapter(adapter);

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly; this list has no header rows.
				MonthBean bean = list.get(position);
				Intent intent = new Intent();
				intent.setClass(MonthSelActivity.this, CommissionListActivity.class);
				Bundle data = new Bundle();
				data.putString("timestr", bean.getMonth());
				intent.putExtras(data);

				// The caller gets the month under the key "timestr", with result code 99, in
				// onActivityResult.
				MonthSelActivity.this.setResult(99, intent);
				finish();
			}
		});

	}

	private void initEvent() {
		MyClickListener clickListener = new MyClickListener();
		monthsel_img_back.setOnClickListener(clickListener);
	}

	private void initData() {
		// currmonth is the month number alone and currtime is the full timestamp that the first
		// entry is formatted from.
		String currmonth = TimeUtil.getCurrentTime("M");
		String currtime = TimeUtil.getCurrentTime();
		list.clear();

		String time_month = currtime;

		MonthBean first = new MonthBean();
		String firstmonth = TimeUtil.StrToStr(time_month, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月");
		first.setMonth(firstmonth);
		list.add(first);

		// Number of earlier months to add after the current one. For example, in March currmonth
		// is 3, so 15 more entries are added, 16 in all.
		int tmp = 12 + Integer.valueOf(currmonth);
		for (int i = 0; i < tmp; i++) {
			time_month = TimeUtil.subMonth(time_month);
			MonthBean tmpbean = new MonthBean();
			// Later entries are parsed with the date-only pattern, unlike the first entry, which
			// uses the full timestamp pattern.
			String tmpmonth = TimeUtil.StrToStr(time_month, "yyyy-MM-dd", "yyyy年MM月");
			tmpbean.setMonth(tmpmonth);
			list.add(tmpbean);
		}

		adapter.notifyDataSetChanged();
	}

	class ListItemClick implements MonthSelListViewAdapter.ListItemClickHelp {
		@Override
		public void onClick(View v, View item, int position, int which) {
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.monthsel_img_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().finishActivity(this);
	}
}
