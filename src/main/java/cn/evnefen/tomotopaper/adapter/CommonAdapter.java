/*
 * Holds a list's items in one in-memory ArrayList and answers BaseAdapter's count, item and id
 * queries from it, so subclasses write only getView. addItem and clearItem change the list without
 * notifying the view; callers must call notifyDataSetChanged themselves.
 */
package cn.evnefen.tomotopaper.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的公共部分：保存数据项，子类只写 getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	private List<T> mList = new ArrayList<T>();

	public CommonAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids are not stable across clearItem and re-adding.
		return position;
	}

	public void addItem(T item) {
		mList.add(item);
	}

	public void clearItem() {
		mList.clear();
	}
}
