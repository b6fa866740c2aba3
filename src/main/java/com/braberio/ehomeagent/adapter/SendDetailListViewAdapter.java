/*
 * Binds a list of OrderBean orders into rows of order_item_layout for a list view, showing code,
 * product, times, a price line, carrier, phone, address and two names. getView inflates a row only
 * when none is passed in for reuse. It caches the row's child views in a ViewHolder kept as the
 * row's tag, then refills them from the order at that position on every call. Only the phone text
 * reacts to taps; it forwards the clicked view, the parent list, the position and the phone view's
 * id to the ListItemClickHelp given at construction.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendDetailListViewAdapter extends BaseAdapter {
	/**
	 * Only a reference to the caller's list is kept, so getCount and getView see the caller's
	 * later changes once the list is redrawn.
	 */
	private List<OrderBean> list;
	private Context context;
	private ListItemClickHelp callback;
	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();

	public SendDetailListViewAdapter(Context context, List<OrderBean> list,
			ListItemClickHelp callback) {
		this.list = list;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so a row's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent1) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so a new row is inflated, each child
		// is looked up once, and the holder is stored as the tag for later calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item_layout, null);
			holder.code = (TextView) convertView
					.findViewById(R.id.code_order_item);
			holder.name = (TextView) convertView
					.findViewById(R.id.name_order_item);
			holder.time = (TextView) convertView
					.findViewById(R.id.time_order_item);
			holder.price = (TextView) convertView
					.findViewById(R.id.amountprice_order_item);
			holder.sendtime = (TextView) convertView
					.findViewById(R.id.sendtime_order_item);
			holder.prname = (TextView) convertView
					.findViewById(R.id.prname_order_item);
			holder.tel = (TextView) convertView
					.findViewById(R.id.tel_order_item);
			holder.addr = (TextView) convertView
					.findViewById(R.id.addr_order_item);
			holder.dname = (TextView) convertView
					.findViewById(R.id.dname_order_item);
			holder.yzname = (TextView) convertView
					.findViewById(R.id.yzname_order_item);
			holder.viewdetail = (Button) convertView
					.findViewById(R.id.view_order_item);
			holder.ck = (CheckBox) convertView.findViewById(R.id.ck_order_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		OrderBean ob = list.get(position);
		holder.code.setText(ob.getOrderCode());
		holder.name.setText( ob.getProductName());
		holder.time.setText(ob.getCreateTime());
		// Quantity and total are joined into one line; Amount "3" with OrderTotal "90" gives
		// 总量3，总价90元.
		holder.price.setText("总量"+ob.getAmount()+"，总价"+ob.getOrderTotal()+"元");
		holder.sendtime.setText(ob.getSendTime());
		holder.prname.setText(ob.getPrName());
		holder.tel.setText(ob.getOTel());
		holder.addr.setText(ob.getOAddr());
		holder.dname.setText(ob.getDName());
		holder.yzname.setText(ob.getYZName());
		// Checkbox, names and detail button are set on every bind, so a reused row never keeps
		// visibility or checked state from the order it showed before.
		holder.ck.setChecked(false);
		holder.ck.setVisibility(View.GONE);
		holder.dname.setVisibility(View.VISIBLE);
		holder.yzname.setVisibility(View.VISIBLE);
		holder.viewdetail.setVisibility(View.GONE);
		final int position1 = position;
		// The phone view's id is sent as which, so the callback can tell this tap apart from other
		// targets.
		final int Viewid2 = holder.tel.getId();
		// A new listener is created on each bind and replaces the old one, so a reused row reports
		// its current position rather than an earlier one.
		holder.tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callback.onClick(v, parent1, position1, Viewid2);
			}
		});

		return convertView;
	}

	/**
	 * Receives the clicked view, the list's parent group, the row position and the id of the
	 * tapped child.
	 */
	public interface ListItemClickHelp {
		void onClick(View itemView, View item, int position, int which);
	}

	private static class ViewHolder {
		TextView code, name, time, price, sendtime, prname, tel, addr, dname,
				yzname;
		Button viewdetail;
		CheckBox ck;
	}
}
