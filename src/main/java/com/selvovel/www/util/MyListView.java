/*
 * ListView with a pull-to-refresh header: the inflated lv_header is measured, then hidden with a
 * negative top padding equal to its height. Moves that start at the top of the list pull the
 * header down by half the finger distance. Once the pull reaches the full height, releasing calls
 * the listener, and the header stays open until onRefreshComplete. changeState is the only place
 * that sets the arrow, progress bar, tip text and padding together.
 */
package com.selvovel.www.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;

import java.util.Date;

/**
 * 下拉刷新的ListView,表头为lv_header
 */
public class MyListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 下拉距离与表头位移之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private View arrowImageView;
	private View progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;
	private int state = DONE;
	private int startY;
	private boolean isRecored;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lv_header, null);
		arrowImageView = headView.findViewById(R.id.lvHeaderArrowIv);
		progressBar = headView.findViewById(R.id.lvHeaderProgressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.lvHeaderLastUpdatedTv);
		// measure(0, 0) passes unspecified specs, so the header reports its natural height before
		// any layout.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header, so list clicks and selection skip it.
		addHeaderView(headView, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener set, or while a refresh is running, touches go straight to the
		// ListView.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				// A 300 px drag with RATIO 2 gives a pull of 150; with a 100 px header that is
				// RELEASE_TO_REFRESH, and the top padding becomes +50.
				int pull = (y - startY) / RATIO;
				if (isRecored && pull > 0) {
					changeState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				// Only a release past the threshold refreshes; a shorter pull snaps the header
				// back through DONE.
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					changeState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL_TO_REFRESH) {
			tipsTextview.setText("下拉刷新");
		} else if (state == RELEASE_TO_REFRESH) {
			tipsTextview.setText("松开刷新");
		} else if (state == REFRESHING) {
			tipsTextview.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else {
			headView.setPadding(0, -headContentHeight, 0, 0);
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * The owner must call this once the refresh work ends; until then the state stays REFRESHING
	 * and pulls are ignored.
	 */
	public void onRefreshComplete() {
		changeState(DONE);
		lastUpdatedTextView.setText("最近更新:" + DateUtil.formatDate(new Date()));
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
