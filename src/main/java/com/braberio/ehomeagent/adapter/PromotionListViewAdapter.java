/*
 * Builds each product row: a thumbnail loaded through ImageLoader, name and key text, an
 * expandable tc panel, the guanzhu icon, a count summary, and action buttons shown or hidden by
 * the OnCode prefix, isPay and viewurl. Which rows have the tc panel open is kept per position in
 * isShowTC and mirrored in each ProductBean's showTC flag; getView reads the map and showTC writes
 * it. Name, share, guanzhu, view, train and image clicks go to the ListItemClickHelp with the
 * clicked view's id as flag, while the tc button is handled inside the adapter.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.ProductBean;
import com.braberio.ehomeagent.db.DBManager;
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
 * 推广
 * 
 */
public class PromotionListViewAdapter extends CommonAdapter<ProductBean> {
	/**
	 * A non-null bitmap whose URI is not yet in the static list gets a 10 ms fade and is recorded,
	 * so later loads of that URI show without fading.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 10);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	

	private ListItemClickHelp callback;
	/**
	 * Maps row position to whether its tc panel is open, and a missing key counts as closed; the
	 * keys are positions, so the state stays with the position, not the product, if the list's
	 * order changes.
	 */
	Map<Integer, Boolean> isShowTC = new HashMap<Integer, Boolean>();
	/**
	 * Set only by the three-argument constructor; the two-argument one leaves it null.
	 */
	DBManager dbManager = null;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public interface ListItemClickHelp {
		void onClick(View convertView, View parent, int position, int flag);// 点击接口

	}

	public PromotionListViewAdapter(Context context, List<ProductBean> data) {
		super(context, data);

	}

	/**
	 * The callback must be non-null before any row is clicked, since the listeners call it
	 * unchecked.
	 */
	public PromotionListViewAdapter(Context context,List<ProductBean> data, ListItemClickHelp callback) {
		super(context, data);
		this.callback = callback;

		dbManager = DBManager.getInstance(mContext);
	}

