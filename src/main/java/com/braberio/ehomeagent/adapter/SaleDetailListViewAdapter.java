/*
 * Lists OrderBean orders, each row showing the code, product, times, state and pay-state text from
 * PubUtils, quantity and total, contact details and two names, with the phone number underlined.
 * Taps on the phone number and the detail button go to the ListItemClickHelp given at
 * construction, with that view's id as which. Rows are recycled through a private ViewHolder kept
 * in the row view's tag, so child views are looked up once per inflated row.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.utils.PubUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleDetailListViewAdapter extends BaseAdapter{
	private List<OrderBean> list;
	private Context context;
	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();
	private ListItemClickHelp callback;
	public SaleDetailListViewAdapter(Context context, List<OrderBean> list,ListItemClickHelp callback) {
		this.list = list;
		this.context = context;
		this.callback=callback;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	/**
	 * Ids are simply row positions, so an order's id changes if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so the layout is inflated, every
		// child is found once and the holder is stored in the tag; otherwise the stored holder is
		// taken back.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's XML layout params are not applied
			// against the list.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.sale_detail_item_layout, null);
			holder.sale_detail_item_layout=(RelativeLayout)convertView.findViewById(R.id.sale_detail_item_layout);
			holder.code = (TextView) convertView.findViewById(R.id.code_saledetail_item);
			holder.name = (TextView) convertView.findViewById(R.id.name_saledetail_item);
			holder.time = (TextView) convertView.findViewById(R.id.time_saledetail_item);
			holder.state = (TextView) convertView.findViewById(R.id.state_saledetail_item);
			holder.paystate = (TextView) convertView.findViewById(R.id.paystate_saledetail_item);
			holder.price = (TextView) convertView.findViewById(R.id.amountprice_saledetail_item);
			holder.sendtime = (TextView) convertView.findViewById(R.id.sendtime_saledetail_item);
			holder.prname = (TextView) convertView.findViewById(R.id.prname_saledetail_item);
			holder.tel = (TextView) convertView.findViewById(R.id.tel_saledetail_item);
			holder.addr = (TextView) convertView.findViewById(R.id.addr_saledetail_item);
			holder.dname = (TextView) convertView.findViewById(R.id.dname_saledetail_item);
			holder.yzname = (TextView) convertView.findViewById(R.id.yzname_saledetail_item);
			holder.viewdetail= (Button) convertView.findViewById(R.id.view_saledetail_item);
			holder.ck=(CheckBox) convertView.findViewById(R.id.ck_saledetail_item);
			holder.yzname_layout=(RelativeLayout)convertView.findViewById(R.id.saledetail_item_yzname_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		OrderBean orderBean = list.get(position);
		int state = orderBean.getState();
		int paystate = orderBean.getPayState();
		
		holder.code.setText(orderBean.getOrderCode());
		holder.name.setText(orderBean.getProductName());
		holder.time.setText(orderBean.getCreateTime());
		holder.state.setText(PubUtils.orderState2Str(state));
		holder.paystate.setText(PubUtils.payState2Str(paystate));
		// Builds the quantity-and-price line; for example, amount 3 and total 45.5 give
		// 总量3，总价45.5元.
		holder.price.setText("总量"+orderBean.getAmount()+"，总价"+orderBean.getOrderTotal()+"元");
		holder.sendtime.setText(orderBean.getSendTime());
		holder.prname.setText(orderBean.getPrName());
		holder.tel.setText(orderBean.getOTel());
		holder.addr.setText(orderBean.getOAddr());
		holder.dname.setText(orderBean.getDName());
		holder.yzname.setText(orderBean.getYZName());
		// These are reset on every bind because rows are recycled: the checkbox is cleared and
		// hidden, both names are shown and yzname_layout is hidden, so nothing from a previous
		// order stays in this row.
		holder.ck.setChecked(false);
		holder.ck.setVisibility(View.GONE);
		holder.dname.setVisibility(View.VISIBLE);
		holder.yzname.setVisibility(View.VISIBLE);
		holder.yzname_layout.setVisibility(View.GONE);
		// Pay state 0 is shown in red and every other value in common_black_60; both branches are
		// needed so a recycled red row is reset.
		if(paystate==0){
			holder.paystate.setTextColor(Color.parseColor("#FF0000"));
		}else{
			holder.paystate.setTextColor(context.getResources().getColor(R.color.common_black_60));
		}
		final int p = position;
		// The phone view's id is passed as which so the listener can tell a phone tap from a
		// detail tap; callback is called unchecked, so the constructor needs a non-null listener.
		final int tel = holder.tel.getId();
		holder.tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent,p,tel);
			}
		});
		final int which = holder.viewdetail.getId();
		holder.viewdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent,p,which);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, kept in the row view's tag so later binds
	 * skip findViewById.
	 */
	private static class ViewHolder {
		TextView code, name,time,state,paystate,price,sendtime,prname,tel,addr,dname,yzname;
		CheckBox ck;
		Button viewdetail;
		RelativeLayout sale_detail_item_layout,yzname_layout;
	}
	
	public  interface ListItemClickHelp {
        void onClick(View item, View widget, int position, int which);
    }
}
