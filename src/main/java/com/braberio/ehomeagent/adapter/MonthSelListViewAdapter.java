/*
 * Lists months for selection, one row per MonthBean, whose month text is the row's only content,
 * bound through ViewHolder.get with the recycled convertView.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.MonthBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

/**
 * 月份选择
 * 
 */
public class MonthSelListViewAdapter extends CommonAdapter<MonthBean> {
	private ListItemClickHelp callback;

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public MonthSelListViewAdapter(Context context, List<MonthBean> data) {
		super(context, data);

	}

	public MonthSelListViewAdapter(Context context, List<MonthBean> data,
			ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.monthsel_item_layout, position);
		// The adapter is typed to MonthBean, so mDatas.get returns the bean here without a cast.
		MonthBean bean = mDatas.get(position);
		viewHolder.setText(R.id.id_monthsel_item_month, bean.getMonth());

		return viewHolder.getConvertView();
	}

}
