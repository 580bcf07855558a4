/*
 * Builds the discover tab from the server JSON passed as the "json" argument. A one-row ListView
 * holds the whole page. That row fills four grids with up to three pictures each from zones 1 to
 * 4. It also wires each "more" link to open GridActivity with that zone's type and the full JSON.
 * The same JSON is stored in MyApplication's four zone fields.
 */
package cn.evnefen.tomotopaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.activity.GridActivity;
import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.application.MyApplication;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;

/**
 * 发现页：免费、精选、悦享、会员四个专区，各显示几张图片和“更多”
 */
public class DiscoverFragment extends Fragment {
	/**
	 * TYPES, MORE_IDS and GRID_IDS are parallel by index: entry i is the type name, more link and
	 * grid of zone i+1.
	 */
	private static final String[] TYPES = { "free", "jingxuan", "yuexiang", "member" };
	private static final int[] MORE_IDS = { R.id.free_more, R.id.jingxuan_more, R.id.yuexiang_more,
			R.id.member_more };
	private static final int[] GRID_IDS = { R.id.freeGrid, R.id.jingxuanGrid, R.id.yuexiangGrid,
			R.id.memberGrid };
	private String result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container, false);
		result = getArguments().getString("json");
		// 专区的数据，详情页的相关图片从这里取
		MyApplication.result1 = result;
		MyApplication.result2 = result;
		MyApplication.result3 = result;
		MyApplication.result4 = result;
		((ListView) view.findViewById(R.id.faxian_list)).setAdapter(new ZoneAdapter());
		return view;
	}

	/**
	 * 只有一行的列表，这一行是整个发现页
	 */
	private class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row only, so getView runs for position 0 and builds all four zones in that
			// single call.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view on each call; convertView is not reused, so every rebind parses the
			// JSON again.
			View view = View.inflate(getActivity(), R.layout.faxian_item, null);
			for (int i = 0; i < TYPES.length; i++) {
				// Copied to a final local so each click listener keeps its own iteration's type.
				final String type = TYPES[i];
				GridAdapter adapter = new GridAdapter(getActivity(), type, R.layout.grid_item, result, null);
				try {
					// Adds at most 3 items of zone i+1 from index 0, clearing the adapter first. A
					// parse failure leaves only that grid empty, and the loop goes on to the other
					// zones.
					JsonDataUtil.AnalyzeJson(result, adapter, 3, i + 1, 0, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 点图片由 GridAdapter 打开详情
				((GridView) view.findViewById(GRID_IDS[i])).setAdapter(adapter);
				view.findViewById(MORE_IDS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), GridActivity.class);
						intent.putExtra("type", type);
						intent.putExtra("json", result);
						startActivity(intent);
					}
				});
			}
			return view;
		}
	}
}
