/*
 * Parses the server reply into GridItems for grid adapters, and shares getZone with the feed
 * screen.
 */
package cn.evnefen.tomotopaper.utils;

import cn.evnefen.tomotopaper.adapter.GridAdapter;
import cn.evnefen.tomotopaper.item.GridItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器的图片数据。回复里 "zone0" 是推荐列表，"zone1".."zone4" 是免费、精选、悦享、会员专区，
 * 每张图片有 picId、picName、picUrl、iconUrl、picTime、picZanNum、buyState。
 */
public class JsonDataUtil {

	/**
	 * 把 json 里专区 zone 从第 start 张起的最多 max 张图片加入 adapter
	 * 
	 * @param isClear 先清空 adapter
	 */
	public static void AnalyzeJson(String json, GridAdapter adapter, int max, int zone, int start,
			boolean isClear) throws JSONException {
		if (isClear) {
			adapter.clearItem();
		}
		JSONArray array = getZone(json, zone);
		// Stops at the array end or after max items, e.g. start 3 and max 3 on a 5-item zone add
		// items 3 and 4.
		for (int i = start; i < array.length() && i - start < max; i++) {
			JSONObject object = array.getJSONObject(i);
			GridItem item = new GridItem();
			item.setPicId(object.optString("picId"));
			item.setPicName(object.optString("picName"));
			item.setPicUrl(object.optString("picUrl"));
			item.setIconUrl(object.optString("iconUrl"));
			item.setPicTime(object.optString("picTime"));
			item.setPicZanNum(object.optInt("picZanNum"));
			item.setBuyState(object.optString("buyState"));
			adapter.addItem(item);
		}
	}

	/**
	 * json 里专区 zone 的图片，没有时是空数组
	 */
	public static JSONArray getZone(String json, int zone) throws JSONException {
		// optJSONArray gives null for a missing or non-array key, so callers get an empty array;
		// malformed JSON text still throws JSONException.
		JSONArray array = new JSONObject(json).optJSONArray("zone" + zone);
		return array == null ? new JSONArray() : array;
	}
}
