/*
 * Binds each OrderBean to one row of the commission item layout, showing the product name, a label
 * built from the shortened order code and creation time, and the PAmount value. Rows come from
 * ViewHolder.get with the recycled convertView, and mDatas supplies the item at each position.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

/**
 * 收益
 * 
 */
public class CommissionListViewAdapter extends CommonAdapter<OrderBean> {
	private ListItemClickHelp callback;

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public CommissionListViewAdapter(Context context, List<OrderBean> data,
                                     ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.commission_item_layout, position);

		Object object = mDatas.get(position);
		OrderBean orderBean = (OrderBean) object;
		viewHolder.setText(R.id.commission_item_productname,
				orderBean.getProductName());
		String code = orderBean.getOrderCode();
		// The order code must be non-null and at least ten characters long, because its first ten
		// characters are dropped: a 14-character code shows only its last four inside the
		// brackets.
		code = code.substring(10);
		code = "[单号" + code + "]" + "[时间" + orderBean.getCreateTime() + "]";
		viewHolder.setText(R.id.commission_item_createtime, code);
		viewHolder.setText(R.id.commission_item_money, orderBean.getPAmount());

		return viewHolder.getConvertView();
	}

}
