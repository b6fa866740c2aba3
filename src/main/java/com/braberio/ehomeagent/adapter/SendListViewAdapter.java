/*
 * Fills send_item_layout rows from SendBean records, reading mContext and mDatas from the
 * CommonAdapter base. Each getView call gets a holder from ViewHolder.get and writes serial,
 * product, send time, state text, names, receiver, phone and storage address. It then wires two
 * tappable children. Taps on the view button and on the underlined phone both reach the
 * ListItemClickHelp with the row position and the tapped view's id.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SendBean;
import com.braberio.ehomeagent.utils.ViewHolder;
import com.braberio.ehomeagent.utils.PubUtils;

import java.util.List;

public class SendListViewAdapter extends CommonAdapter<SendBean> {
	/**
	 * Only the three-argument constructor sets this; the two-argument constructor leaves it null.
	 */
	private ListItemClickHelp callback;

	public SendListViewAdapter(Context context, List<SendBean> mDatas) {
		super(context, mDatas);
	}
	
	public SendListViewAdapter(Context context, List<SendBean> mDatas,
			ListItemClickHelp callback) {
		super(context, mDatas);
		this.callback = callback;
	}
	
	
	public View getView(final int position,View convertView,ViewGroup parent1){
		final ViewHolder holder = ViewHolder.get(mContext,convertView, parent1,R.layout.send_item_layout, position);
		TextView yztel = ((TextView)holder.getView(R.id.yztel_send_item));
		yztel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		SendBean sb = mDatas.get(position);
		// String concatenation turns the serial into text before it is passed to setText.
		holder.setText(R.id.code_send_item, sb.getSerial()+"");
		holder.setText(R.id.name_send_item, sb.getProductName());
		holder.setText(R.id.time_send_item, sb.getSendTime());
		// The numeric state is shown as whatever text PubUtils.sendState2Str returns for it.
		holder.setText(R.id.state_send_item, PubUtils.sendState2Str(sb.getState()));
		holder.setText(R.id.dname_send_item, sb.getDName());
		holder.setText(R.id.yzname_send_item, sb.getYZName());
		holder.setText(R.id.yzperson_send_item, sb.getRperson());
		holder.setText(R.id.yztel_send_item, sb.getRTel());
		holder.setText(R.id.yzaddr_send_item, sb.getStorageAddr());
		
		final int position1 = position;
		// Each listener passes the id of its own view, which is how the callback tells the detail
		// button from the phone number.
		final int Viewid1 = holder.getView(R.id.view_send_item).getId();
		holder.getView(R.id.view_send_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent1,position1,Viewid1);
			}
		});
		
		final int Viewid2 = holder.getView(R.id.yztel_send_item).getId();
		holder.getView(R.id.yztel_send_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent1,position1,Viewid2);
			}
		});
		
		return holder.getConvertView();
	}

	public interface ListItemClickHelp {
		void onClick(View itemView, View item,int position, int which);
	}
}