	@SuppressWarnings("unused")
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.promotion_item_layout, position);

		Object object = mDatas.get(position);
		
		final ProductBean productBean = (ProductBean) object;
		Drawable drawable = null;
		Drawable drawabletc = null;
		// A position counts as open only when the map holds true for it; both branches set the
		// bean flag, panel visibility and icon, so a recycled row never keeps another row's panel
		// state.
		if (isShowTC != null && isShowTC.containsKey(position)
				&& isShowTC.get(position)) {
			productBean.setShowTC(true);
			((RelativeLayout) viewHolder.getView(R.id.promotion_item_rlayout_tc))
					.setVisibility(View.VISIBLE);
			drawable = mContext.getResources().getDrawable(
					R.drawable.sbtn_tc_selected);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
		} else {
			productBean.setShowTC(false);
			((RelativeLayout) viewHolder.getView(R.id.promotion_item_rlayout_tc))
					.setVisibility(View.GONE);
			drawabletc = mContext.getResources().getDrawable(
					R.drawable.sbtn_tc);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawabletc,
							null, null);
		}

		// The suffix is added to every URL, so the fade record holds the suffixed URL; a null
		// imgurl becomes the text "null" plus the suffix.
		String url = productBean.getImgurl()+"@100w_100h_100Q.webp";
		imageLoader.displayImage(url,
				(ImageView) viewHolder.getView(R.id.promotion_item_proimg),
				animateFirstListener);

		viewHolder.setText(R.id.name_promotion_item,
				productBean.getProductName());

		String fromID = productBean.getIsWhere();
		String prex = "";
		// OnCode must be non-null; the prefix is added only when it contains "_H" or "H_" and
		// isWhere is "0", so OnCode "CID_12_H" with isWhere "0" gets "【本店】" before the key string.
		if ((productBean.getOnCode().contains("_H") ||
				productBean.getOnCode().contains("H_")) &&
				fromID != null) {
			if (fromID.equals("0")) {
				prex = "【本店】";
			} else if (fromID.equals("1")) {
			}
		}
		viewHolder.setText(R.id.keystr_promotion_item, prex+productBean.getKeyStr());

		String tcStr = productBean.getTc();
		// getTc must be non-null; replaceAll treats the marker as a regular expression, and since
		// it has no special characters each literal occurrence becomes a line break.
		tcStr = tcStr.replaceAll("HUANGHANG", "\n") ;
		viewHolder.setText(R.id.promotion_item_tv_tc, tcStr);

		// isGuanzhu 1 selects the highlighted icon and any other value the plain one; both are set
		// so recycled rows are corrected.
		if (productBean.getIsGuanzhu() == 1) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.sbtn_nocare_highted);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_guanzhu))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
		} else {
			drawable = mContext.getResources().getDrawable(
					R.drawable.sbtn_nocare);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_guanzhu))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
							null, null);
		}

		
		// All five buttons are made visible first and the checks below only hide them, so every
		// bind starts from the same state.
		String zt = "总下单数"+productBean.getBuyCount()+", 我的分享数"+productBean.getShareCount();
		((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).setVisibility(View.VISIBLE);
		((TextView) viewHolder.getView(R.id.promotion_item_btns_tc)).setVisibility(View.VISIBLE);
		((TextView) viewHolder.getView(R.id.promotion_item_btns_train)).setVisibility(View.VISIBLE);
		((TextView) viewHolder.getView(R.id.promotion_item_btns_sharea)).setVisibility(View.VISIBLE);
		((TextView) viewHolder.getView(R.id.promotion_item_btns_guanzhu)).setVisibility(View.VISIBLE);
		if (productBean.getIsPay()==0) {
			((TextView) viewHolder.getView(R.id.promotion_item_btns_sharea)).setVisibility(View.GONE);
		}
		// A null viewurl or one shorter than ten characters, such as an empty string, hides the
		// view button.
		if (productBean.getViewurl()==null || productBean.getViewurl().length()<10) {
			((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).setVisibility(View.GONE);
		}
		// OnCode needs at least four characters for substring(0, 4), and only the first matching
		// branch applies. "GHS_" hides the view button and adds the my-order count; "CID_" not
		// ending in "_H" hides view, tc and guanzhu and shows only the share count; "MIQ_" hides
		// view, tc and train with the same summary. "CID_7_H" matches none and keeps the defaults.
		if (productBean.getOnCode().
				substring(0, 4).
				equals("GHS_")) {
			((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).setVisibility(View.GONE);
			zt = "总下单数"+productBean.getBuyCount()+",我的分享数"+productBean.getShareCount()
					+",我的订单数"+productBean.getMyOrderCount();
		} else if (productBean.getOnCode().
				substring(0, 4).
				equals("CID_") && (!productBean.getOnCode().
						substring(productBean.getOnCode().length()-2, productBean.getOnCode().length()).
						equals("_H"))) {
			((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).setVisibility(View.GONE);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc)).setVisibility(View.GONE);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_guanzhu)).setVisibility(View.GONE);
			zt = "我的分享数"+productBean.getShareCount();
		} else if (productBean.getOnCode().
				substring(0, 4).
				equals("MIQ_")) {
			((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).setVisibility(View.GONE);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc)).setVisibility(View.GONE);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_train)).setVisibility(View.GONE);
			zt = "我的分享数"+productBean.getShareCount();
		}
		viewHolder.setText(R.id.count_promotion_item, zt);

		// Each listener captures this bind's position and view id, and every bind installs new
		// listeners, so a recycled view always reports its current row.
		final int namepos = position;
		int nameid = ((TextView) viewHolder.getView(R.id.name_promotion_item))
				.getId();
		viewHolder.getView(R.id.name_promotion_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, namepos, nameid);
					}
				});

		final int pos = position;
		int id = ((TextView) viewHolder
				.getView(R.id.promotion_item_btns_sharea)).getId();
		viewHolder.getView(R.id.promotion_item_btns_sharea)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, id);
					}
				});

		int id2 = ((TextView) viewHolder.getView(R.id.promotion_item_btns_guanzhu)).getId();
		viewHolder.getView(R.id.promotion_item_btns_guanzhu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, id2);
					}
				});

		int id3 = ((TextView) viewHolder.getView(R.id.promotion_item_btns_view)).getId();
		viewHolder.getView(R.id.promotion_item_btns_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, id3);
					}
				});

		int tctrainid = ((TextView) viewHolder.getView(R.id.promotion_item_btns_train)).getId();
		viewHolder.getView(R.id.promotion_item_btns_train)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, tctrainid);
					}
				});

		// showTC reads the bean's flag before it is toggled, so this order matters: swapped, a
		// closed panel would flip to open and showTC would then close it again.
		viewHolder.getView(R.id.promotion_item_btns_tc)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showTC(viewHolder, productBean, pos);
						productBean.setShowTC(!productBean.isShowTC());
					}
				});

		int prooryimgid = ((ImageView) viewHolder.getView(R.id.promotion_item_proimg)).getId();
		viewHolder.getView(R.id.promotion_item_proimg)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(v, parent, pos, prooryimgid);
					}
				});

		return viewHolder.getConvertView();
	}
	
	/**
	 * Flips one row's panel in place without a list refresh: an open bean records false for the
	 * position, hides the panel and sets the plain icon, while a closed bean records true, shows
	 * the panel and sets the selected icon. A closed row clicked gets true in isShowTC, so the
	 * next getView for that position keeps it open.
	 */
	@SuppressWarnings("deprecation")
	private void showTC(ViewHolder viewHolder ,ProductBean bean,int pos) {
		Drawable drawable;
		Drawable drawabletc;
		if (bean.isShowTC()) {
			isShowTC.put(pos, false);
			((RelativeLayout) viewHolder.getView(R.id.promotion_item_rlayout_tc))
					.setVisibility(View.GONE);
			drawabletc = mContext.getResources().getDrawable(
					R.drawable.sbtn_tc);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawabletc, null,
							null);
		} else {
			isShowTC.put(pos, true);
			((RelativeLayout) viewHolder.getView(R.id.promotion_item_rlayout_tc))
					.setVisibility(View.VISIBLE);
			drawable = mContext.getResources().getDrawable(
					R.drawable.sbtn_tc_selected);
			((TextView) viewHolder.getView(R.id.promotion_item_btns_tc))
					.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null,
							null);
		}
	}
}
