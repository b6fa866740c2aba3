/*
 * Builds each order row: it loads the product image through the shared ImageLoader, fills the
 * order, customer and product text, then sets colours and button visibility from the pay, order
 * and back-money state codes. Both branches of each colour or visibility check set a value,
 * because a row from ViewHolder.get may be recycled and would otherwise keep the previous order's
 * state. Clicks on the send-SMS, telephone, back-money, back-money-cancel and whole-row views all
 * go to one ListItemClickHelp, with the row position and a view id as flag.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.OrderBean;
import com.braberio.ehomeagent.utils.PubUtils;
import com.braberio.ehomeagent.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 订单
 * 
 */
public class OrderListViewAdapter extends CommonAdapter<OrderBean> {
	/**
	 * On each completed load with a non-null bitmap, a URI not yet in the static list gets a 500
	 * ms fade and is recorded, so later loads of that URI, such as a row scrolled back into view,
	 * appear without fading.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {


		/**
		 * Static, so the record is shared by every instance in the process;
		 * Collections.synchronizedList synchronizes each single contains or add call.
		 */
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private ListItemClickHelp callback;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();

	/**
	 * The callback must be non-null before any row is clicked, because every click listener below
	 * calls it without a check.
	 */
	public OrderListViewAdapter(Context context, List<OrderBean> data,
			ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
				parent, R.layout.order_item_layout, position);

		TextView otel = (TextView) viewHolder.getView(R.id.order_item_otel);
		// Underlining is added to the paint's existing flags (anti-aliasing and the rest stay).
		otel.getPaint().setFlags(otel.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		OrderBean orderBean = mDatas.get(position);
		String url = orderBean.getImgurl();
		imageLoader.displayImage(url,
				(ImageView) viewHolder.getView(R.id.order_item_proimg),
				animateFirstListener);

		// Positions are zero-based, so the row at position 0 is labelled "[1]".
		viewHolder.setText(R.id.code_order_item_t, "[" + (position + 1)
				+ "]订单号：");
		viewHolder.setText(R.id.code_order_item, orderBean.getOrderCode());
		viewHolder.setText(R.id.order_item_oname, orderBean.getPrName());
		viewHolder.setText(R.id.order_item_otel, orderBean.getOTel());
		viewHolder.setText(R.id.order_item_oaddr,
				"客户地址：" + orderBean.getOAddr());
		viewHolder.setText(R.id.order_item_name, orderBean.getProductName());
		viewHolder.setText(R.id.order_item_attrname, orderBean.getAttrNameS());
		viewHolder.setText(R.id.order_item_amountprice,"总量"+orderBean.getAmount());
		viewHolder.setText(R.id.order_item_time, orderBean.getCreateTime());
		viewHolder.setText(R.id.order_item_paystate,
				PubUtils.payState2Str(orderBean.getPayState()));
		viewHolder.setText(R.id.order_item_state,
				PubUtils.orderState2Str(orderBean.getState()));
		
		// Pay state 0 turns the pay-state text red; any other value restores common_black_98,
		// which a recycled row that last showed an unpaid order needs.
		if (orderBean.getPayState() == 0) {
			TextView paystateTextView = (TextView) viewHolder.getView(R.id.order_item_paystate);
			paystateTextView.setTextColor(Color.parseColor("#FF0000"));
		} else {
			TextView paystateTextView = (TextView) viewHolder.getView(R.id.order_item_paystate);
			paystateTextView.setTextColor(mContext.getResources().getColor(R.color.common_black_98));
		}
		
		// The send-SMS view shows only for a positive getSendsms; zero or negative hides it with
		// GONE, so it takes no layout space.
		if (orderBean.getSendsms() > 0) {
			((TextView) viewHolder.getView(R.id.order_item_btn_sendsms))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) viewHolder.getView(R.id.order_item_btn_sendsms))
					.setVisibility(View.GONE);
		}

		// The back-money button needs all four values at once: order state 10, pay state 1,
		// back-money state -99 and isBackMoney 1; the same order with back-money state 0 hides it.
		if (orderBean.getState() == 10 && orderBean.getPayState() == 1
				&& orderBean.getBackMoneyState() == -99
				&& orderBean.getIsBackMoney() == 1) {
			((Button) viewHolder.getView(R.id.order_item_btn_backmoney))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) viewHolder.getView(R.id.order_item_btn_backmoney))
					.setVisibility(View.GONE);
		}

		// The cancel button and status text are hidden first and the status text filled, so the
		// branches below only have to reopen views.
		String str = PubUtils.backMoneyState2Str(orderBean.getBackMoneyState());
		((Button) viewHolder.getView(R.id.order_item_btn_backmoneycel))
				.setVisibility(View.GONE);
		((TextView) viewHolder.getView(R.id.order_item_backmonestate))
				.setVisibility(View.GONE);
		((TextView) viewHolder.getView(R.id.order_item_backmonestate))
				.setText(str);

		// Back-money state 0 shows both the cancel button and the status text; 1, -1 and 2 show
		// only the text; any other value keeps both hidden.
		if (orderBean.getBackMoneyState() != -99) {
			if (orderBean.getBackMoneyState() == 0) {
				((Button) viewHolder.getView(R.id.order_item_btn_backmoneycel))
						.setVisibility(View.VISIBLE);
				((TextView) viewHolder.getView(R.id.order_item_backmonestate))
						.setVisibility(View.VISIBLE);
			} else if (orderBean.getBackMoneyState() == 1) {
				((TextView) viewHolder.getView(R.id.order_item_backmonestate))
						.setVisibility(View.VISIBLE);
			} else if (orderBean.getBackMoneyState() == -1) {
				((TextView) viewHolder.getView(R.id.order_item_backmonestate))
						.setVisibility(View.VISIBLE);
			} else if (orderBean.getBackMoneyState() == 2) {
				((TextView) viewHolder.getView(R.id.order_item_backmonestate))
						.setVisibility(View.VISIBLE);
			}
		}

		// The flag passed to the callback is the clicked view's id, so one callback can tell the
		// five buttons apart.
		final int pos = position;
		// New listeners are installed on every bind and capture this bind's final position, so a
		// recycled view always reports its current row.
		final int id = ((TextView) viewHolder.getView(R.id.order_item_btn_sendsms))
				.getId();
		((TextView) viewHolder.getView(R.id.order_item_btn_sendsms))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, id);
					}
				});

		final int telId = ((TextView) viewHolder.getView(R.id.order_item_otel)).getId();
		((TextView) viewHolder.getView(R.id.order_item_otel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, telId);
					}
				});

		final int backMoneyId = ((TextView) viewHolder.getView(R.id.order_item_btn_backmoney))
				.getId();
		((TextView) viewHolder.getView(R.id.order_item_btn_backmoney))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, backMoneyId);
					}
				});

		final int backMoneyCelId = ((TextView) viewHolder.getView(R.id.order_item_btn_backmoneycel))
				.getId();
		((TextView) viewHolder.getView(R.id.order_item_btn_backmoneycel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, backMoneyCelId);
					}
				});

		// Clicks anywhere on the row container report R.id.view_order_item as the flag, so the
		// callback can tell them from button clicks.
		viewHolder.getView(R.id.view_order_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(v, parent, pos, R.id.view_order_item);
			}
		});

		return viewHolder.getConvertView();
	}
}
