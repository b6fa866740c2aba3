/*
 * Shows each TypeInfo's name in a promotion_type_item row and forwards taps on the name to the
 * ListItemClickHelp given at construction. Each tap passes the tapped view, the parent list, the
 * row position and the name view's id.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

public class PromotionTypeListViewAdapter extends CommonAdapter<TypeInfo> {

	/**
	 * The only constructor sets this, and the click handler calls it without a null check, so
	 * callers must pass a non-null listener.
	 */
	private ListItemClickHelp callback; 
	public PromotionTypeListViewAdapter( Context context, List<TypeInfo> datas,ListItemClickHelp callback) {
		super(context, datas);
		this.callback=callback;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
                R.layout.promotion_type_item, position);
		final TypeInfo typeInfo=mDatas.get(position);
		holder.setText(R.id.promotion_type_item_name, typeInfo.getTypeName());
		final int p = position;
		// which is the name view's resource id, which tells the callback what widget was tapped.
		final int which=holder.getView(R.id.promotion_type_item_name).getId();
		holder.getView(R.id.promotion_type_item_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v,parent,p,which);
			}
		});
		return holder.getConvertView();
	}
	
	public  interface ListItemClickHelp {
        void onClick(View item, View widget, int position, int which);
    }

}
