/*
 * Logs errors only in debug builds; appending an empty string turns a null message into the text
 * "null".
 */
package cn.evnefen.tomotopaper.utils;

import android.util.Log;

import cn.evnefen.tomotopaper.BuildConfig;

/**
 * 调试版才打印的日志
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg + "");
		}
	}
}
