/*
 * Fills one customer item row per SZBean with its user, name, mobile and count, taken from mDatas
 * by position and bound through ViewHolder.get with the recycled convertView. The two constructors
 * differ only in whether a click callback is kept.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

public class CustomerListViewAdapter extends CommonAdapter<SZBean> {
	private ListItemClickHelp callback;

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public CustomerListViewAdapter(Context context, List<SZBean> data) {
		super(context, data);
	}

	public CustomerListViewAdapter(Context context, List<SZBean> data,
			ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.customer_item_layout, position);

		Object object = mDatas.get(position);
		SZBean sz = (SZBean) object;
		viewHolder.setText(R.id.id_customer_item_user, sz.getUser());
		viewHolder.setText(R.id.id_customer_item_name, sz.getName());
		viewHolder.setText(R.id.id_customer_item_mobile, sz.getMobile());
		// The count is an int, so Integer.toString turns it into the row text; for example 12
		// becomes "12".
		viewHolder.setText(R.id.id_customer_item_count,
				Integer.toString(sz.getCount()));

		return viewHolder.getConvertView();
	}

}
