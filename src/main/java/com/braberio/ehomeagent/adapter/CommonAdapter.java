/*
 * Base list adapter that answers count, item and id from a list it holds by reference, leaving
 * getView to subclasses. Changes made to that list show once notifyDataSetChanged is called.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器，子类实现getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;

	public CommonAdapter(Context context, List<T> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}
}
