package com.braberio.ehomeagent.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braberio.ehomeagent.R;
import com.braberio.ehomeagent.utils.TimeUtil;

/**
 * ListView with pull-to-refresh (header pull_to_refresh_header) and load-more (footer
 * listview_footer). A pull released past the header's height fires onRefresh; stopping at the end
 * of the list while not loading and not full fires onLoad. The caller reports back with
 * onRefreshComplete / onLoadComplete and setResultSize.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉状态
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	private int headerContentHeight;
	private int startY;
	private boolean isRecorded;
	private int firstVisibleItem;
	private int state = NONE;
	private boolean isLoading;
	private boolean isLoadFull;
	private int pageSize = 10;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = header.getMeasuredHeight();
		refreshHeaderViewByState();
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void onRefreshComplete() {
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime,
				TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm")));
		state = NONE;
		refreshHeaderViewByState();
	}

	public void onLoadComplete() {
		isLoading = false;
		// A failed load gets no setResultSize: put back the "more" that the load replaced.
		if (loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Call after the rows of a batch are in the adapter's list: no rows at all shows noData, fewer
	 * than a page shows loadFull and stops loading, otherwise "more".
	 */
	public void setResultSize(int resultSize) {
		ListAdapter adapter = getAdapter();
		boolean empty = adapter == null
				|| adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount() == 0;
		isLoadFull = resultSize < pageSize;
		loading.setVisibility(View.GONE);
		noData.setVisibility(empty ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(isLoadFull && !empty ? View.VISIBLE : View.GONE);
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull && onLoadListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecorded = firstVisibleItem == 0;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			whenMove((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			if (state == PULL) {
				state = NONE;
				refreshHeaderViewByState();
			} else if (state == RELEASE) {
				state = REFRESHING;
				refreshHeaderViewByState();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void whenMove(int y) {
		if (state == REFRESHING) {
			return;
		}
		if (!isRecorded) {
			// Scrolled back to the top during this touch: the pull starts here.
			if (firstVisibleItem == 0) {
				isRecorded = true;
				startY = y;
			}
			return;
		}
		// Half the finger's travel moves the header.
		int space = (y - startY) / 2;
		int newState = space <= 0 ? NONE : space < headerContentHeight ? PULL : RELEASE;
		if (newState != state) {
			state = newState;
			refreshHeaderViewByState();
		}
		if (state != NONE) {
			setHeaderTopPadding(space - headerContentHeight);
		}
	}

	private void setHeaderTopPadding(int topPadding) {
		header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	private void refreshHeaderViewByState() {
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case NONE:
			setHeaderTopPadding(-headerContentHeight);
			tip.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			setHeaderTopPadding(0);
			tip.setText(R.string.reflashing);
			break;
		}
	}
}
