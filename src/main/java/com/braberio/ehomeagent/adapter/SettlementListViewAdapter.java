/*
 * Shows SettleBean settlement records in settlement_item_layout rows, writing the time and five
 * amount strings directly into text views. Two children report taps to the ListItemClickHelp: the
 * settlement_item_view text and the settlement_item_layout container. Each one passes the row
 * position and its own view id, so the callback can route the tap.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SettleBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

public class SettlementListViewAdapter extends CommonAdapter<SettleBean> {
	/**
	 * Set once in the constructor; both tap listeners created in getView call it.
	 */
	private ListItemClickHelp callback;
	public SettlementListViewAdapter(Context context, List<SettleBean> list, ListItemClickHelp ilh) 
	{
		super(context, list);
		this.callback = ilh;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder = ViewHolder.get(mContext,convertView, parent,R.layout.settlement_item_layout, position);
		SettleBean wdzd = mDatas.get(position);
		holder.setText(R.id.settlement_item_time, wdzd.getTime());
		holder.setText(R.id.settlement_item_yjsamount, wdzd.getYjsamount());
		holder.setText(R.id.settlement_item_sjjsamount, wdzd.getSjjsamount());
		holder.setText(R.id.settlement_item_wjsamount, wdzd.getWjsamount());
		holder.setText(R.id.settlement_item_tkamount, wdzd.getTkamount());
		
		holder.setText(R.id.settlement_item_amount, wdzd.getAmount());
		
		final int position1 = position;
		// The casts require the layout to declare these children as a TextView and a LinearLayout;
		// any other type makes binding throw ClassCastException.
		final int Viewid1 = ((TextView)holder.getView(R.id.settlement_item_view)).getId();
		((TextView)holder.getView(R.id.settlement_item_view)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent,position1,Viewid1);
			}
		});
		
		// A tap on the row container sends the container's id instead of the text view's, so the
		// callback can handle a whole-row tap separately.
		final int whichitem = ((LinearLayout)holder.getView(R.id.settlement_item_layout)).getId();
		((LinearLayout)holder.getView(R.id.settlement_item_layout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent,position1,whichitem);
			}
		});
		
		return holder.getConvertView();
	}
	
	public interface ListItemClickHelp {
		void onClick(View itemView, View item, int position, int which);
	}
}
