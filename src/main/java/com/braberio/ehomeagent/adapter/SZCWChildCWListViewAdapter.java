/*
 * Renders each ChildSettleBean as a settlement-record row. The row shows time, amount and reamount
 * as given, begin and end times stacked on two lines, and a state label picked from the numeric
 * state code. The constructor also builds image display options, and the nested listener fades an
 * image in only the first time its URI finishes loading.
 */
package com.braberio.ehomeagent.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.bean.ChildSettleBean;
import com.braberio.ehomeagent.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description 清算记录
 */
public class SZCWChildCWListViewAdapter extends CommonAdapter<ChildSettleBean> {
	public Map<Integer, Boolean> mChecked = new HashMap<Integer, Boolean>();
	private ListItemClickHelp callback;
	private DisplayImageOptions options; 
	/**
	 * The listener is created per adapter, but its record of shown URIs is static, so that record
	 * is shared by every instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public SZCWChildCWListViewAdapter(Context context,
			List<ChildSettleBean> datas, ListItemClickHelp callback) {
		super(context, datas);
		this.callback = callback;
		// While loading, images show the default product drawable after a 500 ms delay, and empty
		// or failed URIs show the launcher icon; decoding subsamples by powers of two into
		// RGB_565. The second displayer call replaces the first, so the builder keeps the
		// 120-radius rounded displayer.
		options=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.lib_im_product_default) // 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片	
        .delayBeforeLoading(500)
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .considerExifParams(true)
		   .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		   .bitmapConfig(Bitmap.Config.RGB_565) 
		   .displayer(new FadeInBitmapDisplayer(500)) 
        .displayer(new RoundedBitmapDisplayer(120)) // 设置成圆角图片
        .build(); 
		
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.szcw_cw_child_item_layout, position);
		ChildSettleBean childSettleBean = mDatas.get(position);
		holder.setText(R.id.szcw_cw_child_item_time, childSettleBean.getTime());
		holder.setText(R.id.szcw_cw_child_item_amount, childSettleBean.getAmount());
		holder.setText(R.id.szcw_cw_child_item_reamount, childSettleBean.getReamount());
		// Begin and end times are joined with a newline so the view shows the begin time above the
		// end time.
		String s = childSettleBean.getBtime()+"\n"+childSettleBean.getEtime();
		holder.setText(R.id.szcw_cw_child_item_betime,s);
		String state="异常";
		// getState() must be decimal integer text, or Integer.valueOf throws
		// NumberFormatException, for example on null or non-numeric text.
		int state1=Integer.valueOf(childSettleBean.getState());
		// Codes -2 through 4 get fixed labels. For example, state "2" gives 清算中, while "7" falls
		// to default and keeps 异常.
		switch(state1){
		case -2:
			state="不存在冻结";
			break;
		case -1:
			state="状态不正常冻结";
			break;
		case 0:
			state="未清算";
			break;
		case 1:
			state="开始结算";
			break;
		case 2:
			state="清算中";
			break;
		case 3:
			state="已审核";
			break;
		case 4:
			state="已清算";
			break;
		default:
			break;
		}
		holder.setText(R.id.szcw_cw_child_item_state, state);
		return holder.getConvertView();
	}

	public  interface ListItemClickHelp {
        void onClick(View item, View widgetw, int position, int which);
	}

	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * The list is static and synchronized, so URIs stay recorded for the life of the process
	     * and a URI fades in only on its first completed load, even across adapters. It grows by
	     * one entry per distinct URI, and contains() scans it linearly.
	     */
	    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A null bitmap is skipped without recording the URI, so a later successful load of
	        // that URI still fades in.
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
}
