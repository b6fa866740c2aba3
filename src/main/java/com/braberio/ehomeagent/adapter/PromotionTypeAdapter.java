/*
 * Binds each TypeInfo in the list to a sale_type_item row that shows its type name, and reports
 * taps on that name through an optional ListItemClickHelp. The two-argument constructor leaves the
 * callback null, and taps are then ignored.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

public class PromotionTypeAdapter extends CommonAdapter<TypeInfo> {
	/**
	 * Null when the two-argument constructor is used, which is why the click handler checks it
	 * before each call.
	 */
	private ListItemClickHelp callback;
	public PromotionTypeAdapter(Context context, List<TypeInfo> datas) {
		super(context, datas);
	}
	public PromotionTypeAdapter(Context context, List<TypeInfo> datas,
			ListItemClickHelp callback) {
		super(context, datas);
		this.callback=callback;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.sale_type_item, position);
		final TypeInfo typeInfo=mDatas.get(position);
		holder.setText(R.id.sale_TypeCode, typeInfo.getTypeName());
		final int p = position;
		// The name view's resource id is passed as which, so a listener can tell which widget in
		// the row was pressed.
		final int which=holder.getView(R.id.sale_TypeCode).getId();
		holder.getView(R.id.sale_TypeCode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onClick(v,parent,p,which);
			}
		});
		return holder.getConvertView();
	}
	public  interface ListItemClickHelp {
        void onClick(View item, View widget, int position, int which);
    }
}
