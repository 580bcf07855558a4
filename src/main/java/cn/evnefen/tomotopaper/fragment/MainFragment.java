/*
 * Shows the recommended feed. The zone0 array of the JSON argument is parsed into MainItem rows of
 * a MainAdapter. Tapping a row opens DetailActivity with that item, type "main" and the full JSON.
 */
package cn.evnefen.tomotopaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.evnefen.tomotopaper.R;
import cn.evnefen.tomotopaper.activity.DetailActivity;
import cn.evnefen.tomotopaper.adapter.MainAdapter;
import cn.evnefen.tomotopaper.item.MainItem;
import cn.evnefen.tomotopaper.utils.JsonDataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页：参数 "json" 里的推荐列表
 */
public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {
	private MainAdapter mAdapter;
	private String result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		result = getArguments().getString("json");
		mAdapter = new MainAdapter(getActivity());
		try {
			// getZone gives an empty array when zone0 is missing, so the list is just empty;
			// malformed JSON is logged, and a bad entry stops the loop with the earlier rows kept.
			JSONArray array = JsonDataUtil.getZone(result, 0);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MainItem item = new MainItem();
				// optString and optInt give an empty string or 0 for missing keys, so a missing
				// field never aborts a row.
				item.setPicId(object.optString("picId"));
				item.setPicName(object.optString("picName"));
				item.setPicUrl(object.optString("picUrl"));
				item.setIconUrl(object.optString("iconUrl"));
				item.setPicTime(object.optString("picTime"));
				item.setPicZanNum(object.optInt("picZanNum"));
				item.setBuyState(object.optString("buyState"));
				mAdapter.addItem(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) view.findViewById(R.id.mainList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		// 从详情页回来时显示新的点赞、收藏状态
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("type", "main");
		// Passing the item as an extra means MainItem must be Serializable or Parcelable for this
		// putExtra call to compile.
		intent.putExtra("mainItem", mAdapter.getItem(position));
		intent.putExtra("json", result);
		startActivity(intent);
	}
}
