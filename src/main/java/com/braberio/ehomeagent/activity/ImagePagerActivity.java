/*
 * Shows one image full-screen from the URL in the "imgurl" extra, as the single page of a
 * ViewPager. The pager asks the adapter for its page, which is inflated and handed to the shared
 * ImageLoader set up in MyApplication. A spinner in that layout is visible while loading and
 * hidden on both completion and failure.
 */
package com.braberio.ehomeagent.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.braberio.ehomeagent.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看大图
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager pager;
	private String imgurl;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		imgurl = getIntent().getStringExtra("imgurl");

		// A null or empty URL and a failed load both show icon_error instead of leaving the view
		// blank.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_error)
				.showImageOnFail(R.drawable.icon_error).build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself as the page key, so an identity
			// check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// attachToRoot is false because the layout is added to the container explicitly below.
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			ImageLoader.getInstance().displayImage(imgurl, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same layout that instantiateItem added and returned as the key.
			container.removeView((View) object);
		}
	}
}
