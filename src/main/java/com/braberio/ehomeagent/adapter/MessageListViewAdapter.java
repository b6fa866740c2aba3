/*
 * Shows messages as list rows, each MessageBean filling four text fields of the message item
 * layout: type, time, title and content. getView takes the bean by position from mDatas and binds
 * it through ViewHolder.get with the recycled convertView.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.MessageBean;
import com.braberio.ehomeagent.utils.ViewHolder;

import java.util.List;

public class MessageListViewAdapter extends CommonAdapter<MessageBean> {
	private ListItemClickHelp callback;

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public MessageListViewAdapter(Context context, List<MessageBean> data) {
		super(context, data);

	}

	public MessageListViewAdapter(Context context, List<MessageBean> data,
			ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.message_item_layout, position);

		Object object = mDatas.get(position);
		MessageBean bean = (MessageBean) object;
		// All four fields are set on every call, so a recycled row never keeps text from the
		// message it showed before.
		viewHolder.setText(R.id.id_message_item_type, bean.getType());
		viewHolder.setText(R.id.id_message_item_time, bean.getTime());
		viewHolder.setText(R.id.id_message_item_title, bean.getTitle());
		viewHolder.setText(R.id.id_message_item_content, bean.getContent());

		return viewHolder.getConvertView();
	}

}
