/*
 * Lists OrderBean orders in commission_item_layout rows through the CommonAdapter base. Each row
 * shows the product name with its quantity, a shortened creation time and the commission amount
 * from getPAmount.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.utils.TimeUtil;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyListViewAdapter extends CommonAdapter<OrderBean> {
	private ListItemClickHelp callback;
	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();
	public StudyListViewAdapter(Context context, List<OrderBean> list, ListItemClickHelp ilh) 
	{
		super(context, list);
		this.callback = ilh;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder = ViewHolder.get(mContext,convertView, parent,R.layout.commission_item_layout, position);
		OrderBean wdzd = mDatas.get(position);
		// The quantity is appended in brackets: name "Tea" with Amount "2" shows as Tea[2].
		String productname = wdzd.getProductName()+"["+wdzd.getAmount()+"]";
		holder.setText(R.id.commission_item_productname, productname);
		// The stored creation time is parsed by TimeUtil.StrToDate and then rendered with the
		// pattern "MM-dd HH:mm", so only month, day, hour and minute appear.
		String createtime = TimeUtil.DateToStr(TimeUtil.StrToDate(wdzd.getCreateTime(), null),"MM-dd HH:mm");
		holder.setText(R.id.commission_item_createtime, createtime);
		holder.setText(R.id.commission_item_money, wdzd.getPAmount());
		return holder.getConvertView();
	}
	
	public interface ListItemClickHelp {
		void onClick(View itemView, View item, int position, int which);
	}
}
