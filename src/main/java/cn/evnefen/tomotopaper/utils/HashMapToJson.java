/*
 * Turns a parameter map into JSON text with org.json's JSONObject.
 */
package cn.evnefen.tomotopaper.utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求参数转成 JSON 文本
 */
public class HashMapToJson {

	public static String hashMapToJson(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
