/*
 * Shows one merchant per row, with labelled account, name, mobile, order count and sales amount,
 * and wires two buttons to a shared ListItemClickHelp. Each button passes its own id as which, so
 * the listener tells them apart by comparing it with id_szcw_item_btn_cw or id_szcw_item_btn_dd.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SZBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

/**
 * @Description 商户列表
 */
public class SZCWListViewAdapter extends CommonAdapter<SZBean> {
	/**
	 * Only the three-argument constructor sets this. Both button handlers call it unchecked, so a
	 * non-null listener is needed whenever the buttons can be tapped.
	 */
	private ListItemClickHelp callback;

	public SZCWListViewAdapter(Context context, List<SZBean> datas) {
		super(context, datas);
	}

	public SZCWListViewAdapter(Context context, List<SZBean> datas,
			ListItemClickHelp callback) {
		super(context, datas);
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.activity_szcw_item_layout, position);
		SZBean szBean = mDatas.get(position);
		holder.setText(R.id.id_szcw_item_user, "帐号："+szBean.getUser());
		holder.setText(R.id.id_szcw_item_name, "姓名："+szBean.getName());
		holder.setText(R.id.id_szcw_item_mobile, "手机："+szBean.getMobile());
		// getCount() is an int, so Integer.toString formats it; for example, 12 shows as 订单量：12.
		holder.setText(R.id.id_szcw_item_count, "订单量："+Integer.toString(szBean.getCount()));
		holder.setText(R.id.id_szcw_item_amounts,"销售额："+szBean.getAmounts());
		
		final int p = position;
		final int whichcw = holder.getView(R.id.id_szcw_item_btn_cw).getId();
		holder.getView(R.id.id_szcw_item_btn_cw).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onClick(v, parent, p, whichcw);
			}
		});
		final int whichdd= holder.getView(R.id.id_szcw_item_btn_dd).getId();
		holder.getView(R.id.id_szcw_item_btn_dd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onClick(v, parent, p, whichdd);
			}
		});
		return holder.getConvertView();
	}

	public  interface ListItemClickHelp {
        void onClick(View item, View widgetw, int position, int which);
	}
}
