/*
 * Shows a four-page intro in a ViewPager with one dot indicator per page. The start button on the
 * last page stores isFirstIn false in the first_pref preferences and moves on to LoginActivity.
 * onCreate must call initViews before initDots, because the dot count comes from the views list
 * that initViews fills. The adapter reuses the same prebuilt page views, and onPageSelected keeps
 * the white dot on the current page.
 */
package com.braberio.ehomeagent.welcome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewpager;
	private LinearLayout ll;
	private List<View> views = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
		initDots();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		views.add(inflater.inflate(R.layout.what_new_four, null));

		// Index 3 is the fourth layout added above, the one that holds the start button.
		ImageView iv_start_weibo = (ImageView) views.get(3).findViewById(R.id.iv_start_weibo);
		iv_start_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuidePagerAdapter());
		viewpager.setOnPageChangeListener(this);
	}

	//底部的圆点，当前页为白点
	private void initDots() {
		ll = (LinearLayout) findViewById(R.id.ll);
		// There is one dot per page, four here, and setCurrentDot iterates over this array's
		// length.
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(10, 0, 10, 0);
			ll.addView(dots[i]);
		}
		// The pager opens on page 0, so its dot starts white.
		setCurrentDot(0);
	}

	private void setCurrentDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.white_dot : R.drawable.dot);
		}
	}

	//进入登录页，以后不再显示引导页
	private void goLogin() {
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		// commit writes synchronously, so the flag is saved before the login screen starts.
		editor.commit();
		Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
		startActivity(intent);
		// finish takes the guide off the back stack, so pressing Back from login does not return
		// to it.
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentDot(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns each page view as its own key, so an identity comparison
			// matches them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the cached view clears its parent, so instantiateItem can add the same view
			// again later.
			container.removeView(views.get(position));
		}
	}
}
