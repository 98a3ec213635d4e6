/*
 * A touch-driven state machine (DONE, PULL, RELEASE, REFRESHING) sets the header text and
 * visibility through setState, with startY marking where a pull began. The loading and noMore
 * flags gate onScroll's load-more calls. The owner must call onRefreshComplete after OnRefresh and
 * onLoadMoreComplete after OnLoadMore; until it does, no further pull is tracked and no further
 * load-more call is made.
 */
package com.example.hxchat.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hxchat.R;

/**
 * ListView with pull-to-refresh and load-more. Its one header row (list position 0) shows the pull
 * state, so adapter item i sits at list position i + 1; a footer row shows the load-more state.
 * Pulling the top of the list down past the header's height and letting go calls OnRefresh; reaching
 * the end of the list calls OnLoadMore, until onLoadMoreComplete(true) says there is no more.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	/**
	 * DONE hides the header, PULL and RELEASE show a prompt, and REFRESHING holds until
	 * onRefreshComplete; touches are not tracked while refreshing.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private TextView headerText;
	private TextView footerText;
	/**
	 * Both the header and footer height in pixels and the pull distance needed to reach RELEASE.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * -1 means no pull is tracked in the current gesture.
	 */
	private float startY = -1;
	/**
	 * True from the OnLoadMore call until onLoadMoreComplete, which stops onScroll from calling
	 * again.
	 */
	private boolean loading;
	private boolean noMore;
	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 48 dp in pixels; at a density of 2.0 this is 96 px.
		headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setHeight(headerHeight);
		// The header stays GONE at rest, so it takes no height until a pull starts.
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// Not selectable and carries no data.
		addHeaderView(header, null, false);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setHeight(headerHeight);
		footerText.setText(R.string.home_refresh_load_more);
		addFooterView(footerText, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		// Until this is called, onTouchEvent ignores pulls and onScroll does not load more.
		setState(DONE);
	}

	/** 加载完成；noMore为true时不再加载更多 */
	public void onLoadMoreComplete(boolean noMore) {
		loading = false;
		this.noMore = noMore;
		footerText.setText(noMore ? R.string.home_refresh_no_more : R.string.home_refresh_load_more);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case PULL:
			headerText.setText(R.string.home_refresh_pull);
			break;
		case RELEASE:
			headerText.setText(R.string.home_refresh_release);
			break;
		case REFRESHING:
			headerText.setText(R.string.home_refresh_ing);
			break;
		default:
			break;
		}
		headerText.setVisibility(newState == DONE ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a gesture that starts at the top of the list can begin a pull.
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// 子视图先拿到按下事件时，从第一次移动开始算
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Half the finger travel counts: with a headerHeight of 96, dragging 200 px
					// gives 100 and RELEASE, dragging 150 px gives 75 and PULL, and dragging up
					// gives DONE.
					float pulled = (ev.getY() - startY) / 2;
					setState(pulled > headerHeight ? RELEASE : pulled > 0 ? PULL : DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING);
					// Scrolls back to the header so the refreshing text is in view.
					setSelection(0);
					refreshListener.OnRefresh();
				} else {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				setState(DONE);
				break;
			default:
				break;
			}
		}
		// Every event still reaches ListView, so scrolling and clicks work; this view only watches
		// the gesture.
		return super.onTouchEvent(ev);
	}

	/** 列表在最顶上：收起的头部（高度为0）可能已不算可见，这时第一行的顶边不在上面 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				|| (getFirstVisiblePosition() == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只有列表里有数据行、且已经看到最后一行（页脚）时才加载更多
		if (loadMoreListener != null && !loading && !noMore && state != REFRESHING
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before calling the listener, so a scroll event during the callback does not call
			// it again.
			loading = true;
			footerText.setText(R.string.home_refresh_loading);
			loadMoreListener.OnLoadMore();
		}
	}
}
