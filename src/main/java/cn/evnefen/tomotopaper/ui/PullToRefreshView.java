/*
 * A vertical LinearLayout that wraps its first child and turns pulls past that child's ends into
 * refresh callbacks. onInterceptTouchEvent takes over a gesture only when the child can't scroll
 * further in the drag direction. onTouchEvent then measures the drag on release. A footer added
 * after inflation shows while a footer refresh runs, and mFooterRefreshing blocks interception
 * until onFooterRefreshComplete.
 */
package cn.evnefen.tomotopaper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.evnefen.tomotopaper.R;

/**
 * 包住一个列表：列表到顶再下拉叫 onHeaderRefresh，到底再上拉显示底部“加载中”并叫 onFooterRefresh，
 * 直到 onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {
	private View mContent;
	private View mFooterView;
	private float mDownY;
	private boolean mFooterRefreshing;
	private int mTouchSlop;
	private float mPullDistance;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release threshold is 50dp in pixels, e.g. 150 px at density 3.
		mPullDistance = 50 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first child in the layout; the footer is added after it so it
		// sits below.
		mContent = getChildAt(0);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterView.setVisibility(GONE);
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mFooterRefreshing) {
			float dy = e.getRawY() - mDownY;
			// Takes the gesture once the move passes the touch slop toward an end the child can't
			// scroll past: downward at the top, upward at the bottom.
			return dy > mTouchSlop && !mContent.canScrollVertically(-1)
					|| dy < -mTouchSlop && !mContent.canScrollVertically(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP) {
			float dy = e.getRawY() - mDownY;
			// A downward drag longer than mPullDistance fires the header callback without setting
			// any flag. An upward drag sets the footer flag and shows the footer before its
			// callback runs. A shorter drag fires nothing.
			if (dy > mPullDistance && mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy < -mPullDistance && mOnFooterRefreshListener != null) {
				mFooterRefreshing = true;
				mFooterView.setVisibility(VISIBLE);
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		}
		// Consumes every event of the taken gesture so its ACTION_UP reaches this method.
		return true;
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterView.setVisibility(GONE);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
