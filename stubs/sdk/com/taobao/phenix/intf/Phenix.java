/*
 * Stand-in for Taobao's Phenix image loader (no registry serves it): load(url).into(imageView)
 * hands on to Universal Image Loader's ImageLoader.getInstance().displayImage(url, imageView).
 */
package com.taobao.phenix.intf;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class Phenix {

	private static final Phenix INSTANCE = new Phenix();

	public static Phenix instance() {
		return INSTANCE;
	}

	public Creator load(String url) {
		return new Creator(url);
	}

	public static class Creator {
		private String url;

		Creator(String url) {
			this.url = url;
		}

		public void into(ImageView imageView) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}
}
