/*
 * Fills each grid cell with a TypeInfo's name and picture, loading getPic() through Phenix into
 * the cell's ImageView. Taps on the picture go to an optional GridListItemClickHelp, and with the
 * two-argument constructor there is no callback, so taps do nothing.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.TypeInfo;
import com.braberio.ehomeagent.utils.ViewHolder;
import com.taobao.phenix.intf.Phenix;

import java.util.List;

public class PromotionTypeGridViewAdapter extends CommonAdapter<TypeInfo> {
	private GridListItemClickHelp callback;
	public PromotionTypeGridViewAdapter(Context context, List<TypeInfo> datas) {
		super(context, datas);
	}
	
	public PromotionTypeGridViewAdapter(Context context, List<TypeInfo> datas,
			GridListItemClickHelp callback) {
		super(context, datas);
		this.callback=callback;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
               R.layout.promotion_type_gridview_item, position);
		final TypeInfo typeInfo=mDatas.get(position);
		holder.setText(R.id.promotion_type_gridview_item_name, typeInfo.getTypeName());
		// The load is requested on every bind, recycled cells included, so each reuse asks for the
		// current item's getPic() source.
		Phenix.instance().load(typeInfo.getPic())
			.into((ImageView)holder.getView(R.id.promotion_type_gridview_item_img));
		final int p = position;
		// The image view's id is sent as which, so the callback can identify the picture as the
		// tapped widget.
		final int which=holder.getView(R.id.promotion_type_gridview_item_img).getId();
		holder.getView(R.id.promotion_type_gridview_item_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onClick(v,parent,p,which);
			}
		});
		return holder.getConvertView();
	}
	public  interface GridListItemClickHelp {
        void onClick(View item, View widget, int position, int which);
    }
}
