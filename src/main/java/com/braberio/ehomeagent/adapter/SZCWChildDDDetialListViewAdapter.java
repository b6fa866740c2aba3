/*
 * Binds each SettleOrderBean to a settlement-order row. The row shows the creation time with
 * hyphens turned into slashes, the product name passed through StringUtil.ToSBC, the pamount
 * value, and a state label whose text colour depends on the state code.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.SettleOrderBean;
import com.braberio.ehomeagent.utils.StringUtil;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SZCWChildDDDetialListViewAdapter extends CommonAdapter<SettleOrderBean> {
	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();
	private ListItemClickHelp callback;

	public SZCWChildDDDetialListViewAdapter(Context context,
			List<SettleOrderBean> datas, ListItemClickHelp callback) {
		super(context, datas);
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.szcw_dd_child_detial_item_layout, position);
		SettleOrderBean settleDetailBean = mDatas.get(position);
		// getCreatetime() must be non-null. replaceAll takes "-" as a regex that matches only
		// literal hyphens, so "a-b-c" becomes "a/b/c".
		String time=settleDetailBean.getCreatetime().replaceAll("-", "/");
		holder.setText(R.id.szcw_dd_child_detial_item_createtime, time);
		String productname=settleDetailBean.getProductname();
		productname=StringUtil.ToSBC(productname);
		holder.setText(R.id.szcw_dd_child_detial_item_productname, productname);
		holder.setText(R.id.szcw_dd_child_detial_item_money,
				settleDetailBean.getPamount());
		
		String state = "不详";
		// getState() must parse as an integer or Integer.valueOf throws. Only 0 and 1 set a label,
		// and other codes show "不详" in the plain colour.
		int state1 = Integer.valueOf(settleDetailBean.getState());
		switch (state1) {
		case 0:
			state = "未结算";
			((TextView)holder.getView(R.id.szcw_dd_child_detial_item_state)).setTextColor(mContext.getResources().getColor(R.color.red) );
			break;
		case 1:
			state = "已结算";
			((TextView)holder.getView(R.id.szcw_dd_child_detial_item_state)).setTextColor(mContext.getResources().getColor(R.color.common_black_90));
			break;
		// The default branch still sets the colour because a recycled row could otherwise keep the
		// red from an earlier code-0 row.
		default:
			((TextView)holder.getView(R.id.szcw_dd_child_detial_item_state)).setTextColor(mContext.getResources().getColor(R.color.common_black_90));
			break;
		}
		holder.setText(R.id.szcw_dd_child_detial_item_state, state);
		return holder.getConvertView();
	}

	public interface ListItemClickHelp {
		void onClick(View item, View widgetw, int position, int which);
	}
}
